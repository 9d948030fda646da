package org.sollavik.engine;

import java.util.Locale;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.sollavik.engine.exceptions.DateFormatException;

/**
 * This class offers several methods to obtain duration and date of workouts
 * (formatted or not) as well as conversion methods.
 */
public class Time {

	private static final Logger log = Logger.getLogger(Time.class.getName());

	/**
	 * Get a date from a string of exactly 25 characters which begins with
	 * yyyy-MM-dd?HH:mm:ss (the separators and the remaining characters
	 * are ignored).
	 * For instance with input parameter "2011-07-03T10:16:49+02:00"
	 * we get a date with year=2011, month=7, day=3, hour=10, minute=16,
	 * second=49
	 * @param m_date
	 * @return the date
	 * @throws DateFormatException 
	 * @throws IllegalArgumentException 
	 */
	public static DateTime getDate(String m_date) 
			throws IllegalArgumentException, DateFormatException {
		DateTime date = null;

		// Input parameter validation
		if (m_date == null) {
			log.error("The parameter 'm_date' is null");
			throw new IllegalArgumentException(
					Engine.getI18nMessage("NullArgumentException", new Object[]{"m_date"}));
		}
		// The input must be exactly 25 characters, as in "2011-07-03T10:16:49+02:00". Anything
		// after the seconds, such as the "+02:00" offset, is not parsed, so the result uses the
		// default time zone.
		if (m_date.length() != 25) {
			log.error("The parameter 'm_date' is not valid");
			throw new DateFormatException(
					Engine.getI18nMessage("InvalidArgumentException",
							new Object[]{"m_date"}));
		}

		// A non-numeric field raises NumberFormatException, which is rethrown as
		// DateFormatException. Numeric but out-of-range values, such as month 13, come from the
		// DateTime constructor as IllegalArgumentException instead.
		try {
			// Extract year, month, day, hour, minute and second
			String value = m_date.substring(0, 4);
			int year = Short.parseShort(value);
			value = m_date.substring(5, 7);
			short month = Short.parseShort(value);
			value = m_date.substring(8, 10);
			short day = Short.parseShort(value);
			value = m_date.substring(11, 13);
			short hour = Short.parseShort(value);
			value = m_date.substring(14, 16);
			short minute = Short.parseShort(value);
			value = m_date.substring(17, 19);
			short second = Short.parseShort(value);

			// Create the date
			date = new DateTime(year, month, day, hour, minute, second,
					0);

		} catch (NumberFormatException e) {
			log.error("The format of the date is incorrect", e);
			throw new DateFormatException(
					Engine.getI18nMessage("DateFormatException"), e);
		}

		assert date != null;

		return date;
	}

	private static String getDurationInMinutesSecondsWithSeparators(long m_duration,
			String m_separator1, String m_separator2) {
		// The duration must be positive, and only the assertion checks this. For example 125000 ms
		// gives 2 minutes and 5 seconds.
		assert m_duration > 0;

		// Minutes
		int minutes = (int) m_duration / (1000 * 60);
		String minutesSeconds = minutes + m_separator1;

		// Seconds (with a leading zero if the duration is inferior to 10
		// seconds)
		int seconds = (int) (m_duration - minutes * 60 * 1000) / 1000;
		// Seconds are padded to two digits but minutes are not. For example 65000 ms gives
		// "1'05\"" with quotes or "1:05" with a colon.
		if (seconds < 10) {
			minutesSeconds = minutesSeconds + "0";
		}
		minutesSeconds = minutesSeconds + seconds + m_separator2;

		return minutesSeconds;
	}

	/**
	 * Get the duration (in minutes' seconds) from a duration in milliseconds 
	 * @param m_duration
	 * @return
	 */
	public static String getDurationInMinutesSeconds(long m_duration) {
		return getDurationInMinutesSecondsWithSeparators(m_duration, "'", "\"");
	}

	/**
	 * Get the duration (in minutes:seconds) from a duration in milliseconds 
	 * @param m_duration
	 * @return
	 */
	public static String getDurationInMinutesSecondsWithColon(long m_duration) {
		return getDurationInMinutesSecondsWithSeparators(m_duration, ":", "");
	}

