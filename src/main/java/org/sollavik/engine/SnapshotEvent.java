package org.sollavik.engine;

import org.apache.log4j.Logger;

/**  
 * SnapshotEvent represents the snapshot events.
 */
public enum SnapshotEvent {

	/**
	 * On demand VP event
	 */
	onDemandVP(),
	
	
	/**
	 * Pause event
	 */
	pause(),
	
	
	/**
	 * Power song event
	 */
	powerSong(),
	
	
	/**
	 * Resume event
	 */
	resume(),
	
	
	/**
	 * Stop event
	 */
	stop(),
	
	
	/**
	 * No event
	 */
	noEvent();
	
	/** A logger for this enum */
	private static final Logger log = Logger.getLogger( SnapshotEvent.class.getName() );	
	
	
	
	/** 
	 * Gets the name of the snapshot event.
	 * 
	 * @return The name of the snapshot event, not null.
	 */
	@Override
	public String toString() 
	{
		// The label is looked up with a key equal to the constant name, so a renamed constant
		// needs a matching bundle key.
		String description = null;

		switch (this)
        {
			case noEvent:		description = Engine.getI18nMessage("noEvent");
								break;
								
			case onDemandVP: 	description = Engine.getI18nMessage("onDemandVP");
								break;
								
			case pause: 		description = Engine.getI18nMessage("pause");
								break;
								
			case powerSong: 	description = Engine.getI18nMessage("powerSong");
								break;
								
			case resume: 		description = Engine.getI18nMessage("resume");
								break;
								
			case stop: 			description = Engine.getI18nMessage("stop");
								break;
								
			// A constant added to the enum without a case here fails at the first call to
			// toString.
			default:			log.error("The SnapshotEvent is unknown");
								throw new AssertionError("The SnapshotEvent is unknown - Method 'toString' from class 'SnapshotEvent'");   
        }
		
		// This only holds if the message bundle has an entry for each key above.
		assert description != null;
		return description;
	}
}
