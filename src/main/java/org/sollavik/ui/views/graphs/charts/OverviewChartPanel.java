/*
 * Builds a Swing panel with one combined category chart for a period split into subperiods of the
 * given type: distance bars, duration bars and an average-speed line, each on its own range axis.
 * The constructor validates its arguments, queries the workouts of each subperiod once for
 * distance and speed and again for duration, and fills three datasets. It then attaches them to
 * one CategoryPlot as datasets 0, 1 and 2, with the renderer and range axis of the same index.
 * getChartPanel returns the ChartPanel created last in the constructor.
 */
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
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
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
 * Diese Klasse stellt ein <em>Overview Chart</em> dar.
 */
public class OverviewChartPanel extends AbstractChartPanel {
	
	/**
	 * Assigned once, at the end of the constructor. getChartPanel asserts that it is set.
	 */
	private ChartPanel chartPanel;
	
	/** Logger */
	private static final Logger log = Logger
	.getLogger(OverviewChartPanel.class.getName());

	public OverviewChartPanel(GraphsView m_graphsView,
			Period m_period, PeriodType m_periodType) throws IllegalArgumentException,
			PeriodException, WorkoutDAOSysException {

		// The arguments are checked in order, and the first null one raises an
		// IllegalArgumentException with a localized message. PeriodException and
		// WorkoutDAOSysException from the period split and the workout queries propagate
		// unchanged.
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
			throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException",
					new Object[] { "m_periodType" }));
		}
			
		List<Period> periods = m_period.getPeriods(m_periodType);	
	
		DefaultCategoryDataset datasetAverageSpeed = new DefaultCategoryDataset();
		DefaultCategoryDataset datasetDistanceSum = new DefaultCategoryDataset();
		// Holds speeds only from subperiods that have workouts. The zeros added for empty
		// subperiods never reach it, so they do not shift the speed axis bounds set below.
		List<Double> averageSpeedList = new ArrayList<Double>();
		for (Period period : periods) {
			List<Workout> workouts = m_graphsView.getMainJFrame().getEngine()
				.getWorkoutDAO().getWorkouts(period);
			if (workouts.size() > 0) {
				double averageSpeed = Statistics.getAverageSpeed(workouts);
				datasetAverageSpeed.addValue(averageSpeed, Engine.getI18nMessage("AverageSpeed"),
						period.getPeriodName(m_periodType));
				averageSpeedList.add(averageSpeed);
			} else if (m_periodType != PeriodType.WORKOUTDAY) {
				datasetAverageSpeed.addValue(0,
						Engine.getI18nMessage("AverageSpeed"), period.getPeriodName(
								m_periodType));
			}
			double distance = Distance.getDistanceInPreferedUnit(Statistics.getTotalDistance(workouts));
			// WORKOUTDAY categories without workouts are dropped, as in the speed dataset, so
			// that the three datasets have the same days.
			if (workouts.isEmpty() && m_periodType == PeriodType.WORKOUTDAY)
				continue;
			datasetDistanceSum.addValue(distance, Engine.getI18nMessage("DistanceSum"),
					period.getPeriodName(m_periodType));
			// The distance dataset also carries a null "DurationSum" series, so each category has
			// two bar slots. Distance fills slot 0 and the duration dataset fills slot 1, so the
			// two bars stand side by side instead of overlapping.
			datasetDistanceSum.addValue(null, Engine.getI18nMessage("DurationSum"), period.getPeriodName(
					m_periodType));
		}
		
		DefaultCategoryDataset datasetDurationSum = new DefaultCategoryDataset();
		for (Period period : periods) {
			List<Workout> workouts = m_graphsView.getMainJFrame().getEngine()
				.getWorkoutDAO().getWorkouts(period);
			
			// The cast to double avoids integer division. The divisor is 3,600,000, so 5,400,000
			// becomes 1.5 hours.
			BigDecimal duration = new BigDecimal((double) Statistics.getTotalDuration(workouts)
					/ (1000 * 60 * 60));
			// Rounded to two decimals, so a total below 0.005 h (18 s) becomes 0.
			duration = duration.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			if (workouts.isEmpty() && m_periodType == PeriodType.WORKOUTDAY)
				continue;
			
			// The null distance value is added first so that duration stays at series index 1,
			// matching the distance dataset's series order.
			datasetDurationSum.addValue(null, Engine.getI18nMessage("DistanceSum"), period.getPeriodName(
					m_periodType));
			datasetDurationSum.addValue(duration, Engine.getI18nMessage("DurationSum"), period.getPeriodName(
					m_periodType));
		}

		/*
		 * First of all, configure all the axes.
		 */
		final CategoryAxis domainAxisOverview = new CategoryAxis("");
		domainAxisOverview.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		final NumberAxis rangeAxisDistanceSum = new NumberAxis(Engine.getI18nMessage("Distance")
				+ " (" + Configuration.getDistancePreferedUnit() + ")");
		rangeAxisDistanceSum.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		final BarRenderer rendererDistanceSum = new BarRenderer();	
		rendererDistanceSum.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		rendererDistanceSum.setDrawBarOutline(false);
		// Caps each bar at 10% of the available width, so a few categories do not produce very
		// wide bars.
		rendererDistanceSum.setMaximumBarWidth(0.1);
		GradientPaint gradientPaint = new GradientPaint(0.0f, 0.0f, new Color(49, 106,
				196), 0.0f, 0.0f, Color.LIGHT_GRAY);
		// Series 0 is the distance series. Its null duration partner keeps the renderer's default
		// paint but draws nothing.
		rendererDistanceSum.setSeriesPaint(0, gradientPaint);
		rendererDistanceSum.setItemMargin(0.1);
		final CategoryPlot plot = new CategoryPlot(datasetDistanceSum,
				domainAxisOverview,
				rangeAxisDistanceSum,
				rendererDistanceSum) {
			// Builds a legend with just two items: renderer 0's item for dataset 0, series 0
			// (distance), and renderer 1's item for dataset 1, series 1 (duration). The speed line
			// and the null placeholder series get no legend entry.
			@Override
			public LegendItemCollection getLegendItems() {
				LegendItemCollection result = new LegendItemCollection();
				CategoryDataset data = getDataset();
				if (data != null) {
					CategoryItemRenderer renderer = getRenderer();
					if (renderer != null) {
						LegendItem item = renderer.getLegendItem(0, 0);
						result.add(item);
					}
				}	
				CategoryDataset durationDataset = getDataset(1);
				if (durationDataset != null) {
					CategoryItemRenderer durationRenderer = getRenderer(1);
					if (durationRenderer != null) {
						LegendItem item = durationRenderer.getLegendItem(1, 1);
						result.add(item);
					}
				}	
				return result;
			}
		};
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
		// FORWARD draws dataset 0, then 1, then 2, so the speed line lies on top of both bar sets.
		plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		final JFreeChart chart = new JFreeChart(Engine
                .getI18nMessage("Overview"), plot);
		chart.setBackgroundPaint(m_graphsView.getBackground());
		
		// Duration sums as second dataset with their own range axis.
		plot.setDataset(1, datasetDurationSum);
		// Without this mapping the duration values would be scaled against the distance axis.
		plot.mapDatasetToRangeAxis(1, 1);
		final NumberAxis rangeAxisDurationSum = new NumberAxis(Engine.getI18nMessage("Duration")
				+ " (" + Engine.getI18nMessage("hours") + ")");
		rangeAxisDurationSum.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		plot.setRangeAxis(1, rangeAxisDurationSum);
		// Both extra axes sit on the right side of this vertical plot, while the distance axis
		// stays on the left.
		plot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);
		final BarRenderer rendererDurationSum = new BarRenderer();
		rendererDurationSum.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		rendererDurationSum.setDrawBarOutline(false);
		rendererDurationSum.setMaximumBarWidth(0.1);
		gradientPaint = new GradientPaint(0.0f, 0.0f, new Color(122, 221,
				104), 0.0f, 0.0f, Color.LIGHT_GRAY);
		// Index 1 because duration occupies series 1 in dataset 1. Index 0 there is the null
		// distance placeholder.
		rendererDurationSum.setSeriesPaint(1, gradientPaint);
		rendererDurationSum.setItemMargin(0.1);
		plot.setRenderer(1, rendererDurationSum);

		plot.setDataset(2, datasetAverageSpeed);
		final NumberAxis rangeAxisAverageSpeed = new NumberAxis(Engine.getI18nMessage("Speed")
				+ " (" + Configuration.getSpeedPreferedUnit() + ")");
		rangeAxisAverageSpeed.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		// When at least one subperiod has workouts, the axis is fixed to whole numbers around the
		// speeds. For example, speeds of 23.4 and 27.8 give a range from 23 to 28. With no speeds,
		// the axis keeps its automatic range.
		if (averageSpeedList.size() > 0) {
			BigDecimal minAverageSpeed = new BigDecimal(Collections.min(averageSpeedList));
			// ROUND_DOWN truncates toward zero, and ROUND_UP below rounds away from zero. Positive
			// speeds therefore widen the range outward.
			minAverageSpeed = minAverageSpeed.setScale(0, BigDecimal.ROUND_DOWN);
			rangeAxisAverageSpeed.setLowerBound(minAverageSpeed.doubleValue());
			BigDecimal maxAverageSpeed = new BigDecimal(Collections.max(averageSpeedList));
			maxAverageSpeed = maxAverageSpeed.setScale(0, BigDecimal.ROUND_UP);
			rangeAxisAverageSpeed.setUpperBound(maxAverageSpeed.doubleValue());
		}
		plot.setRangeAxis(2, rangeAxisAverageSpeed);
		plot.setRangeAxisLocation(2, AxisLocation.BOTTOM_OR_RIGHT);
		final LineAndShapeRenderer rendererAverageSpeed = new LineAndShapeRenderer();
		rendererAverageSpeed.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		// Draws a small diamond at each speed point, in black, so the line stays visible over the
		// coloured bars.
		rendererAverageSpeed.setSeriesShapesVisible(0, true);
		rendererAverageSpeed
                .setSeriesShape(0, ShapeUtilities.createDiamond(2));
		rendererAverageSpeed.setSeriesPaint(0, Color.BLACK);	
		plot.setRenderer(2, rendererAverageSpeed);
		// Maps the speed dataset to axis 2, so the line is scaled against its own bounds rather
		// than the distance axis.
		plot.mapDatasetToRangeAxis(2, 2);
		
		chartPanel = new ChartPanel(chart);
		// BorderLayout.CENTER lets the chart fill the whole panel.
		setLayout(new BorderLayout());
		add(chartPanel, BorderLayout.CENTER);
	}
	
	@Override
	public ChartPanel getChartPanel() {
		// The assert only runs with assertions enabled. The constructor either sets the field or
		// throws, so a constructed panel always has one.
		assert chartPanel != null;
		return chartPanel;
	}
}
