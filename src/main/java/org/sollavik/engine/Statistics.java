package org.sollavik.engine;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.sollavik.engine.comparators.WorkoutComparatorCaloriesAscending;
import org.sollavik.engine.comparators.WorkoutComparatorDistanceAscending;
import org.sollavik.engine.comparators.WorkoutComparatorDurationAscending;
import org.sollavik.engine.comparators.WorkoutComparatorSpeedAscending;
import org.sollavik.engine.entities.Workout;

/**
 * The Statistics class generates statistics of the workouts.
 * 
 */
public class Statistics {
	
	
	/** A logger for this class */
	private static final Logger log = Logger.getLogger( Statistics.class.getName() );	


	/**
	 * Compute the total distance of a list of workouts. 
	 * 
	 * @param m_workouts A list of workouts. Not null
	 * 
	 * @return The sum of distances of the workouts from the list of workouts, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null
	 */
	public static long getTotalDistance (List<Workout> m_workouts) throws IllegalArgumentException
	{
		// The sum is kept in a long so that adding many int distances cannot overflow. An empty
		// list gives 0.
		long totalDistance = 0;
		
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		for (Workout workout : m_workouts) 
		{
			totalDistance = totalDistance +  workout.getDistance();
		}
		
		return totalDistance;
	}

	
	/**
	 * Compute the total duration of a list of workouts. 
	 * 
	 * @param m_workouts A list of workouts. Not null
	 * 
	 * @return The sum of durations of the workouts from the list of workouts, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null
	 */
	public static long getTotalDuration (List<Workout> m_workouts) throws IllegalArgumentException
	{	
		// An empty list gives 0. The long total keeps long histories from overflowing.
		long totalDuration = 0;
		
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		for (Workout workout : m_workouts) 
		{
			totalDuration = totalDuration +  workout.getDuration();
		}
		
		return totalDuration;		
	}
	
	
	/**
	 * Compute the total calories burned from a list of workouts. 
	 * 
	 * @param m_workouts A list of workouts. Not null
	 * 
	 * @return The sum of calories burned from the workouts from the list of workouts, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null
	 */
	public static long getTotalCalories (List<Workout> m_workouts) throws IllegalArgumentException{ 
		// The short calorie values are summed into a long, so a total over the short range stays
		// exact.
		long totalCalories = 0;
		
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		for (Workout workout : m_workouts) 
		{
			totalCalories = totalCalories +  workout.getCalories();
		}
		
		return totalCalories;
	}

	
	
	/**
	 * Search in the list of workouts the minimum distance. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The minimum distance of the workouts from the list of workouts, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */
	public static int getMinimumDistance (List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		// Collections.min throws on an empty list, so the empty case is rejected first with a
		// translated message.
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
		
		// When several workouts tie, any one of them can be returned; only its distance is used,
		// so the result is the same.
		Workout workoutMinimumDistance = Collections.min(m_workouts, new WorkoutComparatorDistanceAscending());
		
		return workoutMinimumDistance.getDistance();	
	}
	

	
	/**
	 * Search in the list of workouts the maximum distance. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The maximum distance of the workouts from the list of workouts, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty 
	 */
	public static int getMaximumDistance (List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
		
		// Collections.max with the same ascending comparator gives the largest distance.
		Workout workoutMaximumDistance = Collections.max(m_workouts, new WorkoutComparatorDistanceAscending());
		
		return workoutMaximumDistance.getDistance();	
	}

	
	
	
	/**
	 * Compute the minimum duration. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The minimum duration of the workouts from the list of workouts, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */
	public static int getMinimumDuration (List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}

		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
		
		// The empty check above is needed because Collections.min cannot handle an empty list.
		Workout workoutMinimumDuration = Collections.min(m_workouts, new WorkoutComparatorDurationAscending());
		
