package org.sollavik.ui.tasks;

import org.sollavik.engine.Engine;
import org.sollavik.ui.PreferencesJDialog;

/**
 * Checks whether a newer version of the application is out; the engine tells the user about a
 * newer version, this task tells when the application is up to date.
 */
public class CheckNewVersionTask extends PreferencesTask {

	public CheckNewVersionTask(PreferencesJDialog m_preferencesJDialog) {
		super(m_preferencesJDialog);
	}

	@Override
	protected boolean check() throws Exception {
		// Inverted: success is reported only when no newer version exists, because the engine
		// already tells the user about a newer one.
		return !Engine.isNewVersionAvailable();
	}

	@Override
	protected String[] success() {
		return new String[] { Engine.getI18nMessage("CheckNow"), Engine.getI18nMessage("ApplicationUpToDate") };
	}

	@Override
	protected String[] problem(Exception m_problem) {
		return new String[] { Engine.getI18nMessage("ApplicationError"), Engine.getI18nMessage("ProblemCheckingVersion") };
	}
}
