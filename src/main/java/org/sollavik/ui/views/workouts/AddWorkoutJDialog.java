/*
 * Dialog that collects a new workout's date, time, name, distance, duration, calories, heart rate
 * and comments, and turns them into a Workout. It saves the workout through the engine's workout
 * DAO, then refreshes the owning WorkoutsView and selects the new row there. The constructor first
 * builds the widgets, then applies length limits and the Escape binding, and then fills in default
 * values. OK runs ok(), which calls saveWorkout; any validation or database failure is shown in a
 * JXErrorPane and leaves the dialog open for correction. Cancel, Escape and the window's close
 * button all dispose the dialog without saving.
 */
package org.sollavik.ui.views.workouts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultFormatterFactory;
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

/** Dialog to add a new workout */
@SuppressWarnings("serial")
public class AddWorkoutJDialog extends JDialog {

	/**
	 * Owning view: it supplies the parent frame, the engine used for saving, and the table that is
	 * refreshed after a save.
	 */
	private WorkoutsView workoutsView;
	private static final Logger log = Logger.getLogger(AddWorkoutJDialog.class.getName());

	// Variables declaration - do not modify
	private JButton jButtonCancel;
	private JButton jButtonOk;
	/**
	 * Masked as #:##:##, so the hours part takes a single digit.
	 */
	private JFormattedTextField jFormattedTextFieldDuration;
	/**
	 * Masked as ##:##; saveWorkout reads the hour and minute from fixed character positions of
	 * this text.
	 */
	private JFormattedTextField jFormattedTextFieldTime;
	private JLabel jLabelCalories;
	private JLabel jLabelComments;
	private JLabel jLabelDate;
	private JLabel jLabelDistance;
	private JLabel jLabelDuration;
	private JLabel jLabelHeartRate;
	private JLabel jLabelName;
	private JLabel jLabelTime;
	private JScrollPane jScrollPaneComments;
	private JTextArea jTextAreaComments;
	private JTextField jTextFieldCalories;
	private JTextField jTextFieldDistance;
	private JTextField jTextFieldHeartRate;
	private JTextField jTextFieldName;
	private JXDatePicker jXDatePicker;
	// End of variables declaration

	/** Creates new form AddWorkoutJDialog */
	public AddWorkoutJDialog(WorkoutsView m_workoutsView, boolean m_modal) {
		// The view's main frame becomes the owner, so a modal dialog blocks that frame while it is
		// open.
		super(m_workoutsView.getMainJFrame(), m_modal);
		workoutsView = m_workoutsView;
		// initComponents must run first because it creates every field. updateComponents must come
		// before loadDefaultValues, because setDocument swaps out the text model and would drop
		// any default text set earlier.
		initComponents();
		updateComponents();
		loadDefaultValues();
		// Puts the initial keyboard focus on the name field.
		jTextFieldName.requestFocus();
	}

