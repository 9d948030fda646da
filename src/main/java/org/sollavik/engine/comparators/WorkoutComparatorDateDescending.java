package org.sollavik.engine.comparators;

import java.util.Comparator;

import org.sollavik.engine.entities.Workout;

/** This comparator sorts workouts in order of descending dates */
public class WorkoutComparatorDateDescending implements Comparator<Workout> {

	@Override
	/** Compare two workouts according to their dates
	 * @param m_workout1 a workout
	 * @param m_workout2 another workout
	 * @return a negative value if (workout 1 has a date > workout 2),
	 *  a positive value if (workout 1 has a date < workout 2),
	 *  0 if (workout 1 has a date = workout 2)
	 */
	public int compare(Workout m_workout1, Workout m_workout2) {
		// The arguments are swapped relative to the natural DateTime order, so the most recent
		// workout sorts first.
		return m_workout2.getDate().compareTo(m_workout1.getDate());
	}

}
