/*
 * Abstract wizard panel that hands all form input handling to an InputFormSupport built from the
 * application resources. Subclasses register their text fields, spinners, password fields, button
 * groups, combo boxes, check boxes and date pickers through the protected register methods. The
 * panel's validateForm and highlightFields then run the helper's checks over everything
 * registered. Property change listeners are attached to both the panel and the helper, so one
 * listener hears changes from either source.
 */
package com.cyrolin.dorvevo.wizards2;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.ui.InputFormSupport;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;
import com.cyrolin.dorvevo.wizards2.input.TextFieldConverter;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import net.sourceforge.jdatepicker.impl.JDatePickerImpl;

public abstract class FormPanel extends WizardPanel {
  /**
   * Created once in the constructor and used for every input-related call.
   */
  private final InputFormSupport ifs;
  
  public FormPanel(DorveVoResources resources, String name) {
    super(name);
    
    ifs = new InputFormSupport(resources);
  }
  

  
  /**
   * Registers the listener on the panel and on the helper, so form field changes reported by the
   * helper reach it too.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    super.addPropertyChangeListener(listener);
    
    ifs.addPropertyChangeListener(listener);
  }
  
  /**
   * The named variant registers the listener on both the panel and the helper, for that property
   * only.
   */
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    super.addPropertyChangeListener(propertyName, listener);
    
    ifs.addPropertyChangeListener(propertyName, listener);
  }
  
  /**
   * Removal mirrors registration and takes the listener off both the panel and the helper.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    super.removePropertyChangeListener(listener);
    
    ifs.removePropertyChangeListener(listener);
  }
  
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    super.removePropertyChangeListener(propertyName, listener);
    
    ifs.removePropertyChangeListener(propertyName, listener);
  }
  
  /**
   * Action listeners go only to the helper, not to the panel itself.
   */
  public void addActionListener(ActionListener listener) {
    ifs.addActionListener(listener);
  }
  
  public void removeActionListener(ActionListener listener) {
    ifs.removeActionListener(listener);
  }
  
  /**
   * Returns whatever the helper records for the named field; the Component overload looks the
   * field up by its widget instead.
   */
  protected Object getFieldValue(String fieldName) {
    return ifs.getFieldValue(fieldName);
  }
  
  protected Object getFieldValue(Component component) {
    return ifs.getFieldValue(component);
  }
  
  /**
   * Returns the helper's verdict across all registered inputs.
   */
  public boolean validateForm() {
    return ifs.validateForm();
  }

  /**
   * Highlighting is left to the helper, so it only covers fields registered through this class.
   */
  public void highlightFields() {
    ifs.highlightFields();
  }
  
  protected void registerTextField(JTextField field, JLabel fieldLabel,
      TextFieldConverter<?> converter, boolean requireInput) {
    ifs.registerTextField(field, fieldLabel, converter, requireInput);
  }
  
  protected void registerSpinner(JSpinner spinner, JLabel spinnerLabel, boolean requireInput) {
    ifs.registerSpinner(spinner, spinnerLabel, requireInput);
  }


  /**
   * Changes the required flag after registration, looked up by field name; the overload below
   * looks the field up by component.
   */
  protected void setFieldRequired(String fieldName, boolean requireInput) {
    ifs.setFieldRequired(fieldName, requireInput);
  }
  
  protected void setFieldRequired(JComponent field, boolean requireInput) {
    ifs.setFieldRequired(field, requireInput);
  }
  
  protected void registerPasswordField(JPasswordField field, JLabel fieldLabel, boolean requireInput) {
    ifs.registerPasswordField(field, fieldLabel, requireInput);
  }
  
  protected void registerButtonGroup(NamedButtonGroup group, boolean requireInput) {
    ifs.registerButtonGroup(group, requireInput);
  }
  
  /**
   * Buttons are registered without a label or required flag.
   */
  protected void registerInput(JButton button) {
    ifs.registerInput(button);
  }
  
  protected void registerComboBox(JComboBox box, JLabel boxLabel, boolean requireInput) {
    ifs.registerComboBox(box, boxLabel, requireInput);
  }
  
  protected void registerCheckBox(JCheckBox box, boolean requireInput) {
    ifs.registerCheckBox(box, requireInput);
  }
  
  protected void registerDatePicker(JDatePickerImpl picker, JLabel pickerLabel, boolean requireInput) {
    ifs.registerDatePicker(picker, pickerLabel, requireInput);
  }
}
