/*
 * Swing dialog that edits the stored application preferences: language, distance unit, date
 * format, graph curve and x-axis, automatic or manual speed and pace scale bounds, synchronization
 * credentials and start-up checks. Construction builds the widgets, fills the language and
 * date-format combo boxes from the supported lists in Configuration while recording row-index
 * maps, then selects the current Configuration values through those maps. OK reads every widget
 * back, validates the bounds, writes each value to Configuration and closes. Cancel, Escape or the
 * window close button dispose without writing. A custom focus traversal policy fixes the Tab order
 * and skips the bound fields while they are disabled, and two buttons launch background checks
 * with the values currently typed.
 */
package org.sollavik.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.joda.time.DateTime;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.CurveType;
import org.sollavik.engine.DateFormat;
import org.sollavik.engine.DistanceUnit;
import org.sollavik.engine.Engine;
import org.sollavik.engine.XaxisType;
import org.sollavik.engine.exceptions.SavePreferenceException;
import org.sollavik.ui.tasks.CheckNewVersionTask;
import org.sollavik.ui.tasks.CheckNikePlusConnectionTask;

/**
 * Graphical user interface for preferences management.
 */
public class PreferencesJDialog extends JDialog {
	/**
	 * Parent frame given to the constructor; getEngine delegates to it, so a null parent would
	 * make getEngine throw NullPointerException.
	 */
	private MainJFrame mainJFrame;
	/**
	 * Set to true only by ok() after savePreferences returns without a SavePreferenceException.
	 * Cancel, Escape and the close button all leave it false, so a caller can read it after the
	 * dialog is gone to decide whether to refresh.
	 */
	private boolean preferencesUpdated = false;
	/**
	 * Maps each language combo row index (an Integer) to its Locale in both directions.
	 * loadPreferences finds the row for a Locale with getKey, and savePreferences finds the Locale
	 * for the selected row with get. It is filled by updateComponents, which therefore has to run
	 * before either of them.
	 */
	private BidiMap localesMap = new DualHashBidiMap();
	/**
	 * Same row-index pairing for the date format combo. Its items are sample dates rather than the
	 * formats themselves, so the displayed text alone cannot be turned back into a DateFormat.
	 */
	private BidiMap dateFormatsMap = new DualHashBidiMap();
	/**
	 * Kept in a field so the Runnable queued by the click handler can reach it. Each click
	 * replaces it with a new task.
	 */
	private CheckNikePlusConnectionTask checkNikePlusConnectionTask;
	private CheckNewVersionTask checkNewVersionTask;

	/**
	 * Class logger, used when a bound is rejected, a field does not parse or a Configuration
	 * setter throws.
	 */
	private static final Logger log = Logger.getLogger(PreferencesJDialog.class
			.getName());

	/**
	 * Creates a new instance of the {@code PreferencesJDialog} class.
	 * 
	 * @param m_parent
	 *            The parent frame.
	 * @param m_modal
	 *            Specifies whether dialog is modal or not.
	 */
	public PreferencesJDialog(MainJFrame m_parent, boolean m_modal) {
		// With m_modal true, JDialog.setVisible blocks the caller until dispose, after which
		// isPreferencesUpdated reports the outcome.
		super(m_parent, m_modal);
		mainJFrame = m_parent;
		preferencesUpdated = false;

		// Order matters: initComponents creates every widget the later steps touch, and
		// updateComponents fills the combos and the index maps. loadPreferences then selects rows
		// through those maps, so running it earlier would find no keys.
		initComponents();
		// Installed after initComponents because the policy returns the component fields, which
		// are null before then.
		setFocusTraversalPolicy(new PreferencesFocusTraversalPolicy());
		updateComponents();
		loadPreferences();
	}

	/**
	 * Updates internal components based on the supported locales and date
	 * formats.
	 */
	private void updateComponents() {
		// Row counter shared by both loops and reset between them, so each map's keys start at 0
		// like the combo rows.
		int rowIndex = 0;
		// One instant, taken once, so every date format sample shows the same day.
		DateTime today = new DateTime();

		// Update languages
		jComboBoxLanguage.removeAllItems();
		// Combo and map are cleared together so row numbers and keys stay aligned if this method
		// runs again.
		localesMap.clear();
		// Each supported Locale becomes one row showing its language name in the default locale.
		// For example, supported [en, fr] gives rows 0→en and 1→fr. If the same Locale appeared
		// twice, the bidi map would keep only its later row.
		for (Locale locale : Configuration.getSupportedLocales()) {
			jComboBoxLanguage.addItem(locale.getDisplayLanguage());
			localesMap.put(rowIndex, locale);
			rowIndex++;
		}

		// Update date formats
		jComboBoxDateFormat.removeAllItems();
		rowIndex = 0;
		dateFormatsMap.clear();
		for (DateFormat dateFormat : Configuration.getSupportedDateFormats()) {
			// Each item is today's date rendered with the format's pattern string, so the user
			// chooses by example rather than by pattern.
			jComboBoxDateFormat.addItem(today.toString(dateFormat.toString()));
			dateFormatsMap.put(rowIndex, dateFormat);
			rowIndex++;
		}

		// Handle escape key
		jButtonCancel.registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Progress bar
		jProgressBar.setStringPainted(true);
		jProgressBar.setVisible(false);
	}

