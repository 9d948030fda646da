package org.sollavik.engine;

import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Node;
import org.joda.time.DateTime;
import org.sollavik.engine.db.WorkoutDAO;
import org.sollavik.engine.entities.Measurement;
import org.sollavik.engine.entities.Snapshot;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.DateFormatException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;

/**
 * This class implements the Importer interface by providing a way
 * to import a nikeplus document from local disk or web.
 * 
 */
public class NikePlusCom implements Importer {

    /**
     * The WorkoutDAO to use
     */
    private WorkoutDAO workoutDAO;

    /**
     * The Document to import
     */
    private Document nikePlusDocument;

    /**
     * The logger
     */
    private static final Logger log = Logger.getLogger(NikePlusCom.class
            .getName());

    /**
     * Constructor
     * @param m_nikePlusDocument the Document to import
     * @param m_workoutDAO the WorkoutDAO to use
     * @throws IllegalArgumentException if one of the arguments is null
     */
    @SuppressWarnings("synthetic-access")
    public NikePlusCom(Document m_nikePlusDocument, WorkoutDAO m_workoutDAO)
            throws IllegalArgumentException {
        if (m_nikePlusDocument == null) {
            log.error("The parameter 'm_nikePlusDocument' is null");
            throw new IllegalArgumentException(Engine
                    .getI18nMessage("NullArgumentException",
                            new Object[] { "m_nikePlusDocument" }));
        }
        if (m_workoutDAO == null) {
            log.error("The parameter 'm_workoutDAO' is null");
            throw new IllegalArgumentException(Engine
                    .getI18nMessage("NullArgumentException",
                            new Object[] { "m_workoutDAO" }));
        }

        this.nikePlusDocument = m_nikePlusDocument;
        this.workoutDAO = m_workoutDAO;

        log.info(this.nikePlusDocument.asXML());
    }

