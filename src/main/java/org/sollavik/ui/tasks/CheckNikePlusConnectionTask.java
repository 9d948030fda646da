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
import org.sollavik.engine.NikePlusWebsiteEngine;
import org.sollavik.engine.exceptions.SynchronizationException;
import org.sollavik.ui.PreferencesJDialog;

/**
 * Checks that the Nike+ website accepts a user name and a password.
 */
public class CheckNikePlusConnectionTask extends SwingWorker<Boolean, Void> {

	private PreferencesJDialog preferencesJDialog;
	private String userName;
	private String password;

	// Log4j logger
	private static final Logger log = Logger.getLogger(CheckNikePlusConnectionTask.class.getName());

	public CheckNikePlusConnectionTask(PreferencesJDialog m_preferencesJDialog, String m_userName, String m_password) {
		this.preferencesJDialog = m_preferencesJDialog;
		this.userName = m_userName;
		this.password = m_password;
	}

	/**
	 * Authenticates with the website; a failure is shown in an error dialog.
	 * 
	 * @return <code>true</code> if the connection succeeded
	 */
	@Override
	protected Boolean doInBackground() {
		preferencesJDialog.getProgressBar().setIndeterminate(true);
		preferencesJDialog.getProgressBar().setVisible(true);
		Exception problem;
		String problemMessage;
		try {
			new NikePlusWebsiteEngine(userName, password, preferencesJDialog.getEngine().getWorkoutDAO()).authenticate();
			return Boolean.TRUE;
		} catch (SynchronizationException e) {
			problem = e;
			problemMessage = e.getMessage();
		} catch (IOException e) {
			problem = e;
			problemMessage = Engine.getI18nMessage("IOExceptionMessage");
		} catch (DocumentException e) {
			problem = e;
			problemMessage = Engine.getI18nMessage("DocumentExceptionMessage");
		}
		log.error("Connection problem", problem);
		JXErrorPane pane = new JXErrorPane();
		pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("CheckNikePlusConnection"), problemMessage, null, null, problem,
				null, null));
		JXErrorPane.showDialog(preferencesJDialog, pane);
		return Boolean.FALSE;
	}

	/**
	 * Hides the progress bar and tells the user that the connection succeeded.
	 */
	@Override
	protected void done() {
		preferencesJDialog.getProgressBar().setVisible(false);
		preferencesJDialog.getProgressBar().setIndeterminate(false);
		try {
			if (get()) {
				JOptionPane.showMessageDialog(preferencesJDialog, Engine.getI18nMessage("ConnectionSucceeded"),
						Engine.getI18nMessage("CheckNikePlusConnection"), JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (InterruptedException e) {
			log.error("An InterruptedException just occured", e);
		} catch (ExecutionException e) {
			log.error("An ExecutionException just occured", e);
		}
	}
}
