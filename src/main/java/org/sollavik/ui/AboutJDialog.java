/*
 * Shows an About dialog with the application name and version, the operating system, Java runtime
 * properties and the user home directory, plus clickable website and blog links. The constructor
 * builds the form with initComponents. Then loadValues overwrites the initial label texts with
 * live values and binds each hyperlink to an OpenHyperlinkAction, which opens its URL in the
 * system browser. The Close button and the Escape key both dispose the dialog. The copy button
 * puts the same product and system values, without the links, on the system clipboard as
 * newline-separated text and confirms with a message box.
 */
package org.sollavik.ui;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.sollavik.engine.Configuration;
import org.sollavik.engine.Engine;

public class AboutJDialog extends javax.swing.JDialog {

  
  // constants
  private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(AboutJDialog.class.getName());

  /**
   * Swing action bound to a JXHyperlink: its NAME value becomes the link text, SHORT_DESCRIPTION
   * becomes its tooltip, and linkUrl is what the browser opens on click.
   */
  private static class OpenHyperlinkAction extends javax.swing.AbstractAction {

    String linkLabel = "";
    String linkUrl = "";

    /**
     * The label and description are stored as action values because setAction copies them onto the
     * hyperlink when loadValues attaches this action.
     */
    public OpenHyperlinkAction(String m_linkLabel, String m_linkUrl, String m_linkDescription) {
      linkLabel = m_linkLabel;
      linkUrl = m_linkUrl;
      super.putValue(Action.NAME, m_linkLabel);
      super.putValue(Action.SHORT_DESCRIPTION, m_linkDescription);
    }

