/*
 * Checked exception for a period error, carrying an optional message.
 */
package org.sollavik.engine.exceptions;

public class PeriodException extends Exception {

  public PeriodException() {
    super();
  }

  public PeriodException(String m_msg) {
    super(m_msg);
  }

}
