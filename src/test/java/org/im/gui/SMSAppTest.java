/*
 * Drives SMSApp through its Swing controls and the static SMSProperties store, each test but the
 * first starting from a fresh settings file through Gui.start. State is shared between tests
 * through the SMSProperties statics, the settings file on disk, the debug system property and the
 * security manager, so each test resets what it reads before relying on it.
 */
package org.im.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Vector;

import org.im.http.HttpKyivstarSMSSender;
import org.junit.After;
import org.junit.Test;

public class SMSAppTest {
	@After
	public void tearDown() {
		// Disposing every window keeps a dialog left open by one test from being found by the Gui
		// helpers in the next.
		Gui.closeAll();
	}

	@Test
	public void firstStartCreatesSettingsAndOpensTheWindow() throws Exception {
		File settings = new File(SMSProperties.SMS_APP_PROPERTIES_FILE_NAME);
		// Both the file and the in-memory properties are cleared so that main sees a first start,
		// not the state an earlier test left.
		settings.delete();
		SMSProperties.internalProperties = null;

		SMSApp.main(new String[0]);

		// A non-empty file shows that main wrote the settings on first start.
		assertTrue(settings.length() > 0);
		assertEquals(Boolean.FALSE, SMSProperties.getProperty(SMSProperties.USE_PROXY));
		assertNull(SMSProperties.getProperty(SMSProperties.DEFAULT_SENDER_CLASSNAME));
		boolean shown = false;
		for (Frame f : Frame.getFrames()) {
			// Disposed frames from earlier tests can still be listed by getFrames, so only a
			// showing frame with this title counts.
			shown |= f.isShowing() && "SMS Sender".equals(f.getTitle());
		}
		assertTrue(shown);
	}

