package org.sollavik.ui;

import java.awt.Component;
import java.awt.Toolkit;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.MultiSplitLayout;
import org.sollavik.engine.Configuration;

/**
 * To save the position of Windows/Tables/Forms from one execution to another
 */
public class PositionPreferences {

  /**
   * Load the position of the JFrame from a Preference
   */
  public static void loadJFramePosition(javax.swing.JFrame m_jFrame, int m_defaultState, int m_defaultX, int m_defaultY, int m_defaultWidth, int m_defaultHeight) {
    // Each frame keeps its own node under "UI", named after the frame, so frames need distinct,
    // non-null names.
    java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage(Configuration.class).node("UI").node(m_jFrame.getName());

    int state = prefs.getInt("state", m_defaultState);
    int x = prefs.getInt("x", m_defaultX);
    int y = prefs.getInt("y", m_defaultY);
    int width = prefs.getInt("width", m_defaultWidth);
    int height = prefs.getInt("height", m_defaultHeight);

    // A maximized frame restores only its state; its stored bounds are ignored, and the frame
    // keeps whatever bounds it already has.
    if (state == javax.swing.JFrame.MAXIMIZED_BOTH) {
      m_jFrame.setExtendedState(state);
    } else {
      m_jFrame.setBounds(x, y, width, height);
    }
  }

  /**
   * Save the position of the JFrame in a Preference
   */
  public static void saveJFramePosition(javax.swing.JFrame m_jFrame) {
    java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage(Configuration.class).node("UI").node(m_jFrame.getName());

    // The whole extended state is stored, but loading only treats MAXIMIZED_BOTH specially; any
    // other state falls back to the stored bounds.
    prefs.putInt("state", m_jFrame.getExtendedState());
    prefs.putInt("x", m_jFrame.getX());
    prefs.putInt("y", m_jFrame.getY());
    prefs.putInt("width", m_jFrame.getWidth());
    prefs.putInt("height", m_jFrame.getHeight());

  }

  /**
   * Load the position, hidden, width of columns of a JXTable from a Preference
   */
  public static void loadJXTablePosition(JXTable m_jxTable) throws BackingStoreException {
    // Without a saved node for this table, nothing changes and the default column layout stays.
    Preferences prefUI =  Preferences.userNodeForPackage(Configuration.class).node("UI");
    
    // Counts model columns with no saved node; save writes nodes only for visible columns, so
    // these are the ones hidden last time.
    int hiddenColumns = 0;
    
    TableModel tableModel = m_jxTable.getModel();
    assert m_jxTable.getName() != null;
    if(prefUI.nodeExists(m_jxTable.getName())) {
      Preferences prefSave = Preferences.userNodeForPackage(Configuration.class).node("UI").node(m_jxTable.getName());

      // Start to check the position of the columns
      for (int idxColumnModel = 0; idxColumnModel < tableModel.getColumnCount(); idxColumnModel++) {

        // If the preference node exists
        if (prefSave.nodeExists("column".concat(String.valueOf(idxColumnModel)))) {
          Preferences prefColumn = prefSave.node("column".concat(String.valueOf(idxColumnModel)));

          // Get the position that the column should have
          int positionMustBe = prefColumn.getInt("position", -10);

          // If a position has been saved
          if (positionMustBe != -10) {

            // Position of the column
            int positionNow = m_jxTable.convertColumnIndexToView(idxColumnModel);

            // If the column has moved => change it
            if (positionNow != positionMustBe) {
              // moveColumn shifts other columns, so restoring in model order can leave earlier
              // columns off their saved places when positions clash.
              m_jxTable.moveColumn(positionNow, positionMustBe);
            }
          }

          // Position of the column
          int positionForWidth = m_jxTable.convertColumnIndexToView(idxColumnModel);

          // Width that the column should have
          int widthMustBe = prefColumn.getInt("width", -10);

          // Set the width
          if (widthMustBe != -10) {
            TableColumn column = m_jxTable.getColumnModel().getColumn(positionForWidth);

            // If the width has changed => change it
            if (column.getPreferredWidth() != widthMustBe) {
              column.setPreferredWidth(widthMustBe);
            }

          }
        }
        
        else { // If not saved in pref
          hiddenColumns++;
        }
      }
      
      // Set hidden columns
      int nbColumns = m_jxTable.getColumnCount();
      // Hides the last hiddenColumns view columns, e.g. 8 columns with 2 missing hides views 7 and
      // 6. This assumes the unsaved columns end up at the right end.
      for(int i = nbColumns-1; i > nbColumns-1 -hiddenColumns ; i--) {
        m_jxTable.getColumnExt(i).setVisible(false);
      }
    }
     
  }

