package org.sollavik.engine;

import org.apache.log4j.Logger;

/**  
 * GraphType represents the types of graphs of the graphs view.
 */
public enum GraphType {
	/** Sum of the distances */
	DISTANCESUM(),
	/** Sum of the durations */
	DURATIONSUM(),
	/** Average speed */
	AVERAGESPEED(),
	/** Number of workouts */
	WORKOUTCOUNT(),
	/** Sum of the distances and average speed */
	DISTANCEANDSPEED(),
	/** Overview */
	OVERVIEW();

	/** A logger for this enum */
	private static final Logger log = Logger.getLogger( GraphType.class.getName() );	

	/** 
	 * Gets the localized name of the graph type.
	 * 
	 * @return The name of the graph type, not null.
	 */
	@Override
	public String toString() 
	{
		String description = null;
		// Names are looked up on each call, so they follow the current locale.
		switch (this)
        {
			case DISTANCESUM: 		description = Engine.getI18nMessage("DistanceSum");
									break;
			case DURATIONSUM:		description = Engine.getI18nMessage("DurationSum");
									break;
			case AVERAGESPEED: 		description = Engine.getI18nMessage("AverageSpeed");
									break;
			case WORKOUTCOUNT: 		description = Engine.getI18nMessage("WorkoutCount");
									break;
			case DISTANCEANDSPEED: 	description = Engine.getI18nMessage("DistanceAndSpeed");
									break;
			case OVERVIEW: 			description = Engine.getI18nMessage("Overview");
									break;
			// Reached only when a constant is added without a case here.
			default:				log.error("The GraphType is unknown");
									throw new AssertionError("The GraphType is unknown - Method 'toString' from class 'GraphType'");   
        }
		assert description != null;
		return description;
	}
}
