/*
 * Builds a Swing panel that shows workout statistics for a date range chosen in two date pickers.
 * The constructor creates the widgets and sets the speed-or-pace captions from Configuration. It
 * then places a filter panel and a statistics panel side by side in a JXMultiSplitPane, whose
 * layout is loaded from the path Configuration.STATISTICS_JXMULTISPLITPANE_PATH and written back
 * to it by savePositions. Choosing a date in either picker calls displayStatistics, which runs
 * once both dates are set: it stores the Period in Configuration, fetches the matching workouts
 * through the Engine held by the MainJFrame, and fills sixteen value labels with totals, averages,
 * minimums and maximums. Period and workout-store exceptions are logged and shown in a JXErrorPane
 * rather than thrown to the caller.
 */
package org.sollavik.ui.views.statistics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.joda.time.DateTime;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.CurveType;
import org.sollavik.engine.Distance;
import org.sollavik.engine.Engine;
import org.sollavik.engine.Period;
import org.sollavik.engine.Statistics;
import org.sollavik.engine.Time;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.PeriodException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;
import org.sollavik.ui.MainJFrame;
import org.sollavik.ui.PositionPreferences;

/**
 * The statistics view.
 *
 */
public final class StatisticsView extends JPanel {

  /**
   * Owner frame, kept so that displayStatistics can ask it for the Engine at the moment of each
   * refresh rather than at construction.
   */
  private MainJFrame mainJFrame;
  /**
   * Split pane holding jPanelFilter under the leaf name "left" and jPanelStatistics under "right".
   * Its layout model is what loadPositions restores and savePositions writes.
   */
  private JXMultiSplitPane multiSplitPane;
  
  /**
   * Log4j logger named after this class, used for the null-argument, preferences and statistics
   * failures.
   */
  private static final Logger log = Logger.getLogger(StatisticsView.class.getName());
  
  /**
   * Rejects a null frame with IllegalArgumentException before any field is set, so a constructed
   * view always has a frame to get its Engine from.
   */
  public StatisticsView(MainJFrame m_mainJFrame) throws IllegalArgumentException {
    if (m_mainJFrame == null) {
      log.error("The parameter 'm_mainJFrame' is null");
      // The problem is logged first; the exception message is localized through
      // Engine.getI18nMessage with the parameter name as its argument.
      throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_mainJFrame"}));
    }
    
    mainJFrame = m_mainJFrame;

    // The split pane must exist before loadPositions runs, since that method loads the layout into
    // it and adds the two panels.
    multiSplitPane = new JXMultiSplitPane();
    initComponents();
    // Setting the link panel to null removes the link panel from each picker's popup.
    jXDatePickerFrom.setLinkPanel(null);
    jXDatePickerTo.setLinkPanel(null);
    
    // Runs after initComponents because that method captions all three speed/pace labels as Speed
    // unconditionally; this call switches them to Pace when the configured curve type is PACE.
    updateSpeedPaceFields();
        
    // Last step, because it needs the panels created by initComponents and the BorderLayout that
    // initComponents sets on this view.
    loadPositions();
  }
  
  /**
   * Update the labels related to Speed or Pace according to the preferences.
   */
  public void updateSpeedPaceFields() {
    // Only the three caption labels change here. The matching value labels are written only by
    // displayStatistics, which reads the curve type again on its own.
    if (Configuration.getCurveType() == CurveType.SPEED) {
      jLabelAverageSpeedPace.setText(Engine.getI18nMessage("Speed") + ":");
      jLabelMinimumSpeedPace.setText(Engine.getI18nMessage("Speed") + ":");
      jLabelMaximumSpeedPace.setText(Engine.getI18nMessage("Speed") + ":");
    }
    else {
      // Any curve type other than SPEED falls into this branch. With assertions enabled, a value
      // other than PACE raises AssertionError; without them it is captioned as Pace.
      assert Configuration.getCurveType() == CurveType.PACE;
      jLabelAverageSpeedPace.setText(Engine.getI18nMessage("Pace") + ":");
      jLabelMinimumSpeedPace.setText(Engine.getI18nMessage("Pace") + ":");
      jLabelMaximumSpeedPace.setText(Engine.getI18nMessage("Pace") + ":");
    }
  }
      
