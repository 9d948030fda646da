package org.sollavik.engine;

import java.util.Iterator;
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
 * The XML parsing module.
 */
public class NikePlus2 implements Importer {

	/**
	 * The XML document created by the Nike+ iPod Sports Kit application containing the data from the workout.
	 */
	private Document nikePlusDocument;

	/**
	 * The user comment.
	 */
	private String workoutComments;

	/**
	 * The entry point to save the data to the database.
	 */
	private WorkoutDAO workoutDAO;

	/**
	 * Creates an importer for the given NikePlus document.
	 *
	 * @param m_nikePlusDocument The XML document created by the Nike+ iPod Sports Kit application
	 *                           containing the data from the workout.
	 * @param m_workoutComments  The user comment. A null value is not allowed; if the user does not enter a comment
	 *                           the String is empty.
	 * @param m_workoutDAO       A {@link WorkoutDAO} instance, the entry point to get access to the database.
	 * @throws IllegalArgumentException If any argument is null.
	 */
	public NikePlus2(Document m_nikePlusDocument, String m_workoutComments, WorkoutDAO m_workoutDAO)
			throws IllegalArgumentException {

		// Verify parameters of the constructor
		if (m_nikePlusDocument == null) {
			log.error("The parameter 'm_nikePlusDocument' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[]{"m_nikePlusDocument"}));
		}
		// An empty comment is allowed; only null is rejected.
		if (m_workoutComments == null) {
			log.error("The parameter 'm_workoutComments' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[]{"m_workoutComments"}));
		}
		if (m_workoutDAO == null) {
			log.error("The parameter 'm_workoutDAO' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[]{"m_workoutDAO"}));
		}

		// Initialise the instance
		nikePlusDocument = m_nikePlusDocument;
		workoutComments = m_workoutComments;
		workoutDAO = m_workoutDAO;

	}

	/**
	 * This method imports the data related to the {@link Workout} from the NikePlus document -
	 * name, date, distance, duration, calories, average heart rate, comments and measurement interval.
	 *
	 * @throws NumberFormatException   If a String could not be parsed into a numeric value.
	 * @throws WorkoutDAOSysException  If a SysException occurred.
	 * @throws DateFormatException     If the date of the workout cannot be parsed.
	 *
	 * @return The saved workout.
	 */
	private Workout importWorkout() throws NumberFormatException, WorkoutDAOSysException, DateFormatException {

		// Primary key
		long workoutId = 0L;

		// Internal data
		DateTime workoutImportedOn = new DateTime();

		// /sportsData/runSummary/workoutName
		String workoutName;

		// /sportsData/runSummary/time
		DateTime workoutDate;

		// /sportsData/runSummary/distance
		int workoutDistance;

		// /sportsData/runSummary/duration
		int workoutDuration;

		// /sportsData/runSummary/calories
		// If there is no value for calories in the document, this field defaults to 0.
		short workoutCalories;

		// /sportsData/runSummary/heartRate/average
		// If there is no value for heart rate average in the document, this field defaults to 0.
		short workoutHeartRate;

		// Interval in seconds at which the extended data is collected
		short intervalValue;

		Node workoutNameNode = nikePlusDocument.selectSingleNode("/sportsData/runSummary/workoutName");
		assert workoutNameNode != null;

		workoutName = workoutNameNode.getStringValue();
		assert workoutName != null;

		// If the document has no comments, the comment given by the user is kept
		Node workoutCommentsNode = nikePlusDocument.selectSingleNode("/sportsData/runSummary/comments");
		// A comments element in the document replaces the user comment, even when that element is
		// empty.
		if (workoutCommentsNode != null) {
			workoutComments = workoutCommentsNode.getStringValue();
		}

		Node workoutDateNode = nikePlusDocument.selectSingleNode("/sportsData/runSummary/time");
		assert workoutDateNode != null;

		String workoutDateValue = workoutDateNode.getStringValue();
		assert workoutDateValue != null; // workoutDateValue is never null, but it might be empty.
		workoutDate = Time.getDate(workoutDateValue);
		assert workoutDate != null;

		Node workoutDistanceNode = nikePlusDocument.selectSingleNode("/sportsData/runSummary/distance");
		assert workoutDistanceNode != null;

		String workoutDistanceValue = workoutDistanceNode.getStringValue();
		assert workoutDistanceValue != null;

		workoutDistance = Distance.getDecimeterDistance(workoutDistanceValue);
		assert workoutDistance >= 0;

		Node workoutDurationNode = nikePlusDocument.selectSingleNode("/sportsData/runSummary/duration");
		assert workoutDurationNode != null;

		String workoutDurationValue = workoutDurationNode.getStringValue();
		assert workoutDurationValue != null;

		// The fraction is cut off rather than rounded, so "125.9" becomes 125. Only the part
		// before the first dot is parsed.
		int index = workoutDurationValue.indexOf(".");
		if (index >= 0)
			workoutDurationValue = workoutDurationValue.substring(0, index);
		workoutDuration = Integer.parseInt(workoutDurationValue); // <- Exception
		assert workoutDuration >= 0;

		Node workoutCaloriesNode = nikePlusDocument.selectSingleNode("/sportsData/runSummary/calories");
		assert workoutCaloriesNode != null;

		// If there is no value for calories in the XML, it reads ''
		String workoutCaloriesValue = workoutCaloriesNode.getStringValue();
		assert workoutCaloriesValue != null;
		// An empty value stores 0 calories. A non-empty value that does not fit in a short throws
		// NumberFormatException.
		if (!workoutCaloriesValue.isEmpty()) {
			index = workoutCaloriesValue.indexOf(".");
			if (index >= 0)
				workoutCaloriesValue = workoutCaloriesValue.substring(0, index);
			workoutCalories = Short.parseShort(workoutCaloriesValue); //<- Exception
			assert workoutCalories >= 0;
		} else {
			// Do not set to null
			workoutCalories = 0;
		}

		// Two spellings of the element are tried, heartRate first and then heartrate. When neither
		// is present, the average is stored as 0.
		Node workoutHeartRateNode = nikePlusDocument.selectSingleNode("/sportsData/runSummary/heartRate/average");
		if (workoutHeartRateNode == null) {
			workoutHeartRateNode = nikePlusDocument.selectSingleNode("/sportsData/runSummary/heartrate/average");
		}

		if (workoutHeartRateNode != null) {
			String workoutHeartRateValue = workoutHeartRateNode.getStringValue();
			assert workoutHeartRateValue != null;
			index = workoutHeartRateValue.indexOf(".");
			if (index >= 0)
				workoutHeartRateValue = workoutHeartRateValue.substring(0, index);
			workoutHeartRate = Short.parseShort(workoutHeartRateValue);
		} else {
			// Do not set to null
			workoutHeartRate = 0;
		}

		// the interval at which data is collected
		Node snapshotExtendedDataNode = nikePlusDocument.selectSingleNode("/sportsData/extendedDataList/extendedData[@dataType='distance']");
		// The interval is read from the distance extendedData. importMeasurements reads the same
		// node again and relies on this same interval.
		assert snapshotExtendedDataNode != null;

		// valueOf returns an empty string when the attribute is missing. Short.parseShort then
		// throws NumberFormatException.
		String intervalValueValue = snapshotExtendedDataNode.valueOf("@intervalValue");
		assert intervalValueValue != null;
		index = intervalValueValue.indexOf(".");
		if (index >= 0)
			intervalValueValue = intervalValueValue.substring(0, index);
		intervalValue = Short.parseShort(intervalValueValue); // <- Exception
		assert intervalValue > 0;

		Workout workout;

		// Save the workout to the database
		try {
			// workoutId 0 is passed as the primary key value before saving.
			workout = new Workout(workoutId, workoutImportedOn, workoutName, workoutDate, workoutDistance,
					workoutDuration, workoutCalories, workoutHeartRate, workoutComments, intervalValue);

			workoutDAO.saveWorkout(workout);

		} catch (IllegalArgumentException e) {
			log.error("The Workout to create is not valid", e);
			// This should never happen
			throw new AssertionError("This should never happen - method importWorkout() from class 'NikePlus2': " + e.getMessage());
		}

		assert workout != null;
		return workout;
	}

	/**
	 * This method imports all the Snapshot records and adds them to the workout.
	 *
	 * Must be called after importWorkout in the importNikePlusDocument method.
	 *
	 * @param m_workout The Workout created with the importWorkout method and to which is associated the Snapshot.
	 * @throws NumberFormatException  If a String could not be parsed into a numeric value.
	 * @throws WorkoutDAOSysException If a SysException occurs.
	 */

	private void importSnapshots(Workout m_workout) throws NumberFormatException, WorkoutDAOSysException {

		// Primary key
		long snapshotId = 0L;

		// /sportsData/snapShotList
		SnapshotType snapshotType;

		// /sportsData/snapShotList/snapShot
		SnapshotEvent snapshotEvent;

		// /sportsData/snapShotList/snapShot/duration
		int snapshotDuration;

		// /sportsData/snapShotList/snapShot/distance
		int snapshotDistance;

		// /sportsData/snapShotList/snapShot/pace
		int snapshotPace;

		// /sportsData/snapShotList/snapShot/bpm
		short snapshotHeartRate;

		assert m_workout != null;

		List listOfSnapshotsList = nikePlusDocument.selectNodes("/sportsData/snapShotList");
		assert listOfSnapshotsList != null && listOfSnapshotsList.size() >= 0;

		Iterator itSnapshotList = listOfSnapshotsList.iterator();
		while (itSnapshotList.hasNext()) {
			Node snapshotListNode = (Node) itSnapshotList.next();

			assert snapshotListNode != null;

			// Empty snapShotList elements are skipped. A non-empty one must carry a snapShotType
			// attribute whose value names a SnapshotType constant; otherwise valueOf throws
			// IllegalArgumentException, which is not caught here.
			if (snapshotListNode.hasContent()) {

				String snapshotTypeValue = snapshotListNode.valueOf("@snapShotType");
				assert snapshotTypeValue != null;

				snapshotType = SnapshotType.valueOf(snapshotTypeValue);
				assert snapshotType != null;

				List listOfSnapshots = snapshotListNode.selectNodes("snapShot");
				assert listOfSnapshots != null && listOfSnapshots.size() >= 0;

				Iterator itSnapshots = listOfSnapshots.iterator();
				while (itSnapshots.hasNext()) {
					Node snapshotNode = (Node) itSnapshots.next();
					assert snapshotNode != null;

					String snapshotEventValue = snapshotNode.valueOf("@event");
					assert snapshotEventValue != null;

					// A missing event attribute yields an empty string, which maps to noEvent. Any
					// other value must match a SnapshotEvent constant exactly.
					if (snapshotEventValue.length() > 0) {
						snapshotEvent = SnapshotEvent.valueOf(snapshotEventValue);
					} else { // <- there is no attribute "event" in XML => "noEvent"
						snapshotEvent = SnapshotEvent.noEvent;
					}
					assert snapshotEvent != null;

					Node snapshotDurationNode = snapshotNode.selectSingleNode("duration");
					assert snapshotDurationNode != null;

					String snapshotDurationValue = snapshotDurationNode.getStringValue();
					assert snapshotDurationValue != null;

					int index = snapshotDurationValue.indexOf(".");
					if (index >= 0)
						snapshotDurationValue = snapshotDurationValue.substring(0, index); // Remove the dot and decimals
					snapshotDuration = Integer.parseInt(snapshotDurationValue); // <- Exception
					assert snapshotDuration >= 0;

					Node snapshotDistanceNode = snapshotNode.selectSingleNode("distance");
					assert snapshotDistanceNode != null;

					String snapshotDistanceValue = snapshotDistanceNode.getStringValue();
					assert snapshotDistanceValue != null;

					snapshotDistance = Distance.getDecimeterDistance(snapshotDistanceValue);
					assert snapshotDistance >= 0;

					Node snapshotPaceNode = snapshotNode.selectSingleNode("pace");
					// pace and bpm are optional per snapshot and default to 0. duration and
					// distance are required.
					if (snapshotPaceNode != null) {
						String snapshotPaceValue = snapshotPaceNode.getStringValue();
						assert snapshotPaceValue != null;

						index = snapshotPaceValue.indexOf(".");
						if (index >= 0)
							snapshotPaceValue = snapshotPaceValue.substring(0, index);
						snapshotPace = Integer.parseInt(snapshotPaceValue); // <- Exception
					} else {
						snapshotPace = 0;
					}
					assert snapshotPace >= 0; // TODO: can be 0?

					Node snapshotHeartRateNode = snapshotNode.selectSingleNode("bpm");
					if (snapshotHeartRateNode != null) {
						String snapshotHeartRateValue = snapshotHeartRateNode.getStringValue();
						assert snapshotHeartRateValue != null;

						index = snapshotHeartRateValue.indexOf(".");
						if (index >= 0)
							snapshotHeartRateValue = snapshotHeartRateValue.substring(0, index);
						snapshotHeartRate = Short.parseShort(snapshotHeartRateValue);
					} else {
						snapshotHeartRate = 0;
					}

					// Save the Snapshot to the database
					try {
						// Every snapshot is saved with id 0 and linked to the workout passed in,
						// so that workout must already be saved.
						Snapshot snapshot = new Snapshot(snapshotId, m_workout, snapshotType,
								snapshotEvent, snapshotDistance, snapshotDuration, snapshotPace,
								snapshotHeartRate);

						workoutDAO.saveSnapshot(snapshot);

					} catch (IllegalArgumentException e) {
						log.error("The Snapshot to create is not valid", e);
						// This should never happen
						throw new AssertionError("This should never happen - method importSnapshot() " +
								"from class 'NikePlus2': " + e.getMessage());
					}
				}
			}
		}
	}


	/**
	 * This method imports all the Measurement records and adds them to the workout.
	 *
	 * Must be called after importSnapshots in the importNikePlusDocument method.
	 *
	 * @param m_workout The Workout created with the importWorkout method and to which is associated the Measurements.
	 * @throws NumberFormatException  If a String could not be parsed into a numeric value.
	 * @throws WorkoutDAOSysException If a SysException occurs.
	 */
	private void importMeasurements(Workout m_workout) throws NumberFormatException, WorkoutDAOSysException {

		// Primary key
		long measurementId = 0L;

		assert m_workout != null;

		// Measurement distance - the samples are in extendedData

		Node extendedDataNode = nikePlusDocument.selectSingleNode("/sportsData/extendedDataList/extendedData[@dataType='distance']");
		assert extendedDataNode != null;

		// The interval is assumed to be in seconds of elapsed time. These checks run only with
		// assertions enabled.
		assert extendedDataNode.valueOf("@intervalType").compareTo("time") == 0;
		assert extendedDataNode.valueOf("@intervalUnit").compareTo("s") == 0;

		// the interval at which data is collected
		String intervalValueValue = extendedDataNode.valueOf("@intervalValue");
		assert intervalValueValue != null;

		int index = intervalValueValue.indexOf("."); // Remove the dot and decimals
		if (index >= 0)
			intervalValueValue = intervalValueValue.substring(0, index);
		short intervalValue = Short.parseShort(intervalValueValue);
		assert intervalValue > 0;

		// The samples are comma separated with an optional single space. Any other whitespace
		// stays in the token and reaches the decimeter conversion.
		String[] extendedDataDistanceSplit = extendedDataNode.getStringValue().split(", ?");
		assert extendedDataDistanceSplit.length > 0;

		// Measurement heart rate - the samples are in extendedData
		Node extendedDataHeartRateNode =
				nikePlusDocument.selectSingleNode("/sportsData/extendedDataList/extendedData[@dataType='heartRate']");

		String[] extendedDataHeartRateSplit = null;
		boolean hasHRS = false;
		// Heart rate samples are optional. Without them, every measurement stores 0.
		if (extendedDataHeartRateNode != null) {

			assert extendedDataHeartRateNode.valueOf("@intervalType").compareTo("time") == 0;
			assert extendedDataHeartRateNode.valueOf("@intervalUnit").compareTo("s") == 0;

			// the heart rate must be collected at the same interval as the distance
			assert extendedDataHeartRateNode.valueOf("@intervalValue").compareTo(intervalValueValue) == 0;

			extendedDataHeartRateSplit = extendedDataHeartRateNode.getStringValue().split(", ?");

			assert extendedDataDistanceSplit.length == extendedDataHeartRateSplit.length;
			hasHRS = true;
		}

		short measurementHeartRate;
		short lastValidHeartRate = 0;
		/* A heart rate value that is not positive would mess up the charting and statistics,
		 * so the last positive value is used instead.
		 */

		for (int i = 1; i < extendedDataDistanceSplit.length; i++) {

			// Each distance sample is a running total, so the measurement stores the difference
			// from the previous sample. For samples "0.0, 0.05, 0.12" the two measurements hold
			// the distances covered in each interval.
			int measurementDistance = Distance.getDecimeterDistance(extendedDataDistanceSplit[i]) -
					Distance.getDecimeterDistance(extendedDataDistanceSplit[i - 1]);
			assert measurementDistance >= 0;

			// Duration is cumulative from the start, not per interval: with a 10 s interval,
			// sample i = 3 gives 3 * 10 * 1000 = 30000 ms. The product is computed in int.
			int measurementDuration = i * intervalValue * 1000;
			if (hasHRS) {
				// Indexing the heart rate list by i relies on both lists having the same length.
				// That is checked only by an assert, so with assertions disabled a shorter list
				// throws ArrayIndexOutOfBoundsException.
				String measurementHeartRateValue = extendedDataHeartRateSplit[i];
				index = measurementHeartRateValue.indexOf(".");
				if (index >= 0)
					measurementHeartRateValue = measurementHeartRateValue.substring(0, index);

				short currentHeartRate = Short.parseShort(measurementHeartRateValue);
				// Zero or negative readings reuse the last positive value. Before any positive
				// reading, lastValidHeartRate is still 0, so leading gaps are stored as 0.
				if (currentHeartRate <= 0) {
					measurementHeartRate = lastValidHeartRate;
				} else {
					measurementHeartRate = currentHeartRate;
					lastValidHeartRate = currentHeartRate;
				}
			} else {
				measurementHeartRate = 0;
			}
			// Save the Measurement to the database
			try {
				Measurement measurement = new Measurement(measurementId, m_workout, measurementDistance,
						measurementDuration, measurementHeartRate);

				workoutDAO.saveMeasurement(measurement);

			} catch (IllegalArgumentException e) {
				log.error("The Measurement to create is not valid", e);
				// This should never happen
				throw new AssertionError("This should never happen - method importMeasurements() " +
						"from class 'NikePlus2': " + e.getMessage());
			}
		}
	}



	/**
	 * This method imports the data from the nikePlusDocument XML file into the database.
	 *
	 * <ul>
	 * <li>Read the workout description and create a {@link Workout} entity. Persist this object.</li>
	 * <li>Read the snapShotList and create all the corresponding {@link Snapshot} entities. Persist these objects.</li>
	 * <li>Read the extendedDataList and create all the corresponding {@link Measurement} entities. Persist these
	 * objects.</li>
	 * </ul>
	 *
	 * @return A freshly created workout
	 * @throws NumberFormatException  If a String could not be parsed into a numeric value.
	 * @throws DateFormatException    If an Exception is thrown by the {@link Time} class when trying to parse the
	 *                                date and to create a DateTime object.
	 * @throws WorkoutDAOSysException If a SysException occurs.
	 */
	@Override
	public Workout importNikePlusDocument() throws NumberFormatException, DateFormatException, WorkoutDAOSysException {

		// Initialise measuring the time to load the document
		long startImportingDocumentTime = System.currentTimeMillis();


		// The order matters: snapshots and measurements both reference the saved workout. A
		// failure after this point leaves the workout and any rows already saved in the database,
		// because nothing here removes them.
		Workout workout = importWorkout();
		assert workout != null; // <- workout is always created successfully or an Exception is thrown

		// Store all the snapshots associated with the workout
		importSnapshots(workout);

		// Store all the measurements associated with the workout
		importMeasurements(workout);

		long endImportingDocumentTime = System.currentTimeMillis();
		// Wall-clock milliseconds; the value is used only for logging.
		long loadingTime = endImportingDocumentTime - startImportingDocumentTime;
		log.info("Import results: the NikePlus document has been imported in " + loadingTime + " ms");

		assert workout !=null;
		return workout;
	}

	/**
	 * The log4j logger of this class.
	 */
	private static final Logger log = Logger.getLogger(NikePlus2.class.getName());
}
