package org.sollavik.engine.comparators;

import java.util.Comparator;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.sollavik.engine.Time;
import org.sollavik.engine.exceptions.DateFormatException;

/** This comparator is used to sort dates (as String) in ascending order */
public class StringComparatorDateAscending implements Comparator<String> {

	private static final Logger log = 
			Logger.getLogger(StringComparatorDateAscending.class.getName());

	@Override
	/** Compare two dates 
	 * @param m_date1 a date
	 * @param m_date2 another date
	 * @return a negative value if m_date1 &lt; m_date2,
	 * a positive value if m_date1 &gt; m_date2,
	 * 0 if m_date1 = m_date2,
	 * or 0 if the strings cannot be converted to dates
	 */
	public int compare(String m_date1, String m_date2) {
		// This stays 0 when either string is null or cannot be parsed. Such a date then compares
		// as equal to any other, and the error is only logged.
		int result = 0;

		try {
			// Both strings must use one of the getDateFromString formats, such as "31/01/2012" or
			// "01.31.12".
			DateTime date1 = Time.getDateFromString(m_date1);
			DateTime date2 = Time.getDateFromString(m_date2);

			result = date1.compareTo(date2);
		} catch (IllegalArgumentException e) {
			log.error("The dates cannot be compared: " + e.getMessage(), e);
		} catch (DateFormatException e) {
			log.error("The dates cannot be compared: " + e.getMessage(), e);
		}

		return result;
	}

}
