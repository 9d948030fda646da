/*
 * A Swing panel that lets the user pick a date range, a chart kind and a grouping period, and
 * shows the matching chart beside those filters in a two-pane split. The constructor builds the
 * widgets, fills both combo boxes from the choices stored in Configuration, then restores the
 * split layout. Each filter change goes through displayChart, which writes the period, period type
 * and graph type back into Configuration and swaps in a new chart panel. The combo boxes and
 * displayChart rely on the same fixed item order, so the two must be changed together.
 * savePositions persists the split layout and exportWorkoutChart saves the chart currently shown.
 */
package org.sollavik.ui.views.graphs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.joda.time.DateTime;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.Engine;
import org.sollavik.engine.GraphType;
import org.sollavik.engine.Period;
import org.sollavik.engine.PeriodType;
import org.sollavik.engine.exceptions.PeriodException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;
import org.sollavik.ui.MainJFrame;
import org.sollavik.ui.PositionPreferences;
import org.sollavik.ui.views.graphs.charts.AbstractChartPanel;
import org.sollavik.ui.views.graphs.charts.AverageSpeedChartPanel;
import org.sollavik.ui.views.graphs.charts.DistanceAndSpeedChartPanel;
import org.sollavik.ui.views.graphs.charts.DistanceSumChartPanel;
import org.sollavik.ui.views.graphs.charts.DurationSumChartPanel;
import org.sollavik.ui.views.graphs.charts.OverviewChartPanel;
import org.sollavik.ui.views.graphs.charts.WorkoutCountChartPanel;

/**
 * Displays all the graphs attached to the application.
 */
public class GraphsView extends JPanel {
    private MainJFrame mainJFrame;

    /**
     * Holds the filter panel on the left and the chart panel on the right; its divider layout is
     * restored and saved through PositionPreferences.
     */
    private JXMultiSplitPane multiSplitPane;

    /**
     * The chart most recently built by displayChart, or null until one is built;
     * exportWorkoutChart reads it.
     */
    private AbstractChartPanel chartPanel;

    private static final Logger log = Logger.getLogger(GraphsView.class.getName());

    private JComboBox jComboBoxBy;

    private JComboBox jComboBoxDisplay;

    private JLabel jLabelBy;

    private JLabel jLabelDisplay;

    private JLabel jLabelFrom;

    private JLabel jLabelTo;

    private JPanel jPanelChart;

    private JPanel jPanelFilter;

    private JXDatePicker jXDatePickerFrom;

    private JXDatePicker jXDatePickerTo;

