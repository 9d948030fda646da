package org.sollavik.engine.entities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.Distance;
import org.sollavik.engine.DistanceUnit;
import org.sollavik.engine.Engine;
import org.sollavik.engine.SnapshotEvent;
import org.sollavik.engine.SnapshotType;
import org.sollavik.engine.Time;
import org.sollavik.engine.comparators.MeasurementComparatorDurationAscending;
import org.sollavik.engine.db.WorkoutDAO;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;

public final class Workout implements Comparable<Workout>
{

    // Private attributes of the Workout
    private long        id;
    private DateTime    importedOn;
    private String      name;
    private DateTime    date;
    private int         distance;
    private int         duration;
    private short       calories;
    private String      comments;
    private short       interval;
    private short       heartRate;

    // Workout logger
    private static final Logger log = Logger.getLogger(Workout.class.getName());

    /**
     * The constructor
     *
     * @param m_id              The ID of the Workout
     * @param m_importedOn      The DateTime the Workout was imported
     * @param m_name            The name of the Workout
     * @param m_date            The DateTime of the Workout
     * @param m_distance        The distance of the Workout
     * @param m_duration        The duration of the Workout
     * @param m_calories        The calories of the Workout
     * @param m_heartRate       The average heart rate of the Workout
     * @param m_comments        The comments of the Workout
     * @param m_interval        The logging interval of the Workout
     */
    public Workout(final long m_id,
                   final DateTime m_importedOn,
                   final String m_name,
                   final DateTime m_date,
                   final int m_distance,
                   final int m_duration,
                   final short m_calories,
                   final short m_heartRate,
                   final String m_comments,
                   final short m_interval) throws IllegalArgumentException
    {
        // Setting the attributes of the Workout
        setId(m_id);
        // Each setter validates its argument, so a Workout is never built with a null date or
        // name, negative numbers or an interval of 0 or less.
        setImportedOn(m_importedOn);
        setName(m_name);
        setDate(m_date);
        setDistance(m_distance);
        setDuration(m_duration);
        setCalories(m_calories);
        setHeartRate(m_heartRate);
        setComments(m_comments);
        setInterval(m_interval);
    }

    /**
     * Returns the ID of the Workout.
     *
     * @return The ID of the Workout.
     */
    public long getId()
    {
        return id;
    }

    /**
     * Sets the ID of the Workout.
     *
     * @param m_id The ID of the Workout.
     */
    public void setId(final long m_id)
    {
        id = m_id;
    }

    /**
     * Returns the DateTime the Workout was imported.
     *
     * @return The DateTime the Workout was imported.
     */
    public DateTime getImportedOn()
    {
        assert importedOn != null;

        return importedOn;
    }

