package org.sollavik.engine;

/**
 * Charts plot their X axis against either elapsed time or distance.
 */
public enum XaxisType {
	
	/** Enumeration of different types for the X axis for the charts and graphs */
	TIME, DISTANCE;

}
