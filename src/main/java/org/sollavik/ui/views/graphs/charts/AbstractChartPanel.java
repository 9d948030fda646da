package org.sollavik.ui.views.graphs.charts;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;

/**
 * Abstract implementation of <code>AbstractChartPanel</code> component creates
 * simple JPanel with JFreeChart chart panel in it.
 */
public abstract class AbstractChartPanel extends JPanel {

	/**
	 * Gets JFreeChart ChartPanel component of this component
	 */
	public abstract ChartPanel getChartPanel();
}
