package org.sollavik.ui.views.graphs.charts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.util.ShapeUtilities;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.Engine;
import org.sollavik.engine.Period;
import org.sollavik.engine.PeriodType;
import org.sollavik.engine.Statistics;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.PeriodException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;
import org.sollavik.ui.views.graphs.GraphsView;

/**
 * The UI <code>Swing</code> average speed chart panel to use on Graphs View.
 */
public class AverageSpeedChartPanel extends AbstractChartPanel {

	/**
	 * Set once at the end of the constructor; getChartPanel relies on it being non-null
	 * afterwards.
	 */
	private ChartPanel chartPanel;

	private static final Logger log = Logger.getLogger(AverageSpeedChartPanel.class.getName());

	/**
	 * Builds a line chart with one point per sub-period of m_period at granularity m_periodType.
	 * Periods without workouts plot zero, except for workout days, where they are skipped.
	 */
	public AverageSpeedChartPanel(GraphsView m_graphsView, Period m_period, PeriodType m_periodType) throws IllegalArgumentException, PeriodException
			, WorkoutDAOSysException {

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

		// Create dataset.
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		// Create the chart.
		JFreeChart chart = ChartFactory.createLineChart(Engine.getI18nMessage("AverageSpeed"), "", Engine.getI18nMessage("Speed") + " (" + Configuration.getSpeedPreferedUnit() + ")",
				dataset, PlotOrientation.VERTICAL, false,  // No legend
				true,  // Tooltips
				false); // URLs

		// Chart background.
		chart.setBackgroundPaint(m_graphsView.getBackground());

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinesVisible(true);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);

		LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
		renderer.setSeriesShapesVisible(0, true);
		renderer.setSeriesShape(0, ShapeUtilities.createDiamond(2f));
		renderer.setSeriesPaint(0, new Color(49, 106, 196));

		// Domain axis.
		CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);

		// Get the periods.
		List<Period> periods = m_period.getPeriods(m_periodType);

		List<Double> averageSpeedList = new ArrayList<Double>();

		// Iterate periods and add values to dataset.
		for (Period period : periods) {

			// Get the workouts of period.
			List<Workout> workouts = m_graphsView.getMainJFrame().getEngine().getWorkoutDAO().getWorkouts(period);
			// Statistics.getAverageSpeed only runs on a non-empty list, so empty periods never
			// reach the averaging step.
			if (workouts.size() > 0) {
				// Calculate the average speed.
				double averageSpeed = Statistics.getAverageSpeed(workouts);

				// Add values to dataset.
				dataset.addValue(averageSpeed, Engine.getI18nMessage("AverageSpeed"), period.getPeriodName(m_periodType));

				// Only real averages are collected, so the zero placeholders added for empty
				// periods never pull the axis lower bound down to zero.
				averageSpeedList.add(averageSpeed);
			} else {
				// If no workouts are found in the period, add a zero value to the dataset unless the period type is workout day.
				if (m_periodType != PeriodType.WORKOUTDAY) {
					// Workout-day periods with no workouts are left out entirely, so no zero-speed
					// day appears in the chart.
					dataset.addValue(0.0, Engine.getI18nMessage("AverageSpeed"), period.getPeriodName(m_periodType));
				}
			}
		}

		// Range axis.
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// The tick unit starts at 0.1; the automatic selection widens it when the labels would
		// overlap, e.g. for bounds 8 to 14.
		rangeAxis.setTickUnit(new NumberTickUnit(0.1), true, false);

		// When no period had workouts, the axis keeps its automatic range.
		if (averageSpeedList.size() > 0) {
			// Set lower bound.
			BigDecimal minAverageSpeed = new BigDecimal(Collections.min(averageSpeedList));
			// The lowest average is truncated to a whole number, e.g. 9.73 gives a lower bound of
			// 9.
			minAverageSpeed = minAverageSpeed.setScale(0, BigDecimal.ROUND_DOWN);
			rangeAxis.setLowerBound(minAverageSpeed.doubleValue());

			// Set upper bound.
			BigDecimal maxAverageSpeed = new BigDecimal(Collections.max(averageSpeedList));
			// The highest average is rounded away from zero to a whole number, e.g. 12.1 gives 13.
			// If min is 9.73 and max is 12.1, the axis spans 9 to 13.
			maxAverageSpeed = maxAverageSpeed.setScale(0, BigDecimal.ROUND_UP);
			rangeAxis.setUpperBound(maxAverageSpeed.doubleValue());
		}

		// Create and add chartPanel to this <code>AverageSpeedChartPanel</code>.
		this.chartPanel = new ChartPanel(chart);
		this.setLayout(new BorderLayout());
		this.add(chartPanel, BorderLayout.CENTER);
	}

	@Override
	public ChartPanel getChartPanel() {
		// chartPanel is assigned at the end of every constructor that returns normally.
		assert chartPanel != null;
		return chartPanel;
	}
}