  /**
   * Configure the layout of the view.
   */
  private void loadPositions() {
    // This is the default splitpane configuration
    String layoutDefinition =
      "(ROW (LEAF name=left) (LEAF name=right weight=1.0))"; 
    // The definition is a SwingX MultiSplitLayout model: one ROW of two leaves, where weight=1.0
    // on right gives all extra width to the statistics side when the view is resized. It is passed
    // to PositionPreferences together with the preferences path. The leaf names must match the
    // constraint strings used in the two add calls below, or the panels have no slot to go into.
    PositionPreferences.loadJXMultiSplitPaneLayout(multiSplitPane, layoutDefinition, Configuration.STATISTICS_JXMULTISPLITPANE_PATH);
        
    multiSplitPane.add(jPanelFilter, "left");
    multiSplitPane.add(jPanelStatistics, "right");

    // Continuous layout resizes the panels while the 5-pixel divider is being dragged, rather than
    // only when it is released.
    multiSplitPane.setContinuousLayout(true);
    multiSplitPane.setDividerSize(5);

    // Makes the split pane the only child of this view, placed in the BorderLayout centre so it
    // fills the whole view.
    removeAll(); // Remove all previously added components
    add(multiSplitPane, BorderLayout.CENTER);
  }
  
  /**
   * Writes the current split pane layout to the same path that loadPositions reads, so divider
   * positions carry over to the next construction of the view. A FileNotFoundException is not
   * rethrown: it is logged and shown in an error dialog parented to this view, and the caller
   * carries on.
   */
  public void savePositions() {
    try {
      PositionPreferences.saveJXMultiSplitPaneLayout(multiSplitPane, Configuration.STATISTICS_JXMULTISPLITPANE_PATH);
    } catch (FileNotFoundException e) {
      log.error("Problem saving the multi split panes", e);
      JXErrorPane pane = new JXErrorPane();
      // ErrorInfo arguments in order are title, basic message, detailed message, category,
      // exception, level and state map; only the two i18n strings and the exception are supplied.
      pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("PreferencesError"),
        Engine.getI18nMessage("SavingPreferencesError"), // basic error message
        null,
        null,
        e,
        null, // default logging level
        null));
      // The dialog is parented to this view so it appears over the statistics screen.
      JXErrorPane.showDialog(this, pane);
    }
  }
  
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Every widget is created before any is configured or laid out, because the panel layouts
        // below refer to labels and sub-panels together. Nothing is added to this view itself in
        // this method; that is left to loadPositions.
        jPanelFilter = new JPanel();
        jLabelFrom = new JLabel();
        jXDatePickerFrom = new JXDatePicker();
        jLabelTo = new JLabel();
        jXDatePickerTo = new JXDatePicker();
        jPanelStatistics = new JPanel();
        jPanelTables = new JPanel();
        jPanelTotal = new JPanel();
        jLabelTotalWorkouts = new JLabel();
        jLabelTotalDistance = new JLabel();
        jLabelTotalDuration = new JLabel();
        jLabelTotalCalories = new JLabel();
        jLabelTotalWorkoutsValue = new JLabel();
        jLabelTotalDistanceValue = new JLabel();
        jLabelTotalDurationValue = new JLabel();
        jLabelTotalCaloriesValue = new JLabel();
        jPanelAverage = new JPanel();
        jLabelAverageDistance = new JLabel();
        jLabelAverageSpeedPace = new JLabel();
        jLabelAverageDuration = new JLabel();
        jLabelAverageCalories = new JLabel();
        jLabelAverageDistanceValue = new JLabel();
        jLabelAverageSpeedPaceValue = new JLabel();
        jLabelAverageDurationValue = new JLabel();
        jLabelAverageCaloriesValue = new JLabel();
        jPanelMinimum = new JPanel();
        jLabelMinimumDistance = new JLabel();
        jLabelMinimumSpeedPace = new JLabel();
        jLabelMinimumDuration = new JLabel();
        jLabelMinimumCalories = new JLabel();
        jLabelMinimumDistanceValue = new JLabel();
        jLabelMinimumSpeedPaceValue = new JLabel();
        jLabelMinimumDurationValue = new JLabel();
        jLabelMinimumCaloriesValue = new JLabel();
        jPanelMaximum = new JPanel();
        jLabelMaximumDistance = new JLabel();
        jLabelMaximumSpeedPace = new JLabel();
        jLabelMaximumDuration = new JLabel();
        jLabelMaximumCalories = new JLabel();
        jLabelMaximumDistanceValue = new JLabel();
        jLabelMaximumSpeedPaceValue = new JLabel();
        jLabelMaximumDurationValue = new JLabel();
        jLabelMaximumCaloriesValue = new JLabel();

        jPanelFilter.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        jPanelFilter.setPreferredSize(new Dimension(282, 395));
        // A null layout means jPanelFilter positions its children only through the setBounds calls
        // below.
        jPanelFilter.setLayout(null);

        // Captions come straight from this bundle through getString, which throws
        // MissingResourceException for an absent key. Messages shown at run time elsewhere go
        // through Engine.getI18nMessage instead.
        ResourceBundle bundle = ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n");
        jLabelFrom.setText(bundle.getString("From") + ":");
        jPanelFilter.add(jLabelFrom);
        // Labels sit at x 10 and pickers at x 70, 140 pixels wide, with rows 30 pixels apart. Each
        // 17-pixel label starts 5 pixels lower than its 22-pixel picker, so both end at the same
        // y: 20 + 17 = 15 + 22 = 37, and 50 + 17 = 45 + 22 = 67.
        jLabelFrom.setBounds(10, 20, 50, 17);

        // The anonymous listeners only forward to the private handlers, which both call
        // displayStatistics, so a change to either date recalculates every figure.
        jXDatePickerFrom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jXDatePickerFromActionPerformed(evt);
            }
        });

        // With a null layout the order of add and setBounds does not matter; only the final bounds
        // decide placement.
        jPanelFilter.add(jXDatePickerFrom);
        jXDatePickerFrom.setBounds(70, 15, 140, 22);

        jLabelTo.setText(bundle.getString("To") + ":");
        jPanelFilter.add(jLabelTo);
        jLabelTo.setBounds(10, 50, 50, 17);

        jXDatePickerTo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jXDatePickerToActionPerformed(evt);
            }
        });

        jPanelFilter.add(jXDatePickerTo);
        jXDatePickerTo.setBounds(70, 45, 140, 22);

        jPanelStatistics.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        jPanelStatistics.setPreferredSize(new Dimension(450, 350));
        // A GridBagLayout with one child and default weights keeps jPanelTables at its preferred
        // size. The WEST anchor pins it to the left edge and centres it vertically.
        jPanelStatistics.setLayout(new GridBagLayout());

        // jPanelTables asks for 450 by 270 inside the 450 by 350 preferred size of
        // jPanelStatistics, leaving vertical room around it.
        jPanelTables.setPreferredSize(new Dimension(450, 270));
        // The titled borders of all four table panels share one style: Tahoma, style 1 (bold), 11
        // point, in RGB colour 49, 106, 196.
        jPanelTotal.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("Total"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11), new Color(49, 106, 196)));
        jLabelTotalWorkouts.setText(bundle.getString("Workouts") + ":");

        jLabelTotalDistance.setText(bundle.getString("Distance") + ":");

        jLabelTotalDuration.setText(bundle.getString("Duration") + ":");

        jLabelTotalCalories.setText(bundle.getString("Calories") + ":");

        GroupLayout jPanelTotalLayout = new GroupLayout(jPanelTotal);
        jPanelTotal.setLayout(jPanelTotalLayout);
        // Two columns: captions, then a fixed 14-pixel gap, then value labels. The value labels
        // prefer a width of 81 and may grow to Short.MAX_VALUE, so the value column takes any
        // extra width.
        jPanelTotalLayout.setHorizontalGroup(
            jPanelTotalLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelTotalLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelTotalLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabelTotalWorkouts)
                    .add(jLabelTotalDistance)
                    .add(jLabelTotalDuration)
                    .add(jLabelTotalCalories))
                .add(14, 14, 14)
                .add(jPanelTotalLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabelTotalWorkoutsValue, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .add(jLabelTotalDistanceValue, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .add(jLabelTotalDurationValue, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .add(jLabelTotalCaloriesValue, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE))
                .addContainerGap())
        );
        // BASELINE groups put each caption and its value on one text baseline, with rows separated
        // by the look-and-feel's related gap. The trailing container gap can grow without limit,
        // so extra height collects below the last row.
        jPanelTotalLayout.setVerticalGroup(
            jPanelTotalLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelTotalLayout.createSequentialGroup()
                .add(jPanelTotalLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelTotalWorkouts)
                    .add(jLabelTotalWorkoutsValue))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelTotalLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelTotalDistance)
                    .add(jLabelTotalDistanceValue))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelTotalLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelTotalDuration)
                    .add(jLabelTotalDurationValue))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelTotalLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelTotalCalories)
                    .add(jLabelTotalCaloriesValue))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelAverage.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("Average"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11), new Color(49, 106, 196)));
        jLabelAverageDistance.setText(bundle.getString("Distance") + ":");

        // Placeholder caption. The same holds for the Minimum and Maximum speed captions: the
        // constructor's updateSpeedPaceFields call replaces all three according to the curve type.
        jLabelAverageSpeedPace.setText(bundle.getString("Speed") + ":");

        jLabelAverageDuration.setText(bundle.getString("Duration") + ":");

        jLabelAverageCalories.setText(bundle.getString("Calories") + ":");

        GroupLayout jPanelAverageLayout = new GroupLayout(jPanelAverage);
        jPanelAverage.setLayout(jPanelAverageLayout);
        // Same two-column pattern as the Total panel, but with a 19-pixel gap between captions and
        // values.
        jPanelAverageLayout.setHorizontalGroup(
            jPanelAverageLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelAverageLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelAverageLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabelAverageDistance)
                    .add(jLabelAverageSpeedPace)
                    .add(jLabelAverageDuration)
                    .add(jLabelAverageCalories))
                .add(19, 19, 19)
                .add(jPanelAverageLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabelAverageDistanceValue, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .add(jLabelAverageSpeedPaceValue, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .add(jLabelAverageDurationValue, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .add(jLabelAverageCaloriesValue, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelAverageLayout.setVerticalGroup(
            jPanelAverageLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelAverageLayout.createSequentialGroup()
                .add(jPanelAverageLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelAverageDistance)
                    .add(jLabelAverageDistanceValue))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelAverageLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelAverageSpeedPace)
                    .add(jLabelAverageSpeedPaceValue))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelAverageLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelAverageDuration)
                    .add(jLabelAverageDurationValue))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelAverageLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelAverageCalories)
                    .add(jLabelAverageCaloriesValue))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelMinimum.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("Minimum"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11), new Color(49, 106, 196)));
        jLabelMinimumDistance.setText(bundle.getString("Distance") + ":");

        jLabelMinimumSpeedPace.setText(bundle.getString("Speed") + ":");

        jLabelMinimumDuration.setText(bundle.getString("Duration") + ":");

        jLabelMinimumCalories.setText(bundle.getString("Calories") + ":");

        GroupLayout jPanelMinimumLayout = new GroupLayout(jPanelMinimum);
        jPanelMinimum.setLayout(jPanelMinimumLayout);
        jPanelMinimumLayout.setHorizontalGroup(
            jPanelMinimumLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelMinimumLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelMinimumLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabelMinimumDistance)
                    .add(jLabelMinimumSpeedPace)
                    .add(jLabelMinimumDuration)
                    .add(jLabelMinimumCalories))
                .add(19, 19, 19)
                .add(jPanelMinimumLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabelMinimumDistanceValue, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .add(jLabelMinimumSpeedPaceValue, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .add(jLabelMinimumDurationValue, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .add(jLabelMinimumCaloriesValue, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Here captions and values are stacked as two separate columns side by side, instead of
        // being paired row by row in BASELINE groups. Rows correspond because both columns list
        // the labels in the same order with the same related gaps.
        jPanelMinimumLayout.setVerticalGroup(
            jPanelMinimumLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelMinimumLayout.createSequentialGroup()
                .add(jPanelMinimumLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelMinimumLayout.createSequentialGroup()
                        .add(jLabelMinimumDistance)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelMinimumSpeedPace)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelMinimumDuration)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelMinimumCalories))
                    .add(jPanelMinimumLayout.createSequentialGroup()
                        .add(jLabelMinimumDistanceValue)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelMinimumSpeedPaceValue)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelMinimumDurationValue)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelMinimumCaloriesValue)))
                .addContainerGap())
        );

        jPanelMaximum.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("Maximum"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11), new Color(49, 106, 196)));
        jLabelMaximumDistance.setText(bundle.getString("Distance") + ":");

        jLabelMaximumSpeedPace.setText(bundle.getString("Speed") + ":");

        jLabelMaximumDuration.setText(bundle.getString("Duration") + ":");

        jLabelMaximumCalories.setText(bundle.getString("Calories") + ":");

        GroupLayout jPanelMaximumLayout = new GroupLayout(jPanelMaximum);
        jPanelMaximum.setLayout(jPanelMaximumLayout);
        // Values here prefer 91 pixels instead of 81. The distance value alone sits in a sequence
        // with a trailing related gap, which adds that gap to the width this column asks for.
        jPanelMaximumLayout.setHorizontalGroup(
            jPanelMaximumLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelMaximumLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelMaximumLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabelMaximumDistance)
                    .add(jLabelMaximumSpeedPace)
                    .add(jLabelMaximumDuration)
                    .add(jLabelMaximumCalories))
                .add(19, 19, 19)
                .add(jPanelMaximumLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelMaximumLayout.createSequentialGroup()
                        .add(jLabelMaximumDistanceValue, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED))
                    .add(jLabelMaximumSpeedPaceValue, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
                    .add(jLabelMaximumDurationValue, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
                    .add(jLabelMaximumCaloriesValue, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Same two-column vertical stacking as the Minimum panel, with spare height collected by
        // the trailing container gap.
        jPanelMaximumLayout.setVerticalGroup(
            jPanelMaximumLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelMaximumLayout.createSequentialGroup()
                .add(jPanelMaximumLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelMaximumLayout.createSequentialGroup()
                        .add(jLabelMaximumDistance)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelMaximumSpeedPace)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelMaximumDuration)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelMaximumCalories))
                    .add(jPanelMaximumLayout.createSequentialGroup()
                        .add(jLabelMaximumDistanceValue)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelMaximumSpeedPaceValue)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelMaximumDurationValue)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabelMaximumCaloriesValue)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jPanelTablesLayout = new GroupLayout(jPanelTables);
        jPanelTables.setLayout(jPanelTablesLayout);
        // Arranges the four panels in a 2 by 2 grid: Total then Average on the first row, Minimum
        // then Maximum on the second, 15 pixels apart. Each row ends with a container gap of at
        // least 67 pixels that can grow.
        jPanelTablesLayout.setHorizontalGroup(
            jPanelTablesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelTablesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelTablesLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelTablesLayout.createSequentialGroup()
                        .add(jPanelTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(15, 15, 15)
                        .add(jPanelAverage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap(67, Short.MAX_VALUE))
                    .add(jPanelTablesLayout.createSequentialGroup()
                        .add(jPanelMinimum, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(15, 15, 15)
                        .add(jPanelMaximum, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(67, Short.MAX_VALUE))))
            );
        // Linking sizes gives all four panels the widest preferred width among them, so the two
        // grid columns stay even whatever the caption text.
        jPanelTablesLayout.linkSize(new Component[] {jPanelAverage, jPanelMaximum, jPanelMinimum, jPanelTotal}, GroupLayout.HORIZONTAL);

        // Vertically the two rows are 15 pixels apart and followed by a fixed 90-pixel gap below
        // the second row.
        jPanelTablesLayout.setVerticalGroup(
            jPanelTablesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelTablesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelTablesLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jPanelAverage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(15, 15, 15)
                .add(jPanelTablesLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelMinimum, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanelMaximum, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(90, 90, 90))
        );
        // All four panels take the tallest panel's preferred height, so both grid rows are equal
        // in height.
        jPanelTablesLayout.linkSize(new Component[] {jPanelAverage, jPanelMaximum, jPanelMinimum, jPanelTotal}, GroupLayout.VERTICAL);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelStatistics.add(jPanelTables, gridBagConstraints);

        // This view's size hint matches jPanelFilter. The BorderLayout set next is what
        // loadPositions relies on when it adds the split pane at CENTER.
        setPreferredSize(new Dimension(282, 395));
        setLayout(new BorderLayout());

    }//GEN-END:initComponents

  /**
   * Fired when the To picker commits a date; the event object is not used.
   */
  private void jXDatePickerToActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jXDatePickerToActionPerformed
    displayStatistics();
  }//GEN-LAST:event_jXDatePickerToActionPerformed

  private void jXDatePickerFromActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jXDatePickerFromActionPerformed
    displayStatistics();
  }//GEN-LAST:event_jXDatePickerFromActionPerformed
  
  /**
   * Displays statistics according to dates contained in the two JXDatePicker
   * fields.
   */
  public void displayStatistics() {
    // The Engine is fetched on every call instead of being cached in a field.
    Engine engine = mainJFrame.getEngine();
      
    // Nothing happens until both pickers hold a date. While either one is empty, the labels keep
    // whatever the last successful call wrote.
    if (jXDatePickerFrom.getDate() != null &&
      jXDatePickerTo.getDate() != null) {
      try {
        // Each java.util.Date is wrapped in a Joda DateTime, in the default time zone, before the
        // Period is built.
        DateTime from = new DateTime(jXDatePickerFrom.getDate());
        DateTime to = new DateTime(jXDatePickerTo.getDate());
        
        // Building the Period or querying with it is where PeriodException can arise. The period
        // is stored in Configuration before the query, so it is recorded even if fetching the
        // workouts then fails.
        Period period = new Period(from, to);
        Configuration.setPeriod(period);
      
        // The count is always written, including 0. For example, three workouts in range show as
        // "3" through size() + "" string concatenation.
        List<Workout> workouts = engine.getWorkoutDAO().getWorkouts(period);
        jLabelTotalWorkoutsValue.setText(workouts.size() + "");
        // Sums and extremes are computed only for a non-empty list, so the average, minimum and
        // maximum helpers never receive an empty list from this view.
        if (workouts.size() > 0) {
          jLabelTotalDistanceValue.setText(Distance.getFormattedDistanceInPreferedUnit(Statistics.getTotalDistance(workouts)));
          jLabelTotalDurationValue.setText(Time.getDurationInHoursMinutesSeconds(Statistics.getTotalDuration(workouts)));
          // Calories are shown as the raw number, a space and the localized Cal unit. Distances
          // and durations use the Distance and Time formatters instead.
          jLabelTotalCaloriesValue.setText(Statistics.getTotalCalories(workouts) + " " + Engine.getI18nMessage("Cal"));
          
          jLabelAverageDistanceValue.setText(Distance.getFormattedDistanceInPreferedUnit(Statistics.getAverageDistance(workouts)));
          jLabelAverageDurationValue.setText(Time.getDurationInHoursMinutesSeconds(Statistics.getAverageDuration(workouts)));
          jLabelAverageCaloriesValue.setText(Statistics.getAverageCalories(workouts) + " " + Engine.getI18nMessage("Cal"));
          
          // If the user has configured the application to display speed
          if (Configuration.getCurveType() == CurveType.SPEED) {
            jLabelAverageSpeedPaceValue.setText(Statistics.getAverageSpeed(workouts) + " " + Configuration.getSpeedPreferedUnit());
          }
          else { // If the user has configured the application to display pace
            assert Configuration.getCurveType() == CurveType.PACE;
            jLabelAverageSpeedPaceValue.setText(Time.getDurationInMinutesSeconds(Statistics.getAveragePace(workouts)) + "/" + Configuration.getDistancePreferedUnit().toLowerCase());
          }
          
          jLabelMinimumDistanceValue.setText(Distance.getFormattedDistanceInPreferedUnit(Statistics.getMinimumDistance(workouts)));
          jLabelMinimumDurationValue.setText(Time.getDurationInHoursMinutesSeconds(Statistics.getMinimumDuration(workouts)));
          jLabelMinimumCaloriesValue.setText(Statistics.getMinimumCalories(workouts) + " " + Engine.getI18nMessage("Cal"));
          
          // If the user has configured the application to display speed
          if (Configuration.getCurveType() == CurveType.SPEED) {
            jLabelMinimumSpeedPaceValue.setText(Statistics.getMinimumSpeed(workouts) + " " + Configuration.getSpeedPreferedUnit());
          }
          else { // If the user has configured the application to display pace
            assert Configuration.getCurveType() == CurveType.PACE;
            jLabelMinimumSpeedPaceValue.setText(Time.getDurationInMinutesSeconds(Statistics.getMinimumPace(workouts)) + "/" + Configuration.getDistancePreferedUnit().toLowerCase());
          }
          
          jLabelMaximumDistanceValue.setText(Distance.getFormattedDistanceInPreferedUnit(Statistics.getMaximumDistance(workouts)));
          jLabelMaximumDurationValue.setText(Time.getDurationInHoursMinutesSeconds(Statistics.getMaximumDuration(workouts)));
          jLabelMaximumCaloriesValue.setText(Statistics.getMaximumCalories(workouts) + " " + Engine.getI18nMessage("Cal"));
          
          // If the user has configured the application to display speed
          if (Configuration.getCurveType() == CurveType.SPEED) {
            jLabelMaximumSpeedPaceValue.setText(Statistics.getMaximumSpeed(workouts) + " " + Configuration.getSpeedPreferedUnit());
          }
          else { // If the user has configured the application to display pace
            assert Configuration.getCurveType() == CurveType.PACE;
            jLabelMaximumSpeedPaceValue.setText(Time.getDurationInMinutesSeconds(Statistics.getMaximumPace(workouts)) + "/" + Configuration.getDistancePreferedUnit().toLowerCase());
          }
        }
        else { // If there are no workouts to display
          // With no workouts, every value label except the count is blanked, so figures from an
          // earlier range do not stay visible under a count of 0.
          jLabelTotalDistanceValue.setText("");
          jLabelTotalDurationValue.setText("");
          jLabelTotalCaloriesValue.setText("");
          
          jLabelAverageDistanceValue.setText("");
          jLabelAverageSpeedPaceValue.setText("");
          jLabelAverageDurationValue.setText("");
          jLabelAverageCaloriesValue.setText("");

          jLabelMinimumDistanceValue.setText("");
          jLabelMinimumSpeedPaceValue.setText("");
          jLabelMinimumDurationValue.setText("");
          jLabelMinimumCaloriesValue.setText("");

          jLabelMaximumDistanceValue.setText("");
          jLabelMaximumSpeedPaceValue.setText("");
          jLabelMaximumDurationValue.setText("");
          jLabelMaximumCaloriesValue.setText("");
        }
      } catch (PeriodException e) {
        // The exception is logged with its stack trace and shown in an error dialog parented to
        // this view; the method then returns normally.
        log.error("Period exception", e);
        JXErrorPane pane = new JXErrorPane();
        pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("PeriodError"),
                  Engine.getI18nMessage("PeriodException"), // basic error message
                  null, 
                  null, 
                  e, 
                  null, // default logging level 
                  null));
        JXErrorPane.showDialog(this, pane);
      } catch (WorkoutDAOSysException e) {
        // Only the cause is logged and attached to the dialog, while the exception's own message
        // becomes the dialog text.
        log.error("Database problem", e.getCause());
        JXErrorPane pane = new JXErrorPane();
        pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("DBError"),
                  e.getMessage(),
                  null,
                  null,
                  e.getCause(),
                  null, // default logging level
                  null));
        JXErrorPane.showDialog(this, pane);
      }
    }
  }
  
  // Variables declaration//GEN-BEGIN:variables
    private JLabel jLabelAverageCalories;
    /**
     * Each label ending in Value is written only by displayStatistics. The caption label beside it
     * is written by initComponents and, for the speed/pace rows, also by updateSpeedPaceFields.
     */
    private JLabel jLabelAverageCaloriesValue;
    private JLabel jLabelAverageDistance;
    private JLabel jLabelAverageDistanceValue;
    private JLabel jLabelAverageDuration;
    private JLabel jLabelAverageDurationValue;
    private JLabel jLabelAverageSpeedPace;
    private JLabel jLabelAverageSpeedPaceValue;
    private JLabel jLabelFrom;
    private JLabel jLabelMaximumCalories;
    private JLabel jLabelMaximumCaloriesValue;
    private JLabel jLabelMaximumDistance;
    private JLabel jLabelMaximumDistanceValue;
    private JLabel jLabelMaximumDuration;
    private JLabel jLabelMaximumDurationValue;
    private JLabel jLabelMaximumSpeedPace;
    private JLabel jLabelMaximumSpeedPaceValue;
    private JLabel jLabelMinimumCalories;
    private JLabel jLabelMinimumCaloriesValue;
    private JLabel jLabelMinimumDistance;
    private JLabel jLabelMinimumDistanceValue;
    private JLabel jLabelMinimumDuration;
    private JLabel jLabelMinimumDurationValue;
    private JLabel jLabelMinimumSpeedPace;
    private JLabel jLabelMinimumSpeedPaceValue;
    private JLabel jLabelTo;
    private JLabel jLabelTotalCalories;
    private JLabel jLabelTotalCaloriesValue;
    private JLabel jLabelTotalDistance;
    private JLabel jLabelTotalDistanceValue;
    private JLabel jLabelTotalDuration;
    private JLabel jLabelTotalDurationValue;
    private JLabel jLabelTotalWorkouts;
    private JLabel jLabelTotalWorkoutsValue;
    private JPanel jPanelAverage;
    private JPanel jPanelFilter;
    private JPanel jPanelMaximum;
    private JPanel jPanelMinimum;
    private JPanel jPanelStatistics;
    private JPanel jPanelTables;
    private JPanel jPanelTotal;
    /**
     * Both pickers are exposed through the getters at the end of the class, so code outside this
     * view can reach the selected range.
     */
    private JXDatePicker jXDatePickerFrom;
    private JXDatePicker jXDatePickerTo;
    // End of variables declaration//GEN-END:variables
  
  public JXDatePicker getJXDatePickerFrom() {
    // The pickers are assigned by initComponents inside the constructor, so after construction
    // this assertion always holds.
    assert jXDatePickerFrom != null;
    
    return jXDatePickerFrom;
  }
  
  public JXDatePicker getJXDatePickerTo() {
    assert jXDatePickerTo != null;
    
    return jXDatePickerTo;
  }
}
