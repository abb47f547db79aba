package zalbefen;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Displays and manages all aspects of the web service configuration.  The UI
 * is presented as a list of property (key) and values.  Selected properties
 * may be deleted, modified or added.  Changes may be performed in any
 * sequence but only when the {@link #m_applyButton} is pushed are the changes
 * applied to the remote web service.
 *
 */
public class ConfigPanel extends JPanel {

   //===========================================================
   //  CONSTANTS
   //===========================================================

   /** Resources for internationalization */
   private static final ResourceBundle RESOURCES = ResourceBundle.getBundle("zalbefen/ConfigPanel");

   //===========================================================
   //  PRIVATE MEMBER DATA
   //===========================================================
   /** Main user-interface */
   private Monitor m_monitor = null;
   /** Collection of property (key) and values */
   private Properties m_config = new Properties();
   /** Set when configuration changed but not yet applied back to the service */
   private boolean m_dirty = false;

   /**
    * Runs in a background thread and contacts the web service to get a fresh
    * copy of the configuration.  Once the properties have been retrieved the
    * dirty flag is reset to {@code false} and the display refreshed.
    */
   private class ConfigurationReader extends SwingWorker<Properties, Object> {

      /**
       * This runs off the event dispatch thread and must not touch Swing components or m_config.
       */
      protected Properties doInBackground() throws Exception {
         return m_monitor.getWxService().getConfiguration();
      }  // doInBackground

      @Override
      protected void done() {

         try {
            // ***
            // *** Preserve the local 'wxservice.administrator.key' entry.
            // ***
            String adminKey = m_monitor.getConfiguration().getProperty("wxservice.administrator.key", "default");
            // get() rethrows a failure from doInBackground as an ExecutionException. On failure
            // m_config keeps its previous contents and m_dirty is unchanged.
            m_config = get();
            m_config.setProperty("wxservice.administrator.key", adminKey);
            m_dirty = false;
         } catch ( RuntimeException | InterruptedException | ExecutionException severe ) {
            // ***
            // *** Problems communicating with the web service. Display a dialog
            // *** to caution the user.
            // ***
            m_monitor.displayException(severe);
            // The finally block still runs after this return, so the cursor and buttons are always
            // restored.
            return;
         }

         finally {
            refreshDisplay();
         }

      }  // done

   }  // ConfigurationReader

   /**
    * Runs in a background thread and contacts the web service to save changes
    * to the remote configuration.  Once changes have been applied, the
    * {@link #m_dirty} flag is reset to {@code false} and the display
    * refreshed.
    */
   private class ConfigurationWriter extends SwingWorker<Boolean, Object> {

      protected Boolean doInBackground() throws Exception {
         // The whole map is sent, including the locally preserved administrator key entry.
         m_monitor.getWxService().setConfiguration(m_config);
         // Returning false lets done() clear m_dirty through get(). If setConfiguration throws,
         // m_dirty stays true and Apply remains available.
         return false;
      }  // doInBackground

      @Override
      protected void done() {

         try {
            // This runs on the event dispatch thread, so m_dirty is only written there.
            m_dirty = get();
         } catch ( RuntimeException | InterruptedException | ExecutionException severe ) {
            // ***
            // *** Problems communicating with the web service. Display the
            // *** message to the user.
            // ***
            m_monitor.displayException(severe);
            return;
         } finally {
            refreshDisplay();
         }

      }  // done

   }  // ConfigurationWriter

   /**
    * Rebuilds the table from the current configuration so that the display
    * is aligned with the underlying properties.
    */
   private void refreshDisplay() {
      // ***
      // *** Clear the table and reset the data model.
      // ***
      DefaultTableModel model = new DefaultTableModel();
      Set<Object> keys = m_config.keySet();
      String[] header = {RESOURCES.getString("table.header.name"), RESOURCES.getString("table.header.value")};
      model.setColumnIdentifiers(header);
      for ( Object key : keys ) {
         Object[] columns = {key, m_config.get(key)};
         addSortedRow(model, columns);
      }
      m_configTable.setModel(model);
      // The listener is attached only after all rows are in place. Otherwise each insert would
      // fire tableChanged and mark the configuration dirty.
      model.addTableModelListener(new ConfigTableModelListener());

      // ***
      // *** Set the panel back to the default cursor and set the state
      // *** of the buttons.
      // ***
      setCursor(Cursor.getDefaultCursor());
      // Apply is enabled only when the configuration is also dirty.
      setButtonEnabled(true);

   }  // refreshDisplay

   /**
    * Inserts property names into the model in alphabetic order instead of
    * relying on the inherent order of the underlying {@link Properties}
    *
    * @param model receiving the row that is inserted.
    * @param columns collection of object cel values for the row.
    */
   private void addSortedRow(DefaultTableModel model, Object[] columns) {
      // The cast holds because entries reach m_config through setProperty or the service copy,
      // which store String keys.
      String keyString = (String) (columns[0]);
      boolean inserted = false;
      // ***
      // *** Iterate over the row data getting the first index in the list of
      // *** property names/keys that alphabetically appears after this new
      // *** one.
      // ***
      for ( int ii = 0; ii < model.getRowCount(); ii++ ) {
         if ( keyString.compareTo((String) model.getValueAt(ii, 0)) < 0 ) {
            model.insertRow(ii, columns);
            inserted = true;
            break;
         }
      }
      if ( ! inserted ) {
         model.addRow(columns);
      }
   }

   /**
    * Asynchronous web service communications are in-progress and the user must
    * wait for them to conclude.  This method manages the button state.
    *
    * @param enabled <code>true</code> to enable the buttons, <code>false</code> while configuration retrieval or update is in-progress.
    */
   private void setButtonEnabled(boolean enabled) {
      m_deleteButton.setEnabled(enabled);
      m_addButton.setEnabled(enabled);
      m_revertButton.setEnabled(enabled);
      // Apply needs both an idle panel and unapplied changes.
      m_applyButton.setEnabled(enabled && m_dirty);
   }  // setButtonEnabled

   /**
    * This listener class waits for the table model to change, captures the
    * change into the local configuration and marks it as dirty.
    *
    */
   private class ConfigTableModelListener implements TableModelListener {
      public void tableChanged(TableModelEvent e) {

         // Every row in the event range is written back, both the name column and the value
         // column.
         for ( int ii = e.getFirstRow(); ii <= e.getLastRow(); ii++ ) {
            String key = (String) m_configTable.getModel().getValueAt(ii, 0);
            String value = (String) m_configTable.getModel().getValueAt(ii, 1);
            m_config.setProperty(key, value);
         }
         // A renamed property no longer shows its old name in the name column, so names that are
         // not in the table are dropped from the configuration.
         Set<Object> names = new HashSet<Object>();
         for ( int ii = 0; ii < m_configTable.getModel().getRowCount(); ii++ ) {
            names.add(m_configTable.getModel().getValueAt(ii, 0));
         }
         m_config.keySet().retainAll(names);
         m_dirty = true;
         // This re-evaluates the buttons so Apply becomes available now that m_dirty is set.
         setButtonEnabled(true);

      }  // tableChanged
   }  // ConfigTableModelListener

   /**
    * Callback for {@link AddPropertyDialog} to signal the end of the
    * interaction.  If the user pushed OK the {@code propertyAdded} method
    * makes mutations to the {@link ConfigPanel#m_config} class property and
    * if applicable sets the {@link ConfigPanel#m_dirty} flag.  It tells the
    * caller whether or not the dialog should be dismissed:
    * <ul>
    *   <li>If the property key already exists the user is asked to confirm
    *     <ul>
    *       <li>Yes: overwrite the existing property and {@code return true}</li>
    *       <li>No: {@code return false} to keep {@link AddPropertyDialog} around</li>
    *       <li>Otherwise: {@code return true} without changes</li>
    *     </ul>
    *   </li>
    *   <li>If the property does not already exist and the key is not empty,
    *     add it and {@code return true}.</li>
    * </ul>
    * In all cases the display is refreshed.
    */
   private class AddPropertyDialogCallback implements IAddPropertyDialogCallback {

      public boolean propertyAdded(String key, String value) {

         // ***
         // *** Assumption is that the operation succeeded.  Dismiss the dialog.
         // ***
         boolean dismiss = true;

         if ( m_config.containsKey(key) ) {
            String title = RESOURCES.getString("option.title.confirm");
            String message = RESOURCES.getString("option.message.key.exists");
            // CANCEL_OPTION and CLOSED_OPTION match no case. They leave m_config unchanged and
            // still dismiss the dialog.
            switch (JOptionPane.showConfirmDialog(m_monitor, message, title, JOptionPane.YES_NO_CANCEL_OPTION)) {
               case JOptionPane.YES_OPTION:
                  m_dirty = true;
                  m_config.setProperty(key, value);
                  break;

               case JOptionPane.NO_OPTION:
                  // Answering No keeps the dialog open so the user can choose a different name.
                  dismiss = false;
                  break;
            }  // KEY ALREADY EXISTS
         } else if ( key.length() > 0 ) {
            m_dirty = true;
            m_config.setProperty(key, value);
         }

         // The refresh runs on every branch, so the table matches m_config when the dialog closes.
         refreshDisplay();

         return dismiss;

      }  // propertyAdded

      public void operationCanceled() {
         // Cancel also refreshes, re-enabling buttons and restoring the cursor.
         refreshDisplay();
      }

   }  // AddPropertyDialogCallback

    /**
     *  This method is called from within the constructor to initialize the
     * panel's UI components.
     * 
     */
    private void initComponents() {
      // ***
      // *** Instantiate the GUI components that compose this panel.
      // ***
      
      m_scrollPane = new javax.swing.JScrollPane();
      m_configTable = new javax.swing.JTable();
      m_addButton = new javax.swing.JButton();
      m_deleteButton = new javax.swing.JButton();
      m_applyButton = new javax.swing.JButton();
      m_revertButton = new javax.swing.JButton();

      // ***
      // *** Configure the panel.
      // ***
      this.setPreferredSize(new java.awt.Dimension(1000, 540));

      // JPanel's default FlowLayout uses 5 px gaps. 5 + 950 + 5 = 960 fits in 1000, so the buttons
      // wrap below. 5 + 495 + 5 + 25 + 5 = 535 fits in the height of 540.
      m_scrollPane.setPreferredSize(new java.awt.Dimension(950, 495));
      m_scrollPane.setViewportView(m_configTable);

      this.add(m_scrollPane);

      // The mnemonic text must parse as an integer key code, or construction fails with
      // NumberFormatException.
      m_addButton.setMnemonic(Integer.parseInt(ResourceBundle.getBundle("zalbefen/ConfigPanel").getString("button.mnemonic.add")));
      ResourceBundle resources = ResourceBundle.getBundle("zalbefen/ConfigPanel");
      m_addButton.setText(resources.getString("button.text.add"));
      m_addButton.setToolTipText(resources.getString("button.tool.tip.add"));
      m_addButton.setPreferredSize(new Dimension(100, 25));
      m_addButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            m_addButtonActionPerformed(evt);
         }
      });
      this.add(m_addButton);

      m_deleteButton.setMnemonic(Integer.parseInt(ResourceBundle.getBundle("zalbefen/ConfigPanel").getString("button.mnemonic.delete")));
      m_deleteButton.setText(resources.getString("button.text.delete"));
      m_deleteButton.setToolTipText(resources.getString("button.tool.tip.delete"));
      m_deleteButton.setPreferredSize(new Dimension(100, 25));
      m_deleteButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            m_deleteButtonActionPerformed(evt);
         }
      });
      this.add(m_deleteButton);

      m_applyButton.setMnemonic(Integer.parseInt(ResourceBundle.getBundle("zalbefen/ConfigPanel").getString("button.mnemonic.apply")));
      m_applyButton.setText(resources.getString("button.text.apply"));
      m_applyButton.setToolTipText(resources.getString("button.tool.tip.apply"));
      m_applyButton.setPreferredSize(new Dimension(100, 25));
      m_applyButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            m_applyButtonActionPerformed(evt);
         }
      });
      this.add(m_applyButton);

      m_revertButton.setMnemonic(Integer.parseInt(ResourceBundle.getBundle("zalbefen/ConfigPanel").getString("button.mnemonic.revert")));
      m_revertButton.setText(resources.getString("button.text.revert"));
      m_revertButton.setToolTipText(resources.getString("button.tool.tip.revert"));
      m_revertButton.setPreferredSize(new Dimension(100, 25));
      m_revertButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            m_revertButtonActionPerformed(evt);
         }
      });
      this.add(m_revertButton);

    }

    /**
     * Forget what has changed and fetch a fresh copy of the of the
     * service configuration.  The cursor is switched to
     * {@link java.awt.Cursor#WAIT_CURSOR} and the buttons disabled until the
     * worker thread finishes.
     *
     * @param evt event to be processed.
     */
    private void m_revertButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The wait cursor and disabled buttons block another read or write until done() calls
        // refreshDisplay.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setButtonEnabled(false);
        // A SwingWorker runs only once, so each revert creates a new one.
        new ConfigurationReader().execute();
    }

    /**
     * Persist changes into the service configuration.  The cursor is
     * switched to {@link java.awt.Cursor#WAIT_CURSOR} and the buttons
     * disabled until the worker thread finishes.
     *
     * @param evt event to be processed.
     */
    private void m_applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setButtonEnabled(false);
        new ConfigurationWriter().execute();
    }

    /**
     * Pops up a dialog for the user to enter property name and value.  When
     * the dialog is dismissed the configuration display is refreshed and, if
     * confirmed, the property name/value pair is added to the configuration.
     *
     * @param evt method signature for attached event.
     */
    private void m_addButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // ***
        // *** Instantiate and show the property name/value dialog.
        // ***
        AddPropertyDialog addPropertyDialog = new AddPropertyDialog(m_monitor, new AddPropertyDialogCallback(), true);
        // The dialog is modal, so this call returns only after the dialog is disposed.
        addPropertyDialog.setVisible(true);

    }

    /**
     * Deletes all the properties associated with the selected rows from the
     * local configuration and refreshes the display.
     *
     * @param evt event triggering this activity.
     */
    private void m_deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Row indices stay valid across the loop, because only m_config changes here and the table
        // is rebuilt afterwards.
        int[] rows = m_configTable.getSelectedRows();
        for ( int rr : rows ) {
            m_config.remove(m_configTable.getValueAt(rr, 0));
        }
        // An empty selection leaves m_dirty as it was, and an already dirty flag stays set.
        m_dirty = m_dirty || rows.length > 0;
        refreshDisplay();
    }

   /**
    * Constructs the {@code ConfigPanel} configuration panel that will be used
    * to present and manage the dependent web service configuration.
    *
    * @param monitor parent user-interface that manages the services connection.
    */
    public ConfigPanel(Monitor monitor) {
      super();
      m_monitor = monitor;
      initComponents();
      // initComponents must run first, because done() fills m_configTable and sets the button
      // states.
      new ConfigurationReader().execute();
    }

    //===========================================================
    //  PRIVATE CLASS REFERENCES DATA
    //===========================================================
    /** Add button present additional entries to the {@link #m_config} */
    private JButton m_addButton;
    /** Apply button present edited entries in the {@link #m_config} to the web service */
    private JButton m_applyButton;
    /** Grid where properties are shown */
    private JTable m_configTable;
    /** Delete button to remove rows selected in {@link ConfigPanel#m_configTable} */
    private JButton m_deleteButton;
    /** Revert button to re-read properties from the web service */
    private JButton m_revertButton;
    /** Scroll pane to accommodate the potentially long list of properties */
    private JScrollPane m_scrollPane;
}  // ConfigPanel
