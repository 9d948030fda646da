package org.sollavik.engine;

/**
 * Each constant names one view the application can show.
 */
public enum View {
	
	/** Enumeration of the different views in the application */
	WORKOUTS, GRAPHS, STATISTICS;

}
