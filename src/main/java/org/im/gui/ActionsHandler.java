/*
 * Routes the main window's events to SMSApp. One instance serves the menu items, the buttons,
 * window closing, the status hyperlink and keys typed in the message text. Each handler finds the
 * widget by comparing the event source by identity with SMSApp's fields, then calls the matching
 * SMSApp method.
 */
package org.im.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class ActionsHandler implements ActionListener, WindowListener, HyperlinkListener,
        KeyListener
{
    private SMSApp application;

    public ActionsHandler(SMSApp application)
    {
        this.application = application;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        // The close menu item ends the JVM at once, while the exit button and window closing both
        // go through doExit.
        if (source == application.closeItem)
        {
            System.exit(0);
        }
        else if (source == application.optionsItem)
        {
            application.showOptions();
        }
        else if (source == application.aboutItem)
        {
            application.showAbout();
        }
        else if (source == application.importItem)
        {
            application.importUsers();
        }
        else if (source == application.exportItem)
        {
            application.exportUsers();
        }
        else if (source == application.send)
        {
            application.sendSMSAction();
        }
        else if (source == application.exit)
        {
            application.doExit();
        }
        else if (source == application.configure)
        {
            application.showOptions();
        }
    }

    public void windowClosing(WindowEvent e)
    {
        application.doExit();
    }

    /**
     * Method will invoke when the status link is clicked (activated)
     */
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Only ACTIVATED, a click, triggers the status check; the ENTERED and EXITED events from
        // hovering are ignored.
        if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
        {
            application.checkLastMessageStatus();
        }
    }

    public void keyPressed(KeyEvent e)
    {
        Object source = e.getSource();
        if (source == application.text)
        {
            // Ctrl+Enter sends the message, and plain Enter is left to the text component.
            if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isControlDown())
            {
                application.sendSMSAction();
            }
        }
    }

    /**
     * The empty methods below exist only because KeyListener and WindowListener require them.
     */
    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }
}
