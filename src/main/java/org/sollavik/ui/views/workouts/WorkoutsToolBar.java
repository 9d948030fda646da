/*
 * Builds the workouts screen's toolbar panel from two toolbars: an edition bar on the left with
 * add, second add (jButtonAddNikePlusWorkout), delete, synchronize and edit buttons, and a chart
 * bar filling the rest with three display toggles and an export button pushed to the far right.
 * Every button listener forwards to the workouts view, reached through the main frame given to the
 * constructor. The chart toggles are seeded from Configuration when the panel is built. When
 * clicked, they write their state back to Configuration before asking the view to update the
 * chart. The owner calls updateMenus whenever the selection changes so that delete and edit match
 * the number of selected workouts.
 */
package org.sollavik.ui.views.workouts;

import com.jgoodies.looks.HeaderStyle;

import javax.swing.Box;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.Engine;
import org.sollavik.ui.MainJFrame;

/**
 * WorkoutsToolBar class.
 */
public class WorkoutsToolBar extends JPanel {
    
    /**
     * Set once by the constructor after its null check and the only route to the workouts view, so
     * every listener below relies on it being non-null.
     */
    private MainJFrame mainJFrame;
    
    // Log4j logger
    private static final Logger log = Logger.getLogger(WorkoutsToolBar.class.getName());

    private javax.swing.JButton jButtonAddNikePlusWorkout;
    private javax.swing.JButton jButtonAddWorkout;
    private javax.swing.JButton jButtonDeleteWorkout;
    private javax.swing.JButton jButtonEditWorkout;
    private javax.swing.JButton jButtonExportChart;
    private javax.swing.JButton jButtonSynchronizeWorkouts;
    private javax.swing.JToggleButton jToggleButtonDisplayHeartRate;
    private javax.swing.JToggleButton jToggleButtonDisplayMarkers;
    private javax.swing.JToggleButton jToggleButtonDisplayMarkersTime;
    private javax.swing.JToolBar jToolBarEdition;
    private javax.swing.JToolBar jToolBarGraph;

