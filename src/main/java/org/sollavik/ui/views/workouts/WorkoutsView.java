package org.sollavik.ui.views.workouts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.prefs.BackingStoreException;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.error.ErrorInfo;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.Distance;
import org.sollavik.engine.DistanceUnit;
import org.sollavik.engine.Engine;
import org.sollavik.engine.SnapshotType;
import org.sollavik.engine.Time;
import org.sollavik.engine.comparators.SnapshotComparatorDistanceAscending;
import org.sollavik.engine.comparators.StringComparatorDateAscending;
import org.sollavik.engine.comparators.WorkoutComparatorDateDescending;
import org.sollavik.engine.entities.Snapshot;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;
import org.sollavik.ui.MainJFrame;
import org.sollavik.ui.PositionPreferences;
import org.sollavik.ui.views.workouts.tasks.DeleteWorkoutsTask;
import org.sollavik.ui.views.workouts.tasks.ImportWorkoutsFromFilesTask;
import org.sollavik.ui.views.workouts.tasks.ImportWorkoutsFromWebsiteTask;

/**
 * The view where workouts can be saved, edited, deleted, displayed and compared.
 */
public final class WorkoutsView extends JPanel {

    /**
     * A bidirectional Map where the keys are the Integers that represent the index of each row in the workouts table,
     * and the values are the Workouts that are displayed on each row.
     */
    private BidiMap workoutsMap = new DualHashBidiMap();
    /**
     * The DateTimes displayed in the workouts table and used in the chart.
     */
    private List<DateTime> workoutsDateTimes = new ArrayList<DateTime>();
    /**
     * The panel used to draw the workout charts.
     */
    private WorkoutChartPanel chart;
    /**
     * The main frame which contains this view.
     */
    private MainJFrame mainJFrame;
    /**
     * The multi split pane containing the left, middle, right.top, and right.bottom panels
     */
    private JXMultiSplitPane multiSplitPane;
    /**
     * The SwingWorkers that perform several specific tasks in a separate thread.
     */
    private ImportWorkoutsFromFilesTask importWorkoutsFromFilesTask;
    private ImportWorkoutsFromWebsiteTask importWorkoutsFromWebsiteTask;
    private DeleteWorkoutsTask deleteWorkoutsTask;
    /**
     * This class's logger.
     */
    private static final Logger log = Logger.getLogger(WorkoutsView.class.getName());
    private JLabel jLabelComments;
    private JLabel jLabelDateTime;
    private JPanel jPanelChart;
    private JPanel jPanelComments;
    private JPanel jPanelDetails;
    private JPanel jPanelWorkouts;
    private JMenuItem jPopupMenuItemDeleteWorkout;
    private JMenuItem jPopupMenuItemEditWorkout;
    private JMenuItem jPopupMenuItemSaveAsXML;
    private JSeparator jPopupMenuItemSeparator;
    private JPopupMenu jPopupMenuTableWorkouts;
    private JScrollPane jScrollPaneComments;
    private JScrollPane jScrollPaneDetails;
    private JScrollPane jScrollPaneWorkouts;
    private JTextArea jTextAreaComments;
    private JXTable jXTableDetails;
    private JXTable jXTableWorkouts;


