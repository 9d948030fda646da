/*
 * Runs a workout import on a SwingWorker background thread: it authenticates through the website
 * engine with the configured user name and password, then fetches a map from workout start time to
 * a Long value that the engine's importWorkout call takes. It imports only those entries whose
 * start time equals none of the times already listed in the view. The main frame's shared progress
 * bar shows text-only phases while authenticating and listing, then switches to percentage
 * progress driven by setProgress. Any caught exception ends the import early and is logged and
 * shown in an error dialog, and the workouts imported up to that point are still returned as the
 * worker's result.
 */
package org.sollavik.ui.views.workouts.tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.joda.time.DateTime;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.Engine;
import org.sollavik.engine.NikePlusWebsiteEngine;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.DateFormatException;
import org.sollavik.engine.exceptions.SynchronizationException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;
import org.sollavik.ui.views.workouts.WorkoutsView;

/**
 * This class imports workouts from the Nike+ website.
 * 
 */
public class ImportWorkoutsFromWebsiteTask extends SwingWorker<List<Workout>, Void> {
   /** Reference to the current view. */
   private WorkoutsView workoutsView;

   /** The logger. */
   private static final Logger log = Logger.getLogger(ImportWorkoutsFromWebsiteTask.class.getName());

   /**
    * Creates an instance.
    * @param m_workoutsView the reference to the current view
    * @throws IllegalArgumentException if the parameter is <code>null</code>
    */
   public ImportWorkoutsFromWebsiteTask(final WorkoutsView m_workoutsView) throws IllegalArgumentException {

      // Rejected here because every step of doInBackground dereferences the view and its main
      // frame.
      if(m_workoutsView == null) {
         log.error("The parameter 'm_workoutsView' is null");
         throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {
            "m_workoutsView" }));
      }

      workoutsView = m_workoutsView;
   }

   @Override
   protected List<Workout> doInBackground() {
      // Replaced by the value that authenticate returns, which is then passed to every later
      // website call as the session.
      String cookie = "";
      // One-based count of website entries visited, so the last entry yields exactly 100 percent.
      int i = 1;

      Engine.startWaitCursor(workoutsView);
      // Created before the try block so that a failure partway through still returns the workouts
      // already imported instead of nothing.
      final List<Workout> importedWorkouts = new ArrayList<Workout>();

      try {
         // Indeterminate mode is used while no entry count is known yet.
         workoutsView.getMainJFrame().getProgressBar().setIndeterminate(true);
         workoutsView.getMainJFrame().getProgressBar().setString(Engine.getI18nMessage("Authenticating"));
         workoutsView.getMainJFrame().getProgressBar().setStringPainted(true);
         workoutsView.getMainJFrame().getProgressBar().setVisible(true);
         // The engine is built from the credentials stored in Configuration and the application's
         // workout DAO.
         final NikePlusWebsiteEngine nikePlusWebsiteEngine = new NikePlusWebsiteEngine(Configuration
            .getNikePlusUserName(), Configuration.getNikePlusPassword(), workoutsView.getMainJFrame().getEngine()
            .getWorkoutDAO());
         cookie = nikePlusWebsiteEngine.authenticate();

         workoutsView.getMainJFrame().getProgressBar().setString(Engine.getI18nMessage("RetrievingWorkouts"));
         final Map<DateTime, Long> workoutsFromWebsite = nikePlusWebsiteEngine.getWorkoutsFromWebsite(cookie);
         // Progress is reset to zero before the bar leaves indeterminate mode, so it starts empty.
         setProgress(0);
         workoutsView.getMainJFrame().getProgressBar().setIndeterminate(false);
         // With string painting still on, a null string makes the bar draw its default percentage
         // text instead of the last phase message.
         workoutsView.getMainJFrame().getProgressBar().setString(null);

         // Entries are visited in whatever order the returned map's key set yields.
         for(final DateTime workoutDateTime : workoutsFromWebsite.keySet()) {
            // Progress is set before the entry is handled; with 4 entries it goes 25, 50, 75, 100.
            // An empty map never enters the loop, so the division never sees a zero size.
            setProgress(100 * i / workoutsFromWebsite.size());

            boolean workoutAlreadyExists = false;
            // The view's times are re-read for each website entry, and a match is any time whose
            // compareTo returns zero, meaning the same instant.
            final Iterator<DateTime> existingWorkoutIterator = workoutsView.getWorkoutsDateTimes().iterator();

            // Scanning stops at the first match.
            while(existingWorkoutIterator.hasNext() && !workoutAlreadyExists) {
               if(existingWorkoutIterator.next().compareTo(workoutDateTime) == 0) {
                  workoutAlreadyExists = true;
               }
            }

            // Existing workouts are skipped without any further website call; new ones are fetched
            // and only collected in the result list.
            if(!workoutAlreadyExists) {
               final Workout workout = nikePlusWebsiteEngine.importWorkout(cookie, workoutsFromWebsite
                  .get(workoutDateTime));
               importedWorkouts.add(workout);
            }

            // The counter also advances for skipped entries, so progress counts every entry, not
            // just imported ones.
            i++;
         }
      }
      catch(SynchronizationException e) {
         // Each handler logs the failure and shows a modal error pane over the main frame; only
         // this one and the IllegalArgumentException handler show the exception's own message,
         // while the others show a localized text.
         log.error("Import problem: SynchronizationException", e);
         final JXErrorPane pane = new JXErrorPane();
         pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ImportError"), e.getMessage(), null, null, e, null,
            null));
         JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);
      }
      catch(IOException e) {
         log.error("Import problem: IOException", e);
         final JXErrorPane pane = new JXErrorPane();
         pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ImportError"), Engine
            .getI18nMessage("IOExceptionMessage"), null, null, e, null, null));
         JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);
      }
      catch(NumberFormatException e) {
         log.error("Import problem: NumberFormatException", e);
         final JXErrorPane pane = new JXErrorPane();
         pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ImportError"), Engine
            .getI18nMessage("NumberFormatExceptionMessage"), null, null, e, null, null));
         JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);
      }
      catch(DocumentException e) {
         log.error("Import problem: DocumentException", e);
         final JXErrorPane pane = new JXErrorPane();
         pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ImportError"), Engine
            .getI18nMessage("DocumentExceptionMessage"), null, null, e, null, null));
         JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);
      }
      catch(DateFormatException e) {
         log.error("Import problem: DateFormatException", e);
         final JXErrorPane pane = new JXErrorPane();
         pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ImportError"), Engine
            .getI18nMessage("DateFormatExceptionMessage"), null, null, e, null, null));
         JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);
      }
      catch(WorkoutDAOSysException e) {
         // Here the log entry and the dialog carry the exception's cause rather than the exception
         // itself, and the dialog title is the database error text instead of the import error
         // text.
         log.error("Import problem: WorkoutDAOSysException", e.getCause());
         final JXErrorPane pane = new JXErrorPane();
         pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("DBError"), Engine
            .getI18nMessage("WorkoutDAOSysExceptionMessage"), null, null, e.getCause(), null, null));
         JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);
      }
      catch(IllegalArgumentException e) {
         // This catches an IllegalArgumentException raised anywhere in the try block, including
         // from the engine's constructor or calls.
         log.error("Import problem: IllegalArgumentException", e);
         final JXErrorPane pane = new JXErrorPane();
         pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ImportError"), e.getMessage(), null, null, e, null,
            null));
         JXErrorPane.showDialog(workoutsView.getMainJFrame(), pane);
      }

      // Returns the full list on success or the partial list after a caught failure.
      return importedWorkouts;
   }
}
