package org.sollavik.engine;

import org.apache.log4j.Logger;

/**  
 * SnapshotType represents the snapshot types.
 */
public enum SnapshotType {

	/** 
	 * Half marathon split
	 */
	halfMarathonSplit(),
	
	
	/** 
	 * Kilometer split
	 */
	kmSplit(),
	
	
	/** 
	 * Mile split
	 */
	mileSplit(),
	
	
	/** 
	 * Snapshot from the user
	 */
	userClick();
	
	/** A logger for this enum */
	private static final Logger log = Logger.getLogger( SnapshotType.class.getName() );	
		
	
	/** 
	 * Gets the name of the snapshot type.
	 * 
	 * @return The name of the snapshot type, not null.
	 */
	@Override
	public String toString() 
	{
		// Each key equals the constant name, so renaming a constant also needs its message key
		// renamed.
		String description = null;

		switch (this)
        {
			case halfMarathonSplit: 	description = Engine.getI18nMessage("halfMarathonSplit");
										break;
									
			case kmSplit: 				description = Engine.getI18nMessage("kmSplit");
										break;
										
			case mileSplit: 			description = Engine.getI18nMessage("mileSplit");
										break;
		
			case userClick: 			description = Engine.getI18nMessage("userClick");
										break;
								
			// This branch is only reached for a constant added without a case here.
			default:					log.error("The SnapshotType is unknown");
										throw new AssertionError("The SnapshotType is unknown - Method 'toString' from class 'SnapshotType'");   
        }
		
		assert description != null;
		return description;
	}
}
