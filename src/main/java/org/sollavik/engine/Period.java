package org.sollavik.engine;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.sollavik.engine.exceptions.PeriodException;

/**  
 * A period consists of a starting date and an ending date.
 *   
 */
public final class Period {

	
	/** A logger for this class */
	private static final Logger log = Logger.getLogger( Period.class.getName() );	
	

	/** 
	 * The starting date of the period.
	 */
	private DateTime from;
	
	
	/**
	 * The ending date of the period.
	 */
	private DateTime to;


	/**  
	 * Initializes the period with arguments.
	 * 
	 * @param m_from 	The starting date. Not null, can be in the future
	 * @param m_to 		The ending date. Not null, can be in the future. Must not be before 'm_from'.
	 * 
	 * @throws IllegalArgumentException Thrown if either arguments are null
	 * @throws PeriodException 			Thrown if the period is not valid     
	 */
	public Period (DateTime m_from, DateTime m_to) throws IllegalArgumentException, PeriodException
	{
		// The order matters only for the first call: 'to' is still null here, so setFrom cannot
		// fail on ordering, and setTo then checks m_to against the new 'from'.
		setFrom(m_from);
		setTo(m_to);
	}

	
	/**  
	 * Initializes the period with the last month from today.
	 */
	public Period()
	{
		// This constructor calls no setter, so it does no null or ordering checks; both dates keep
		// the current time of day, and 'from' is one month before 'to'.
		to = new DateTime();
		from = new DateTime().minusMonths(1);
	}

	
	/** 
	 * Gets the starting date.
	 * 
	 * @return A date representing the beginning of the period, not null.
	 */
    public DateTime getFrom() 
    {
    	// The constructors set both fields, so this holds for every instance; the assert only
    	// fires when assertions are enabled.
    	assert from != null;
		
    	return from;
	}
    
	
	/** 
	 * Sets the starting date.
	 * 
	 * @param m_from A date representing the beginning of the period. Not null, can be in the future.
	 * 
	 * @throws IllegalArgumentException Thrown if m_from is null
	 * @throws PeriodException 			Thrown if the period is not valid
	 */
	public void setFrom(DateTime m_from) throws IllegalArgumentException, PeriodException
	{
		// This check runs before the ordering check because compareTo would otherwise be called on
		// a null date.
		if (m_from == null)
		{
			log.error("The parameter 'm_from' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_from"}));	 
		}
		
		// Check if new period is valid
		if (to != null && m_from.compareTo(to) > 0 )
		{
			// Equal dates are accepted, so a period may start and end on the same instant; only a
			// strictly later 'from' is refused.
			log.error("The period is not valid because 'm_from' (" + m_from + ") is after 'm_to' (" + to + ")");
			throw new PeriodException(Engine.getI18nMessage("PeriodException"));
		}

		
		// Set from date
		this.from = m_from;
	}

	
	/** 
	 * Gets the ending date.
	 * 
	 * @return A date representing the ending of the period, not null.
	 */
	public DateTime getTo() 
	{
		// Like getFrom, this only guards the rule that both constructors set the field.
		assert to != null;
		
		return to;
	}

			
	/** 
	 * Sets the ending date.
	 * 
	 * @param m_to A date representing the ending of the period. Not null, can be in the future. Must not be before 'm_from'.
	 * 
	 * @throws IllegalArgumentException Thrown if m_to is null
	 * @throws PeriodException 			Thrown if the period is not valid         
	 */
	public void setTo(DateTime m_to) throws IllegalArgumentException, PeriodException
	{
		if (m_to == null)
		{
			log.error("The parameter 'm_to' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_to"}));
		}
		
		// Check if new period is valid
		if (from != null && from.compareTo(m_to) > 0 )
		{
			log.error("The period is not valid because 'm_from' (" + from + ") is after 'm_to' (" + m_to + ")");
			throw new PeriodException(Engine.getI18nMessage("PeriodException"));
		}
		
		// Set to date
		this.to = m_to;
	}


	/**  
	 * Gets the period name from the 'From' element of the period.
	 * 
	 * @param m_periodType The type of period. Not null.
	 * 
	 * @return The period name, not Null. If the period is a Day, Workout Day, Week or Month, then returns the period corresponding name. If the period is a Year, then returns the Year Number.
	 * 
	 * @throws IllegalArgumentException Thrown if m_periodType is null
	 */
	public String getPeriodName (PeriodType m_periodType) throws IllegalArgumentException
	{
		// Every known type overwrites this value; the initial empty string is never returned.
		String periodName = "";
		
		if (m_periodType == null)
		{
			log.error("The parameter 'm_periodType' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_periodType"}));
		}
		
		if (m_periodType == PeriodType.DAY)
		{	
			// DAY and WORKOUTDAY share the same name format and only differ by the type passed in.
			periodName = Time.getFormattedDate(from);
		}
		else if (m_periodType == PeriodType.WORKOUTDAY)
		{	
			periodName = Time.getFormattedDate(from);
		}
		else if (m_periodType == PeriodType.WEEK)
		{
			// The week number is ISO-based, and so is its year, the weekyear. For example,
			// 30 December 2013 is in week 1, so the name holds week 1 with the year 2014.
			periodName = Engine.getI18nMessage("Week") + " " + from.getWeekOfWeekyear() + " (" + from.getWeekyear() + ")";
		}
		else if (m_periodType == PeriodType.MONTH)
		{
			// The short month text follows the default locale of the JVM.
			periodName = from.monthOfYear().getAsShortText() + " " + from.getYear(); // Short month name followed by the year
		}
		else if (m_periodType == PeriodType.YEAR)
		{
			periodName = from.getYear() + "";
		}
		else
		{
			log.error("The PeriodType is unknown");
			// AssertionError is used because a new PeriodType constant with no branch here is a
			// programming error, not bad input.
			throw new AssertionError("The PeriodType is unknown - Method 'getPeriodName' from class 'Period'");
		}
		
		return periodName;
	}
	
	
	
	/**  
	 * For the specified period type and the current instance, gets all the sub-periods between the 'From' element and the 'To' element of the current period.
	 * For example, if the PeriodType is WEEK, then returns one sub-period per week, each starting on a Monday and ending on the following Sunday.
	 * 
	 * @param m_periodType 	The type of period used to divide the current period. Not null.	  
	 *  
	 * @return 			A list of sub-periods, not null. Can be empty if 'from' date is after 'to' date. 
	 * 
	 * @throws IllegalArgumentException Thrown if m_periodType is null
	 * @throws PeriodException 			Thrown if the period is not valid (the 'from' date is after the 'to' date)    
	 */
	public List<Period> getPeriods(PeriodType m_periodType) throws IllegalArgumentException, PeriodException
	{
		// The end of the period is an inclusive bound: a sub-period whose start equals 'to' is
		// still added.
		DateTime date;
		Period period;
		List<Period> periods = new ArrayList<Period>();
		
		if (m_periodType == null)
		{
			log.error("The parameter 'm_periodType' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_periodType"}));
		}
		
		if (m_periodType == PeriodType.DAY)
		{	
			// Get first date
			date = from.withTime(0, 0, 0, 0); // Remove time
				
			// The instance always has 'from' on or before 'to', so at least one day is returned.
			while (date.compareTo(to) <= 0)
			{
				// Add new period
				period = new Period(date, date);
				periods.add(period);
				
				// Add one day
				date = date.plusDays(1);
			}
		}
		else if (m_periodType == PeriodType.WORKOUTDAY)
		{	
			// Get first date 
			date = from.withTime(0, 0, 0, 0); // Remove time
			
			// This loop is the same as the DAY loop, giving one zero-length sub-period per
			// calendar day.
			while (date.compareTo(to) <= 0)
			{
				// Add new period
				period = new Period(date, date);
				periods.add(period);
				
				// Add one day
				date = date.plusDays(1);
			}
		}
		else if (m_periodType == PeriodType.WEEK)
		{
			// Get first monday
			date = from.withDayOfWeek(DateTimeConstants.MONDAY).withTime(0, 0, 0, 0); // Get the monday of the week of the 'FROM' date at 00:00:00			
			
			while (date.compareTo(to) <= 0)
			{
				// Add new period
				period = new Period(date, date.plusWeeks(1).minusDays(1)); // From Monday (00:00:00) to Sunday (00:00:00)
				periods.add(period);
				
				// Add one week
				date = date.plusWeeks(1);
			}
			
		}
		else if (m_periodType == PeriodType.MONTH)
		{
			// Get first day of month
			date = from.withDayOfMonth(1).withTime(0, 0, 0, 0);	 // Get the first day of month from the 'FROM' date to 00:00:00
			
			while (date.compareTo(to) <= 0)
			{
				// Add new period
				period = new Period(date, date.plusMonths(1).minusDays(1)); // From the first day (00:00:00) to the last day (00:00:00) of the month
				periods.add(period);
				
				// Add one month
				date = date.plusMonths(1);
			}
		
		}
		else if (m_periodType == PeriodType.YEAR)
		{
			// Get first day of year
			date = from.withDayOfYear(1).withTime(0, 0, 0, 0);	// Get the first day of year from the 'FROM' date to 00:00:00
				
			// The last sub-period may end after 'to'; sub-periods are never clipped to 'to'.
			while (date.compareTo(to) <= 0)
			{
				// Add new period
				period = new Period(date, date.plusYears(1).minusDays(1)); // From the first day (00:00:00) to the last day (00:00:00) of the year
				periods.add(period);
				
				// Add one year
				date = date.plusYears(1);
			}
		}
		else
		{
			log.error("The PeriodType is unknown");
			// An unknown type fails here before any list is returned.
			throw new AssertionError("The PeriodType is unknown - Method 'getPeriods' from class 'Period'");
		}
		
		return periods;
	}
}
