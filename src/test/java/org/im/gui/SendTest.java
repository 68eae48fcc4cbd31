/*
 * Sends messages through the app to SmsGateway, run as a child java process that the app reaches
 * through its proxy setting. startGateway picks a free port, launches the gateway, waits for its
 * listening line and then copies each further output line into accepted, which the tests read in
 * order through nextAccepted. startApp must run after startGateway because it reads the chosen
 * port, and send blocks until the app's busy pane has been shown and hidden again.
 */
package org.im.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Sends through the gateway stand-in in stubs/, started as a child process and reached through
 * the proxy setting; each message it accepts is a line on its output.
 */
public class SendTest {
	private Process gateway;
	/**
	 * Lines the gateway prints after its listening line, one per accepted message; its error
	 * output arrives here too.
	 */
	private final BlockingQueue<String> accepted = new LinkedBlockingQueue<String>();
	private int port;

	@After
	public void tearDown() {
		gateway.destroy();
		Gui.closeAll();
	}

	private void startGateway(String... credentials) throws Exception {
		// Binding port 0 lets the system pick a free port, and the socket is closed right away so
		// the gateway can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String[] command = new String[3 + credentials.length];
		// The gateway runs as a single-file source with the test JVM's own java; the stubs.dir
		// system property must name its directory.
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = new File(System.getProperty("stubs.dir"), "SmsGateway.java").getPath();
		command[2] = String.valueOf(port);
		System.arraycopy(credentials, 0, command, 3, credentials.length);
		// Error output is merged so that a gateway failure shows up on the same stream that is
		// read below.
		gateway = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(gateway.getInputStream()));
		// Blocks until the gateway reports it is listening, so the first request is not refused.
		assertTrue(out.readLine().contains("listening"));
		// The reader ends when the stream closes as tearDown destroys the process; as a daemon it
		// never keeps the JVM alive.
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					accepted.add(line);
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Starts the application with the proxy pointed at the gateway, and users Anna and Petro marked. */
	private SMSApp startApp(String user, String password) throws Exception {
		SMSApp app = Gui.start();
		Gui.options(app, f -> {
			f.isProxy.doClick();
			f.proxyHost.setText("127.0.0.1");
			f.proxyPort.setText(String.valueOf(port));
			// Proxy credentials are turned on only when a user name is given.
			if (user != null) {
				f.hasPassword.doClick();
				f.userName.setText(user);
				f.password.setText(password);
			}
		});
		SMSProperties.addUser("Petro", "+380501111111");
		SMSProperties.addUser("Olena", "+380503333333");
		SMSProperties.addUser("Anna", "+380502222222");
		// In name order the users are Anna 0, Olena 1 and Petro 2, so Anna and Petro are marked
		// and Olena is not.
		Gui.mark(app, 0, 2);
		return app;
	}

	/** Types the text and presses Send, and waits until the sending is over. */
	private static void send(SMSApp app, String text) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// the busy pane is hidden once when it is first installed, before it is shown
		ComponentAdapter listener = new ComponentAdapter() {
			boolean shown;

			public void componentShown(ComponentEvent e) {
				shown = true;
			}

			public void componentHidden(ComponentEvent e) {
				if (shown) {
					done.countDown();
				}
			}
		};
		// Added before Send is pressed so the pane's showing is not missed.
		app.busyPane.addComponentListener(listener);
		Gui.edt(() -> {
			app.text.setText(text);
			app.send.doClick();
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
		app.busyPane.removeComponentListener(listener);
	}

	private String nextAccepted() throws InterruptedException {
		// Returns null after ten seconds without a line, which makes the comparing assert fail.
		return accepted.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void eachMarkedUserGetsTheTextAndTheReplyIsShown() throws Exception {
		startGateway();
		SMSApp app = startApp(null, null);
		send(app, "Hello \u0456\u0406");
		// The gateway reports the Ukrainian letters of the typed text as Latin i and I.
		assertEquals("kyivstar +380502222222 Hello iI", nextAccepted());
		assertEquals("kyivstar +380501111111 Hello iI", nextAccepted());
		// Nothing more arrives within half a second, so the unmarked Olena gets no message.
		assertNull(accepted.poll(500, TimeUnit.MILLISECONDS));
		assertTrue(app.resultEditorPane.getText().contains("+380501111111 received: Hello iI"));
	}

	@Test
	public void aLongTextGoesInPartsAndAnEmptyOneSendsNothing() throws Exception {
		startGateway();
		SMSApp app = startApp(null, null);
		// With Petro gone only Anna is marked.
		SMSProperties.deleteUser("Petro");
		send(app, "");
		String a = "a".repeat(150), b = "b".repeat(150);
		// A 301-character text goes in parts of 150, 150 and 1 characters, and no line from the
		// empty send comes before them.
		send(app, a + b + "c");
		assertEquals("kyivstar +380502222222 " + a, nextAccepted());
		assertEquals("kyivstar +380502222222 " + b, nextAccepted());
		assertEquals("kyivstar +380502222222 c", nextAccepted());
	}

	@Test
	public void theReplysButtonShowsTheStatusOfTheLastMessage() throws Exception {
		startGateway();
		SMSApp app = startApp(null, null);
		send(app, "first");
		send(app, "second");
		// The gateway's reply holds a Check status form, shown as a Swing button inside the editor
		// pane.
		JButton check = (JButton) Gui.find(app.resultEditorPane, JButton.class);
		SwingUtilities.invokeLater(check::doClick);
		Gui.waitFor(() -> app.resultEditorPane.getText().contains("Status"));
		String page = app.resultEditorPane.getText();
		// Gateway ids run per process: first goes to Anna as 1 and Petro as 2, second as 3 and 4,
		// so the last reply asks about 4.
		assertTrue(page, page.contains("Message 4 to +380501111111 received: second"));
		assertTrue(page, page.contains("Status: delivered"));
	}

	@Test
	public void theUmcSenderChosenInOptionsSendsTheLastSevenDigits() throws Exception {
		startGateway();
		SMSApp app = startApp(null, null);
		Gui.options(app, f -> f.senderChooser.setSelectedItem("org.im.http.HttpUMCSMSSender"));
		SMSProperties.deleteUser("Petro");
		send(app, "Hello");
		// The UMC sender sends only the last seven digits: +380502222222 becomes 2222222.
		assertEquals("umc 2222222 Hello", nextAccepted());
		String page = app.resultEditorPane.getText();
		assertTrue(page, page.contains("2222222 received: Hello"));
	}

	@Test
	public void theProxyPasswordIsSentAndAWrongOneFails() throws Exception {
		// The gateway answers 407 to any request without Basic credentials for joe and secret.
		startGateway("joe:secret");
		SMSApp app = startApp("joe", "secret");
		SMSProperties.deleteUser("Petro");
		send(app, "Hello");
		assertEquals("kyivstar +380502222222 Hello", nextAccepted());

		// With the wrong password the gateway rejects the next send, so nothing is accepted and
		// the reply pane never shows the text.
		Gui.options(app, f -> f.password.setText("wrong"));
		send(app, "Again");
		assertNull(accepted.poll(500, TimeUnit.MILLISECONDS));
		assertFalse(app.resultEditorPane.getText().contains("Again"));
	}
}
