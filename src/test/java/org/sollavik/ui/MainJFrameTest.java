/*
 * Drives the real program from Main.main through the main window's jobs, with tests ordered by
 * name so each builds on the state left by the one before. t01 finds the window and stores it, its
 * workouts view, the toolbar and the table in static fields that every later test uses. Helpers
 * run Swing reads and writes on the event thread through Gui.onEdt, start clicks with Gui.later,
 * and then answer the resulting file choosers and message dialogs from the test thread. The
 * workouts come from sample files copied into the test home and from workouts typed into dialogs.
 */
package org.sollavik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.sollavik.Gui.button;
import static org.sollavik.Gui.close;
import static org.sollavik.Gui.dialog;
import static org.sollavik.Gui.field;
import static org.sollavik.Gui.later;
import static org.sollavik.Gui.onEdt;
import static org.sollavik.Gui.waitClosed;
import static org.sollavik.Gui.waitFor;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXTable;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;
import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.sollavik.Gui;
import org.sollavik.Main;
import org.sollavik.TestHome;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.DistanceUnit;
import org.sollavik.engine.entities.Workout;
import org.sollavik.ui.views.graphs.GraphsView;
import org.sollavik.ui.views.graphs.charts.AbstractChartPanel;
import org.sollavik.ui.views.statistics.StatisticsView;
import org.sollavik.ui.views.workouts.WorkoutChartPanel;
import org.sollavik.ui.views.workouts.WorkoutsToolBar;
import org.sollavik.ui.views.workouts.WorkoutsView;

