/*
 * Builds the modal preferences dialog with two tabs. The Proxy tab holds the sender chooser and
 * the proxy host, port and credentials. The Users tab holds a phonebook table with name and phone
 * fields and Add, Delete and Update buttons. One PrefActionsHandler receives all of its events and
 * writes changes to SMSProperties. setProperties copies the stored values into the widgets, and
 * setupEnabled keeps each widget's enabled state in line with the two checkboxes.
 */
package org.im.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import org.im.http.SenderFactory;

public class PreferencesForm extends JDialog
{
    JTabbedPane tabbedPane = new JTabbedPane();
    JPanel proxyPanel = new JPanel();
    JCheckBox isProxy = new JCheckBox();
    JCheckBox hasPassword = new JCheckBox();
    JLabel isProxyLabel = new JLabel("Enable Proxy:");
    JLabel proxyHostLabel = new JLabel("Proxy Host:");
    JLabel proxyPortLabel = new JLabel("Port:");
    JLabel hasPasswordLabel = new JLabel("Use Password:");
    JLabel userNameLabel = new JLabel("User:");
    JLabel userPasswordLabel = new JLabel("Password:");
    JTextField proxyHost = new JTextField(12);
    JTextField proxyPort = new JTextField();
    JTextField userName = new JTextField();
    JPasswordField password = new JPasswordField();

    JPanel senderPanel = new JPanel();
    JLabel senderLabel = new JLabel("Choose sender:");
    /**
     * The combo is filled once, from the senders that SenderFactory reports at construction time.
     * Its items are class names, which the handler stores and passes back to the factory.
     */
    JComboBox senderChooser = new JComboBox(SenderFactory.getInstance().getAvailableSenders());
    JButton okButton = new JButton("Ok");
    JPanel usersPanel = new JPanel();
    JPanel userButtonPanel = new JPanel();
    JPanel userInfo = new JPanel();
    JTable usersTable = new JTable();
    JLabel phbUserLabel = new JLabel(" Name: ");
    JTextField phbUserName = new JTextField();
    JLabel phbPhoneLabel = new JLabel(" Phone: ");
    JTextField phbPhone = new JTextField();

    JButton addUserButton = new JButton("Add");
    JButton deleteUserButton = new JButton("Delete");
    JButton updateUserButton = new JButton("Update");
    SMSApp application;
    /**
     * Field initialisers run before the constructor body, so the handler already exists when the
     * constructor registers it; here it only keeps this form's reference.
     */
    PrefActionsHandler prefActionsHandler = new PrefActionsHandler(this);

    public PreferencesForm(SMSApp application)
    {
        super(application.mainAppFrame, "Preferences", true);
        this.application = application;
        this.getRootPane().setDefaultButton(okButton);
        this.getContentPane().setLayout(new BorderLayout());
        // As a window listener, the handler saves the settings whenever the dialog is deactivated.
        addWindowListener(prefActionsHandler);

        senderPanel.add(senderLabel);
        senderPanel.add(senderChooser);
        senderPanel.setBorder(BorderFactory.createEtchedBorder());

        // Six rows by two columns match the six label-and-control pairs added below, in order.
        proxyPanel.setLayout(new GridLayout(6, 2, 5, 5));
        isProxyLabel.setHorizontalAlignment(JLabel.RIGHT);
        proxyHostLabel.setHorizontalAlignment(JLabel.RIGHT);
        proxyPortLabel.setHorizontalAlignment(JLabel.RIGHT);
        hasPasswordLabel.setHorizontalAlignment(JLabel.RIGHT);
        userNameLabel.setHorizontalAlignment(JLabel.RIGHT);
        userPasswordLabel.setHorizontalAlignment(JLabel.RIGHT);
        isProxy.addActionListener(prefActionsHandler);
        hasPassword.addActionListener(prefActionsHandler);

        proxyPanel.add(isProxyLabel);
        proxyPanel.add(isProxy);
        proxyPanel.add(proxyHostLabel);
        proxyPanel.add(proxyHost);
        proxyPanel.add(proxyPortLabel);
        proxyPanel.add(proxyPort);
        proxyPanel.add(hasPasswordLabel);
        proxyPanel.add(hasPassword);
        proxyPanel.add(userNameLabel);
        proxyPanel.add(userName);
        proxyPanel.add(userPasswordLabel);
        proxyPanel.add(password);

        JPanel midjp = new JPanel(new GridBagLayout());
        midjp.add(senderPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        midjp.add(proxyPanel, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 2, 2), 0, 0));
        // A GridBag wrapper with fill NONE keeps the sender and proxy panels at their preferred
        // sizes, centred in the tab, instead of stretched.
        tabbedPane.add("Proxy", midjp);
        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        proxyPanel.setBorder(BorderFactory.createEtchedBorder());

        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        buttonsPanel.setBorder(BorderFactory.createEtchedBorder());

