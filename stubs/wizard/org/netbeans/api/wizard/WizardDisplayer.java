/*
 * Stand-in for the NetBeans wizard library, which no registry reachable here serves: only what
 * the startup wizard of SollaVik calls.
 */
package org.netbeans.api.wizard;

import org.netbeans.spi.wizard.Wizard;

public final class WizardDisplayer {

	private WizardDisplayer() {
	}

	/**
	 * Shows the wizard in a modal dialog and blocks until it is closed.
	 * 
	 * @return the result of the wizard, or null when it was cancelled
	 */
	public static Object showWizard(Wizard wizard) {
		return wizard.show();
	}
}