  /**
   * Save the position, hidden, width of columns of a JXTable in a Preference
   */
  public static void saveJXTablePosition(JXTable m_jxTable) throws BackingStoreException {
    assert m_jxTable.getName() != null;
    
    // Old column nodes are removed first, so a column hidden now leaves no node and is counted as
    // hidden on the next load.
    Preferences prefSave = Preferences.userNodeForPackage(Configuration.class).node("UI").node(m_jxTable.getName()); 
    
    // Children delete
    for (String s: prefSave.childrenNames()) {
      prefSave.node(s).removeNode();
    }
    
    // Visible columns
    for (int idxColumnView = 0; idxColumnView < m_jxTable.getColumnCount(); idxColumnView ++) {
      int idxColumnModel = m_jxTable.convertColumnIndexToModel(idxColumnView);
      
      // Nodes are keyed by model index, so the load side finds each column again whatever its
      // current view position.
      Preferences prefColumn = prefSave.node("column".concat(String.valueOf(idxColumnModel)));
      
      // Position
      prefColumn.putInt("position", idxColumnView);

      // Width
      prefColumn.putInt("width", m_jxTable.getColumnModel().getColumn(idxColumnView).getWidth());
      
      prefColumn.putInt("index", idxColumnModel);
    }

  }

  /**
   * Load components order of JXMultiSplitPane
   */
  public static void loadJXMultiSplitPaneLayout(JXMultiSplitPane m_jxMultiSplitPane, String m_layoutDefinition,
          String m_propertiesFilePath) {
    MultiSplitLayout.Node model;

    // XML Parsing
    XMLDecoder xmlDecoder = null;
    try {
      // Any failure here, such as a missing file, unreadable XML or a wrong type, falls back to
      // the default layout definition.
      xmlDecoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(m_propertiesFilePath)));

      model = (MultiSplitLayout.Node) xmlDecoder.readObject();

      m_jxMultiSplitPane.getMultiSplitLayout().setModel(model);
      // Floating dividers are turned off only for a layout read from the file; the fallback path
      // leaves the setting unchanged.
      m_jxMultiSplitPane.getMultiSplitLayout().setFloatingDividers(false);

      xmlDecoder.close();

    } catch (Exception e) {
      if (xmlDecoder != null) {
        xmlDecoder.close();
      }
      model = MultiSplitLayout.parseModel(m_layoutDefinition);
      m_jxMultiSplitPane.getMultiSplitLayout().setModel(model);
    }
  }

  /**
   * Save old position of components from JXMultiSplitPane
   */
  public static void saveJXMultiSplitPaneLayout(JXMultiSplitPane m_jxMultiSplitPane, String m_propertiesFilePath) throws FileNotFoundException {
    XMLEncoder xmlEncoder;

    // Overwrites any existing file; the stream is not closed if writeObject throws.
    xmlEncoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(m_propertiesFilePath)));

    MultiSplitLayout.Node model = m_jxMultiSplitPane.getMultiSplitLayout().getModel();

    xmlEncoder.writeObject(model);

    xmlEncoder.close();

  }

  /**
   * Centering the component in the middle of the screen
   */
  public static void centerComponentOnScreen(Component m_comp) {
    // Uses the component's current size, so call after it has been sized, e.g. 1280x800 screen and
    // 400x300 window gives (440, 250).
    m_comp.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - m_comp.getSize().width) / 2, ((Toolkit.getDefaultToolkit().getScreenSize().height - m_comp.getSize().height) / 2));
  }
}