    /**
     * Creates new form WorkoutsToolBar
     */
    public WorkoutsToolBar(MainJFrame m_mainJFrame) throws IllegalArgumentException {
        
        // The null check runs before initComponents, so no listener is ever wired to a missing
        // frame; the error text is localized with the parameter name as its argument.
        if(m_mainJFrame == null) {
            
            log.error("The parameter 'm_mainJFrame' is null");
            throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {"m_mainJFrame"}));
        }
        
        this.mainJFrame = m_mainJFrame;

        // Must run before the lines below, because the toolbar and toggle fields they use stay
        // null until initComponents creates them.
        initComponents();
        
        // Client-property hints for the look and feel; the headerStyle key is a JGoodies Looks
        // property, and both toolbars get the same pair.
        jToolBarEdition.putClientProperty( "jgoodies.headerStyle", HeaderStyle.BOTH ); 
        jToolBarEdition.putClientProperty( "JToolBar.isRollover", Boolean.TRUE );
        jToolBarGraph.putClientProperty( "jgoodies.headerStyle", HeaderStyle.BOTH ); 
        jToolBarGraph.putClientProperty( "JToolBar.isRollover", Boolean.TRUE );
        
        // Apply preferences
        jToggleButtonDisplayHeartRate.setSelected(Configuration.isDisplayHeartRate());
        // The markers-time toggle is shown only while markers are displayed, the same rule the
        // markers toggle's listener keeps later. Its selected state is still loaded from its own
        // preference while hidden, so it is correct when markers are switched back on.
        jToggleButtonDisplayMarkers.setSelected(Configuration.isDisplayMarkers());
        jToggleButtonDisplayMarkersTime.setVisible(Configuration.isDisplayMarkers());
        jToggleButtonDisplayMarkersTime.setSelected(Configuration.isDisplayMarkersTime());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jToolBarEdition = new javax.swing.JToolBar();
        jButtonAddWorkout = new javax.swing.JButton();
        jButtonAddNikePlusWorkout = new javax.swing.JButton();
        jButtonDeleteWorkout = new javax.swing.JButton();
        jButtonSynchronizeWorkouts = new javax.swing.JButton();
        jButtonEditWorkout = new javax.swing.JButton();
        jToolBarGraph = new javax.swing.JToolBar();
        jToggleButtonDisplayHeartRate = new javax.swing.JToggleButton();
        jToggleButtonDisplayMarkers = new javax.swing.JToggleButton();
        jToggleButtonDisplayMarkersTime = new javax.swing.JToggleButton();
        jButtonExportChart = new javax.swing.JButton();

        // The 5-pixel horizontal gap separates the WEST edition bar from the CENTER chart bar.
        setLayout(new java.awt.BorderLayout(5, 0));

        // Not floatable, so neither bar can be dragged out of this panel.
        jToolBarEdition.setFloatable(false);
        jToolBarEdition.setRollover(true);

        jButtonAddWorkout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/icons/add_big.png"))); // NOI18N
        // One bundle serves every tooltip below; getString throws MissingResourceException for an
        // absent key, which would abort construction.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n"); // NOI18N
        jButtonAddWorkout.setToolTipText(bundle.getString("AddWorkout")); // NOI18N
        jButtonAddWorkout.setFocusPainted(false);
        jButtonAddWorkout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddWorkoutActionPerformed(evt);
            }
        });
        jToolBarEdition.add(jButtonAddWorkout);

        jButtonAddNikePlusWorkout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/icons/addNikePlus_big.png"))); // NOI18N
        jButtonAddNikePlusWorkout.setToolTipText(bundle.getString("AddNikePlusWorkout")); // NOI18N
        jButtonAddNikePlusWorkout.setFocusable(false);
        jButtonAddNikePlusWorkout.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonAddNikePlusWorkout.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonAddNikePlusWorkout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddNikePlusWorkoutActionPerformed(evt);
            }
        });
        jToolBarEdition.add(jButtonAddNikePlusWorkout);

        jButtonDeleteWorkout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/icons/delete_big.png"))); // NOI18N
        jButtonDeleteWorkout.setToolTipText(bundle.getString("DeleteWorkout")); // NOI18N
        // Delete and edit start disabled because nothing is selected yet; only updateMenus enables
        // them.
        jButtonDeleteWorkout.setEnabled(false);
        jButtonDeleteWorkout.setFocusPainted(false);
        jButtonDeleteWorkout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteWorkoutActionPerformed(evt);
            }
        });
        jToolBarEdition.add(jButtonDeleteWorkout);

        jButtonSynchronizeWorkouts.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/icons/synchronize_big.png"))); // NOI18N
        jButtonSynchronizeWorkouts.setToolTipText(bundle.getString("SynchronizeWorkouts")); // NOI18N
        jButtonSynchronizeWorkouts.setFocusPainted(false);
        jButtonSynchronizeWorkouts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSynchronizeWorkoutsActionPerformed(evt);
            }
        });
        jToolBarEdition.add(jButtonSynchronizeWorkouts);

        jButtonEditWorkout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/icons/edit_big.png"))); // NOI18N
        jButtonEditWorkout.setToolTipText(bundle.getString("EditWorkout")); // NOI18N
        jButtonEditWorkout.setEnabled(false);
        jButtonEditWorkout.setFocusPainted(false);
        jButtonEditWorkout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditWorkoutActionPerformed(evt);
            }
        });
        jToolBarEdition.add(jButtonEditWorkout);

        add(jToolBarEdition, java.awt.BorderLayout.WEST);

        jToolBarGraph.setFloatable(false);
        jToolBarGraph.setRollover(true);

        jToggleButtonDisplayHeartRate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/icons/displayHeartRate_big.png"))); // NOI18N
        jToggleButtonDisplayHeartRate.setToolTipText(bundle.getString("DisplayHeartRate")); // NOI18N
        jToggleButtonDisplayHeartRate.setFocusable(false);
        jToggleButtonDisplayHeartRate.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jToggleButtonDisplayHeartRate.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToggleButtonDisplayHeartRate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonDisplayHeartRateActionPerformed(evt);
            }
        });
        jToolBarGraph.add(jToggleButtonDisplayHeartRate);

        jToggleButtonDisplayMarkers.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/icons/displayMarkers_big.png"))); // NOI18N
        jToggleButtonDisplayMarkers.setToolTipText(bundle.getString("DisplayMarkers")); // NOI18N
        jToggleButtonDisplayMarkers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonDisplayMarkersActionPerformed(evt);
            }
        });
        jToolBarGraph.add(jToggleButtonDisplayMarkers);

        jToggleButtonDisplayMarkersTime.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/icons/displayMarkersTime_big.png"))); // NOI18N
        jToggleButtonDisplayMarkersTime.setToolTipText(bundle.getString("DisplayMarkersTime")); // NOI18N
        jToggleButtonDisplayMarkersTime.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonDisplayMarkersTimeActionPerformed(evt);
            }
        });
        jToolBarGraph.add(jToggleButtonDisplayMarkersTime);

        jButtonExportChart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/icons/exportChart_big.png"))); // NOI18N
        jButtonExportChart.setToolTipText(bundle.getString("ExportChart")); // NOI18N
        jButtonExportChart.setFocusable(false);
        jButtonExportChart.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonExportChart.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonExportChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExportChartActionPerformed(evt);
            }
        });
        // The glue takes the spare width of the chart bar, which fills CENTER, so the export
        // button sits at its right end.
        jToolBarGraph.add(Box.createHorizontalGlue());
        jToolBarGraph.add(jButtonExportChart);

        add(jToolBarGraph, java.awt.BorderLayout.CENTER);
    }// </editor-fold> 

    /**
     * Stores the new toggle state as a preference first and only then requests the chart update,
     * so the preference is already changed when the view redraws.
     */
    private void jToggleButtonDisplayMarkersTimeActionPerformed(java.awt.event.ActionEvent evt) {
        // Apply preference
        Configuration.setDisplayMarkersTime(jToggleButtonDisplayMarkersTime.isSelected());
        // Update chart
        mainJFrame.getWorkoutsView().updateChart();
    }

    private void jToggleButtonDisplayMarkersActionPerformed(java.awt.event.ActionEvent evt) {
        // Keeps the markers-time toggle visible only while markers are on; hiding it leaves its
        // own preference and selection untouched.
        jToggleButtonDisplayMarkersTime.setVisible(jToggleButtonDisplayMarkers.isSelected());
        // Apply preference
        Configuration.setDisplayMarkers(jToggleButtonDisplayMarkers.isSelected());
        // Update chart
        mainJFrame.getWorkoutsView().updateChart();
    }

    /**
     * Reachable only while exactly one workout is selected, because updateMenus enables edit for a
     * count of 1 only.
     */
    private void jButtonEditWorkoutActionPerformed(java.awt.event.ActionEvent evt) {
        // Edit selected workout
        mainJFrame.getWorkoutsView().editWorkout();
    }

    private void jButtonSynchronizeWorkoutsActionPerformed(java.awt.event.ActionEvent evt) {
        // Synchronize workouts
        mainJFrame.getWorkoutsView().synchronizeWorkouts();
    }

    /**
     * Enabled for one or more selected workouts; the view's deleteWorkouts acts on the current
     * selection.
     */
    private void jButtonDeleteWorkoutActionPerformed(java.awt.event.ActionEvent evt) {
        // Delete workouts
        mainJFrame.getWorkoutsView().deleteWorkouts();
    }

    private void jButtonAddWorkoutActionPerformed(java.awt.event.ActionEvent evt) {
        // Add a workout
        mainJFrame.getWorkoutsView().addWorkout();
    }

    private void jButtonExportChartActionPerformed(java.awt.event.ActionEvent evt) {
        // Export workout chart
        mainJFrame.getWorkoutsView().exportWorkoutChart();
    }

    private void jButtonAddNikePlusWorkoutActionPerformed(java.awt.event.ActionEvent evt) {
        // Add Nike+ workouts
        mainJFrame.getWorkoutsView().addNikePlusWorkouts();
    }

    private void jToggleButtonDisplayHeartRateActionPerformed(java.awt.event.ActionEvent evt) {
        // Apply preference
        Configuration.setDisplayHeartRate(jToggleButtonDisplayHeartRate.isSelected());
        // Update chart
        mainJFrame.getWorkoutsView().updateChart();
    }

    /**
     * Update buttons activation according to the number of
     * selected workouts.
     * 
     * @param m_numberOfSelectedWorkouts number of selected workouts.
     */
    public void updateMenus(int m_numberOfSelectedWorkouts) {

        // Worked cases: 0 selected disables both, 1 enables both, 3 enables delete but not edit; a
        // negative count behaves like 0.
        boolean deleteEnabled = m_numberOfSelectedWorkouts >= 1;
        boolean editEnabled = m_numberOfSelectedWorkouts == 1;
        // Synchronize does not depend on the count and is re-enabled on every call.
        boolean synchronizeEnabled = true;

        // Enable/disable the delete workout button
        jButtonDeleteWorkout.setEnabled(deleteEnabled);
        // Enable/disable the edit workout button
        jButtonEditWorkout.setEnabled(editEnabled);        
        // Enable/disable the synchronize workouts button
        jButtonSynchronizeWorkouts.setEnabled(synchronizeEnabled);
    }
}
