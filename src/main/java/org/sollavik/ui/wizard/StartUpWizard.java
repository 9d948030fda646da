/*
 * Drives the first-run setup wizard. The constructor puts a sidebar image into UIManager,
 * displayWizard builds a two-page wizard with this object as its result producer and blocks until
 * it closes, and finish copies the collected page values into Configuration or into two flags.
 * Callers read isImportSampleWorkouts and isSynchronizeNikePlus after displayWizard returns; if
 * finish never runs, as on cancel, both stay false. Setting keys are matched against the names set
 * on the page widgets, so renaming a widget means updating the matching branch in finish.
 */
package org.sollavik.ui.wizard;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.DistanceUnit;
import org.sollavik.engine.Engine;
import org.sollavik.ui.MainJFrame;

/**
 * This class defines the startup wizard used to set the initial settings.
 * 
 */
public class StartUpWizard implements WizardPage.WizardResultProducer {
   /** The parent main JFrame. */
   private MainJFrame mainJFrame;

   /** The wizard. */
   private Wizard wizard;

   /** Tells if sample workouts should be imported. */
   private boolean importSampleWorkouts = false;

   /** Tells if workouts should be imported from the Nike+ website. */
   private boolean synchronizeNikePlus = false;

   /** The logger. */
   private static final Logger log = Logger.getLogger(StartUpWizard.class.getName());

   /**
    * Creates an instance.
    * @param m_mainJFrame the parent main JFrame
    * @throws IllegalArgumentException if the parameter is <code>null</code>
    */
   public StartUpWizard(final MainJFrame m_mainJFrame) throws IllegalArgumentException {
      // A null frame is rejected up front because finish uses it as the parent of its error
      // dialog.
      if(m_mainJFrame == null) {
         log.error("The parameter 'm_mainJFrame' is null");
         throw new IllegalArgumentException(Engine.getI18nMessage("NullArgumentException", new Object[] {
            "m_mainJFrame" }));
      }

      mainJFrame = m_mainJFrame;

      try {
         // The image is loaded from the classpath; an IOException is only logged, and the wizard
         // is then shown without the sidebar image.
         final BufferedImage wizardBackground = ImageIO.read(getClass().getResource(
            "/org/sollavik/resources/images/WizardBackground.png"));
         // Stored in UIManager in the constructor so it is in place before displayWizard opens the
         // wizard.
         UIManager.put("wizard.sidebar.image", wizardBackground);
      }
      catch(final IOException e) {
         log.error("The background picture of the wizard cannot be set: " + e.getMessage());
      }
   }

   /**
    * Creates and displays the wizard.
    */
   @SuppressWarnings("unchecked")
   public void displayWizard() {
      final WizardPage page1 = new StartupWizardPage1JPanel();
      final WizardPage page2 = new StartupWizardPage2JPanel();

      // Page order is fixed, distance unit first and imports second; passing this makes the wizard
      // call finish or cancel here.
      wizard = WizardPage.createWizard(Engine.getI18nMessage("WizardTitle"), new WizardPage[] {
         page1,
         page2 }, this);

      WizardDisplayer.showWizard(wizard); // Display and wait
   }

   /**
    * {@inheritDoc}
    */
   public Object finish(final Map m_settings) throws WizardException {
      // Each key is handled on its own, so the order of the map does not matter.
      final Set components = m_settings.keySet();
      final Iterator componentsIterator = components.iterator();

      while(componentsIterator.hasNext()) {
         final Object componentObject = componentsIterator.next();
         final String componentName = componentObject.toString();

         if(componentName.compareTo("jRadioButtonKilometer") == 0) {
            // A true value selects kilometers; a false value leaves the unit alone so the mile
            // entry can decide. If neither value is true, the configured unit stays unchanged.
            if(((Boolean) m_settings.get(componentObject)).booleanValue()) {
               Configuration.setDistanceUnit(DistanceUnit.KILOMETER);
            }
         }
         else if(componentName.compareTo("jRadioButtonMile") == 0) {
            if(((Boolean) m_settings.get(componentObject)).booleanValue()) {
               Configuration.setDistanceUnit(DistanceUnit.MILE);
            }
         }
         else if(componentName.compareTo("jCheckBoxImportSampleWorkouts") == 0) {
            // This value and the next one are only kept in fields for the caller to read; they are
            // not written to Configuration.
            importSampleWorkouts = ((Boolean) m_settings.get(componentObject)).booleanValue();
         }
         else if(componentName.compareTo("jCheckBoxImportWorkoutsFromNikePlusWebsite") == 0) {
            synchronizeNikePlus = ((Boolean) m_settings.get(componentObject)).booleanValue();
         }
         else if(componentName.compareTo("jTextFieldUserName") == 0) {
            // The user name and password strings are stored in Configuration as received.
            Configuration.setNikePlusUserName((String) m_settings.get(componentObject));
         }
         else if(componentName.compareTo("jPasswordFieldPassword") == 0) {
            Configuration.setNikePlusPassword((String) m_settings.get(componentObject));
         }
         else if(componentName.compareTo("jCheckBoxNikePlusSynchronizationOnStartup") == 0) {
            Configuration.setNikePlusSynchronizeOnStartup(((Boolean) m_settings.get(componentObject)).booleanValue());
         }
         else {
            // An unknown key is logged and reported in its own dialog, but the loop continues and
            // finish still returns normally.
            log.error("The input component '" + componentName + "' is unknown");
            final JXErrorPane pane = new JXErrorPane();
            pane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ApplicationError"), Engine
               .getI18nMessage("UnknownInputComponent"), null, null, null, null, null));
            JXErrorPane.showDialog(mainJFrame, pane);
         }
      }

      // The settings map itself is returned as the wizard's result.
      return m_settings;
   }

   /**
    * {@inheritDoc}
    */
   public boolean cancel(final Map m_map) {
      // Cancelling is always allowed; nothing is written and both flags keep their earlier values.
      return true;
   }

   /**
    * Tells if sample workouts should be imported.
    * @return the state of the flag
    */
   public boolean isImportSampleWorkouts() {
      return importSampleWorkouts;
   }

   /**
    * Tells if workouts should be imported from the Nike+ website.
    * @return the state of the flag
    */
   public boolean isSynchronizeNikePlus() {
      return synchronizeNikePlus;
   }
}