    /**
     * Opens linkUrl only when the platform supports Desktop and its BROWSE action; otherwise the
     * click does nothing and shows no message.
     */
    public void actionPerformed(ActionEvent event) {
      if (Desktop.isDesktopSupported()) {
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.BROWSE)) {
          try {
            // new URI throws URISyntaxException if the URL from the message bundle is malformed,
            // and browse throws IOException if the browser cannot be launched; both cases are
            // logged and reported in the same error pane.
            desktop.browse(new URI(linkUrl));
          } catch (IOException e) {
            log.error("IOException: " + e.getMessage(), e);
            org.jdesktop.swingx.JXErrorPane pane = new org.jdesktop.swingx.JXErrorPane();

            // ErrorInfo takes a title, basic message, detailed message, category, cause, level and
            // state map; only the title, basic message and cause are given here, the rest are
            // null.
            pane.setErrorInfo(new org.jdesktop.swingx.error.ErrorInfo(Engine.getI18nMessage("ApplicationError"), Engine.getI18nMessage("ProblemOpeningWebsite"),
              null, null, e, null, null));
            // A null owner means the error dialog is not tied to the About dialog's window.
            org.jdesktop.swingx.JXErrorPane.showDialog(null, pane);
          } catch (URISyntaxException e) {
            log.error("URISyntaxException: " + e.getMessage(), e);
            org.jdesktop.swingx.JXErrorPane pane = new org.jdesktop.swingx.JXErrorPane();

            pane.setErrorInfo(new org.jdesktop.swingx.error.ErrorInfo(Engine.getI18nMessage("ApplicationError"), Engine.getI18nMessage("ProblemOpeningWebsite"),
              null, null, e, null, null));
            org.jdesktop.swingx.JXErrorPane.showDialog(null, pane);
          }
        }
      }
    }

  }

  /**
   * Creates new form AboutJDialog
   * @param m_parent Frame
   * @param m_modal boolean
   */
  public AboutJDialog(java.awt.Frame m_parent, boolean m_modal) {
    super(m_parent, m_modal);
    // initComponents must run first: it creates the labels, hyperlinks and jButtonClose that
    // loadValues and the Escape binding below dereference.
    initComponents();
    loadValues();
    // escape key should close the dialog
    jButtonClose.registerKeyboardAction(new ActionListener() {

      // The binding is registered on jButtonClose with WHEN_IN_FOCUSED_WINDOW, so Escape fires
      // whenever any component of this dialog has focus, not only the button.
      public void actionPerformed(ActionEvent e) {
        AboutJDialog.this.dispose();
      }
    }, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
   * Fills the value labels from Configuration constants and JVM system properties, replacing the
   * texts set in initComponents; each value is read once, so the dialog shows the state at
   * construction time.
   */
  private void loadValues() {
    // copySettingsToClipboard writes the same product name and version.
    jLabelProductVersionValue.setText(Configuration.APPLICATION_NAME + " " + Configuration.APPLICATION_VERSION);
    // Each System.getProperty call in this method returns null when the key is unset.
    jLabelOperatingSystemValue.setText(System.getProperty("os.name"));

    // setAction replaces the hyperlink text "Website" set in initComponents with the action's
    // NAME, the WebsiteUrlLabel message, and sets the tooltip to WebsiteDescription.
    jXHyperlinkWebsite.setAction(new OpenHyperlinkAction(Engine.getI18nMessage("WebsiteUrlLabel"), Engine.getI18nMessage("WebsiteUrl"), Engine.getI18nMessage("WebsiteDescription")));
    jXHyperlinkBlog.setAction(new OpenHyperlinkAction(Engine.getI18nMessage("BlogUrlLabel"), Engine.getI18nMessage("BlogUrl"), Engine.getI18nMessage("BlogDescription")));

    // These four properties and user.home match the lines that copySettingsToClipboard writes, so
    // a change here should be mirrored there.
    jLabelJavaValue.setText(System.getProperty("java.version"));
    jLabelVMValue.setText(System.getProperty("java.vm.name"));
    jLabelVendorValue.setText(System.getProperty("java.vendor"));
    jLabelJavaHomeValue.setText(System.getProperty("java.home"));
    jLabelHomeDirValue.setText(System.getProperty("user.home"));
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    // Every component is created before any is configured, so the layout code below can refer to
    // all of them.
    jPanelNorth = new javax.swing.JPanel();
    jLabelLogo = new javax.swing.JLabel();
    jPanelCenter = new javax.swing.JPanel();
    jLabelJavaHomeValue = new javax.swing.JLabel();
    jLabelBlog = new javax.swing.JLabel();
    jButtonClose = new javax.swing.JButton();
    jXHyperlinkBlog = new org.jdesktop.swingx.JXHyperlink();
    jLabelProductVersion = new javax.swing.JLabel();
    jXHyperlinkWebsite = new org.jdesktop.swingx.JXHyperlink();
    jLabelOperatingSystem = new javax.swing.JLabel();
    jLabelWebsite = new javax.swing.JLabel();
    jLabelJava = new javax.swing.JLabel();
    jLabelHomeDirValue = new javax.swing.JLabel();
    jLabelVendor = new javax.swing.JLabel();
    jLabelVendorValue = new javax.swing.JLabel();
    jLabelVM = new javax.swing.JLabel();
    jLabelVMValue = new javax.swing.JLabel();
    jLabelJavaHome = new javax.swing.JLabel();
    jLabelJavaValue = new javax.swing.JLabel();
    jLabelHomeDir = new javax.swing.JLabel();
    jLabelOperatingSystemValue = new javax.swing.JLabel();
    jLabelProductVersionValue = new javax.swing.JLabel();
    jButtonCopySettingsToClipboard = new javax.swing.JButton();

    // DISPOSE_ON_CLOSE releases the dialog when the window's close box is used, the same effect as
    // close() and the Escape binding.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    // Loads the i18n bundle for the default locale; getBundle throws MissingResourceException if
    // the bundle is absent, and getString does the same for each missing key used below.
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("org/sollavik/resources/i18n/i18n");
    setTitle(bundle.getString("About"));
    setResizable(false);
    // FlowLayout centres the logo with 5 px horizontal and 10 px vertical gaps.
    jPanelNorth.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 10));

    jLabelLogo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    // The logo path is resolved from the classpath root because it starts with a slash.
    jLabelLogo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/sollavik/resources/images/SollaVikLogo.png"))); // NOI18N
    jPanelNorth.add(jLabelLogo);

    getContentPane().add(jPanelNorth, java.awt.BorderLayout.NORTH);

    // loadValues replaces this text, and the other value-label texts below, with real values right
    // after initComponents returns.
    jLabelJavaHomeValue.setText("JavaHome");

    // Font style 1 is Font.BOLD, so every caption label is bold 11 pt Tahoma, while the value
    // labels keep the default font.
    jLabelBlog.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelBlog.setText(bundle.getString("Blog") + ":");

    jButtonClose.setText(bundle.getString("Close"));
    // Delegates to jButtonCloseActionPerformed, which only calls close().
    jButtonClose.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonCloseActionPerformed(evt);
      }
    });

    // This text is replaced when loadValues calls setAction with the blog action.
    jXHyperlinkBlog.setText("Blog");

    jLabelProductVersion.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelProductVersion.setText(bundle.getString("ProductVersion") + ":");

    jXHyperlinkWebsite.setText("Website");

    jLabelOperatingSystem.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelOperatingSystem.setText(bundle.getString("OperatingSystem") + ":");

    jLabelWebsite.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelWebsite.setText(bundle.getString("Website") + ":");

    jLabelJava.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelJava.setText(bundle.getString("Java") + ":");

    jLabelHomeDirValue.setText("HomeDir");

    jLabelVendor.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelVendor.setText(bundle.getString("Vendor") + ":");

    jLabelVendorValue.setText("Vendor");

    jLabelVM.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelVM.setText(bundle.getString("VM") + ":");

    jLabelVMValue.setText("VM");

    jLabelJavaHome.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelJavaHome.setText(bundle.getString("JavaHome") + ":");

    jLabelJavaValue.setText("Java");

    jLabelHomeDir.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelHomeDir.setText(bundle.getString("HomeDir") + ":");

    jLabelOperatingSystemValue.setText("OS");

    jLabelProductVersionValue.setText("Product Version");

    jButtonCopySettingsToClipboard.setText(bundle.getString("CopySettingsToClipboard"));
    jButtonCopySettingsToClipboard.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonCopySettingsToClipboardActionPerformed(evt);
      }
    });

    // GroupLayout from the swing-layout library arranges jPanelCenter in two columns, with
    // captions on the left and values on the right, and the buttons below them.
    org.jdesktop.layout.GroupLayout jPanelCenterLayout = new org.jdesktop.layout.GroupLayout(jPanelCenter);
    jPanelCenter.setLayout(jPanelCenterLayout);
    // Horizontally, the captions and the values form two leading-aligned parallel groups separated
    // by a related gap. Only jLabelProductVersionValue stretches (307 px preferred, unbounded
    // maximum), which sets the width of the value column. The two buttons sit right-aligned in
    // their own row.
    jPanelCenterLayout.setHorizontalGroup(
      jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanelCenterLayout.createSequentialGroup()
        .addContainerGap()
        .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jPanelCenterLayout.createSequentialGroup()
            .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
              .add(jLabelJava)
              .add(jLabelVM)
              .add(jLabelVendor)
              .add(jLabelJavaHome)
              .add(jLabelHomeDir)
              .add(jLabelWebsite)
              .add(jLabelBlog)
              .add(jLabelOperatingSystem)
              .add(jLabelProductVersion))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
              .add(jLabelHomeDirValue)
              .add(jLabelJavaValue)
              .add(jLabelJavaHomeValue)
              .add(jLabelVendorValue)
              .add(jLabelOperatingSystemValue)
              .add(jXHyperlinkBlog, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
              .add(jXHyperlinkWebsite, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
              .add(jLabelVMValue)
              .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabelProductVersionValue, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE)))
          .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanelCenterLayout.createSequentialGroup()
            .add(jButtonCopySettingsToClipboard)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jButtonClose)))
        .addContainerGap())
    );
    // Vertically, each caption shares a row with its value, baseline-aligned except the two
    // hyperlink rows, which align on trailing edges with the links fixed at 15 px high. The
    // Java/VM rows and the Vendor/Java Home rows are parallel branches, the second offset by 46 px
    // so it lands below the first. The buttons follow a gap preferred at 25 px that can grow.
    jPanelCenterLayout.setVerticalGroup(
      jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanelCenterLayout.createSequentialGroup()
        .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(jLabelProductVersionValue)
          .add(jLabelProductVersion))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
          .add(jXHyperlinkWebsite, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .add(jLabelWebsite))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
          .add(jXHyperlinkBlog, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .add(jLabelBlog))
        .add(6, 6, 6)
        .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(jLabelOperatingSystemValue)
          .add(jLabelOperatingSystem))
        .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jPanelCenterLayout.createSequentialGroup()
            .add(46, 46, 46)
            .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
              .add(jLabelVendor)
              .add(jLabelVendorValue))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
              .add(jLabelJavaHome)
              .add(jLabelJavaHomeValue)))
          .add(jPanelCenterLayout.createSequentialGroup()
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
              .add(jLabelJava)
              .add(jLabelJavaValue))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
              .add(jLabelVM)
              .add(jLabelVMValue))))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(jLabelHomeDir)
          .add(jLabelHomeDirValue))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 25, Short.MAX_VALUE)
        .add(jPanelCenterLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(jButtonClose)
          .add(jButtonCopySettingsToClipboard))
        .addContainerGap())
    );
    // The centre panel fills BorderLayout.CENTER beneath the logo panel in NORTH.
    getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);

    // pack sizes the dialog to its components' preferred sizes; the user cannot resize it
    // afterwards because setResizable(false) was called above.
    pack();
  }//GEN-END:initComponents

