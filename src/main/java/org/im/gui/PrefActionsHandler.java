/*
 * Handles every event of the preferences dialog. Proxy and sender settings reach SMSProperties
 * only when the dialog is deactivated, and that step also rebuilds the application's SMS sender
 * from the chosen class. Phonebook Add, Delete and Update write to SMSProperties at once, after
 * which the table and the edit fields are refreshed.
 */
package org.im.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.im.http.SMSSender;
import org.im.http.SenderFactory;

class PrefActionsHandler extends WindowAdapter implements ActionListener, ListSelectionListener
{
    private PreferencesForm form;

    public PrefActionsHandler(PreferencesForm form)
    {
        this.form = form;
    }

    /**
     * Runs whenever the dialog loses activation, including when OK hides it, and copies every
     * proxy field and the sender choice into SMSProperties.
     */
    public void windowDeactivated(WindowEvent e)
    {
        try
        {
            SMSProperties.setProperty(SMSProperties.USE_PROXY, new Boolean(form.isProxy.isSelected()));
            SMSProperties.setProperty(SMSProperties.PROXY_HOST, form.proxyHost.getText());
            SMSProperties.setProperty(SMSProperties.PROXY_PORT, form.proxyPort.getText());
            SMSProperties.setProperty(SMSProperties.USE_PROXY_AUTH, new Boolean(form.hasPassword.isSelected()));
            SMSProperties.setProperty(SMSProperties.PROXY_USER, form.userName.getText());
            SMSProperties.setProperty(SMSProperties.PROXY_PASSWORD, String.valueOf(form.password.getPassword()));
            // If any step throws PropertiesException, the later steps are skipped, so the
            // application keeps its previous sender.
            String senderClass = (String) form.senderChooser.getSelectedItem();
            SMSProperties.setProperty(SMSProperties.DEFAULT_SENDER_CLASSNAME, senderClass);
            SMSSender sender = SenderFactory.getInstance().createSMSSender(senderClass);
            form.application.setSender(sender);
        }
        catch (PropertiesException e1)
        {
            ErrHandler.handleException(e1);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == form.okButton)
        {
            form.hide();
        }
        else if ((source == form.isProxy) || (source == form.hasPassword))
        {
            form.setupEnabled(form.isProxy.isSelected(), form.hasPassword.isSelected());
        }
        else
        {
            try
            {
                // The selected row's name is read before any change, because Delete and Update act
                // on the entry as it was; with no selection origUser stays null.
                int index = form.usersTable.getSelectedRow();
                String origUser = null;
                if (index >= 0 && index < form.usersTable.getRowCount())
                {
                    origUser = (String) form.usersTable.getValueAt(index, 0);
                }
                if(source == form.addUserButton){
                    SMSProperties.addUser(form.phbUserName.getText(), form.phbPhone.getText());
                }else if(source == form.deleteUserButton){
                    SMSProperties.deleteUser(origUser);
                }else if(source == form.updateUserButton){
                    SMSProperties.deleteUser(origUser);
                    SMSProperties.addUser(form.phbUserName.getText(), form.phbPhone.getText());
                }
                // The table model fetches the users again on each row count, so revalidate and
                // repaint are enough to show the change.
                form.usersTable.revalidate();
                form.usersTable.repaint();
                // Deferred until the events already queued, such as the repaint, have run; the
                // fields are then refilled from whichever row is selected.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        int index = form.usersTable.getSelectedRow();
                        if (index >= 0 && index < form.usersTable.getRowCount())
                        {
                            form.phbUserName.setText((String) form.usersTable.getValueAt(index, 0));
                            form.phbPhone.setText((String) form.usersTable.getValueAt(index, 1));
                        }
                    }
                });
            }
            catch (IOException e1)
            {
                ErrHandler.handleException(e1);
            }
        }
    }

    /**
     * Fills the name and phone fields from the newly selected row; the index check skips a cleared
     * selection, where the index is -1.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        Object source = e.getSource();
        if (source == form.usersTable.getSelectionModel())
        {
            int index = form.usersTable.getSelectedRow();
            if (index >= 0 && index < form.usersTable.getRowCount())
            {
                form.phbUserName.setText((String) form.usersTable.getValueAt(index, 0));
                form.phbPhone.setText((String) form.usersTable.getValueAt(index, 1));
            }
        }
    }
}
