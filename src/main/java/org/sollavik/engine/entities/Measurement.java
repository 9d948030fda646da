package org.sollavik.engine.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.sollavik.engine.Engine;
import org.sollavik.engine.comparators.MeasurementComparatorDistanceAscending;

/**
 * This class contains the information of an observed measurement for an athlete. The athlete must be performing a
 * workout.
 * 
 */
public final class Measurement implements Comparable<Measurement> {
    
    /**
     * The id of this measurement.
     */
    private long id;
    /**
     * The workout to which this measurement is linked.
     */
    private Workout workout;
    /**
     * The distance covered by the athlete at this measurement, in decimeters.
     */
    private int distance;
    /**
     * The duration of the workout at this measurement, in milliseconds.
     */
    private int duration;
    /**
     * The heart rate of the athlete at this measurement, in beats per minute.
     */
    private short heartRate;
    /**
     * The application logger.
     */
    private static final Logger log = Logger.getLogger(Measurement.class.getName());
    
    /**
     * Creates a measurement, with all its information provided.
     * 
     * @param m_id
     *            the id of this measurement.
     * @param m_workout
     *            the workout to which this measurement is linked.
     * @param m_distance
     *            the distance run by the athlete at this measurement, in decimeters, must be greater or equal to 0.
     * @param m_duration
     *            the duration of the workout at this measurement, in milliseconds, must be greater or equal to 0.
     * @param m_heartRate
     *            the heart rate of the athlete at this measurement, in beats per minute, must be greater or equal to 0.
     * @throws IllegalArgumentException
     *             if the parameter 'm_workout' is null, if the parameter 'm_distance' is less than 0, or if the
     *             parameter 'm_duration' is less than 0, or if the parameter 'm_heartRate' is less than 0.
     */
    public Measurement(final long m_id, final Workout m_workout, final int m_distance,
            final int m_duration, final short m_heartRate) throws IllegalArgumentException {
        // Each setter validates its argument and throws before any field is written, so a bad
        // value leaves no half-built object visible to the caller. The workout is set before the
        // trace call because the log line dereferences it.
        setId(m_id);
        setWorkout(m_workout);
        setDistance(m_distance);
        setDuration(m_duration);
        setHeartRate(m_heartRate);
        log.trace("Measurement created - id=" + id + " - workout ID=" + workout.getId() + " - " + "distance="
                + distance + " decimeters - duration=" + duration + " milliseconds - " + "heart rate=" + heartRate
                + " bpm");
    }
    
    /**
     * Returns the id of this measurement.
     * 
     * @return the id of this measurement.
     */
    public long getId() {
        return id;
    }
    
    /**
     * Sets the id of this measurement.
     * 
     * @param m_id
     *            the id to set.
     */
    public void setId(final long m_id) {
        this.id = m_id;
    }
    
    /**
     * Returns the workout to which this measurement is linked.
     * 
     * @return the workout to which this measurement is linked.
     */
    public Workout getWorkout() {
        // The setter rejects null and is the only writer, so this assertion holds for any object
        // that finished construction.
        assert (workout != null);
        return workout;
    }
    
