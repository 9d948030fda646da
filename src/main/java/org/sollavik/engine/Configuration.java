package org.sollavik.engine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.sollavik.engine.exceptions.PeriodException;

/**
 * Contains the configuration of the application.
 * 
 */
public class Configuration {

	// GENERAL

	private static Locale locale = Locale.US; // default
	/**
	 * These initial values are overwritten by loadConfiguration, whose fallbacks depend on the
	 * system locale. An en-US system gets MILE there even though the initial value here is
	 * KILOMETER.
	 */
	private static DistanceUnit distanceUnit = DistanceUnit.KILOMETER; // default
	/**
	 * loadConfiguration falls back to DD/MM/YY for French, German and Croatian systems instead of
	 * this value.
	 */
	private static DateFormat dateFormat = DateFormat.MM_DOT_DD_DOT_YY; // default
	private static CurveType curveType = CurveType.SPEED; // default
	private static XaxisType xaxisType = XaxisType.TIME; // default
	private static PeriodType periodType = PeriodType.WEEK; // default
	private static GraphType graphType = GraphType.DISTANCESUM; // default
	private static View activeView = View.WORKOUTS; // default

	// CHARTS

	private static boolean automaticScaling = true; // default
	/**
	 * These initial bounds must match the fallbacks in loadConfiguration, which are the values a
	 * fresh installation ends up with. The setters accept any double, so nothing keeps a minimum
	 * below its maximum.
	 */
	private static double minimumSpeed = 9.0; // default
	private static double maximumSpeed = 15.0; // default
	private static double minimumPace = 4.0; // default
	private static double maximumPace = 7.0; // default
	private static boolean displayHeartRate = true; // default
	private static boolean displayMarkers = true; // default
	private static boolean displayMarkersTime = true; // default

	// NIKE + SYNCHRONIZATION

	private static String nikePlusUserName = ""; // default
	private static String nikePlusPassword = ""; // default
	private static boolean nikePlusSynchronizeOnStartup = false; // default

	// UI

	private static Period period = new Period(); // default
	/**
	 * Initial value only; loadConfiguration falls back to true when the key was never stored.
	 */
	private static boolean firstStart = false; // default
	private static boolean checkVersionOnStartup = true; // default
	/**
	 * Read once at class initialization. setDefaultDirectory reads user.dir again when it falls
	 * back.
	 */
	private static String defaultDirectory = System.getProperty("user.dir"); // default

	// CONFIGURATION

	// application name
	public static final String APPLICATION_NAME = "SollaVik";

	// application version
	public static final String APPLICATION_VERSION = "2.0.0";

	// application private folder to store JXMultiSplitPane and configuration files
	public static final String ENGINE_CONFIGURATION_FOLDER_PATH = System.getProperty("user.home", ".")
			+ System.getProperty("file.separator", "/") + "." + APPLICATION_NAME.toLowerCase(Locale.US);

	// paths to JXMultiSplitPane files
	public static final String WORKOUTS_JXMULTISPLITPANE_PATH = ENGINE_CONFIGURATION_FOLDER_PATH
			+ System.getProperty("file.separator", "/") + "jxmultisplitpane_workouts.xml";
	/**
	 * The pane layout files live in the per-user folder. With user.home "/home/u" and "/" as the
	 * separator this gives "/home/u/.sollavik/jxmultisplitpane_graphs.xml". The folder name
	 * is lower-cased with Locale.US, so it does not change with the default locale.
	 */
	public static final String GRAPHS_JXMULTISPLITPANE_PATH = ENGINE_CONFIGURATION_FOLDER_PATH
			+ System.getProperty("file.separator", "/") + "jxmultisplitpane_graphs.xml";
	public static final String STATISTICS_JXMULTISPLITPANE_PATH = ENGINE_CONFIGURATION_FOLDER_PATH
			+ System.getProperty("file.separator", "/") + "jxmultisplitpane_statistics.xml";

	// database name
	public static final String DB_NAME = "SollaVikDB";

	// urls used for nike+ synchronization; the system property sollavik.nikeplus.url replaces the site
	private static final String NIKE_PLUS_URL = System.getProperty("sollavik.nikeplus.url", "https://secure-nikerunning.nike.com");
	public static final String AUTHENTICATION_URL = NIKE_PLUS_URL + "/nikeplus/v1/services/widget/generate_pin.jsp?";
	public static final String GET_WORKOUTS_LIST_URL = NIKE_PLUS_URL + "/nikeplus/v1/services/app/run_list.jsp";
	public static final String GET_WORKOUT_DETAILS_URL = NIKE_PLUS_URL + "/nikeplus/v1/services/app/get_run.jsp?id=";

	// url used to check last version of SollaVik; the system property sollavik.update.url replaces it
	public static final String GET_LAST_VERSION_URL = System.getProperty("sollavik.update.url", "http://tracker-updates.example/CurrentVersion.xml");

