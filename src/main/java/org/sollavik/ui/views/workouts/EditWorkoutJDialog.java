/*
 * Shows one workout in a Swing dialog, lets the user change its fields, and writes the changes
 * back through the engine's workout DAO. The constructor builds the widgets, limits text length,
 * binds Escape to close, and then fills every field from the workout. On OK, saveWorkoutValues
 * parses each field and turns any parse failure into an InvalidWorkoutException with a localized
 * message. It then copies the values onto the shared Workout object and updates it in the
 * database. ok() refreshes the parent view, restores its earlier selection and focuses the edited
 * workout before closing; on an error it shows an error pane and leaves the dialog open.
 */
package org.sollavik.ui.views.workouts;

import java.text.ParseException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.joda.time.DateTime;
import org.joda.time.IllegalFieldValueException;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.Distance;
import org.sollavik.engine.DistanceUnit;
import org.sollavik.engine.Engine;
import org.sollavik.engine.Time;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.InvalidWorkoutException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;

/**
 * A Dialog to edit a workout.
 * 
 * @see org.sollavik.engine.entities.Workout
 */
@SuppressWarnings("serial")
public class EditWorkoutJDialog extends JDialog {

	/**
	 * Reference to the {@link WorkoutsView} object to notify information about
	 * the workout editing (so that the table can be updated, ...)
	 */
	private WorkoutsView workoutsView;

	/**
	 * The workouts displayed before editing. Restored after editing so that the
	 * context (selected or unselected workouts) is not altered.
	 */
	private List<Workout> displayedWorkouts;

	/**
	 * The workout that is edited.
	 */
	private Workout editedWorkout;

	/**
	 * Logs load, validation and database errors before they are shown to the user in an error
	 * pane.
	 */
	private static final Logger log = Logger.getLogger(EditWorkoutJDialog.class
			.getName());

	/* Graphical components variables */
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOk;
	/**
	 * Masked text fields: the time mask fixes the character positions that saveWorkoutValues
	 * slices, and the duration mask gives the text Time.getDurationInMilliseconds parses.
	 */
	private javax.swing.JFormattedTextField jFormattedTextFieldDuration;
	private javax.swing.JFormattedTextField jFormattedTextFieldTime;
	private javax.swing.JLabel jLabelCalories;
	private javax.swing.JLabel jLabelComments;
	private javax.swing.JLabel jLabelDate;
	private javax.swing.JLabel jLabelDistance;
	private javax.swing.JLabel jLabelDuration;
	private javax.swing.JLabel jLabelHeartRate;
	private javax.swing.JLabel jLabelName;
	private javax.swing.JLabel jLabelTime;
	private javax.swing.JScrollPane jScrollPaneComments;
	private javax.swing.JTextArea jTextAreaComments;
	private javax.swing.JTextField jTextFieldCalories;
	private javax.swing.JTextField jTextFieldDistance;
	private javax.swing.JTextField jTextFieldHeartRate;
	private javax.swing.JTextField jTextFieldName;
	private JXDatePicker jXDatePicker;

	/**
	 * Creates a <code>EditWorkoutJDialog</code> filled with the values of the
	 * edited workout.
	 * 
	 * @param m_workoutsView
	 *            The parent {@link WorkoutsView}
	 * @param m_modal
	 *            Is the Dialog Modal
	 * @param m_displayedWorkouts
	 *            The list of workouts before editing
	 * @param m_editedWorkout
	 *            The workout to edit
	 */
	public EditWorkoutJDialog(WorkoutsView m_workoutsView, boolean m_modal,
			List<Workout> m_displayedWorkouts, Workout m_editedWorkout) {
		// The owner frame comes from the view, so m_workoutsView must be non-null; it is
		// dereferenced before any field is set.
		super(m_workoutsView.getMainJFrame(), m_modal);
		workoutsView = m_workoutsView;
		displayedWorkouts = m_displayedWorkouts;
		editedWorkout = m_editedWorkout;
		// Order matters: updateComponents replaces the name and comments documents, which discards
		// any text they hold, so the workout values must be loaded after it or the name and
		// comments would be lost.
		initComponents();
		updateComponents();
		loadWorkoutValues();
		// Hide JXDatePicker's link panel.
		jXDatePicker.setLinkPanel(null);
		// The first field to receive focus is the name field.
		jTextFieldName.requestFocus();
	}

