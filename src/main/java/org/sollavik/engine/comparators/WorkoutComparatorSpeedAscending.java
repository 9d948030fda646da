package org.sollavik.engine.comparators;

import java.util.Comparator;

import org.sollavik.engine.Distance;
import org.sollavik.engine.entities.Workout;

/** A comparator to sort workouts in order of ascending speeds */
public class WorkoutComparatorSpeedAscending implements Comparator<Workout> {

	@Override
	/** Compare two workouts by speed
	 * @param m_workout1 a workout
	 * @param m_workout2 another workout
	 * @return a negative value if (workout 1 has a speed < workout 2),
	 * a positive value if (workout 1 has a speed > workout 2),
	 *  0 if (workout 1 has a speed = workout 2)
	 */
	public int compare(Workout m_workout1, Workout m_workout2) {
		// Speed is derived from distance and duration in the preferred unit. Double.compare orders
		// NaN above every other speed and treats two NaNs as equal.
		return Double.compare(Distance.getSpeedInPreferedUnit(m_workout1.getDistance(), 
				m_workout1.getDuration()), Distance.getSpeedInPreferedUnit(m_workout2.getDistance(), 
						m_workout2.getDuration()));
	}

}
