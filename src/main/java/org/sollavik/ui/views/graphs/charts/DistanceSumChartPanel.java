package org.sollavik.ui.views.graphs.charts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.util.List;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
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
 * The UI Swing distance sum chart panel to use on Graphs View.
 */
public class DistanceSumChartPanel extends AbstractChartPanel {

	private ChartPanel chartPanel;

	private static final Logger log = Logger.getLogger(DistanceSumChartPanel.class.getName());

	/**
	 * Builds a bar chart of total distance per sub-period, in the preferred distance unit. Zero
	 * totals are dropped only for workout days.
	 */
	public DistanceSumChartPanel(GraphsView m_graphsView, Period m_period, PeriodType m_periodType) throws IllegalArgumentException, PeriodException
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
		// Use context dependent unit in axis label.
		JFreeChart chart = ChartFactory.createBarChart(Engine.getI18nMessage("DistanceSum"), "",
				Engine.getI18nMessage("Distance") + " (" + Configuration.getDistancePreferedUnit() + ")", dataset, PlotOrientation.VERTICAL, false,  // No legend
				true,  // Tooltips
				false); // URLs

		// Chart background.
		chart.setBackgroundPaint(m_graphsView.getBackground());

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.WHITE);

		// Domain axis.
		CategoryAxis domainAxis = plot.getDomainAxis();
		// Labels are rotated 45 degrees so long period names do not overlap.
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);

		// Range axis.
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// Integer tick units keep the distance axis labels whole numbers.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		// Bar renderer
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setDrawBarOutline(false);
		// Bars are capped at 10% of the plot width, so a few periods do not give very wide bars.
		renderer.setMaximumBarWidth(0.1);

		// Set gradient paint style.
		GradientPaint gradientPaint = new GradientPaint(0f, 0f, new Color(49, 106, 196), 0f, 0f, Color.LIGHT_GRAY);
		renderer.setSeriesPaint(0, gradientPaint);

		// Get periods.
		List<Period> periods = m_period.getPeriods(m_periodType);

		// Iterate through the periods and add values to dataset.
		for (Period period : periods) {
			// Get the workouts for the period.
			List<Workout> workouts = m_graphsView.getMainJFrame().getEngine().getWorkoutDAO().getWorkouts(period);

			// Calculate distance sum in prefered distance unit.
			double distance = Distance.getDistanceInPreferedUnit(Statistics.getTotalDistance(workouts));

			// For workout days, only days with distance get a category. For other types, every
			// period appears, empty ones as zero-height bars.
			if (distance != 0 || m_periodType != PeriodType.WORKOUTDAY) {
				// Add values to dataset if distance is not zero; for other period types than workout day zero is added too.
				dataset.addValue(distance, Engine.getI18nMessage("DistanceSum"), period.getPeriodName(m_periodType));
			}

		}
		// Create and add chartPanel to this <code>DistanceSumChartPanel</code>.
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
