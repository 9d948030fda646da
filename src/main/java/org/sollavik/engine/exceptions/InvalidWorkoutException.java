/*
 * Checked exception for an invalid workout; each constructor forwards its message and cause to
 * Exception.
 */
package org.sollavik.engine.exceptions;

public class InvalidWorkoutException extends Exception {

  public InvalidWorkoutException() {
	super();
  }

  public InvalidWorkoutException(String m_msg) {
    super(m_msg);
  }

  /**
   * An Exception cause picks this overload; any other Throwable uses the next one.
   */
  public InvalidWorkoutException(String m_msg, Exception m_exception) {
    super(m_msg, m_exception);
  }

  public InvalidWorkoutException(String m_msg, Throwable m_cause) {
    super(m_msg, m_cause);
  }

}
