package org.sollavik;

import java.io.File;
import java.util.UUID;

/**
 * Points user.home (the database and the pane layouts) and java.util.prefs (the settings) at a
 * new folder, so that each test class starts fresh and no real user's files are touched. Must run
 * before the program's classes are loaded: each test class has a JVM of its own.
 */
public final class TestHome {

	private static File home;

	private TestHome() {
	}

	/**
	 * Only the first call picks the folder and sets the properties. Later calls in the same JVM
	 * return that folder, so every caller sees one home.
	 */
	public static synchronized File init() {
		if (home == null) {
			home = new File(System.getProperty("sollavik.test.home", "target/test-homes"), UUID.randomUUID().toString());
			home.mkdirs();
			System.setProperty("user.home", home.getAbsolutePath());
			System.setProperty("java.util.prefs.userRoot", new File(home, "prefs").getAbsolutePath());
		}
		return home;
	}
}
