package org.sollavik.engine.comparators;

import java.util.Comparator;

import org.sollavik.engine.entities.Workout;

/** A comparator to sort workouts in order of ascending durations */
public class WorkoutComparatorDurationAscending implements Comparator<Workout> {

	@Override
	/** Compare two workouts by durations
	 * @param m_workout1 a workout
	 * @param m_workout2 another workout
	 * @return a negative value if (workout 1 has a duration < workout 2),
	 * a positive value if (workout 1 has a duration > workout 2),
	 *  0 if (workout 1 has a duration = workout 2)
	 */
	public int compare(Workout m_workout1, Workout m_workout2) {
		// The sign of the duration difference gives the order. Equal durations return 0, and there
		// is no further tie-break between workouts.
		return (m_workout1.getDuration() - m_workout2.getDuration());
	}

}