        buttonsPanel.add(okButton, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 10), 0, 0));
        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        okButton.addActionListener(prefActionsHandler);

        tabbedPane.add("Users", usersPanel);
        userInfo.setLayout(new BoxLayout(userInfo, BoxLayout.X_AXIS));
        userInfo.add(phbUserLabel);
        userInfo.add(phbUserName);
        userInfo.add(phbPhoneLabel);
        userInfo.add(phbPhone);

        usersPanel.setLayout(new BorderLayout());
        usersPanel.add(userInfo, BorderLayout.NORTH);
        usersTable.setPreferredScrollableViewportSize(new Dimension(250, 180));
        usersTable.setModel(new PrefUsersTableModel());
        // Selection changes go to the handler, which fills the name and phone fields from the
        // chosen row.
        usersTable.getSelectionModel().addListSelectionListener(prefActionsHandler);
        usersPanel.add(new JScrollPane(usersTable), BorderLayout.CENTER);
        usersPanel.add(userButtonPanel, BorderLayout.WEST);
        userButtonPanel.setLayout(new BoxLayout(userButtonPanel, BoxLayout.Y_AXIS));
        // Not default-capable, so Enter still presses OK; not focusable on click, so the text
        // fields keep the focus while these buttons are used.
        addUserButton.setDefaultCapable(false);
        addUserButton.setRequestFocusEnabled(false);
        deleteUserButton.setDefaultCapable(false);
        deleteUserButton.setRequestFocusEnabled(false);
        updateUserButton.setDefaultCapable(false);
        updateUserButton.setRequestFocusEnabled(false);

        userButtonPanel.add(addUserButton);
        userButtonPanel.add(deleteUserButton);
        userButtonPanel.add(updateUserButton);

        addUserButton.addActionListener(prefActionsHandler);
        deleteUserButton.addActionListener(prefActionsHandler);
        updateUserButton.addActionListener(prefActionsHandler);

        pack();
    }

    /**
     * Loads the stored settings into the widgets, and both proxy flags must be stored as Boolean.
     * When a flag is off, its text fields keep whatever text they already held.
     */
    public void setProperties()
    {
        boolean useProxy = ((Boolean) SMSProperties.getProperty(SMSProperties.USE_PROXY)).booleanValue();
        boolean useAuth = ((Boolean) SMSProperties.getProperty(SMSProperties.USE_PROXY_AUTH)).booleanValue();
        // The checkboxes and enabling are set first, apart from the values, so a disabled proxy
        // shows its fields greyed out.
        setupEnabled(useProxy, useAuth);
        if (useProxy)
        {
            proxyHost.setText((String) SMSProperties.getProperty(SMSProperties.PROXY_HOST));
            proxyPort.setText((String) SMSProperties.getProperty(SMSProperties.PROXY_PORT));
            if (useAuth)
            {
                userName.setText((String) SMSProperties.getProperty(SMSProperties.PROXY_USER));
                password.setText((String) SMSProperties.getProperty(SMSProperties.PROXY_PASSWORD));
            }
        }
        String defSC = (String) SMSProperties.getProperty(SMSProperties.DEFAULT_SENDER_CLASSNAME);
        // With no sender stored the combo stays on its first entry, the Kyivstar sender.
        if (defSC != null)
        {
            senderChooser.setSelectedItem(defSC);
        }
        // Refreshes the table so it shows the users now held in SMSProperties.
        usersTable.revalidate();
        usersTable.repaint();
    }

    /**
     * Sets both checkboxes and enables widgets in two tiers: host, port and the password checkbox
     * follow proxyEnabled, while user and password need both flags. For example, (true, false)
     * enables host and port but leaves the credential fields disabled.
     */
    void setupEnabled(boolean proxyEnabled, boolean passwdEnabled)
    {
        isProxy.setSelected(proxyEnabled);
        hasPassword.setSelected(passwdEnabled);
        proxyHostLabel.setEnabled(proxyEnabled);
        proxyPortLabel.setEnabled(proxyEnabled);
        proxyHost.setEnabled(proxyEnabled);
        proxyPort.setEnabled(proxyEnabled);
        hasPasswordLabel.setEnabled(proxyEnabled);
        hasPassword.setEnabled(proxyEnabled);
        userNameLabel.setEnabled(proxyEnabled && passwdEnabled);
        userPasswordLabel.setEnabled(proxyEnabled && passwdEnabled);
        userName.setEnabled(proxyEnabled && passwdEnabled);
        password.setEnabled(proxyEnabled && passwdEnabled);
    }

    /**
     * Table model backed by SMSProperties. Each getRowCount call fetches the user list anew and
     * caches it in users, and getValueAt reads that cached list. getValueAt therefore depends on
     * getRowCount having run at least once before it.
     */
    private class PrefUsersTableModel extends AbstractTableModel
    {
        Vector users;

        public int getRowCount()
        {
            users = SMSProperties.getUsers();
            return users.size();
        }

        public int getColumnCount()
        {
            return 2;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            PhoneNumber user = (PhoneNumber) users.elementAt(rowIndex);
            // Column 0 gives the name, and any other column index gives the phone.
            return columnIndex == 0 ? user.getName() : user.getPhone();
        }

        public String getColumnName(int column)
        {
            if (column == 0)
            {
                return "Name";
            }
            else
            {
                return "Phone";
            }
        }
    }
}
