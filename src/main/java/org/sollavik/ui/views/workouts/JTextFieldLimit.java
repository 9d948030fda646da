package org.sollavik.ui.views.workouts;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class limit the number of characters that can be typed into a
 * JTextContainer.
 * 
 */
@SuppressWarnings("serial")
public class JTextFieldLimit extends PlainDocument {
	/** The maximum characters allowed. */
	private int limit;

	/**
	 * Create the <code>JTextFieldLimit</code> object.
	 * 
	 * @param m_limit
	 *            The maximum characters allowed.
	 */
	JTextFieldLimit(int m_limit) {
		super();
		this.limit = m_limit;
	}

	/**
	 * Insert a String at a given index (offset) whith some attributes. The
	 * String is not inserted if the JTextComponent is full.
	 * 
	 * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String,
	 *      javax.swing.text.AttributeSet)
	 */
	public void insertString(int m_offset, String m_str, AttributeSet m_attr)
			throws BadLocationException {
		// A null insert is ignored rather than passed to PlainDocument.
		if (m_str == null) {
			return;
		} else if ((getLength() + m_str.length()) <= limit) {
			super.insertString(m_offset, m_str, m_attr);
		}
	}
}