	// configuration storage
	private static Preferences prefs = Preferences.userRoot()
			.node("/org/sollavik/engine/Configuration");

	// checked by Main at start
	public static final String MINIMUM_REQUIRED_JAVA_VERSION = "1.6.0";

	private static final Logger log = Logger.getLogger(Configuration.class.getName());

	/**
	 * Gets the current locale.
	 * 
	 * @return The current locale
	 */
	public static Locale getLocale() {
		assert (locale != null);
		// Evaluated only with assertions enabled. A locale becomes current only through setLocale,
		// which applies the same check, and the initial Locale.US is in the list.
		assert (getSupportedLocales().contains(locale));
		return locale;
	}

	/**
	 * Sets the current locale.
	 * 
	 * @param m_locale
	 *            The new locale. Cannot be <code>null</code>. Must be supported.
	 * @throws IllegalArgumentException
	 *             If 'm_locale' is <code>null</code> or is not supported.
	 */
	public static void setLocale(Locale m_locale) throws IllegalArgumentException {

		if (m_locale == null) {
			log.error("The parameter \'m_locale\' is null");
			throw new IllegalArgumentException(Engine
					.getI18nMessage("NullArgumentException", new Object[] { "m_locale" }));
		}

		// Membership uses Locale.equals, so language and country must both match. fr-CA is
		// rejected although fr-FR is supported.
		if (!Configuration.getSupportedLocales().contains(m_locale)) {
			log.error("The following locale is not supported: " + m_locale.toString());
			throw new IllegalArgumentException(Engine.getI18nMessage("LocaleNotSupportedException",
					new Object[] { m_locale.getLanguage() }));
		}

		locale = m_locale;

		// This changes the JVM-wide default locale too. loadConfiguration reads that default to
		// choose its fallbacks, and locale-sensitive formatting elsewhere in the process follows
		// it.
		Locale.setDefault(locale);
	}

	/**
	 * List all locales supported by the application.
	 * 
	 * @return The supported locales
	 */
	public static List<Locale> getSupportedLocales() {
		// A new list is built on every call, so callers may modify the result without affecting
		// the supported set. The order here is the order callers see.
		List<Locale> supportedLocales = new ArrayList<Locale>();
		supportedLocales.add(Locale.US);
		supportedLocales.add(Locale.FRANCE);		
		supportedLocales.add(Locale.GERMANY);
		supportedLocales.add(new Locale("hr", "HR")); // Croatian
		supportedLocales.add(new Locale("pt", "PT")); // Portuguese

		return supportedLocales;
	}

	/**
	 * List all date formats supported by the application.
	 * 
	 * @return The supported date formats
	 */
	public static List<DateFormat> getSupportedDateFormats() {
		// New list per call, like getSupportedLocales; callers may modify it freely.
		List<DateFormat> supportedDateFormats = new ArrayList<DateFormat>();
		supportedDateFormats.add(DateFormat.DD_SLASH_MM_SLASH_YY);
		supportedDateFormats.add(DateFormat.DD_SLASH_MM_SLASH_YYYY);
		supportedDateFormats.add(DateFormat.MM_DOT_DD_DOT_YY);
		supportedDateFormats.add(DateFormat.MM_DOT_DD_DOT_YYYY);

		return supportedDateFormats;
	}

	/**
	 * Gets the current distance unit.
	 * 
	 * @return The current distance unit
	 */
	public static DistanceUnit getDistanceUnit() {
		assert (distanceUnit != null);
		return distanceUnit;
	}