	/**
	 * Loads the current preferences.
	 */
	private void loadPreferences() {
		// Load preferences
		Locale preferedLocale = Configuration.getLocale();
		// All values are read first and then pushed into the widgets below, so every widget
		// reflects one consistent snapshot of Configuration.
		DistanceUnit preferedDistanceUnit = Configuration.getDistanceUnit();
		DateFormat preferedDateFormat = Configuration.getDateFormat();
		CurveType preferedCurveType = Configuration.getCurveType();
		XaxisType preferedXaxisType = Configuration.getXaxisType();
		boolean automaticScaling = Configuration.isAutomaticScaling();
		double minimumSpeed = Configuration.getMinimumSpeed();
		double maximumSpeed = Configuration.getMaximumSpeed();
		double minimumPace = Configuration.getMinimumPace();
		double maximumPace = Configuration.getMaximumPace();
		String nikePlusUserName = Configuration.getNikePlusUserName();
		String nikePlusPassword = Configuration.getNikePlusPassword();
		boolean nikePlusSynchronizeOnStartup = Configuration
				.isNikePlusSynchronizeOnStartup();
		boolean checkNewVersionOnStartup = Configuration
				.isCheckVersionOnStartup();

		// Apply preferences
		Object preferedLocaleIndexObject = localesMap.getKey(preferedLocale);
		assert (preferedLocaleIndexObject != null);
		int preferedLocaleIndex = (Integer) preferedLocaleIndexObject;
		jComboBoxLanguage.setSelectedIndex(preferedLocaleIndex);

		// Same reverse lookup for the date format. It depends on the configured DateFormat being
		// equal to one of the supported ones added in updateComponents.
		Object preferedDateFormatIndexObject = dateFormatsMap
				.getKey(preferedDateFormat);
		assert (preferedDateFormatIndexObject != null);
		int preferedDateFormatIndex = (Integer) preferedDateFormatIndexObject;
		jComboBoxDateFormat.setSelectedIndex(preferedDateFormatIndex);

		// Any value other than KILOMETER selects Mile. The assert records that MILE is the only
		// other value expected; the curve and x-axis blocks below follow the same pattern.
		if (preferedDistanceUnit == DistanceUnit.KILOMETER) {
			jRadioButtonKilometer.setSelected(true);
		} else {
			assert (preferedDistanceUnit == DistanceUnit.MILE);
			jRadioButtonMile.setSelected(true);
		}

		if (preferedCurveType == CurveType.SPEED) {
			jRadioButtonSpeed.setSelected(true);
		} else {
			assert (preferedCurveType == CurveType.PACE);
			jRadioButtonPace.setSelected(true);
		}

		if (preferedXaxisType == XaxisType.TIME) {
			jRadioButtonTime.setSelected(true);
		} else {
			assert (preferedXaxisType == XaxisType.DISTANCE);
			jRadioButtonDistance.setSelected(true);
		}

		// setSelected fires the item listeners, which run updateScaleBounds. Trace with
		// automaticScaling true: Automatic becomes selected, Manual is not, so the four bound
		// labels and fields are disabled. With false, Automatic does not change, Manual is
		// selected, and the fields stay enabled.
		jRadioButtonAutomaticScale.setSelected(automaticScaling);
		jRadioButtonManualScale.setSelected(!automaticScaling);

		// The bounds are shown with the fields' number format, so 12.5 appears as "12,5" in a
		// locale with a decimal comma; savePreferences reads them back with the same format.
		jFormattedTextFieldMinimumSpeed.setValue(minimumSpeed);
		jFormattedTextFieldMaximumSpeed.setValue(maximumSpeed);
		jFormattedTextFieldMinimumPace.setValue(minimumPace);
		jFormattedTextFieldMaximumPace.setValue(maximumPace);

		// Credentials are shown as stored; savePreferences reads both fields back as text.
		jTextFieldUserName.setText(nikePlusUserName);
		jPasswordFieldPassword.setText(nikePlusPassword);
		jCheckBoxNikePlusSynchronizationOnStartup
				.setSelected(nikePlusSynchronizeOnStartup);

		// Only the flag is loaded here; the check itself is started by the Check now button.
		jCheckBoxCheckNewVersionOnStartup.setSelected(checkNewVersionOnStartup);
	}

	/**
	 * Saves the current selected preferences.
	 * 
	 * @throws SavePreferenceException
	 *             If any setting is incorrect.
	 */
	private void savePreferences() throws SavePreferenceException {
		Locale preferedLocale;
		DistanceUnit preferedDistanceUnit;
		DateFormat preferedDateFormat;
		CurveType preferedCurveType;
		XaxisType preferedXaxisType;
		boolean automaticScaling;
		double minimumSpeed;
		double maximumSpeed;
		double minimumPace;
		double maximumPace;
		String nikePlusUserName;
		String nikePlusPassword;
		boolean nikePlusSynchronizeOnStartup;
		boolean checkNewVersionOnStartup;

		// Forward lookup from the selected row to its Locale. getSelectedIndex is -1 when no row
		// is selected; -1 has no key, so get returns null.
		Object preferedLocaleObject = localesMap.get(jComboBoxLanguage
				.getSelectedIndex());
		assert (preferedLocaleObject != null);
		preferedLocale = (Locale) preferedLocaleObject;

		Object preferedDateFormatObject = dateFormatsMap.get(jComboBoxDateFormat
				.getSelectedIndex());
		assert (preferedDateFormatObject != null);
		preferedDateFormat = (DateFormat) preferedDateFormatObject;

		// The two buttons share a ButtonGroup, so if Kilometer is not selected the other one is
		// taken as selected. The curve and x-axis blocks below rely on the same rule.
		if (jRadioButtonKilometer.isSelected()) {
			preferedDistanceUnit = DistanceUnit.KILOMETER;
		} else {
			assert (jRadioButtonMile.isSelected());
			preferedDistanceUnit = DistanceUnit.MILE;
		}

		if (jRadioButtonSpeed.isSelected()) {
			preferedCurveType = CurveType.SPEED;
		} else {
			assert (jRadioButtonPace.isSelected());
			preferedCurveType = CurveType.PACE;
		}

		if (jRadioButtonTime.isSelected()) {
			preferedXaxisType = XaxisType.TIME;
		} else {
			assert (jRadioButtonDistance.isSelected());
			preferedXaxisType = XaxisType.DISTANCE;
		}

		// Scale
		automaticScaling = jRadioButtonAutomaticScale.isSelected();
		// All four bounds are parsed even when automatic scaling is on, so each field has to hold
		// a number of its format.
		minimumSpeed = getBound(jFormattedTextFieldMinimumSpeed, "MinimumSpeed");
		maximumSpeed = getBound(jFormattedTextFieldMaximumSpeed, "MaximumSpeed");
		minimumPace = getBound(jFormattedTextFieldMinimumPace, "MinimumPace");
		maximumPace = getBound(jFormattedTextFieldMaximumPace, "MaximumPace");
		// Bounds are compared only under manual scaling, and equal pairs are refused as well as
		// reversed ones. For example, minimum speed 10 with maximum 10 throws with
		// SpeedValuesError. Since this happens before any Configuration setter, nothing from this
		// save is written.
		if (!automaticScaling && minimumSpeed >= maximumSpeed) {
			log.error("Minimum speed >= maximum speed");
			throw new SavePreferenceException(Engine.getI18nMessage("SavingPreferencesError"), Engine.getI18nMessage("SpeedValuesError"));
		}
		// Pace bounds follow the same rule, reported with PaceValuesError.
		if (!automaticScaling && minimumPace >= maximumPace) {
			log.error("Minimum pace >= maximum pace");
			throw new SavePreferenceException(Engine.getI18nMessage("SavingPreferencesError"), Engine.getI18nMessage("PaceValuesError"));
		}

		// Nike+ synchronization
		nikePlusUserName = jTextFieldUserName.getText();
		// getPassword returns a char array, turned into a String here for Configuration.
		nikePlusPassword = new String(jPasswordFieldPassword.getPassword());
		nikePlusSynchronizeOnStartup = jCheckBoxNikePlusSynchronizationOnStartup
				.isSelected();

		// Version update
		checkNewVersionOnStartup = jCheckBoxCheckNewVersionOnStartup
				.isSelected();

		// Save preferences
		try {
			// The setters run in this order. If one throws IllegalArgumentException, those before
			// it have already been applied and the later ones are skipped.
			Configuration.setLocale(preferedLocale);
			Configuration.setDistanceUnit(preferedDistanceUnit);
			Configuration.setDateFormat(preferedDateFormat);

			Configuration.setCurveType(preferedCurveType);
			Configuration.setXaxisType(preferedXaxisType);

			Configuration.setAutomaticScaling(automaticScaling);
			Configuration.setMinimumSpeed(minimumSpeed);
			Configuration.setMaximumSpeed(maximumSpeed);
			Configuration.setMinimumPace(minimumPace);
			Configuration.setMaximumPace(maximumPace);

			Configuration.setNikePlusUserName(nikePlusUserName);
			Configuration.setNikePlusPassword(nikePlusPassword);
			Configuration
					.setNikePlusSynchronizeOnStartup(nikePlusSynchronizeOnStartup);

			Configuration.setCheckVersionOnStartup(checkNewVersionOnStartup);
		} catch (IllegalArgumentException e) {
			// The exception is logged and shown in a SwingX error pane anchored to this dialog. It
			// is not rethrown, so the method returns normally to ok().
			log.error("IllegalArgumentException", e);
			JXErrorPane pane = new JXErrorPane();
			pane.setErrorInfo(new ErrorInfo("IllegalArgumentException", e
					.getMessage(), null, null, e, null, null));
			JXErrorPane.showDialog(this, pane);
		}
	}