    /**
     * Sets the workout of this measurement.
     * 
     * @param m_workout
     *            the workout to set.
     * @throws IllegalArgumentException
     *             if the parameter 'm_workout' is null.
     */
    public void setWorkout(final Workout m_workout) throws IllegalArgumentException {
        // Null is rejected here so that getWorkout and the trace in the constructor can
        // dereference the workout without checking.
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
     * Returns the distance covered by the athlete at this measurement, in decimeters.
     * 
     * @return the distance covered by the athlete at this measurement, in decimeters.
     */
    public int getDistance() {
        assert (distance >= 0);
        return distance;
    }
    
    /**
     * Sets the distance of this measurement.
     * 
     * @param m_distance
     *            the distance to set, must be greater or equal to 0.
     * @throws IllegalArgumentException
     *             if the parameter 'm_distance' is less than 0.
     */
    public void setDistance(final int m_distance) throws IllegalArgumentException {
        // Zero is accepted as a valid distance, so a measurement at the very start of a workout is
        // allowed.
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
     * Returns the duration of the workout at this measurement, in milliseconds.
     * 
     * @return the duration of the workout at this measurement, in milliseconds.
     */
    public int getDuration() {
        assert (duration >= 0);
        return duration;
    }
    
    /**
     * Sets the duration of this measurement.
     * 
     * @param m_duration
     *            the duration to set, must be greater or equal to 0.
     * @throws IllegalArgumentException
     *             if the parameter 'm_duration' is less than 0.
     */
    public void setDuration(final int m_duration) throws IllegalArgumentException {
        // Zero is accepted, so a measurement taken at the start of the workout is valid.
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
     * Returns the heart rate of the athlete at this measurement, in beats per minute.
     * 
     * @return the heart rate of the athlete at this measurement, in beats per minute.
     */
    public short getHeartRate() {
        assert (heartRate >= 0);
        return heartRate;
    }
    
    /**
     * Sets the heart rate of this measurement.
     * 
     * @param m_heartRate
     *            the heart rate to set, must be greater or equal to 0.
     * @throws IllegalArgumentException
     *             if the parameter 'm_heartRate' is less than 0.
     */
    public void setHeartRate(final short m_heartRate) throws IllegalArgumentException {
        // The check is on a short, so values above 32767 cannot reach this method at all; only
        // negatives are rejected here.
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
     * Compares two measurements based on their ID.
     * 
     * @param m_measurement
     *            the measurement to compare with.
     * @return the value 0 if the ID of this measurement is identical to the ID of the specified measurement, -1
     *         otherwise.
     * @throws IllegalArgumentException
     *             if the parameter 'm_measurement' is null.
     */
    @Override
    public int compareTo(final Measurement m_measurement) throws IllegalArgumentException {
        // This ordering only tells equal from not equal: it returns 0 or -1 and never 1, so
        // a.compareTo(b) and b.compareTo(a) are both -1 for different ids. Sorting with this
        // natural order gives no meaningful sequence, which is why distance sorting goes through a
        // separate comparator.
        int result = -1;
        if (m_measurement == null) {
            String message = "The parameter 'm_measurement' is null";
            log.error(message);
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[]{"m_measurement"}));
        } else if (this.id == m_measurement.getId()) {
            result = 0;
        }
        return result;
    }
    
    /**
     * Compares two measurements based on their ID.
     * 
     * @param m_measurementObject
     *            the measurement to compare with.
     * @return the value true if the ID of this measurement is identical to the ID of the specified measurement, false
     *         otherwise.
     */
    @Override
    public boolean equals(final Object m_measurementObject) {
        boolean isEqual = false;
        if (this == m_measurementObject) {
            isEqual = true;
        } else if (!(m_measurementObject instanceof Measurement)) {
            isEqual = false;
        } else {
            Measurement measurementToCompare = (Measurement) m_measurementObject;
            // Equality rests on the id alone, so two measurements with the same id but different
            // distance, duration or heart rate are equal. This keeps equals consistent with
            // hashCode, which also uses only the id.
            isEqual = (this.compareTo(measurementToCompare) == 0);
        }
        return isEqual;
    }
    
    /**
     * Returns the hash code of this measurement. The hash code is the hash code of the ID of the current measurement.
     * 
     * @return the hash code of this measurement.
     */
    @Override
    public int hashCode() {
        // The id is boxed to use Long.hashCode, which folds the high and low 32 bits together, so
        // ids that differ only in their upper bits still hash differently.
        Long longId = this.id;
        return longId.hashCode();
    }
    
    /**
     * Returns a list of measurements, built from the initial list of measurements. Each measurement in the list of
     * parameters is averaged with its neighbours around, and the number of neighbours depends of the parameter
     * 'm_nbValues'.<br>
     * For example, a list of 4 measurements is sent, and the parameter 'm_nbValues' is set to 1. The algorithm will
     * average the distance in the following way:
     * <ul>
     * <li>the distance of the result's first measurement is equal to the average of the distance of the input first and
     * second measurement,</li>
     * <li>the distance of the result's second measurement is equal to the average of the distance of the input first,
     * second and third measurement,</li>
     * <li>the distance of the result's third measurement is equal to the average of the distance of the input second,
     * third and fourth measurement,</li>
     * <li>the distance of the result's fourth measurement is equal to the average of the distance of the input third and
     * fourth measurement.</li>
     * </ul>
     * 
     * @param m_measurements
     *            the measurements of the workout.
     * @param m_nbValues
     *            the number of neighbouring measurements on each side averaged with each measurement.
     * @return the measurements resulted from the average of the initial measurements.
     * @throws IllegalArgumentException
     *             if the parameter 'm_measurements' is null.
     */
    public static List<Measurement> getAverageMeasurements(final List<Measurement> m_measurements,
            final int m_nbValues) throws IllegalArgumentException {
        // A new list and new Measurement objects are built, so the input list and its elements are
        // left untouched; each result keeps the source id, workout, duration and heart rate and
        // only the distance is smoothed.
        List<Measurement> averageMeasurements = new ArrayList<Measurement>();
        if (null == m_measurements) {
            String message = "The parameter 'm_measurements' is null";
            log.error(message);
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[]{"m_measurements"}));
        } else {
            // The list of measurements is expected not to be empty.
            assert (m_measurements.size() > 0);
            // The interval must be positive.
            assert (m_nbValues >= 0);
            
            // On first loop, 'currentMeasurement' is the first measurement of the workout. On second loop,
            // 'currentMeasurement' is the second measurement of the workout, etc.
            for (int currentMeasurementPosition = 0; currentMeasurementPosition < m_measurements.size(); 
            currentMeasurementPosition++) {
                // Sum of the distances and number of values to average.
                int averageValue = 0;
                // The counter is needed because windows near the ends are shorter. With 5 items
                // and m_nbValues 2, index 0 averages 3 values, index 1 averages 4, and index 2
                // averages 5.
                short nbValuesToAverage = 0;
                // The algorithm explains itself if you take the example: the caller wants to average the first (index
                // 0), second (index1) and third (index2) values of the list. Then he will set the parameter
                // 'm_nbValues' to 1. As a consequence, on first iteration on the 'for' loop, the 'current' parameter
                // is 0. The algorithm adds the value at index 0 to the average value, then adds also the value at
                // index 1, and will add also the value at index -1 ! To protect against this case, the algorithm
                // verifies that nbValuesPosition is not lower than 0. Another problem arises when the caller want to
                // average the last 3 values for example. To protect against this case, the algorithm verifies that
                // nbValuePosition is not higher than the number of elements of the list.
                for (int nbValuesPosition = 0 - m_nbValues; nbValuesPosition <= m_nbValues; nbValuesPosition++) {
                    // Check if we are in the range.
                    if ((currentMeasurementPosition + nbValuesPosition) >= 0 && 
                            (currentMeasurementPosition + nbValuesPosition) < m_measurements.size()) {
                        // The sum is an int, so a large window of large distances can overflow
                        // before the division. The window always includes the current position, so
                        // for m_nbValues >= 0 the divisor below is never 0.
                        averageValue += m_measurements.get(currentMeasurementPosition + nbValuesPosition).getDistance();
                        nbValuesToAverage++;
                    }
                }
                
 
                // The output keeps the input order one-for-one, so result index i always
                // corresponds to input index i.
                Measurement currentMeasurement = m_measurements.get(currentMeasurementPosition);
                // The distance to set will be the average value.
                // Note: the distance is truncated by the integer division.
                Measurement newMeasurement = new Measurement(currentMeasurement.getId(), currentMeasurement
                        .getWorkout(), averageValue / nbValuesToAverage, currentMeasurement.getDuration(),
                        currentMeasurement.getHeartRate());
                // Distances 10, 20, 31 with m_nbValues 1 give 15, 20 and 25: (10+20)/2,
                // (10+20+31)/3 = 20 after truncation, and (20+31)/2 = 25.
                averageMeasurements.add(newMeasurement);
            }
        }
        return averageMeasurements;
    }
    
