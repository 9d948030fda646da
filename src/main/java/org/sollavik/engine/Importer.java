package org.sollavik.engine;

import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.DateFormatException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;

/**
 * An importer reads a Nike+ document and saves the workout it holds, with its snapshots and
 * measurements.
 */
public interface Importer {

	/**
	 * Imports the document into the database.
	 * 
	 * @return The saved workout
	 * @throws NumberFormatException If a value cannot be parsed into a number
	 * @throws DateFormatException If the date of the workout cannot be parsed
	 * @throws WorkoutDAOSysException If the workout cannot be saved
	 */
	Workout importNikePlusDocument() throws NumberFormatException, DateFormatException, WorkoutDAOSysException;
}
