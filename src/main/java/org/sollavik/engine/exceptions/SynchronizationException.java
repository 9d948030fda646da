/*
 * Checked exception for a synchronization failure, forwarding an optional message and cause to
 * Exception.
 */
package org.sollavik.engine.exceptions;

public class SynchronizationException extends Exception {

  public SynchronizationException() {
    super();
  }

  public SynchronizationException(String m_msg) {
    super(m_msg);
  }

  public SynchronizationException(String m_msg, Throwable m_cause) {
    super(m_msg, m_cause);
  }

}
