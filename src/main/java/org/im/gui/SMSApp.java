/*
 * Builds and runs the SMS sender window: a toolbar and menu, a "Send" tab with the message text
 * above an HTML pane for server replies, and a "Users" tab listing stored recipients. One
 * ActionsHandler, built with this app, is registered on every button, menu item, the text area,
 * the result pane and the frame. Sending runs on a background SendSMS thread. It splits the text
 * into 150-character pieces for each checked recipient and shows each reply. It then scans the
 * last reply for a message id and submit buttons that start a status check. The recipient list and
 * settings all come from SMSProperties, which must be initialised before the window is built.
 */
package org.im.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.im.http.HttpKyivstarSMSSender;
import org.im.http.SMSSender;
import org.im.http.SenderFactory;

public class SMSApp {

	JFrame mainAppFrame = new JFrame("SMS Sender");
	BusyPane busyPane = new BusyPane();

	PreferencesForm preferencesForm = new PreferencesForm(this);
	ProcDialog processTracker = new ProcDialog(mainAppFrame);
	AboutForm about = new AboutForm(this);

	JEditorPane resultEditorPane = new JEditorPane();
	JTextArea text = new JTextArea();
	JTabbedPane tabbedPane = new JTabbedPane();

	JTable recTable = new JTable();

	JToolBar toolBar = new JToolBar();
	JButton send = new JButton();
	JButton configure = new JButton();
	JButton exit = new JButton();

	JMenuBar menuBar = new JMenuBar();
	JMenu fileMenu = new JMenu("File");
	JMenuItem importItem = new JMenuItem("Import users");
	JMenuItem exportItem = new JMenuItem("Export users");
	JMenuItem closeItem = new JMenuItem("Exit");
	JMenu optionsMenu = new JMenu("Options");
	JMenuItem optionsItem = new JMenuItem("Configuration ...");
	JMenu helpMenu = new JMenu("Help");
	JMenuItem aboutItem = new JMenuItem("About");


	/**
	 * Null until initDefaults or setSender runs; sending and status checks read it only through
	 * getSender.
	 */
	private SMSSender sender;
	/**
	 * Id read from the "cross_ref" input of the last reply; null means checkLastMessageStatus does
	 * nothing.
	 */
	private String messageID = null;
	private ActionsHandler actionsHandler = new ActionsHandler(this);

	/**
	 * Must run after SMSProperties.init, because the table model reads the user list as soon as
	 * the table asks for rows; the frame is shown at the end.
	 */
	public void init() {

		toolBar.add(send);
		toolBar.add(configure);
		toolBar.add(exit);

		send.setFocusPainted(false);
		send.setRequestFocusEnabled(false);
		try {
			send.setIcon(new ImageIcon(Utils.getResourceImage("/images/send.gif")));
			configure.setIcon(new ImageIcon(Utils.getResourceImage("/images/options.gif")));
			exit.setIcon(new ImageIcon(Utils.getResourceImage("/images/exit.gif")));
			mainAppFrame.setIconImage(Utils.getResourceImage("/images/frame.gif"));

		} catch (IOException e) {
			ErrHandler.handleException(e);
		}
		send.setToolTipText("Send SMS");
		configure.setToolTipText("Options");
		exit.setToolTipText("Exit");
		configure.setFocusPainted(false);
		configure.setRequestFocusEnabled(false);
		exit.setFocusPainted(false);
		exit.setRequestFocusEnabled(false);
		send.addActionListener(actionsHandler);
		configure.addActionListener(actionsHandler);
		exit.addActionListener(actionsHandler);

		resultEditorPane.setEditable(false);
		// The HTML kit renders sender replies as HTML and turns their form inputs into document
		// elements that installDocumentHandlers can walk.
		EditorKit ed = JEditorPane.createEditorKitForContentType("text/html");
		resultEditorPane.setEditorKit(ed);
		resultEditorPane.setPreferredSize(new Dimension(400, 250));
		resultEditorPane.addHyperlinkListener(actionsHandler);

		text.setRows(4);
		text.addKeyListener(actionsHandler);

		// Rows are re-read from SMSProperties.getUsers on every row-count query, so a revalidate
		// is enough to show list changes.
		recTable.setModel(new RecipientsTableModel());
		recTable.setPreferredScrollableViewportSize(new Dimension(400, 300));

		JScrollPane top = new JScrollPane(text);
		JScrollPane bottom = new JScrollPane(resultEditorPane);

		tabbedPane.add("Send", new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom));

		tabbedPane.add("Users", new JScrollPane(recTable));

		fileMenu.add(importItem);
		fileMenu.add(exportItem);
		fileMenu.add(new JSeparator());
		fileMenu.add(closeItem);
		optionsMenu.add(optionsItem);
		helpMenu.add(aboutItem);

		menuBar.add(fileMenu);
		menuBar.add(optionsMenu);
		menuBar.add(helpMenu);

		importItem.addActionListener(actionsHandler);
		exportItem.addActionListener(actionsHandler);
		closeItem.addActionListener(actionsHandler);
		optionsItem.addActionListener(actionsHandler);
		aboutItem.addActionListener(actionsHandler);