    /**
     * Constructor of the class.
     *
     * @param m_mainJFrame The MainJFrame instance which contains this view.
     * @throws IllegalArgumentException If a null argument is not allowed.
     */
    public WorkoutsView(MainJFrame m_mainJFrame) throws IllegalArgumentException {
        if (m_mainJFrame == null) {
            log.error("The parameter 'm_mainJFrame' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                new Object[]{"m_mainJFrame"}));
        }
        this.mainJFrame = m_mainJFrame;
        this.multiSplitPane = new JXMultiSplitPane();
        /*
         * The chart panel must exist before the components are configured.
         */
        chart = new WorkoutChartPanel(this);
        this.initComponents();
        this.updateComponents();
        // loadPositions needs the panels built by initComponents and replaces everything in this
        // panel with the multi split pane.
        this.loadPositions();
        // The table is filled last, after its model has been replaced in updateComponents; rows
        // added to the form's default model would be lost.
        this.updateTableWorkouts();
    }


    /**
     * Sets properties to the displayed Swing components.
     */
    private void updateComponents() {
        /*
         * Configure the columns and rows of the workouts table.
         */
        jXTableWorkouts.setModel(new DefaultTableModel(
            new Object[][]{},
            new String[]{
                Engine.getI18nMessage("Select"),
                Engine.getI18nMessage("Name"),
                Engine.getI18nMessage("Date"),
                Engine.getI18nMessage("Distance"),
                Engine.getI18nMessage("Duration"),
                Engine.getI18nMessage("HeartRate")
            }) {

            // The column classes follow the six header columns in order: Select, Name, Date,
            // Distance, Duration, HeartRate. Boolean makes the first column render as a checkbox.
            Class[] types = new Class[]{
                Boolean.class,
                String.class,
                String.class,
                Double.class,
                String.class,
                Short.class
            };
            // Only the Select checkbox is editable, so the model listener below only sees checkbox
            // changes from the user. The array has seven entries for six columns; the extra one is
            // never read.
            boolean[] canEdit = new boolean[]{
                true,
                false,
                false,
                false,
                false,
                false,
                false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        /*
         * Force the distance and heartRate values to have left alignment.
         */
        DefaultTableCellRenderer leftRenderer = new DefaultTableCellRenderer();
        leftRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        jXTableWorkouts.getColumnExt(Engine.getI18nMessage("Distance")).setCellRenderer(leftRenderer);
        jXTableWorkouts.getColumnExt(Engine.getI18nMessage("HeartRate")).setCellRenderer(leftRenderer);
        /*
         * Because we need a CheckBox in the first column, we can't allow this column to be sortable, otherwise the
         * ordering of the checkboxes doesn't correspond to the ordering of the WorkoutsBidiMap. So we disable sorting
         * for this column.
         */
        jXTableWorkouts.getColumnExt(Engine.getI18nMessage("Select")).setSortable(false);
        /*
         * Tell the column to sort the column with a String comparator that is able to sort String dates.
         */
        jXTableWorkouts.getColumnExt(Engine.getI18nMessage("Date")).setComparator(new StringComparatorDateAscending());
        /*
         * Display the workout comments when only one workout is selected, and erase the table if no workout is
         * selected.
         */
        ListSelectionModel rowSM = jXTableWorkouts.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // While the selection is still adjusting (for example during a mouse drag) no
                // update is made; the details are loaded only once the selection settles on
                // exactly one row.
                if (e.getValueIsAdjusting() == false && jXTableWorkouts.getSelectedRows().length == 1) {
                    Workout selectedWorkout = getSelectedWorkout();
                    if (selectedWorkout != null) {
                        /*
                         * If the user changes the selected workout, then update the details table and the comments.
                         */
                        updateTableDetails(selectedWorkout);
                    }
                } else if (jXTableWorkouts.getSelectedRows().length != 1) {
                    jLabelDateTime.setText("");
                    emptyTable(jXTableDetails);
                }
                /*
                 * Enable or disable the menus and the comments area depending on the number of selected workouts.
                 */
                updateMenus(jXTableWorkouts.getSelectedRows().length);
            }
        });
        /*
         * Add a listener in order to be informed when the data is changed in the TableModel, ie: when the checkboxes
         * change state.
         */
        jXTableWorkouts.getModel().addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                // Structural events, such as rows being added or removed while the table is
                // refilled, carry -1 for the row or the column (or both), so the chart is redrawn
                // only for single cell edits, which here means checkbox toggles.
                int row = e.getFirstRow();
                int column = e.getColumn();
                if (row != -1 && column != -1) {
                    /*
                     * We update the workout chart.
                     */
                    updateChart();
                }
            }
        });
        /*
         * Set the backgrounds colors of the jXTableWorkouts.
         */
        jXTableWorkouts.addHighlighter(HighlighterFactory.createAlternateStriping(Color.WHITE, HighlighterFactory.LEDGER));
        jXTableWorkouts.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        /*
         * Configure the columns and rows of the details table.
         */
        jXTableDetails.setModel(new DefaultTableModel(
            new Object[][]{},
            new String[]{
                Engine.getI18nMessage("Distance"),
                Engine.getI18nMessage("Duration"),
                Engine.getI18nMessage("Time"),
                Engine.getI18nMessage("HeartRate")
            }) {

            Class[] types = new Class[]{
                String.class,
                String.class,
                String.class,
                Short.class
            };
            boolean[] canEdit = new boolean[]{
                false,
                false,
                false,
                false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        /*
         * Set the backgrounds colors of the jXTableDetails.
         */
        jXTableDetails.addHighlighter(HighlighterFactory.createAlternateStriping(Color.WHITE, HighlighterFactory.LEDGER));
        jXTableDetails.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        /*
         * Erase the chart because we don't know which workouts have been selected in the workouts table.
         */
        chart.clear();
        // The chart panel's GroupLayout from initComponents is replaced with a BorderLayout so the
        // chart fills the whole panel.
        jPanelChart.setLayout(new BorderLayout());
        jPanelChart.removeAll();
        jPanelChart.add(chart, BorderLayout.CENTER);
        jPanelChart.updateUI();
    }


    /**
     * Load the preferences that specify where the elements of the GUI are positioned (not involving preferred or
     * minimal sizes of components).
     */
    private void loadPositions() {
        /*
         * Load the preferences (position, size) of the JXTables.
         */
        try {
            PositionPreferences.loadJXTablePosition(jXTableWorkouts);
            PositionPreferences.loadJXTablePosition(jXTableDetails);
        } catch (BackingStoreException e) {
            log.error("Problem loading the JXTable preferences", e);
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(
                Engine.getI18nMessage("PreferencesError"),
                Engine.getI18nMessage("LoadingPreferencesError"),
                null, null, e, null, null));
            JXErrorPane.showDialog(this, pane);
        }
        /*
         * Load the multi split pane layout.
         */
        String layoutDefinition =
            "(ROW (LEAF name=left) " +
            "(LEAF name=middle weight=1.0) " +
            "(COLUMN (LEAF name=right.top weight=1.0) (LEAF name=right.bottom)))";
        PositionPreferences.loadJXMultiSplitPaneLayout(multiSplitPane, layoutDefinition,
            Configuration.WORKOUTS_JXMULTISPLITPANE_PATH);
        /*
         * Put the JPanels inside the multi split pane.
         */
        multiSplitPane.add(jPanelWorkouts, "left");
        multiSplitPane.add(jPanelChart, "middle");
        multiSplitPane.add(jPanelDetails, "right.top");
        multiSplitPane.add(jPanelComments, "right.bottom");
        /*
         * Now add the multi split pane inside the WorkoutsView JPanel
         */
        multiSplitPane.setContinuousLayout(true);
        multiSplitPane.setDividerSize(5);
        // The panel is emptied before the split pane is added, so calling this again does not
        // stack a second split pane; the BorderLayout comes from initComponents.
        removeAll();
        add(multiSplitPane, BorderLayout.CENTER);
    }


    /**
     * Save the preference that specify where the elements of the GUI are positioned (not involving preferred or minimal
     * sizes of components).
     */
    public void savePositions() {
        /*
         * Save the preferences (position, size) of the JXTables.
         */
        try {
            PositionPreferences.saveJXTablePosition(jXTableWorkouts);
            PositionPreferences.saveJXTablePosition(jXTableDetails);
        } catch (BackingStoreException e) {
            log.error("Problem saving the JXTable preferences", e);
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(
                Engine.getI18nMessage("PreferencesError"),
                Engine.getI18nMessage("SavingPreferencesError"),
                null, null, e, null, null));
            JXErrorPane.showDialog(this, pane);
        }
        /*
         * Save the multi split pane layout.
         */
        try {
            PositionPreferences.saveJXMultiSplitPaneLayout(multiSplitPane, Configuration.WORKOUTS_JXMULTISPLITPANE_PATH);
        } catch (FileNotFoundException e) {
            log.error("Problem saving the multi split panes", e);
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(
                Engine.getI18nMessage("PreferencesError"),
                Engine.getI18nMessage("SavingPreferencesError"),
                null, null, e, null, null));
            JXErrorPane.showDialog(this, pane);
        }
    }


    /**
     * Enable or disable the links, menus, etc. that must be enabled or disabled depending on the number of selected
     * workouts.
     *
     * @param m_numberOfSelectedWorkouts The number of selected workouts used to determine if some buttons must be
     *                                   enabled.
     */
    private void updateMenus(int m_numberOfSelectedWorkouts) {
        // Delete needs at least one selected workout; edit, save as XML and comment editing need
        // exactly one.
        boolean deleteEnabled = m_numberOfSelectedWorkouts >= 1;
        boolean editEnabled = m_numberOfSelectedWorkouts == 1;
        jPopupMenuItemDeleteWorkout.setEnabled(deleteEnabled);
        jPopupMenuItemEditWorkout.setEnabled(editEnabled);
        jPopupMenuItemSaveAsXML.setEnabled(editEnabled);
        jTextAreaComments.setEnabled(editEnabled);
        // The comments are cleared whenever editing is disabled, so text from an earlier selection
        // is never shown for zero or several selected workouts.
        if (!editEnabled) {
            jTextAreaComments.setText("");
        }
        /*
         * Update the menu bar, toolbar, etc...
         */
        mainJFrame.updateMenus(m_numberOfSelectedWorkouts);
    }


    /**
     * Add Nike+ workouts to the Engine instance. This method will display a file chooser window from which the user
     * will choose a Nike+ workout file to import.
     */
    public void addNikePlusWorkouts() {
        JFileChooser fileChooser = new JFileChooser(Configuration.getDefaultDirectory());
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setDialogTitle(Engine.getI18nMessage("SelectWorkout"));
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.addChoosableFileFilter(new FilterXML());
        int returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                // One stream is opened per chosen file. If a later file cannot be opened, the
                // streams already opened are not passed on.
                InputStream[] selectedFilesInputStreams = new InputStream[fileChooser.getSelectedFiles().length];
                for (int i = 0; i < fileChooser.getSelectedFiles().length; i++) {
                    selectedFilesInputStreams[i] = new FileInputStream(fileChooser.getSelectedFiles()[i]);
                }
                importWorkouts(selectedFilesInputStreams, "");
                // The default directory is set from the first chosen file, and only after
                // importWorkouts has accepted the streams.
                Configuration.setDefaultDirectory(fileChooser.getSelectedFiles()[0].getAbsolutePath());   
            } catch (IllegalArgumentException e) {
                log.error("There is no workout to import", e);
                JXErrorPane pane = new JXErrorPane();
                pane.setErrorInfo(new ErrorInfo(
                    Engine.getI18nMessage("ImportError"),
                    Engine.getI18nMessage("PleaseSelectValidWorkoutFiles"),
                    null, null, e, null, null));
                JXErrorPane.showDialog(this, pane);
            } catch (FileNotFoundException e) {
                log.error("FileNotFoundException", e);
                JXErrorPane pane = new JXErrorPane();
                pane.setErrorInfo(new ErrorInfo(
                    Engine.getI18nMessage("ImportError"),
                    e.getMessage(),
                    null, null, e, null, null));
                JXErrorPane.showDialog(this, pane);
            }
        }
    }


    /**
     * Import workouts in the Engine instance and display them in the GUI. A SwingWorker is used since importing the
     * workouts can take a long time. The result of the importation process will appear progressively while the
     * importation of the workouts is running.
     *
     * @param m_workoutsInputStreams The input streams containing the data of the workouts to import.
     * @param m_comments             The comments related to the workouts to import.
     * @throws IllegalArgumentException If a null argument is not allowed.
     */
    public void importWorkouts(InputStream[] m_workoutsInputStreams, String m_comments) throws IllegalArgumentException {
        // An empty array is rejected as well as null, so the task always has at least one stream
        // to import.
        if (m_workoutsInputStreams == null || !(m_workoutsInputStreams.length >= 1)) {
            log.error("There are no files to import");
            throw new IllegalArgumentException(Engine.getI18nMessage("InvalidArgumentException",
                new Object[]{"m_workoutsInputStreams"}));
        }
        if (m_comments == null) {
            log.error("The parameter 'm_comments' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                new Object[]{"m_comments"}));
        }
        /*
         * We create a SwingWorker and prepare it. We must instantiate again the task because a SwingWorker simply
         * cannot be re-executed.
         */
        importWorkoutsFromFilesTask = new ImportWorkoutsFromFilesTask(this, m_workoutsInputStreams, m_comments);
        importWorkoutsFromFilesTask.addPropertyChangeListener(
            new PropertyChangeListener() {
                /**
                 * Action method called when the progress of the task changes.
                 *
                 * @param evt The PropertyChangeEvent which has occured.
                 */
                public void propertyChange(PropertyChangeEvent evt) {
                    // Each progress change while the task is running refreshes the table, so
                    // imported workouts show up step by step. This rebuild also clears the
                    // checkboxes and the chart.
                    if (importWorkoutsFromFilesTask.getState() == SwingWorker.StateValue.STARTED && evt.getPropertyName().equals("progress")) {
                        mainJFrame.getProgressBar().setValue((Integer) evt.getNewValue());
                        updateTableWorkouts();
                    }
                    // The final refresh and the progress bar reset come before get(), so the table
                    // already holds the imported workouts when they are looked up in workoutsMap.
                    if (importWorkoutsFromFilesTask.getState() == SwingWorker.StateValue.DONE) {
                        updateTableWorkouts();
                        mainJFrame.getProgressBar().setVisible(false);
                        mainJFrame.getProgressBar().setIndeterminate(false);
                        mainJFrame.getProgressBar().setStringPainted(false);
                        Engine.stopWaitCursor(mainJFrame.getRootPane());
                        try { // retrieving result
                            List<Workout> importedWorkouts = importWorkoutsFromFilesTask.get();
                            /*
                             * If one or two workouts were imported, check them in the table and put the details and
                             * comment of the first one in the view.
                             */
                            if (importedWorkouts != null && importedWorkouts.size() > 0 && importedWorkouts.size() <= 2) {
                                selectWorkouts(importedWorkouts);
                                assert importedWorkouts.get(0) != null;
                                setFocusWorkout(importedWorkouts.get(0));
                            }
                        } catch (ExecutionException ex) {
                            log.error("An ExecutionException just occured", ex);
                            JXErrorPane pane = new JXErrorPane();
                            pane.setErrorInfo(new ErrorInfo(
                                Engine.getI18nMessage("ImportError"),
                                Engine.getI18nMessage("ExecutionExceptionError"),
                                null, null, ex, null, null));
                            JXErrorPane.showDialog(mainJFrame, pane);
                        } catch (InterruptedException ex) {
                            log.error("An InterruptedException just occured", ex);
                            JXErrorPane pane = new JXErrorPane();
                            pane.setErrorInfo(new ErrorInfo(
                                Engine.getI18nMessage("ImportError"),
                                Engine.getI18nMessage("InterruptedExceptionError"),
                                null, null, ex, null, null));
                            JXErrorPane.showDialog(mainJFrame, pane);
                        }
                    }
                }
            });
        /*
         * Start the task.
         */
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                importWorkoutsFromFilesTask.execute();
            }
        });
    }


    /**
     * Delete the selected workouts from the Engine instance and the GUI.
     */
    public void deleteWorkouts() {
        String deletionDialogTitle = "";
        String deletionDialogMessage = "";
        // Nothing happens when no row is selected. The dialog wording changes between singular and
        // plural with the number of selected rows.
        if (jXTableWorkouts.getSelectedRow() != -1) {
            if (jXTableWorkouts.getSelectedRows().length > 1) {
                deletionDialogTitle = Engine.getI18nMessage("DeleteWorkouts");
                deletionDialogMessage = Engine.getI18nMessage("DeleteWorkoutsConfirmation");
            } else {
                deletionDialogTitle = Engine.getI18nMessage("DeleteWorkout");
                deletionDialogMessage = Engine.getI18nMessage("DeleteWorkoutConfirmation");
            }
            /*
             * A dialog is displayed to confirm the deletion of the workouts.
             */
            int confirmWorkoutsDeletion = JOptionPane.showConfirmDialog(this,
                deletionDialogMessage,
                deletionDialogTitle,
                JOptionPane.YES_NO_OPTION);
            // 0 is YES_OPTION; any other answer, including closing the dialog, cancels the
            // deletion.
            if (confirmWorkoutsDeletion == JOptionPane.YES_OPTION) {
                /*
                 * We create a second SwingWorker in order to delete the workouts in order not to block the GUI.
                 */
                deleteWorkoutsTask = new DeleteWorkoutsTask(this);
                deleteWorkoutsTask.addPropertyChangeListener(
                    new PropertyChangeListener() {
                        /**
                         * Action method called when the progress of the task changes.
                         *
                         * @param evt The PropertyChangeEvent which has occured.
                         */
                        public void propertyChange(PropertyChangeEvent evt) {
                            if (evt.getPropertyName().equals("progress")) {
                                mainJFrame.getProgressBar().setValue((Integer) evt.getNewValue());
                            }
                        }
                    });
                /*
                 * Start the task.
                 */
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        deleteWorkoutsTask.execute();
                    }
                });
            }
        }
    }


    /**
     * Edit the selected workout.
     */
    public void editWorkout() {
        /*
         * We display a window that allows the user to edit the selected workout.
         */
        List<Workout> selectedWorkouts = this.getDisplayedWorkouts();
        Workout workoutToEdit = this.getSelectedWorkout();
        if (workoutToEdit != null) {
            EditWorkoutJDialog editWorkoutJDialog = new EditWorkoutJDialog(this, true, selectedWorkouts, workoutToEdit);
            PositionPreferences.centerComponentOnScreen(editWorkoutJDialog);
            editWorkoutJDialog.setVisible(true);
        }
    }


    /**
     * Save the selected workout as an xml file.
     */
    public void saveWorkoutAsXML() {
        /*
         * We create a JFileChooser that will display another dialog to select an Xml file.
         */
        Workout selectedWorkout = this.getSelectedWorkout();
        if (selectedWorkout != null) {
            /*
             * We create a default xml filename for the workouts, and we pass this default filename to the file chooser.
             */
            String dateStr = ISODateTimeFormat.dateTimeNoMillis().print(selectedWorkout.getDate());
            // Colons become semicolons and the T becomes a space, so the name has no colons. For
            // example, 2008-05-01T07:30:00+02:00 becomes "2008-05-01 07;30;00+02;00".
            String defaultFileName = dateStr.replace(':', ';').replace('T', ' ');
            // The first 19 characters keep the date and time and drop the zone offset, so the
            // example above becomes "2008-05-01 07;30;00.xml".
            defaultFileName = defaultFileName.substring(0, 19).concat(".xml");
            File defaultWorkoutFile = new File(Configuration.getDefaultDirectory(), defaultFileName);
            JFileChooser fileChooser = new JFileChooser(Configuration.getDefaultDirectory());
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setDialogTitle(Engine.getI18nMessage("SaveWorkout"));
            fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            fileChooser.addChoosableFileFilter(new FilterXML());
            fileChooser.setSelectedFile(defaultWorkoutFile);
            /*
             * We wait for the user to select an xml file.
             */
            int returnVal = fileChooser.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File workoutFile = fileChooser.getSelectedFile();
                /*
                 * If the xml file already exists, display a confirmation dialog to overwrite the existing file.
                 */
                if (workoutFile.exists()) {
                    String overwriteDialogMessage = Engine.getI18nMessage("ConfirmOverwriting", new Object[]{workoutFile});
                    int confirmOverwrite = JOptionPane.showConfirmDialog(this, overwriteDialogMessage, Engine.getI18nMessage("SaveAsXML"), JOptionPane.YES_NO_OPTION);
                    // Any answer other than YES, including closing the dialog, leaves the file
                    // untouched.
                    if (confirmOverwrite != JOptionPane.YES_OPTION) {
                        // if the answer is not YES, the file is not overwritten
                        return;
                    }
                }
                /*
                 * Export the selected workout as an xml document.
                 */
                try {
                    selectedWorkout.saveAsXML(workoutFile, mainJFrame.getEngine().getWorkoutDAO());
                    // The default directory is updated only after a successful save, so a failed
                    // save keeps the previous directory.
                    Configuration.setDefaultDirectory(workoutFile.getAbsolutePath());
                } catch (FileNotFoundException ex) {
                    log.error("A FileNotFoundException just occured", ex);
                    JXErrorPane pane = new JXErrorPane();
                    pane.setErrorInfo(new ErrorInfo(
                        Engine.getI18nMessage("SaveError"),
                        Engine.getI18nMessage("WorkoutCannotBeSaved"),
                        null, null, ex, null, null));
                    JXErrorPane.showDialog(mainJFrame, pane);
                } catch (UnsupportedEncodingException ex) {
                    log.error("An UnsupportedEncodingException just occured", ex);
                    JXErrorPane pane = new JXErrorPane();
                    pane.setErrorInfo(new ErrorInfo(
                        Engine.getI18nMessage("SaveError"),
                        Engine.getI18nMessage("WorkoutCannotBeSaved"),
                        null, null, ex, null, null));
                    JXErrorPane.showDialog(mainJFrame, pane);
                } catch (IOException ex) {
                    log.error("An IOException just occured", ex);
                    JXErrorPane pane = new JXErrorPane();
                    pane.setErrorInfo(new ErrorInfo(
                        Engine.getI18nMessage("SaveError"),
                        Engine.getI18nMessage("WorkoutCannotBeSaved"),
                        null, null, ex, null, null));
                    JXErrorPane.showDialog(mainJFrame, pane);
                } catch (WorkoutDAOSysException e) {
                    log.error("Save as XML problem: WorkoutDAOSysException", e);
                    JXErrorPane pane = new JXErrorPane();
                    pane.setErrorInfo(new ErrorInfo(
                        Engine.getI18nMessage("DBError"),
                        e.getMessage(),
                        null, null, e, null, null));
                    JXErrorPane.showDialog(this, pane);
                }
            }
        }
    }


    /**
     * Add a workout to the Engine instance.
     */
    public void addWorkout() {
        AddWorkoutJDialog addWorkoutJDialog = new AddWorkoutJDialog(this, true);
        PositionPreferences.centerComponentOnScreen(addWorkoutJDialog);
        addWorkoutJDialog.setVisible(true);
    }


    /**
     * Export the displayed workout chart to an image file.
     */
    public void exportWorkoutChart() {
        try {
            assert chart != null;
            // An IOException from saving the chart image is shown with its own message.
            chart.getChartPanel().doSaveAs();
        } catch (IOException e) {
            log.error("IOException", e);
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(
                "IOException",
                e.getMessage(),
                null, null, e, null, null));
            JXErrorPane.showDialog(this, pane);
        }
    }


    /**
     * Refills the Table of Workouts with the workouts stored in the database.
     */
    public void updateTableWorkouts() {
        int rowIndex = 0;
        /*
         * Clear the chart, workouts table, and workouts details table.
         */
        chart.clear();
        // The map, the date list and both tables are cleared together; workoutsMap keys are model
        // row indexes, so they must be rebuilt in the same order the rows are added below.
        workoutsMap.clear();
        workoutsDateTimes.clear();
        jLabelDateTime.setText("");
        emptyTable(jXTableWorkouts);
        emptyTable(jXTableDetails);
        /*
         * We retrieve the workouts that are stored in the Engine.
         */
        try {
            List<Workout> workouts = mainJFrame.getEngine().getWorkoutDAO().getWorkouts();
            // Workouts are added newest first, so model row 0 holds the most recent workout and
            // workoutsDateTimes follows the same order.
            Collections.sort(workouts, new WorkoutComparatorDateDescending());
            for (Workout w : workouts) {
                assert w != null;
                /*
                 * We retrieve the information concerning the workout.
                 */
                String workoutName = w.getName();
                String workoutDate = Time.getFormattedDate(w.getDate());
                double workoutDistance = Distance.getDistanceInPreferedUnit(w.getDistance());
                String workoutDuration = Time.getDurationInHoursMinutesSeconds(w.getDuration());
                short workoutHeartRate = w.getHeartRate();
                /*
                 * Add those workout details to the jXTableWorkouts. 
                 */
                ((DefaultTableModel) jXTableWorkouts.getModel()).addRow(new Object[]{Boolean.FALSE, workoutName, workoutDate, workoutDistance, workoutDuration, workoutHeartRate});
                /*
                 * Add the datetime of the workout to the list containing all the datetimes of the workouts.
                 */
                workoutsDateTimes.add(w.getDate());
                /*
                 * We put the workouts in a Map in order to keep track of the workout that is associated with each row.
                 * We will use this Map when we necessitate data of specific workouts just by looking at their index
                 * (e.g.: when displaying workouts on the chart).
                 */
                workoutsMap.put(rowIndex, w);
                rowIndex++;
            }
        } catch (WorkoutDAOSysException e) {
            log.error("Database problem", e.getCause());
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(
                Engine.getI18nMessage("DBError"),
                e.getMessage(),
                null, null, e.getCause(), null, null));
            JXErrorPane.showDialog(this, pane);
        } catch (IllegalArgumentException e) {
            log.error("IllegalArgumentException", e);
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(
                "IllegalArgumentException",
                e.getMessage(),
                null, null, e, null, null));
            JXErrorPane.showDialog(this, pane);
        }
    }


    /**
     * Refills the Table of Details with the splits of the given Workout, and displays its date and comments.
     */
    private void updateTableDetails(Workout m_workout) {
        Snapshot previousSnapshot = null;
        assert m_workout != null;
        SnapshotType typeOfSnapshotToDisplay;
        // Only the splits that match the preferred unit are shown: kilometre splits for KILOMETER,
        // otherwise mile splits. MILE is assumed to be the only other unit.
        if (Configuration.getDistanceUnit() == DistanceUnit.KILOMETER) {
            typeOfSnapshotToDisplay = SnapshotType.kmSplit;
        } else {
            assert Configuration.getDistanceUnit() == DistanceUnit.MILE;
            typeOfSnapshotToDisplay = SnapshotType.mileSplit;
        }
        /*
         * Clear the workouts details table.
         */
        emptyTable(jXTableDetails);
        jLabelDateTime.setText("<html>" + Time.getFormattedDateTime(m_workout.getDate(), false) + "<br>&nbsp;</html>");
        jTextAreaComments.setText(m_workout.getComments());
        /*
         * We retrieve the details concerning the given workout.
         */
        try {
            List<Snapshot> snapshots = mainJFrame.getEngine().getWorkoutDAO().getSnapshots(m_workout.getId());
            // Snapshots are sorted by increasing distance so each split time can be taken as the
            // difference from the split before it.
            Collections.sort(snapshots, new SnapshotComparatorDistanceAscending());
            for (Snapshot s : snapshots) {
                assert s != null;
                if (s.getType() == typeOfSnapshotToDisplay) {
                    int time;
                    if (previousSnapshot != null) {
                        // The split time is the cumulative duration minus the previous split's
                        // cumulative duration. For example, cumulative durations of 300 and 610
                        // give split times of 300 and 310.
                        time = s.getDuration() - previousSnapshot.getDuration();
                    } else {
                        time = s.getDuration();
                    }
                    // The distance is divided by the length of one unit and rounded to the nearest
                    // whole unit. If that length is 1000, a snapshot at 2000 shows as 2 and one at
                    // 2499 also shows as 2.
                    int distance = Math.round((float) s.getDistance() / Configuration.getDistanceUnit().getDistance());
                    short heartRate = s.getHeartRate();
                    /*
                     * Add those workout details to the jXTableDetails.
                     */
                    ((DefaultTableModel) jXTableDetails.getModel()).addRow(new Object[]{distance, Time.getDurationInMinutesSeconds(time), Time.getDurationInHoursMinutesSeconds(s.getDuration()), heartRate});
                    previousSnapshot = s;
                }
            }
        } catch (WorkoutDAOSysException e) {
            log.error("Database problem", e.getCause());
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(
                Engine.getI18nMessage("DBError"),
                e.getMessage(),
                null, null, e.getCause(), null, null));
            JXErrorPane.showDialog(this, pane);
        } catch (IllegalArgumentException e) {
            log.error("IllegalArgumentException", e);
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(
                "IllegalArgumentException",
                e.getMessage(),
                null, null, e, null, null));
            JXErrorPane.showDialog(this, pane);
        }
    }


    /**
     * Retrieve the currently selected workout from the workout Table.
     *
     * @return The currently selected workout or null if no workout is selected.
     */
    public Workout getSelectedWorkout() {
        Workout selectedWorkout = null;
        if (jXTableWorkouts.getSelectedRow() != -1 && jXTableWorkouts.getSelectedRows().length == 1) {
            assert workoutsMap.size() > 0;
            // The selected view row is converted to a model index because workoutsMap is keyed by
            // model row; using the view index directly would return the wrong workout once the
            // table is sorted.
            selectedWorkout = (Workout) workoutsMap.get(jXTableWorkouts.convertRowIndexToModel(jXTableWorkouts.getSelectedRow()));
            assert selectedWorkout != null;
        }
        return selectedWorkout;
    }


    /**
     * Retrieve the currently selected workouts from the workout Table.
     *
     * @return The currently selected workouts or an empty list if no workout is selected.
     */
    public List<Workout> getSelectedWorkouts() {
        List<Workout> selectedWorkouts = new ArrayList<Workout>();
        Workout currentWorkout = null;
        if (jXTableWorkouts.getSelectedRow() != -1) {
            for (int i = 0; i < jXTableWorkouts.getSelectedRows().length; i++) {
                // Each selected view row is converted to its model index before the lookup, so the
                // returned workouts match the rows the user sees even after sorting.
                currentWorkout = (Workout) workoutsMap.get(jXTableWorkouts.convertRowIndexToModel(jXTableWorkouts.getSelectedRows()[i]));
                assert currentWorkout != null;
                selectedWorkouts.add(currentWorkout);
            }
        }
        return selectedWorkouts;
    }


    /**
     * Retrieve the displayed workouts (the checked rows) from the workout Table.
     *
     * @return The displayed workouts (the checked rows) or an empty list if no workout is displayed.
     */
    public List<Workout> getDisplayedWorkouts() {
        List<Workout> displayedWorkouts = new ArrayList<Workout>();
        for (int i = 0; i < jXTableWorkouts.getModel().getRowCount(); i++) {
            boolean isWorkoutDisplayed = (Boolean) jXTableWorkouts.getModel().getValueAt(i, 0);
            if (isWorkoutDisplayed) {
                // The loop walks model rows, so i is already a model index and can be used as the
                // workoutsMap key without conversion; the checkbox is read from column 0 of the
                // model.
                Workout displayedWorkout = (Workout) workoutsMap.get(i);
                assert displayedWorkout != null;
                displayedWorkouts.add(displayedWorkout);
            }
        }
        return displayedWorkouts;
    }


    /**
     * Display the checked workouts in the workout chart.
     */
    public void updateChart() {
        /*
         * Determine which workouts should be displayed and display them.
         */
        List<Workout> workoutsToDisplay = getDisplayedWorkouts();
        chart.clear();
        if (workoutsToDisplay.size() > 0) {
            try {
                chart.displayWorkouts(workoutsToDisplay);
            } catch (IllegalArgumentException e) {
                log.error("Display workouts problem: IllegalArgumentException", e);
                JXErrorPane pane = new JXErrorPane();
                pane.setErrorInfo(new ErrorInfo(
                    Engine.getI18nMessage("DisplayWorkoutsError"),
                    e.getMessage(),
                    null, null, e, null, null));
                JXErrorPane.showDialog(this, pane);
            } catch (WorkoutDAOSysException e) {
                log.error("Display workouts problem: WorkoutDAOSysException", e);
                JXErrorPane pane = new JXErrorPane();
                pane.setErrorInfo(new ErrorInfo(
                    Engine.getI18nMessage("DBError"),
                    e.getMessage(),
                    null, null, e, null, null));
                JXErrorPane.showDialog(this, pane);
            }
        }
    }


    /**
     * Set the focus on a specific workout in the Table of Workouts.
     *
     * @param m_workout The workout which must be focused.
     */
    public void setFocusWorkout(Workout m_workout) {
        if (m_workout != null) {
            Object rowToSelectObject = workoutsMap.getKey(m_workout);
            if (rowToSelectObject != null) {
                // The map gives a model row, which must be converted to a view row before
                // selecting it, because selection works in view coordinates.
                int rowToSelect = jXTableWorkouts.convertRowIndexToView((Integer) rowToSelectObject);
                jXTableWorkouts.setRowSelectionInterval(rowToSelect, rowToSelect);
            }
        }
    }


    /**
     * Check a list of workouts in the Table of Workouts.
     *
     * @param m_workouts The workouts which must be checked.
     */
    public void selectWorkouts(List<Workout> m_workouts) {
        /*
         * Check each workout passed in parameter in the Table of Workouts.
         */
        assert m_workouts != null;
        for (Workout workoutToSelect : m_workouts) {
            Object rowToSelectObject = workoutsMap.getKey(workoutToSelect);
            if (rowToSelectObject != null) {
                // setValueAt on the model takes a model row, which is exactly what workoutsMap
                // stores, so no view conversion is done here; checking the box fires a table model
                // event that redraws the chart.
                int rowToSelect = (Integer) rowToSelectObject;
                jXTableWorkouts.getModel().setValueAt(Boolean.TRUE, rowToSelect, 0);
            }
        }
    }


    /**
     * Empty a jTable.
     *
     * @param m_jTable The jTable to empty.
     */
    private void emptyTable(JXTable m_jTable) {
        assert m_jTable != null;
        // Rows are removed from last to first so that removing one does not shift the index of the
        // rows still to be removed; the view row count is used as the number of model rows.
        for (int i = m_jTable.getRowCount() - 1; i >= 0; i--) {
            ((DefaultTableModel) m_jTable.getModel()).removeRow(i);
        }
    }


    /**
     * Import the workouts from the Nike+ website in the local database.
     */
    public void synchronizeWorkouts() {
        /*
         * First check if Nike+ synchronization parameters are correctly set, otherwise warn the user and
         * stop the process right here!
         */
        if (Configuration.getNikePlusUserName().length() <= 0 ||
            Configuration.getNikePlusPassword().length() <= 0) {
            JOptionPane.showMessageDialog(this,
                Engine.getI18nMessage("EnterNikePlusSynchronizationParameters"),
                Engine.getI18nMessage("SynchronizeWorkouts"),
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        /*
         * We create a SwingWorker and prepare it. We must instantiate again the task because a SwingWorker simply
         * cannot be re-executed.
         */
        importWorkoutsFromWebsiteTask = new ImportWorkoutsFromWebsiteTask(this);
        importWorkoutsFromWebsiteTask.addPropertyChangeListener(
            new PropertyChangeListener() {
                /**
                 * Action method called when the progress of the task changes.
                 *
                 * @param evt The PropertyChangeEvent which has occured.
                 */
                public void propertyChange(PropertyChangeEvent evt) {
                    // This works like the file import: each progress change refreshes the table,
                    // and the DONE state below does the final refresh and the cleanup.
                    if (importWorkoutsFromWebsiteTask.getState() == SwingWorker.StateValue.STARTED && evt.getPropertyName().equals("progress")) {
                        mainJFrame.getProgressBar().setValue((Integer) evt.getNewValue());
                        updateTableWorkouts();
                    }
                    if (importWorkoutsFromWebsiteTask.getState() == SwingWorker.StateValue.DONE) {
                        updateTableWorkouts();
                        mainJFrame.getProgressBar().setVisible(false);
                        mainJFrame.getProgressBar().setIndeterminate(false);
                        mainJFrame.getProgressBar().setStringPainted(false);
                        Engine.stopWaitCursor(mainJFrame.getRootPane());
                        try { // retrieving result
                            List<Workout> importedWorkouts = importWorkoutsFromWebsiteTask.get();
                            /*
                             * If exactly one workout was imported, check it and focus it.
                             */
                            if (importedWorkouts != null && importedWorkouts.size() == 1) {
                                selectWorkouts(importedWorkouts);
                                assert importedWorkouts.get(0) != null;
                                setFocusWorkout(importedWorkouts.get(0));
                            }
                        } catch (ExecutionException ex) {
                            log.error("An ExecutionException just occured", ex);
                            JXErrorPane pane = new JXErrorPane();
                            pane.setErrorInfo(new ErrorInfo(
                                Engine.getI18nMessage("ImportError"),
                                Engine.getI18nMessage("ExecutionExceptionError"),
                                null, null, ex, null, null));
                            JXErrorPane.showDialog(mainJFrame, pane);
                        } catch (InterruptedException ex) {
                            log.error("An InterruptedException just occured", ex);
                            JXErrorPane pane = new JXErrorPane();
                            pane.setErrorInfo(new ErrorInfo(
                                Engine.getI18nMessage("ImportError"),
                                Engine.getI18nMessage("InterruptedExceptionError"),
                                null, null, ex, null, null));
                            JXErrorPane.showDialog(mainJFrame, pane);
                        }
                    }
                }
            });
        /*
         * Start the task.
         */
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                importWorkoutsFromWebsiteTask.execute();
            }
        });
    }


    /**
     * This Panel must be backed by a MainJFrame.
     *
     * @return The MainJFrame object to which this WorkoutsJPanel is attached.
     */
    public MainJFrame getMainJFrame() {
        assert mainJFrame != null;
        return mainJFrame;
    }


    /**
     * The dates of the workouts that are currently listed in this Panel's table.
     *
     * @return The dates of the workouts that are currently listed in this Panel's table.
     */
    public List<DateTime> getWorkoutsDateTimes() {
        // The returned list is the field itself, which is cleared and refilled on each table
        // refresh.
        assert workoutsDateTimes != null;
        return workoutsDateTimes;
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPopupMenuTableWorkouts = new javax.swing.JPopupMenu();
        jPopupMenuItemEditWorkout = new javax.swing.JMenuItem();
        jPopupMenuItemSaveAsXML = new javax.swing.JMenuItem();
        jPopupMenuItemSeparator = new javax.swing.JSeparator();
        jPopupMenuItemDeleteWorkout = new javax.swing.JMenuItem();
        jPanelWorkouts = new javax.swing.JPanel();
        jScrollPaneWorkouts = new javax.swing.JScrollPane();
        jXTableWorkouts = new org.jdesktop.swingx.JXTable();
        jPanelChart = new javax.swing.JPanel();
        jPanelDetails = new javax.swing.JPanel();
        jLabelDateTime = new javax.swing.JLabel();
        jScrollPaneDetails = new javax.swing.JScrollPane();
        jXTableDetails = new org.jdesktop.swingx.JXTable();
        jPanelComments = new javax.swing.JPanel();
        jLabelComments = new javax.swing.JLabel();
        jScrollPaneComments = new javax.swing.JScrollPane();
        jTextAreaComments = new javax.swing.JTextArea();

        jPopupMenuItemEditWorkout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/icons/edit_small.png"))); // NOI18N
        jPopupMenuItemEditWorkout.setMnemonic(java.util.ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n").getString("EditWorkout").charAt(0));
        jPopupMenuItemEditWorkout.setText(java.util.ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n").getString("EditWorkout")); // NOI18N
        jPopupMenuItemEditWorkout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jPopupMenuItemEditWorkoutActionPerformed(evt);
            }
        });
        jPopupMenuTableWorkouts.add(jPopupMenuItemEditWorkout);

        jPopupMenuItemSaveAsXML.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/icons/saveAsXML_small.png"))); // NOI18N
        jPopupMenuItemSaveAsXML.setMnemonic(java.util.ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n").getString("SaveAsXML").charAt(0));
        jPopupMenuItemSaveAsXML.setText(java.util.ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n").getString("SaveAsXML")); // NOI18N
        jPopupMenuItemSaveAsXML.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jPopupMenuItemSaveAsXMLActionPerformed(evt);
            }
        });
        jPopupMenuTableWorkouts.add(jPopupMenuItemSaveAsXML);
        jPopupMenuTableWorkouts.add(jPopupMenuItemSeparator);

        jPopupMenuItemDeleteWorkout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/icons/delete_small.png"))); // NOI18N
        jPopupMenuItemDeleteWorkout.setMnemonic(java.util.ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n").getString("DeleteWorkout").charAt(0));
        jPopupMenuItemDeleteWorkout.setText(java.util.ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n").getString("DeleteWorkout")); // NOI18N
        jPopupMenuItemDeleteWorkout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jPopupMenuItemDeleteWorkoutActionPerformed(evt);
            }
        });
        jPopupMenuTableWorkouts.add(jPopupMenuItemDeleteWorkout);

        jPanelWorkouts.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        jPanelWorkouts.setPreferredSize(new java.awt.Dimension(282, 395));

        jXTableWorkouts.setColumnControlVisible(true);
        jXTableWorkouts.setName("jXTableWorkouts"); // NOI18N
        jXTableWorkouts.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jXTableWorkoutsKeyPressed(evt);
            }
        });
        jXTableWorkouts.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jXTableWorkoutsMouseClicked(evt);
            }
        });
        jScrollPaneWorkouts.setViewportView(jXTableWorkouts);

        GroupLayout jPanelWorkoutsLayout = new GroupLayout(jPanelWorkouts);
        jPanelWorkouts.setLayout(jPanelWorkoutsLayout);
        jPanelWorkoutsLayout.setHorizontalGroup(
            jPanelWorkoutsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jScrollPaneWorkouts, GroupLayout.PREFERRED_SIZE, 22, Short.MAX_VALUE)
        );
        jPanelWorkoutsLayout.setVerticalGroup(
            jPanelWorkoutsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jScrollPaneWorkouts, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
        );

        jPanelChart.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        jPanelChart.setPreferredSize(new java.awt.Dimension(493, 395));

        GroupLayout jPanelChartLayout = new GroupLayout(jPanelChart);
        jPanelChart.setLayout(jPanelChartLayout);
        jPanelChartLayout.setHorizontalGroup(
            jPanelChartLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 489, Short.MAX_VALUE)
        );
        jPanelChartLayout.setVerticalGroup(
            jPanelChartLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 391, Short.MAX_VALUE)
        );

        jPanelDetails.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        jPanelDetails.setPreferredSize(new java.awt.Dimension(192, 274));
        jPanelDetails.setLayout(new java.awt.BorderLayout());

        jLabelDateTime.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanelDetails.add(jLabelDateTime, java.awt.BorderLayout.NORTH);

        jXTableDetails.setColumnControlVisible(true);
        jXTableDetails.setName("jXTableDetails"); // NOI18N
        jScrollPaneDetails.setViewportView(jXTableDetails);

        jPanelDetails.add(jScrollPaneDetails, java.awt.BorderLayout.CENTER);

        jPanelComments.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        jPanelComments.setPreferredSize(new java.awt.Dimension(192, 116));
        jPanelComments.setLayout(new java.awt.BorderLayout());

        jLabelComments.setText(java.util.ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n").getString("Comments")); // NOI18N
        jPanelComments.add(jLabelComments, java.awt.BorderLayout.NORTH);

        jScrollPaneComments.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        jTextAreaComments.setColumns(1);
        jTextAreaComments.setLineWrap(true);
        jTextAreaComments.setRows(1);
        jTextAreaComments.setWrapStyleWord(true);
        jTextAreaComments.setEnabled(false);
        jTextAreaComments.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jTextAreaCommentsKeyReleased(evt);
            }
        });
        jScrollPaneComments.setViewportView(jTextAreaComments);

        jPanelComments.add(jScrollPaneComments, java.awt.BorderLayout.CENTER);

        setLayout(new java.awt.BorderLayout());
    }// </editor-fold>//GEN-END:initComponents


    // Code for dispatching events from components to event handlers.

    private void jXTableWorkoutsKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jXTableWorkoutsKeyPressed
        // The Delete key behaves like the popup's delete item and still asks for confirmation.
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            deleteWorkouts();
        }
    }//GEN-LAST:event_jXTableWorkoutsKeyPressed


    private void jTextAreaCommentsKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextAreaCommentsKeyReleased
        /*
         * The comments are only saved when exactly one workout is selected.
         */
        Workout selectedWorkout = this.getSelectedWorkout();
        if (selectedWorkout != null) {
            String workoutComment = jTextAreaComments.getText();
            try {
                // The comment is written to the database on every key release. The in-memory
                // workout is updated only if that write succeeds, so both stay the same.
                mainJFrame.getEngine().getWorkoutDAO().updateWorkoutComments(selectedWorkout.getId(), workoutComment);
                /*
                 * We keep synchronized the comments of the selected workout and the one saved in database.
                 */
                selectedWorkout.setComments(workoutComment);
            } catch (WorkoutDAOSysException e) {
                log.error("Database error", e.getCause());
                JXErrorPane pane = new JXErrorPane();
                pane.setErrorInfo(new ErrorInfo(
                    Engine.getI18nMessage("DBError"),
                    e.getMessage(),
                    null, null, e.getCause(), null, null));
                JXErrorPane.showDialog(this, pane);
            } catch (IllegalArgumentException e) {
                log.error("IllegalArgumentException", e);
                JXErrorPane pane = new JXErrorPane();
                pane.setErrorInfo(new ErrorInfo(
                    "IllegalArgumentException",
                    e.getMessage(),
                    null, null, e, null, null));
                JXErrorPane.showDialog(this, pane);
            }
        }
}//GEN-LAST:event_jTextAreaCommentsKeyReleased

    private void jXTableWorkoutsMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jXTableWorkoutsMouseClicked
        List<Integer> selectedRows = new ArrayList<Integer>();
        // Button 3 is the right mouse button.
        if (evt.getButton() == MouseEvent.BUTTON3) { // If it is the third button (right mouse button)
            /*
             * Select with the right click the row where the user clicked.
             */
            int rowToSelect = jXTableWorkouts.rowAtPoint(new Point(evt.getX(), evt.getY()));
            if (rowToSelect != -1) { // If the user has clicked on an existing row.
                for (int i = 0; i < jXTableWorkouts.getSelectedRows().length; i++) {
                    selectedRows.add(jXTableWorkouts.getSelectedRows()[i]);
                }
                // Right-clicking a row that is already selected keeps a multiple selection;
                // right-clicking any other row selects only that row.
                if (!selectedRows.contains(rowToSelect)) {
                    jXTableWorkouts.setRowSelectionInterval(rowToSelect, rowToSelect);
                }
            }
            /*
             * Update the menus (some items will not be clickable and so on...)
             */
            this.updateMenus(jXTableWorkouts.getSelectedRows().length);
            /*
             * Display the correct popup menu.
             */
            jPopupMenuTableWorkouts.show(jXTableWorkouts, evt.getX(), evt.getY());
        }
        /*
         * If the user double clicks on a table.
         */
        if (evt.getClickCount() == 2) {
            this.editWorkout();
        }
    }//GEN-LAST:event_jXTableWorkoutsMouseClicked

    private void jPopupMenuItemDeleteWorkoutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jPopupMenuItemDeleteWorkoutActionPerformed
        this.deleteWorkouts();
    }//GEN-LAST:event_jPopupMenuItemDeleteWorkoutActionPerformed

    private void jPopupMenuItemEditWorkoutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jPopupMenuItemEditWorkoutActionPerformed
        this.editWorkout();
    }//GEN-LAST:event_jPopupMenuItemEditWorkoutActionPerformed

    private void jPopupMenuItemSaveAsXMLActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jPopupMenuItemSaveAsXMLActionPerformed
        this.saveWorkoutAsXML();
    }//GEN-LAST:event_jPopupMenuItemSaveAsXMLActionPerformed


    /**
     * Obtain the panel that contains the workout chart.
     *
     * @return The panel containing the workout chart.
     */
    public WorkoutChartPanel getChart() {
        assert chart != null;
        return chart;
    }
}
