/*
 * Builds the first wizard page: two radio buttons in one ButtonGroup for choosing kilometers or
 * miles, preselected from the distance unit currently in Configuration. The buttons carry
 * component names that StartUpWizard.finish matches against the wizard settings, so the chosen
 * unit is applied only when the wizard finishes, not when a button is clicked.
 */
package org.sollavik.ui.wizard;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.netbeans.spi.wizard.WizardPage;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.DistanceUnit;
import org.sollavik.engine.Engine;

/**
 * This class defines the first page of the startup wizard used to set the initial settings.
 * It defines the settings related to the distance unit.
 * 
 */
@SuppressWarnings("serial")
public class StartupWizardPage1JPanel extends WizardPage {
   /** The button group used to select the distance unit. */
   private ButtonGroup buttonGroupDistanceUnit;

   /** The 'Kilometer' JRadioButton. */
   private JRadioButton jRadioButtonKilometer;

   /** The 'Mile' JRadioButton. */
   private JRadioButton jRadioButtonMile;

   /**
    * Creates an instance.
    */
   public StartupWizardPage1JPanel() {
      // The page id must differ from the second page's id, and the title is localized.
      super("page1-id", Engine.getI18nMessage("DistanceUnitSettings"));

      // Must run first, since it creates the buttons that the selection below uses.
      initComponents();

      // Kilometer is selected only for KILOMETER; any other unit falls to the mile button, and the
      // assertion checks that it is MILE only when assertions are enabled.
      if(Configuration.getDistanceUnit() == DistanceUnit.KILOMETER) {
         jRadioButtonKilometer.setSelected(true);
      }
      else {
         assert Configuration.getDistanceUnit() == DistanceUnit.MILE;
         jRadioButtonMile.setSelected(true);
      }
   }

   /**
    * This method is called from within the constructor to initialize the components.
    */
   private void initComponents() {

      // The group keeps the two buttons exclusive, so at most one of their two setting values is
      // true.
      buttonGroupDistanceUnit = new javax.swing.ButtonGroup();

      jRadioButtonKilometer = new javax.swing.JRadioButton();
      jRadioButtonMile = new javax.swing.JRadioButton();

      buttonGroupDistanceUnit.add(jRadioButtonKilometer);
      jRadioButtonKilometer.setText(java.util.ResourceBundle.getBundle(
         "org/sollavik/resources/i18n/i18n").getString("Kilometer"));
      jRadioButtonKilometer.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      jRadioButtonKilometer.setMargin(new java.awt.Insets(0, 0, 0, 0));
      // This name is the key under which the wizard reports the button's state and must match the
      // string tested in StartUpWizard.finish; the same holds for the mile button below.
      jRadioButtonKilometer.setName("jRadioButtonKilometer");

      buttonGroupDistanceUnit.add(jRadioButtonMile);
      jRadioButtonMile.setText(java.util.ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n").getString(
         "Mile"));
      jRadioButtonMile.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      jRadioButtonMile.setMargin(new java.awt.Insets(0, 0, 0, 0));
      jRadioButtonMile.setName("jRadioButtonMile");

      // The buttons are stacked vertically at the leading edge with fixed widths of 361 and 343,
      // and the trailing gaps absorb any extra space.
      final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
         layout
            .createSequentialGroup()
            .addContainerGap()
            .addGroup(
               layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jRadioButtonMile,
                  javax.swing.GroupLayout.PREFERRED_SIZE, 343, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(
                  jRadioButtonKilometer, javax.swing.GroupLayout.PREFERRED_SIZE, 361,
                  javax.swing.GroupLayout.PREFERRED_SIZE)).addContainerGap(27, Short.MAX_VALUE)));
      layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
         layout
            .createSequentialGroup()
            .addContainerGap()
            .addComponent(jRadioButtonKilometer)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jRadioButtonMile).addContainerGap(252, Short.MAX_VALUE)));
   }
}
