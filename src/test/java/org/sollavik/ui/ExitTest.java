/*
 * Checks that closing the main window saves the settings and pane layouts, and that a new
 * MainJFrame built after loadConfiguration restores the tab, the bounds and the distance unit. A
 * SecurityManager blocks System.exit during the close, so the JVM survives to check the result.
 */
package org.sollavik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.sollavik.Gui.field;
import static org.sollavik.Gui.onEdt;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.security.Permission;

import javax.swing.JTabbedPane;

import org.junit.Test;
import org.sollavik.TestHome;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.DistanceUnit;
import org.sollavik.engine.View;

public class ExitTest {

	/** Keeps the test's JVM alive when the window ends the program. */
	@SuppressWarnings("removal")
	private static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@SuppressWarnings("removal")
	@Test
	public void closingTheWindowSavesWhatTheNextStartRestores() throws Exception {
		TestHome.init();
		// Loading first gives the frame the configuration from the fresh home before it is built.
		Configuration.loadConfiguration();
		MainJFrame frame = onEdt(() -> new MainJFrame());
		JTabbedPane tabs = field(frame, "jTabbedPaneViews");
		onEdt(() -> {
			frame.setVisible(true);
			frame.setBounds(40, 30, 900, 650);
			// Tabs are selected by View ordinal, which is how the frame orders its tabs.
			tabs.setSelectedIndex(View.STATISTICS.ordinal());
			return null;
		});
		// The unit is changed only in memory, so it can only come back after the restart if
		// closing the window saved it.
		Configuration.setDistanceUnit(DistanceUnit.MILE);
		// The manager is installed only around the close and removed in finally, so the rest of
		// the test runs without it; the SecurityException from exit is swallowed.
		System.setSecurityManager(new NoExit());
		try {
			onEdt(() -> {
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				return null;
			});
		} catch (SecurityException exited) {
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(new File(Configuration.WORKOUTS_JXMULTISPLITPANE_PATH).isFile());
		assertTrue(new File(Configuration.STATISTICS_JXMULTISPLITPANE_PATH).isFile());

		// The next start
		Configuration.setDistanceUnit(DistanceUnit.KILOMETER);
		Configuration.setActiveView(View.WORKOUTS);
		Configuration.loadConfiguration();
		assertEquals(DistanceUnit.MILE, Configuration.getDistanceUnit());
		MainJFrame next = onEdt(() -> new MainJFrame());
		JTabbedPane nextTabs = field(next, "jTabbedPaneViews");
		// The new frame must reopen on the Statistics tab with the same bounds, and the test
		// database holds no workouts.
		assertEquals(View.STATISTICS.ordinal(), (int) onEdt(() -> nextTabs.getSelectedIndex()));
		assertEquals(new Rectangle(40, 30, 900, 650), next.getBounds());
		assertEquals(0, (int) onEdt(() -> next.getWorkoutsView().getDisplayedWorkouts().size()));
	}
}
