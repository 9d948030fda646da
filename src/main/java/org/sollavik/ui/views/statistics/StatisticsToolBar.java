/*
 * Wraps one non-floating rollover JToolBar in a panel whose swing-layout GroupLayout stretches the
 * toolbar to fill the panel in both directions, with a preferred size of 400 by 40. After layout,
 * JGoodies client properties give the toolbar a header style of BOTH and turn on rollover again
 * through the look-and-feel property.
 */
package org.sollavik.ui.views.statistics;

import com.jgoodies.looks.HeaderStyle;

import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.jdesktop.layout.GroupLayout;

@SuppressWarnings("serial")
public class StatisticsToolBar extends JPanel {
	private JToolBar jToolBarStatistics;

	public StatisticsToolBar() throws IllegalArgumentException {
		initComponents();
		// These client properties are set after initComponents because jToolBarStatistics is null
		// until that method creates it.
		jToolBarStatistics.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
		jToolBarStatistics.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
	}

	private void initComponents() {
		jToolBarStatistics = new JToolBar();

		jToolBarStatistics.setFloatable(false);
		jToolBarStatistics.setRollover(true);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				jToolBarStatistics, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				jToolBarStatistics, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE));
	}
}
