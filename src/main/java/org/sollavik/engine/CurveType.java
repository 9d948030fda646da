package org.sollavik.engine;

/**
 * Tells which curve to display in graphs.
 * 
 */
public enum CurveType {

	/**
	 * Names are persisted in preferences; renaming one breaks loading saved settings.
	 */
	SPEED, PACE;
}
