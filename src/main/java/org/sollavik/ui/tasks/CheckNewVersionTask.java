package org.sollavik.ui.tasks;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.sollavik.engine.Engine;
import org.sollavik.ui.PreferencesJDialog;

/**
 * Checks whether a newer version of the application is out.
 */
public class CheckNewVersionTask extends SwingWorker<Boolean, Void> {

	private PreferencesJDialog preferencesJDialog;

	// Log4j logger
	private static final Logger log = Logger.getLogger(CheckNewVersionTask.class.getName());

	public CheckNewVersionTask(PreferencesJDialog m_preferencesJDialog) {
		this.preferencesJDialog = m_preferencesJDialog;
	}

	/**
	 * Asks the update server; the engine tells the user about a newer version, a failure is shown
	 * in an error dialog.
	 * 
	 * @return <code>true</code> if the application is up to date
	 */
	@Override
	protected Boolean doInBackground() {
		preferencesJDialog.getProgressBar().setIndeterminate(true);
		preferencesJDialog.getProgressBar().setVisible(true);
		Exception problem;
		try {
			return !Engine.isNewVersionAvailable();
		} catch (DocumentException e) {
			problem = e;
		} catch (IOException e) {
			problem = e;
		}
		log.error("Version check problem", problem);
		JXErrorPane pane = new JXErrorPane();
		pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ApplicationError"), Engine.getI18nMessage("ProblemCheckingVersion"),
				null, null, problem, null, null));
		JXErrorPane.showDialog(preferencesJDialog, pane);
		return Boolean.FALSE;
	}

	/**
	 * Hides the progress bar and tells the user that the application is up to date.
	 */
	@Override
	protected void done() {
		preferencesJDialog.getProgressBar().setVisible(false);
		preferencesJDialog.getProgressBar().setIndeterminate(false);
		try {
			if (get()) {
				JOptionPane.showMessageDialog(preferencesJDialog, Engine.getI18nMessage("ApplicationUpToDate"),
						Engine.getI18nMessage("CheckNow"), JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (InterruptedException e) {
			log.error("An InterruptedException just occured", e);
		} catch (ExecutionException e) {
			log.error("An ExecutionException just occured", e);
		}
	}
}
