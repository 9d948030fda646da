package org.sollavik.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.Engine;
import org.sollavik.engine.View;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;
import org.sollavik.ui.views.graphs.GraphsView;
import org.sollavik.ui.views.statistics.StatisticsToolBar;
import org.sollavik.ui.views.statistics.StatisticsView;
import org.sollavik.ui.views.workouts.WorkoutsToolBar;
import org.sollavik.ui.views.workouts.WorkoutsView;
import org.sollavik.ui.wizard.StartUpWizard;

/**
 * The main window: the workouts, graphs and statistics views, one shown at a time.
 */
public class MainJFrame extends JFrame {

	/** The sample workouts the first-start wizard imports */
	private static final String[] SAMPLE_WORKOUTS = { "/org/sollavik/resources/workouts/Sample1.xml",
			"/org/sollavik/resources/workouts/Sample2.xml", "/org/sollavik/resources/workouts/Sample3.xml" };

	private Engine engine;
	private WorkoutsView workoutsView;
	private GraphsView graphsView;
	private StatisticsView statisticsView;
	private WorkoutsToolBar workoutsToolBar;
	private StatisticsToolBar statisticsToolBar;
	private JPanel jPanelToolBar;
	private JTabbedPane jTabbedPaneViews;
	private JProgressBar jProgressBar;

	private static final Logger log = Logger.getLogger(MainJFrame.class.getName());