	/**
	 * Get the duration (in hours:minutes:seconds) from a duration in milliseconds 
	 * @param m_duration
	 * @return
	 */
	public static String getDurationInHoursMinutesSeconds(long m_duration) {
		// Hours are not padded, while minutes and seconds always have two digits. For example
		// 3725000 ms gives "1:02:05".
		assert m_duration > 0;

		// Hours
		int hours = (int) m_duration / (1000 * 60 * 60);
		String hoursMinutesSeconds = hours + ":";

		// Minutes
		int minutes = (int) (m_duration - hours * 60 * 60 * 1000) / (1000 * 60);
		if (minutes < 10) {
			hoursMinutesSeconds = hoursMinutesSeconds + "0";
		}
		hoursMinutesSeconds = hoursMinutesSeconds + minutes + ":";

		// Seconds (with a leading zero if the duration is inferior to 10 seconds)
		int seconds = (int) (m_duration - hours * 60 * 60 * 1000 - minutes * 1000 * 60) / 1000;
		if (seconds < 10) {
			hoursMinutesSeconds = hoursMinutesSeconds + "0";
		}
		hoursMinutesSeconds = hoursMinutesSeconds + seconds + "";

		return hoursMinutesSeconds;
	}

	/**
	 * Get the number of milliseconds from a duration
	 * @param m_duration
	 * @return
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 */
	public static int getDurationInMilliseconds(String m_duration) 
			throws NumberFormatException, IllegalArgumentException {
		if (m_duration == null) {
			log.error("The parameter 'm_duration' is null");
			throw new IllegalArgumentException(
					Engine.getI18nMessage("NullArgumentException", new Object[]{"m_duration"}));
		}

		int duration = 0;

		// Exactly three colon-separated parts are required. For example "1:02:05" gives 3600000 +
		// 120000 + 5000 = 3725000. A non-numeric part throws NumberFormatException to the caller.
		String[] durationSplit = m_duration.split(":");
		if (durationSplit.length != 3) {
			log.error("The duration 'm_duration' is null");
			throw new IllegalArgumentException(
					Engine.getI18nMessage("InvalidArgumentException", new Object[]{"m_duration"}));
		}

		int hours = Integer.parseInt(durationSplit[0]);
		int minutes = Integer.parseInt(durationSplit[1]);
		int seconds = Integer.parseInt(durationSplit[2]);

		duration = hours * 60 * 60 * 1000 + minutes * 60 * 1000 + seconds * 1000;

		return duration;
	}

	/**
	 * Get the date formatted with the configured date format
	 * @param m_date
	 * @return the formatted date
	 * @throws IllegalArgumentException
	 */
	public static String getFormattedDate(DateTime m_date)
			throws IllegalArgumentException {
		String formattedDate;

		// Parameter validation
		if (m_date == null) {
			log.error("The parameter 'm_date' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage(
					"NullArgumentException", new Object[]{"m_date"}));
		}

		// The configured date format is used as a Joda pattern string.
		formattedDate = m_date.toString(Configuration.getDateFormat().toString());

		assert formattedDate != null;