/**
 * The program started as a user starts it, then each job of the main window, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainJFrameTest {

	/**
	 * Set in setUp and t01 and shared by all later tests, which is why the method order is fixed.
	 */
	private static File home;
	private static MainJFrame frame;
	private static WorkoutsView workoutsView;
	private static WorkoutsToolBar toolBar;
	private static JXTable table;

	@BeforeClass
	public static void setUp() {
		// The update URL points at a port where nothing listens, so the startup version check
		// fails at once instead of waiting on the network.
		home = TestHome.init();
		// Nothing listens there: the startup version check fails at once
		System.setProperty("sollavik.update.url", "http://127.0.0.1:1/CurrentVersion.xml");
	}

	/**
	 * Copies a bundled sample into the test home, so a file chooser can select it as a real file;
	 * an existing copy is replaced.
	 */
	private static File sample(String name) throws Exception {
		File file = new File(home, name);
		Files.copy(MainJFrameTest.class.getResourceAsStream("/org/sollavik/resources/workouts/" + name), file.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	private static File write(String name, String content) throws Exception {
		File file = new File(home, name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	private static int rows() throws Exception {
		return onEdt(() -> table.getRowCount());
	}

	/**
	 * Returns the first row whose column 1 holds the name, or -1 if no row does.
	 */
	private static int row(String name) throws Exception {
		return onEdt(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				if (name.equals(table.getValueAt(i, 1))) {
					return i;
				}
			}
			return -1;
		});
	}

	/**
	 * Replaces the selection with the rows of the given names.
	 */
	private static void select(String... names) throws Exception {
		onEdt(() -> {
			table.clearSelection();
			for (String name : names) {
				int row = row(name);
				table.addRowSelectionInterval(row, row);
			}
			return null;
		});
	}

	/**
	 * A click that opens a modal dialog does not return until that dialog closes, so the click is
	 * started with later and the test thread stays free to handle the dialog.
	 */
	private static void click(AbstractButton button) {
		later(() -> button.doClick());
	}

	/** Waits for a file chooser, chooses the files and approves. */
	private static void choose(File... files) throws Exception {
		// A multi-selection chooser gets all the files; a single-file chooser gets only the first
		// one.
		waitFor("a file chooser", () -> chooser() != null);
		onEdt(() -> {
			JFileChooser chooser = chooser();
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(files);
			} else {
				chooser.setSelectedFile(files[0]);
			}
			chooser.approveSelection();
			return null;
		});
	}

	/**
	 * Returns the JFileChooser of the first showing dialog that contains one, or null while no
	 * such dialog is open.
	 */
	private static JFileChooser chooser() {
		for (java.awt.Window window : java.awt.Window.getWindows()) {
			if (window.isShowing() && window instanceof Dialog) {
				List<JFileChooser> choosers = Gui.all(window, JFileChooser.class);
				if (!choosers.isEmpty()) {
					return choosers.get(0);
				}
			}
		}
		return null;
	}

	private static void setText(Object owner, String fieldName, String text) throws Exception {
		JTextComponent component = field(owner, fieldName);
		onEdt(() -> {
			component.setText(text);
			return null;
		});
	}

	/** Opens the tab of a view, as a user clicks it. */
	private static void showTab(Component view) throws Exception {
		// Selects the view's tab as a user would, so the view reacts to being shown.
		JTabbedPane tabs = field(frame, "jTabbedPaneViews");
		onEdt(() -> {
			tabs.setSelectedComponent(view);
			return null;
		});
	}

	/**
	 * The from date is set before the to date; the action event on the to picker's editor is what
	 * makes the view reload for the new period.
	 */
	private static void setPeriod(JXDatePicker from, JXDatePicker to, DateTime fromDate, DateTime toDate) throws Exception {
		onEdt(() -> {
			from.setDate(fromDate.toDate());
			to.setDate(toDate.toDate());
			// What the picker sends when the user commits a date
			to.getEditor().postActionEvent();
			return null;
		});
	}

	@Test
	public void t01_startShowsTheMainWindowThenTheWizard() throws Exception {
		// As a release build of Java 10 or later reports its version
		String javaVersion = System.getProperty("java.version");
		// java.version is set to "21" for startup and restored after main ends; Main runs on its
		// own thread so its modal dialogs do not block the test thread.
		System.setProperty("java.version", "21");
		Thread main = new Thread(() -> Main.main(new String[0]));
		main.start();
		// Startup shows the failed update check first and then the welcome wizard; both are closed
		// in that order.
		close(dialog("The latest version of SollaVik cannot be checked."), "Close");
		close(dialog("Welcome to SollaVik"), "Cancel");
		// Main.main must return within 20 seconds, leaving the main window open.
		main.join(20000);
		System.setProperty("java.version", javaVersion);
		assertFalse(main.isAlive());
		// The MainJFrame is picked from all open frames; if there were several, the last one found
		// would be kept.
		for (Frame candidate : Frame.getFrames()) {
			if (candidate instanceof MainJFrame) {
				frame = (MainJFrame) candidate;
			}
		}
		assertTrue(frame.isShowing());
		assertEquals("SollaVik", frame.getTitle());
		workoutsView = frame.getWorkoutsView();
		// The toolbar and the table are private, so they are read through Gui.field.
		toolBar = field(frame, "workoutsToolBar");
		table = field(workoutsView, "jXTableWorkouts");
		assertEquals(0, rows());
		// Cancelling the wizard is enough to clear the first-start flag.
		assertFalse(Configuration.isFirstStart());
	}

	@Test
	public void t02_importsSeveralFilesAndReportsBrokenOnes() throws Exception {
		click(field(toolBar, "jButtonAddNikePlusWorkout"));
		choose(sample("Sample1.xml"), sample("Sample2.xml"), sample("Sample3.xml"));
		// The test also waits for the progress bar to hide, so the import has finished rather than
		// only filled the table.
		waitFor("three workouts", () -> table.getRowCount() == 3 && !frame.getProgressBar().isVisible());

		click(field(toolBar, "jButtonAddNikePlusWorkout"));
		// An unclosed root gives the invalid-file message, and version 1 gives the version error;
		// neither changes the three rows.
		choose(write("broken.xml", "<sportsData><vers>2</vers>"));
		close(dialog("Please select valid Nike+ workout files."), "Close");

		click(field(toolBar, "jButtonAddNikePlusWorkout"));
		choose(write("old.xml", "<sportsData><vers>1</vers></sportsData>"));
		close(dialog("Version error"), "Close");
		assertEquals(3, rows());
	}

	@Test
	public void t03_addsAWorkoutByHandAfterItsChecks() throws Exception {
		click(field(toolBar, "jButtonAddWorkout"));
		Dialog add = dialog("Add a workout");
		setText(add, "jTextFieldName", "Tempo");
		// The invalid fields are fixed one at a time; each Ok shows only that field's message, in
		// the order distance, heart rate, time, and the dialog stays open until all of them pass.
		setText(add, "jTextFieldDistance", "ten");
		setText(add, "jFormattedTextFieldDuration", "0:50:00");
		setText(add, "jFormattedTextFieldTime", "07:15");
		setText(add, "jTextFieldCalories", "600");
		setText(add, "jTextFieldHeartRate", "150");
		click(field(add, "jButtonOk"));
		close(dialog("Please enter a valid distance."), "Close");
		setText(add, "jTextFieldDistance", "10");
		setText(add, "jTextFieldHeartRate", "high");
		click(field(add, "jButtonOk"));
		close(dialog("Please enter a valid heart rate."), "Close");
		setText(add, "jTextFieldHeartRate", "150");
		// 25:15 is rejected because the hour is past 23.
		setText(add, "jFormattedTextFieldTime", "25:15");
		click(field(add, "jButtonOk"));
		close(dialog("Please enter a valid time."), "Close");
		setText(add, "jFormattedTextFieldTime", "07:15");
		click(field(add, "jButtonOk"));
		waitClosed(add);
		assertEquals(4, rows());
		// Column 3 is the distance in the chosen unit, here 10.0 km, and column 4 is the duration.
		assertEquals(10.0, onEdt(() -> table.getValueAt(row("Tempo"), 3)));
		assertEquals("0:50:00", onEdt(() -> table.getValueAt(row("Tempo"), 4)));
	}

	@Test
	public void t04_editsAWorkoutAndItsComments() throws Exception {
		select("Tempo");
		click(field(toolBar, "jButtonEditWorkout"));
		Dialog edit = dialog("Edit the workout");
		setText(edit, "jTextFieldName", "Tempo run");
		setText(edit, "jFormattedTextFieldDuration", "0:48:00");
		click(field(edit, "jButtonOk"));
		waitClosed(edit);
		assertTrue(row("Tempo run") >= 0);
		assertEquals("0:48:00", onEdt(() -> table.getValueAt(row("Tempo run"), 4)));

		select("Tempo run");
		JTextArea comments = field(workoutsView, "jTextAreaComments");
		onEdt(() -> {
			comments.setText("felt strong");
			// Only the key release saves the comment; the check below reads it back through the
			// DAO, not the text area.
			comments.dispatchEvent(new KeyEvent(comments, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_G, 'g'));
			return null;
		});
		Workout workout = onEdt(() -> workoutsView.getSelectedWorkout());
		assertEquals("felt strong", frame.getEngine().getWorkoutDAO().getWorkout(workout.getId()).getComments());
	}

	@Test
	public void t05_savesAWorkoutAsXmlThatImportsAgain() throws Exception {
		// The saved file is used later to bring the deleted workout back.
		select("Morning run");
		File saved = new File(home, "saved.xml");
		click(field(workoutsView, "jPopupMenuItemSaveAsXML"));
		choose(saved);
		waitFor("the saved file", () -> saved.length() > 0);

		// Delete it, after confirmation
		select("Morning run", "Tempo run");
		// Deleting two rows takes a Yes in the confirmation dialog.
		click(field(toolBar, "jButtonDeleteWorkout"));
		close(dialog("Do you really want to delete the selected workouts?"), "Yes");
		waitFor("two workouts deleted", () -> table.getRowCount() == 2);
		assertEquals(-1, row("Morning run"));

		click(field(toolBar, "jButtonAddNikePlusWorkout"));
		choose(saved);
		waitFor("the saved workout back", () -> table.getRowCount() == 3 && !frame.getProgressBar().isVisible());
		// The model's column 0 is the checkbox that puts a workout on the chart, and an imported
		// workout starts checked.
		assertEquals(Boolean.TRUE, table.getModel().getValueAt(row("Morning run"), 0)); // checked once imported
	}

	@Test
	public void t06_chartsTheCheckedWorkoutsWithSplitMarkers() throws Exception {
		WorkoutChartPanel chart = workoutsView.getChart();
		XYPlot plot = chart.getChartPanel().getChart().getXYPlot();
		onEdt(() -> {
			// Rows are checked and unchecked through the model, as clicks on the checkboxes would
			// do.
			table.getModel().setValueAt(Boolean.FALSE, row("Morning run"), 0);
			table.getModel().setValueAt(Boolean.TRUE, row("Evening run"), 0);
			return null;
		});
		// With one workout checked, dataset 0 holds its series, dataset 1 its heart rate, and the
		// foreground markers its km splits.
		assertEquals(1, plot.getDataset(0).getSeriesCount());
		assertEquals(1, plot.getDataset(1).getSeriesCount()); // heart rate
		assertEquals(8, plot.getDomainMarkers(Layer.FOREGROUND).size()); // km splits
		// The toggle removes the markers; the plot may then return either null or an empty
		// collection.
		click(field(toolBar, "jToggleButtonDisplayMarkers"));
		waitFor("markers hidden", () -> plot.getDomainMarkers(Layer.FOREGROUND) == null
				|| plot.getDomainMarkers(Layer.FOREGROUND).isEmpty());
		onEdt(() -> {
			table.getModel().setValueAt(Boolean.TRUE, row("Easy run"), 0);
			return null;
		});
		// Checking a second workout adds a second series to the same dataset.
		assertEquals(2, plot.getDataset(0).getSeriesCount());

		File image = new File(home, "chart.png");
		click(field(toolBar, "jButtonExportChart"));
		choose(image);
		waitFor("the image", () -> image.length() > 0);
	}

	@Test
	public void t07_graphsEveryTypeForAPeriod() throws Exception {
		// A treadmill run: a duration and no distance
		frame.getEngine().importWorkoutFile(new ByteArrayInputStream(("<sportsData><vers>2</vers><runSummary><workoutName>Treadmill</workoutName>"
				+ "<time>2008-05-15T07:00:00+02:00</time><duration>1200000</duration><distance unit=\"km\">0.0</distance><calories>150</calories>"
				+ "</runSummary><extendedDataList><extendedData dataType=\"distance\" intervalType=\"time\" intervalUnit=\"s\" intervalValue=\"10\">"
				+ "0.0, 0.0</extendedData></extendedDataList></sportsData>").getBytes("UTF-8")), "");
		GraphsView graphsView = field(frame, "graphsView");
		showTab(graphsView);
		setPeriod(graphsView.getJXDatePickerFrom(), graphsView.getJXDatePickerTo(), new DateTime(2008, 4, 28, 0, 0, 0, 0),
				new DateTime(2008, 5, 20, 0, 0, 0, 0));
		JComboBox<?> display = field(graphsView, "jComboBoxDisplay");
		JComboBox<?> by = field(graphsView, "jComboBoxBy");
		// The loop tries six display types by five groupings; the chart panel is read again each
		// time because the view can replace it.
		for (int type = 0; type < 6; type++) {
			for (int period = 0; period < 5; period++) {
				final int t = type, p = period;
				onEdt(() -> {
					display.setSelectedIndex(t);
					by.setSelectedIndex(p);
					return null;
				});
				AbstractChartPanel chartPanel = field(graphsView, "chartPanel");
				assertTrue(chartPanel.isShowing());
				JFreeChart chart = chartPanel.getChartPanel().getChart();
				if (type == 2 && period == 0) { // average speed by day, 0 to 11 km/h: no overlapping tick labels
					// Rendering an image makes JFreeChart lay out the axis, so the tick unit is
					// the one actually drawn.
					onEdt(() -> chart.createBufferedImage(600, 300));
					assertTrue(((NumberAxis) chart.getCategoryPlot().getRangeAxis()).getTickUnit().getSize() >= 1);
				}
				if (type >= 4 && period == 1) { // by workout day: the bars and points of a day stand above its label
					for (int i = 0; chart.getCategoryPlot().getDataset(i) != null; i++) {
						assertEquals(4, chart.getCategoryPlot().getDataset(i).getColumnCount());
					}
				}
			}
		}
		onEdt(() -> {
			display.setSelectedIndex(0);
			by.setSelectedIndex(2); // total distance by week
			return null;
		});
		AbstractChartPanel chartPanel = field(graphsView, "chartPanel");
		CategoryPlot plot = chartPanel.getChartPanel().getChart().getCategoryPlot();
		// Four weeks fall in the period; the first holds 13.0 km and the second 3.2 km.
		assertEquals(4, plot.getDataset().getColumnCount());
		assertEquals(13.0, plot.getDataset().getValue(0, 0).doubleValue(), 0.01); // 1 and 4 May
		assertEquals(3.2, plot.getDataset().getValue(0, 1).doubleValue(), 0.01); // 8 May

		File image = new File(home, "graph.png");
		// The chart can also be exported from the menu bar, not only from the toolbar.
		click(Gui.menuItem(frame.getJMenuBar(), "Export the chart as an image"));
		choose(image);
		waitFor("the image", () -> image.length() > 0);
	}

	@Test
	public void t08_countsTheStatisticsOfAPeriod() throws Exception {
		StatisticsView statisticsView = field(frame, "statisticsView");
		showTab(statisticsView);
		setPeriod(statisticsView.getJXDatePickerFrom(), statisticsView.getJXDatePickerTo(), new DateTime(2008, 5, 2, 0, 0, 0, 0),
				new DateTime(2008, 5, 8, 0, 0, 0, 0));
		// Between 2 and 8 May two workouts count, 11.20 km in all with 3.20 km as the shortest.
		assertEquals("2", ((JLabel) field(statisticsView, "jLabelTotalWorkoutsValue")).getText());
		assertEquals("11.20 km", ((JLabel) field(statisticsView, "jLabelTotalDistanceValue")).getText().replace(',', '.'));
		assertEquals("1:03:30", ((JLabel) field(statisticsView, "jLabelTotalDurationValue")).getText());
		assertEquals("3.20 km", ((JLabel) field(statisticsView, "jLabelMinimumDistanceValue")).getText().replace(',', '.'));
		assertEquals("710 cal", ((JLabel) field(statisticsView, "jLabelTotalCaloriesValue")).getText());

		// A workout added on the Workouts tab counts once the Statistics tab is opened again
		showTab(workoutsView);
		click(field(toolBar, "jButtonAddWorkout"));
		Dialog add = dialog("Add a workout");
		JXDatePicker date = field(add, "jXDatePicker");
		onEdt(() -> {
			date.setDate(new DateTime(2008, 5, 6, 0, 0, 0, 0).toDate());
			return null;
		});
		setText(add, "jTextFieldName", "Hills");
		setText(add, "jTextFieldDistance", "4");
		setText(add, "jFormattedTextFieldDuration", "0:25:00");
		setText(add, "jFormattedTextFieldTime", "18:00");
		setText(add, "jTextFieldCalories", "300");
		setText(add, "jTextFieldHeartRate", "150");
		click(field(add, "jButtonOk"));
		waitClosed(add);
		showTab(statisticsView);
		assertEquals("3", ((JLabel) field(statisticsView, "jLabelTotalWorkoutsValue")).getText());
	}

	@Test
	public void t09_preferencesChangeTheDistanceUnitAndCheckTheScale() throws Exception {
		// With Spanish as the default locale, the speed field reads "7,5" as 7.5.
		Locale.setDefault(new Locale("es", "ES")); // numbers with a decimal comma; the texts stay English
		JMenuItem preferences = Gui.menuItem(frame.getJMenuBar(), "Preferences");
		click(preferences);
		Dialog dialog = dialog("Localization");
		onEdt(() -> {
			((AbstractButton) field(dialog, "jRadioButtonMile")).setSelected(true);
			((AbstractButton) field(dialog, "jRadioButtonPace")).setSelected(true);
			((AbstractButton) field(dialog, "jRadioButtonDistance")).setSelected(true);
			((AbstractButton) field(dialog, "jRadioButtonManualScale")).setSelected(true);
			((JTextComponent) field(dialog, "jFormattedTextFieldMinimumSpeed")).setText("16");
			return null;
		});
		// A minimum of 16 is rejected as not lower than the maximum, and an empty field is
		// rejected as invalid; both messages leave the dialog open.
		click(field(dialog, "jButtonOk"));
		close(dialog("The minimum speed must be lower than the maximum speed."), "OK");
		onEdt(() -> {
			((JTextComponent) field(dialog, "jFormattedTextFieldMinimumSpeed")).setText("");
			return null;
		});
		click(field(dialog, "jButtonOk"));
		close(dialog("The argument Minimum speed is not valid."), "OK");
		onEdt(() -> {
			((JTextComponent) field(dialog, "jFormattedTextFieldMinimumSpeed")).setText("7,5");
			((AbstractButton) field(dialog, "jRadioButtonAutomaticScale")).setSelected(true);
			return null;
		});
		click(field(dialog, "jButtonOk"));
		waitClosed(dialog);
		assertEquals(7.5, Configuration.getMinimumSpeed(), 0);
		assertEquals(DistanceUnit.MILE, Configuration.getDistanceUnit());
		// The table now shows miles: 4.97 miles is about 8.0 km.
		assertEquals(4.97, onEdt(() -> table.getValueAt(row("Evening run"), 3)));
		onEdt(() -> {
			table.getModel().setValueAt(Boolean.FALSE, row("Morning run"), 0);
			table.getModel().setValueAt(Boolean.TRUE, row("Evening run"), 0);
			return null;
		});
		XYPlot plot = workoutsView.getChart().getChartPanel().getChart().getXYPlot();
		assertEquals("Pace (min/mile)", plot.getRangeAxis().getLabel());
		assertEquals("Distance (Mile)", plot.getDomainAxis().getLabel());
		// The last point of the distance axis lies within 0.3 of the 4.97 miles shown in the
		// table.
		assertEquals(4.97, plot.getDataset(0).getXValue(0, plot.getDataset(0).getItemCount(0) - 1), 0.3);
	}

	@Test
	public void t10_aboutShowsTheDetailsAndCopiesThem() throws Exception {
		click(Gui.menuItem(frame.getJMenuBar(), "About"));
		Dialog about = dialog("SollaVik 2.0.0");
		// The About dialog must include the running Java version, which t01 restored after
		// startup.
		assertTrue(Gui.texts(about).contains(System.getProperty("java.version")));
		click(button(about, "Copy to clipboard"));
		close(dialog("The details have been copied to the clipboard."), "OK");
		close(about, "Close");
	}

	/**
	 * Reads the name column of each row, one event-thread call per row.
	 */
	static List<String> names() throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(); i++) {
			final int row = i;
			names.add(onEdt(() -> (String) table.getValueAt(row, 1)));
		}
		return names;
	}
}
