/*
 * Stand-in for the NetBeans wizard library, which no registry reachable here serves: only what
 * the startup wizard of SollaVik calls. A page of a wizard; the named components it holds give
 * the settings the result producer receives.
 */
package org.netbeans.spi.wizard;

import java.awt.Component;
import java.util.Map;

import javax.swing.JPanel;

public class WizardPage extends JPanel {

	private final String description;

	public WizardPage(String id, String description) {
		setName(id);
		this.description = description;
	}

	/**
	 * Overridden by a page to tell whether it is complete.
	 * 
	 * @return null when the page is complete, otherwise the problem to show
	 */
	protected String validateContents(Component component, Object event) {
		return null;
	}

	String getDescription() {
		return description;
	}

	public static Wizard createWizard(String title, WizardPage[] pages, WizardResultProducer producer) {
		return new Wizard(title, pages, producer);
	}

	/**
	 * Receives the settings when the user finishes or cancels the wizard.
	 */
	public interface WizardResultProducer {
		Object finish(Map settings) throws WizardException;

		boolean cancel(Map settings);
	}
}
