package org.sollavik.engine;

/**
 * The date formats in which dates are shown. Names are persisted in preferences.
 */
public enum DateFormat {
	/** 31/01/12 */
	DD_SLASH_MM_SLASH_YY("dd/MM/yy"),
	/** 31/01/2012 */
	DD_SLASH_MM_SLASH_YYYY("dd/MM/yyyy"),
	/** 01.31.12 */
	MM_DOT_DD_DOT_YY("MM.dd.yy"),
	/** 01.31.2012 */
	MM_DOT_DD_DOT_YYYY("MM.dd.yyyy");

	/** The Joda-Time pattern of the format */
	private final String pattern;

	private DateFormat(String m_pattern) {
		pattern = m_pattern;
	}

	/**
	 * Gets the Joda-Time pattern of the format, which Time.getDateFromString reads back.
	 * 
	 * @return The pattern, for example "dd/MM/yy"
	 */
	@Override
	public String toString() {
		// Returns the pattern, not the constant name, so code that stores the choice must use
		// name() rather than toString().
		return pattern;
	}
}