    /**
     * This method returns the measurement where the athlete's distance is the minimum of all the measurements. The
     * algorithm of the minimum function is the following:
     * <ul>
     * <li>The algorithm calculates the average distance of the given measurements.</li>
     * <li>Then it keeps only the measurements whose distance is in the interval [80% of average;120% of
     * average].</li>
     * <li>Then it keeps the lowest value of this list, or the lowest value of the initial list if no measurement was
     * kept.</li>
     * </ul>
     * 
     * @param m_measurements
     *            the base list of measurements.
     * @return the measurement having the lowest distance value among the given list of measurements.
     * @throws IllegalArgumentException
     *             if the parameter 'm_measurements' is null or empty.
     */
    public static Measurement getMinMeasurement(final List<Measurement> m_measurements) 
    throws IllegalArgumentException {
        Measurement minMeasurement;
        // The sum is kept in a long so that adding many int distances does not overflow.
        long totalDistance = 0;
        List<Measurement> measurements = new ArrayList<Measurement>();
        if (null == m_measurements) {
            String message = "The parameter 'm_measurements' is null";
            log.error(message);
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[]{"m_measurements"}));
        } else if (m_measurements.isEmpty()) {
            String message = "The list of measurements is empty";
            log.error(message);
            throw new IllegalArgumentException(Engine.getI18nMessage("EmptyListMeasurements"));
        } else {
            // We first get the average distance of the list.
            for (Measurement measurement : m_measurements) {
                totalDistance += measurement.getDistance();
            }
            // The long total is divided before the cast to int. For example, distances 100, 90,
            // 300 give a total of 490 and an average of 163.
            int averageDistance = (int) (totalDistance / m_measurements.size());
            // We then build a new list of the retained measurements.
            for (Measurement measurement : m_measurements) {
                // Only retain the element in the new list if the distance of this element is in
                // the range [80%,120%] of the average.
                if (measurement.getDistance() >= 0.8 * averageDistance 
                        && measurement.getDistance() <= 1.2 * averageDistance) {
                    measurements.add(measurement);
                }
            }
            // Get the minimum distance of the list.
            // Note: if the new list is empty, simply get the minimum of the base list.
         
            if (measurements.size() > 0) {
                // The minimum is taken only among values close to the average, so an outlier far
                // below it, such as a stray 0, is not picked when at least one value falls inside
                // the band.
                minMeasurement = Collections.min(measurements, 
                        new MeasurementComparatorDistanceAscending());
            } else {
                // The fallback on the full list means a result is always returned for a non-empty
                // input. In the example above all values lie outside the band, so the 90
                // measurement is returned.
                minMeasurement = Collections.min(m_measurements, 
                        new MeasurementComparatorDistanceAscending());
            }
        }
        return minMeasurement;
    }
}
