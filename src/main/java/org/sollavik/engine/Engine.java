package org.sollavik.engine;

import java.awt.Component;
import java.awt.Cursor;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.sollavik.engine.db.WorkoutDAO;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.DateFormatException;
import org.sollavik.engine.exceptions.VersionException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;

/**
 * The engine holds the database of the workouts, imports workout files and gives the localized
 * messages.
 */
public class Engine {

	/** The message bundle */
	private static final String I18N_BUNDLE = "org/sollavik/resources/i18n/i18n";

	/** The workouts format version that can be imported */
	private static final String NIKE_PLUS_FORMAT_VERSION = "2";

	/** The entry point to the database */
	private WorkoutDAO workoutDAO;

	private static final Logger log = Logger.getLogger(Engine.class.getName());

	/**
	 * Creates the engine and opens the database.
	 * 
	 * @throws WorkoutDAOSysException If the database cannot be opened
	 */
	public Engine() throws WorkoutDAOSysException {
		workoutDAO = new WorkoutDAO();
	}

	/**
	 * Gets the entry point to the database.
	 * 
	 * @return The WorkoutDAO
	 */
	public WorkoutDAO getWorkoutDAO() {
		return workoutDAO;
	}

	/**
	 * Gets the text of a message in the current locale.
	 * 
	 * @param m_key The key of the message
	 * @return The text of the message
	 */
	public static String getI18nMessage(String m_key) {
		// The locale is read from the configuration on each call, so a changed locale applies to
		// the next message.
		return ResourceBundle.getBundle(I18N_BUNDLE, Configuration.getLocale()).getString(m_key);
	}

	/**
	 * Gets the text of a message in the current locale, formatted with its arguments.
	 * 
	 * @param m_key The key of the message
	 * @param m_args The arguments of the message, or <code>null</code>
	 * @return The text of the message
	 */
	public static String getI18nMessage(String m_key, Object[] m_args) {
		if (m_args == null) {
			return getI18nMessage(m_key);
		}
		// Arguments are formatted for the locale. Text without arguments is returned as it is, so
		// its apostrophes are not treated as MessageFormat quotes.
		return new MessageFormat(getI18nMessage(m_key), Configuration.getLocale()).format(m_args);
	}

	/**
	 * Shows the wait cursor on the window that holds the component.
	 * 
	 * @param m_component The component
	 */
	public static void startWaitCursor(Component m_component) {
		setCursor(m_component, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Shows the default cursor again on the window that holds the component.
	 * 
	 * @param m_component The component
	 */
	public static void stopWaitCursor(Component m_component) {
		setCursor(m_component, Cursor.getDefaultCursor());
	}

	private static void setCursor(Component m_component, Cursor m_cursor) {
		// A component that is not yet in a window has no root, and then no cursor is changed.
		Component window = SwingUtilities.getRoot(m_component);
		if (window != null) {
			window.setCursor(m_cursor);
		}
	}

	/**
	 * Imports a Nike+ workout file into the database.
	 * 
	 * @param m_workoutInputStream The content of the file
	 * @param m_comments The comments of the workout
	 * @return The saved workout
	 * @throws DocumentException If the file is not XML
	 * @throws VersionException If the file is of another format version
	 * @throws NumberFormatException If a value cannot be parsed into a number
	 * @throws DateFormatException If the date of the workout cannot be parsed
	 * @throws WorkoutDAOSysException If the workout cannot be saved
	 * @throws IllegalArgumentException If an argument is <code>null</code>
	 */
	public Workout importWorkoutFile(InputStream m_workoutInputStream, String m_comments) throws DocumentException,
			VersionException, NumberFormatException, DateFormatException, WorkoutDAOSysException, IllegalArgumentException {
		if (m_workoutInputStream == null) {
			log.error("The parameter 'm_workoutInputStream' is null");
			throw new IllegalArgumentException(getI18nMessage("NullArgumentException", new Object[] { "m_workoutInputStream" }));
		}
		Document nikePlusDocument = new SAXReader().read(m_workoutInputStream);
		Node versionNode = nikePlusDocument.selectSingleNode("/sportsData/vers");
		// A missing version node becomes an empty version. It fails the check below and is
		// reported as an unsupported version.
		String version = versionNode == null ? "" : versionNode.getStringValue().trim();
		// Only format version "2" is read, because the document is handed to NikePlus2.
		if (!NIKE_PLUS_FORMAT_VERSION.equals(version)) {
			log.error("The version of the workout file is not supported: " + version);
			throw new VersionException(getI18nMessage("UnsupportedFileVersion", new Object[] { version }));
		}
		return new NikePlus2(nikePlusDocument, m_comments, workoutDAO).importNikePlusDocument();
	}

	/**
	 * Checks whether a newer version of the application is out, and tells the user when it is.
	 * 
	 * @return <code>true</code> if a newer version is available
	 * @throws DocumentException If the answer of the server is not a version document
	 * @throws IOException If the server cannot be reached
	 */
	public static boolean isNewVersionAvailable() throws DocumentException, IOException {
		InputStream versionInputStream = new URL(Configuration.GET_LAST_VERSION_URL).openStream();
		String lastVersion;
		// The stream is closed even when the answer is not XML.
		try {
			lastVersion = new SAXReader().read(versionInputStream).getRootElement().getTextTrim();
		} finally {
			versionInputStream.close();
		}
		// Versions are compared number by number, and a missing number counts as 0. So 1.2 equals
		// 1.2.0, and 1.10 is newer than 1.9.
		String[] lastNumbers = lastVersion.split("\\.");
		String[] currentNumbers = Configuration.APPLICATION_VERSION.split("\\.");
		boolean newVersionAvailable = false;
		try {
			for (int i = 0; i < Math.max(lastNumbers.length, currentNumbers.length); i++) {
				int last = i < lastNumbers.length ? Integer.parseInt(lastNumbers[i]) : 0;
				int current = i < currentNumbers.length ? Integer.parseInt(currentNumbers[i]) : 0;
				// The first number that differs decides, and later numbers are ignored.
				if (last != current) {
					newVersionAvailable = last > current;
					break;
				}
			}
		} catch (NumberFormatException e) {
			// A part that is not a number is reported as a bad version document, so callers handle
			// only two exception types.
			throw new DocumentException("Invalid version: " + lastVersion, e);
		}
		// The user hears of a newer version here, so callers only need to report the up-to-date
		// case.
		if (newVersionAvailable) {
			JOptionPane.showMessageDialog(null, getI18nMessage("NewVersionAvailable", new Object[] { lastVersion }),
					Configuration.APPLICATION_NAME, JOptionPane.INFORMATION_MESSAGE);
		}
		return newVersionAvailable;
	}
}