    /**
     * Imports the workout - creates a Workout object.
     * <p>Parsing grammar:
     * <p>- workout name: sportsData/template/templateName
     * <p>- workout date: sportsData/startTime
     * <p>- workout distance: sportsData/runSummary/distance
     * <p>- workout duration: sportsData/runSummary/duration
     * <p>- workout calories: sportsData/runSummary/calories
     * <p>- workout average heart rate: sportsData/runSummary/heartrate/average
     * <p>- measurement interval: sportsData/extendedDataList/extendedData[@dataType='distance']/@intervalValue
     * <p>- workout comments: set to an empty string
     * @return the Workout created by the method
     * @throws NumberFormatException if the string value can not be parse into an integer
     * @throws WorkoutDAOSysException a system error has occured
     * @throws DateFormatException if date can't be properly parsed
     */
    private Workout importWorkout() throws NumberFormatException,
            WorkoutDAOSysException, DateFormatException {
        // the Workout to create
        Workout workout;

        // the workout id will be set by the Data Access Object
        long workoutId = 0;
        // the workout imported on date will be set at the java machine's current time
        DateTime workoutImportedOn = new DateTime();
        String workoutComments = "";

        String workoutName;
        DateTime workoutDate;
        int workoutDistance;
        int workoutDuration;
        short workoutCalories;
        short workoutHeartRate;
        short measurementInterval;

        String workoutStringTemp;
        int i; // int for parsing

        // getting the workout name
        // schema: sportsData/template/templateName
        Node workoutNameNode = this.nikePlusDocument
                .selectSingleNode("//sportsData/template/templateName");
        if (workoutNameNode != null) { // exists
            workoutName = workoutNameNode.getStringValue();
        } else {
            // Workout
            workoutName = Engine.getI18nMessage("Workout");
        }
        assert workoutName != null;

        // getting the workout date
        // schema: sportsData/startTime
        Node workoutDateNode = this.nikePlusDocument
                .selectSingleNode("//sportsData/startTime");
        // Date, distance, duration and calories are required. With assertions disabled, a missing
        // element surfaces as a NullPointerException on the next line.
        assert workoutDateNode != null;
        workoutStringTemp = workoutDateNode.getStringValue();
        assert workoutStringTemp != null;
        workoutDate = Time.getDate(workoutStringTemp);
        assert workoutDate != null;

        // getting the workout distance
        // schema: sportsData/runSummary/distance
        Node workoutDistanceNode = this.nikePlusDocument
                .selectSingleNode("//sportsData/runSummary/distance");
        assert workoutDistanceNode != null;
        workoutStringTemp = workoutDistanceNode.getStringValue();
        assert workoutStringTemp != null;
        workoutDistance = Distance.getDecimeterDistance(workoutStringTemp);
        assert workoutDistance >= 0;

        // getting the workout duration
        // schema: sportsData/runSummary/duration
        Node workoutDurationNode = this.nikePlusDocument
                .selectSingleNode("//sportsData/runSummary/duration");
        assert workoutDurationNode != null;
        workoutStringTemp = workoutDurationNode.getStringValue();
        assert workoutStringTemp != null;
        // we are discarding the decimal value, if any
        i = workoutStringTemp.indexOf(".");
        if (i >= 0) {
            workoutStringTemp = workoutStringTemp.substring(0, i);
        }
        // The value is truncated toward zero rather than rounded: "1234.9" becomes 1234. An empty
        // value throws NumberFormatException, unlike calories and heart rate, which fall back to
        // 0.
        workoutDuration = Integer.parseInt(workoutStringTemp);
        assert workoutDuration >= 0;

        // getting the workout calories
        // schema: sportsData/runSummary/calories
        Node workoutCaloriesNode = this.nikePlusDocument
                .selectSingleNode("//sportsData/runSummary/calories");
        assert workoutCaloriesNode != null;
        workoutStringTemp = workoutCaloriesNode.getStringValue();
        assert workoutStringTemp != null;
        // we are discarding the decimal value, if any
        if (workoutStringTemp.compareTo("") != 0) {
            i = workoutStringTemp.indexOf(".");
            if (i >= 0) {
                workoutStringTemp = workoutStringTemp.substring(0, i);
            }
            // parseShort limits calories to 32767; a larger value throws NumberFormatException.
            workoutCalories = Short.parseShort(workoutStringTemp);
            assert workoutCalories >= 0;
        } else {
            workoutCalories = 0;
        }

        // getting the workout average heart rate
        // schema: sportsData/runSummary/heartrate/average
        workoutHeartRate = 0;
        Node workoutHeartRateNode = this.nikePlusDocument
                .selectSingleNode("//sportsData/runSummary/heartrate/average");
        if (workoutHeartRateNode != null) {
            workoutStringTemp = workoutHeartRateNode.getStringValue();
            assert workoutStringTemp != null;
            // we are discarding the decimal value, if any
            i = workoutStringTemp.indexOf(".");
            if (i >= 0) {
                workoutStringTemp = workoutStringTemp.substring(0, i);
            }
            // A value such as ".5" becomes empty after truncation and leaves the heart rate at 0.
            if (workoutStringTemp.compareTo("") != 0) {
                workoutHeartRate = Short.parseShort(workoutStringTemp);
            }
        }

        // getting the workout measurement interval
        // schema: sportsData/extendedDataList/extendedData[@dataType='distance']/@intervalValue
        // we suppose each extended data list element will have the same interval value
        measurementInterval = 10;
        // Without a distance extendedData element the interval stays 10. The same element drives
        // importMeasurements, which then saves no measurements.
        Node distanceExtendedDataNode = this.nikePlusDocument
                .selectSingleNode("//sportsData/extendedDataList/extendedData[@dataType='distance']");
        if (distanceExtendedDataNode != null) {
            workoutStringTemp = distanceExtendedDataNode
                    .valueOf("@intervalValue");
            assert workoutStringTemp != null;
            // we are discarding the decimal value, if any
            i = workoutStringTemp.indexOf(".");
            if (i >= 0) {
                workoutStringTemp = workoutStringTemp.substring(0, i);
            }
            // valueOf returns "" for a missing attribute, and parseShort rejects it with
            // NumberFormatException even though the element exists.
            measurementInterval = Short.parseShort(workoutStringTemp);
        }

        // An IllegalArgumentException from the constructor or the DAO is rethrown as
        // AssertionError. That is an Error, so it is not caught by catch (Exception) blocks.
        // WorkoutDAOSysException passes through unchanged.
        try {
            // new Workout
            workout = new Workout(workoutId, workoutImportedOn, workoutName,
                    workoutDate, workoutDistance, workoutDuration,
                    workoutCalories, workoutHeartRate, workoutComments,
                    measurementInterval);

            // save the Workout to the local storage
            this.workoutDAO.saveWorkout(workout);
        } catch (IllegalArgumentException e) {
            // this should never happen
            log.error("The Workout to create is not valid", e);
            throw new AssertionError(
                    "This should never happen - method importWorkout() from class 'NikePlusCom': "
                            + e.getMessage());
        }

        assert workout != null;
        return workout;
    }

