/*
 * Exercises Engine's import of workout XML into the database behind WorkoutDAO. It checks the
 * stored splits and samples, the refusal of duplicates, wrong versions and malformed files, and
 * that saveAsXML writes a file that imports again. It also checks the database lock when
 * disconnecting and reconnecting, and averaging durations that would overflow an int. One Engine
 * and its DAO are opened once and shared by every test, so workouts stored by one test stay in the
 * database for the others.
 */
package org.sollavik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.dom4j.DocumentException;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.BeforeClass;
import org.junit.Test;
import org.sollavik.TestHome;
import org.sollavik.engine.db.WorkoutDAO;
import org.sollavik.engine.entities.Measurement;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.VersionException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;

public class EngineTest {

	private static Engine engine;
	private static WorkoutDAO dao;

	/**
	 * The JDK and Joda-Time default zones are both set to UTC before Engine is created, so times
	 * are written with a +00:00 offset, as the saved-XML test expects.
	 */
	@BeforeClass
	public static void openDatabase() throws Exception {
		// Saved files must import again when the machine runs in UTC
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		DateTimeZone.setDefault(DateTimeZone.UTC);
		TestHome.init();
		// Creating the Engine opens the database under the test home that TestHome.init just set
		// up.
		engine = new Engine();
		dao = engine.getWorkoutDAO();
	}

	static InputStream sample(String name) {
		return EngineTest.class.getResourceAsStream("/org/sollavik/resources/workouts/" + name);
	}

	/**
	 * Sums the per-sample distances, so a test can compare them with the workout's total distance.
	 */
	private static int totalDistance(List<Measurement> measurements) {
		int total = 0;
		for (Measurement measurement : measurements) {
			total += measurement.getDistance();
		}
		return total;
	}

	@Test
	public void importsAVersion2FileWithItsSplitsAndSamplesOnce() throws Exception {
		Workout workout = engine.importWorkoutFile(sample("Sample1.xml"), "");
		assertEquals(50000, workout.getDistance());
		assertEquals(1680000, workout.getDuration());
		assertEquals(320, workout.getCalories());
		assertEquals(152, workout.getHeartRate());
		// A 50000 dm run yields five km splits; at about 3.1 miles it yields three mile splits.
		assertEquals(5, dao.getSnapshots(workout.getId(), SnapshotType.kmSplit).size());
		assertEquals(3, dao.getSnapshots(workout.getId(), SnapshotType.mileSplit).size());
		List<Measurement> measurements = dao.getMeasurements(workout.getId());
		assertEquals(168, measurements.size());
		// The sample distances must add up to exactly the workout's 50000 dm.
		assertEquals(50000, totalDistance(measurements));
		// Importing the same file again must throw WorkoutDAOSysException and must not add a
		// second stored workout.
		try {
			engine.importWorkoutFile(sample("Sample1.xml"), "");
			fail("the same run was imported twice");
		} catch (WorkoutDAOSysException expected) {
			assertEquals(1, dao.getWorkouts().size());
		}
	}

	@Test
	public void refusesAnotherFormatVersionAndABrokenFile() throws Exception {
		try {
			// A file of format version 1 is rejected with a VersionException whose message
			// contains the version it found.
			engine.importWorkoutFile(new ByteArrayInputStream("<sportsData><vers>1</vers></sportsData>".getBytes()), "");
			fail("version 1 was imported");
		} catch (VersionException expected) {
			assertTrue(expected.getMessage().contains("1"));
		}
		try {
			// The root element is never closed, so dom4j cannot parse the file and throws
			// DocumentException.
			engine.importWorkoutFile(new ByteArrayInputStream("<sportsData><vers>2</vers>".getBytes()), "");
			fail("a broken file was imported");
		} catch (DocumentException expected) {
		}
	}

	@Test
	public void aWorkoutSavedAsXmlImportsAgain() throws Exception {
		Workout workout = engine.importWorkoutFile(sample("Sample2.xml"), "");
		// The temporary file goes into the test home, which TestHome.init returns again without
		// making a new folder.
		File file = File.createTempFile("workout", ".xml", TestHome.init());
		workout.saveAsXML(file, dao);
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("2008-05-04T18:15:00+00:00"));
		// The counts are read before the workout is deleted, and the delete is needed so the
		// re-import is not refused as a duplicate.
		int snapshots = dao.getSnapshots(workout.getId()).size();
		List<Measurement> measurements = dao.getMeasurements(workout.getId());
		dao.deleteWorkout(workout.getId());

		Workout again = engine.importWorkoutFile(new FileInputStream(file), "");
		// Dates are compared as milliseconds, because Joda's DateTime.equals also compares the
		// chronology and zone.
		assertEquals(workout.getDate().getMillis(), again.getDate().getMillis());
		assertEquals(workout.getDistance(), again.getDistance());
		assertEquals(workout.getDuration(), again.getDuration());
		assertEquals(workout.getHeartRate(), again.getHeartRate());
		assertEquals(snapshots, dao.getSnapshots(again.getId()).size());
		assertEquals(measurements.size(), dao.getMeasurements(again.getId()).size());
		assertEquals(totalDistance(measurements), totalDistance(dao.getMeasurements(again.getId())));
	}

	@Test
	public void disconnectShutsTheDatabaseDownAndItConnectsAgain() throws Exception {
		// The db.lck file exists only while the database is connected, so its removal shows that
		// disconnect really shut the database down.
		File lock = new File(Configuration.ENGINE_CONFIGURATION_FOLDER_PATH, "SollaVikDB/db.lck");
		assertTrue(lock.exists());
		dao.disconnect();
		assertFalse(lock.exists());
		// After connect returns true, a query checks that the connection works again.
		assertTrue(dao.connect());
		dao.getWorkouts();
	}

	@Test
	public void averageDurationOfTwoYearsOfHourLongRuns() {
		DateTime date = new DateTime(2008, 5, 1, 7, 30, 0, 0);
		// 700 copies of a one-hour run total 700 × 3600000 = 2520000000 ms, which exceeds the int
		// maximum of 2147483647. The average must still come out as exactly 3600000.
		Workout hour = new Workout(1, date, "Run", date, 100000, 3600000, (short) 700, (short) 0, "", (short) 10);
		assertEquals(3600000, Statistics.getAverageDuration(Collections.nCopies(700, hour)));
	}
}