    public GraphsView(MainJFrame m_mainJFrame) throws IllegalArgumentException {
        if (m_mainJFrame == null) {
            log.error("The parameter \'m_mainJFrame\' is null");
            // The owner window is required because chart panels get this view and can reach the
            // frame through getMainJFrame.
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[]{"m_mainJFrame"}));
        }

        this.mainJFrame = m_mainJFrame;

        this.multiSplitPane = new JXMultiSplitPane();

        // Must run before the lines below, since they use the pickers, combo boxes and chart panel
        // that it creates.
        this.initComponents();

        // Removes the link panel the date pickers would otherwise show in their popups.
        this.jXDatePickerFrom.setLinkPanel(null);
        this.jXDatePickerTo.setLinkPanel(null);

        // The combo boxes already have their listeners, so selection changes made while filling
        // them can call displayChart; its guard does nothing while either box has no selection or
        // a date is unset.
        this.loadComboboxes();

        // Replaces the placeholder GroupLayout set in initComponents, because displayChart adds
        // each chart with BorderLayout.CENTER.
        this.jPanelChart.setLayout(new BorderLayout());

        loadPositions();
    }

    /**
     * Load the filters comboboxes.
     */
    private void loadComboboxes() {
        // The order of these items is the index order that displayChart maps back to a PeriodType,
        // so adding or moving one means changing both places.
        this.jComboBoxBy.addItem(PeriodType.DAY);
        this.jComboBoxBy.addItem(PeriodType.WORKOUTDAY);
        this.jComboBoxBy.addItem(PeriodType.WEEK);
        this.jComboBoxBy.addItem(PeriodType.MONTH);
        this.jComboBoxBy.addItem(PeriodType.YEAR);

        // Selects the box item matching the stored period type, for example WEEK selects index 2;
        // a value outside the five handled types stops construction with an AssertionError.
        if (Configuration.getPeriodType() == PeriodType.DAY) {
            this.jComboBoxBy.setSelectedIndex(0);
        } else if (Configuration.getPeriodType() == PeriodType.WORKOUTDAY) {
            this.jComboBoxBy.setSelectedIndex(1);
        } else if (Configuration.getPeriodType() == PeriodType.WEEK) {
            this.jComboBoxBy.setSelectedIndex(2);
        } else if (Configuration.getPeriodType() == PeriodType.MONTH) {
            this.jComboBoxBy.setSelectedIndex(3);
        } else if (Configuration.getPeriodType() == PeriodType.YEAR) {
            this.jComboBoxBy.setSelectedIndex(4);
        } else {
            log.error("The PeriodType is unknown");
            throw new AssertionError("The PeriodType is unknown - Method \'loadComboboxes\' from class \'GraphsView\'");
        }

        // Same rule as above: these six positions are the GraphType indices decoded in
        // displayChart.
        this.jComboBoxDisplay.addItem(GraphType.DISTANCESUM);
        this.jComboBoxDisplay.addItem(GraphType.DURATIONSUM);
        this.jComboBoxDisplay.addItem(GraphType.AVERAGESPEED);
        this.jComboBoxDisplay.addItem(GraphType.WORKOUTCOUNT);
        this.jComboBoxDisplay.addItem(GraphType.DISTANCEANDSPEED);
        this.jComboBoxDisplay.addItem(GraphType.OVERVIEW);

        // For example a stored OVERVIEW selects index 5; an unhandled type throws an
        // AssertionError.
        if (Configuration.getGraphType() == GraphType.DISTANCESUM) {
            this.jComboBoxDisplay.setSelectedIndex(0);
        } else if (Configuration.getGraphType() == GraphType.DURATIONSUM) {
            this.jComboBoxDisplay.setSelectedIndex(1);
        } else if (Configuration.getGraphType() == GraphType.AVERAGESPEED) {
            this.jComboBoxDisplay.setSelectedIndex(2);
        } else if (Configuration.getGraphType() == GraphType.WORKOUTCOUNT) {
            this.jComboBoxDisplay.setSelectedIndex(3);
        } else if (Configuration.getGraphType() == GraphType.DISTANCEANDSPEED) {
            this.jComboBoxDisplay.setSelectedIndex(4);
        } else if (Configuration.getGraphType() == GraphType.OVERVIEW) {
            this.jComboBoxDisplay.setSelectedIndex(5);
        } else {
            log.error("The GraphType is unknown");
            throw new AssertionError("The GraphType is unknown - Method \'loadComboboxes\' from class \'GraphsView\'");
        }
    }

    /**
     * Load the positions of the JXMultiSplitPane component.
     */
    private void loadPositions() {
        // Layout definition of the multi split pane.
        String layoutDefinition = "(ROW (LEAF name=left) (LEAF name=right weight=1.0))";

        // The definition names the leaves "left" and "right" that the adds below refer to, and
        // weight=1.0 gives the right leaf all extra width when the pane grows; the stored layout
        // is read from the graphs preference path.
        PositionPreferences.loadJXMultiSplitPaneLayout(this.multiSplitPane, layoutDefinition,
                Configuration.GRAPHS_JXMULTISPLITPANE_PATH);

        // The leaf names must match those in the layout definition or the panels have no place in
        // the split.
        this.multiSplitPane.add(this.jPanelFilter, "left");
        this.multiSplitPane.add(this.jPanelChart, "right");
        this.multiSplitPane.setContinuousLayout(true);
        this.multiSplitPane.setDividerSize(5);
        // Clears the view before the split pane becomes its only child, in the center of the
        // BorderLayout set in initComponents.
        this.removeAll();
        this.add(this.multiSplitPane, BorderLayout.CENTER);
    }

    /**
     * Save the positions of the JXMultiSplitPane.
     */
    public void savePositions() {
        // Writes the current divider layout to the same path loadPositions reads from; a missing
        // file is logged and shown to the user instead of being thrown.
        try {
            PositionPreferences.saveJXMultiSplitPaneLayout(multiSplitPane, Configuration.GRAPHS_JXMULTISPLITPANE_PATH);
        } catch (FileNotFoundException e) {
            log.error("Problem saving the multi split panes", e);

            // Show a little window error.
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("PreferencesError"), Engine
                    .getI18nMessage("SavingPreferencesError"), null, null, e, null, null));
            JXErrorPane.showDialog(this, pane);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelFilter = new JPanel();
        jLabelFrom = new JLabel();
        jXDatePickerFrom = new JXDatePicker();
        jLabelTo = new JLabel();
        jXDatePickerTo = new JXDatePicker();
        jLabelDisplay = new JLabel();
        jComboBoxDisplay = new JComboBox();
        jLabelBy = new JLabel();
        jComboBoxBy = new JComboBox();
        jPanelChart = new JPanel();

        // The filter panel uses absolute positioning, so each child's place comes only from its
        // setBounds call: labels sit at x=10 and fields at x=70 with width 140, in rows 30 pixels
        // apart (y=15, 45, 75, 105 for the fields).
        jPanelFilter.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        jPanelFilter.setPreferredSize(new Dimension(282, 395));
        jPanelFilter.setLayout(null);

        // Label texts come from the i18n bundle, with a colon added after each.
        ResourceBundle bundle = ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n");
        jLabelFrom.setText(bundle.getString("From") + ":");
        jPanelFilter.add(jLabelFrom);
        jLabelFrom.setBounds(10, 20, 50, 14);

        // All four filter listeners do the same thing: rebuild the chart from the current filters.
        jXDatePickerFrom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jXDatePickerFromActionPerformed(evt);
            }
        });

        jPanelFilter.add(jXDatePickerFrom);
        jXDatePickerFrom.setBounds(70, 15, 140, 22);

        jLabelTo.setText(bundle.getString("To") + ":");
        jPanelFilter.add(jLabelTo);
        jLabelTo.setBounds(10, 50, 50, 14);

        jXDatePickerTo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jXDatePickerToActionPerformed(evt);
            }
        });

        jPanelFilter.add(jXDatePickerTo);
        jXDatePickerTo.setBounds(70, 45, 140, 22);

        jLabelDisplay.setText(bundle.getString("Display") + ":");
        jPanelFilter.add(jLabelDisplay);
        jLabelDisplay.setBounds(10, 80, 50, 14);

        jComboBoxDisplay.setPreferredSize(new Dimension(97, 24));
        jComboBoxDisplay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxDisplayActionPerformed(evt);
            }
        });

        jPanelFilter.add(jComboBoxDisplay);
        jComboBoxDisplay.setBounds(70, 75, 140, 24);

        jLabelBy.setText(bundle.getString("By") + ":");
        jPanelFilter.add(jLabelBy);
        jLabelBy.setBounds(10, 110, 50, 14);

        jComboBoxBy.setPreferredSize(new Dimension(97, 24));
        jComboBoxBy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxByActionPerformed(evt);
            }
        });

        jPanelFilter.add(jComboBoxBy);
        jComboBoxBy.setBounds(70, 105, 140, 24);

        jPanelChart.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        jPanelChart.setPreferredSize(new Dimension(282, 395));

        // Placeholder layout from the form editor; the constructor replaces it with a
        // BorderLayout.
        GroupLayout jPanelChartLayout = new GroupLayout(jPanelChart);
        jPanelChart.setLayout(jPanelChartLayout);
        jPanelChartLayout.setHorizontalGroup(
                jPanelChartLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 278, Short.MAX_VALUE)
                        );
        jPanelChartLayout.setVerticalGroup(
                jPanelChartLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 391, Short.MAX_VALUE)
                        );

        // A zero preferred size lets the enclosing container shrink this view freely; its real
        // size comes from that container's layout.
        setPreferredSize(new Dimension(0, 0));
        setLayout(new BorderLayout());
    }// </editor-fold>//GEN-END:initComponents

    private void jComboBoxByActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jComboBoxByActionPerformed
        this.displayChart();
    }// GEN-LAST:event_jComboBoxByActionPerformed

    private void jComboBoxDisplayActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jComboBoxDisplayActionPerformed
        this.displayChart();
    }// GEN-LAST:event_jComboBoxDisplayActionPerformed

    private void jXDatePickerFromActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jXDatePickerFromActionPerformed
        this.displayChart();
    }// GEN-LAST:event_jXDatePickerFromActionPerformed

    private void jXDatePickerToActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jXDatePickerToActionPerformed
        this.displayChart();
    }// GEN-LAST:event_jXDatePickerToActionPerformed

    /**
     * Display the chart correctly in relation with the filters.
     */
    public void displayChart() {
        // Nothing happens until both combo boxes have a selection and both dates are set, which
        // covers the calls made while the boxes are still being filled.
        if ((this.jComboBoxBy.getSelectedIndex() != -1) && (this.jComboBoxDisplay.getSelectedIndex() != -1)
                && (this.jXDatePickerFrom.getDate() != null) && (this.jXDatePickerTo.getDate() != null)) {
            try {
                // The picker dates are converted to DateTime values to build the Period that is
                // stored in Configuration and passed to the chart.
                DateTime from = new DateTime(this.jXDatePickerFrom.getDate());

                DateTime to = new DateTime(this.jXDatePickerTo.getDate());

                Period period = new Period(from, to);

                // The period and period type are stored before any chart is built, because each
                // chart constructor below receives Configuration.getPeriodType().
                Configuration.setPeriod(period);

                // Maps the index back to the type in the order loadComboboxes added them, for
                // example index 3 becomes MONTH; any other index means the two lists are out of
                // step and raises an AssertionError.
                if (this.jComboBoxBy.getSelectedIndex() == 0) {
                    Configuration.setPeriodType(PeriodType.DAY);
                } else if (this.jComboBoxBy.getSelectedIndex() == 1) {
                    Configuration.setPeriodType(PeriodType.WORKOUTDAY);
                } else if (this.jComboBoxBy.getSelectedIndex() == 2) {
                    Configuration.setPeriodType(PeriodType.WEEK);
                } else if (this.jComboBoxBy.getSelectedIndex() == 3) {
                    Configuration.setPeriodType(PeriodType.MONTH);
                } else if (this.jComboBoxBy.getSelectedIndex() == 4) {
                    Configuration.setPeriodType(PeriodType.YEAR);
                } else {
                    log.error("The PeriodType index is unknown");
                    throw new AssertionError(
                            "The PeriodType index is unknown - Method \'displayGraph\' from class \'GraphsView\'");
                }

                // The old chart is removed before the new one is built, so if a chart constructor
                // throws, the chart area stays empty while chartPanel still refers to the previous
                // chart.
                this.jPanelChart.removeAll();

                // Each branch stores the chosen graph type, builds the matching chart from the
                // same period and period type, and places it in the center of the chart panel.
                if (this.jComboBoxDisplay.getSelectedIndex() == 0) {
                    Configuration.setGraphType(GraphType.DISTANCESUM);

                    this.chartPanel = new DistanceSumChartPanel(this, period, Configuration.getPeriodType());

                    this.jPanelChart.add(this.chartPanel, BorderLayout.CENTER);
                } else if (this.jComboBoxDisplay.getSelectedIndex() == 1) {
                    Configuration.setGraphType(GraphType.DURATIONSUM);

                    this.chartPanel = new DurationSumChartPanel(this, period, Configuration.getPeriodType());

                    this.jPanelChart.add(this.chartPanel, BorderLayout.CENTER);
                } else if (this.jComboBoxDisplay.getSelectedIndex() == 2) {
                    Configuration.setGraphType(GraphType.AVERAGESPEED);

                    this.chartPanel = new AverageSpeedChartPanel(this, period, Configuration.getPeriodType());

                    this.jPanelChart.add(this.chartPanel, BorderLayout.CENTER);
                } else if (this.jComboBoxDisplay.getSelectedIndex() == 3) {
                    Configuration.setGraphType(GraphType.WORKOUTCOUNT);

                    this.chartPanel = new WorkoutCountChartPanel(this, period, Configuration.getPeriodType());

                    this.jPanelChart.add(this.chartPanel, BorderLayout.CENTER);
                } else if (this.jComboBoxDisplay.getSelectedIndex() == 4) {
                    Configuration.setGraphType(GraphType.DISTANCEANDSPEED);

                    this.chartPanel = new DistanceAndSpeedChartPanel(this, period, Configuration.getPeriodType());

                    this.jPanelChart.add(this.chartPanel, BorderLayout.CENTER);
                } else if (this.jComboBoxDisplay.getSelectedIndex() == 5) {
                    Configuration.setGraphType(GraphType.OVERVIEW);

                    this.chartPanel = new OverviewChartPanel(this, period, Configuration.getPeriodType());

                    this.jPanelChart.add(this.chartPanel, BorderLayout.CENTER);
                } else {
                    log.error("The GraphType index is unknown");
                    throw new AssertionError(
                            "The GraphType index is unknown - Method \'displayGraph\' from class \'GraphsView\': "
                                    + this.jComboBoxDisplay.getSelectedIndex());
                }

                // Refreshes the panel so the chart just added is laid out and painted.
                this.jPanelChart.updateUI();
            } catch (IllegalArgumentException e) {
                log.error("IllegalArgumentException", e);

                // Show a little window error.
                JXErrorPane pane = new JXErrorPane();
                pane.setErrorInfo(new ErrorInfo("IllegalArgumentException", e.getMessage(), null, null, e, null, null));
                JXErrorPane.showDialog(this, pane);
            } catch (PeriodException e) {
                log.error("Period exception", e);

                // Show a little window error.
                JXErrorPane pane = new JXErrorPane();
                pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("PeriodError"), Engine.getI18nMessage("PeriodException"),
                        null, null, e, null, null));
                JXErrorPane.showDialog(this, pane);
            } catch (WorkoutDAOSysException e) {
                // The database exception is unwrapped: its cause is logged and shown, while the
                // dialog text uses the wrapper's message.
                log.error("Database problem", e.getCause());
                // Show a little window error.
                JXErrorPane pane = new JXErrorPane();
                pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("DBError"), e.getMessage(), null, null, e.getCause(),
                        null, null));
                JXErrorPane.showDialog(this, pane);
            }
        }
    }

    /**
     * Returns the 'from' date component.
     *
     * @return the 'from' date component.
     */
    public JXDatePicker getJXDatePickerFrom() {
        // The assertion is only checked when assertions are enabled; the field is set in
        // initComponents during construction.
        assert this.jXDatePickerFrom != null;
        return this.jXDatePickerFrom;
    }

    /**
     * Returns the 'to' date component.
     *
     * @return the 'to' date component.
     */
    public JXDatePicker getJXDatePickerTo() {
        assert this.jXDatePickerTo != null;
        return this.jXDatePickerTo;
    }

    /**
     * Returns the main window.
     *
     * @return the main window.
     */
    public MainJFrame getMainJFrame() {
        // Set once in the constructor after the null check, so this holds for any fully built
        // view.
        assert this.mainJFrame != null;

        return this.mainJFrame;
    }

    /**
     * Exports the current chart to a file.
     */
    public void exportWorkoutChart() {
        try {
            // With no chart built yet this does nothing; otherwise the current chart's inner
            // component handles the save, and an IOException from it is logged and shown to the
            // user.
            if (this.chartPanel != null) {
                this.chartPanel.getChartPanel().doSaveAs();
            }
        } catch (IOException e) {
            log.error("IOException", e);

            // Show a little window error.
            JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo("IOException", e.getMessage(), null, null, e, null, null));
            JXErrorPane.showDialog(this, pane);
        }
    }
}
