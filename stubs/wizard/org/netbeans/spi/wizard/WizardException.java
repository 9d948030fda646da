/*
 * Stand-in for the NetBeans wizard library, which no registry reachable here serves: only what
 * the startup wizard of SollaVik calls. Thrown by a result producer that refuses to finish; the
 * wizard stays open and shows the message.
 */
package org.netbeans.spi.wizard;

public class WizardException extends Exception {

	public WizardException(String message) {
		super(message);
	}
}
