/*
 * Shows one or more workouts as a JFreeChart XY line chart inside a Swing panel, plotting speed or
 * pace against elapsed minutes or distance, as Configuration selects. The constructor builds the
 * chart with a main dataset on range axis 0 and a heart-rate dataset on a hidden range axis 1.
 * displayWorkouts sends a single workout or a list to the matching method. Each path loads
 * measurements through the parent view's DAO, sorts and averages them, adds series through
 * addSeries, and then sets the range axis bounds. Series and domain markers are removed only in
 * clear, so each display call adds to what is already plotted unless clear runs first.
 */
package org.sollavik.ui.views.workouts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.CurveType;
import org.sollavik.engine.Distance;
import org.sollavik.engine.DistanceUnit;
import org.sollavik.engine.Engine;
import org.sollavik.engine.SnapshotType;
import org.sollavik.engine.Time;
import org.sollavik.engine.XaxisType;
import org.sollavik.engine.comparators.MeasurementComparatorDistanceAscending;
import org.sollavik.engine.comparators.MeasurementComparatorDurationAscending;
import org.sollavik.engine.comparators.SnapshotComparatorDistanceAscending;
import org.sollavik.engine.entities.Measurement;
import org.sollavik.engine.entities.Snapshot;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;

/**
 * Chart panel.
 */
public final class WorkoutChartPanel extends JPanel {

    /** Reference to parent's workouts view. */
    private WorkoutsView workoutsView;

    /** Chart panel. */
    private ChartPanel chartPanel;

    /** Chart. */
    private JFreeChart chart;

    /** Main dataset. */
    private XYSeriesCollection dataset;

    /** Heart Rate dataset. */
    private XYSeriesCollection datasetHeartRate;

    /** Subtitle (single workout). */
    private TextTitle subtitle = null;

    /** log4j logger. */
    private static final Logger log = Logger.getLogger(WorkoutChartPanel.class.getName());

    /**
     * Constructor.
     * 
     * @param m_workoutsView
     *            Reference to parent's workouts view.
     */
    public WorkoutChartPanel(final WorkoutsView m_workoutsView) {
        super();

        assert m_workoutsView != null;
        // Kept so the display methods can reach the engine's workout DAO through the parent view's
        // main frame.
        this.workoutsView = m_workoutsView;

        // Axes.
        String xAxisLabel;
        // Axis labels follow the Configuration values read at build time; clear rebuilds them the
        // same way, so later setting changes show up only after clear.
        if (Configuration.getXaxisType() == XaxisType.TIME) {
            xAxisLabel = Engine.getI18nMessage("Time") + " ("
                    + Engine.getI18nMessage("Minutes") + ")";
        } else {
            assert Configuration.getXaxisType() == XaxisType.DISTANCE;
            xAxisLabel = Engine.getI18nMessage("Distance") + " ("
                    + Configuration.getDistancePreferedUnit() + ")";
        }
        String yAxisLabel;
        if (Configuration.getCurveType() == CurveType.SPEED) {
            yAxisLabel = Engine.getI18nMessage("Speed") + " ("
                    + Configuration.getSpeedPreferedUnit() + ")";
        } else {
            assert Configuration.getCurveType() == CurveType.PACE;
            yAxisLabel = Engine.getI18nMessage("Pace") + " ("
                    + Configuration.getPacePreferedUnit() + ")";
        }

        // Dataset.
        this.dataset = new XYSeriesCollection();
        // Empty title, legend on, tooltips and URLs off; the dataset passed here becomes dataset
        // 0, the speed or pace curves.
        chart = ChartFactory.createXYLineChart("", xAxisLabel, yAxisLabel, dataset,
                PlotOrientation.VERTICAL, true, false, false);

        // Chart panel.
        chartPanel = new ChartPanel(chart);
        // BorderLayout with the chart in CENTER lets the chart fill the whole panel.
        this.setLayout(new BorderLayout());
        this.add(chartPanel, BorderLayout.CENTER);

        // Background paint.
        chart.setBackgroundPaint(m_workoutsView.getBackground());

        // Plot.
        XYPlot plot = (XYPlot) chart.getPlot();

        assert plot != null;
        plot.setBackgroundPaint(Color.WHITE);

        // Grid.
        plot.setDomainGridlinesVisible(true);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);

