/*
 * Checked exception that holds a title and a message in separate fields, both asserted non-null
 * when assertions are enabled.
 */
package org.sollavik.engine.exceptions;

/**
 * Exception carrying a title and a message
 */
public class SavePreferenceException extends Exception {
  
  private String title;
  private String message;

  public SavePreferenceException(String m_title, String m_message) {
    // Exception's own detail message is set to the title, but getMessage below returns the message
    // field instead.
    super(m_title);
    assert (m_title != null) && (m_message != null); 
    title = m_title;
    message = m_message;
  }

  public String getTitle() {
    assert title != null;
    return title;
  }
  
  @Override
  public String getMessage() {
    assert message != null;
    return message;
  }
 
}
