package org.sollavik.ui.tasks;

import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.sollavik.ui.PreferencesJDialog;

/**
 * A check that the preferences start: it shows the dialog's progress bar while it runs, shows a
 * problem in an error dialog, and tells the user when the check succeeded.
 */
abstract class PreferencesTask extends SwingWorker<Boolean, Void> {

	protected final PreferencesJDialog preferencesJDialog;

	private static final Logger log = Logger.getLogger(PreferencesTask.class.getName());

	PreferencesTask(PreferencesJDialog m_preferencesJDialog) {
		this.preferencesJDialog = m_preferencesJDialog;
	}

	/**
	 * Runs the check.
	 * 
	 * @return <code>true</code> if the user is to be told that it succeeded
	 * @throws Exception A problem, shown in an error dialog
	 */
	protected abstract boolean check() throws Exception;

	/** The title and the message for the user when the check succeeded. */
	protected abstract String[] success();

	/** The title and the message for the user when the check failed with the given problem. */
	protected abstract String[] problem(Exception m_problem);

	@Override
	protected Boolean doInBackground() {
		// Indeterminate, because the check reports no progress.
		preferencesJDialog.getProgressBar().setIndeterminate(true);
		preferencesJDialog.getProgressBar().setVisible(true);
		try {
			return check();
		} catch (Exception e) {
			log.error("Check problem", e);
			String[] problem = problem(e);
			JXErrorPane pane = new JXErrorPane();
			pane.setErrorInfo(new ErrorInfo(problem[0], problem[1], null, null, e, null, null));
			JXErrorPane.showDialog(preferencesJDialog, pane);
			return Boolean.FALSE;
		}
	}

	/**
	 * Hides the progress bar and tells the user that the check succeeded.
	 */
	@Override
	protected void done() {
		// done() runs on the event thread, and the bar is reset whatever the result.
		preferencesJDialog.getProgressBar().setVisible(false);
		preferencesJDialog.getProgressBar().setIndeterminate(false);
		try {
			// get() does not block here, because done() runs only after doInBackground has
			// returned.
			if (get()) {
				String[] success = success();
				JOptionPane.showMessageDialog(preferencesJDialog, success[1], success[0], JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (InterruptedException e) {
			log.error("An InterruptedException just occured", e);
		} catch (ExecutionException e) {
			log.error("An ExecutionException just occured", e);
		}
	}
}
