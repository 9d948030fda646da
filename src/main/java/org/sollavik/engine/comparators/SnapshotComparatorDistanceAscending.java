package org.sollavik.engine.comparators;

import java.util.Comparator;

import org.sollavik.engine.entities.Snapshot;

/** This comparator sorts snapshots in order of ascending distances  */
public class SnapshotComparatorDistanceAscending implements Comparator<Snapshot> {

	@Override
	/** Compare two snapshots according to their distances 
	 * @param m_snapshot1 a snapshot
	 * @param m_snapshot2 another snapshot
	 * @return a negative value if (snapshot 1 has a distance < snapshot 2),
	 * a positive value if (snapshot 1 has a distance > snapshot 2),
	 *  0 if (snapshot 1 has a distance = snapshot 2)
	 */
	public int compare(Snapshot m_snapshot1, Snapshot m_snapshot2) {
		// The sign of the distance difference gives the order. Equal distances return 0, and there
		// is no further tie-break between snapshots.
		return (m_snapshot1.getDistance() - m_snapshot2.getDistance());
	}

}
