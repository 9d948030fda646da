/*
 * Checks how Distance converts stored decimetres and milliseconds into distance, speed and pace in
 * the unit chosen in Configuration, for both kilometres and miles, rounded to two decimals.
 */
package org.sollavik.engine;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.sollavik.TestHome;

public class DistanceTest {

	@BeforeClass
	public static void setUp() {
		TestHome.init();
	}

	@After
	public void backToKilometres() {
		// The unit is static Configuration state that all tests share, so each test ends in
		// kilometres whatever it set.
		Configuration.setDistanceUnit(DistanceUnit.KILOMETER);
	}

	@Test
	public void convertsToKilometres() {
		Configuration.setDistanceUnit(DistanceUnit.KILOMETER);
		// 5.0123 km times 10000 gives 50123 decimetres.
		assertEquals(50123, Distance.getDecimeterDistance("5.0123"));
		assertEquals(5.01, Distance.getDistanceInPreferedUnit(50123), 0);
		// The comma is replaced so the check passes whether the default locale writes a decimal
		// point or a decimal comma.
		assertEquals("5.01 km", Distance.getFormattedDistanceInPreferedUnit(50123).replace(',', '.'));
		// 100000 dm is 10 km and 3600000 ms is one hour, so the speed is 10 km/h; 50000 dm in
		// 1457500 ms is 5 km in 0.405 h, which is 12.35 km/h.
		assertEquals(10.0, Distance.getSpeedInPreferedUnit(100000, 3600000), 0);
		assertEquals(12.35, Distance.getSpeedInPreferedUnit(50000, 1457500), 0);
		// Pace is milliseconds per unit: 10 km in 3000000 ms is 300000 ms per km, shown as
		// 5'00"/km.
		assertEquals(300000, Distance.getPaceInMillisecondsPerPreferedUnit(100000, 3000000));
		assertEquals("5'00\"/km", Distance.getFormattedPaceInMinutesPerPreferedUnit(100000, 3000000));
	}

	@Test
	public void convertsToMiles() {
		Configuration.setDistanceUnit(DistanceUnit.MILE);
		// 50000 dm is 5 km; divided by about 1.609 that is 3.11 miles.
		assertEquals(3.11, Distance.getDistanceInPreferedUnit(50000), 0);
		assertEquals("10.00 Mile", Distance.getFormattedDistanceInPreferedUnit(160930).replace(',', '.'));
		// 128744 dm is 12.87 km, which is 8 miles, covered in one hour.
		assertEquals(8.0, Distance.getSpeedInPreferedUnit(128744, 3600000), 0);
		assertEquals("8.00 mph", Distance.getFormattedSpeedInPreferedUnit(128744, 3600000).replace(',', '.'));
		// 16093 dm is one mile, so the whole 450000 ms is the pace per mile.
		assertEquals(450000, Distance.getPaceInMillisecondsPerPreferedUnit(16093, 450000));
	}

	@Test(expected = NumberFormatException.class)
	public void refusesADistanceThatIsNoNumber() {
		Distance.getDecimeterDistance("ten");
	}

	@Test
	public void aWorkoutWithoutDurationOrDistanceHasNoSpeedOrPace() {
		// A zero duration or a zero distance yields 0 instead of dividing by zero.
		assertEquals(0.0, Distance.getSpeedInPreferedUnit(50000, 0), 0);
		assertEquals(0, Distance.getPaceInMillisecondsPerPreferedUnit(0, 1000));
	}
}
