package org.sollavik.engine;

import org.apache.log4j.Logger;

/**  
 * PeriodType represents the type of periods.
 */
public enum PeriodType {

	/** 
	 * Day.
	 */
	DAY(),
	
	
	/** 
	 * Workout Day.
	 */
	WORKOUTDAY(),
	
	
	/** 
	 * Week (from Monday to Sunday).
	 */
	WEEK(),
	
	
	/** 
	 * Month.
	 */
	MONTH(),
	
	
	/** 
	 * Year.
	 */
	YEAR();
	
	
	/** A logger for this enum */
	private static final Logger log = Logger.getLogger( PeriodType.class.getName() );	
	
	
	/** 
	 * Gets the name of the period type.
	 * 
	 * @return The name of the period type, not null.
	 */
	@Override
	public String toString() 
	{
		// Each label comes from the message bundle, so the text depends on the current language,
		// not on the constant name.
		String description = null;

		switch (this)
        {
			case DAY: 			description = Engine.getI18nMessage("Day");
								break;
								
			case WORKOUTDAY:	description = Engine.getI18nMessage("WorkoutDay");
								break;
								
			case WEEK: 			description = Engine.getI18nMessage("Week");
								break;
								
			case MONTH: 		description = Engine.getI18nMessage("Month");
								break;
								
			case YEAR: 			description = Engine.getI18nMessage("Year");
								break;
								
			// This branch is only reached if a constant is added to the enum but not to this
			// switch.
			default:			log.error("The PeriodType is unknown");
								throw new AssertionError("The PeriodType is unknown - Method 'toString' from class 'PeriodType'");   
        }
		
		// This assumes getI18nMessage gives a non-null text for every key above.
		assert description != null;
		return description;
	}

}