    /**
     * Imports the snapshots - creates Snapshot objects.
     * @param m_workout the Workout to start from (import only its snapshots)
     * @throws NumberFormatException if the string value can not be parse into an integer
     * @throws WorkoutDAOSysException a system error has occured
     */
    @SuppressWarnings("unchecked")
    private void importSnapshots(Workout m_workout)
            throws NumberFormatException, WorkoutDAOSysException {
        // the Snapshot to create
        Snapshot snapshot;

        // the snapshot id will be set by the Data Access Object
        long snapshotId = 0;
        // the snapshot's workout
        Workout snapshotWorkout;
        SnapshotEvent snapshotEvent;
        SnapshotType snapshotType;
        int snapshotDuration;
        int snapshotDistance;
        int snapshotPace;
        short snapshotHeartRate;

        // we have assumed that m_workout != null
        assert m_workout != null;
        snapshotWorkout = m_workout;

        String snapshotStringTemp;
        int i; // int for parsing

        // getting the snapshot list
        // schema: sportsData/snapShotList
        List<Node> listOfSnapshotsList = this.nikePlusDocument
                .selectNodes("//sportsData/snapShotList");
        assert ((listOfSnapshotsList != null) && (listOfSnapshotsList.size() >= 0));

        // Each snapShotList is processed on its own. A list without content is skipped before its
        // type attribute is read, so it needs no valid type.
        for (Node snapshotListNode : listOfSnapshotsList) {

            assert snapshotListNode != null;
            // TODO what can be done if there are no snapshots?
            if (snapshotListNode.hasContent()) {
                // getting the snapshot type
                // schema: sportsData/snapShotList/@snapShotType
                snapshotStringTemp = snapshotListNode
                        .valueOf("@snapShotType");
                assert snapshotStringTemp != null;
                snapshotType = SnapshotType.valueOf(snapshotStringTemp);
                assert snapshotType != null;

                // getting each snapshots of the list
                // schema: sportsData/snapShotList/snapShot
                List<Node> listOfSnapshots = snapshotListNode
                        .selectNodes("snapShot");
                assert ((listOfSnapshots != null) && (listOfSnapshots
                        .size() >= 0));
                for (Node snapshotNode : listOfSnapshots) {
                    assert snapshotNode != null;

                    // getting a snapshot event
                    // schema: sportsData/snapShotList/snapShot/@event
                    snapshotStringTemp = snapshotNode.valueOf("@event");
                    assert snapshotStringTemp != null;
                    // An empty or missing event attribute maps to noEvent instead of being looked
                    // up.
                    if (snapshotStringTemp.length() > 0) {
                        snapshotEvent = SnapshotEvent
                                .valueOf(snapshotStringTemp);
                    } else {
                        snapshotEvent = SnapshotEvent.noEvent;
                    }
                    assert snapshotEvent != null;

                    // getting a snapshot duration
                    // schema: sportsData/snapShotList/snapShot/duration
                    Node snapshotDurationNode = snapshotNode
                            .selectSingleNode("duration");
                    assert snapshotDurationNode != null;
                    snapshotStringTemp = snapshotDurationNode.getStringValue();
                    assert snapshotStringTemp != null;
                    // we are discarding the decimal value, if any
                    i = snapshotStringTemp.indexOf(".");
                    if (i >= 0) {
                        snapshotStringTemp = snapshotStringTemp.substring(0,
                                i);
                    }
                    snapshotDuration = Integer.parseInt(snapshotStringTemp);
                    assert snapshotDuration >= 0;

                    // getting a snapshot distance
                    // schema: sportsData/snapShotList/snapShot/distance
                    Node snapshotDistanceNode = snapshotNode
                            .selectSingleNode("distance");
                    assert snapshotDistanceNode != null;
                    snapshotStringTemp = snapshotDistanceNode.getStringValue();
                    assert snapshotStringTemp != null;
                    snapshotDistance = Distance
                            .getDecimeterDistance(snapshotStringTemp);
                    assert snapshotDistance >= 0;

                    // getting a snapshot pace
                    // schema: sportsData/snapShotList/snapShot/pace
                    Node snapshotPaceNode = snapshotNode
                            .selectSingleNode("pace");
                    // Pace and bpm are optional and default to 0, while duration and distance are
                    // required.
                    if (snapshotPaceNode != null) {
                        snapshotStringTemp = snapshotPaceNode.getStringValue();
                        assert snapshotStringTemp != null;
                        // we are discarding the decimal value, if any
                        i = snapshotStringTemp.indexOf(".");
                        if (i >= 0) {
                            snapshotStringTemp = snapshotStringTemp
                                    .substring(0, i);
                        }
                        snapshotPace = Integer.parseInt(snapshotStringTemp);
                    } else {
                        snapshotPace = 0;
                    }
                    assert snapshotPace >= 0;

                    // getting a snapshot heart rate
                    // schema: sportsData/snapShotList/snapShot/bpm
                    snapshotHeartRate = 0;
                    Node snapshotHeartRateNode = snapshotNode
                            .selectSingleNode("bpm");
                    if (snapshotHeartRateNode != null) {
                        snapshotStringTemp = snapshotHeartRateNode
                                .getStringValue();
                        assert snapshotStringTemp != null;
                        // we are discarding the decimal value, if any
                        i = snapshotStringTemp.indexOf(".");
                        if (i >= 0) {
                            snapshotStringTemp = snapshotStringTemp.substring(
                                    0, i);
                        }
                        snapshotHeartRate = Short
                                .parseShort(snapshotStringTemp);
                    }

                    // As in importWorkout, a rejected Snapshot becomes an AssertionError. It stops
                    // the remaining snapshots, and importMeasurements is never reached.
                    try {
                        // new Snapshot
                        snapshot = new Snapshot(snapshotId, snapshotWorkout,
                                snapshotType, snapshotEvent, snapshotDistance,
                                snapshotDuration, snapshotPace,
                                snapshotHeartRate);

                        // save the Snapshot to the local storage
                        this.workoutDAO.saveSnapshot(snapshot);
                    } catch (IllegalArgumentException e) {
                        // this should never happen
                        log.error("The Snapshot to create is not valid", e);
                        throw new AssertionError(
                                "This should never happen - method importSnapshot() from class 'NikePlusCom': "
                                        + e.getMessage());
                    }
                } // end for each snapshot
            } // end non empty snapshot list
        } // end for each snapshot list
    }

