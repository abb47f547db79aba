package zalbefen;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * This is GUI component that prompts the user for a property name and value.
 * It cooperates with {@link ConfigPanel} to provide functionality for the
 * configuration panel.
 *
 */
public class AddPropertyDialog extends JDialog {

   //===========================================================
   //  INSTANCE PROPERTIES
   //===========================================================
   /** Callback interface for requesting outcome or dismissal */
   private IAddPropertyDialogCallback m_callback = null;

   //===========================================================
   //  PRIVATE MEMBER DATA
   //===========================================================
   /**
    *  Private class that listens to the ESC key and dismisses the dialog.
    */
   private class EscapeActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent actionEvent)
      {
         // Escape closes the dialog with dispose() alone, so neither callback method runs on this
         // path.
         dispose();
      }
   }
   
   /**
    * Constructs a new {@code AddPropertyDialog} dialog.
    *
    * @param parent composing Frame for this modal dialog.
    * @param callback for requesting operation outcome of {@code AddPropertyDialog}.
    * @param modal if the dialog is modeless or modal
    */
   public AddPropertyDialog(Frame parent, IAddPropertyDialogCallback callback, boolean modal) {
      // When modal is true, setVisible(true) blocks the caller until the dialog is disposed.
      super(parent, modal);
      initComponents();
      // This runs after initComponents because pack() has to fix the dialog size before it can be
      // centred on the parent.
      setLocationRelativeTo(parent);

      // ***
      // *** Add the ESCAPE key handler to dismiss dialog.
      // ***
      JRootPane root = m_addPropertyPanel.getRootPane();
      // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever field or button has focus.
      KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      root.registerKeyboardAction(new EscapeActionListener(), stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
      // The default button lets Enter in either text field trigger OK.
      root.setDefaultButton(m_okButton);
      // The callback must be non-null, because the OK and Cancel handlers call it without a check.
      m_callback = callback;
   }

   /**
    *  This method is called from within the constructor to initialize the
    *  dialog's UI components.
    */
   private void initComponents() {
      // ***
      // *** Instantiate the GUI components that compose this panel.
      // ***
      m_addPropertyPanel = new JPanel();
      m_propertyNameLabel = new JLabel();
      m_propertyNameField = new JTextField();
      m_propertyValueLabel = new JLabel();
      m_propertyValueField = new JTextField();
      m_okButton = new JButton();
      m_cancelButton = new JButton();
      // A key missing from this bundle throws MissingResourceException during construction.
      ResourceBundle resources = ResourceBundle.getBundle("zalbefen/AddPropertyDialog");

      // ***
      // *** Configure the AddPropertyDialog dialog properties.
      // ***
      setTitle(resources.getString("dialog.title"));
      setResizable(false);
      getContentPane().setLayout(new FlowLayout());

      // ***
      // *** Configure the action panel properties.
      // ***
      m_addPropertyPanel.setPreferredSize(new Dimension(500, 100));
      // Each row is 5 + 130 label + 5 + 350 field + 5 = 495 px, which fits in 500. Each label sits
      // beside its field and the next label wraps. Rows of 19, 19 and 25 px with 10 px gaps end at
      // y = 93, inside the height of 100.
      m_addPropertyPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 10));

      // ***
      // *** Configure the label for the property name.
      // ***
      m_propertyNameLabel.setLabelFor(m_propertyNameField);
      m_propertyNameLabel.setText(resources.getString("label.property.name"));
      m_propertyNameLabel.setPreferredSize(new Dimension(130, 14));
      m_addPropertyPanel.add(m_propertyNameLabel);

      // ***
      // *** Configure the text field for the property name.
      // ***
      m_propertyNameField.setPreferredSize(new Dimension(350, 19));
      m_addPropertyPanel.add(m_propertyNameField);

      // ***
      // *** Configure the label for the property value.
      // ***
      m_propertyValueLabel.setLabelFor(m_propertyValueField);
      m_propertyValueLabel.setText(resources.getString("label.property.value"));
      m_propertyValueLabel.setPreferredSize(new Dimension(130, 14));
      m_addPropertyPanel.add(m_propertyValueLabel);

      // ***
      // *** Configure the text field for the property value.
      // ***
      m_propertyValueField.setPreferredSize(new Dimension(350, 19));
      m_addPropertyPanel.add(m_propertyValueField);

      // ***
      // *** Configure the OK button.
      // ***
      m_okButton.setMnemonic(Integer.parseInt(ResourceBundle.getBundle("zalbefen/AddPropertyDialog").getString("button.mnemonic.ok")));
      m_okButton.setText(resources.getString("button.text.ok"));
      m_okButton.setPreferredSize(new Dimension(100, 25));
      m_okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            OkButtonActionPerformed(evt);
         }
      });
      m_addPropertyPanel.add(m_okButton);

      // ***
      // *** Configure the Cancel button.
      // ***
      m_cancelButton.setMnemonic(Integer.parseInt(ResourceBundle.getBundle("zalbefen/AddPropertyDialog").getString("button.mnemonic.cancel")));
      m_cancelButton.setText(resources.getString("button.text.cancel"));
      m_cancelButton.setPreferredSize(new Dimension(100, 25));
      m_cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            CancelButtonActionPerformed(evt);
         }
      });
      m_addPropertyPanel.add(m_cancelButton);
      getContentPane().add(m_addPropertyPanel);

      // ***
      // *** Size the dialog to fit the components that were added.
      // ***
      pack();
    }

  /**
    *  This method handles the Cancel button action event.  It notifies the
    *  callback of the cancellation and disposes of this
    *  <code>AddPropertyDialog</code>.
    *
    * @param evt triggering this button action event.
    */
   private void CancelButtonActionPerformed(ActionEvent evt) {
      // The callback is told before disposal so it can refresh the panel while the dialog still
      // exists.
      m_callback.operationCanceled();
      dispose();
   }

   /**
    *  This method handles the action event that is triggered when the OK
    *  button is pushed.  It passes the entered name and value to the callback
    *  and disposes of the dialog if the callback asks for it to be dismissed.
    *
    * @param evt triggering the button action.
    */
   private void OkButtonActionPerformed(ActionEvent evt) {
      // The dialog stays open when the callback returns false, so the user can change the name and
      // press OK again.
      if ( m_callback.propertyAdded(m_propertyNameField.getText(), m_propertyValueField.getText()) )
        dispose();
   }

    //===========================================================
    //  PRIVATE CLASS REFERENCES DATA
    //===========================================================
   /** Primary panel with action components */
   private JPanel m_addPropertyPanel;
   /** Cancel button for the add property panel */
   private JButton m_cancelButton;
   /** Label for {@link #m_propertyNameField}, the property key/name */
   private JLabel m_propertyNameLabel;
   /** Label for {@link #m_propertyValueField}, the property value */
   private JLabel m_propertyValueLabel;
   /** Ok button for the add property panel */
   private JButton m_okButton;
   /** Text field to get the property name/key */
   private JTextField m_propertyNameField;
   /** Text field to get the value for the property name/key */
   private JTextField m_propertyValueField;
} // AddPropertyDialog