	/**
	 * 
	 * Set the maximum number of characters for JTextField and JTextArea. Add a
	 * keystroke action to the <code>jButtonCancel</code>.
	 */
	private void updateComponents() {
		// Limit the maximum number of characters ;
		jTextFieldName.setDocument(new JTextFieldLimit(99));
		// JTextFieldLimit rejects a whole insertion that would push the length past the limit
		// instead of truncating it. For example, with 95 characters in the name, pasting 10 more
		// gives 105 > 99, so nothing is inserted.
		jTextAreaComments.setDocument(new JTextFieldLimit(1999));
		// Close the dialog when Escape is pressed
		jButtonCancel.registerKeyboardAction(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Escape discards the edits just like Cancel. WHEN_IN_FOCUSED_WINDOW makes the key
				// work whichever component in the dialog has focus.
				dispose();
			}
		}, javax.swing.KeyStroke
				.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0),
				javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jLabelDate = new javax.swing.JLabel();
		jXDatePicker = new JXDatePicker();
		jLabelTime = new javax.swing.JLabel();
		jFormattedTextFieldTime = new javax.swing.JFormattedTextField();
		jLabelName = new javax.swing.JLabel();
		jTextFieldName = new javax.swing.JTextField();
		jLabelDistance = new javax.swing.JLabel();
		jTextFieldDistance = new javax.swing.JTextField();
		jLabelDuration = new javax.swing.JLabel();
		jFormattedTextFieldDuration = new javax.swing.JFormattedTextField();
		jLabelCalories = new javax.swing.JLabel();
		jTextFieldCalories = new javax.swing.JTextField();
		jLabelHeartRate = new javax.swing.JLabel();
		jTextFieldHeartRate = new javax.swing.JTextField();
		jLabelComments = new javax.swing.JLabel();
		jScrollPaneComments = new javax.swing.JScrollPane();
		jTextAreaComments = new javax.swing.JTextArea();
		jButtonOk = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		// Closing the window from its frame also disposes it without saving.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// All visible texts come from this i18n bundle, and a key that is absent makes getString
		// throw MissingResourceException.
		ResourceBundle resourceBundle = java.util.ResourceBundle
				.getBundle("org/sollavik/resources/i18n/i18n");
		setTitle(resourceBundle.getString("EditWorkout"));

		jLabelDate.setText(resourceBundle.getString("Date") + ":");

		jLabelTime.setText(resourceBundle.getString("TimeHour") + ":");

		try {
			// The mask admits digits only at positions 0-1 and 3-4, around a literal colon.
			// saveWorkoutValues depends on this shape when it reads substring(0,2) and
			// substring(3,5).
			jFormattedTextFieldTime
					.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
							new MaskFormatter("##:##")));
		} catch (ParseException ex) {
			// MaskFormatter throws ParseException only for a malformed mask; if that happened, the
			// field would keep no formatter and accept free text.
			ex.printStackTrace();
		}

		jLabelName.setText(resourceBundle.getString("Name") + ":");

		jLabelDistance.setText(resourceBundle.getString("Distance") + ":");

		jLabelDuration.setText(resourceBundle.getString("Duration") + ":");

		try {
			// Only one hour digit is available, so this field can express durations up to 9:59:59.
			jFormattedTextFieldDuration
					.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(
							new MaskFormatter("#:##:##")));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		jFormattedTextFieldDuration.setToolTipText(resourceBundle
				.getString("hhmmss"));

		jLabelCalories.setText(resourceBundle.getString("Calories") + ":");

		jLabelHeartRate.setText(resourceBundle.getString("HeartRate") + ":");

		jLabelComments.setText(resourceBundle.getString("Comments") + ":");

		jScrollPaneComments
				.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// A single column with word wrapping leaves the width to the layout, so long comments wrap
		// instead of scrolling sideways, matching the disabled horizontal scroll bar.
		jTextAreaComments.setColumns(1);
		jTextAreaComments.setLineWrap(true);
		jTextAreaComments.setRows(5);
		jTextAreaComments.setWrapStyleWord(true);
		jScrollPaneComments.setViewportView(jTextAreaComments);

		// The mnemonic is the first letter of the localized label, so an empty translation would
		// make charAt(0) throw.
		jButtonOk.setMnemonic(resourceBundle.getString("OK").charAt(0));
		jButtonOk.setText(resourceBundle.getString("OK"));
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOkActionPerformed(evt);
			}
		});

		jButtonCancel.setMnemonic(resourceBundle.getString("Cancel").charAt(0));
		jButtonCancel.setText(resourceBundle.getString("Cancel"));
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		// Labels form one left column, followed by a fixed 19-pixel gap and a column of inputs.
		// Each input prefers 203 pixels but may grow to Short.MAX_VALUE, so the inputs stretch
		// when the dialog is widened; OK and Cancel sit right-aligned above the label rows.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING).add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								layout.createSequentialGroup().add(jButtonOk)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(jButtonCancel)).add(
								layout
										.createSequentialGroup()
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(jLabelName).add(
																jLabelDate).add(
																jLabelTime)
														.add(jLabelDistance)
														.add(jLabelDuration)
														.add(jLabelCalories)
														.add(jLabelHeartRate)
														.add(jLabelComments))
										.add(
												19,
												19,
												19)
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(
																jScrollPaneComments,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																203,
																Short.MAX_VALUE)
														.add(
																org.jdesktop.layout.GroupLayout.TRAILING,
																jTextFieldHeartRate,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																203,
																Short.MAX_VALUE)
														.add(
																jTextFieldCalories,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																203,
																Short.MAX_VALUE)
														.add(
																jFormattedTextFieldDuration,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																203,
																Short.MAX_VALUE)
														.add(
																jTextFieldDistance,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																203,
																Short.MAX_VALUE)
														.add(
																org.jdesktop.layout.GroupLayout.TRAILING,
																jFormattedTextFieldTime,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																203,
																Short.MAX_VALUE)
														.add(
																org.jdesktop.layout.GroupLayout.TRAILING,
																jTextFieldName,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																203,
																Short.MAX_VALUE)
														.add(
																org.jdesktop.layout.GroupLayout.TRAILING,
																jXDatePicker,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																203,
																Short.MAX_VALUE)))).addContainerGap()));
		// Each row aligns its label and field on the text baseline, except the comments row, which
		// aligns on the top edge because the text area spans several lines. The gap before the
		// buttons can grow without limit, keeping the buttons at the bottom when the dialog is
		// taller.
		layout
				.setVerticalGroup(layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(jLabelDate).add(
																jXDatePicker,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																-1,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(jLabelTime)
														.add(
																jFormattedTextFieldTime,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																-1,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(
																jTextFieldName,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																-1,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(jLabelName))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(
																jTextFieldDistance,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																-1,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(jLabelDistance))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(
																jFormattedTextFieldDuration,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																-1,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(jLabelDuration))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(
																jTextFieldCalories,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																-1,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(jLabelCalories))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(
																jTextFieldHeartRate,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																-1,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(jLabelHeartRate))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(jLabelComments)
														.add(
																jScrollPaneComments,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																-1,
																org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED,
												18, Short.MAX_VALUE).add(
												layout.createParallelGroup(
														org.jdesktop.layout.GroupLayout.BASELINE)
														.add(jButtonCancel).add(
																jButtonOk)).addContainerGap()));

		// pack sizes the dialog from the preferred sizes above, so it must run after the layout
		// groups are set.
		pack();
	}

	/**
	 * Save the workout in the database.
	 * 
	 * @param evt
	 *            the {@link java.awt.event}
	 */
	private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {
		// Delegates to ok(), which decides whether the dialog closes.
		ok();
	}

	/**
	 * Do not save the workout in the database.
	 * 
	 * @param evt
	 *            the {@link java.awt.event}
	 */
	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		// Delegates to cancel(); nothing is parsed or written.
		cancel();
	}

	/**
	 * Load the fields of <code>editedWorkout</code> into the graphical
	 * components of the dialog.
	 */
	private void loadWorkoutValues() {
		// The assert is checked only when assertions are enabled; otherwise a null workout fails
		// at the next line with a NullPointerException, which the catch below does not handle.
		assert (editedWorkout != null);
		try {
			// Date and time both come from the workout's single DateTime. The picker receives the
			// day, and the time field gets a 24-hour "HH:mm" string, for example 07:05, that fills
			// the ##:## mask exactly.
			jXDatePicker.setDate(editedWorkout.getDate().toDate());
			jFormattedTextFieldTime.setText(editedWorkout.getDate().toString(
					"HH:mm"));
			jTextFieldName.setText(editedWorkout.getName());
			// The stored distance is converted to the user's preferred unit and turned into text
			// by concatenating it with an empty string.
			jTextFieldDistance.setText(Distance
					.getDistanceInPreferedUnit(editedWorkout.getDistance())
					+ "");
			// The stored duration is turned into text for the duration mask.
			jFormattedTextFieldDuration.setText(Time
					.getDurationInHoursMinutesSeconds(editedWorkout
							.getDuration()));
			jTextFieldCalories.setText(editedWorkout.getCalories() + "");
			jTextFieldHeartRate.setText(editedWorkout.getHeartRate() + "");
			jTextAreaComments.setText(editedWorkout.getComments());
		} catch (IllegalArgumentException e) {
			// Fields after the one that failed stay empty, but the dialog still opens after the
			// error pane closes.
			log.error("IllegalArgumentException", e);
			JXErrorPane pane = new JXErrorPane();
			ErrorInfo info = new ErrorInfo("IllegalArgumentException", e
					.getMessage(), null, null, e, null, null);
			pane.setErrorInfo(info);
			JXErrorPane.showDialog(this, pane);
		}
	}

	/**
	 * Save the graphical components of the dialog into the
	 * <code>editedWorkout</code> object.
	 * 
	 * @throws InvalidWorkoutException
	 *             if the information from graphical components do not define a
	 *             valid workout
	 * @throws WorkoutDAOSysException
	 *             if there was an error when updating the workout in the
	 *             database
	 */
	private void saveWorkoutValues() throws InvalidWorkoutException,
			WorkoutDAOSysException {
		// Construction of workout information variables
		int editedWorkoutDistance = 0;
		// These defaults are always overwritten before use, because any field that fails to parse
		// throws out of the method.
		int editedWorkoutDuration = 0;
		short editedWorkoutCalories = 0;
		short editedWorkoutHeartRate = 0;
		// Only the year, month and day of the picker's date are used below; the hour and minute
		// come from the time field.
		DateTime editedWorkoutDate = new DateTime(jXDatePicker.getDate());
		String editedWorkoutTime = jFormattedTextFieldTime.getText();
		int editedWorkoutHour, editedWorkoutMinute;
		try {
			// Non-digit characters in either two-character slice make parseInt throw, and that
			// failure is reported as an invalid time. For example, "07:45" gives hour 7 and minute
			// 45.
			editedWorkoutHour = Integer.parseInt(editedWorkoutTime.substring(0,
					2));
			editedWorkoutMinute = Integer.parseInt(editedWorkoutTime
					.substring(3, 5));
		} catch (NumberFormatException e) {
			throw new InvalidWorkoutException(Engine.getI18nMessage("PleaseEnterValidTime"), e);
		}
		DateTime editedWorkoutDateTime;
		try {
			// The mask still allows values such as 25:70. The Joda constructor rejects an hour
			// above 23 or a minute above 59 with IllegalFieldValueException, which also becomes an
			// invalid-time message. Seconds and milliseconds are copied from the old date, so an
			// edit changes the time only down to the minute.
			editedWorkoutDateTime = new DateTime(editedWorkoutDate.getYear(),
					editedWorkoutDate.getMonthOfYear(), editedWorkoutDate
							.getDayOfMonth(), editedWorkoutHour,
					editedWorkoutMinute, editedWorkout.getDate()
							.getSecondOfMinute(), editedWorkout.getDate()
							.getMillisOfSecond());
		} catch (IllegalFieldValueException e) {
			throw new InvalidWorkoutException(Engine.getI18nMessage("PleaseEnterValidTime"), e);
		}

		// Workout distance in decimeter
		try {
			// Distances are stored in decimeters. Any IllegalArgumentException while converting is
			// reported as an invalid distance.
			editedWorkoutDistance = Distance.getDecimeterDistance(jTextFieldDistance
					.getText());
			// When miles are the preferred unit, the value is scaled by the ratio of the mile unit
			// value to the kilometer unit value. Multiplying before dividing keeps precision in
			// integer arithmetic; the division then truncates toward zero.
			if (Configuration.getDistanceUnit() == DistanceUnit.MILE) {
				editedWorkoutDistance = editedWorkoutDistance
						* DistanceUnit.MILE.getDistance()
						/ DistanceUnit.KILOMETER.getDistance();
			}
		} catch (IllegalArgumentException e) {
			throw new InvalidWorkoutException(Engine.getI18nMessage("PleaseEnterValidDistance"), e);
		}
		// Workout duration
		try {
			// Any malformed duration text, whether a number error or another illegal argument,
			// gives the same invalid-duration message.
			editedWorkoutDuration = Time.getDurationInMilliseconds(jFormattedTextFieldDuration
					.getText());
		} catch (NumberFormatException e) {
			throw new InvalidWorkoutException(Engine.getI18nMessage("PleaseEnterValidDuration"), e);
		} catch (IllegalArgumentException e) {
			throw new InvalidWorkoutException(Engine.getI18nMessage("PleaseEnterValidDuration"), e);
		}
		try {
			// parseShort accepts only whole numbers from -32768 to 32767. An empty field, "1.5" or
			// 40000 is reported as invalid calories, while a negative number passes this step.
			editedWorkoutCalories = Short.parseShort(jTextFieldCalories
					.getText());
		} catch (NumberFormatException e) {
			throw new InvalidWorkoutException(Engine.getI18nMessage("PleaseEnterValidCalories"), e);
		}
		try {
			// Same parsing rule as calories, reported as an invalid heart rate.
			editedWorkoutHeartRate = Short.parseShort(jTextFieldHeartRate
					.getText());
		} catch (NumberFormatException e) {
			throw new InvalidWorkoutException(Engine.getI18nMessage("PleaseEnterValidHeartRate"), e);
		}
		try {
			// Parsing is complete at this point, so only setter checks remain. A setter that
			// throws here leaves the earlier setters' changes on the shared workout object, but
			// the database is not updated.
			editedWorkout.setName(jTextFieldName.getText());
			editedWorkout.setDate(editedWorkoutDateTime);
			editedWorkout.setComments(jTextAreaComments.getText());
			editedWorkout.setDistance(editedWorkoutDistance);
			editedWorkout.setCalories(editedWorkoutCalories);
			editedWorkout.setHeartRate(editedWorkoutHeartRate);
			editedWorkout.setDuration(editedWorkoutDuration);
			// The DAO is reached through the main frame's engine, and a WorkoutDAOSysException
			// from it passes unchanged to ok().
			workoutsView.getMainJFrame().getEngine().getWorkoutDAO()
					.updateWorkout(editedWorkout);
		} catch (IllegalArgumentException e) {
			// Setter or DAO argument errors become InvalidWorkoutException with their own message,
			// so ok() shows them as a workout validation error.
			throw new InvalidWorkoutException(e.getMessage(), e);
		}
	}

	/**
	 * Save the field of the <code>editedWorkout</code> object into the
	 * database.
	 */
	private void ok() {
		try {
			// The dialog is disposed only when the save succeeds; on either exception it stays
			// open with the user's input so it can be corrected.
			saveWorkoutValues();
			// Update the table with selected workouts of the previous
			// context
			workoutsView.updateTableWorkouts();
			workoutsView.selectWorkouts(displayedWorkouts);
			workoutsView.setFocusWorkout(editedWorkout);
			dispose();
		} catch (WorkoutDAOSysException e) {
			// Logs and shows the underlying cause rather than the wrapping DAO exception, under
			// the localized database error title.
			log.error("Database error", e.getCause());
			JXErrorPane pane = new JXErrorPane();
			ErrorInfo info = new ErrorInfo(Engine.getI18nMessage("DBError"), e
					.getMessage(), null, null, e.getCause(), null, null);
			pane.setErrorInfo(info);
			JXErrorPane.showDialog(this, pane);
		} catch (InvalidWorkoutException e) {
			// Validation errors keep their localized message and are shown under the localized
			// workout title.
			log.error("Invalid workout", e);
			JXErrorPane pane = new JXErrorPane();
			ErrorInfo info = new ErrorInfo(Engine.getI18nMessage("Workout"),
					e.getMessage(), null, null, e, null, null);
			pane.setErrorInfo(info);
			JXErrorPane.showDialog(this, pane);
		}
	}

	/**
	 * Close the <code>EditWorkoutJDialog</code> without saving the workout.
	 */
	private void cancel() {
		// Closes the dialog without parsing fields or calling the DAO.
		this.dispose();
	}

}