    /**
     * Imports measurements - creates Measurement objects.
     * There are multiple ways to retrieve measurements. For the moment, we support
     * extended data interval/list only.
     * @param m_workout the Workout to start from (import only its measurements)
     * @throws NumberFormatException if the string value can not be parse into an integer
     * @throws WorkoutDAOSysException a system error has occured
     */
    private void importMeasurements(Workout m_workout)
            throws NumberFormatException, WorkoutDAOSysException {
        // the Measurement to create
        Measurement measurement;

        // the measurement id will be set by the Data Access Object
        long measurementId = 0;
        // the measurement's workout
        Workout measurementWorkout;
        int measurementDistance;
        int measurementDuration;
        short measurementHeartRate;

        // we have assumed that m_workout != null
        assert m_workout != null;
        measurementWorkout = m_workout;

        String measurementStringTemp;
        int i; // loop counter
        int index; // int for parsing

        // use our own method to get the distance/heart rate values
        String[] extendedDataDistanceSplit;
        String[] extendedDataHeartRateSplit = null;
        short intervalValue;

        // useful for getting heart rate value
        boolean hasHRS = false;
        short lastValidHeartRate;
        short currentHeartRate;

        // getting the distance measurement list
        // schema: sportsData/extendedDataList/extendedData[@dataType='distance']
        Node extendedDataNode = this.nikePlusDocument
                .selectSingleNode("//sportsData/extendedDataList/extendedData[@dataType='distance']");
        // Interval type and unit are checked only by assertions. With assertions disabled, any
        // unit is treated as seconds by the duration formula below.
        if (extendedDataNode != null) { // a measurement list DOES exist
            // getting the interval type
            // schema: sportsData/extendedDataList/extendedData[@dataType='distance']/@intervalType
            assert (extendedDataNode.valueOf("@intervalType").compareTo("time") == 0);
            // getting the interval unit
            // schema: sportsData/extendedDataList/extendedData[@dataType='distance']/@intervalUnit
            assert (extendedDataNode.valueOf("@intervalUnit").compareTo("s") == 0);
            // getting the interval value
            // schema: sportsData/extendedDataList/extendedData[@dataType='distance']/@intervalValue
            measurementStringTemp = extendedDataNode.valueOf("@intervalValue");
            assert measurementStringTemp != null;
            // we are discarding the decimal value, if any
            index = measurementStringTemp.indexOf(".");
            if (index >= 0) {
                measurementStringTemp = measurementStringTemp.substring(0, index);
            }
            // The interval must fit in a short after truncation, e.g. "10.0" becomes 10. A missing
            // attribute gives "" and parseShort throws NumberFormatException.
            intervalValue = Short.parseShort(measurementStringTemp);
            assert intervalValue > 0;
            // The heart rate check below compares its raw attribute text with this truncated
            // string. Both intervals must therefore be written without a decimal part: "10.0"
            // truncates to "10" here and no longer equals the heart rate attribute "10.0".
            String intervalValueString = measurementStringTemp;

            // schema: sportsData/extendedDataList/extendedData[@dataType='distance']
            // inject and split the distance values
            measurementStringTemp = extendedDataNode.getStringValue();
            assert measurementStringTemp != null;
            // split drops trailing empty strings, so a trailing comma adds no entry. An empty text
            // yields one empty entry and therefore no measurements.
            extendedDataDistanceSplit = measurementStringTemp.split(",");
            // if everything is allright, the length should be at least 1
            assert extendedDataDistanceSplit.length > 0;

            // getting heart rate values as well, if they exist
            // schema: sportsData/extendedDataList/extendedData[@dataType='heartRate']
            Node extendedDataHeartRateNode = this.nikePlusDocument
                    .selectSingleNode("//sportsData/extendedDataList/extendedData[@dataType='heartRate']");
            if (extendedDataHeartRateNode != null) { // heart rates DO exist
                // getting the interval type
                // schema: sportsData/extendedDataList/extendedData[@dataType='heartRate']/@intervalType
                assert (extendedDataHeartRateNode.valueOf("@intervalType")
                        .compareTo("time") == 0);
                // getting the interval unit
                // schema: sportsData/extendedDataList/extendedData[@dataType='heartRate']/@intervalUnit
                assert (extendedDataHeartRateNode.valueOf("@intervalUnit")
                        .compareTo("s") == 0);
                // the interval value must match the distance interval value
                // schema: sportsData/extendedDataList/extendedData[@dataType='heartRate']/@intervalValue
                assert (extendedDataHeartRateNode.valueOf("@intervalValue")
                        .compareTo(intervalValueString) == 0);

                // injecting heart rate values
                // schema: sportsData/extendedDataList/extendedData[@dataType='heartRate']
                measurementStringTemp = extendedDataHeartRateNode
                        .getStringValue();
                assert measurementStringTemp != null;
                // The heart rate list may have a space after each comma, hence the ", ?" pattern
                // and the trim() below. The distance list is split on a bare comma and handed to
                // Distance untrimmed.
                extendedDataHeartRateSplit = measurementStringTemp
                        .split(", ?");
                // Both arrays are read with the same index i. With assertions disabled, a shorter
                // heart rate list throws ArrayIndexOutOfBoundsException inside the loop.
                assert extendedDataDistanceSplit.length == extendedDataHeartRateSplit.length;
                hasHRS = true;
            }

            // create from scratch the measurement list
            // first measurement is a (0,0) position and is ignored (we do not suppose we
            // can have empty measurements)
            lastValidHeartRate = 0;
            // The distance entries are cumulative, so index 0 only serves as the baseline for the
            // first difference. n values yield n-1 measurements, and a list with a single value
            // saves none. Heart rate entry 0 is skipped the same way, so both lists stay aligned
            // by index.
            for (i = 1; i < extendedDataDistanceSplit.length; ++i) {

                // each measurement lasts intervalValue seconds
                // we use the absolute time as duration
                // we calculate the measurement distance by subtracting the previous
                // accumulated distance
                measurementDistance = Distance
                        .getDecimeterDistance(extendedDataDistanceSplit[i])
                        - Distance
                                .getDecimeterDistance(extendedDataDistanceSplit[i - 1]);
                // A cumulative list that ever decreases fails here when assertions are enabled.
                // When they are disabled, the negative distance is passed on to the Measurement
                // constructor.
                assert measurementDistance >= 0;
                // Duration is the elapsed time at the end of the interval, not the length of the
                // interval. The interval unit is seconds, so multiplying by 1000 gives
                // milliseconds: with intervalValue 10, i = 3 gives 30000. The product is int
                // arithmetic and wraps once i * intervalValue exceeds 2147483.
                measurementDuration = 1000 * i * intervalValue;

                // getting heart rate values as well, if they exist
                if (hasHRS) {
                    measurementStringTemp = extendedDataHeartRateSplit[i]
                            .trim();
                    // we are discarding the decimal value, if any
                    index = measurementStringTemp.indexOf(".");
                    if (index >= 0) {
                        measurementStringTemp = measurementStringTemp
                                .substring(0, index);
                    }
                    // Zero or negative readings reuse the last positive one, so 120, 0, 0, 130 is
                    // saved as 120, 120, 120, 130. Readings before the first positive one stay 0,
                    // because lastValidHeartRate starts at 0.
                    currentHeartRate = Short.parseShort(measurementStringTemp);
                    // heart rates = 0 are replaced by the last valid heart rate
                    if (currentHeartRate <= 0) {
                        // set the current heart rate to the last valid
                        measurementHeartRate = lastValidHeartRate;
                    } else {
                        // the current heart rate is to be kept (and saved into
                        // the last valid heart rate)
                        measurementHeartRate = currentHeartRate;
                        lastValidHeartRate = currentHeartRate;
                    }
                } else {
                    measurementHeartRate = 0;
                }

                // An invalid measurement aborts the loop, and the measurements saved before it
                // remain in storage.
                try {
                    // new Measurement
                    measurement = new Measurement(measurementId,
                            measurementWorkout, measurementDistance,
                            measurementDuration, measurementHeartRate);
                    // save the Measurement to the local storage
                    this.workoutDAO.saveMeasurement(measurement);
                } catch (IllegalArgumentException e) {
                    // this should never happen
                    log.error("The Measurement to create is not valid", e);
                    throw new AssertionError(
                            "This should never happen - method importMeasurements() from class 'NikePlusCom': "
                                    + e.getMessage());
                }
            } // end for each measurement
        } // end if a measurement list does exist
    }