        plot.setRangeGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);

        // Heart rate.
        this.datasetHeartRate = new XYSeriesCollection();
        // The heart-rate axis starts hidden; displayWorkouts shows it only for a single workout
        // when heart-rate display is enabled.
        NumberAxis heartRateAxis = new NumberAxis(Engine.getI18nMessage("HeartRate"));
        heartRateAxis.setVisible(false);
        // Axis, dataset and mapping all use index 1, so heart-rate values get their own scale and
        // do not stretch the speed or pace axis.
        plot.setRangeAxis(1, heartRateAxis);
        plot.setDataset(1, datasetHeartRate);
        plot.mapDatasetToRangeAxis(1, 1);

        // Custom units.
        heartRateAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        // Renderer.
        final XYItemRenderer heartRateRenderer = new StandardXYItemRenderer();
        // Only series 0 is coloured gray because a single workout adds at most one heart-rate
        // series.
        heartRateRenderer.setSeriesPaint(0, Color.gray);
        plot.setRenderer(1, heartRateRenderer);

        // Custom units.
        ValueAxis valueAxis = plot.getDomainAxis();
        assert valueAxis != null;
        // Integer ticks on the x axis, which shows whole minutes or whole distance units.
        valueAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Must run after the chart is created, because it reads the plot's range axis from the
        // chart field.
        this.updateRangeTickUnits();

        // No data message.
        plot.setNoDataMessage(Engine.getI18nMessage("NoDataMessage"));
    }

    /**
     * Update Y axis's tick units according to speed or pace curves.
     */
    public void updateRangeTickUnits() {
        // Public so callers can refresh tick units after the curve type changes; clear does not do
        // this itself.
        XYPlot plot = (XYPlot) chart.getPlot();

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();

        assert rangeAxis != null;
        // Speed uses whole-number ticks; pace, in minutes per unit, uses standard units that allow
        // fractional steps.
        if (Configuration.getCurveType() == CurveType.SPEED) {
            // Integer units.
            rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        } else {
            assert (Configuration.getCurveType() == CurveType.PACE);
            // Standard units.
            rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
        }
    }

    /**
     * Display workouts.
     * 
     * @param m_workoutsToDisplay
     *            Workouts to be displayed.
     * @throws IllegalArgumentException
     *             Exception if method is called with a null argument.
     * @throws WorkoutDAOSysException
     *             Exception if the persistence layer cannot produce the needed
     *             data.
     */
    public void displayWorkouts(
            final List<Workout> m_workoutsToDisplay) throws IllegalArgumentException,
        WorkoutDAOSysException {
        // Null is rejected with a logged error and an IllegalArgumentException whose message comes
        // from the i18n bundle.
        if (m_workoutsToDisplay == null) {
            log.error("The parameter 'm_workoutsToDisplay' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[] { "m_workoutsToDisplay" }));
        }
        // If assertions are disabled, an empty list goes to the multiple-workout branch, which
        // sets the title and legend but adds no series and leaves the bounds unchanged.
        assert m_workoutsToDisplay.size() > 0;
        // Heart rate is only ever shown for one workout; with several, axis 1 is hidden and
        // addSeries receives false.
        if (m_workoutsToDisplay.size() == 1) {
            ((XYPlot) chart.getPlot()).getRangeAxis(1).setVisible(
                    Configuration.isDisplayHeartRate());
            // One workout.
            Workout workoutToDisplay = m_workoutsToDisplay.get(0);
            assert workoutToDisplay != null;
            this.displaySingleWorkout(workoutToDisplay);
        } else {
            // Multiple workouts.
            ((XYPlot) chart.getPlot()).getRangeAxis(1).setVisible(false);
            this.displayMultipleWorkouts(m_workoutsToDisplay);
        }
    }

    /**
     * Display a single workout.
     * 
     * @param m_workoutToDisplay
     *            Workout to be displayed.
     * @throws IllegalArgumentException
     *             Exception if method is called with a null argument.
     * @throws WorkoutDAOSysException
     *             Exception if the persistence layer cannot produce the needed
     *             data.
     */
    private void displaySingleWorkout(
            final Workout m_workoutToDisplay) throws IllegalArgumentException,
        WorkoutDAOSysException {
        assert m_workoutToDisplay != null;

        // A single workout has one curve, so its legend is dropped and the date and stats go in
        // the subtitle instead.
        chart.removeLegend();

        // Main title.
        String title = Engine.getI18nMessage("TitleSingleWorkout");

        // Sub title.
        String subTitle = Engine.getI18nMessage("AverageSpeed") + ": "
                + Distance.getFormattedSpeedInPreferedUnit(m_workoutToDisplay.getDistance(),
                        m_workoutToDisplay.getDuration()) + " ; ";
        // The subtitle is built as three lines split by newlines: speed and pace, then distance
        // and duration, then the date.
        subTitle += Engine.getI18nMessage("Pace") + ": "
                + Distance.getFormattedPaceInMinutesPerPreferedUnit(m_workoutToDisplay.getDistance(),
                        m_workoutToDisplay.getDuration()) + "\n";
        subTitle += Engine.getI18nMessage("Distance") + ": "
                + Distance.getFormattedDistanceInPreferedUnit(m_workoutToDisplay.getDistance()) + " ; ";
        subTitle += Engine.getI18nMessage("Duration") + ": "
                + Time.getDurationInHoursMinutesSeconds(m_workoutToDisplay.getDuration()) + "\n";
        subTitle += Engine.getI18nMessage("Date") + ": "
                + Time.getFormattedDateTime(m_workoutToDisplay.getDate(), true);

        // Title.
        setTitle(title);

        // Subtitle.
        setSubtitle(subTitle);

        // Number of measurements to group together to get curve smoothed.
        final int granularity = 4;

        // Measurements.
        List<Measurement> measurements = workoutsView.getMainJFrame().getEngine()
                .getWorkoutDAO().getMeasurements(m_workoutToDisplay.getId());
        // Averaged measurements.
        List<Measurement> avgMeasurements = null;
        // With no measurements, the title and subtitle are still set, but no series, markers or
        // bounds change, so the axis keeps its earlier range.
        if (measurements.size() > 0) {
            // Sorting by duration puts the averaging groups in time order, and getSeries adds up
            // distance in list order, so this order sets the distance x values.
            Collections.sort(measurements, new MeasurementComparatorDurationAscending());
            // The averaged list, not the raw one, is plotted and used for the bounds.
            avgMeasurements = Measurement.getAverageMeasurements(measurements, granularity);

            // Speed or pace.
            this.addSeries(avgMeasurements, Time.getFormattedDate(m_workoutToDisplay.getDate()),
                    Configuration.isDisplayHeartRate());

            // Snapshots.
            if (Configuration.isDisplayMarkers()) {
                // Snapshots are only loaded when markers are enabled, and only if the workout has
                // measurements.
                List<Snapshot> snapshots = this.workoutsView.getMainJFrame().getEngine()
                        .getWorkoutDAO().getSnapshots(m_workoutToDisplay.getId());
                Collections.sort(snapshots, new SnapshotComparatorDistanceAscending());
                // Only the split type that matches the configured distance unit is drawn, so
                // kilometre users see km splits and others mile splits.
                if (Configuration.getDistanceUnit() == DistanceUnit.KILOMETER) {
                    addMarkers(snapshots, SnapshotType.kmSplit, Color.BLACK);
                } else {
                    addMarkers(snapshots, SnapshotType.mileSplit, Color.BLACK);
                }
            }

            // Compute bounds.
            Measurement minMeasurement = Collections.min(avgMeasurements,
                    new MeasurementComparatorDistanceAscending());
            // Both extremes are picked by distance per measurement; since the interval is fixed,
            // the shortest distance gives the lowest speed and the longest gives the highest.
            Measurement maxMeasurement = Collections.max(avgMeasurements,
                    new MeasurementComparatorDistanceAscending());

            // Defaults of zero are always replaced below, by computed values or by configured
            // ones.
            double minimumSpeed = 0;
            double maximumSpeed = 0;
            double minimumPace = 0;
            double maximumPace = 0;
            if (Configuration.getCurveType() == CurveType.SPEED) {
                if (Configuration.isAutomaticScaling()) {
                    // The workout interval times 1000 is passed as the duration, the same
                    // millisecond unit getDuration() uses elsewhere in this class.
                    minimumSpeed = Distance.getSpeedInPreferedUnit(
                            minMeasurement.getDistance(), minMeasurement.getWorkout()
                                    .getInterval() * 1000);
                    maximumSpeed = Distance.getSpeedInPreferedUnit(
                            maxMeasurement.getDistance(), maxMeasurement.getWorkout()
                                    .getInterval() * 1000);
                } else {
                    minimumSpeed = Configuration.getMinimumSpeed();
                    maximumSpeed = Configuration.getMaximumSpeed();
                }
                setLowerBound(minimumSpeed);
                setUpperBound(maximumSpeed);
            } else {
                assert Configuration.getCurveType() == CurveType.PACE;
                // The bounds are passed crossed: maximumPace becomes the lower bound and
                // minimumPace the upper. With automatic scaling, maximumPace comes from the
                // longest-distance interval and so is the smaller pace value.
                if (Configuration.isAutomaticScaling()) {
                    minMeasurement = Measurement.getMinMeasurement(avgMeasurements);
                    // Pace comes back in milliseconds per unit, and dividing by 60000.0 gives
                    // minutes, matching the pace values getSeries plots.
                    minimumPace = Distance.
                        getPaceInMillisecondsPerPreferedUnit(
                                    minMeasurement.getDistance(),
                                    minMeasurement.getWorkout().getInterval() * 1000) / 60000.0;
                    maximumPace = Distance.
                        getPaceInMillisecondsPerPreferedUnit(
                                    maxMeasurement.getDistance(),
                                    maxMeasurement.getWorkout().getInterval() * 1000) / 60000.0;
                } else {
                    minimumPace = Configuration.getMinimumPace();
                    maximumPace = Configuration.getMaximumPace();
                }
                // Swap values.
                setLowerBound(maximumPace);
                setUpperBound(minimumPace);
            }
        }
    }

    /**
     * Display multiple workouts.
     * 
     * @param m_workoutsToDisplay
     *            Workouts to be displayed.
     * @throws IllegalArgumentException
     *             Exception if method is called with a null argument.
     * @throws WorkoutDAOSysException
     *             Exception if the persistence layer cannot produce the needed
     *             data.
     */
    private void displayMultipleWorkouts(
            final List<Workout> m_workoutsToDisplay) throws IllegalArgumentException,
        WorkoutDAOSysException {
        // Collects every workout's averaged measurements so one set of bounds can cover all
        // curves.
        List<Measurement> allMeasurements = new ArrayList<Measurement>();
        assert m_workoutsToDisplay != null;
        // Main title.
        setTitle(Engine.getI18nMessage("TitleMultipleWorkouts"));

        // Number of measurements to group together to get curve smoothed.
        final int granularity = 4;

        // Each workout becomes one series keyed by its formatted date, and heart rate is never
        // added here.
        for (Workout w : m_workoutsToDisplay) {
            // Measurements.
            List<Measurement> measurements = workoutsView.getMainJFrame().getEngine().getWorkoutDAO().getMeasurements(w.getId());
            // Averaged measurements.
            List<Measurement> avgMeasurements = null;
            // Workouts without measurements are skipped silently and get no series and no legend
            // entry.
            if (measurements.size() > 0) {
                Collections.sort(measurements, new MeasurementComparatorDurationAscending());
                avgMeasurements = Measurement.getAverageMeasurements(measurements, granularity);
                // Added before addSeries so the pooled list holds exactly the plotted points.
                allMeasurements.addAll(avgMeasurements);
                addSeries(avgMeasurements, Time.getFormattedDate(w.getDate()), false);
            }
        }
        // The legend is rebuilt from the renderer of plot index 0, so it lists only the speed or
        // pace curves, one per workout, and no heart-rate entries.
        chart.removeLegend();
        chart.addLegend(new LegendTitle(chart.getXYPlot().getRenderer()));
        chart.getLegend().setHorizontalAlignment(HorizontalAlignment.CENTER);
        chart.getLegend().setPosition(RectangleEdge.BOTTOM);
        chart.getLegend().setBorder(1.0, 1.0, 1.0, 1.0);
        // Compute bounds.
        if (allMeasurements.size() > 0) {
        // Bounds are skipped when no workout had measurements, which avoids calling
        // Collections.min on an empty list.
        Measurement minMeasurement = Collections.min(allMeasurements,
                new MeasurementComparatorDistanceAscending());
        Measurement maxMeasurement = Collections.max(allMeasurements,
                new MeasurementComparatorDistanceAscending());

        double minimumSpeed = 0;
        double maximumSpeed = 0;
        double minimumPace = 0;
        double maximumPace = 0;
        // Same bound rules as for a single workout, applied across the pooled measurements of all
        // workouts.
        if (Configuration.getCurveType() == CurveType.SPEED) {
            if (Configuration.isAutomaticScaling()) {
                minimumSpeed = Distance.getSpeedInPreferedUnit(
                        minMeasurement.getDistance(), minMeasurement.getWorkout().getInterval() * 1000);
                maximumSpeed = Distance.getSpeedInPreferedUnit(
                        maxMeasurement.getDistance(), maxMeasurement.getWorkout().getInterval() * 1000);
            } else {
                minimumSpeed = Configuration.getMinimumSpeed();
                maximumSpeed = Configuration.getMaximumSpeed();
            }
            setLowerBound(minimumSpeed);
            setUpperBound(maximumSpeed);
        } else {
            assert Configuration.getCurveType() == CurveType.PACE;
            // In this method the reassignment happens before the scaling check, so it also runs
            // when configured limits are used.
            minMeasurement = Measurement.getMinMeasurement(allMeasurements);
            if (Configuration.isAutomaticScaling()) {
                minimumPace = Distance.
                getPaceInMillisecondsPerPreferedUnit(
                            minMeasurement.getDistance(),
                            minMeasurement.getWorkout().getInterval() * 1000) / 60000.0;
                maximumPace = Distance.
                getPaceInMillisecondsPerPreferedUnit(
                            maxMeasurement.getDistance(),
                            maxMeasurement.getWorkout().getInterval() * 1000) / 60000.0;
            } else {
                minimumPace = Configuration.getMinimumPace();
                maximumPace = Configuration.getMaximumPace();
            }
            // Swap values.
            setLowerBound(maximumPace);
            // Crossed as in the single-workout case, so the configured or computed pace values are
            // swapped between lower and upper bound.
            setUpperBound(minimumPace);
        }
    }
    }

    /**
     * Set chart's title.
     * 
     * @param m_title
     *            Title.
     */
    private void setTitle(final String m_title) {
        assert m_title != null;
        // An empty string is allowed; clear uses it to blank the title.
        chart.setTitle(m_title);
    }

    /**
     * Set chart's subtitle.
     * 
     * @param m_subtitle
     *            Subtitle.
     */
    private void setSubtitle(final String m_subtitle) {
        assert m_subtitle != null;
        // The field keeps the last TextTitle added so it can be removed before adding a new one;
        // without this, subtitles would pile up on each display.
        if (subtitle != null) {
            chart.removeSubtitle(subtitle);
        }
        // A newline in the text starts a new subtitle line.
        subtitle = new TextTitle(m_subtitle);
        chart.addSubtitle(subtitle);
    }

    /**
     * Clear the chart.
     */
    public void clear() {
        // Resets title, subtitle, both datasets and split markers, but not the range bounds or
        // tick units.
        setTitle("");
        // The subtitle field is left pointing at the removed title, so setSubtitle later calls
        // removeSubtitle on it again.
        if (subtitle != null) {
            chart.removeSubtitle(subtitle);
        }
        assert dataset != null;
        // Both datasets are emptied so the next display call starts from no curves.
        dataset.removeAllSeries();
        datasetHeartRate.removeAllSeries();
        XYPlot plot = (XYPlot) chart.getPlot();
        assert plot != null;
        // Removes the split markers added by addMarker, which are domain markers.
        plot.clearDomainMarkers();
        // Restore the X, Y axe labels.
        String xAxisLabel;
        // Labels are recomputed from the current Configuration so unit or axis-type changes appear
        // after clearing.
        if (Configuration.getXaxisType() == XaxisType.TIME) {
            xAxisLabel = Engine.getI18nMessage("Time") + " ("
                    + Engine.getI18nMessage("Minutes") + ")";
        } else {
            assert Configuration.getXaxisType() == XaxisType.DISTANCE;
            xAxisLabel = Engine.getI18nMessage("Distance") + " ("
                    + Configuration.getDistancePreferedUnit() + ")";
        }
        String yAxisLabel;
        if (Configuration.getCurveType() == CurveType.SPEED) {
            yAxisLabel = Engine.getI18nMessage("Speed")
                    + " (" + Configuration.getSpeedPreferedUnit() + ")";
        } else {
            assert Configuration.getCurveType() == CurveType.PACE;
            yAxisLabel = Engine.getI18nMessage("Pace")
                    + " (" + Configuration.getPacePreferedUnit() + ")";
        }
        // Domain axis gets the time or distance label, and range axis 0 the speed or pace label;
        // the heart-rate axis label is left as it is.
        chart.getXYPlot().getDomainAxis().setLabel(xAxisLabel);
        chart.getXYPlot().getRangeAxis().setLabel(yAxisLabel);
    }

    /**
     * Add markers depending on snapshot type and color.
     * 
     * @param m_snapshots
     *            Snapshots.
     * @param m_snapshotType
     *            Snapshot type.
     * @param m_color
     *            Color.
     */
    private void addMarkers(final List<Snapshot> m_snapshots,
            final SnapshotType m_snapshotType, final Color m_color) {
        assert m_snapshots != null;
        assert m_snapshotType != null;
        assert m_color != null;
        // Snapshots of other types, such as the other unit's splits, are ignored.
        for (Snapshot s : m_snapshots) {
            if (s.getType() == m_snapshotType) {
                addMarker(s, m_color);
            }
        }
    }

    /**
     * Add a marker to the chart.
     * 
     * @param m_snapshot
     *            Snapshot
     * @param m_color
     *            Colour.
     */
    private void addMarker(final Snapshot m_snapshot, final Color m_color) {
        assert m_snapshot != null;
        assert m_color != null;

        ValueMarker marker = null;

        // The marker's x position uses the same units as getSeries, so split lines line up with
        // the curve.
        if (Configuration.getXaxisType() == XaxisType.TIME) {
            // Duration in milliseconds divided by 60000.0 gives minutes, for example 330000
            // becomes 5.5.
            marker = new ValueMarker(m_snapshot.getDuration()
                    / 60000.0);
        } else {
            assert (Configuration.getXaxisType() == XaxisType.DISTANCE);
            // The distance is divided by the configured unit's getDistance() value, the same
            // divisor getSeries uses for its x values.
            marker = new ValueMarker((double) m_snapshot.getDistance()
                    / Configuration.getDistanceUnit().getDistance());
        }

        marker.setPaint(m_color);
        XYPlot plot = (XYPlot) chart.getPlot();
        assert plot != null;

        // When enabled, each split line is labelled with its elapsed time in minutes and seconds.
        if (Configuration.isDisplayMarkersTime()) {
            marker.setLabel(Time.getDurationInMinutesSeconds(m_snapshot
                    .getDuration()));
        }

        // Markers build up on the plot until clear removes them.
        plot.addDomainMarker(marker);
    }

    /**
     * Set the chart's range axis lower bound value in user's prefered unit.
     * 
     * @param m_lowerBound
     *            Lower bound value.
     */
    private void setLowerBound(final double m_lowerBound) {
        XYPlot plot = (XYPlot) chart.getPlot();
        assert plot != null;

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        assert rangeAxis != null;

        // The double is changed to BigDecimal so it can be cut to an integer before it is set on
        // the axis.
        BigDecimal minimumBd = new BigDecimal(m_lowerBound);
        // ROUND_DOWN cuts toward zero, so for positive values the lower bound drops to the whole
        // number below, for example 7.8 becomes 7.
        minimumBd = minimumBd.setScale(0, BigDecimal.ROUND_DOWN);
        rangeAxis.setLowerBound(minimumBd.doubleValue());
    }

    /**
     * Set the chart's range axis upper bound value in user's prefered unit.
     * 
     * @param m_upperBound
     *            Upper bound value.
     */
    private void setUpperBound(final double m_upperBound) {
        XYPlot plot = (XYPlot) chart.getPlot();
        assert plot != null;

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();

        BigDecimal maximumBd = new BigDecimal(m_upperBound);
        // ROUND_UP moves away from zero, so any fraction lifts the bound to the next whole number,
        // for example 12.1 becomes 13, while exactly 12.0 stays 12.
        maximumBd = maximumBd.setScale(0, BigDecimal.ROUND_UP);
        rangeAxis.setUpperBound(maximumBd.doubleValue());
    }

    /**
     * Add measurements series to the dataset.
     * 
     * @param m_measurements
     *            Measurements.
     * @param m_displayHRS
     *            Whether heart rate series should be displayed.
     * @param m_label
     *            Label.
     * @throws IllegalArgumentException
     *             Exception if method is called with a null argument.
     */
    public void addSeries(final List<Measurement> m_measurements, final String m_label,
            final boolean m_displayHRS) throws IllegalArgumentException {
        // Both arguments are checked before any series is built, so a failed call leaves both
        // datasets unchanged.
        if (m_measurements == null) {
            log.error("The parameter 'm_measurements' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[] { "m_measurements" }));
        }

        if (m_label == null) {
            log.error("The parameter 'm_label' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
                    new Object[] { "m_label" }));
        }

        // getSeries and getHeartRateSeries assert a non-empty list; both callers only call this
        // when measurements exist.
        XYSeries seriesToAdd = getSeries(m_measurements);
        // The heart-rate series is always built, even when it is not added below.
        XYSeries heartRateSeriesToAdd = getHeartRateSeries(m_measurements);
        // The key is the legend text; heart-rate series keep the empty key given in
        // getHeartRateSeries.
        seriesToAdd.setKey(m_label);

        this.dataset.addSeries(seriesToAdd);
        // When false, the heart-rate series is dropped and only the speed or pace curve is
        // plotted.
        if (m_displayHRS) {
            this.datasetHeartRate.addSeries(heartRateSeriesToAdd);
        }
    }

    /**
     * Get a series from a list of measurements using prefered distance unit.
     * Presumption has been made that measurements have been preprocessed.
     * 
     * @param m_measurements
     *            Measurements.
     * @return XY series.
     */
    private static XYSeries getSeries(final List<Measurement> m_measurements) {
        // Running total of distance from the start; each point is placed at the distance reached
        // before its own measurement.
        long distanceSinceStart = 0;

        assert m_measurements != null;
        assert m_measurements.size() > 0;

        // The key set here is replaced by addSeries.
        XYSeries series = new XYSeries("");

        for (Measurement m : m_measurements) {
            assert m != null;
            // Configuration is read again for every measurement, so it must not change while a
            // series is being built.
            if (Configuration.getCurveType() == CurveType.SPEED) {
                double speed = Distance.getSpeedInPreferedUnit(m.getDistance(), m
                        .getWorkout().getInterval() * 1000);

                if (Configuration.getXaxisType() == XaxisType.TIME) {
                    // Time x values are elapsed minutes, for example 90000 ms gives 1.5.
                    series.add(m.getDuration() / 60000.0, speed);
                } else {
                    assert (Configuration.getXaxisType() == XaxisType.DISTANCE);
                    // The first point is at x = 0; with distances 250 and 260 and a divisor of
                    // 1000, the points sit at 0 and 0.25.
                    series.add((double) distanceSinceStart / Configuration.getDistanceUnit().getDistance(), speed);
                }
            } else {
                assert Configuration.getCurveType() == CurveType.PACE;
                // Pace per measurement, turned from milliseconds to minutes per unit by dividing
                // by 60000.0.
                double pace = Distance.getPaceInMillisecondsPerPreferedUnit(m
                        .getDistance(), m.getWorkout().getInterval() * 1000)
                        / 60000.0;
                if (Configuration.getXaxisType() == XaxisType.TIME) {
                    series.add(m.getDuration() / 60000.0, pace);
                } else {
                    assert (Configuration.getXaxisType() == XaxisType.DISTANCE);
                    series.add((double) distanceSinceStart
                            / Configuration.getDistanceUnit().getDistance(), pace);
                }
            }
            // Added after plotting, so each point marks the start of its interval.
            distanceSinceStart += m.getDistance();
        }
        return series;
    }

    /**
     * Get a heart rate series from a list of measurements using prefered distance unit.
     * 
     * @param m_measurements
     *            Measurements.
     * @return XY series.
     */
    private static XYSeries getHeartRateSeries(final List<Measurement> m_measurements) {
        long distanceSinceStart = 0;

        assert m_measurements != null;
        assert m_measurements.size() > 0;

        XYSeries series = new XYSeries("");

        for (Measurement m : m_measurements) {
            assert m != null;

            // The x values come from the same rules as getSeries, so heart rate lines up point by
            // point with the speed or pace curve.
            if (Configuration.getXaxisType() == XaxisType.TIME) {
                series.add(m.getDuration() / 60000.0, m
                        .getHeartRate());
            } else {
                assert (Configuration.getXaxisType() == XaxisType.DISTANCE);
                series.add((double) distanceSinceStart / Configuration.getDistanceUnit().getDistance(),
                        m.getHeartRate());
            }

            // Same running total as in getSeries, added after the point is plotted.
            distanceSinceStart += m.getDistance();
        }
        return series;
    }

    /**
     * Get chart panel.
     * 
     * @return Chart panel.
     */
    public ChartPanel getChartPanel() {
        // Set once in the constructor, so the same ChartPanel is returned every time.
        assert chartPanel != null;
        return chartPanel;
    }
}