		return workoutMinimumDuration.getDuration();	
	}
	
	
	/**
	 * Compute the maximum duration. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The maximum duration of the workouts from the list of workouts, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */
	public static int getMaximumDuration (List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
		
		// The largest duration is found with the ascending comparator and Collections.max.
		Workout workoutMaximumDuration = Collections.max(m_workouts, new WorkoutComparatorDurationAscending());
		
		return workoutMaximumDuration.getDuration();	
	}
	
	
	/**
	 * Compute the minimum calories. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The minimum calories of the workouts from the list of workouts, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */
	public static short getMinimumCalories (List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
				
		// The result keeps the short type of getCalories.
		Workout workoutMinimumCalories = Collections.min(m_workouts, new WorkoutComparatorCaloriesAscending());
				
		return workoutMinimumCalories.getCalories();
	}
	
	

	/**
	 * Compute the maximum calories. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The maximum calories of the workouts from the list of workouts, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */
	public static short getMaximumCalories (List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
				
		Workout workoutMaximumCalories = Collections.max(m_workouts, new WorkoutComparatorCaloriesAscending());
				
		return workoutMaximumCalories.getCalories();
	}

	
	/**
	 * Compute the minimum speed in kilometer per hour or mile per hour. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The minimum speed in kilometer or mile of the workouts from the list of workouts, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */	
	public static double getMinimumSpeed (List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
				
		// The workout is chosen by the speed comparator, then its speed is recomputed from its own
		// distance and duration in the preferred unit.
		Workout workoutMinimumSpeed = Collections.min(m_workouts, new WorkoutComparatorSpeedAscending());
		
		return Distance.getSpeedInPreferedUnit(workoutMinimumSpeed.getDistance(), workoutMinimumSpeed.getDuration());
	}

	
	/**
	 * Compute the maximum speed in kilometer per hour or mile per hour. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The maximum speed in kilometer or mile of the workouts from the list of workouts, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */	
	public static double getMaximumSpeed (List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
				
		// The fastest workout is chosen by the comparator; its speed is then converted to the
		// preferred unit.
		Workout workoutMaximumSpeed = Collections.max(m_workouts, new WorkoutComparatorSpeedAscending());
		
		return Distance.getSpeedInPreferedUnit(workoutMaximumSpeed.getDistance(), workoutMaximumSpeed.getDuration());
	}

	
	/**
	 * Compute the pace in milliseconds per kilometer or mile of the slowest workout. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The pace in milliseconds per kilometer or mile of the workout with the lowest speed, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */	
	public static int getMinimumPace (List<Workout> m_workouts ) throws IllegalArgumentException 
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
				
		// The minimum pace is taken from the slowest workout, which has the largest number of
		// milliseconds per unit. So getMinimumPace does not return the smallest pace value.
		Workout workoutMinimumPace = Collections.min(m_workouts, new WorkoutComparatorSpeedAscending());
 
		return Distance.getPaceInMillisecondsPerPreferedUnit(workoutMinimumPace.getDistance(), workoutMinimumPace.getDuration());
	}
	
	
	/**
	 * Compute the pace in milliseconds per kilometer or mile of the fastest workout. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The pace in milliseconds per kilometer or mile of the workout with the highest speed, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */	
	public static int getMaximumPace (List<Workout> m_workouts ) throws IllegalArgumentException 
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
				
		// The maximum pace is taken from the fastest workout, which has the smallest pace value.
		Workout workoutMaximumPace = Collections.max(m_workouts, new WorkoutComparatorSpeedAscending());
 
		return Distance.getPaceInMillisecondsPerPreferedUnit(workoutMaximumPace.getDistance(), workoutMaximumPace.getDuration());
	}
	
	
	/**
	 * Compute the average distance. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The average distance of the workouts from the list of workouts (truncated to an integer), not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */	
	public static int getAverageDistance(List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
				
		// The long total is divided before the cast to int. For example, 10 workouts totalling
		// 42195 give 4219, with the remainder dropped.
		int averageDistance = (int) (getTotalDistance(m_workouts) / m_workouts.size());
		
		return averageDistance;
	}
	
	
	/**
	 * Compute the average duration. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The average duration of the workouts from the list of workouts (truncated to an integer), not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */	
	public static int getAverageDuration(List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
				
		// As in getAverageDistance, the long total is divided before the cast to int, and the
		// result is truncated.
		int averageDuration = (int) (getTotalDuration(m_workouts) / m_workouts.size());
		
		return averageDuration;
	}
	
	
	/**
	 * Compute the average calories. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The average calories of the workouts from the list of workouts (truncated to an integer), not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */	
	public static short getAverageCalories(List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
				
		// Integer division of the total, then narrowed to a short
		short averageCalories = (short) (getTotalCalories(m_workouts) / m_workouts.size());
		
		// The result is truncated toward zero. For example, 3 workouts totalling 1000 calories
		// give 333.
		return averageCalories;
	}
	
	
	/**
	 * Compute the average speed. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The average speed of the workouts from the list of workouts in kilometer per hour or mile per hour, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */	
	public static double getAverageSpeed(List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
				
		// This is a weighted average, total distance over total duration, not the mean of each
		// workout's speed. For example, 10 km in 1 h and 10 km in 0.5 h give about 13.3 km/h, not
		// 15.
		double averageSpeed = Distance.getSpeedInPreferedUnit(getTotalDistance(m_workouts), getTotalDuration(m_workouts));
				
		return averageSpeed;
	}
	
	
	/**
	 * Compute the average pace in milliseconds per kilometer or mile. 
	 * 
	 * @param m_workouts A list of workouts. Not null, not empty
	 * 
	 * @return The average pace in milliseconds per kilometer or mile of the workouts from the list of workouts, not Negative
	 * 
	 * @throws IllegalArgumentException Thrown if the list of workouts is null or empty
	 */	
	public static int getAveragePace(List<Workout> m_workouts) throws IllegalArgumentException
	{
		if (m_workouts == null)
		{
			log.error ("The parameter 'm_workouts' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_workouts"}));
		}
		
		if (m_workouts.isEmpty())
		{
			log.error ("The list of workouts is empty");
			throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListWorkouts"));
		}
				
		// As with the average speed, the pace comes from the totals, so longer workouts weigh
		// more.
		int averagePace = Distance.getPaceInMillisecondsPerPreferedUnit(getTotalDistance(m_workouts), getTotalDuration(m_workouts));
		
		return averagePace;
	}
}
