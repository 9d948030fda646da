package org.sollavik.engine.comparators;

import java.util.Comparator;

import org.sollavik.engine.entities.Workout;

/** A comparator to sort workouts in order of ascending energy use */
public class WorkoutComparatorCaloriesAscending implements Comparator<Workout> {

	@Override
	/** Compare two workouts by energy use (in dietary calories)
	 * @param m_workout1 a workout
	 * @param m_workout2 another workout
	 * @return a negative value if (workout 1 has a calories < workout 2),
	 * a positive value if (workout 1 has a calories > workout 2),
	 *  0 if (workout 1 has a calories = workout 2)
	 */
	public int compare(Workout m_workout1, Workout m_workout2) {
		// The sign of the calories difference gives the order. Equal calories return 0, and there
		// is no further tie-break between workouts.
		return (m_workout1.getCalories() - m_workout2.getCalories());
	}

}