	/**
	 * Reads a scale bound with the number format of its field, so that "12,5" gives 12.5 in a
	 * locale with a decimal comma.
	 * 
	 * @throws SavePreferenceException
	 *             If the field does not hold a number.
	 */
	private static double getBound(JFormattedTextField m_field, String m_nameKey) throws SavePreferenceException {
		try {
			// commitEdit parses the text now on screen with the field's NumberFormat and stores
			// the result as the value, so the number returned matches what the user sees.
			// Unparsable text throws ParseException instead.
			m_field.commitEdit();
		} catch (ParseException e) {
			// The message is filled with the translated field name, looked up by m_nameKey. That
			// key, for example "MinimumSpeed", is the same one used for the field's label.
			log.error("Not a number: " + m_field.getText());
			throw new SavePreferenceException(Engine.getI18nMessage("SavingPreferencesError"), Engine.getI18nMessage("InvalidArgumentException", new Object[] { Engine.getI18nMessage(m_nameKey) }));
		}
		// NumberFormat.parse yields a Long for whole numbers and a Double otherwise: "12" gives
		// 12L and "12.5" gives 12.5. The value is therefore read as Number and widened to double.
		return ((Number) m_field.getValue()).doubleValue();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// Each ButtonGroup makes its radio buttons mutually exclusive. The groups start with
		// nothing selected; loadPreferences selects one per group, which the else branches of
		// savePreferences rely on.
		buttonGroupDistanceUnit = new ButtonGroup();
		buttonGroupCurve = new ButtonGroup();
		buttonGroupScale = new ButtonGroup();
		buttonGroupXaxis = new ButtonGroup();

		jLabelLocalization = new JLabel();
		jLabelLanguage = new JLabel();
		jLabelDistanceUnit = new JLabel();
		jLabelGraphs = new JLabel();
		jRadioButtonKilometer = new JRadioButton();
		jRadioButtonMile = new JRadioButton();
		jComboBoxLanguage = new JComboBox<String>();
		jSeparatorLocalization = new JSeparator();
		jSeparatorGraphics = new JSeparator();
		jButtonCancel = new JButton();
		jButtonOk = new JButton();
		jRadioButtonSpeed = new JRadioButton();
		jRadioButtonPace = new JRadioButton();
		jLabelCurve = new JLabel();
		jLabelNikePlusSynchronization = new JLabel();
		jLabelNikePlusUserName = new JLabel();
		jLabelNikePlusPassword = new JLabel();
		jCheckBoxNikePlusSynchronizationOnStartup = new JCheckBox();
		jSeparatorNikePlusSynchronization = new JSeparator();
		jTextFieldUserName = new JTextField();
		jPasswordFieldPassword = new JPasswordField();
		jLabelScale = new JLabel();
		jRadioButtonAutomaticScale = new JRadioButton();
		jRadioButtonManualScale = new JRadioButton();
		jLabelMinimumSpeed = new JLabel();
		jLabelMaximumSpeed = new JLabel();
		jLabelMinimumPace = new JLabel();
		jLabelMaximumPace = new JLabel();
		// getNumberInstance uses the default locale, so each bound field accepts that locale's
		// decimal separator. Each field gets its own NumberFormat instance.
		NumberFormat minimumSpeedFormat = NumberFormat.getNumberInstance();
		jFormattedTextFieldMinimumSpeed = new JFormattedTextField(
				minimumSpeedFormat);
		NumberFormat maximumSpeedFormat = NumberFormat.getNumberInstance();
		jFormattedTextFieldMaximumSpeed = new JFormattedTextField(
				maximumSpeedFormat);
		NumberFormat minimumPaceFormat = NumberFormat.getNumberInstance();
		jFormattedTextFieldMinimumPace = new JFormattedTextField(
				minimumPaceFormat);
		NumberFormat maximumPaceFormat = NumberFormat.getNumberInstance();
		jFormattedTextFieldMaximumPace = new JFormattedTextField(
				maximumPaceFormat);
		jLabelAutomaticUpdate = new JLabel();
		jSeparatorAutomaticUpdate = new JSeparator();
		jCheckBoxCheckNewVersionOnStartup = new JCheckBox();
		jButtonCheckNewVersion = new JButton();
		jButtonCheckConnection = new JButton();
		jProgressBar = new JProgressBar();
		jLabelDateFormat = new JLabel();
		jComboBoxDateFormat = new JComboBox<String>();
		jLabelXaxis = new JLabel();
		jRadioButtonTime = new JRadioButton();
		jRadioButtonDistance = new JRadioButton();

		// Closing from the title bar disposes the dialog, the same as Cancel, so no preference is
		// written.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// Every caption below comes from this bundle, loaded once for the default locale. A
		// language chosen here therefore does not retranslate the open dialog.
		final ResourceBundle bundle = ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n");

		setTitle(bundle.getString("Preferences"));

		// This blue marks section headings; the same colour is set on the graph, synchronization
		// and update headings.
		jLabelLocalization.setForeground(new Color(0, 70, 213));
		jLabelLocalization.setText(bundle.getString("Localization"));

		jLabelLanguage.setText(bundle.getString("Language") + ":");

		jLabelDistanceUnit.setText(bundle.getString("DistanceUnit") + ":");

		jLabelGraphs.setForeground(new Color(0, 70, 213));
		jLabelGraphs.setText(bundle.getString("WorkoutGraphs"));

		buttonGroupDistanceUnit.add(jRadioButtonKilometer);
		jRadioButtonKilometer.setText(bundle.getString("Kilometer"));
		// The empty border removes the radio button's default padding so it lines up with the
		// labels in the layout.
		jRadioButtonKilometer.setBorder(BorderFactory
				.createEmptyBorder(0, 0, 0, 0));

		buttonGroupDistanceUnit.add(jRadioButtonMile);
		jRadioButtonMile.setText(bundle.getString("Mile"));
		jRadioButtonMile.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		// The mnemonic is the first character of the translated caption, so the shortcut letter
		// follows the language. The OK button is set up the same way.
		jButtonCancel.setMnemonic(bundle.getString("Cancel").charAt(0));
		jButtonCancel.setText(bundle.getString("Cancel"));
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonOk.setMnemonic(bundle.getString("OK").charAt(0));
		jButtonOk.setText(bundle.getString("OK"));
		jButtonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				jButtonOkActionPerformed(evt);
			}
		});

		buttonGroupCurve.add(jRadioButtonSpeed);
		jRadioButtonSpeed.setText(bundle.getString("Speed"));
		jRadioButtonSpeed
				.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		buttonGroupCurve.add(jRadioButtonPace);
		jRadioButtonPace.setText(bundle.getString("Pace"));
		jRadioButtonPace.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		jLabelCurve.setText(bundle.getString("Curve") + ":");

		jLabelNikePlusSynchronization.setForeground(new Color(0, 70, 213));
		jLabelNikePlusSynchronization.setText(bundle.getString("Synchronization"));

		jLabelNikePlusUserName.setText(bundle.getString("UserName") + ":");

		jLabelNikePlusPassword.setText(bundle.getString("Password") + ":");

		jCheckBoxNikePlusSynchronizationOnStartup.setText(bundle.getString("SynchronizationOnStartup"));
		jCheckBoxNikePlusSynchronizationOnStartup.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		jLabelScale.setText(bundle.getString("Scale") + ":");

		buttonGroupScale.add(jRadioButtonAutomaticScale);
		jRadioButtonAutomaticScale.setText(bundle.getString("Automatic"));
		jRadioButtonAutomaticScale.setBorder(BorderFactory.createEmptyBorder(
				0, 0, 0, 0));
		// Both scale buttons route to updateScaleBounds. It reads the current selection rather
		// than the event, so whichever button fires leaves the fields in the same state.
		jRadioButtonAutomaticScale.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent evt) {
				jRadioButtonAutomaticScaleItemStateChanged(evt);
			}
		});

		buttonGroupScale.add(jRadioButtonManualScale);
		jRadioButtonManualScale.setText(bundle.getString("Manual"));
		jRadioButtonManualScale.setBorder(BorderFactory.createEmptyBorder(0, 0,
				0, 0));
		jRadioButtonManualScale.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent evt) {
				jRadioButtonManualScaleItemStateChanged(evt);
			}
		});

		jLabelMinimumSpeed.setText(bundle.getString("MinimumSpeed") + ":");

		jLabelMaximumSpeed.setText(bundle.getString("MaximumSpeed") + ":");

		jLabelMinimumPace.setText(bundle.getString("MinimumPace") + ":");

		jLabelMaximumPace.setText(bundle.getString("MaximumPace") + ":");

		// Only this field gets a column count. In the horizontal group it is added at a fixed
		// preferred width of 37, and the other three bound fields stretch with that column.
		jFormattedTextFieldMinimumSpeed.setColumns(10);

		jLabelAutomaticUpdate.setForeground(new Color(0, 70, 213));
		jLabelAutomaticUpdate.setText(bundle.getString("AutoUpdate"));

		jCheckBoxCheckNewVersionOnStartup.setText(bundle.getString("CheckVersionOnStartup"));
		jCheckBoxCheckNewVersionOnStartup.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		jButtonCheckNewVersion.setText(bundle.getString("CheckNow"));
		jButtonCheckNewVersion.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				jButtonCheckNewVersionActionPerformed(evt);
			}
		});

		// This button's handler reads the user name and password fields, not the saved values.
		jButtonCheckConnection.setText(bundle.getString("CheckNikePlusConnection"));
		jButtonCheckConnection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				jButtonCheckConnectionActionPerformed(evt);
			}
		});

		jLabelDateFormat.setText(bundle.getString("DateFormat") + ":");

		jLabelXaxis.setText(bundle.getString("Xaxis"));

		buttonGroupXaxis.add(jRadioButtonTime);
		jRadioButtonTime.setText(bundle.getString("Time"));
		jRadioButtonTime.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		buttonGroupXaxis.add(jRadioButtonDistance);
		jRadioButtonDistance.setText(bundle.getString("Distance"));
		jRadioButtonDistance
				.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		// GroupLayout from the swing-layout library. Fixed gaps such as add(12, 12, 12) indent
		// section contents 12 pixels beneath their headings, and each heading separator is allowed
		// to grow to Short.MAX_VALUE so the rule fills the remaining width.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, layout.createSequentialGroup()
										.add(12, 12, 12)
										.add(layout.createParallelGroup(GroupLayout.LEADING)
												.add(layout.createSequentialGroup()
														.add(12, 12, 12)
														.add(layout.createParallelGroup(GroupLayout.LEADING)
																.add(jLabelLanguage)
																.add(jLabelDistanceUnit)
																.add(jLabelDateFormat))
														.addPreferredGap(LayoutStyle.RELATED)
														.add(layout.createParallelGroup(GroupLayout.LEADING, false)
																.add(jComboBoxDateFormat, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.add(jRadioButtonKilometer)
																.add(jRadioButtonMile)
																.add(jComboBoxLanguage, 0, 88, Short.MAX_VALUE))
														.addPreferredGap(LayoutStyle.RELATED, 415, Short.MAX_VALUE))
												.add(layout.createSequentialGroup()
														.add(jLabelLocalization)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(jSeparatorLocalization, GroupLayout.DEFAULT_SIZE, 522, Short.MAX_VALUE))))
								.add(layout.createSequentialGroup()
										.add(12, 12, 12)
										.add(layout.createParallelGroup(GroupLayout.LEADING)
												.add(layout.createSequentialGroup()
														.add(jLabelGraphs)
														.add(19, 19, 19)
														.add(jSeparatorGraphics, GroupLayout.DEFAULT_SIZE, 485, Short.MAX_VALUE))
												.add(layout.createSequentialGroup()
														.add(12, 12, 12)
														.add(layout.createParallelGroup(GroupLayout.LEADING)
																.add(layout.createSequentialGroup()
																		.add(layout.createParallelGroup(GroupLayout.LEADING)
																				.add(jLabelNikePlusPassword)
																				.add(jLabelNikePlusUserName))
																		.add(13, 13, 13)
																		.add(layout.createParallelGroup(GroupLayout.TRAILING, false)
																				.add(GroupLayout.LEADING, jPasswordFieldPassword)
																				.add(GroupLayout.LEADING, jTextFieldUserName, GroupLayout.PREFERRED_SIZE, 219, GroupLayout.PREFERRED_SIZE))
																		.add(6, 6, 6)
																		.add(jButtonCheckConnection))
																.add(jCheckBoxNikePlusSynchronizationOnStartup))
														.addPreferredGap(LayoutStyle.RELATED, 163, Short.MAX_VALUE))
												.add(layout.createSequentialGroup()
														.add(jLabelNikePlusSynchronization)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(jSeparatorNikePlusSynchronization, GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE))
												.add(layout.createSequentialGroup()
														.add(12, 12, 12)
														.add(jLabelCurve))))
								.add(layout.createSequentialGroup()
										.add(24, 24, 24)
										.add(layout.createParallelGroup(GroupLayout.LEADING)
												.add(layout.createSequentialGroup()
														.add(86, 86, 86)
														.add(layout.createParallelGroup(GroupLayout.LEADING)
																.add(jLabelMaximumSpeed)
																.add(jLabelMinimumPace)
																.add(jLabelMaximumPace)
																.add(jLabelMinimumSpeed))
														.addPreferredGap(LayoutStyle.RELATED)
														.add(layout.createParallelGroup(GroupLayout.LEADING, false)
																.add(jFormattedTextFieldMaximumPace, 0, 0, Short.MAX_VALUE)
																.add(jFormattedTextFieldMinimumPace, 0, 0, Short.MAX_VALUE)
																.add(jFormattedTextFieldMaximumSpeed, 0, 0, Short.MAX_VALUE)
																.add(jFormattedTextFieldMinimumSpeed, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)))
												.add(layout.createSequentialGroup()
														.add(layout.createParallelGroup(GroupLayout.LEADING)
																.add(jLabelXaxis)
																.add(jLabelScale))
														.add(33, 33, 33)
														.add(layout.createParallelGroup(GroupLayout.LEADING)
																.add(jRadioButtonTime)
																.add(jRadioButtonAutomaticScale)
																.add(jRadioButtonManualScale)
																.add(jRadioButtonDistance)
																.add(jRadioButtonPace)
																.add(jRadioButtonSpeed))))
										.add(366, 366, 366))
								.add(layout.createSequentialGroup()
										.addContainerGap()
										.add(layout.createParallelGroup(GroupLayout.LEADING)
												.add(layout.createSequentialGroup()
														.add(12, 12, 12)
														.add(jCheckBoxCheckNewVersionOnStartup)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(jButtonCheckNewVersion))
												.add(layout.createSequentialGroup()
														.add(jLabelAutomaticUpdate)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(jSeparatorAutomaticUpdate, GroupLayout.DEFAULT_SIZE, 493, Short.MAX_VALUE))))
								.add(layout.createSequentialGroup()
										.add(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED, 317, Short.MAX_VALUE)
										.add(jButtonOk)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jButtonCancel)
										.add(12, 12, 12)))
						.add(0, 0, 0)));

		// Forces the password field to the width of the user name field, whose preferred width is
		// fixed at 219.
		layout.linkSize(new Component[] { jPasswordFieldPassword,
				jTextFieldUserName }, GroupLayout.HORIZONTAL);

		// The synchronization block starts 137 pixels down, in a parallel group with the
		// localization block, so it sits beneath it. Curve, x-axis, scale and the four bound rows
		// follow, then the update section, then the progress bar beside OK and Cancel.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(layout.createSequentialGroup()
										.add(137, 137, 137)
										.add(layout.createParallelGroup(GroupLayout.TRAILING)
												.add(jLabelNikePlusSynchronization)
												.add(jSeparatorNikePlusSynchronization, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(layout.createParallelGroup(GroupLayout.BASELINE)
												.add(jTextFieldUserName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.add(jLabelNikePlusUserName)
												.add(jButtonCheckConnection))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(layout.createParallelGroup(GroupLayout.BASELINE)
												.add(jLabelNikePlusPassword)
												.add(jPasswordFieldPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jCheckBoxNikePlusSynchronizationOnStartup)
										.add(layout.createParallelGroup(GroupLayout.LEADING)
												.add(layout.createSequentialGroup()
														.add(22, 22, 22)
														.add(jLabelGraphs))
												.add(layout.createSequentialGroup()
														.add(27, 27, 27)
														.add(jSeparatorGraphics, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))))
								.add(layout.createSequentialGroup()
										.addContainerGap()
										.add(layout.createParallelGroup(GroupLayout.TRAILING)
												.add(jLabelLocalization)
												.add(jSeparatorLocalization, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(layout.createParallelGroup(GroupLayout.BASELINE)
												.add(jComboBoxLanguage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.add(jLabelLanguage))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(layout.createParallelGroup(GroupLayout.BASELINE)
												.add(jRadioButtonKilometer)
												.add(jLabelDistanceUnit))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(jRadioButtonMile)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(layout.createParallelGroup(GroupLayout.BASELINE)
												.add(jComboBoxDateFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.add(jLabelDateFormat))))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabelCurve)
								.add(jRadioButtonSpeed))
						.add(7, 7, 7)
						.add(jRadioButtonPace)
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(jLabelXaxis)
								.add(jRadioButtonTime))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jRadioButtonDistance)
						.add(11, 11, 11)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabelScale)
								.add(jRadioButtonAutomaticScale))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(jRadioButtonManualScale)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(jFormattedTextFieldMinimumSpeed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jLabelMinimumSpeed))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabelMaximumSpeed)
								.add(jFormattedTextFieldMaximumSpeed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabelMinimumPace)
								.add(jFormattedTextFieldMinimumPace, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabelMaximumPace)
								.add(jFormattedTextFieldMaximumPace, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.add(18, 18, 18)
						.add(layout.createParallelGroup(GroupLayout.TRAILING)
								.add(jLabelAutomaticUpdate)
								.add(jSeparatorAutomaticUpdate, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.TRAILING)
								.add(layout.createSequentialGroup()
										.add(layout.createParallelGroup(GroupLayout.BASELINE)
												.add(jCheckBoxCheckNewVersionOnStartup)
												.add(jButtonCheckNewVersion))
										.addPreferredGap(LayoutStyle.RELATED, 55, Short.MAX_VALUE)
										.add(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.add(layout.createSequentialGroup()
										.add(layout.createParallelGroup(GroupLayout.BASELINE)
												.add(jButtonOk)
												.add(jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addContainerGap()))));

		// OK and Cancel are linked to the same height.
		layout.linkSize(new Component[] { jButtonCancel, jButtonOk },
				GroupLayout.VERTICAL);

		// pack sizes the dialog to the layout's preferred size; no fixed window size is set.
		pack();
	}

	private void jButtonCheckConnectionActionPerformed(ActionEvent evt) {
		// The task receives the credentials as currently typed rather than the stored ones, so
		// they can be tested before pressing OK. Its execute call is queued with invokeLater
		// instead of being made inside this handler.
		checkNikePlusConnectionTask = new CheckNikePlusConnectionTask(this,
				jTextFieldUserName.getText(), new String(
						jPasswordFieldPassword.getPassword()));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				checkNikePlusConnectionTask.execute();
			}
		});
	}

	private void jButtonCheckNewVersionActionPerformed(ActionEvent evt) {
		// Same pattern for the version check; the task is given this dialog.
		checkNewVersionTask = new CheckNewVersionTask(this);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				checkNewVersionTask.execute();
			}
		});
	}

	/**
	 * Each scale button's handler simply refreshes the bound fields; see updateScaleBounds.
	 */
	private void jRadioButtonManualScaleItemStateChanged(ItemEvent evt) {
		updateScaleBounds();
	}

	private void jRadioButtonAutomaticScaleItemStateChanged(ItemEvent evt) {
		updateScaleBounds();
	}

	/**
	 * Handlers delegate to ok() and cancel(), so the button actions and the save path stay in one
	 * place each.
	 */
	private void jButtonOkActionPerformed(ActionEvent evt) {
		ok();
	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		cancel();
	}

	/**
	 * Saves the current preferences, and closes the dialog.
	 */
	private void ok() {
		try {
			// The locale is read before and after saving so a language change can be detected.
			// Only country and language are compared: fr_FR to en_US or fr_FR to fr_CA triggers
			// the restart notice, while a change in variant alone does not.
			Locale preferedLocaleBefore = Configuration
					.getLocale();
			savePreferences();
			Locale preferedLocaleAfter = Configuration.getLocale();

			// Language has changed
			if ((preferedLocaleBefore.getCountry().compareTo(
					preferedLocaleAfter.getCountry()) != 0)
					|| (preferedLocaleBefore.getLanguage().compareTo(
							preferedLocaleAfter.getLanguage()) != 0)) {
				JOptionPane.showMessageDialog(this, Engine.getI18nMessage("PleaseRestartApplication"), Engine.getI18nMessage("Preferences"), JOptionPane.INFORMATION_MESSAGE);
			}

			// Reached only when savePreferences did not throw SavePreferenceException. The flag is
			// set before dispose so it is already true when a blocked modal caller resumes.
			preferencesUpdated = true;
			dispose();
		} catch (SavePreferenceException ex) {
			// On a parse or bound error the dialog stays open with the user's entries intact. It
			// shows the exception's own title and translated message.
			JOptionPane.showMessageDialog(this, ex.getMessage(), ex.getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Cancels current preferences selection.
	 */
	private void cancel() {
		// Discards all edits: nothing reaches Configuration and preferencesUpdated stays false.
		dispose();
	}

	/**
	 * Updates the scale bounds (minimum speed, maximum speed, minimum pace and
	 * maximum pace) based on the current state of scale radio buttons.
	 */
	private void updateScaleBounds() {
		// The bounds are editable only under manual scaling. The focus policy checks isEnabled on
		// the first and last bound fields to decide whether Tab visits them.
		boolean manualScaling = jRadioButtonManualScale.isSelected();

		jLabelMinimumSpeed.setEnabled(manualScaling);
		jLabelMaximumSpeed.setEnabled(manualScaling);
		jLabelMinimumPace.setEnabled(manualScaling);
		jLabelMaximumPace.setEnabled(manualScaling);
		jFormattedTextFieldMinimumSpeed.setEnabled(manualScaling);
		jFormattedTextFieldMaximumSpeed.setEnabled(manualScaling);
		jFormattedTextFieldMinimumPace.setEnabled(manualScaling);
		jFormattedTextFieldMaximumPace.setEnabled(manualScaling);
	}

	/**
	 * Indicates whether preferences have been updated or not.
	 * 
	 * @return {@code true} if preferences have been updated, {@code false}
	 *         otherwise.
	 */
	public boolean isPreferencesUpdated() {
		// False until ok() completes a save; each dialog instance is only ever set from false to
		// true.
		return preferencesUpdated;
	}

	/**
	 * Returns the current engine.
	 * 
	 * @return The current engine.
	 */
	public Engine getEngine() {
		// Asks the parent frame from the constructor each time, so it returns whatever engine that
		// frame holds now.
		return mainJFrame.getEngine();
	}

	/**
	 * Exposes the bar that updateComponents hid and configured to paint its text.
	 */
	public JProgressBar getProgressBar() {
		return jProgressBar;
	}

	/**
	 * Fixed Tab order over the editable widgets, listed component by component. Each forward link
	 * has a matching backward link, except where a skip depends on whether the bound fields are
	 * enabled. Any component not listed falls back to OK.
	 */
	private class PreferencesFocusTraversalPolicy extends
			FocusTraversalPolicy {
		@Override
		public java.awt.Component getComponentAfter(final Container aContainer,
				final java.awt.Component aComponent) {
			// Forward chain: language, kilometer, mile, date format, then user name, password,
			// check connection, sync checkbox, speed, pace, time, distance, automatic, manual,
			// optional bound fields, version checkbox, check now, OK, Cancel, then back to
			// language.
			if (aComponent.equals(jComboBoxLanguage)) {
				return jRadioButtonKilometer;
			}
			if (aComponent.equals(jRadioButtonKilometer)) {
				return jRadioButtonMile;
			}
			if (aComponent.equals(jRadioButtonMile)) {
				return jComboBoxDateFormat;
			}
			if (aComponent.equals(jComboBoxDateFormat)) {
				return jTextFieldUserName;
			}

			if (aComponent.equals(jTextFieldUserName)) {
				return jPasswordFieldPassword;
			}
			if (aComponent.equals(jPasswordFieldPassword)) {
				return jButtonCheckConnection;
			}
			if (aComponent.equals(jButtonCheckConnection)) {
				return jCheckBoxNikePlusSynchronizationOnStartup;
			}
			if (aComponent
					.equals(jCheckBoxNikePlusSynchronizationOnStartup)) {
				return jRadioButtonSpeed;
			}

			if (aComponent.equals(jRadioButtonSpeed)) {
				return jRadioButtonPace;
			}
			if (aComponent.equals(jRadioButtonPace)) {
				return jRadioButtonTime;
			}
			if (aComponent.equals(jRadioButtonTime)) {
				return jRadioButtonDistance;
			}
			if (aComponent.equals(jRadioButtonDistance)) {
				return jRadioButtonAutomaticScale;
			}
			if (aComponent.equals(jRadioButtonAutomaticScale)) {
				return jRadioButtonManualScale;
			}

			// When manual scaling is off, the bound fields are disabled, so Tab jumps from Manual
			// straight to the version checkbox instead of landing on a field that cannot take
			// focus.
			if (aComponent.equals(jRadioButtonManualScale)) {
				if (jFormattedTextFieldMinimumSpeed.isEnabled()) {
					return jFormattedTextFieldMinimumSpeed;
				} else {
					return jCheckBoxCheckNewVersionOnStartup;
				}
			}
			if (aComponent.equals(jFormattedTextFieldMinimumSpeed)) {
				return jFormattedTextFieldMaximumSpeed;
			}
			if (aComponent.equals(jFormattedTextFieldMaximumSpeed)) {
				return jFormattedTextFieldMinimumPace;
			}
			if (aComponent.equals(jFormattedTextFieldMinimumPace)) {
				return jFormattedTextFieldMaximumPace;
			}
			if (aComponent.equals(jFormattedTextFieldMaximumPace)) {
				return jCheckBoxCheckNewVersionOnStartup;
			}

			if (aComponent.equals(jCheckBoxCheckNewVersionOnStartup)) {
				return jButtonCheckNewVersion;
			}
			if (aComponent.equals(jButtonCheckNewVersion)) {
				return jButtonOk;
			}
			if (aComponent.equals(jButtonOk)) {
				return jButtonCancel;
			}
			// Cancel wraps to language, closing the cycle.
			if (aComponent.equals(jButtonCancel)) {
				return jComboBoxLanguage;
			}
			// Any component not named above, for example the dialog itself, moves focus to OK.
			return jButtonOk;
		}

		@Override
		public java.awt.Component getComponentBefore(
				final Container aContainer,
				final java.awt.Component aComponent) {
			// Backward chain, the exact reverse of getComponentAfter; language wraps back to
			// Cancel.
			if (aComponent.equals(jComboBoxLanguage)) {
				return jButtonCancel;
			}
			if (aComponent.equals(jRadioButtonKilometer)) {
				return jComboBoxLanguage;
			}
			if (aComponent.equals(jRadioButtonMile)) {
				return jRadioButtonKilometer;
			}
			// Checked before the date format case, but each test matches a single component, so
			// the order of the tests does not change any result.
			if (aComponent.equals(jTextFieldUserName)) {
				return jComboBoxDateFormat;
			}
			if (aComponent.equals(jComboBoxDateFormat)) {
				return jRadioButtonMile;
			}

			if (aComponent.equals(jPasswordFieldPassword)) {
				return jTextFieldUserName;
			}
			if (aComponent.equals(jButtonCheckConnection)) {
				return jPasswordFieldPassword;
			}
			if (aComponent
					.equals(jCheckBoxNikePlusSynchronizationOnStartup)) {
				return jButtonCheckConnection;
			}
			if (aComponent.equals(jRadioButtonSpeed)) {
				return jCheckBoxNikePlusSynchronizationOnStartup;
			}
			if (aComponent.equals(jRadioButtonPace)) {
				return jRadioButtonSpeed;
			}

			if (aComponent.equals(jRadioButtonTime)) {
				return jRadioButtonPace;
			}
			if (aComponent.equals(jRadioButtonDistance)) {
				return jRadioButtonTime;
			}
			if (aComponent.equals(jRadioButtonAutomaticScale)) {
				return jRadioButtonDistance;
			}
			if (aComponent.equals(jRadioButtonManualScale)) {
				return jRadioButtonAutomaticScale;
			}
			if (aComponent.equals(jFormattedTextFieldMinimumSpeed)) {
				return jRadioButtonManualScale;
			}

			if (aComponent.equals(jFormattedTextFieldMaximumSpeed)) {
				return jFormattedTextFieldMinimumSpeed;
			}
			if (aComponent.equals(jFormattedTextFieldMinimumPace)) {
				return jFormattedTextFieldMaximumSpeed;
			}
			if (aComponent.equals(jFormattedTextFieldMaximumPace)) {
				return jFormattedTextFieldMinimumPace;
			}
			// Mirror of the forward skip: with the bound fields disabled, Shift-Tab from the
			// version checkbox returns to Manual. Testing the last bound field here pairs with
			// testing the first one in the forward direction, and all four share one enabled
			// state.
			if (aComponent.equals(jCheckBoxCheckNewVersionOnStartup)) {
				if (jFormattedTextFieldMaximumPace.isEnabled()) {
					return jFormattedTextFieldMaximumPace;
				} else {
					return jRadioButtonManualScale;
				}
			}
			if (aComponent.equals(jButtonCheckNewVersion)) {
				return jCheckBoxCheckNewVersionOnStartup;
			}

			if (aComponent.equals(jButtonOk)) {
				return jButtonCheckNewVersion;
			}
			if (aComponent.equals(jButtonCancel)) {
				return jButtonOk;
			}
			// Same fallback as the forward direction: unlisted components go to OK.
			return jButtonOk;
		}

		@Override
		public java.awt.Component getDefaultComponent(
				final Container aContainer) {
			// OK is the default focus, while the initial focus on opening is the language combo.
			return jButtonOk;
		}

		@Override
		public java.awt.Component getFirstComponent(
				final Container aContainer) {
			// The cycle starts at the language combo and ends at Cancel, matching the wrap-around
			// links above.
			return jComboBoxLanguage;
		}

		@Override
		public java.awt.Component getInitialComponent(
				final Window window) {
			return jComboBoxLanguage;
		}

		@Override
		public java.awt.Component getLastComponent(final Container aContainer) {
			return jButtonCancel;
		}
	}

	/**
	 * The four groups pair the curve, distance unit, scale and x-axis radio buttons. After
	 * loadPreferences, exactly one button in each pair is selected.
	 */
	private ButtonGroup buttonGroupCurve;
	private ButtonGroup buttonGroupDistanceUnit;
	private ButtonGroup buttonGroupScale;
	private ButtonGroup buttonGroupXaxis;
	private JButton jButtonCancel;
	private JButton jButtonCheckConnection;
	private JButton jButtonCheckNewVersion;
	private JButton jButtonOk;
	private JCheckBox jCheckBoxCheckNewVersionOnStartup;
	private JCheckBox jCheckBoxNikePlusSynchronizationOnStartup;
	/**
	 * Items are sample date strings; dateFormatsMap turns the selected row back into a DateFormat.
	 */
	private JComboBox jComboBoxDateFormat;
	private JComboBox jComboBoxLanguage;
	/**
	 * The four bound fields hold Number values formatted with the default locale. They are parsed
	 * back through getBound and enabled only under manual scaling.
	 */
	private JFormattedTextField jFormattedTextFieldMaximumPace;
	private JFormattedTextField jFormattedTextFieldMaximumSpeed;
	private JFormattedTextField jFormattedTextFieldMinimumPace;
	private JFormattedTextField jFormattedTextFieldMinimumSpeed;
	private JLabel jLabelAutomaticUpdate;
	private JLabel jLabelCurve;
	private JLabel jLabelDateFormat;
	private JLabel jLabelDistanceUnit;
	private JLabel jLabelGraphs;
	private JLabel jLabelLanguage;
	private JLabel jLabelLocalization;
	private JLabel jLabelMaximumPace;
	private JLabel jLabelMaximumSpeed;
	private JLabel jLabelMinimumPace;
	private JLabel jLabelMinimumSpeed;
	private JLabel jLabelNikePlusPassword;
	private JLabel jLabelNikePlusSynchronization;
	private JLabel jLabelNikePlusUserName;
	private JLabel jLabelScale;
	private JLabel jLabelXaxis;
	/**
	 * Read through getPassword both when saving and when testing the connection.
	 */
	private JPasswordField jPasswordFieldPassword;
	/**
	 * Hidden at construction and handed out by getProgressBar.
	 */
	private JProgressBar jProgressBar;
	private JRadioButton jRadioButtonAutomaticScale;
	private JRadioButton jRadioButtonDistance;
	private JRadioButton jRadioButtonKilometer;
	private JRadioButton jRadioButtonManualScale;
	private JRadioButton jRadioButtonMile;
	private JRadioButton jRadioButtonPace;
	private JRadioButton jRadioButtonSpeed;
	private JRadioButton jRadioButtonTime;
	private JSeparator jSeparatorAutomaticUpdate;
	private JSeparator jSeparatorGraphics;
	private JSeparator jSeparatorLocalization;
	private JSeparator jSeparatorNikePlusSynchronization;
	private JTextField jTextFieldUserName;
}
