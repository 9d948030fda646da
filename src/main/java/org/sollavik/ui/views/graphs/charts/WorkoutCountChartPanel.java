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
import org.sollavik.engine.Engine;
import org.sollavik.engine.Period;
import org.sollavik.engine.PeriodType;
import org.sollavik.engine.entities.Workout;
import org.sollavik.engine.exceptions.PeriodException;
import org.sollavik.engine.exceptions.WorkoutDAOSysException;
import org.sollavik.ui.views.graphs.GraphsView;

/**
 * Diese Klasse wird benötigt, um ein <em>WorkoutCount Chart Panel</em>
 * anzuzeigen.
 */
public class WorkoutCountChartPanel extends AbstractChartPanel {

	private ChartPanel chartPanel;

	/** Logger */
	private static final Logger log = Logger.getLogger(WorkoutCountChartPanel.class.getName());

	/**
	 * Konstruktor der Klasse {@link WorkoutCountChartPanel}.
	 * 
	 * <p>
	 * 
	 * Dieser Konstruktor erzeugt ein <em>WorkoutCount Chart Panel</em>.
	 * 
	 * @param m_graphsView
	 * 				Referenz des ihn aufrufenden {@link GraphsView}
	 * @param m_period
	 * 				Dieses Objekt wird benötigt um die Anzahl Workouts
	 * 				im <em>kompletten</em> Zeitraum zu bestimmen. Aus 
	 * 				diesem Zeitraum bzw. aus den darin enthaltenen
	 * 				Unterzeiträumen wird das Diagramm angezeigt
	 * @param m_periodType
	 * 				Die {@link PeriodType}, für welche das Diagramm
	 * 				erzeugt werden soll.
	 * @throws IllegalArgumentException
	 * 				Einer der übergebenen Argumente war <code>null</code>
	 * @throws PeriodException
	 * 				Schwerwiegender Fehler war aufgetreten
	 * @throws WorkoutDAOSysException
	 * 				Schwerwiegender Fehler war aufgetreten
	 */
	public WorkoutCountChartPanel(final GraphsView m_graphsView,
			final Period m_period, final PeriodType m_periodType)
			throws IllegalArgumentException, PeriodException,
			WorkoutDAOSysException {

		// Arguments are checked before any chart or dataset is created.
		if (m_graphsView == null) {
			log.error("The parameter 'm_graphsView' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage(
					"NullArgumentException", new Object[] { "m_graphsView" }));
		}

		if (m_period == null) {
			log.error("The parameter 'm_period' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage(
					"NullArgumentException", new Object[] { "m_period" }));
		}

		if (m_periodType == null) {
			log.error("The parameter 'm_periodType' is null");
			throw new IllegalArgumentException(Engine.getI18nMessage(
					"NullArgumentException", new Object[] { "m_periodType" }));
		}

		// The chart keeps a reference to this dataset, so values added to it later still appear in
		// the chart.
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		// Bar chart without legend, with tooltips and without URLs.
		JFreeChart chart = ChartFactory.createBarChart(Engine
				.getI18nMessage("WorkoutCount"), "", "", dataset,
				PlotOrientation.VERTICAL, false, true, false);
		chart.setBackgroundPaint(m_graphsView.getBackground());
		
		// The plot is the area within which the "data items" (the bars, for
		// example) are displayed.
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.WHITE);
		
		// To display the labels on the x-axis in a 45 degree angle the
		// following code is needed.
		CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		
		// The left value axis shall only have integers.
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		
		// The cast holds because createBarChart installs a BarRenderer.
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		// No outline around the bars.
		renderer.setDrawBarOutline(false);
		// Limit the bar width to 10% of the available space.
		renderer.setMaximumBarWidth(0.1);
		// Change the bars color.
		GradientPaint gradientPaint = new GradientPaint(
				0.0f, 0.0f, new Color(49, 106, 196), 
				0.0f, 0.0f, Color.LIGHT_GRAY);
		// Series 0 is the only series, WorkoutCount.
		renderer.setSeriesPaint(0, gradientPaint);		
		
		// At least if there is a period available add the data to the
		// chart. Otherwise the graph remains empty.
		List<Period> periods = m_period.getPeriods(m_periodType);
		for (Period period : periods) {
			// Get the workouts for the given period.
			List<Workout> workouts = m_graphsView.getMainJFrame().getEngine()
					.getWorkoutDAO().getWorkouts(period);

			// In case of WORKOUTDAY do not insert any categories where no
			// workout was added.
			if (workouts.isEmpty()
					&& m_periodType == PeriodType.WORKOUTDAY)
				continue;

			// All values go into one series, so a category added twice by the same period name
			// keeps only the last count.
			dataset.addValue(workouts.size(), Engine
					.getI18nMessage("WorkoutCount"), 
					period.getPeriodName(m_periodType));
		}
		
		// After the JFreeChart object has been configured, it can be added to a
		// JPanel object and displayed on a GUI by using a ChartPanel object.
		chartPanel = new ChartPanel(chart);
		setLayout(new BorderLayout());
		add(chartPanel, BorderLayout.CENTER);
	}

	@Override
	public ChartPanel getChartPanel() {
		// Set once in the constructor and never cleared.
		assert chartPanel != null;
		return chartPanel;
	}
}