	/**
	 * Opens the database and builds the views.
	 */
	public MainJFrame() {
		setName("MainJFrame");
		try {
			// Nothing can be shown without the database, so after the error dialog the program
			// ends with status 1.
			engine = new Engine();
		} catch (WorkoutDAOSysException e) {
			log.fatal("The database cannot be opened", e);
			JXErrorPane errorPane = new JXErrorPane();
			errorPane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("DBError"), e.getMessage(), null, null, e, null, null));
			JXErrorPane.showDialog(null, errorPane);
			System.exit(1);
		}
		workoutsView = new WorkoutsView(this);
		graphsView = new GraphsView(this);
		statisticsView = new StatisticsView(this);
		workoutsToolBar = new WorkoutsToolBar(this);
		statisticsToolBar = new StatisticsToolBar();
		initComponents();
		// The graphs and statistics draw once both dates are set
		graphsView.getJXDatePickerFrom().setDate(Configuration.getPeriod().getFrom().toDate());
		graphsView.getJXDatePickerTo().setDate(Configuration.getPeriod().getTo().toDate());
		statisticsView.getJXDatePickerFrom().setDate(Configuration.getPeriod().getFrom().toDate());
		statisticsView.getJXDatePickerTo().setDate(Configuration.getPeriod().getTo().toDate());
		graphsView.displayChart();
		statisticsView.displayStatistics();
		// The tabs must stay in the order of the View constants, because the active view is
		// restored and saved by ordinal.
		jTabbedPaneViews.setSelectedIndex(Configuration.getActiveView().ordinal());
		showToolBar();
		PositionPreferences.loadJFramePosition(this, NORMAL, 50, 50, 1024, 700);
	}

	private void initComponents() {
		// Closing goes through exit(), so the settings are saved and the database is closed before
		// the program ends.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}

			// The synchronization task changes the progress bar from its own thread: it starts
			// once the window is shown, not while it is being shown
			public void windowOpened(WindowEvent e) {
				if (Configuration.isNikePlusSynchronizeOnStartup()) {
					workoutsView.synchronizeWorkouts();
				}
			}
		});
		jTabbedPaneViews = new JTabbedPane();
		jTabbedPaneViews.addTab(Engine.getI18nMessage("Workouts"), workoutsView);
		jTabbedPaneViews.addTab(Engine.getI18nMessage("Graphs"), graphsView);
		jTabbedPaneViews.addTab(Engine.getI18nMessage("Statistics"), statisticsView);
		jTabbedPaneViews.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				showToolBar();
				// The workouts may have changed since the view was last drawn
				if (jTabbedPaneViews.getSelectedComponent() == graphsView) {
					graphsView.displayChart();
				} else if (jTabbedPaneViews.getSelectedComponent() == statisticsView) {
					statisticsView.displayStatistics();
				}
			}
		});
		jPanelToolBar = new JPanel(new BorderLayout());
		jProgressBar = new JProgressBar(0, 100);
		jProgressBar.setVisible(false);
		getContentPane().add(jPanelToolBar, BorderLayout.NORTH);
		getContentPane().add(jTabbedPaneViews, BorderLayout.CENTER);
		getContentPane().add(jProgressBar, BorderLayout.SOUTH);

		JMenu jMenuFile = new JMenu(Engine.getI18nMessage("File"));
		jMenuFile.add(menuItem(Engine.getI18nMessage("ExportChart"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				graphsView.exportWorkoutChart();
			}
		}));
		jMenuFile.add(menuItem(Engine.getI18nMessage("Preferences"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayPreferences();
			}
		}));
		jMenuFile.addSeparator();
		jMenuFile.add(menuItem(Engine.getI18nMessage("Exit"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		}));
		JMenu jMenuHelp = new JMenu(Engine.getI18nMessage("Help"));
		jMenuHelp.add(menuItem(Engine.getI18nMessage("About"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AboutJDialog aboutJDialog = new AboutJDialog(MainJFrame.this, true);
				PositionPreferences.centerComponentOnScreen(aboutJDialog);
				aboutJDialog.setVisible(true);
			}
		}));
		JMenuBar jMenuBar = new JMenuBar();
		jMenuBar.add(jMenuFile);
		jMenuBar.add(jMenuHelp);
		setJMenuBar(jMenuBar);
	}

	private static JMenuItem menuItem(String m_text, ActionListener m_action) {
		JMenuItem jMenuItem = new JMenuItem(m_text);
		// The mnemonic is the first letter of the localized text, so an empty text would throw
		// here.
		jMenuItem.setMnemonic(m_text.charAt(0));
		jMenuItem.addActionListener(m_action);
		return jMenuItem;
	}

	/**
	 * Shows the toolbar of the active view.
	 */
	private void showToolBar() {
		// The panel holds at most one toolbar. The graphs view has none and leaves the panel
		// empty.
		jPanelToolBar.removeAll();
		if (jTabbedPaneViews.getSelectedComponent() == workoutsView) {
			jPanelToolBar.add(workoutsToolBar, BorderLayout.CENTER);
		} else if (jTabbedPaneViews.getSelectedComponent() == statisticsView) {
			jPanelToolBar.add(statisticsToolBar, BorderLayout.CENTER);
		}
		// A panel that is already shown must be revalidated and repainted after its children
		// change.
		jPanelToolBar.revalidate();
		jPanelToolBar.repaint();
	}

	/**
	 * Shows the preferences and, when they were changed, what displays them.
	 */
	private void displayPreferences() {
		PreferencesJDialog preferencesJDialog = new PreferencesJDialog(this, true);
		PositionPreferences.centerComponentOnScreen(preferencesJDialog);
		preferencesJDialog.setVisible(true);
		// The views redraw only when the dialog reports a change.
		if (preferencesJDialog.isPreferencesUpdated()) {
			updateViews();
		}
	}

	private void updateViews() {
		workoutsView.getChart().updateRangeTickUnits();
		workoutsView.updateTableWorkouts();
		statisticsView.updateSpeedPaceFields();
		statisticsView.displayStatistics();
		graphsView.displayChart();
	}

	/**
	 * Saves the settings and the positions, closes the database and ends the program.
	 */
	private void exit() {
		// Positions are saved while the views still exist, before the configuration is written.
		workoutsView.savePositions();
		graphsView.savePositions();
		statisticsView.savePositions();
		PositionPreferences.saveJFramePosition(this);
		// Stored by tab index, which must match the View ordinal used on startup.
		Configuration.setActiveView(View.values()[jTabbedPaneViews.getSelectedIndex()]);
		Configuration.saveConfiguration();
		try {
			engine.getWorkoutDAO().disconnect();
		} catch (WorkoutDAOSysException e) {
			// The program ends all the same
			log.error("The database cannot be shut down: " + e.getMessage());
		}
		// The status is 0 even when the database could not be shut down.
		System.exit(0);
	}

	/**
	 * Runs the first-start wizard, then imports what it asks for. Must be called off the event
	 * thread.
	 */
	public void displayWizard() {
		StartUpWizard startUpWizard = new StartUpWizard(this);
		startUpWizard.displayWizard();
		// The wizard may have changed the distance unit
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateViews();
			}
		});
		if (startUpWizard.isImportSampleWorkouts()) {
			InputStream[] sampleWorkouts = new InputStream[SAMPLE_WORKOUTS.length];
			for (int i = 0; i < SAMPLE_WORKOUTS.length; i++) {
				sampleWorkouts[i] = MainJFrame.class.getResourceAsStream(SAMPLE_WORKOUTS[i]);
			}
			// The import task hides the progress bar once it is done; the synchronization waits
			// for that, so that it skips the sample workouts it finds in the table.
			jProgressBar.setVisible(true);
			workoutsView.importWorkouts(sampleWorkouts, "");
			// Polled every 100 ms, and only when a synchronization follows. An interrupt ends the
			// wait and sets the interrupt flag again for the caller.
			while (startUpWizard.isSynchronizeNikePlus() && jProgressBar.isVisible()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		if (startUpWizard.isSynchronizeNikePlus()) {
			workoutsView.synchronizeWorkouts();
		}
		// Reached once the imports and the synchronization have been started, not necessarily
		// finished.
		Configuration.setFirstStart(false);
	}

	public Engine getEngine() {
		return engine;
	}

	public JProgressBar getProgressBar() {
		return jProgressBar;
	}

	public WorkoutsView getWorkoutsView() {
		return workoutsView;
	}

	/**
	 * Enables what depends on the number of selected workouts.
	 * 
	 * @param m_numberOfSelectedWorkouts The number of selected workouts
	 */
	public void updateMenus(int m_numberOfSelectedWorkouts) {
		// The toolbar is built after the workouts view, which already reports its selection
		if (workoutsToolBar != null) {
			workoutsToolBar.updateMenus(m_numberOfSelectedWorkouts);
		}
	}
}
