package org.sollavik;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.Image;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.codec.DecoderException;
import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.sollavik.engine.Configuration;
import org.sollavik.engine.Engine;
import org.sollavik.engine.exceptions.PeriodException;
import org.sollavik.ui.MainJFrame;

/**
 * Starting point for this application, containing main()
 * 
 */
public class Main {

	private static final Logger log = Logger.getLogger(Main.class.getName());

	/**
	 * Main method, performs the following actions:
	 * <ul>
	 * <li>
	 * Initializes the look and feel in use for this application
	 * </li>
	 * <li>
	 * Checks if the java version is supported
	 * </li>
	 * <li>
	 * Load the configuration
	 * </li>
	 * <li>
	 * Displays the Main Window
	 * </li>
	 * </ul>
	 * 
	 * @param args
	 *            arguments of the application
	 */
	public static void main(String[] args) {

		String javaVersion = "";

		// Initialize look and feel
		Main.initLAF();

		// Check java version, we need java 6
		javaVersion = System.getProperty("java.version");
		log.info("Installed Java version: " + javaVersion);

		// Only the first three characters are compared, as strings. "1.5.0_22" gives "1.5", which
		// sorts below "1.6", so it is rejected. "1.6.0_45", "1.7.0" and a shorter string such as
		// "21" pass.
		if (javaVersion.substring(0, Math.min(3, javaVersion.length())).compareTo(Configuration.MINIMUM_REQUIRED_JAVA_VERSION.substring(0, 3)) < 0) {
			log.fatal("The Java version " + javaVersion + " is not supported");
			JXErrorPane errorPane = new JXErrorPane();
			errorPane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ApplicationError"), new MessageFormat(Engine.getI18nMessage("JavaVersionError")).format(new Object[] { javaVersion }), null, null, null, null,
					null));
			JXErrorPane.showDialog(null, errorPane);
			// The exit happens before the configuration is loaded or any window is created, so
			// nothing else needs to be shut down.
			System.exit(1);
		}

		// Load configuration
		try {
			// A failure here is reported but does not stop startup. The main window is still
			// shown, with whatever state the configuration is in after the failed load.
			Configuration.loadConfiguration();
		} catch (DecoderException de) {
			log.error("Import problem: DecoderException", de);
			JXErrorPane errorPane = new JXErrorPane();
			errorPane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ApplicationError"), Engine.getI18nMessage("DecoderExceptionMessage"), null, null, de, null, null));
			JXErrorPane.showDialog(null, errorPane);
		} catch (PeriodException pe) {
			log.error("Import problem: PeriodException", pe);
			JXErrorPane errorPane = new JXErrorPane();
			errorPane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ApplicationError"), Engine.getI18nMessage("PeriodExceptionMessage"), null, null, pe, null, null));
			JXErrorPane.showDialog(null, errorPane);
		}

		// Finally, display main window
		Main.showMainWindow();
	}

	/**
	 * This is used to initialize the look and feel used by this application
	 */
	private static void initLAF() {

		// This runs before the version check, so every error dialog, including the Java version
		// one, uses this look and feel. If it fails, the user gets a dialog and startup continues
		// with the default look and feel.
		try {
			// The look and feel we want to use
			LookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (Exception e) {
			log.error("The look and feel cannot be loaded", e);
			// Displays a dialog to inform the user about the problem
			JXErrorPane errorPane = new JXErrorPane();
			errorPane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ApplicationError"), Engine.getI18nMessage("LookAndFeelError"), null, null, e, null, null));
			JXErrorPane.showDialog(null, errorPane);
		}
	}

	/**
	 * Displays the main window and eventually the wizard if this application is run for the first time (never been started).
	 */
	private static void showMainWindow() {
		// The frame is constructed on the calling thread. Only the title, icon and visibility are
		// set on the event dispatch thread.
		final MainJFrame mainJFrame = new MainJFrame();

		try {
			// invokeAndWait blocks until the frame is visible, so the version check and the wizard
			// below always run after the window appears.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					mainJFrame.setTitle(Configuration.APPLICATION_NAME);
					// getResource returns null if the icon is not on the classpath. In that case
					// the ImageIcon constructor throws, and the exception reaches the
					// InvocationTargetException handler.
					Image image = new ImageIcon(MainJFrame.class.getResource("/org/sollavik/resources/icons/SollaVik.png")).getImage();
					mainJFrame.setIconImage(image);
					mainJFrame.setVisible(true);
				}
			});

			// Check version ?
			if (Configuration.isCheckVersionOnStartup()) {
				try {
					// The return value is ignored. A check failure only shows a dialog, and the
					// first-start wizard is still displayed.
					Engine.isNewVersionAvailable();
				} catch (DocumentException de) {
					log.error("DocumentException: " + de.getMessage(), de);
					JXErrorPane errorPane = new JXErrorPane();
					errorPane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ApplicationError"), Engine.getI18nMessage("ProblemCheckingVersion"), null, null, de, null, null));
					JXErrorPane.showDialog(null, errorPane);
				} catch (IOException ioe) {
					log.error("IOException: " + ioe.getMessage(), ioe);
					JXErrorPane errorPane = new JXErrorPane();
					errorPane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ApplicationError"), Engine.getI18nMessage("ProblemCheckingVersion"), null, null, ioe, null, null));
					JXErrorPane.showDialog(null, errorPane);
				}
			}

			// Is this application run for the first time ? So display wizard.
			if (Configuration.isFirstStart()) {
				// This is called on the main thread, not on the event dispatch thread.
				mainJFrame.displayWizard();
			}
		} catch (InterruptedException ie) {
			log.error("InterruptedException: " + ie.getMessage(), ie);
			JXErrorPane errorPane = new JXErrorPane();
			errorPane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ApplicationError"), Engine.getI18nMessage("InterruptedException"), null, null, ie, null, null));
			JXErrorPane.showDialog(null, errorPane);
		} catch (InvocationTargetException ite) {
			log.error("InvocationTargetException: " + ite.getMessage(), ite);
			JXErrorPane errorPane = new JXErrorPane();
			errorPane.setErrorInfo(new ErrorInfo(Engine.getI18nMessage("ApplicationError"), Engine.getI18nMessage("InvocationTargetException"), null, null, ite, null, null));
			JXErrorPane.showDialog(null, errorPane);
		}
	}
}