	/**
	 * Replaces the name and comments documents with JTextFieldLimit instances that cap their
	 * length, and binds Escape to closing the dialog.
	 */
	private void updateComponents() {
		// Max 99 characters on the workout name
		jTextFieldName.setDocument(new JTextFieldLimit(99));
		// Max 1.999 characters on comments
		jTextAreaComments.setDocument(new JTextFieldLimit(1999));
		// Escape = Cancel
		jButtonCancel.registerKeyboardAction(new ActionListener() {
			// The binding uses WHEN_IN_FOCUSED_WINDOW, so Escape disposes the dialog whichever
			// component has focus, without saving anything.
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * saveWorkout rejects a zero distance or a zero duration, so the user must change those
	 * defaults before OK can succeed.
	 */
	private void loadDefaultValues() {
		// Default to current date/time
		DateTime now = new DateTime();
		jXDatePicker.setDate(now.toDate());
		// Joda's "HH:mm" pattern gives two-digit values such as "07:05", which fits the ##:##
		// mask.
		jFormattedTextFieldTime.setValue(now.toString("HH:mm"));
		// Default to Workout, 0, 0, 0, 0
		jTextFieldName.setText(Engine.getI18nMessage("Workout"));
		jTextFieldDistance.setText("0");
		// "0:00:00" fits the #:##:## duration mask.
		jFormattedTextFieldDuration.setValue("0:00:00");
		jTextFieldCalories.setText("0");
		jTextFieldHeartRate.setText("0");
		// No comment
		jTextAreaComments.setText("");
	}

	/** This method is called from within the constructor to initialize the form. */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
	private void initComponents() {
		// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
		jLabelDate = new JLabel();
		jXDatePicker = new JXDatePicker();
		jLabelTime = new JLabel();
		jFormattedTextFieldTime = new JFormattedTextField();
		jLabelName = new JLabel();
		jTextFieldName = new JTextField();
		jLabelDistance = new JLabel();
		jTextFieldDistance = new JTextField();
		jLabelDuration = new JLabel();
		jFormattedTextFieldDuration = new JFormattedTextField();
		jLabelCalories = new JLabel();
		jTextFieldCalories = new JTextField();
		jLabelHeartRate = new JLabel();
		jTextFieldHeartRate = new JTextField();
		jLabelComments = new JLabel();
		jScrollPaneComments = new JScrollPane();
		jTextAreaComments = new JTextArea();
		jButtonOk = new JButton();
		jButtonCancel = new JButton();

		// Closing the window only disposes the dialog; no workout is saved.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The title and labels come from this bundle; a missing key throws
		// MissingResourceException while the dialog is being built.
		ResourceBundle bundle = ResourceBundle
				.getBundle("org/sollavik/resources/i18n/i18n");
		setTitle(bundle.getString("AddWorkout"));

		jLabelDate.setText(bundle.getString("Date") + ":");

		jLabelTime.setText(bundle.getString("TimeHour") + ":");

		// The MaskFormatter constructor throws ParseException only for a malformed mask. If it
		// did, the trace is printed and the field keeps its default formatter.
		try {
			jFormattedTextFieldTime
					.setFormatterFactory(new DefaultFormatterFactory(
							new MaskFormatter("##:##")));
		} catch (java.text.ParseException ex) {
			ex.printStackTrace();
		}

		jLabelName.setText(bundle.getString("Name") + ":");

		jLabelDistance.setText(bundle.getString("Distance") + ":");

		jLabelDuration.setText(bundle.getString("Duration") + ":");

		try {
			jFormattedTextFieldDuration
					.setFormatterFactory(new DefaultFormatterFactory(
							new MaskFormatter("#:##:##")));
		} catch (java.text.ParseException ex) {
			ex.printStackTrace();
		}
		// The tooltip shows the expected duration format.
		jFormattedTextFieldDuration.setToolTipText(bundle.getString("hhmmss"));

		jLabelCalories.setText(bundle.getString("Calories") + ":");

		jLabelHeartRate.setText(bundle.getString("HeartRate") + ":");

		jLabelComments.setText(bundle.getString("Comments") + ":");

		// With 20 columns and 5 rows, the comments area gets its preferred size inside the scroll
		// pane.
		jTextAreaComments.setColumns(20);
		jTextAreaComments.setRows(5);
		jScrollPaneComments.setViewportView(jTextAreaComments);

		jButtonOk.setText(bundle.getString("OK"));
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOkActionPerformed(evt);
			}
		});

		jButtonCancel.setText(bundle.getString("Cancel"));
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		// Horizontally, the labels form a left column and the fields a right column that stretches
		// from a preferred width of 205 (204 for comments), with OK and Cancel right-aligned
		// below. Vertically, each label shares a baseline with its field, and a gap of at least 23
		// above the buttons takes up any extra height.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addGroup(
								layout.createSequentialGroup().addGroup(
										layout
												.createParallelGroup(
														GroupLayout.Alignment.LEADING)
												.addComponent(jLabelTime)
												.addComponent(jLabelDistance)
												.addComponent(jLabelName)
												.addComponent(jLabelDuration)
												.addComponent(jLabelCalories)
												.addComponent(jLabelDate)
												.addComponent(jLabelHeartRate)
												.addComponent(jLabelComments))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addGap(
																				17,
																				17,
																				17)
																		.addGroup(
																				layout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addComponent(
																								jFormattedTextFieldDuration,
																								GroupLayout.Alignment.TRAILING,
																								GroupLayout.DEFAULT_SIZE,
																								205,
																								Short.MAX_VALUE)
																						.addComponent(
																								jTextFieldDistance,
																								GroupLayout.Alignment.TRAILING,
																								GroupLayout.DEFAULT_SIZE,
																								205,
																								Short.MAX_VALUE)
																						.addComponent(
																								jFormattedTextFieldTime,
																								GroupLayout.Alignment.TRAILING,
																								GroupLayout.DEFAULT_SIZE,
																								205,
																								Short.MAX_VALUE)
																						.addComponent(
																								jTextFieldName,
																								GroupLayout.Alignment.TRAILING,
																								GroupLayout.DEFAULT_SIZE,
																								205,
																								Short.MAX_VALUE)
																						.addComponent(
																								jTextFieldCalories,
																								GroupLayout.Alignment.TRAILING,
																								GroupLayout.DEFAULT_SIZE,
																								205,
																								Short.MAX_VALUE)
																						.addComponent(
																								jXDatePicker,
																								GroupLayout.DEFAULT_SIZE,
																								205,
																								Short.MAX_VALUE)
																						.addComponent(
																								jTextFieldHeartRate,
																								GroupLayout.DEFAULT_SIZE,
																								205,
																								Short.MAX_VALUE)))
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addGap(
																				18,
																				18,
																				18)
																		.addComponent(
																				jScrollPaneComments,
																				GroupLayout.DEFAULT_SIZE,
																				204,
																				Short.MAX_VALUE))))
								.addGroup(
										GroupLayout.Alignment.TRAILING,
										layout.createSequentialGroup()
												.addComponent(jButtonOk)
												.addPreferredGap(
														LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jButtonCancel)))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.BASELINE).addComponent(
								jLabelDate).addComponent(jXDatePicker,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.BASELINE).addComponent(
								jLabelTime).addComponent(
								jFormattedTextFieldTime,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.BASELINE).addComponent(
								jTextFieldName, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addComponent(
								jLabelName)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.BASELINE).addComponent(
								jLabelDistance).addComponent(jTextFieldDistance,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.BASELINE).addComponent(
								jLabelDuration).addComponent(
								jFormattedTextFieldDuration,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.BASELINE).addComponent(
								jLabelCalories).addComponent(
								jTextFieldCalories, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.BASELINE).addComponent(
								jLabelHeartRate).addComponent(
								jTextFieldHeartRate,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addComponent(
								jScrollPaneComments, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addComponent(
								jLabelComments)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED, 23,
						Short.MAX_VALUE).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.BASELINE).addComponent(
								jButtonOk).addComponent(jButtonCancel))
						.addContainerGap()));
		// </editor-fold>
		pack();
	}// </editor-fold>

	/**
	 * Both button handlers only delegate to ok() and cancel(), so keyboard and mouse actions share
	 * the same logic.
	 */
	private void jButtonOkActionPerformed(ActionEvent evt) {
		ok();
	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		cancel();
	}

	/**
	 * Reads and checks the fields in this order: distance, duration, calories, heart rate, then
	 * time. It throws InvalidWorkoutException with a localized message at the first bad field. If
	 * all are valid, it builds the Workout with id 0, an import time of now and an interval of 10,
	 * and saves it through the DAO. DAO failures propagate as WorkoutDAOSysException.
	 */
	private Workout saveWorkout() throws InvalidWorkoutException,
			WorkoutDAOSysException {
		Workout workout = null;

		// Get workout data
		int workoutDistance = 0;
		int workoutDuration = 0;
		short workoutCalories = 0;
		short workoutHeartRate = 0;
		// The import timestamp is the moment saving starts, not the date the user entered.
		DateTime workoutImportedOn = new DateTime();

		// A fixed value of 10 is passed as the interval for every workout created here.
		short workoutInterval = 10;

		int workoutHour = 0;
		int workoutMinute = 0;

		String workoutName = jTextFieldName.getText();
		String workoutComments = jTextAreaComments.getText();

		try {
			// We assume that what the user enter in distance is always in
			// kilometers/miles
			workoutDistance = Distance.getDecimeterDistance(jTextFieldDistance
					.getText());
			// The entered number is converted to decimetres as if it were kilometres. In mile mode
			// it is then scaled by the MILE/KILOMETER distance ratio. The multiplication runs
			// before the integer division, so truncation happens only once.
			if (Configuration.getDistanceUnit() == DistanceUnit.MILE) {
				workoutDistance = workoutDistance * DistanceUnit.MILE.getDistance()
						/ DistanceUnit.KILOMETER.getDistance();
			}
		} catch (IllegalArgumentException e) {
			throw new InvalidWorkoutException(Engine
					.getI18nMessage("PleaseEnterValidDistance"), e);
		}
		// A zero distance, including the default "0", is rejected with the same message as
		// unparsable text. The null cause shows that no parse failed.
		if (workoutDistance == 0)
			throw new InvalidWorkoutException(Engine
					.getI18nMessage("PleaseEnterValidDistance"), null);
		try {
			// The text still holds the mask's colons, for example "1:30:00". NumberFormatException
			// is a subclass of IllegalArgumentException, so both catches lead to the same duration
			// message.
			workoutDuration = Time.getDurationInMilliseconds(jFormattedTextFieldDuration
					.getText());
		} catch (NumberFormatException e) {
			throw new InvalidWorkoutException(Engine
					.getI18nMessage("PleaseEnterValidDuration"), e);
		} catch (IllegalArgumentException e) {
			throw new InvalidWorkoutException(Engine
					.getI18nMessage("PleaseEnterValidDuration"), e);
		}
		// A zero duration, such as the default "0:00:00", is rejected like an unparsable one.
		if (workoutDuration == 0)
			throw new InvalidWorkoutException(Engine
					.getI18nMessage("PleaseEnterValidDuration"), null);
		// Calories and heart rate are parsed as short. Decimals, blanks, or values outside
		// -32768..32767 raise NumberFormatException; negative numbers pass this check.
		try {
			workoutCalories = Short.parseShort(jTextFieldCalories.getText());
		} catch (NumberFormatException e) {
			throw new InvalidWorkoutException(Engine
					.getI18nMessage("PleaseEnterValidCalories"), e);
		}
		try {
			workoutHeartRate = Short
					.parseShort(jTextFieldHeartRate.getText());
		} catch (NumberFormatException e) {
			throw new InvalidWorkoutException(Engine
					.getI18nMessage("PleaseEnterValidHeartRate"), e);
		}

		// Date
		DateTime workoutDate = new DateTime(jXDatePicker.getDate());
		// Time
		String enteredDateTime = jFormattedTextFieldTime.getText();
		try {
			workoutHour = Integer.parseInt(enteredDateTime.substring(0, 2));
			workoutMinute = Integer.parseInt(enteredDateTime.substring(3, 5));
		} catch (NumberFormatException e) {
			throw new InvalidWorkoutException(Engine
					.getI18nMessage("PleaseEnterValidTime"), e);
		}
		// Date+Time
		DateTime workoutDateTime;
		// Values that parse but are out of range, such as 25:00 or 10:75, are rejected here by
		// Joda's IllegalFieldValueException and reported as an invalid time.
		try {
			workoutDateTime = new DateTime(workoutDate.getYear(),
					workoutDate.getMonthOfYear(), workoutDate.getDayOfMonth(),
					workoutHour, workoutMinute, 0, 0);
		} catch (IllegalFieldValueException e) {
			throw new InvalidWorkoutException(Engine
					.getI18nMessage("PleaseEnterValidTime"), e);
		}

		// An IllegalArgumentException from the Workout constructor or the DAO is re-thrown as
		// InvalidWorkoutException, keeping its message for display.
		try {
			// Create the workout object
			workout = new Workout(0L, workoutImportedOn, workoutName,
					workoutDateTime, workoutDistance, workoutDuration,
					workoutCalories, workoutHeartRate, workoutComments,
					workoutInterval);

			// Save the new workout to the database
			workoutsView.getMainJFrame().getEngine().getWorkoutDAO()
					.saveWorkout(workout);

			return workout;

		} catch (IllegalArgumentException e) {
			throw new InvalidWorkoutException(e.getMessage(), e);
		}
	}

	/**
	 * On success, refreshes and selects the new workout in the view and then disposes the dialog.
	 * On failure, it logs the error and shows a JXErrorPane: a database error shows the underlying
	 * cause under the DBError title, and invalid input shows the exception itself under the
	 * Workout title. In both failure cases the dialog stays open.
	 */
	private void ok() {
		try {

			// Save the new workout to the engine
			Workout newWorkout = saveWorkout();
			// selectWorkouts takes a list, so the single new workout is wrapped in one.
			List<Workout> newWorkouts = new ArrayList<Workout>();
			newWorkouts.add(newWorkout);

			// The table is refreshed first, so it holds the new workout before selectWorkouts and
			// setFocusWorkout look for it.
			if (newWorkout != null) {
				// Refresh workouts table
				workoutsView.updateTableWorkouts();
				// Select the new workout
				workoutsView.selectWorkouts(newWorkouts);
				workoutsView.setFocusWorkout(newWorkout);
				// Dispose
				dispose();
			}
		} catch (WorkoutDAOSysException e) {
			// DB error
			log.error("Database error", e.getCause());
			JXErrorPane errorPane = new JXErrorPane();
			errorPane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("DBError"),
					e.getMessage(), null, null, e.getCause(), null, null));
			JXErrorPane.showDialog(this, errorPane);
		} catch (InvalidWorkoutException e) {
			// Workout data error
			log.error("Invalid workout", e);
			JXErrorPane errorPane = new JXErrorPane();
			errorPane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("Workout"), e
					.getMessage(), null, null, e, null, null));
			JXErrorPane.showDialog(this, errorPane);
		}
	}

	/**
	 * Discards all input, the same as pressing Escape or closing the window.
	 */
	private void cancel() {
		dispose();
	}

}
