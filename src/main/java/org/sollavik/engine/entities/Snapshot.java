package org.sollavik.engine.entities;

import org.apache.log4j.Logger;
import org.sollavik.engine.Engine;
import org.sollavik.engine.SnapshotEvent;
import org.sollavik.engine.SnapshotType;

/**
 * This class contains the information of a snapshot of an athlete. The athlete must be performing a workout.
 * 
 */
public final class Snapshot implements Comparable<Snapshot> {
    
    /**
     * The id of this snapshot.
     */
    private long id;
    /**
     * The workout to which this snapshot is linked.
     */
    private Workout workout;
    /**
     * The type of this snapshot.
     */
    private SnapshotType type;
    /**
     * The event that occurred when this snapshot was taken.
     */
    private SnapshotEvent event;
    /**
     * The distance covered by the athlete at this snapshot, in decimeters.
     */
    private int distance;
    /**
     * The duration of the workout at this snapshot, in milliseconds.
     */
    private int duration;
    /**
     * The pace of the athlete at this snapshot, in milliseconds.
     */
    private int pace;
    /**
     * The heart rate of the athlete at this snapshot, in beats per minute.
     */
    private short heartRate;
    /**
     * The application logger.
     */
    private static final Logger log = Logger.getLogger(Snapshot.class.getName());
    
    /**
     * Creates a snapshot, with all its information provided.
     * 
     * @param m_id
     *            the id of this snapshot.
     * @param m_workout
     *            the workout to which this snapshot is linked.
     * @param m_type
     *            the type of this snapshot.
     * @param m_event
     *            the event that occured when this snapshot was taken.
     * @param m_distance
     *            the distance run by the athlete at this snapshot, in decimeters, must be greater or equal to 0.
     * @param m_duration
     *            the duration of the workout at this snapshot, in milliseconds, must be greater or equal to 0.
     * @param m_pace
     *            the pace of the athlete at this snapshot, must be greater or equal to 0.
     * @param m_heartRate
     *            the heart rate of the athlete at this snapshot, in beats per minute, must be greater or equal to 0.
     * @throws IllegalArgumentException
     *             if the parameter 'm_workout' is null, or if the parameter 'm_type' is null, or if the parameter
     *             'm_event' is null or if the parameter 'm_distance' is less than 0, or if the parameter 'm_duration'
     *             is less than 0, or if the parameter 'm_pace' is less than 0, or if the parameter 'm_heartRate' is
     *             less than 0.
     */
    public Snapshot(final long m_id, final Workout m_workout, final SnapshotType m_type,
            final SnapshotEvent m_event, final int m_distance, final int m_duration, final int m_pace,
            final short m_heartRate) throws IllegalArgumentException {
        // Validation happens through the setters in this order, and the first failing argument
        // throws. Workout, type and event must be set before the trace call, which dereferences
        // the workout and prints the others.
        setId(m_id);
        setWorkout(m_workout);
        setType(m_type);
        setEvent(m_event);
        setDistance(m_distance);
        setDuration(m_duration);
        setPace(m_pace);
        setHeartRate(m_heartRate);
        log.trace("Snapshot created - id=" + this.id + " - workout ID=" + this.workout.getId() + " - " + "type="
                + this.type + " - " + "event=" + this.event + " - distance=" + this.distance
                + " decimeters - duration=" + this.duration + " milliseconds - " + "pace=" + this.pace
                + " milliseconds - heart rate=" + this.heartRate + " bpm");
    }
    
    /**
     * Returns the id of this snapshot.
     * 
     * @return the id of this snapshot.
     */
    public long getId() {
        return this.id;
    }
    
    /**
     * Sets the id of this snapshot.
     * 
     * @param m_id
     *            the id to set.
     */
    public void setId(final long m_id) {
        this.id = m_id;
    }
    
    /**
     * Returns the workout to which this snapshot is linked.
     * 
     * @return the workout to which this snapshot is linked.
     */
    public Workout getWorkout() {
        // The null check in setWorkout is the only path to this field, so a constructed snapshot
        // always satisfies this assertion.
        assert (this.workout != null);
        return this.workout;
    }
    