    /**
     * Sets the DateTime the Workout was imported.
     *
     * @param m_importedOn The DateTime the Workout was imported.
     * @throws IllegalArgumentException If the argument 'm_importedOn' is null.
     */
    public void setImportedOn(final DateTime m_importedOn) throws IllegalArgumentException
    {
        // The m_importedOn argument must not be null.
        if (m_importedOn == null)
        {
            log.error("The parameter 'm_importedOn' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[]{"m_importedOn"}));
        }

        importedOn = m_importedOn;
    }

    /**
     * Returns the name of the Workout.
     *
     * @return The name of the Workout.
     */
    public String getName()
    {
        assert name != null;
        assert name.length() <= 100;

        return name;
    }

    /**
     * Sets the name of the Workout.
     *
     * @param m_name The name of the Workout.
     * @throws IllegalArgumentException If the argument 'm_name' is null.
     * @throws IllegalArgumentException If the length of the parameter 'm_name' is bigger than 100.
     */
    public void setName(final String m_name) throws IllegalArgumentException
    {
        // The name of the Workout cannot be null
        if (m_name == null)
        {
            log.error("The parameter 'm_name' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[]{"m_name"}));
        }

        // The name of the Workout must not have more than 100 characters
        if (m_name.length() > 100)
        {
            log.error("The parameter 'm_name' has more than 100 characters");
            throw new IllegalArgumentException(Engine.getI18nMessage("InvalidArgumentException",
                    new Object[]{"m_name"}));
        }

        name = m_name;
    }

    /**
     * Returns the DateTime of the Workout.
     *
     * @return The DateTime of the Workout.
     */
    public DateTime getDate()
    {
        assert date != null;

        return date;
    }

    /**
     * Sets the DateTime of the Workout.
     *
     * @param m_date The DateTime of the Workout.
     * @throws IllegalArgumentException If the argument 'm_date' is null.
     */
    public void setDate(final DateTime m_date) throws IllegalArgumentException
    {
        // Setting the DateTime of the Workout
        if (m_date == null)
        {
            log.error("The parameter 'm_date' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[]{"m_date"}));
        }

        date = m_date;
    }

    /**
     * Returns the distance of the workout.
     *
     * @return The distance of the Workout.
     */
    public int getDistance()
    {
        assert distance >= 0;

        return distance;
    }

    /**
     * Sets the distance of the Workout.
     *
     * @param m_distance The distance of the Workout.
     * @throws IllegalArgumentException If the argument 'm_distance' is less than 0.
     */
    public void setDistance(final int m_distance) throws IllegalArgumentException
    {
        // Setting the distance of the Workout
        if (m_distance < 0)
        {
            log.error("The parameter 'm_distance' is less than 0");
            throw new IllegalArgumentException(Engine.getI18nMessage("InvalidArgumentException",
                    new Object[]{"m_distance"}));
        }

        distance = m_distance;
    }

    /**
     * Returns the duration of the Workout in seconds.
     *
     * @return The duration of the Workout.
     */
    public int getDuration()
    {
        assert duration >= 0;

        return duration;
    }

    /**
     * Sets the duration of the Workout in seconds.
     *
     * @param m_duration The duration of the Workout in seconds.
     * @throws IllegalArgumentException If the argument 'm_duration' is less than 0.
     */
    public void setDuration(final int m_duration) throws IllegalArgumentException
    {
        // Setting the duration of the Workout
        if (m_duration < 0)
        {
            log.error("The parameter 'm_duration' is less than 0");
            throw new IllegalArgumentException(Engine.getI18nMessage("InvalidArgumentException",
                    new Object[]{"m_duration"}));
        }

        duration = m_duration;
    }

    /**
     * Returns the calories of the Workout.
     *
     * @return The calories of the Workout.
     */
    public short getCalories()
    {
        assert calories >= 0;

        return calories;
    }

    /**
     * Sets the calories of the Workout.
     *
     * @param m_calories The calories of the Workout.
     * @throws IllegalArgumentException If the argument 'm_calories' is less than 0.
     */
    public void setCalories(final short m_calories) throws IllegalArgumentException
    {
        // Setting the calories of the Workout
        if (m_calories < 0)
        {
            log.error("The parameter 'm_calories' is less than 0");
            throw new IllegalArgumentException(Engine.getI18nMessage("InvalidArgumentException",
                    new Object[]{"m_calories"}));
        }

        calories = m_calories;
    }

    /**
     * Returns the average heart rate of the Workout.
     *
     * @return The average heart rate of the Workout.
     */
    public short getHeartRate()
    {
        assert heartRate >= 0;

        return heartRate;
    }

    /**
     * Sets the average heart rate of the Workout.
     *
     * @param m_heartRate The average heart rate of the Workout.
     * @throws IllegalArgumentException If the argument 'm_heartRate' is less than 0.
     */
    public void setHeartRate(final short m_heartRate) throws IllegalArgumentException
    {
        // Setting the average heart rate of the Workout
        if (m_heartRate < 0)
        {
            log.error("The parameter 'm_heartRate' is less than 0");
            throw new IllegalArgumentException(Engine.getI18nMessage("InvalidArgumentException",
                                               new Object[]{"m_heartRate"}));
        }

        heartRate = m_heartRate;
    }

    /**
     * Returns the comments of the Workout.
     *
     * @return The comments of the Workout.
     */
    public String getComments()
    {
        assert comments != null;
        assert comments.length() <= 2000;

        return comments;
    }

    /**
     * Sets the comments of the Workout.
     *
     * @param m_comments The comments of the Workout.
     * @throws IllegalArgumentException If the argument 'm_comments' is null.
     * @throws IllegalArgumentException If the length of the parameter 'm_comments' is bigger than 2000.
     */
    public void setComments(final String m_comments) throws IllegalArgumentException
    {
        // The comments of the Workout cannot be null
        if (m_comments == null)
        {
            log.error("The parameter 'm_comments' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                                               new Object[]{"m_comments"}));
        }

        // The comments of the Workout must not have more than 2000 characters
        if (m_comments.length() > 2000)
        {
            log.error("The parameter 'm_comments' has more than 2000 characters");
            throw new IllegalArgumentException(Engine.getI18nMessage("InvalidArgumentException",
                                               new Object[]{"m_comments"}));
        }

        // Setting the comments of the Workout
        comments = m_comments;
    }

    /**
     * Returns the logging interval of the Workout in seconds.
     *
     * @return The logging interval of the Workout in seconds.
     */
    public short getInterval()
    {
        assert interval >= 0;

        return interval;
    }

    /**
     * Sets the logging interval of the Workout in seconds.
     *
     * @param m_interval The logging interval of the Workout in seconds.
     * @throws IllegalArgumentException If the argument 'm_interval' is less than or equal to 0.
     */
    public void setInterval(final short m_interval) throws IllegalArgumentException
    {
        // Setting the logging interval of the Workout
        if (m_interval <= 0)
        {
            log.error("The parameter 'm_interval' is less than 0");
            throw new IllegalArgumentException(Engine.getI18nMessage("InvalidArgumentException",
                                               new Object[]{"m_interval"}));
        }

        interval = m_interval;
    }

    /**
     * This method saves the current Workout as XML file. To grab the database informations (like the Snapshots and Measurements)
     * the Workout DAO will be used.
     *
     * @param m_xmlFile The place where a XML representation of the Workout should be saved.
     * @param m_workoutDAO The Workout DAO which should be used as source.
     * @throws FileNotFoundException If the file for the XML file couldn't be created.
     * @throws UnsupportedEncodingException If the encoding is not supported.
     * @throws IOException If there was something wrong with the IO.
     * @throws WorkoutDAOSysException If there was a internal error of the Workout DAO.
     */
    @SuppressWarnings({"ConstantConditions", "deprecation", "StringBufferMayBeStringBuilder"})
    public void saveAsXML(final File m_xmlFile, final WorkoutDAO m_workoutDAO) throws  FileNotFoundException,
                                                                                       UnsupportedEncodingException,
                                                                                       IOException,
                                                                                       WorkoutDAOSysException
    {
        // Helper variables
        boolean hasHRS = false;

        // The XML document which will be generated
        final Document workoutDocument = DocumentHelper.createDocument();

        // -----------------------
        // Adding the main Elements
        // -----------------------

        // The root element
        final Element sportsDataEle = workoutDocument.addElement("sportsData");

        // The version of the workout format
        final Element versEle = sportsDataEle.addElement("vers");
        // Format version written into every file; readers of this XML rely on it to pick the
        // layout.
        versEle.setText("2");

        // Adding element for the global data of this workout
        final Element runSummaryEle = sportsDataEle.addElement("runSummary");

        // Adding the name of the workout
        final Element workoutNameEle = runSummaryEle.addElement("workoutName");
        // Name and comments go into CDATA so their characters need no escaping; both are non-null
        // after the setters.
        workoutNameEle.addCDATA(name);

        // Adding the comments of the workout
        final Element workoutComments = runSummaryEle.addElement("comments");
        workoutComments.addCDATA(comments);

        // Adding the time of the workout
        final Element workoutTimeEle = runSummaryEle.addElement("time");
        // The same timestamp string is reused for startTime below, so both elements always agree.
        // The offset is always written as +hh:mm, also for UTC, as Time.getDate reads it
        final String dateStr = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").print(date);
        workoutTimeEle.setText(dateStr);

        // Adding the duration of the workout
        final Element durationEle = runSummaryEle.addElement("duration");
        durationEle.setText(String.valueOf(duration));

        // Adding the duration string of the workout
        final Element durationStringEle = runSummaryEle.addElement("durationString");
        durationStringEle.setText(Time.getDurationInMinutesSecondsWithColon(duration));

        // Adding the distance of the workout
        final Element distanceEle = runSummaryEle.addElement("distance");
        distanceEle.addAttribute("unit", "km");
        // The unit preference is global state: it is switched to kilometres so the distance,
        // distance string and pace come out in km, and restored afterwards. If any call in between
        // throws, the user's unit stays on kilometres.
        final DistanceUnit distanceUnitBackup = Configuration.getDistanceUnit();
        Configuration.setDistanceUnit(DistanceUnit.KILOMETER);
        distanceEle.setText(String.valueOf(Distance.getDistanceInPreferedUnit(distance)));

        // Adding the distance string of the workout
        final Element distanceStringEle = runSummaryEle.addElement("distanceString");
        distanceStringEle.setText(Distance.getFormattedDistanceInPreferedUnit(distance));

        // The pace of the workout
        final Element paceEle = runSummaryEle.addElement("pace");
        paceEle.setText(Distance.getFormattedPaceInMinutesPerPreferedUnit(distance, duration));
        Configuration.setDistanceUnit(distanceUnitBackup);

        // The calories of the workout
        final Element caloriesEle = runSummaryEle.addElement("calories");
        caloriesEle.setText(String.valueOf(calories));

        // The heartrate
        if (heartRate != 0)
        {
            hasHRS = true;
            final Element heartRateEle = runSummaryEle.addElement("heartrate");
            final Element heartRateAverageEle = heartRateEle.addElement("average");
            heartRateAverageEle.setText(String.valueOf(heartRate));
        }

        // The battery level
        final Element batteryEle = runSummaryEle.addElement("battery");
        // These elements are written with empty or fixed placeholder content because the Workout
        // holds no such data, but the format expects the elements to be present.
        batteryEle.setText("");

        // The steps
        final Element stepCountsEle = runSummaryEle.addElement("stepCounts");
        final Element walkBeginEle = stepCountsEle.addElement("walkBegin");
        walkBeginEle.setText("0");
        final Element walkEndEle = stepCountsEle.addElement("walkEnd");
        walkEndEle.setText("0");
        final Element runBeginEle = stepCountsEle.addElement("runBegin");
        runBeginEle.setText("0");
        final Element runEndEle = stepCountsEle.addElement("runEnd");
        runEndEle.setText("0");

        // Template information
        final Element templateEle = sportsDataEle.addElement("template");
        {
            final Element templateIDEle = templateEle.addElement("templateID");
            templateIDEle.setText("8D495DCE");

            final Element templateNameEle = templateEle.addElement("templateName");
            templateNameEle.addCDATA(Configuration.APPLICATION_NAME);
        }

        // Target information
        final Element goalEle = sportsDataEle.addElement("goal");
        {
            // Adding the type of the target
            goalEle.addAttribute("type", "");

            // Adding the target value
            goalEle.addAttribute("value", "");

            // Adding the target unit
            goalEle.addAttribute("unit", "");
        }

        // User information
        final Element userInfoEle = sportsDataEle.addElement("userInfo");
        {
            final Element empedIDEle = userInfoEle.addElement("empedID");
            empedIDEle.setText("XXXXXXXXXXX");

            final Element weightEle = userInfoEle.addElement("weight");
            weightEle.setText("");

            final Element deviceEle = userInfoEle.addElement("device");
            deviceEle.setText(Configuration.APPLICATION_NAME);

            final Element calibrationEle = userInfoEle.addElement("calibration");
            calibrationEle.setText("");
        }

        // The start time of the workout
        final Element startTimeEle = sportsDataEle.addElement("startTime");
        // startTime repeats the workout time computed above.
        startTimeEle.setText(dateStr);

        // The snapshots
        for (final SnapshotType snapshotType : SnapshotType.values())
        {
            final List<Snapshot> snapshots = m_workoutDAO.getSnapshots(id, snapshotType);
            if (snapshots.size() > 0)
            {
                final Element snapShotListEle = sportsDataEle.addElement("snapShotList");
                snapShotListEle.addAttribute("snapShotType", snapshotType.name());
                for (final Snapshot snapshot : snapshots)
                {
                    final Element snapShotEle = snapShotListEle.addElement("snapShot");
                    // The event attribute is omitted for snapshots with no event.
                    if (snapshot.getEvent() != SnapshotEvent.noEvent)
                    {
                        snapShotEle.addAttribute("event", snapshot.getEvent().name());
                    }

                    // Duration of the snapshot
                    final Element snapShotDurationEle = snapShotEle.addElement("duration");
                    snapShotDurationEle.setText(String.valueOf(snapshot.getDuration()));

                    // Distance of the snapshot
                    Configuration.setDistanceUnit(DistanceUnit.KILOMETER);
                    final Element snapShotDistanceEle = snapShotEle.addElement("distance");
                    snapShotDistanceEle.setText(String.valueOf(Distance.getDistanceInPreferedUnit(snapshot.getDistance())));
                    Configuration.setDistanceUnit(distanceUnitBackup);

                    // Pace of the snapshot
                    final Element snapShotPaceEle = snapShotEle.addElement("pace");
                    snapShotPaceEle.setText(String.valueOf(snapshot.getPace()));

                    // Heart rate (if available)
                    if (hasHRS)
                    {
                        final Element snapShotHeartRateEle = snapShotEle.addElement("bpm");
                        snapShotHeartRateEle.setText(String.valueOf(snapshot.getHeartRate()));
                    }
                }
            }
        }

        // The logged data
        final Element extendedDataListEle = sportsDataEle.addElement("extendedDataList");
        {
            // Adding the logged distance
            final Element extendedDataDistanceEle = extendedDataListEle.addElement("extendedData");
            extendedDataDistanceEle.addAttribute("dataType", "distance");
            extendedDataDistanceEle.addAttribute("intervalType", "time");
            extendedDataDistanceEle.addAttribute("intervalUnit", "s");
            // The logging interval becomes the spacing between consecutive values of the series;
            // it is always positive because setInterval rejects 0 and below.
            extendedDataDistanceEle.addAttribute("intervalValue", String.valueOf(interval));

            final StringBuilder extendedDataDistance = new StringBuilder();
            BigDecimal measurementDistance = BigDecimal.ZERO;
            // Measurements are loaded once by workout ID and drive both the distance and
            // heart-rate series.
            final List<Measurement> measurements = m_workoutDAO.getMeasurements(id);

            final StringBuilder extendedDataHeartRate = new StringBuilder();

            // Check if we have measurements in the list
            if (!measurements.isEmpty())
            {
                // Sort the measurements by their duration
                Collections.sort(measurements, new MeasurementComparatorDurationAscending());
                // The series start with the sample at the start of the run, which the importers skip
                extendedDataDistance.append("0.0000, ");
                extendedDataHeartRate.append("0, ");

                final Iterator<Measurement> measurementIterator = measurements.iterator();
                while (measurementIterator.hasNext())
                {
                    final Measurement measurement = measurementIterator.next();

                    // Adding the accumulated distance up to this measurement
                    measurementDistance = measurementDistance.add(new BigDecimal((measurement.getDistance() / 10000.0)));
                    // Each measurement's distance is added to a running total, so every value in
                    // the list is the cumulative distance in km, not the distance of that
                    // interval. With divisor 10000, raw distances 5000 and 5000 give "0.0000,
                    // 0.5000, 1.0000".
                    extendedDataDistance.append(measurementDistance.setScale(4, BigDecimal.ROUND_HALF_EVEN).toString());

                    // Adding the heart rate of the measurement
                    extendedDataHeartRate.append(measurement.getHeartRate());

                    // Check if there are still items left in the measurement list
                    if (measurementIterator.hasNext())
                    {
                        // Add the comma as separator
                        extendedDataDistance.append(", ");
                        extendedDataHeartRate.append(", ");
                    }
                }
            }

            // Setting the distances of the workout
            extendedDataDistanceEle.setText(extendedDataDistance.toString());

            // Adding the logged heart rate
            if (hasHRS)
            {
                final Element extendedDataHeartRateEle = extendedDataListEle.addElement("extendedData");
                extendedDataHeartRateEle.addAttribute("dataType", "heartRate");
                extendedDataHeartRateEle.addAttribute("intervalType", "time");
                extendedDataHeartRateEle.addAttribute("intervalUnit", "s");
                extendedDataHeartRateEle.addAttribute("intervalValue", String.valueOf(interval));
                extendedDataHeartRateEle.setText(extendedDataHeartRate.toString());
            }
        }

        // Write the file, create a output stream, a pretty formatted output format and a XML writer
        final FileOutputStream fos = new FileOutputStream(m_xmlFile);
        try {
            final OutputFormat format = OutputFormat.createPrettyPrint();
            final XMLWriter writer = new XMLWriter( fos, format );
            writer.write( workoutDocument );
            writer.flush();
            writer.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Compares the current workout with the workout passed as parameter w.r.t. their ID's.
     *
     * @param m_workout The workout to compare with.
     * @return -1 for a lower ID, 0 for being equals, 1 for a greater ID.
     * @throws IllegalArgumentException If the argument 'm_workout' is null.
     */
    @Override
    public int compareTo(final Workout m_workout) throws IllegalArgumentException
    {
        // The parameter cannot be null
        if (m_workout == null)
        {
            log.error("The parameter 'm_workout' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[]{"m_workout"}));
        }

        // Returning information if the Workouts are equals
        if (this.id == m_workout.getId())
        {
            return 0;
        }

        // Return the order of the IDs.
        return this.id < m_workout.getId() ? -1 : 1;
    }

    /**
     * Returns the fact if the Workout is equal to a Workout to compare.
     *
     * @param m_workoutObject The workout to compare.
     * @return The fact if the Workout is equal to a Workout to compare.
     */
    @Override
    @SuppressWarnings("NonFinalFieldReferenceInEquals")
    public boolean equals(final Object m_workoutObject)
    {
        if (this == m_workoutObject) // If comparing an object with itself
        {
            return true;
        }

        if (!(m_workoutObject instanceof Workout)) // If the object cannot be parsed into a workout, return false
        {
            return false;
        }

        // Type cast the object
        final Workout workoutToCompare = (Workout)m_workoutObject;

        // Equality is delegated to compareTo, so it uses the ID alone, matching hashCode.
        return this.compareTo(workoutToCompare) == 0;
    }

    /**
     * Returns the hashcode for the Workout object.
     *
     * @return The hashcode for the Workout object.
     */
    @Override
    @SuppressWarnings("UnnecessaryBoxing")
    public int hashCode()
    {
        // The hash is taken from the ID only, consistent with equals.
        final Long longId = this.id;

        return longId.hashCode();
    }

}
