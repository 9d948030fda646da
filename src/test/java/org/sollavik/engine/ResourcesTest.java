/*
 * Scans the program's Java sources for literal message keys and image paths, then checks them
 * against the i18n bundles of every supported locale and against the class path. The sources are
 * read again for each test, relative to the directory the tests run from.
 */
package org.sollavik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every message key and image that a source file names is there, in each language.
 */
public class ResourcesTest {

	/**
	 * Concatenates every .java file under both roots, read as UTF-8, into one string;
	 * try-with-resources closes each walk's stream.
	 */
	private static String sources() throws IOException {
		StringBuilder sources = new StringBuilder();
		for (String root : new String[] { "src/main/java", "stubs/wizard" }) {
			try (Stream<Path> files = Files.walk(Paths.get(root))) {
				// The cast turns the stream's iterator into an Iterable so the for-each loop can
				// consume the filtered stream.
				for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
					sources.append(new String(Files.readAllBytes(file), "UTF-8"));
				}
			}
		}
		return sources.toString();
	}

	/**
	 * Collects capture group 1 of each match into a sorted set, so a key or path used many times
	 * is checked only once.
	 */
	private static Set<String> matches(String text, String regex) {
		Set<String> found = new TreeSet<String>();
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			found.add(matcher.group(1));
		}
		return found;
	}

	@Test
	public void everyKeyIsInTheFiveBundlesAndFormats() throws IOException {
		// Only a string literal passed as the first argument to getI18nMessage or getString is
		// found; a key built at run time is not.
		Set<String> keys = matches(sources(), "(?:getI18nMessage|getString)\\(\\s*\"([A-Za-z0-9_]+)\"");
		List<String> missing = new ArrayList<String>();
		for (Locale locale : Configuration.getSupportedLocales()) {
			ResourceBundle bundle = ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n", locale);
			// The bundle must be the locale's own file, not a fallback; English resolves to the
			// base bundle, whose language is empty.
			assertEquals(locale.getLanguage().equals("en") ? "" : locale.getLanguage(), bundle.getLocale().getLanguage());
			for (String key : keys) {
				if (!bundle.containsKey(key)) {
					missing.add(locale + ":" + key);
				} else {
					// Messages with arguments go through MessageFormat
					new MessageFormat(bundle.getString(key)).format(new Object[] { "x", "y" });
				}
			}
		}
		// The list is compared as a string, so a failure shows every missing locale:key pair at
		// once.
		assertEquals("[]", missing.toString());
	}

	@Test
	public void everyImageIsOnTheClassPath() throws IOException {
		Set<String> images = matches(sources(), "\"(/org/sollavik/resources/[A-Za-z/_]+\\.png)\"");
		// Pinning the count at 15 makes it noticeable if the regex stops matching some of the
		// paths.
		assertEquals(15, images.size());
		for (String image : images) {
			assertNotNull(image, getClass().getResource(image));
		}
	}
}
