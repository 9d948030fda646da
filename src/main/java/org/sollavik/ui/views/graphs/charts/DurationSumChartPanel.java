package org.sollavik.ui.views.graphs.charts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.math.BigDecimal;
import java.util.Iterator;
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
import org.sollavik.engine.Engine;
import org.sollavik.engine.Period;
import org.sollavik.engine.PeriodType;
import org.sollavik.engine.Statistics;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.PeriodException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;
import org.sollavik.ui.views.graphs.GraphsView;

/**
 * Duration sum chart panel of Graphs View.
 */
public class DurationSumChartPanel extends AbstractChartPanel {

	private ChartPanel chartPanel;

	private static final Logger log = Logger.getLogger(DurationSumChartPanel.class.getName());

	/**
	 * Builds a bar chart of total workout duration per sub-period, in hours. Zero totals are
	 * dropped only for workout days.
	 */
	public DurationSumChartPanel(GraphsView m_graphsView, Period m_period, PeriodType m_periodType) throws IllegalArgumentException,
			PeriodException, WorkoutDAOSysException {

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
		JFreeChart chart = ChartFactory.createBarChart(Engine.getI18nMessage("DurationSum"), "", Engine.getI18nMessage("Duration") + " ("
				+ Engine.getI18nMessage("hours") + ")", dataset, PlotOrientation.VERTICAL, false,  // No legend
				true,  // Tooltips
				false); // URLs

		// Chart background.
		chart.setBackgroundPaint(m_graphsView.getBackground());

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.WHITE);

		// Domain axis.
		CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);

		// Range axis.
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// Integer tick units keep the hour labels whole numbers even though values carry two
		// decimals.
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

		// Iterate through periods and get values.
		Iterator<Period> it = periods.iterator();

		// The periods are walked in the order getPeriods returns them, and that order becomes the
		// category order on the axis.
		while (it.hasNext()) {
			// Get the period.
			Period period = it.next();

			// Get the workouts for the period.
			List<Workout> workouts = m_graphsView.getMainJFrame().getEngine().getWorkoutDAO().getWorkouts(period);

			// Calculate duration sum in hours (duration is in milliseconds).
			BigDecimal duration = new BigDecimal(Statistics.getTotalDuration(workouts) / 3.6E06);

			// Round with 2 decimal precision.
			duration = duration.setScale(2, BigDecimal.ROUND_HALF_UP);

			// Zero is tested after rounding, so a workout-day total under 18 seconds, which rounds
			// to 0.00 h, is also dropped. compareTo is used instead of equals so that scale does
			// not affect the check.
			if (duration.compareTo(BigDecimal.ZERO) != 0 || m_periodType != PeriodType.WORKOUTDAY) {
				// Add values to dataset if duration is not zero; for other period types than workout day zero is added too.
				dataset.addValue(duration, Engine.getI18nMessage("DurationSum"), period.getPeriodName(m_periodType));
			}
		}

		// Create and add chartPanel to this <code>DurationSumChartPanel</code>.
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