		return formattedDate;
	}

	/**
	 * Get a DateTime with time at midnight from a String. 
	 * The String must have one of the following formats :
	 * - "dd/MM/y" for 31/01/12
	 * - "dd/MM/yyyy" for 31/01/2012
	 * - "MM.dd.y" for 01.31.12
	 * - "MM.dd.yyyy" for 01.31.2012
	 * @param m_date
	 * @return
	 * @throws DateFormatException
	 * @throws IllegalArgumentException
	 */
	public static DateTime getDateFromString(String m_date) 
			throws DateFormatException, IllegalArgumentException {
		DateTime date = null;

		// Parameter validation
		if (m_date == null) {
			log.error("The parameter 'm_date' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage(
					"NullArgumentException", new Object[]{"m_date"}));
		}
		// Exactly one of '/' or '.' must appear, and the separator chooses day-first or
		// month-first order; the length, 8 or 10, chooses the two- or four-digit year.
		if ((!m_date.contains("/") && !m_date.contains(".")) ||
				(m_date.contains("/") && m_date.contains(".")) ||
				(m_date.length() != 8 && m_date.length() != 10)) {
			log.error("The parameter 'm_date' is not valid");
			throw new DateFormatException(Engine.getI18nMessage(
					"InvalidArgumentException", new Object[]{"m_date"}));
		}

		try {
			// Get the day, month and year
			short day;
			short month;
			int year;
			String value;
			// A two-digit year is read as 2000 to 2099, so "31/01/12" gives 2012.
			if (m_date.contains("/") && m_date.length() == 8) {
				// Format "dd/MM/y" (31/01/12)
				value = m_date.substring(0, 2);
				day = Short.parseShort(value);
				value = m_date.substring(3, 5);
				month = Short.parseShort(value);
				value = m_date.substring(6, 8);
				year = 2000 + Short.parseShort(value);
			} else if (m_date.contains("/") && m_date.length() == 10) {
				// Format "dd/MM/yyyy" (31/01/2012)
				value = m_date.substring(0, 2);
				day = Short.parseShort(value);
				value = m_date.substring(3, 5);
				month = Short.parseShort(value);
				value = m_date.substring(6, 10);
				year = Short.parseShort(value);
			} else if (m_date.contains(".") && m_date.length() == 8) {
				// Format "MM.dd.y" (01.31.12)
				value = m_date.substring(0, 2);
				month = Short.parseShort(value);
				value = m_date.substring(3, 5);
				day = Short.parseShort(value);
				value = m_date.substring(6, 8);
				year = 2000 + Short.parseShort(value);
			} else {
				assert m_date.contains(".") && m_date.length() == 10;
				// Format "MM.dd.yyyy" (01.31.2012)
				value = m_date.substring(0, 2);
				month = Short.parseShort(value);
				value = m_date.substring(3, 5);
				day = Short.parseShort(value);
				value = m_date.substring(6, 10);
				year = Short.parseShort(value);	
			}

			// Create the date
			date = new DateTime(year, month, day, 0, 0, 0, 0);

		} catch (NumberFormatException e) {
			log.error("The format of the date is incorrect", e);
			throw new DateFormatException(
					Engine.getI18nMessage("DateFormatException"), e);
		}

		assert date != null;

		return date;
	}

	/**
	 * Get a String which represents the date of an workout (e.g. "lundi 19 mars 2012 - 10:16"
	 * for the French locale or "Monday, 19 March 2012 - 10:16 AM" otherwise)
	 * @param m_date is the date of the workout
	 * @param m_displayDay is a boolean which indicates if you want to display
	 * the day (e.g. "Monday")
	 * @return the formatted string
	 * @throws IllegalArgumentException
	 */
	public static String getFormattedDateTime(DateTime m_date, boolean m_displayDay)
			throws IllegalArgumentException {
		String formattedDateTime;
		String day = "";

		// Parameter validation
		if (m_date == null) {
			log.error("The parameter 'm_date' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage(
					"NullArgumentException", new Object[]{"m_date"}));
		}

		// Both the country and the language must match France to get the 24-hour pattern. Every
		// other locale gets the 12-hour pattern with AM/PM.
		if (Configuration.getLocale().getCountry().compareTo(Locale.FRANCE.getCountry()) == 0
				&& Configuration.getLocale().getLanguage().compareTo(Locale.FRANCE.getLanguage()) == 0) {
			if (m_displayDay) {
				day = "EEEE ";
			}
			formattedDateTime = m_date.toString(day + "d MMMM yyyy - HH:mm",
					Configuration.getLocale());
		} else {
			assert Configuration.getLocale() == Locale.US;
			if (m_displayDay) {
				day = "EEEE, ";
			}
			formattedDateTime = m_date.toString(day + "d MMMM yyyy - h:mm a",
					Configuration.getLocale());
		}

		return formattedDateTime;
	}

}