    /**
     * Imports a nike plus document from local disk or web.
     * @return the Workout imported by the method
     * @throws NumberFormatException if the string value can not be parse into an integer
     * @throws DateFormatException if date can't be properly parsed
     * @throws WorkoutDAOSysException a system error has occured
     */
    @Override
    @SuppressWarnings("synthetic-access")
    public Workout importNikePlusDocument() throws NumberFormatException,
            DateFormatException, WorkoutDAOSysException {
        // the Workout imported by the current method
        Workout workout;
        // time for timing the import process
        long startImportingDocumentTime;
        long endImportingDocumentTime;
        long loadingTime;

        startImportingDocumentTime = System.currentTimeMillis();

        // The workout is saved first because every Snapshot and Measurement is built with it.
        // Nothing here undoes earlier saves, so an exception in a later step leaves the workout
        // and any rows already written in storage.
        workout = this.importWorkout();
        assert workout != null;
        this.importSnapshots(workout);
        this.importMeasurements(workout);

        endImportingDocumentTime = System.currentTimeMillis();
        // This is a wall-clock difference, so it covers parsing and every DAO write.
        loadingTime = endImportingDocumentTime - startImportingDocumentTime;
        log.info("Import results: the NikePlus document has been imported in "
                + loadingTime + " ms");

        assert workout != null;
        return workout;
    }

}
