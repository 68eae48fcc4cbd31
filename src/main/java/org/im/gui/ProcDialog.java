/*
 * Non-modal progress window implementing ProcessTracker. startProcess shows it without blocking
 * the caller, showProcessInfo replaces the text of its single label, and stopProcess hides it.
 */
package org.im.gui;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class ProcDialog extends JDialog implements ProcessTracker
{
    JLabel label = new JLabel();

    public ProcDialog(Frame owner)
    {
        super(owner, "SMS Sending in process ...", false);
        setResizable(false);
        getContentPane().add(label);
        this.setSize(400, 50);
        Utils.centerFrame(this);
    }

    public void showProcessInfo(String processInfo)
    {
        label.setText(processInfo);
    }

    public void startProcess()
    {
        this.show();
    }

    public void stopProcess()
    {
        this.hide();
    }

    /**
     * Dropping WINDOW_CLOSING makes the close button do nothing, so the user cannot dismiss the
     * dialog; it goes away through stopProcess.
     */
    protected void processWindowEvent(WindowEvent e)
    {
        if (e.getID() != WindowEvent.WINDOW_CLOSING)
        {
            super.processWindowEvent(e);
        }
    }

    public void setTitle(String title)
    {
        super.setTitle(title);
    }
}
