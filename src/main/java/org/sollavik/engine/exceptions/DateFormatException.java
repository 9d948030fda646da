/*
 * Checked exception for a date format problem; each constructor only passes its message and cause
 * on to Exception.
 */
package org.sollavik.engine.exceptions;

public class DateFormatException extends Exception {

  public DateFormatException() {
    super();
  }

  public DateFormatException(String m_msg) {
    super(m_msg);
  }

  public DateFormatException(String m_msg, Throwable m_cause) {
    super(m_msg, m_cause);
  }

}
