package org.sollavik.ui.views.graphs.charts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainCategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.util.ShapeUtilities;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.Distance;
import org.sollavik.engine.Engine;
import org.sollavik.engine.Period;
import org.sollavik.engine.PeriodType;
import org.sollavik.engine.Statistics;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.PeriodException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;
import org.sollavik.ui.views.graphs.GraphsView;

/**
 * The UI <code>Swing</code> distance and speed chart panel to use on Graphs View.
 */
public class DistanceAndSpeedChartPanel extends AbstractChartPanel {

	private ChartPanel chartPanel;

	private static final Logger log = Logger.getLogger(DistanceAndSpeedChartPanel.class.getName());

	/**
	 * Builds two vertically stacked subplots sharing one category axis: average speed as a line
	 * and distance sum as bars. Both are filled from a single pass over the sub-periods.
	 */
	public DistanceAndSpeedChartPanel(GraphsView m_graphsView, Period m_period, PeriodType m_periodType)
			throws IllegalArgumentException, PeriodException, WorkoutDAOSysException {

		// Check constructor parameters.
		if (m_graphsView == null) {
			log.error("The parameter 'm_graphsView' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] { "m_graphsView" }));
		} else if (m_period == null) {
			log.error("The parameter 'm_period' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] { "m_period" }));
		} else if (m_periodType == null) {
			log.error("The parameter 'm_periodType' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] { "m_periodType" }));
		}

		// Get the periods.
		List<Period> periods = m_period.getPeriods(m_periodType);

		// Create data sets.
		DefaultCategoryDataset datasetAverageSpeed = new DefaultCategoryDataset();
		// Both datasets use the same period names as column keys, so the combined plot lines up
		// the speed points with the distance bars.
		DefaultCategoryDataset datasetDistanceSum = new DefaultCategoryDataset();

		List<Double> averageSpeedList = new ArrayList<Double>();

		// Iterate periods and add calculated values to the data sets.
		for (Period period : periods) {

			// Get the workouts of period.
			List<Workout> workouts = m_graphsView.getMainJFrame().getEngine().getWorkoutDAO().getWorkouts(period);

			// If workouts for period exists calculate the values.
			if (workouts.size() > 0) {
				// Calculate average speed.
				double averageSpeed = Statistics.getAverageSpeed(workouts);

				// Add values to dataset.
				datasetAverageSpeed.addValue(averageSpeed, Engine.getI18nMessage("AverageSpeed"), period.getPeriodName(m_periodType));

				// Only non-zero-workout averages are collected, so the placeholder zeros do not
				// drag the speed axis bounds down.
				averageSpeedList.add(averageSpeed);

			} else {
				// If no workouts are found in the period, add a zero value to the dataset unless the period type is workout day.
				if (m_periodType != PeriodType.WORKOUTDAY) {
					datasetAverageSpeed.addValue(0.0, Engine.getI18nMessage("AverageSpeed"), period.getPeriodName(m_periodType));
				}
			}

			// Calculate distance sum.
			double distanceSum = Distance.getDistanceInPreferedUnit(Statistics.getTotalDistance(workouts));

			// The distance is computed even for empty periods. For workout days a day without
			// workouts is skipped, which matches the skipped speed point. For other period types
			// zero is kept so every period has a bar.
			if (workouts.size() > 0 || m_periodType != PeriodType.WORKOUTDAY) {
				// Add values to dataset if the period has workouts; for other period types than workout day zero is added too.
				datasetDistanceSum.addValue(distanceSum, Engine.getI18nMessage("DistanceSum"), period.getPeriodName(m_periodType));
			}
		}

		// Set average speed axis.
		NumberAxis rangeAxisAverageSpeed;
		// Use context dependent speed unit in axis label.
		rangeAxisAverageSpeed = new NumberAxis(Engine.getI18nMessage("Speed") + " (" + Configuration.getSpeedPreferedUnit() + ")");
		// Integer tick units match the whole-number bounds set below.
		rangeAxisAverageSpeed.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		// When no period had workouts, the speed axis keeps its automatic range.
		if (averageSpeedList.size() > 0) {
			// Set lower bound.
			BigDecimal minAverageSpeed = new BigDecimal(Collections.min(averageSpeedList));
			// The lowest average is truncated to an integer, e.g. 9.73 gives 9.
			minAverageSpeed = minAverageSpeed.setScale(0, BigDecimal.ROUND_DOWN);
			rangeAxisAverageSpeed.setLowerBound(minAverageSpeed.doubleValue());

			// Set upper bound.
			BigDecimal maxAverageSpeed = new BigDecimal(Collections.max(averageSpeedList));
			// The highest average is rounded up to an integer, e.g. 12.1 gives 13.
			maxAverageSpeed = maxAverageSpeed.setScale(0, BigDecimal.ROUND_UP);
			rangeAxisAverageSpeed.setUpperBound(maxAverageSpeed.doubleValue());
		}

		// Set average speed renderer.
		LineAndShapeRenderer rendererAverageSpeed = new LineAndShapeRenderer();
		// Tooltips are set per renderer because these subplots are not made by ChartFactory.
		rendererAverageSpeed.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		rendererAverageSpeed.setSeriesShapesVisible(0, true);
		rendererAverageSpeed.setSeriesShape(0, ShapeUtilities.createDiamond(2f));
		rendererAverageSpeed.setSeriesPaint(0, new Color(49, 106, 196));

		// Create sub plot for average speed data set.
		CategoryPlot subplotAverageSpeed = new CategoryPlot(datasetAverageSpeed, null, rangeAxisAverageSpeed, rendererAverageSpeed);
		subplotAverageSpeed.setDomainGridlinesVisible(true);

		// Set distance axis.
		NumberAxis rangeAxisDistanceSum;
		// Use context dependent unit in axis label.
		rangeAxisDistanceSum = new NumberAxis(Engine.getI18nMessage("Distance") + " (" + Configuration.getDistancePreferedUnit() + ")");
		rangeAxisDistanceSum.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		// Set distance renderer.
		BarRenderer rendererDistanceSum = new BarRenderer();
		rendererDistanceSum.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		rendererDistanceSum.setDrawBarOutline(false);
		// Bars are capped at 10% of the plot width, so a single period does not fill the whole
		// chart.
		rendererDistanceSum.setMaximumBarWidth(0.1);

		// Set gradient paint style.
		GradientPaint gradientPaint = new GradientPaint(0f, 0f, new Color(49, 106, 196), 0f, 0f, Color.LIGHT_GRAY);
		rendererDistanceSum.setSeriesPaint(0, gradientPaint);

		// Create sub plot for distance sum data set.
		CategoryPlot subplotDistanceSum = new CategoryPlot(datasetDistanceSum, null, rangeAxisDistanceSum, rendererDistanceSum);
		subplotDistanceSum.setDomainGridlinesVisible(true);

		// Create a common category axis for the shared domain axis (x-axis) not to show it twice.
		CategoryAxis domainAxis = new CategoryAxis("");
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);

		// Create the parent plot
		CombinedDomainCategoryPlot plot = new CombinedDomainCategoryPlot(domainAxis);
		// The weights give the distance subplot twice the height of the speed subplot, i.e. a 1:2
		// split.
		plot.add(subplotAverageSpeed, 1);
		plot.add(subplotDistanceSum, 2);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setOrientation(PlotOrientation.VERTICAL);
		// This gap, in Java2D units, separates the two subplots vertically.
		plot.setGap(15.0);

		// Create chart with the default title font.
		JFreeChart chart = new JFreeChart(Engine.getI18nMessage("DistanceAndSpeed"), JFreeChart.DEFAULT_TITLE_FONT, plot, false);

		// Create and add chartPanel to this <code>DistanceAndSpeedChartPanel</code>.
		this.chartPanel = new ChartPanel(chart);
		this.setLayout(new BorderLayout());
		this.add(chartPanel, BorderLayout.CENTER);
	}

	@Override
	public ChartPanel getChartPanel() {
		assert chartPanel != null;
		return chartPanel;
	}
}
