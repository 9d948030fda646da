package org.sollavik.engine;

import org.apache.log4j.Logger;

/**
 * Conversions of the stored distances (in decimetres) and durations (in milliseconds) to the
 * distance unit preferred in the configuration.
 */
public class Distance {

	private static final Logger log = Logger.getLogger(Distance.class.getName());

	/**
	 * Gets the distance in decimetres from a distance in kilometres, for example "5.0123" gives
	 * 50123.
	 * 
	 * @param m_kilometers The distance in kilometres. Cannot be <code>null</code>.
	 * @return The distance in decimetres
	 * @throws NumberFormatException If the text is not a number
	 * @throws IllegalArgumentException If 'm_kilometers' is <code>null</code>
	 */
	public static int getDecimeterDistance(String m_kilometers) throws NumberFormatException, IllegalArgumentException {
		if (m_kilometers == null) {
			log.error("The parameter 'm_kilometers' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] { "m_kilometers" }));
		}
		// Example: "5.0123" × 10000 = 50123.0, rounded to 50123. The long from Math.round is cast
		// to int, so only distances up to about 214748 km fit.
		return (int) Math.round(Double.parseDouble(m_kilometers) * DistanceUnit.KILOMETER.getDistance());
	}

	/**
	 * Gets a distance in the preferred unit, rounded to two decimals.
	 * 
	 * @param m_distance The distance in decimetres
	 * @return The distance in kilometres or miles
	 */
	public static double getDistanceInPreferedUnit(long m_distance) {
		// Example: 50000 dm is 50000 / 10000 = 5.0 km, or 50000 / 16093 ≈ 3.107 miles, rounded to
		// 3.11.
		return round((double) m_distance / Configuration.getDistanceUnit().getDistance());
	}

	/**
	 * Gets a distance in the preferred unit followed by the unit, for example "5.00 km".
	 * 
	 * @param m_distance The distance in decimetres
	 * @return The formatted distance
	 */
	public static String getFormattedDistanceInPreferedUnit(long m_distance) {
		return String.format("%.2f", getDistanceInPreferedUnit(m_distance)) + " " + Configuration.getDistancePreferedUnit();
	}

	/**
	 * Gets a speed in kilometres or miles per hour, rounded to two decimals.
	 * 
	 * @param m_distance The distance in decimetres
	 * @param m_duration The duration in milliseconds
	 * @return The speed in km/h or mph, 0 for a duration of 0
	 */
	public static double getSpeedInPreferedUnit(long m_distance, long m_duration) {
		// A zero duration would divide by zero, so it reads as no speed.
		if (m_duration == 0) {
			return 0;
		}
		// 3600000 ms per hour turns distance per millisecond into distance per hour. Example:
		// 120000 dm in 3600000 ms gives 120000 × 3600000 / 10000 / 3600000 = 12.0 km/h. The
		// product is taken in double, so it does not overflow a long.
		return round((double) m_distance * 3600000 / Configuration.getDistanceUnit().getDistance() / m_duration);
	}

	/**
	 * Gets a speed followed by its unit, for example "12.00 km/h".
	 * 
	 * @param m_distance The distance in decimetres
	 * @param m_duration The duration in milliseconds
	 * @return The formatted speed
	 */
	public static String getFormattedSpeedInPreferedUnit(long m_distance, long m_duration) {
		return String.format("%.2f", getSpeedInPreferedUnit(m_distance, m_duration)) + " " + Configuration.getSpeedPreferedUnit();
	}

	/**
	 * Gets a pace in milliseconds per kilometre or mile.
	 * 
	 * @param m_distance The distance in decimetres
	 * @param m_duration The duration in milliseconds
	 * @return The pace, 0 for a distance of 0
	 */
	public static int getPaceInMillisecondsPerPreferedUnit(long m_distance, long m_duration) {
		// A zero distance would divide by zero, so it reads as no pace.
		if (m_distance == 0) {
			return 0;
		}
		// Multiplying before dividing keeps the integer division precise. Example: 1800000 ms over
		// 50000 dm gives 1800000 × 10000 / 50000 = 360000 ms, that is 6'00" per km.
		return (int) (m_duration * Configuration.getDistanceUnit().getDistance() / m_distance);
	}

	/**
	 * Gets a pace in minutes and seconds per unit, for example "5'00"/km".
	 * 
	 * @param m_distance The distance in decimetres
	 * @param m_duration The duration in milliseconds
	 * @return The formatted pace
	 */
	public static String getFormattedPaceInMinutesPerPreferedUnit(long m_distance, long m_duration) {
		return Time.getDurationInMinutesSeconds(getPaceInMillisecondsPerPreferedUnit(m_distance, m_duration)) + "/"
				+ Configuration.getDistancePreferedUnit();
	}

	private static double round(double m_value) {
		// Rounds half up to two decimals: 3.107 × 100 = 310.7, rounded to 311, giving 3.11.
		return Math.round(m_value * 100) / 100.0;
	}
}
