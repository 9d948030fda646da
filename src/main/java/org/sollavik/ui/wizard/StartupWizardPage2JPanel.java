/*
 * Builds the second wizard page: a sample-workout checkbox, a website-import checkbox, and user
 * name, password and startup-synchronization inputs that appear only while website import is
 * checked. The inputs are prefilled from Configuration, and each carries a component name that
 * StartUpWizard.finish uses as its settings key. validateContents reports a problem while website
 * import is checked and either the user name or the password is empty; with import unchecked the
 * credential fields are not checked at all.
 */
package org.sollavik.ui.wizard;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.WizardPage;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.Engine;

/**
 * This class defines the second page of the startup wizard used to set the initial settings.
 * It defines the settings related to the workouts imports.
 * 
 */
@SuppressWarnings("serial")
public class StartupWizardPage2JPanel extends WizardPage {
   /** Checked if sample workouts should be imported. */
   private JCheckBox jCheckBoxImportSampleWorkouts;

   /** Checked if workouts should be imported from the Nike+ website. */
   private JCheckBox jCheckBoxImportWorkoutsFromNikePlusWebsite;

   /** The Nike+ website synchronization on startup JCheckBox. */
   private JCheckBox jCheckBoxNikePlusSynchronizationOnStartup;

   /** The 'Nike+ password' JLabel. */
   private JLabel jLabelNikePlusPassword;

   /** The 'Nike+ username' JLabel. */
   private JLabel jLabelNikePlusUserName;

   /** The Nike+ password JPasswordField. */
   private JPasswordField jPasswordFieldPassword;

   /** The Nike+ username JTextField. */
   private JTextField jTextFieldUserName;

   /**
    * Create an instance.
    */
   public StartupWizardPage2JPanel() {
      // The page id must differ from the first page's id.
      super("page2-id", Engine.getI18nMessage("ImportWorkouts"));

      initComponents();

      // Prefilling runs after initComponents, so the configured value overrides the checked
      // default that initComponents gives this box.
      jCheckBoxNikePlusSynchronizationOnStartup.setSelected(Configuration.isNikePlusSynchronizeOnStartup());
      jTextFieldUserName.setText(Configuration.getNikePlusUserName());
      jPasswordFieldPassword.setText(Configuration.getNikePlusPassword());

      // Hidden at start because the website-import checkbox is never preselected, which keeps the
      // visibility in step with its state.
      jLabelNikePlusUserName.setVisible(false);
      jTextFieldUserName.setVisible(false);
      jLabelNikePlusPassword.setVisible(false);
      jPasswordFieldPassword.setVisible(false);
      jCheckBoxNikePlusSynchronizationOnStartup.setVisible(false);
   }

