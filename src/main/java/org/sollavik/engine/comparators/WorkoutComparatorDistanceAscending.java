package org.sollavik.engine.comparators;

import java.util.Comparator;

import org.sollavik.engine.entities.Workout;

/** A comparator to sort workouts in order of ascending distances */
public class WorkoutComparatorDistanceAscending implements Comparator<Workout> {

	@Override
	/** Compare two workouts by distances
	 * @param m_workout1 a workout
	 * @param m_workout2 another workout
	 * @return a negative value if (workout 1 has a distance < workout 2),
	 * a positive value if (workout 1 has a distance > workout 2),
	 *  0 if (workout 1 has a distance = workout 2)
	 */
	public int compare(Workout m_workout1, Workout m_workout2) {
		// The sign of the distance difference gives the order. Equal distances return 0, and there
		// is no further tie-break between workouts.
		return (m_workout1.getDistance()-m_workout2.getDistance());
	}

}
