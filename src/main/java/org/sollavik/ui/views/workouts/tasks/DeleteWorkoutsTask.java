/*
 * Deletes the workouts currently selected in the workouts view on a SwingWorker background thread
 * and shows progress on the main frame's progress bar. doInBackground reads the selection and
 * deletes each workout by ID through the engine's workout DAO while publishing percent progress.
 * Two expected failures are caught and reported in an error dialog. done then hides and resets the
 * progress bar, stops the wait cursor started in doInBackground and refreshes the table.
 * SwingWorker calls done after doInBackground completes, even when it ends by an exception, so the
 * cursor and bar are restored on both paths.
 */
package org.sollavik.ui.views.workouts.tasks;

import java.util.List;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.sollavik.engine.Engine;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;
import org.sollavik.ui.views.workouts.WorkoutsView;

/**
 * Delete workouts task class.
 */
public class DeleteWorkoutsTask extends SwingWorker<Void, Void> {

    private WorkoutsView workoutsView;
    // Log4j logger
    private static final Logger log = Logger.getLogger(DeleteWorkoutsTask.class.getName());
    
    /**
     * DeleteWorkoutsTask constructor.
     *
     * @param m_workoutsView Workouts view.
     */
    public DeleteWorkoutsTask(WorkoutsView m_workoutsView) {

        // Checked only when assertions are enabled; otherwise a null view fails at its first use
        // in doInBackground.
        assert m_workoutsView != null;
        this.workoutsView = m_workoutsView;
    }

    /**
     * Perform delete workout(s).
     */
    @Override
    protected Void doInBackground() throws Exception {

        // Declared outside the try so the IllegalArgumentException handler can name the ID of the
        // workout being deleted.
        Workout workoutToDelete = null;
        
        Engine.startWaitCursor(workoutsView);

        try {
            setProgress(0);
            // Make progress bar visible
            workoutsView.getMainJFrame().getProgressBar().setVisible(true);
            workoutsView.getMainJFrame().getProgressBar().setStringPainted(true);
            
            // Get the list of workouts to delete
            List<Workout> workoutsToDelete = workoutsView.getSelectedWorkouts();
            // With one or two workouts, percent steps would only be 100, or 50 then 100, so the
            // bar switches to indeterminate mode without text.
            if (workoutsToDelete.size() <= 2) {
                workoutsView.getMainJFrame().getProgressBar().setStringPainted(false);
                workoutsView.getMainJFrame().getProgressBar().setIndeterminate(true);
            }

            // For each workout to delete
            for (int i = 0; i < workoutsToDelete.size(); i++) {
                // Compute progress
                setProgress((100 * (i + 1)) / workoutsToDelete.size());
                // Progress is set before each delete and counts the current item: with 4 workouts
                // it reads 25, 50, 75 and 100.
                workoutToDelete = workoutsToDelete.get(i);
                assert workoutToDelete != null;
                // The first exception ends the loop; workouts already deleted stay deleted, and
                // the rest are not attempted.
                workoutsView.getMainJFrame().getEngine().getWorkoutDAO().deleteWorkout(workoutToDelete.getId());
            }

        } catch (IllegalArgumentException e) {     // Unable to delete the workout
            
            log.error("There is no workout having the ID: " + workoutToDelete.getId(), e);
            // Show error panel.
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("DeleteWorkout"),
                                            e.getMessage(),
                                            null,
                                            null,
                                            e,
                                            null,
                                            null));
            // Show the error dialog box
            JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);
        
        } catch (WorkoutDAOSysException e) {    // Data recording error
            
            // The DAO exception wraps the underlying failure; its cause is what gets logged and
            // attached to the dialog, while the dialog text uses the wrapper's message.
            log.error("Database error", e.getCause());
            // Show error panel.
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("DBError"),
                                            e.getMessage(),
                                            null,
                                            null,
                                            e.getCause(),
                                            null,
                                            null));
            // Show the error dialog box
            JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);
        }

        return null;
    }

    /**
     * The done() method is executed in the EDT thread.
     */
    @Override
    protected void done() {
       
        // Actions performed in the GUI thread
        // Hide progress bar
        workoutsView.getMainJFrame().getProgressBar().setVisible(false);
        // Both display modes are reset so the next task starts from default bar settings,
        // whichever branch above changed them.
        workoutsView.getMainJFrame().getProgressBar().setIndeterminate(false);
        workoutsView.getMainJFrame().getProgressBar().setStringPainted(false);
        // Pairs with startWaitCursor at the start of doInBackground.
        Engine.stopWaitCursor(workoutsView);
        // Update workouts table
        workoutsView.updateTableWorkouts();
    }
}