   /**
    * This method is called from within the constructor to initialize the components.
    */
   private void initComponents() {

      jCheckBoxImportWorkoutsFromNikePlusWebsite = new javax.swing.JCheckBox();
      jCheckBoxImportSampleWorkouts = new javax.swing.JCheckBox();
      jLabelNikePlusUserName = new javax.swing.JLabel();
      jTextFieldUserName = new javax.swing.JTextField();
      jLabelNikePlusPassword = new javax.swing.JLabel();
      jPasswordFieldPassword = new javax.swing.JPasswordField();
      jCheckBoxNikePlusSynchronizationOnStartup = new javax.swing.JCheckBox();

      // The null layout places every component at the absolute bounds set below, so longer
      // translated text can be clipped by the fixed widths.
      setLayout(null);

      jCheckBoxImportWorkoutsFromNikePlusWebsite.setText(java.util.ResourceBundle.getBundle(
         "org/sollavik/resources/i18n/i18n").getString("ImportWorkoutsFromNikePlusWebsite"));
      jCheckBoxImportWorkoutsFromNikePlusWebsite.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      jCheckBoxImportWorkoutsFromNikePlusWebsite.setMargin(new java.awt.Insets(0, 0, 0, 0));
      jCheckBoxImportWorkoutsFromNikePlusWebsite.setName("jCheckBoxImportWorkoutsFromNikePlusWebsite");
      // The listener only delegates, so toggling the checkbox shows or hides the credential
      // inputs.
      jCheckBoxImportWorkoutsFromNikePlusWebsite.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(final java.awt.event.ActionEvent evt) {
            StartupWizardPage2JPanel.this.jCheckBoxImportWorkoutsFromNikePlusWebsiteActionPerformed(evt);
         }
      });
      add(jCheckBoxImportWorkoutsFromNikePlusWebsite);
      jCheckBoxImportWorkoutsFromNikePlusWebsite.setBounds(10, 32, 380, 15);

      // Sample workouts are checked by default, so they are imported unless the user unchecks this
      // box.
      jCheckBoxImportSampleWorkouts.setSelected(true);
      jCheckBoxImportSampleWorkouts.setText(java.util.ResourceBundle.getBundle(
         "org/sollavik/resources/i18n/i18n").getString("ImportSampleWorkouts"));
      jCheckBoxImportSampleWorkouts.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      jCheckBoxImportSampleWorkouts.setMargin(new java.awt.Insets(0, 0, 0, 0));
      jCheckBoxImportSampleWorkouts.setName("jCheckBoxImportSampleWorkouts");
      add(jCheckBoxImportSampleWorkouts);
      jCheckBoxImportSampleWorkouts.setBounds(10, 11, 380, 15);

      // The label text is localized, with a colon appended.
      jLabelNikePlusUserName.setText(java.util.ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n")
         .getString("NikePlusUserName")
         + ":");
      add(jLabelNikePlusUserName);
      jLabelNikePlusUserName.setBounds(27, 53, 92, 14);

      // The field name is the settings key tested in StartUpWizard.finish, and the same holds for
      // the password field below.
      jTextFieldUserName.setName("jTextFieldUserName");
      add(jTextFieldUserName);
      jTextFieldUserName.setBounds(159, 51, 190, 19);

      jLabelNikePlusPassword.setText(java.util.ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n")
         .getString("NikePlusPassword")
         + ":");
      add(jLabelNikePlusPassword);
      jLabelNikePlusPassword.setBounds(27, 76, 88, 14);

      jPasswordFieldPassword.setName("jPasswordFieldPassword");
      add(jPasswordFieldPassword);
      jPasswordFieldPassword.setBounds(159, 76, 190, 17);

      // This default is overwritten in the constructor by the configured synchronization setting.
      jCheckBoxNikePlusSynchronizationOnStartup.setSelected(true);
      jCheckBoxNikePlusSynchronizationOnStartup.setText(java.util.ResourceBundle.getBundle(
         "org/sollavik/resources/i18n/i18n").getString("SynchronizationOnStartup"));
      jCheckBoxNikePlusSynchronizationOnStartup
         .setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
      jCheckBoxNikePlusSynchronizationOnStartup.setMargin(new java.awt.Insets(0, 0, 0, 0));
      jCheckBoxNikePlusSynchronizationOnStartup.setName("jCheckBoxNikePlusSynchronizationOnStartup");
      add(jCheckBoxNikePlusSynchronizationOnStartup);
      jCheckBoxNikePlusSynchronizationOnStartup.setBounds(27, 99, 370, 15);
   }

   /**
    * Called when jCheckBoxImportWorkoutsFromNikePlusWebsite is updated.
    * @param evt the event
    */
   private void jCheckBoxImportWorkoutsFromNikePlusWebsiteActionPerformed(final java.awt.event.ActionEvent evt) {
      // All five inputs follow the checkbox state; hiding them does not clear what was typed in
      // them.
      jLabelNikePlusUserName.setVisible(jCheckBoxImportWorkoutsFromNikePlusWebsite.isSelected());
      jTextFieldUserName.setVisible(jCheckBoxImportWorkoutsFromNikePlusWebsite.isSelected());
      jLabelNikePlusPassword.setVisible(jCheckBoxImportWorkoutsFromNikePlusWebsite.isSelected());
      jPasswordFieldPassword.setVisible(jCheckBoxImportWorkoutsFromNikePlusWebsite.isSelected());
      jCheckBoxNikePlusSynchronizationOnStartup.setVisible(jCheckBoxImportWorkoutsFromNikePlusWebsite.isSelected());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected String validateContents(final Component m_component, final Object m_event) {

      // For example, with import checked, a user name filled in and an empty password, the method
      // returns the password message. The user name is tested first, so when both are empty only
      // the user name message is shown.
      if(jCheckBoxImportWorkoutsFromNikePlusWebsite.isSelected()) {
         if(jTextFieldUserName.getText().length() == 0) {
            return Engine.getI18nMessage("EnterUsername");
         }

         // The password is read as a character array, and only its length is tested.
         if(jPasswordFieldPassword.getPassword().length == 0) {
            return Engine.getI18nMessage("EnterPassword");
         }
      }

      // Null means the page has no problem to report.
      return null;
   }
}