		mainAppFrame.getContentPane().setLayout(new BorderLayout());
		mainAppFrame.getContentPane().add(toolBar, BorderLayout.NORTH);
		mainAppFrame.getContentPane().add(tabbedPane, BorderLayout.CENTER);
		mainAppFrame.setJMenuBar(menuBar);
		mainAppFrame.addWindowListener(actionsHandler);
		mainAppFrame.pack();
		Utils.centerFrame(mainAppFrame);
		text.requestFocus();
		mainAppFrame.show();
	}

	/**
	 * Properties are loaded first, the UI second and the sender last; any failure in these steps
	 * is passed to ErrHandler.
	 */
	public static void main(String[] args) {
		try {
			SMSProperties.init();
			SMSApp app = new SMSApp();
			app.init();
			app.initDefaults();
		} catch (Exception e) {
			ErrHandler.handleException(e);
		}
	}

	/**
	 * A stored class name is handed to SenderFactory; with none stored, a fixed HTTP sender class
	 * is used.
	 */
	private void initDefaults() {
		String defaultSenderClassname = (String) SMSProperties.getProperty(SMSProperties.DEFAULT_SENDER_CLASSNAME);
		if (defaultSenderClassname != null) {
			sender = SenderFactory.getInstance().createSMSSender(defaultSenderClassname);
		} else {
			sender = new HttpKyivstarSMSSender();
		}
	}

	/**
	 * Network sends run off the Swing event thread so it is not held while each request and its
	 * pauses complete.
	 */
	public void sendSMSAction() {
		new Thread(new SendSMS()).start();
	}

	public void showOptions() {
		preferencesForm.setProperties();
		Utils.centerFrame(preferencesForm);
		preferencesForm.show();
		// Revalidate after the preferences form returns so the users table re-queries its rows.
		recTable.revalidate();
	}

	/**
	 * Writes one "name TAB phone CRLF" line per stored user in Cp1251; importUsers reads the same
	 * layout back.
	 */
	public void exportUsers() {
		JFileChooser fch = new JFileChooser(new File("."));

		int returnVal = fch.showSaveDialog(mainAppFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {

				String fname = fch.getSelectedFile().getPath();
				FileOutputStream os = new FileOutputStream(fname);
				Vector v = SMSProperties.getUsers();
				for (int i = 0; i < v.size(); i++) {
					PhoneNumber phoneNumber = (PhoneNumber) v.elementAt(i);
					String s = phoneNumber.getName() + "\t" + phoneNumber.getPhone() + "\r\n";
					os.write(s.getBytes("Cp1251"));
				}
				os.close();
			} catch (Exception e) {
				ErrHandler.handleException(e);
			}
		}
	}

	/**
	 * Reads the whole file, decodes it as Cp1251, splits it on LF and then each line on TAB; trim
	 * removes the CR left by CRLF line ends.
	 */
	public void importUsers() {
		JFileChooser fch = new JFileChooser(new File("."));

		int returnVal = fch.showOpenDialog(mainAppFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			Vector v = new Vector();

			try {
				String fname = fch.getSelectedFile().getPath();
				FileInputStream fis = new FileInputStream(fname);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int read;
				byte[] b = new byte[1024];
				while ((read = fis.read(b)) != -1) {
					baos.write(b, 0, read);
				}
				fis.close();
				String allData = baos.toString("Cp1251");
				StringTokenizer stall = new StringTokenizer(allData, "\n");

				while (stall.hasMoreTokens()) {
					String line = stall.nextToken();
					StringTokenizer st = new StringTokenizer(line, "\t");
					String name = st.nextToken();
					String phone = st.nextToken();
					v.add(new PhoneNumber(name.trim(), phone.trim()));
				}

				// Users are stored only after every line has parsed, so a line without a tab makes
				// nextToken throw and nothing from that file is added; addUser saves the file once
				// per user.
				for (int i = 0; i < v.size(); i++) {
					PhoneNumber phoneNumber = (PhoneNumber) v.elementAt(i);
					SMSProperties.addUser(phoneNumber);
				}

			} catch (Exception e) {
				ErrHandler.handleException(e);
			}
		}
	}

	/**
	 * A failed save is reported, but the process still exits.
	 */
	public void doExit() {
		try {
			SMSProperties.storeProperties();
		} catch (IOException e1) {
			ErrHandler.handleException(e1);
		}
		System.exit(0);
	}

	/**
	 * Resets the message id and walks the reply document depth-first with an explicit stack. It
	 * records the value of the "cross_ref" input and hooks every submit button to the status
	 * check. Skipped entirely when the sender has no status support.
	 */
	private void installDocumentHandlers() {
		if (!getSender().isMessageStatusSupported()) {
			return;
		}
		Document d = resultEditorPane.getDocument();
		messageID = null;
		Stack st = new Stack();
		st.push(d.getDefaultRootElement());

		while (!st.empty()) {
			Element el = (Element) st.pop();
			if ("input".equals(el.getName())) {
				AttributeSet atset = el.getAttributes();
				String type = (String) atset.getAttribute(HTML.getAttributeKey("type"));
				String name = (String) atset.getAttribute(HTML.getAttributeKey("name"));
				// If several cross_ref inputs exist, the last one popped from the stack wins.
				if ("cross_ref".equals(name)) {
					messageID = (String) atset.getAttribute(HTML.getAttributeKey("value"));
				}
				if ("submit".equals(type)) {
					// Swing's HTML form views keep each submit button's model under
					// ModelAttribute, so the listener added here fires when that button is
					// clicked.
					ButtonModel model = (ButtonModel) atset.getAttribute(StyleConstants.ModelAttribute);
					model.addActionListener(
							new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									checkLastMessageStatus();
								}
							}
					);
				}
			}
			for (int i = 0; i < el.getElementCount(); i++) {
				st.push(el.getElement(i));
			}
		}
	}

	/**
	 * Replaces the result pane with the status text for the id captured by
	 * installDocumentHandlers.
	 */
	public void checkLastMessageStatus() {
		if (messageID == null || !getSender().isMessageStatusSupported()) {
			return;
		}
		try {
			String text = getSender().checkMessageStatus(messageID, processTracker);
			resultEditorPane.setText(text);
		} catch (IOException e1) {
			ErrHandler.handleException(e1);
		}
	}

	/**
	 * The busy pane is installed as the glass pane on first use and then only shown or hidden.
	 */
	public void setBusy(boolean busy) {
		if (mainAppFrame.getGlassPane() != busyPane) {
			mainAppFrame.setGlassPane(busyPane);
		}
		busyPane.setVisible(busy);
	}

	public SMSSender getSender() {
		return sender;
	}

	public void setSender(SMSSender sender) {
		this.sender = sender;
	}

	public void showAbout() {
		Utils.centerFrame(about);
		about.show();
	}

	/**
	 * Sends the text to every user whose receipt flag is set (the checkbox column), in the sorted
	 * order of getUsers, then prepares the last reply for status checks.
	 */
	private class SendSMS implements Runnable {
		public void run() {
			try {
				setBusy(true);

				processTracker.startProcess();
				Vector recipients = SMSProperties.getUsers();
				for (int i = 0; i < recipients.size(); i++) {
					PhoneNumber ph = (PhoneNumber) recipients.elementAt(i);
					if (ph.isReceipt()) {
						String toSend = text.getText();
						// An empty message stops the whole loop, not just this recipient.
						if ("".equals(toSend)) {
							break;
						}
						String response;

						int counter = 1;
						int breakBy = 150;
						// Ceiling division: a 320-character text gives (320 + 149) / 150 = 3, sent
						// as pieces of 150, 150 and 20 characters.
						int total = (toSend.length() + breakBy - 1) / breakBy;

						// long texts are sent as several messages of at most breakBy chars
						while (toSend.length() > 0) {
							String cut;

							if (toSend.length() > breakBy) {
								cut = toSend.substring(0, breakBy);
								toSend = toSend.substring(breakBy);
							} else {
								cut = toSend;
								toSend = "";
							}

							processTracker.setTitle("Sending message " + counter++ + " of " + total + " to " + ph.getName());
							response = getSender().send(ph.getPhone(), cut, processTracker);
							// Each reply overwrites the previous one, so only the last reply stays
							// visible.
							resultEditorPane.setText(response);

							// Waits half a second after each piece before sending the next.
							Thread.sleep(500);
						}
					}
				}
				// Runs only if every send succeeded, and works on the last reply shown.
				installDocumentHandlers();
			} catch (Exception e1) {
				processTracker.stopProcess();
				setBusy(false);
				ErrHandler.handleException(e1);
			} finally {
				processTracker.stopProcess();
				setBusy(false);
			}
		}
	}

	/**
	 * Three columns: the editable receipt flag, then the name and phone, which are read-only.
	 */
	private static class RecipientsTableModel extends AbstractTableModel {
		Vector recipients;

		/**
		 * This is the only place the recipients vector is loaded, so getValueAt and setValueAt
		 * depend on JTable asking for the row count first.
		 */
		public int getRowCount() {
			recipients = SMSProperties.getUsers();
			return recipients.size();
		}

		public int getColumnCount() {
			return 3;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			PhoneNumber ph = (PhoneNumber) recipients.elementAt(rowIndex);
			switch (columnIndex) {
				case 0:
					return new Boolean(ph.isReceipt());
				case 1:
					return ph.getName();
				case 2:
					return ph.getPhone();
				default:
					return null;
			}
		}

		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return "Receipt";
				case 1:
					return "Name";
				case 2:
					return "Phone";
				default:
					return null;
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 0;
		}

		/**
		 * Only column 0 is editable, so the value is always the Boolean from the checkbox. It
		 * changes the shared PhoneNumber object that SendSMS later tests with isReceipt.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			PhoneNumber ph = (PhoneNumber) recipients.elementAt(rowIndex);
			ph.setReceipt(((Boolean) aValue).booleanValue());

		}

		public Class getColumnClass(int columnIndex) {
			if (columnIndex == 0) {
				// The Boolean class in column 0 makes JTable draw that column as checkboxes.
				return Boolean.class;
			} else {
				return String.class;
			}

		}
	}
}