    /**
     * Sets the workout of this snapshot.
     * 
     * @param m_workout
     *            the workout to set.
     * @throws IllegalArgumentException
     *             if the parameter 'm_workout' is null.
     */
    public void setWorkout(final Workout m_workout) throws IllegalArgumentException {
        if (m_workout == null) {
            String message = "The parameter 'm_workout' is null";
            log.error(message);
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[]{"m_workout"}));
        } else {
            this.workout = m_workout;
        }
    }
    
    /**
     * Returns the type of this snapshot.
     * 
     * @return the type of this snapshot.
     */
    public SnapshotType getType() {
        assert (this.type != null);
        return this.type;
    }
    
    /**
     * Sets the type of this snapshot.
     * 
     * @param m_type
     *            the type to set.
     * @throws IllegalArgumentException
     *             if the parameter 'm_type' is null.
     */
    public void setType(final SnapshotType m_type) throws IllegalArgumentException {
        // Null is rejected so that getType and the trace call never see a missing type.
        if (m_type == null) {
            String message = "The parameter 'm_type' is null";
            log.error(message);
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[]{"m_type"}));
        } else {
            this.type = m_type;
        }
    }
    
    /**
     * Returns the event that occurred when this snapshot was taken.
     * 
     * @return the event that occurred when this snapshot was taken.
     */
    public SnapshotEvent getEvent() {
        assert (this.event != null);
        return this.event;
    }
    
    /**
     * Sets the event of this snapshot.
     * 
     * @param m_event
     *            the event to set.
     * @throws IllegalArgumentException
     *             if the parameter 'm_event' is null.
     */
    public void setEvent(final SnapshotEvent m_event) throws IllegalArgumentException {
        // Null is rejected so that getEvent and the trace call never see a missing event.
        if (m_event == null) {
            String message = "The parameter 'm_event' is null";
            log.error(message);
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[]{"m_event"}));
        } else {
            this.event = m_event;
        }
    }
    
    /**
     * Returns the distance covered by the athlete at this snapshot, in decimeters.
     * 
     * @return the distance covered by the athlete at this snapshot, in decimeters.
     */
    public int getDistance() {
        assert (this.distance >= 0);
        return this.distance;
    }
    
    /**
     * Sets the distance of this snapshot.
     * 
     * @param m_distance
     *            the distance to set, must be greater or equal to 0.
     * @throws IllegalArgumentException
     *             if the parameter 'm_distance' is less than 0.
     */
    public void setDistance(final int m_distance) throws IllegalArgumentException {
        // Zero is accepted, so a snapshot at the start of a workout is valid.
        if (m_distance < 0) {
            String message = "The parameter 'm_distance' is less than 0";
            log.error(message);
            throw new IllegalArgumentException(Engine.getI18nMessage("InvalidArgumentException",
                    new Object[]{"m_distance"}));
        } else {
            this.distance = m_distance;
        }
    }
    
    /**
     * Returns the duration of the workout at this snapshot, in milliseconds.
     * 
     * @return the duration of the workout at this snapshot, in milliseconds.
     */
    public int getDuration() {
        assert (this.duration >= 0);
        return this.duration;
    }
    
    /**
     * Sets the duration of this snapshot.
     * 
     * @param m_duration
     *            the duration to set, must be greater or equal to 0.
     * @throws IllegalArgumentException
     *             if the parameter 'm_duration' is less than 0.
     */
    public void setDuration(final int m_duration) throws IllegalArgumentException {
        // Zero is accepted as a valid duration.
        if (m_duration < 0) {
            String message = "The parameter 'm_duration' is less than 0";
            log.error(message);
            throw new IllegalArgumentException(Engine.getI18nMessage("InvalidArgumentException",
                    new Object[]{"m_duration"}));
        } else {
            this.duration = m_duration;
        }
    }
    
    /**
     * Returns the pace of the athlete at this snapshot, in milliseconds.
     * 
     * @return the pace of the athlete at this snapshot, in milliseconds.
     */
    public int getPace() {
        assert (this.pace >= 0);
        return this.pace;
    }
    
    /**
     * Sets the pace of this snapshot.
     * 
     * @param m_pace
     *            the pace to set, must be greater or equal to 0.
     * @throws IllegalArgumentException
     *             if the parameter 'm_pace' is less than 0.
     */
    public void setPace(final int m_pace) throws IllegalArgumentException {
        // Only negatives are rejected, so a pace of 0 is stored as is; nothing here relates pace
        // to distance or duration.
        if (m_pace < 0) {
            String message = "The parameter 'm_pace' is less than 0";
            log.error(message);
            throw new IllegalArgumentException(Engine.getI18nMessage("InvalidArgumentException",
                    new Object[]{"m_pace"}));
        } else {
            this.pace = m_pace;
        }
    }
    
    /**
     * Returns the heart rate of the athlete at this snapshot, in beats per minute.
     * 
     * @return the heart rate of the athlete at this snapshot, in beats per minute.
     */
    public short getHeartRate() {
        assert (this.heartRate >= 0);
        return this.heartRate;
    }
    
    /**
     * Sets the heart rate of this snapshot.
     * 
     * @param m_heartRate
     *            the heart rate to set, must be greater or equal to 0.
     * @throws IllegalArgumentException
     *             if the parameter 'm_heartRate' is less than 0.
     */
    public void setHeartRate(final short m_heartRate) throws IllegalArgumentException {
        // The argument is a short, so the upper bound is the short range; only negatives are
        // rejected.
        if (m_heartRate < 0) {
            String message = "The parameter 'm_heartRate' is less than 0";
            log.error(message);
            throw new IllegalArgumentException(Engine.getI18nMessage("InvalidArgumentException",
                    new Object[]{"m_heartRate"}));
        } else {
            this.heartRate = m_heartRate;
        }
    }
    
    /**
     * Compares two snapshots based on their ID.
     * 
     * @param m_snapshot
     *            the snapshot to compare with.
     * @return the value 0 if the ID of this snapshot is identical to the ID of the specified snapshot, -1 if it is
     *         lower, 1 if it is greater.
     * @throws IllegalArgumentException
     *             if the parameter 'm_snapshot' is null.
     */
    @Override
    public int compareTo(final Snapshot m_snapshot) throws IllegalArgumentException {
        // Snapshots are ordered by id; the same id gives 0.
        int result = -1;
        if (m_snapshot == null) {
            String message = "The parameter 'm_snapshot' is null";
            log.error(message);
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[]{"m_snapshot"}));
        } else if (this.id == m_snapshot.getId()) {
            result = 0;
        } else if (this.id > m_snapshot.getId()) {
            result = 1;
        }
        return result;
    }
    
    /**
     * Compares two snapshots based on their ID.
     * 
     * @param m_snapshotObject
     *            the snapshot to compare with.
     * @return the value true if the ID of this snapshot is identical to the ID of the specified snapshot, false
     *         otherwise.
     */
    @Override
    public boolean equals(final Object m_snapshotObject) {
        boolean isEqual = false;
        if (this == m_snapshotObject) {
            isEqual = true;
        } else if (!(m_snapshotObject instanceof Snapshot)) {
            isEqual = false;
        } else {
            Snapshot snapshotToCompare = (Snapshot) m_snapshotObject;
            // Equality rests on the id alone, matching hashCode, so snapshots with equal ids
            // collapse in hash-based collections even when type, event or values differ.
            isEqual = (this.compareTo(snapshotToCompare) == 0);
        }
        return isEqual;
    }
    
    /**
     * Returns the hash code of this snapshot. The hash code is the hash code of the ID of the current snapshot.
     * 
     * @return the hash code of this snapshot.
     */
    @Override
    public int hashCode() {
        // The id is boxed so that Long.hashCode mixes its high and low 32 bits.
        Long longId = this.id;
        return longId.hashCode();
    }
}