	/**
	 * Sets the current distance unit.
	 * 
	 * @param m_distanceUnit
	 *            The new distance unit. Cannot be <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If 'm_distanceUnit' is <code>null</code>.
	 */
	public static void setDistanceUnit(DistanceUnit m_distanceUnit) throws IllegalArgumentException {

		if (m_distanceUnit == null) {
			log.error("The parameter \'m_distanceUnit\' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_distanceUnit" }));
		}

		distanceUnit = m_distanceUnit;
	}

	/**
	 * Gets the current date format.
	 * 
	 * @return The current date format
	 */
	public static DateFormat getDateFormat() {
		assert (dateFormat != null);
		return dateFormat;
	}

	/**
	 * Sets the current date format.
	 * 
	 * @param m_dateFormat
	 *            The new date format. Cannot be <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If 'm_dateFormat' is <code>null</code>.
	 */
	public static void setDateFormat(DateFormat m_dateFormat) throws IllegalArgumentException {

		if (m_dateFormat == null) {
			log.error("The parameter \'m_dateFormat\' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_dateFormat" }));
		}

		dateFormat = m_dateFormat;
	}

	/**
	 * Gets the current curve type.
	 * 
	 * @return The current curve type
	 */
	public static CurveType getCurveType() {
		assert (curveType != null);
		return curveType;
	}

	/**
	 * Sets the current curve type.
	 * 
	 * @param m_curveType
	 *            The new curve type. Cannot be <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If 'm_curveType' is <code>null</code>.
	 */
	public static void setCurveType(CurveType m_curveType) throws IllegalArgumentException {

		if (m_curveType == null) {
			log.error("The parameter \'m_curveType\' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_curveType" }));
		}

		curveType = m_curveType;
	}

	/**
	 * Gets the current X axis type.
	 * 
	 * @return The current X axis type
	 */
	public static XaxisType getXaxisType() {
		assert (xaxisType != null);
		return xaxisType;
	}

	/**
	 * Sets the current X axis type.
	 * 
	 * @param m_xaxisType
	 *            The new X axis type. Cannot be <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If 'm_xaxisType' is <code>null</code>.
	 */
	public static void setXaxisType(XaxisType m_xaxisType) throws IllegalArgumentException {

		if (m_xaxisType == null) {
			log.error("The parameter \'m_xaxisType\' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_xaxisType" }));
		}

		xaxisType = m_xaxisType;
	}

	/**
	 * Gets the current period type.
	 * 
	 * @return The current period type
	 */
	public static PeriodType getPeriodType() {
		assert (periodType != null);
		return periodType;
	}

	/**
	 * Sets the current period type.
	 * 
	 * @param m_periodType
	 *            The new period type. Cannot be <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If 'm_periodType' is <code>null</code>.
	 */
	public static void setPeriodType(PeriodType m_periodType) throws IllegalArgumentException {

		if (m_periodType == null) {
			log.error("The parameter \'m_periodType\' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_periodType" }));
		}

		periodType = m_periodType;
	}

	/**
	 * Gets the graph type of the first graph displayed in the Graphs view.
	 * 
	 * @return The graph type
	 */
	public static GraphType getGraphType() {
		assert (graphType != null);
		return graphType;
	}

	/**
	 * Sets the graph type of the first graph displayed in the Graphs view.
	 * 
	 * @param m_graphType
	 *            The new graph type. Cannot be <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If 'm_graphType' is <code>null</code>.
	 */
	public static void setGraphType(GraphType m_graphType) throws IllegalArgumentException {

		if (m_graphType == null) {
			log.error("The parameter \'m_graphType\' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_graphType" }));
		}

		graphType = m_graphType;
	}

	/**
	 * Gets the view to be displayed at application start.
	 * 
	 * @return The active view
	 */
	public static View getActiveView() {
		assert (activeView != null);
		return activeView;
	}

	/**
	 * Sets the view to be displayed at application start.
	 * 
	 * @param m_activeView
	 *            The active view. Cannot be <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If 'm_activeView' is <code>null</code>.
	 */
	public static void setActiveView(View m_activeView) throws IllegalArgumentException {

		if (m_activeView == null) {
			log.error("The parameter \'m_activeView\' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_activeView" }));
		}

		activeView = m_activeView;
	}

	/**
	 * Tells if the chart must be scaled automatically (according to minimum and maximum values in
	 * the data set).
	 * 
	 * @return <code>true</code> if the chart must be scaled automatically
	 */
	public static boolean isAutomaticScaling() {
		return automaticScaling;
	}

	/**
	 * Specifies if the chart must be scaled automatically.
	 * 
	 * @param m_automaticScaling
	 *            <code>true</code> if the chart must be scaled automatically
	 */
	public static void setAutomaticScaling(boolean m_automaticScaling) {
		automaticScaling = m_automaticScaling;
	}

	/**
	 * Gets the minimum speed displayed on the speed curve.
	 * 
	 * @return The minimum speed
	 */
	public static double getMinimumSpeed() {
		return minimumSpeed;
	}

	/**
	 * Sets the minimum speed displayed on the speed curve.
	 * 
	 * @param m_minimumSpeed
	 *            The minimum speed
	 */
	public static void setMinimumSpeed(double m_minimumSpeed) {
		minimumSpeed = m_minimumSpeed;
	}

	/**
	 * Gets the maximum speed displayed on the speed curve.
	 * 
	 * @return The maximum speed
	 */
	public static double getMaximumSpeed() {
		return maximumSpeed;
	}

	/**
	 * Sets the maximum speed displayed on the speed curve.
	 * 
	 * @param m_maximumSpeed
	 *            The maximum speed
	 */
	public static void setMaximumSpeed(double m_maximumSpeed) {
		maximumSpeed = m_maximumSpeed;
	}

	/**
	 * Gets the minimum pace displayed on the pace curve.
	 * 
	 * @return The minimum pace
	 */
	public static double getMinimumPace() {
		return minimumPace;
	}

	/**
	 * Sets the minimum pace displayed on the pace curve.
	 * 
	 * @param m_minimumPace
	 *            The minimum pace
	 */
	public static void setMinimumPace(double m_minimumPace) {
		minimumPace = m_minimumPace;
	}

	/**
	 * Gets the maximum pace displayed on the pace curve.
	 * 
	 * @return The maximum pace
	 */
	public static double getMaximumPace() {
		return maximumPace;
	}

	/**
	 * Sets the maximum pace displayed on the pace curve.
	 * 
	 * @param m_maximumPace
	 *            The maximum pace
	 */
	public static void setMaximumPace(double m_maximumPace) {
		maximumPace = m_maximumPace;
	}

	/**
	 * Tells if the heart rate curve is displayed.
	 * 
	 * @return <code>true</code> if the heart rate curve is displayed
	 */
	public static boolean isDisplayHeartRate() {
		return displayHeartRate;
	}

	/**
	 * Specifies if the heart rate curve must be displayed.
	 * 
	 * @param m_displayHeartRate
	 *            <code>true</code> if the heart rate curve must be displayed
	 */
	public static void setDisplayHeartRate(boolean m_displayHeartRate) {
		displayHeartRate = m_displayHeartRate;
	}

	/**
	 * Tells if a vertical marker indicates the currently selected chart position.
	 * 
	 * @return <code>true</code> if a vertical marker is displayed on selected chart positions
	 */
	public static boolean isDisplayMarkers() {
		return displayMarkers;
	}

	/**
	 * Sets if a vertical marker indicates the currently selected chart position.
	 * 
	 * @param m_displayMarkers
	 *            <code>true</code> if a vertical marker must be displayed
	 */
	public static void setDisplayMarkers(boolean m_displayMarkers) {
		displayMarkers = m_displayMarkers;
	}

	/**
	 * Tells if the currently selected chart position must also be displayed (when a vertical marker
	 * is displayed).
	 * 
	 * @return <code>true</code> if the currently selected chart position is displayed
	 */
	public static boolean isDisplayMarkersTime() {
		return displayMarkersTime;
	}

	/**
	 * Sets if the currently selected chart position must also be displayed (when a vertical marker
	 * is displayed).
	 * 
	 * @param m_displayMarkersTime
	 *            <code>true</code> if the currently selected chart position must be displayed
	 */
	public static void setDisplayMarkersTime(boolean m_displayMarkersTime) {
		displayMarkersTime = m_displayMarkersTime;
	}

	/**
	 * Gets the Nike+ user name (email).
	 * 
	 * @return The Nike+ user name (email)
	 */
	public static String getNikePlusUserName() {
		assert (nikePlusUserName != null);
		return nikePlusUserName;
	}

	/**
	 * Sets the Nike+ user name (email).
	 * 
	 * @param m_nikePlusUserName
	 *            The Nike+ user name (email). Cannot be <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If 'm_nikePlusUserName' is <code>null</code>.
	 */
	public static void setNikePlusUserName(String m_nikePlusUserName) throws IllegalArgumentException {

		if (m_nikePlusUserName == null) {
			log.error("The parameter \'m_nikePlusUserName\' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_nikePlusUserName" }));
		}
		nikePlusUserName = m_nikePlusUserName;
	}

	/**
	 * Gets the Nike+ password.
	 * 
	 * @return The Nike+ password
	 */
	public static String getNikePlusPassword() {
		assert (nikePlusPassword != null);
		return nikePlusPassword;
	}

	/**
	 * Sets the Nike+ password.
	 * 
	 * @param m_nikePlusPassword
	 *            The Nike+ password. Cannot be <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If 'm_nikePlusPassword' is <code>null</code>.
	 */
	public static void setNikePlusPassword(String m_nikePlusPassword) throws IllegalArgumentException {

		if (m_nikePlusPassword == null) {
			log.error("The parameter \'m_nikePlusPassword\' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_nikePlusPassword" }));
		}
		nikePlusPassword = m_nikePlusPassword;
	}

	/**
	 * Encodes a password using HEX encoding.
	 * 
	 * @param m_password
	 *            The password to be encoded. Cannot be <code>null</code>.
	 * @return The encoded password
	 * @throws IllegalArgumentException
	 *             If 'm_password' is <code>null</code>.
	 */
	private static String encodePassword(String m_password) throws IllegalArgumentException {
		if (m_password == null) {
			log.error("The parameter \'m_password\' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_password" }));
		}

		// getBytes() here and new String() in decodePassword both use the platform default
		// charset. A non-ASCII password therefore round-trips only if that charset is the same at
		// load as at save. Each byte becomes two lowercase hex digits: "pw" is stored as "7077".
		String encodedPassword = new String(Hex.encodeHex(m_password.getBytes()));
		return encodedPassword;
	}

	/**
	 * Decodes a password using HEX encoding.
	 * 
	 * @param m_password
	 *            The encoded password to be decoded. Cannot be <code>null</code>.
	 * @return The decoded password
	 * @throws IllegalArgumentException
	 *             If 'm_password' is <code>null</code>.
	 * @throws DecoderException
	 *             If a problem occurring during password decoding
	 */
	private static String decodePassword(String m_password) throws IllegalArgumentException, DecoderException {
		if (m_password == null) {
			log.error("The parameter \'m_password\' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_password" }));
		}

		// decodeHex throws DecoderException for an odd number of characters or any non-hex
		// character.
		String decodedPassword = new String(Hex.decodeHex(m_password.toCharArray()));
		return decodedPassword;
	}

	/**
	 * Tells if the automatic synchronization with Nike + is automatically launched at application
	 * start.
	 * 
	 * @return <code>true</code> if the automatic synchronization is enabled
	 */
	public static boolean isNikePlusSynchronizeOnStartup() {
		return nikePlusSynchronizeOnStartup;
	}

	/**
	 * Specifies if the automatic synchronization with Nike + is automatically launched at
	 * application start.
	 * 
	 * @param m_nikePlusSynchronizeOnStartup
	 *            <code>true</code> if the automatic synchronization must be enabled
	 */
	public static void setNikePlusSynchronizeOnStartup(boolean m_nikePlusSynchronizeOnStartup) {
		nikePlusSynchronizeOnStartup = m_nikePlusSynchronizeOnStartup;
	}

	/**
	 * Gets the period of time.
	 * 
	 * @return The period of time
	 */
	public static Period getPeriod() {
		// Callers receive the stored instance itself, not a copy.
		assert (period != null);
		return period;
	}

	/**
	 * Sets the period of time.
	 * 
	 * @param m_period
	 *            The period of time. Cannot be <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If 'm_period' is <code>null</code>.
	 */
	public static void setPeriod(Period m_period) throws IllegalArgumentException {

		if (m_period == null) {
			log.error("The parameter \'m_period\' is null");
			throw new IllegalArgumentException(Engine
					.getI18nMessage("NullArgumentException", new Object[] { "m_period" }));
		}

		// The given instance is kept as is, without a copy.
		period = m_period;
	}

	/**
	 * Gets the directory used to define default folders (open, save, export, synchronize, backup).
	 * 
	 * @return The path to the default directory
	 */
	public static String getDefaultDirectory() {
		assert (defaultDirectory != null);
		return defaultDirectory;
	}

	/**
	 * Sets the directory used to define default folders (open, save, export, synchronize, backup).
	 * 
	 * @param m_defaultDirectory
	 *            The path to the default directory. Cannot be <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If 'm_defaultDirectory' is <code>null</code>.
	 */
	public static void setDefaultDirectory(String m_defaultDirectory) throws IllegalArgumentException {

		if (m_defaultDirectory == null) {
			log.error("The parameter \'m_defaultDirectory\' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_defaultDirectory" }));
		}

		// A missing path does not throw: it is logged and replaced by the current working
		// directory. fileExists also accepts an existing regular file, not only a directory.
		if (fileExists(m_defaultDirectory)) {
			defaultDirectory = m_defaultDirectory;
		} else {
			log.error("The default directory \'" + m_defaultDirectory + "\' does not exist");
			defaultDirectory = System.getProperty("user.dir");
		}
	}

	/**
	 * Tells if the application is started for the first time after its installation.
	 * 
	 * @return <code>true</code> if it is the first start
	 */
	public static boolean isFirstStart() {
		return firstStart;
	}

	/**
	 * Specifies if the application is started for the first time after its installation.
	 * 
	 * @param m_firstStart
	 *            <code>true</code> if it is the first start
	 */
	public static void setFirstStart(boolean m_firstStart) {
		firstStart = m_firstStart;
	}

	/**
	 * Checks if a new version of SollaVik is available at application startup.
	 * 
	 * @return <code>true</code> if a check for a new version must be performed
	 */
	public static boolean isCheckVersionOnStartup() {
		return checkVersionOnStartup;
	}

	/**
	 * Specifies if a check for a new version of SollaVik must be performed at application
	 * startup.
	 * 
	 * @param m_checkVersionOnStartup
	 *            <code>true</code> if a check for a new version must be performed
	 */
	public static void setCheckVersionOnStartup(boolean m_checkVersionOnStartup) {
		checkVersionOnStartup = m_checkVersionOnStartup;
	}

	/**
	 * Returns a String containing the default unit used to display speed, according to the current
	 * distance unit (for example <I>km/h</I>).
	 * 
	 * @return The localized string displaying the default speed unit
	 */
	public static String getSpeedPreferedUnit() {
		String speedPreferedUnit;

		// Any unit other than KILOMETER is shown as miles. The assertion flags a different unit
		// only when assertions are enabled.
		if (distanceUnit == DistanceUnit.KILOMETER) { // speed is displayed in km/h
			speedPreferedUnit = Engine.getI18nMessage("kmh");
		} else {
			assert (distanceUnit == DistanceUnit.MILE); // speed is displayed in mph
			speedPreferedUnit = Engine.getI18nMessage("mph");
		}
		return speedPreferedUnit;
	}

	/**
	 * Returns a String containing the default unit used to display pace, according to the current
	 * distance unit (for example <I>min/km</I>).
	 * 
	 * @return The localized string displaying the default pace unit
	 */
	public static String getPacePreferedUnit() {
		String pacePreferedUnit;

		// Same rule as the speed unit: anything not KILOMETER is treated as miles.
		if (distanceUnit == DistanceUnit.KILOMETER) { // pace is displayed in min/km
			pacePreferedUnit = Engine.getI18nMessage("minutesPerKm");
		} else {
			assert (distanceUnit == DistanceUnit.MILE); // pace is displayed in min/mile
			pacePreferedUnit = Engine.getI18nMessage("minutesPerMile");
		}
		return pacePreferedUnit;
	}

	/**
	 * Returns a String containing the distance unit used to display distances (for example
	 * <I>km</I>).
	 * 
	 * @return The localized string displaying the distance unit
	 */
	public static String getDistancePreferedUnit() {
		String distancePreferedUnit;

		// Same rule as the speed unit: anything not KILOMETER is treated as miles.
		if (distanceUnit == DistanceUnit.KILOMETER) { // distance is displayed in km
			distancePreferedUnit = Engine.getI18nMessage("km");
		} else {
			assert (distanceUnit == DistanceUnit.MILE); // distance is displayed in miles
			distancePreferedUnit = Engine.getI18nMessage("Mile");
		}
		return distancePreferedUnit;
	}

	/**
	 * Saves the application configuration.
	 */
	public static void saveConfiguration() {

		// These run only with assertions enabled. Without them a null field reaches
		// Preferences.put, which throws NullPointerException, and keys already put by earlier
		// lines stay set.
		assert (locale != null);
		assert (distanceUnit != null);
		assert (dateFormat != null);
		assert (curveType != null);
		assert (xaxisType != null);
		assert (periodType != null);
		assert (graphType != null);
		assert (activeView != null);
		assert (nikePlusUserName != null);
		assert (nikePlusPassword != null);
		assert (defaultDirectory != null);
		assert (period != null);

		// GENERAL

		prefs.put("i18n.localeLanguage", locale.getLanguage());
		// The locale is split into language and country keys; loadConfiguration rebuilds it from
		// both.
		prefs.put("i18n.localeCountry", locale.getCountry());
		// Enums are stored by name() and read back with valueOf, so renaming a constant changes
		// the stored format.
		prefs.put("i18n.distanceUnit", distanceUnit.name());
		prefs.put("i18n.dateFormat", dateFormat.name());
		prefs.put("i18n.curveType", curveType.name());
		prefs.put("i18n.xaxisType", xaxisType.name());
		prefs.put("i18n.periodType", periodType.name());
		prefs.put("i18n.graphType", graphType.name());
		prefs.put("ui.activeView", activeView.name());

		// CHARTS

		prefs.putBoolean("ui.automaticScaling", automaticScaling);
		prefs.putDouble("ui.minimumSpeed", minimumSpeed);
		prefs.putDouble("ui.maximumSpeed", maximumSpeed);
		prefs.putDouble("ui.minimumPace", minimumPace);
		prefs.putDouble("ui.maximumPace", maximumPace);
		prefs.putBoolean("ui.displayHeartRate", displayHeartRate);
		prefs.putBoolean("ui.displayMarkers", displayMarkers);
		prefs.putBoolean("ui.displayMarkersTime", displayMarkersTime);

		// NIKE + SYNCHRONIZATION

		prefs.put("sync.nikePlusUserName", nikePlusUserName);
		// Stored hex-encoded; loadConfiguration reverses this with decodePassword.
		prefs.put("sync.nikePlusPassword", encodePassword(nikePlusPassword));
		prefs.putBoolean("sync.nikePlusSynchronizeOnStartup", nikePlusSynchronizeOnStartup);

		// UI

		prefs.put("ui.defaultDirectory", defaultDirectory);
		prefs.putBoolean("ui.firstStart", firstStart);
		prefs.putBoolean("ui.checkVersionOnStartup", checkVersionOnStartup);
		// The period is kept as two epoch-millisecond values; loadConfiguration rebuilds DateTime
		// objects from them.
		prefs.putLong("ui.dateFrom", period.getFrom().getMillis());
		prefs.putLong("ui.dateTo", period.getTo().getMillis());
	}

	/**
	 * Loads the application configuration.
	 * 
	 * @throws DecoderException
	 *             If there is a problem during password decoding
	 * @throws PeriodException
	 *             If there is an inconsistency between the current Java date and the date from to
	 *             date to is recovered from the database
	 */
	public static void loadConfiguration() throws DecoderException, PeriodException {

		// default values if keys are not present in db

		CurveType defaultCurveType = CurveType.SPEED;
		XaxisType defaultXaxisType = XaxisType.TIME;
		PeriodType defaultPeriodType = PeriodType.WEEK;
		GraphType defaultGraphType = GraphType.DISTANCESUM;
		View defaultActiveView = View.WORKOUTS;
		DistanceUnit defaultDistanceUnit;
		// Miles are the fallback only for exactly en-US; en-GB or fr-FR get kilometres. This reads
		// the JVM default locale, which setLocale overwrites, so it must be evaluated before the
		// setters below.
		if (Locale.getDefault().getLanguage().compareTo(Locale.US.getLanguage()) == 0 &&
				Locale.getDefault().getCountry().compareTo(Locale.US.getCountry()) == 0) { // en-US
			defaultDistanceUnit = DistanceUnit.MILE;
		} else {
			defaultDistanceUnit = DistanceUnit.KILOMETER;
		}
		Locale defaultLocale;
		DateFormat defaultDateFormat;
		// Only French, German and Croatian are detected, by language alone. Every other language,
		// Portuguese included, falls back to US English and MM.DD.YY even though pt-PT is in the
		// supported list.
		if (Locale.getDefault().getLanguage().compareTo(Locale.FRANCE.getLanguage()) == 0) { // French
			defaultLocale = Locale.FRANCE;
			defaultDateFormat = DateFormat.DD_SLASH_MM_SLASH_YY;
		} else if (Locale.getDefault().getLanguage().compareTo(Locale.GERMANY.getLanguage()) == 0) { // German
			defaultLocale = Locale.GERMANY;
			defaultDateFormat = DateFormat.DD_SLASH_MM_SLASH_YY;
		} else if (Locale.getDefault().getLanguage().compareTo("hr") == 0) { // Croatian
			defaultLocale = new Locale("hr", "HR");
			defaultDateFormat = DateFormat.DD_SLASH_MM_SLASH_YY;
		} else { // default locale is US English
			defaultLocale = Locale.US;
			defaultDateFormat = DateFormat.MM_DOT_DD_DOT_YY;
		}

		// read the stored keys in the database or if params not present
		// takes the default values above

		String storedLocaleLanguage = prefs.get("i18n.localeLanguage", defaultLocale.getLanguage());
		String storedLocaleCountry = prefs.get("i18n.localeCountry", defaultLocale.getCountry());
		String storedDistanceUnit = prefs.get("i18n.distanceUnit", defaultDistanceUnit.name());
		String storedDateFormat = prefs.get("i18n.dateFormat", defaultDateFormat.name());
		String storedCurveType = prefs.get("i18n.curveType", defaultCurveType.name());
		String storedXaxisType = prefs.get("i18n.xaxisType", defaultXaxisType.name());
		String storedPeriodType = prefs.get("i18n.periodType", defaultPeriodType.name());
		String storedGraphType = prefs.get("i18n.graphType", defaultGraphType.name());
		String storedActiveView = prefs.get("ui.activeView", defaultActiveView.name());

		boolean storedAutomaticScaling = prefs.getBoolean("ui.automaticScaling", true); // default
		// value: true
		double storedMinimumSpeed = prefs.getDouble("ui.minimumSpeed", 9.0); // default value: 9.0
		// These fallbacks repeat the field initializers; change both together.
		double storedMaximumSpeed = prefs.getDouble("ui.maximumSpeed", 15.0); // default value: 15.0
		double storedMinimumPace = prefs.getDouble("ui.minimumPace", 4.0); // default value: 4.0
		double storedMaximumPace = prefs.getDouble("ui.maximumPace", 7.0); // default value: 7.0
		boolean storedDisplayHeartRate = prefs.getBoolean("ui.displayHeartRate", true); // default
		// value: true
		boolean storedDisplayMarkers = prefs.getBoolean("ui.displayMarkers", true); // default
		// value: true
		boolean storedDisplayMarkersTime = prefs.getBoolean("ui.displayMarkersTime", true); // default
		// value: true

		String storedNikePlusUserName = prefs.get("sync.nikePlusUserName", ""); // default value: ""
		String storedNikePlusPassword = prefs.get("sync.nikePlusPassword", ""); // default value:
		// ""
		boolean storedNikePlusSynchronizeOnStartup = prefs.getBoolean(
				"sync.nikePlusSynchronizeOnStartup", false); // default value: false

		String storedDefaultDirectory = prefs.get("ui.defaultDirectory", System
				.getProperty("user.dir")); // default value: current user directory

		// An absent key means no configuration was ever saved, so the fallback is true, unlike the
		// field's initial false.
		boolean storedFirstStart = prefs.getBoolean("ui.firstStart", true); // default value: true
		boolean storedCheckNewVersionOnStartup = prefs
				.getBoolean("ui.checkVersionOnStartup", true); // default value: true

		// the default period of time is now minus 1 month
		long storedDateFromMillis = prefs.getLong("ui.dateFrom", new DateTime().minusDays(31)
				.getMillis());
		// the default period of time is now
		long storedDateToMillis = prefs.getLong("ui.dateTo", new DateTime().getMillis());

		// assert that the keys have not been set to null in database

		assert (storedLocaleLanguage != null);
		// Preferences.put refuses null values and get returns the given non-null fallback for an
		// absent key, so these asserts hold for anything this class wrote.
		assert (storedLocaleCountry != null);
		assert (storedDistanceUnit != null);
		assert (storedDateFormat != null);
		assert (storedCurveType != null);
		assert (storedXaxisType != null);
		assert (storedPeriodType != null);
		assert (storedGraphType != null);
		assert (storedActiveView != null);
		assert (storedDefaultDirectory != null);

		// initialize temporary objects that will be stored in object fields

		Locale newLocale = new Locale(storedLocaleLanguage, storedLocaleCountry);
		// valueOf needs the exact constant name written by saveConfiguration. A renamed or removed
		// constant makes it throw IllegalArgumentException for a value already stored, and nothing
		// here catches it.
		DistanceUnit newDistanceUnit = DistanceUnit.valueOf(storedDistanceUnit);
		DateFormat newDateFormat = DateFormat.valueOf(storedDateFormat);
		CurveType newCurveType = CurveType.valueOf(storedCurveType);
		XaxisType newXaxisType = XaxisType.valueOf(storedXaxisType);
		PeriodType newPeriodType = PeriodType.valueOf(storedPeriodType);
		GraphType newGraphType = GraphType.valueOf(storedGraphType);
		View newActiveView = View.valueOf(storedActiveView);
		// Both dates are rebuilt from epoch milliseconds as written by saveConfiguration. With
		// neither key present the span is 31 days ending now, whatever the month length, and the
		// two "now" readings come from separate DateTime calls.
		Period newPeriod = new Period(new DateTime(storedDateFromMillis), new DateTime(
				storedDateToMillis));

		// assert we have not set field values to null (this should never occur)

		assert (newLocale != null);
		assert (newDistanceUnit != null);
		assert (newDateFormat != null);
		assert (newCurveType != null);
		assert (newXaxisType != null);
		assert (newPeriodType != null);
		assert (newGraphType != null);
		assert (newActiveView != null);
		assert (newPeriod != null);

		// update the configuration parameters with the data stored in database

		setLocale(newLocale);
		setDistanceUnit(newDistanceUnit);
		setDateFormat(newDateFormat);
		setCurveType(newCurveType);
		setXaxisType(newXaxisType);
		setPeriodType(newPeriodType);
		setGraphType(newGraphType);
		setActiveView(newActiveView);
		setAutomaticScaling(storedAutomaticScaling);
		setMinimumSpeed(storedMinimumSpeed);
		setMaximumSpeed(storedMaximumSpeed);
		setMinimumPace(storedMinimumPace);
		setMaximumPace(storedMaximumPace);
		setDisplayHeartRate(storedDisplayHeartRate);
		setDisplayMarkers(storedDisplayMarkers);
		setDisplayMarkersTime(storedDisplayMarkersTime);
		setNikePlusSynchronizeOnStartup(storedNikePlusSynchronizeOnStartup);
		// A stored directory that no longer exists is replaced by user.dir rather than failing the
		// load.
		setDefaultDirectory(storedDefaultDirectory);
		setFirstStart(storedFirstStart);
		setNikePlusUserName(storedNikePlusUserName);
		setNikePlusPassword(""); // avoid decoding problem, if password is not encoded in db
		// If the stored value is not valid hex (an odd length or a non-hex character, e.g. "abc"),
		// DecoderException propagates from here. The password then stays the empty string set just
		// above, and the check-version flag and the period below keep their previous values.
		setNikePlusPassword(decodePassword(storedNikePlusPassword));
		setCheckVersionOnStartup(storedCheckNewVersionOnStartup);
		setPeriod(newPeriod);
	}

	/**
	 * Checks if a path corresponds to an existing file (on filesystem).
	 * 
	 * @param m_path
	 *            The path to be checked. Cannot be <code>null</code>.
	 * @return <code>true</code> if the path corresponds to an existing file
	 * @throws IllegalArgumentException
	 *             if 'm_path' parameter is <code>null</code>.
	 */
	public static boolean fileExists(String m_path) throws IllegalArgumentException {
		if (m_path == null) {
			log.error("The parameter \'m_path\' is null");
			throw new IllegalArgumentException(Engine
					.getI18nMessage("NullArgumentException", new Object[] { "m_path" }));
		}
		// exists() is true for directories and regular files alike. A relative path resolves
		// against user.dir.
		File fileToCheck = new File(m_path);
		return fileToCheck.exists();
	}

}
