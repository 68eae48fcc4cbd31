/*
 * Builds the modal About dialog owned by the main application frame: a logo on the left, the HTML
 * text on the right in a scrolling pane, and an OK button beneath. The constructor lays out and
 * packs the dialog once. OK only hides the dialog, so the same instance can be shown again.
 */
package org.im.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class AboutForm extends JDialog
{
    static final String aboutText =
            "<html><body>" +
            "<H2>SMS Sender 0.1</H2>" +
            "Copyright (C) 2003 by Sample Author<br>" +
            "This program is free software and may be distributed <br>" +
            "according to the terms of the GNU General public License.<br><br>" +
            "Please send any comments, criticism, etc. to <a href=mailto:author@mail.example>author@mail.example</a> " +
            "</body></html>";

    SMSApp application;
    JPanel topPanel = new JPanel();
    JLabel icon = new JLabel();
    /**
     * The text/html content type makes the pane render aboutText as formatted HTML.
     */
    JEditorPane description = new JEditorPane("text/html", aboutText);
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton("OK");

    public AboutForm(SMSApp application)
    {
        super(application.mainAppFrame, "About", true);
        this.application = application;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(topPanel, "Center");
        getContentPane().add(buttonPanel, "South");

        topPanel.setLayout(new GridBagLayout());
        buttonPanel.setLayout(new GridBagLayout());
        // Enter closes the dialog through the default button.
        getRootPane().setDefaultButton(okButton);

        icon.setIcon(createIcon());
        icon.setVerticalAlignment(JLabel.TOP);
        // The look-and-feel control colour blends the text into the dialog instead of showing an
        // editable-looking white field.
        description.setBackground(UIManager.getColor("control"));

        JScrollPane scroll = new JScrollPane(description);
        scroll.setPreferredSize(new Dimension(370, 160));

        // A weight x of 0.0 keeps the icon column at its natural width, while the scroll pane's
        // 1.0 takes all extra width.
        topPanel.add(icon, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 0, 0));
        topPanel.add(scroll, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 2, 2, 2), 0, 0));
        buttonPanel.add(okButton, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 10), 0, 0));

        // pack sizes the dialog from the preferred sizes, such as the 370 by 160 scroll pane, so
        // it must follow all the adds.
        pack();

        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                AboutForm.this.hide();
            }
        });
    }

    /**
     * On IOException the error dialog is shown and null is returned, which leaves the label
     * without an icon.
     */
    private Icon createIcon()
    {
        try
        {
            Image i = Utils.getResourceImage("/images/logo.gif");
            return new ImageIcon(i);
        }
        catch (IOException e)
        {
            ErrHandler.handleException(e);
            return null;
        }
    }
}
