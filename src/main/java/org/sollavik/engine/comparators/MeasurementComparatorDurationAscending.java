package org.sollavik.engine.comparators;

import java.util.Comparator;

import org.sollavik.engine.entities.Measurement;

/** A comparator to sort measurements in order of ascending durations */
public class MeasurementComparatorDurationAscending implements Comparator<Measurement> {

	@Override
	/** Compare two measurements by durations
	 * @param m_measurement1 a measurement
	 * @param m_measurement2 another measurement
	 * @return a negative value if (measurement 1 has a duration < measurement 2),
	 * a positive value if (measurement 1 has a duration > measurement 2),
	 *  0 if (measurement 1 has a duration = measurement 2)
	 */
	public int compare(Measurement m_measurement1, Measurement m_measurement2) {
		// The sign of the duration difference gives the order. Equal durations return 0, and there
		// is no further tie-break between measurements.
		return (m_measurement1.getDuration() - m_measurement2.getDuration());
	}

}
