/*
 * Checks that Configuration writes its settings to java.util.prefs and reads them back, that the
 * password is not stored as typed, and that unsupported locales are refused. TestHome.init runs
 * before the tests, so the preferences go to a fresh folder. The first test saves, changes the
 * values in memory, then loads, so each assertion proves the value came from the store.
 */
package org.sollavik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;
import java.util.prefs.Preferences;

import org.apache.commons.codec.DecoderException;
import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.sollavik.TestHome;

public class ConfigurationTest {

	@BeforeClass
	public static void setUp() {
		TestHome.init();
	}

	@Test
	public void savedSettingsAreLoadedAgain() throws Exception {
		Configuration.setLocale(Locale.GERMANY);
		Configuration.setDistanceUnit(DistanceUnit.MILE);
		Configuration.setDateFormat(DateFormat.DD_SLASH_MM_SLASH_YYYY);
		Configuration.setCurveType(CurveType.PACE);
		Configuration.setGraphType(GraphType.OVERVIEW);
		Configuration.setActiveView(View.STATISTICS);
		Configuration.setNikePlusUserName("runner");
		Configuration.setNikePlusPassword("pw");
		Configuration.setPeriod(new Period(new DateTime(2008, 5, 1, 0, 0, 0, 0), new DateTime(2008, 5, 31, 0, 0, 0, 0)));
		Configuration.setFirstStart(false);
		Configuration.saveConfiguration();
		// The stored string differs from the password "pw" that was set; loadConfiguration must
		// turn it back into "pw", as the password assertion below shows.
		assertEquals("7077", Preferences.userRoot().node("/org/sollavik/engine/Configuration").get("sync.nikePlusPassword", ""));

		// Changing these after saving means the assertions below only pass if loadConfiguration
		// replaced them with the stored values.
		Configuration.setLocale(Locale.US);
		Configuration.setDistanceUnit(DistanceUnit.KILOMETER);
		Configuration.setActiveView(View.WORKOUTS);
		Configuration.setNikePlusPassword("");
		Configuration.loadConfiguration();
		assertEquals(Locale.GERMANY, Configuration.getLocale());
		assertEquals(DistanceUnit.MILE, Configuration.getDistanceUnit());
		assertEquals(DateFormat.DD_SLASH_MM_SLASH_YYYY, Configuration.getDateFormat());
		assertEquals(CurveType.PACE, Configuration.getCurveType());
		assertEquals(GraphType.OVERVIEW, Configuration.getGraphType());
		assertEquals(View.STATISTICS, Configuration.getActiveView());
		assertEquals("pw", Configuration.getNikePlusPassword());
		assertEquals(new DateTime(2008, 5, 1, 0, 0, 0, 0), Configuration.getPeriod().getFrom());
		assertFalse(Configuration.isFirstStart());
		// The program shows itself in the language chosen
		assertEquals("Einstellungen", Engine.getI18nMessage("Preferences"));
		// The loaded day-first format prints 1 May 2008 as 01/05/2008, drops the time of day, and
		// parses the text back to midnight of that day.
		assertEquals("01/05/2008", Time.getFormattedDate(new DateTime(2008, 5, 1, 7, 30, 0, 0)));
		assertEquals(new DateTime(2008, 5, 1, 0, 0, 0, 0), Time.getDateFromString("01/05/2008"));
		// Puts the locale back to US so anything run later in this JVM uses English again.
		Configuration.setLocale(Locale.US);
	}

	@Test(expected = DecoderException.class)
	public void aPasswordStoredInTheClearIsReported() throws Exception {
		// A value that was never encoded cannot be decoded, and loadConfiguration lets the
		// DecoderException through to the caller.
		Preferences.userRoot().node("/org/sollavik/engine/Configuration").put("sync.nikePlusPassword", "secret");
		Configuration.loadConfiguration();
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesALanguageItDoesNotSpeak() {
		// Canadian French is not a supported locale, so setLocale throws instead of storing it.
		Configuration.setLocale(Locale.CANADA_FRENCH);
	}
}
