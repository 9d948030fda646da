/*
 * Checks Nike+ credentials from the preferences dialog by building a website engine with them and
 * the dialog's database access, then authenticating it on the PreferencesTask background thread.
 * Reaching the return means authentication did not throw, so done() shows the success message; any
 * exception is turned into a title and message by problem().
 */
package org.sollavik.ui.tasks;

import java.io.IOException;

import org.dom4j.DocumentException;
import org.sollavik.engine.Engine;
import org.sollavik.engine.NikePlusWebsiteEngine;
import org.sollavik.ui.PreferencesJDialog;

/**
 * Checks that the Nike+ website accepts a user name and a password.
 */
public class CheckNikePlusConnectionTask extends PreferencesTask {

	private String userName;
	private String password;

	public CheckNikePlusConnectionTask(PreferencesJDialog m_preferencesJDialog, String m_userName, String m_password) {
		super(m_preferencesJDialog);
		this.userName = m_userName;
		this.password = m_password;
	}

	@Override
	protected boolean check() throws Exception {
		new NikePlusWebsiteEngine(userName, password, preferencesJDialog.getEngine().getWorkoutDAO()).authenticate();
		return true;
	}

	@Override
	protected String[] success() {
		return new String[] { Engine.getI18nMessage("CheckNikePlusConnection"), Engine.getI18nMessage("ConnectionSucceeded") };
	}

	@Override
	protected String[] problem(Exception m_problem) {
		String message;
		// The title never changes; only the message depends on the exception, tested as
		// IOException first, then DocumentException, and otherwise the exception's own text.
		if (m_problem instanceof IOException) {
			message = Engine.getI18nMessage("IOExceptionMessage");
		} else if (m_problem instanceof DocumentException) {
			message = Engine.getI18nMessage("DocumentExceptionMessage");
		} else {
			// SynchronizationException: wrong user name or password
			message = m_problem.getMessage();
		}
		return new String[] { Engine.getI18nMessage("CheckNikePlusConnection"), message };
	}
}
