/*
 * Imports workouts from an array of input streams on a SwingWorker background thread and returns
 * the imported Workout entities as the worker's result. Each stream is passed in array order to
 * the engine's importWorkoutFile together with the shared comment text, and percent progress is
 * published as it goes. Each caught exception stops the import at the failing stream, logs it and
 * shows an error dialog. Workouts imported before the failure stay in the returned list. This
 * class starts the wait cursor and shows the progress bar but never stops or hides them, and it
 * does not override done.
 */
package org.sollavik.ui.views.workouts.tasks;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.sollavik.engine.Engine;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.DateFormatException;
import org.sollavik.engine.exceptions.VersionException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;
import org.sollavik.ui.views.workouts.WorkoutsView;

/**
 * Importing workout files task class.
 */
public class ImportWorkoutsFromFilesTask extends SwingWorker<List<Workout>, Void> {

    private WorkoutsView workoutsView;
    private InputStream[] workoutInputStreams;
    private String workoutComments;
    // Log4j logger
    private static final Logger log = Logger.getLogger(ImportWorkoutsFromFilesTask.class.getName());
    
    /**
     * Stores the arguments without checks; workoutInputStreams must be non-null because
     * doInBackground reads its length, and the comment string is passed unchanged to every import.
     */
    public ImportWorkoutsFromFilesTask(WorkoutsView m_workoutsView, InputStream[] m_workoutInputStreams, String m_workoutComments) {
        
        this.workoutsView = m_workoutsView;
        this.workoutInputStreams = m_workoutInputStreams;
        this.workoutComments = m_workoutComments;
    }

    /**
     * Perform workouts files import.
     */
    @Override
    protected List<Workout> doInBackground() {

        // Counter starts at 1 so each stream reports its own share before it is imported: 3
        // streams give 33, 66 and 100 by integer division.
        int i = 1;
        Workout workout;

        Engine.startWaitCursor(workoutsView);

        List<Workout> importedWorkouts = new ArrayList<Workout>();
        
        try {
            setProgress(0);
            // Make progress bar visible
            workoutsView.getMainJFrame().getProgressBar().setVisible(true);
            workoutsView.getMainJFrame().getProgressBar().setStringPainted(true);

            // One or two files would give only one or two percent steps, so the bar becomes
            // indeterminate and hides its text.
            if (workoutInputStreams.length <= 2) {
                workoutsView.getMainJFrame().getProgressBar().setStringPainted(false);
                workoutsView.getMainJFrame().getProgressBar().setIndeterminate(true);
            }

            // The streams are read in array order and are not closed by this class.
            for (InputStream workoutInputStream : workoutInputStreams) {
                // Compute progression
                setProgress((100 * i) / workoutInputStreams.length);
                // Import workout file
                workout = workoutsView.getMainJFrame().getEngine().importWorkoutFile(workoutInputStream, workoutComments);
                // A workout is added only after importWorkoutFile returns, so a failing stream
                // never contributes an entry.
                importedWorkouts.add(workout);
                i++;
            }

        } catch (NumberFormatException e) {    // Problem in a Workout parsing

            // NumberFormatException, DocumentException and DateFormatException all produce the
            // same dialog asking for valid workout files; only the logged text tells them apart.
            log.error("Import problem: NumberFormatException", e);
            // Show error panel.
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ImportError"),
                                            Engine.getI18nMessage("PleaseSelectValidWorkoutFiles"),
                                            null,
                                            null,
                                            e,
                                            null,
                                            null));
            // Show the error dialog box
            JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);

        } catch (DocumentException e) {    // Problem in a Workout parsing

            log.error("Import problem: DocumentException", e);
            // Show error panel.
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ImportError"),
                                            Engine.getI18nMessage("PleaseSelectValidWorkoutFiles"),
                                            null,
                                            null,
                                            e,
                                            null,
                                            null));
            // Show the error dialog box
            JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);

        } catch (DateFormatException e) {    // Date parsing error

            log.error("Import problem: DateFormatException", e);
            // Show error panel.
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ImportError"),
                                            Engine.getI18nMessage("PleaseSelectValidWorkoutFiles"),
                                            null,
                                            null,
                                            e,
                                            null,
                                            null));
            // Show the error dialog box
            JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);

        } catch (WorkoutDAOSysException e) {    // Data recording error

            // This storage error is reported with a message about an already existing workout; the
            // wrapped cause is what gets logged and attached.
            log.error("Import problem: WorkoutDAOSysException", e.getCause());
            // Show error panel.
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("DBError"),
                                            Engine.getI18nMessage("WorkoutAlreadyExistingError"),
                                            null,
                                            null,
                                            e.getCause(),
                                            null,
                                            null));
            // Show the error dialog box
            JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);

        } catch (VersionException e) {    // File version error

            // Version errors show the exception's own message instead of a fixed localized text.
            log.error("Import problem: VersionException", e);
            // Show error panel.
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("VersionError"),
                                            e.getMessage(),
                                            null,
                                            null,
                                            e,
                                            null,
                                            null));
            // Show the error dialog box
            JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);

        } catch (IllegalArgumentException e) {    // Invalid argument

            // Must stay after the NumberFormatException handler, because NumberFormatException is
            // a subclass of IllegalArgumentException; catching this first would make that handler
            // unreachable and fail compilation.
            log.error("Import problem: IllegalArgumentException", e);
            // Show error panel.
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ImportError"),
                                            e.getMessage(),
                                            null,
                                            null,
                                            e,
                                            null,
                                            null));
            // Show the error dialog box
            JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);
        }
        
        // Returns the partial list after a failure, and an empty list if the first stream fails or
        // the array is empty.
        return importedWorkouts;
    }

}
