package org.sollavik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.sollavik.Gui.close;
import static org.sollavik.Gui.dialog;
import static org.sollavik.Gui.field;
import static org.sollavik.Gui.later;
import static org.sollavik.Gui.onEdt;
import static org.sollavik.Gui.waitFor;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JProgressBar;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXTable;
import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.sollavik.Gui;
import org.sollavik.TestHome;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.DistanceUnit;
import org.sollavik.engine.NikePlusWebsiteEngine;
import org.sollavik.engine.db.WorkoutDAO;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.SynchronizationException;

/**
 * Website synchronization, the first-start wizard and the preferences' checks, against the Nike+
 * stand-in of stubs/nikeplus started on a free loopback port.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NikePlusWebsiteTest {

	/**
	 * The child JVM running the server, with stderr merged into the stdout that is read at
	 * startup; it is destroyed after the last test.
	 */
	private static Process standIn;
	/**
	 * Folder the server answers from; t3 rewrites CurrentVersion.xml in it.
	 */
	private static File site;
	/**
	 * Window under test, shared by all tests until t4 assigns a new one.
	 */
	private static MainJFrame frame;

	@BeforeClass
	public static void startStandIn() throws Exception {
		site = new File(TestHome.init(), "site");
		site.mkdirs();
		// The relative path resolves against the working directory, so the tests must run from the
		// project root; listFiles gives null when the folder is absent, and the loop then fails.
		for (File file : new File("stubs/nikeplus").listFiles()) {
			if (file.getName().endsWith(".xml")) {
				Files.copy(file.toPath(), new File(site, file.getName()).toPath());
			}
		}
		// Passing a .java file to java runs it in single-file source mode, on the same JVM
		// installation as the tests; port 0 lets the system choose a free port, and runner with
		// secret are the only credentials the server accepts.
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/nikeplus/NikePlusStandIn.java", "0",
				"runner", "secret", site.getPath()).redirectErrorStream(true).start();
		// Blocks until the child prints its first line, which its main writes after binding: the
		// actual port.
		String port = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
		// Both URLs point at one server; the update URL takes its plain-file path and returns
		// CurrentVersion.xml from the site folder.
		System.setProperty("sollavik.nikeplus.url", "http://localhost:" + port);
		System.setProperty("sollavik.update.url", "http://localhost:" + port + "/CurrentVersion.xml");
		Configuration.loadConfiguration();
		frame = onEdt(() -> new MainJFrame());
		onEdt(() -> {
			frame.setVisible(true);
			return null;
		});
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.destroy();
	}

	/**
	 * Looked up by field name on every call rather than cached, so after t4 it returns the new
	 * frame's table.
	 */
	private static JXTable table() throws Exception {
		return field(frame.getWorkoutsView(), "jXTableWorkouts");
	}

	private static void waitForTasks() throws Exception {
		JProgressBar progressBar = frame.getProgressBar();
		// Polls through waitFor until the progress bar is hidden; the tests take a hidden bar to
		// mean no background task is running.
		waitFor("the tasks to end", () -> !progressBar.isVisible());
	}

	/**
	 * Drives NikePlusWebsiteEngine directly, without the window, but on the frame's own DAO, so
	 * the intervals run imported here is already stored when t2 synchronizes.
	 */
	@Test
	public void t1_signsInListsAndImportsRunsOnlyWithTheRightAccount() throws Exception {
		WorkoutDAO dao = frame.getEngine().getWorkoutDAO();
		NikePlusWebsiteEngine website = new NikePlusWebsiteEngine("runner", "secret", dao);
		// The server answers a good sign-in with a Set-Cookie header of PSESSIONID and a fresh
		// session, and remembers that session for later requests.
		String cookie = website.authenticate();
		assertTrue(cookie.startsWith("PSESSIONID="));
		// Run ids are numbered by the server from 1 in file-name order, one per sportsData file in
		// the site folder.
		Map<DateTime, Long> runs = website.getWorkoutsFromWebsite(cookie);
		assertEquals(3, runs.size());
		// Joda DateTime equality compares instant and chronology, zone included, so this key,
		// built in the default zone, finds the id only if the engine also parses start times into
		// the default zone.
		Workout intervals = website.importWorkout(cookie, runs.get(new DateTime(2008, 5, 14, 19, 10, 0, 0)));
		assertEquals(65000, intervals.getDistance());
		assertEquals("Intervals", intervals.getName());
		assertFalse(dao.getSnapshots(intervals.getId()).isEmpty());
		assertEquals(198, dao.getMeasurements(intervals.getId()).size());
		// The server answers a bad password with status failure, which authenticate must turn into
		// a SynchronizationException.
		try {
			new NikePlusWebsiteEngine("runner", "wrong", dao).authenticate();
			fail("a wrong password was accepted");
		} catch (SynchronizationException expected) {
		}
		// A session the server never issued is not in its session set, so the list request also
		// gets status failure.
		try {
			website.getWorkoutsFromWebsite("PSESSIONID=forged");
			fail("a forged cookie was accepted");
		} catch (SynchronizationException expected) {
		}
	}

	@Test
	public void t2_theWizardImportsTheSamplesThenTheNewRuns() throws Exception {
		onEdt(() -> {
			frame.getWorkoutsView().updateTableWorkouts();
			return null;
		});
		// displayWizard runs on its own thread because the modal wizard dialog blocks its caller
		// until closed; this thread drives the dialog meanwhile.
		Thread wizard = new Thread(() -> frame.displayWizard());
		wizard.start();
		Dialog dialog = dialog("Welcome to SollaVik");
		// Gui.button finds by label text, whereas the local button helper below finds by component
		// name.
		AbstractButton next = Gui.button(dialog, "Next >");
		AbstractButton finish = Gui.button(dialog, "Finish");
		// Each click reruns the wizard's validation through its listeners, so after the checkbox
		// is ticked the page reports the missing user name.
		onEdt(() -> {
			button(dialog, "jRadioButtonMile").doClick();
			next.doClick();
			button(dialog, "jCheckBoxImportWorkoutsFromNikePlusWebsite").doClick();
			return null;
		});
		assertTrue(Gui.texts(dialog).contains("Please enter your user name."));
		assertFalse(finish.isEnabled());
		onEdt(() -> {
			text(dialog, "jTextFieldUserName").setText("runner");
			return null;
		});
		// A user name alone still leaves a problem; Finish turns on only once no problem remains
		// on the last page.
		assertFalse(finish.isEnabled());
		onEdt(() -> {
			text(dialog, "jPasswordFieldPassword").setText("secret");
			return null;
		});
		assertTrue(finish.isEnabled());
		// later does not wait for the click, leaving this thread free to join the wizard thread,
		// which ends once finishing succeeds and the dialog is disposed.
		later(() -> finish.doClick());
		// Waits at most 20 seconds and does not fail by itself; the checks below show whether
		// finishing stored the settings.
		wizard.join(20000);
		assertEquals(DistanceUnit.MILE, Configuration.getDistanceUnit());
		assertEquals("runner", Configuration.getNikePlusUserName());
		assertEquals("secret", Configuration.getNikePlusPassword());
		assertFalse(Configuration.isFirstStart());
		// Three samples, the long run; the first run is a sample and the intervals are known
		waitFor("five workouts", () -> table().getRowCount() == 5);
		waitForTasks();

		AbstractButton synchronize = field(field(frame, "workoutsToolBar"), "jButtonSynchronizeWorkouts");
		// A one-element array, because the lambda below can capture only effectively final locals.
		final int[] refreshes = { 0 };
		// Added before the click, so whenever the synchronization refreshes the table, the event
		// is counted.
		table().getModel().addTableModelListener(e -> refreshes[0]++);
		later(() -> synchronize.doClick());
		waitFor("the synchronization to refresh the table", () -> refreshes[0] > 0);
		waitForTasks();
		// Still five rows: every listed run is already in the database, so synchronizing must add
		// none.
		assertEquals(5, table().getRowCount());
	}

	@Test
	public void t3_preferencesCheckTheConnectionAndTheVersion() throws Exception {
		later(() -> Gui.menuItem(frame.getJMenuBar(), "Preferences").doClick());
		Dialog preferences = dialog("Localization");
		AbstractButton checkConnection = field(preferences, "jButtonCheckConnection");
		AbstractButton checkNow = field(preferences, "jButtonCheckNewVersion");
		// This first check uses the credentials the wizard stored, which the server accepts.
		later(() -> checkConnection.doClick());
		close(dialog("The connection to the Nike+ website succeeded."), "OK");
		// The wrong password is only typed into the dialog, not saved, yet the next check fails,
		// so the check uses the field's current value.
		onEdt(() -> {
			((JTextComponent) field(preferences, "jPasswordFieldPassword")).setText("wrong");
			return null;
		});
		later(() -> checkConnection.doClick());
		close(dialog("The Nike+ website refused the user name or the password."), "Close");

		later(() -> checkNow.doClick());
		close(dialog("SollaVik 2.1.0 is available."), "OK");
		// No server restart is needed: the server rereads the file on every request, so the next
		// check already sees version 2.0.0.
		Files.write(new File(site, "CurrentVersion.xml").toPath(), "<version>2.0.0</version>".getBytes());
		later(() -> checkNow.doClick());
		close(dialog("SollaVik is up to date."), "OK");
		// Cancel must discard the typed wrong password, which the next line confirms.
		close(preferences, "Cancel");
		assertEquals("secret", Configuration.getNikePlusPassword());
	}

	@Test
	public void t4_aNewWindowSynchronizesOnStartupWhenSet() throws Exception {
		WorkoutDAO dao = frame.getEngine().getWorkoutDAO();
		// Removing the long run leaves four rows and gives the startup synchronization one run to
		// bring back.
		for (Workout workout : dao.getWorkouts()) {
			if (workout.getName().equals("Long run")) {
				dao.deleteWorkout(workout.getId());
			}
		}
		Configuration.setNikePlusSynchronizeOnStartup(true);
		// table() now reads this window's table; the first window is not closed here.
		frame = onEdt(() -> new MainJFrame());
		// Only once the window is shown, as Main shows it
		Thread.sleep(3000);
		// The int cast unboxes onEdt's result so that assertEquals(long, long) is chosen over the
		// Object overload.
		assertEquals(4, (int) onEdt(() -> table().getRowCount()));
		assertFalse(onEdt(() -> frame.getProgressBar().isVisible()));
		// Showing the window must start the startup synchronization, which brings the long run
		// back as the fifth row.
		onEdt(() -> {
			frame.setVisible(true);
			return null;
		});
		waitFor("the long run back", () -> table().getRowCount() == 5);
	}

	/**
	 * Returns the first AbstractButton found through Gui.all whose component name, not label,
	 * equals name; an AssertionError naming it fails the test when none matches.
	 */
	private static AbstractButton button(Dialog dialog, String name) {
		for (AbstractButton button : Gui.all(dialog, AbstractButton.class)) {
			if (name.equals(button.getName())) {
				return button;
			}
		}
		throw new AssertionError("no button " + name);
	}

	/**
	 * Same search as button, over text components, used for the wizard's user name and password
	 * fields.
	 */
	private static JTextComponent text(Dialog dialog, String name) {
		for (JTextComponent text : Gui.all(dialog, JTextComponent.class)) {
			if (name.equals(text.getName())) {
				return text;
			}
		}
		throw new AssertionError("no field " + name);
	}
}
