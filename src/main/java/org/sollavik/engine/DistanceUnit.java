package org.sollavik.engine;

/**
 * The units in which distances are shown and entered. Every distance is stored in decimetres.
 */
public enum DistanceUnit {
	/** Kilometre: 10000 decimetres */
	KILOMETER(10000),
	/** Mile: 16093 decimetres */
	MILE(16093);

	/** The length of the unit in decimetres */
	private final int distance;

	private DistanceUnit(int m_distance) {
		// Every conversion in Distance multiplies or divides by this length. 16093 is the mile of
		// 1609.344 m, rounded to whole decimetres.
		distance = m_distance;
	}

	/**
	 * Gets the length of the unit in decimetres.
	 * 
	 * @return The length of the unit in decimetres
	 */
	public int getDistance() {
		return distance;
	}
}
