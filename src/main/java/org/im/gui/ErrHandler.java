/*
 * Reports unexpected exceptions through one shared modal dialog, created when the class loads.
 * When the system property debug is "true", handleException prints the stack trace to standard
 * error and shows no dialog. Otherwise it renders the trace into the text area, centres the dialog
 * and shows it.
 */
package org.im.gui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ErrHandler extends JDialog
{
    static ErrHandler handler = new ErrHandler();
    JButton okButton = new JButton("Ok");
    JTextArea message = new JTextArea(30, 40);

    private ErrHandler()
    {
        super((Frame) null, "Unexcpected error occured ...", true);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ErrHandler.this.hide();
            }
        });
        getContentPane().add(new JScrollPane(message));
        getContentPane().add(okButton);
        pack();
    }

    public static void handleException(Throwable exception)
    {
        if ("true".equals(System.getProperty("debug")))
        {
            exception.printStackTrace();
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        PrintStream ps = new PrintStream(baos);
        exception.printStackTrace(ps);
        ps.flush();
        handler.message.setText(baos.toString());
        Utils.centerFrame(handler);
        // The dialog is modal, so show blocks the caller until OK hides it; the next exception
        // reuses the same dialog with new text.
        handler.show();
    }
}