private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
  close();
}//GEN-LAST:event_jButtonCloseActionPerformed

/**
 * Called from the copy button's listener set up in initComponents.
 */
private void jButtonCopySettingsToClipboardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCopySettingsToClipboardActionPerformed
  copySettingsToClipboard();
}//GEN-LAST:event_jButtonCopySettingsToClipboardActionPerformed

  /**
   * Close the dialog
   */
  private void close() {
    // Same result as the Escape binding and the window close box.
    dispose();
  }

  private void copySettingsToClipboard() {
    // Builds seven lines joined by \n with no trailing newline, each a fixed English caption
    // followed by the same value loadValues shows, for example "OS: " followed by os.name; the
    // website and blog links are not included.
    String userSettings = "Product version: " + Configuration.APPLICATION_NAME + " " + Configuration.APPLICATION_VERSION + "\n" +
            "OS: " + System.getProperty("os.name") + "\n" +
            "Java: " + System.getProperty("java.version") + "\n" +
            "VM: " + System.getProperty("java.vm.name") + "\n" +
            "Vendor: " + System.getProperty("java.vendor") + "\n" +
            "Java Home: " + System.getProperty("java.home") + "\n" +
            "User Home: " + System.getProperty("user.home");

    // StringSelection offers the text to the clipboard as both string and plain-text flavors.
    StringSelection userSettingsStringSelection = new StringSelection(userSettings);
    // A null ClipboardOwner means no callback is made when another application later replaces the
    // clipboard contents.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(userSettingsStringSelection, null);
    // Confirms with a modal information box owned by this dialog and titled with the application
    // name.
    JOptionPane.showMessageDialog(this, Engine.getI18nMessage("SettingsHaveBeenCopiedToClipboard"), Configuration.APPLICATION_NAME, JOptionPane.INFORMATION_MESSAGE);
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton jButtonClose;
  /**
   * These component fields are created in initComponents; loadValues, the layout code and the
   * Escape binding all rely on them being non-null.
   */
  private javax.swing.JButton jButtonCopySettingsToClipboard;
  private javax.swing.JLabel jLabelBlog;
  private javax.swing.JLabel jLabelHomeDir;
  private javax.swing.JLabel jLabelHomeDirValue;
  private javax.swing.JLabel jLabelJava;
  private javax.swing.JLabel jLabelJavaHome;
  private javax.swing.JLabel jLabelJavaHomeValue;
  private javax.swing.JLabel jLabelJavaValue;
  private javax.swing.JLabel jLabelLogo;
  private javax.swing.JLabel jLabelOperatingSystem;
  private javax.swing.JLabel jLabelOperatingSystemValue;
  private javax.swing.JLabel jLabelProductVersion;
  private javax.swing.JLabel jLabelProductVersionValue;
  private javax.swing.JLabel jLabelVM;
  private javax.swing.JLabel jLabelVMValue;
  private javax.swing.JLabel jLabelVendor;
  private javax.swing.JLabel jLabelVendorValue;
  private javax.swing.JLabel jLabelWebsite;
  private javax.swing.JPanel jPanelCenter;
  private javax.swing.JPanel jPanelNorth;
  private org.jdesktop.swingx.JXHyperlink jXHyperlinkBlog;
  private org.jdesktop.swingx.JXHyperlink jXHyperlinkWebsite;
  // End of variables declaration//GEN-END:variables
}