	@Test
	public void usersAreAddedDeletedAndUpdatedThroughTheOptionsForm() throws Exception {
		SMSApp app = Gui.start();
		PreferencesForm form = app.preferencesForm;
		Gui.options(app, f -> {
			f.phbUserName.setText("Petro");
			f.phbPhone.setText("+380501111111");
			f.addUserButton.doClick();
			f.phbUserName.setText("Anna");
			f.phbPhone.setText("+380502222222");
			f.addUserButton.doClick();
			// a second user of the same name is skipped
			f.phbPhone.setText("+380503333333");
			f.addUserButton.doClick();
		});
		// Anna is row 0 though she was added second, so the table lists users in name order.
		assertEquals(2, form.usersTable.getRowCount());
		assertEquals("Anna", form.usersTable.getValueAt(0, 0));
		assertEquals("+380502222222", form.usersTable.getValueAt(0, 1));

		Gui.options(app, f -> {
			// Selecting Petro's row loads his name into the form; the update then changes only his
			// phone, and deleting row 0 removes Anna.
			f.usersTable.setRowSelectionInterval(1, 1);
			assertEquals("Petro", f.phbUserName.getText());
			f.phbPhone.setText("+380504444444");
			f.updateUserButton.doClick();
			f.usersTable.setRowSelectionInterval(0, 0);
			f.deleteUserButton.doClick();
		});
		// The stored users are read back, not just the table, to show the Ok press saved them.
		Vector users = SMSProperties.getUsers();
		assertEquals(1, users.size());
		PhoneNumber petro = (PhoneNumber) users.get(0);
		assertEquals("Petro", petro.getName());
		assertEquals("+380504444444", petro.getPhone());
		// each save closes the settings file again
		int open = 0;
		// Each entry under /proc/self/fd is a descriptor this process holds open, resolved here to
		// its file path; this works only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			open += fd.getCanonicalPath().endsWith(SMSProperties.SMS_APP_PROPERTIES_FILE_NAME) ? 1 : 0;
		}
		assertEquals(0, open);
	}

	@Test
	public void receiptMarkedInTheUsersTableIsKept() throws Exception {
		SMSApp app = Gui.start();
		SMSProperties.addUser("Anna", "+380502222222");
		SMSProperties.addUser("Petro", "+380501111111");
		// In name order Anna is row 0 and Petro row 1, so only Petro is ticked.
		Gui.mark(app, 1);

		// Storing and then rereading the file proves the tick survives serialization, not just the
		// in-memory object.
		SMSProperties.storeProperties();
		SMSProperties.init();

		Vector users = SMSProperties.getUsers();
		assertFalse(((PhoneNumber) users.get(0)).isReceipt());
		assertTrue(((PhoneNumber) users.get(1)).isReceipt());
	}

	@Test
	public void exportedUsersImportBackAndABadLineAddsNobody() throws Exception {
		SMSApp app = Gui.start();
		SMSProperties.addUser("Anna", "+380502222222");
		SMSProperties.addUser("Petro", "+380501111111");
		File file = new File("users.txt");
		Gui.chooseFile(app::exportUsers, file);
		// One name, tab and phone line per user, ended by CRLF and encoded as Cp1251, in name
		// order.
		assertEquals("Anna\t+380502222222\r\nPetro\t+380501111111\r\n",
				new String(Files.readAllBytes(file.toPath()), Charset.forName("Cp1251")));

		SMSProperties.clearUsers();
		Gui.chooseFile(app::importUsers, file);
		Vector users = SMSProperties.getUsers();
		assertEquals(2, users.size());
		assertEquals("+380501111111", ((PhoneNumber) users.get(1)).getPhone());

		SMSProperties.clearUsers();
		// The Olena line is valid, yet the size check below expects no users, so one line without
		// a tab rejects the whole file.
		Files.write(file.toPath(), "Olena\t+380505555555\r\nno tab here\r\n".getBytes("Cp1251"));
		Gui.chooseFile(app::importUsers, file);
		assertEquals(0, SMSProperties.getUsers().size());
	}

	@Test
	public void closingOptionsOnFirstStartKeepsTheKyivstarSender() throws Exception {
		SMSApp app = Gui.start();
		// Gui.options clears the sender and waits until closing the form sets one; on a fresh
		// settings file that sender is the Kyivstar one.
		Gui.options(app, f -> {
			f.isProxy.doClick();
			f.proxyHost.setText("127.0.0.1");
			f.proxyPort.setText("3128");
		});
		assertTrue(app.getSender() instanceof HttpKyivstarSMSSender);
		assertEquals("127.0.0.1", SMSProperties.getProperty(SMSProperties.PROXY_HOST));
	}

	@Test
	public void aboutOpensAndCloses() throws Exception {
		SMSApp app = Gui.start();
		// The About item is clicked on the event thread, the test waits until the dialog shows,
		// and its Ok closes it so the click returns.
		Gui.modal(() -> app.aboutItem.doClick(), app.about::isShowing, () -> app.about.okButton.doClick());
		assertFalse(app.about.isShowing());
	}

	@Test
	public void exitButtonSavesTheSettingsBeforeExiting() throws Exception {
		SMSApp app = Gui.start();
		SMSProperties.addUser("Anna", "+380502222222");
		((PhoneNumber) SMSProperties.getUsers().get(0)).setReceipt(true);
		int[] status = {-1};
		// The manager allows everything but turns System.exit into a SecurityException after
		// recording the status, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			// The blocked exit surfaces from invokeAndWait as an exception, which is expected and
			// ignored.
			Gui.edt(() -> app.exit.doClick());
		} catch (Exception expected) {
		} finally {
			// Removed in finally so later tests run without the manager.
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
		// Rereading the file shows the receipt was saved before exit was called with status 0.
		SMSProperties.init();
		assertTrue(((PhoneNumber) SMSProperties.getUsers().get(0)).isReceipt());
	}

	@Test
	public void anErrorOpensTheErrorDialogWithItsTrace() throws Exception {
		// The debug property is set to true afterwards, whatever it was before the test.
		System.clearProperty("debug");
		try {
			// A sender class that does not exist makes the factory open the error dialog from the
			// event thread; pressing its Ok lets the call return.
			Gui.modal(() -> org.im.http.SenderFactory.getInstance().createSMSSender("no.such.Sender"),
					ErrHandler.handler::isShowing, () -> {
						assertTrue(ErrHandler.handler.message.getText().contains("ClassNotFoundException: no.such.Sender"));
						ErrHandler.handler.okButton.doClick();
					});
		} finally {
			System.setProperty("debug", "true");
		}
	}
}
