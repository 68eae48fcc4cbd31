package org.im.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Test helpers: start the application as SMSApp.main does, on a fresh settings file, and work
 * its modal dialogs from the test thread.
 */
class Gui {
	/**
	 * Dropping the cached settings and deleting the file first makes init start empty instead of
	 * from what an earlier test left behind.
	 */
	static SMSApp start() throws Exception {
		SMSProperties.internalProperties = null;
		new File(SMSProperties.SMS_APP_PROPERTIES_FILE_NAME).delete();
		SMSProperties.init();
		SMSApp app = new SMSApp();
		app.init();
		// Reflection with setAccessible reaches initDefaults whatever its access, so start ends
		// where SMSApp.main would.
		Method initDefaults = SMSApp.class.getDeclaredMethod("initDefaults");
		initDefaults.setAccessible(true);
		initDefaults.invoke(app);
		return app;
	}

	static void closeAll() {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 20 seconds; polling every 50 ms makes about 400 checks at most.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Runs a call that opens a modal dialog, works the dialog, and waits for the call to end. */
	static void modal(Runnable open, BooleanSupplier shown, Runnable work) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// invokeLater, not invokeAndWait: a modal dialog blocks open until it closes, so the test
		// thread must stay free to work it. The finally counts down even if open throws.
		SwingUtilities.invokeLater(() -> {
			try {
				open.run();
			} finally {
				done.countDown();
			}
		});
		waitFor(shown);
		edt(work);
		// Fails when open has not returned within 20 seconds of work running.
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	/** Ticks the Receipt checkbox of these rows in the main window's Users table. */
	static void mark(SMSApp app, int... rows) throws Exception {
		edt(() -> {
			// as a click on the table does, the row count is read before the value is set
			app.recTable.getRowCount();
			for (int row : rows) {
				app.recTable.setValueAt(Boolean.TRUE, row, 0);
			}
		});
	}

	/**
	 * Opens Options, edits the form and presses Ok. The settings are saved, and a sender set, when
	 * the form loses the focus, so it is worked only once it has the focus.
	 */
	static void options(SMSApp app, Consumer<PreferencesForm> edit) throws Exception {
		PreferencesForm form = app.preferencesForm;
		// Cleared so that the wait below sees only a sender set by this save.
		app.setSender(null);
		modal(app::showOptions, form::isFocused, () -> {
			edit.accept(form);
			form.okButton.doClick();
		});
		waitFor(() -> app.getSender() != null);
	}

	/** Runs File > Export or Import and picks the file in its chooser. */
	static void chooseFile(Runnable open, File file) throws Exception {
		// A one-element array lets the shown check, a lambda, hand the chooser to the work step.
		JFileChooser[] chooser = new JFileChooser[1];
		modal(open, () -> (chooser[0] = showingChooser()) != null, () -> {
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
		});
	}

	/** The first component of the given type inside a container, depth first. */
	static Component find(Container container, Class type) {
		for (Component c : container.getComponents()) {
			// A match is returned without searching its children; only non-matching containers are
			// descended into.
			Component found = type.isInstance(c) ? c : c instanceof Container ? find((Container) c, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static JFileChooser showingChooser() {
		for (Window w : Window.getWindows()) {
			// Only the first child of the content pane is checked, which is where a JFileChooser
			// dialog puts the chooser.
			if (w.isShowing() && w instanceof JDialog
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
				return (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
			}
		}
		return null;
	}
}
