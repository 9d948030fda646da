/*
 * Checked exception for a version problem, forwarding an optional message and cause to Exception.
 */
package org.sollavik.engine.exceptions;

public class VersionException extends Exception {

  public VersionException() {
    super();
  }

  public VersionException(String m_msg) {
    super(m_msg);
  }

  public VersionException(String m_msg, Throwable m_cause) {
    super(m_msg, m_cause);
  }

}
