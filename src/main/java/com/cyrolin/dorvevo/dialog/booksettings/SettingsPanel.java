package com.cyrolin.dorvevo.dialog.booksettings;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.ui.InputFormSupport;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;
import com.cyrolin.dorvevo.wizards2.input.TextFieldConverter;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 *
 * <p>Class: SettingsPanel
 * <p>Description: Extends JPanel to give the SettingsDialog some validation support.
 * <p>
 *
 */
public class SettingsPanel extends JPanel {

    /**
     * All registration and validation goes through this single InputFormSupport. Subclasses reach
     * it only through the protected methods below.
     */
    private final InputFormSupport ifs;

    /**
     * Default constructor.
     *
     * @param resources The DorveVoResources for this application.
     */
    public SettingsPanel(DorveVoResources resources) {
        // The resources are passed straight to the form support. The panel itself keeps no
        // reference to them.
        ifs = new InputFormSupport(resources);
    }

    /**
     * Action listeners are added only to the form support. The panel keeps no action listener list
     * of its own.
     */
    public void addActionListener(ActionListener listener) {
        ifs.addActionListener(listener);
    }

    /**
     * The listener is added both to the panel and to the form support, so it hears bound
     * properties fired by either one. It can therefore receive events from two sources.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        ifs.addPropertyChangeListener(listener);
    }

    /**
     * The named-property variant follows the same rule: it registers on both the panel and the
     * form support.
     */
    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        super.addPropertyChangeListener(propertyName, listener);
        ifs.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removal must mirror adding on both sides. A listener left on either one keeps receiving
     * events.
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        ifs.removePropertyChangeListener(listener);
    }

    /**
     * The named-property variant also removes from both, matching the paired add.
     */
    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        super.removePropertyChangeListener(propertyName, listener);
        ifs.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Method used to check if the current input
     * form is valid.
     *
     * @return The boolean flag indicating if the current form is
     * valid.
     */
    protected boolean formIsValid() {
        // This only delegates. The answer comes entirely from the form support's state.
        return ifs.formIsValid();
    }

    /**
     * Method used to validate the contents of the
     * fields on this SettingsPanel.
     *
     * @return The boolean flag indicating if the current form is
     * valid.
     */
    protected boolean validateForm() {
        // This also only delegates. Which fields are checked depends on what was registered before
        // the call.
        return ifs.validateForm();
    }

    /**
     * Method used to get the value of a registered field.
     *
     * @param fieldName The String field name.
     * @return The Object field value.
     */
    protected Object getFieldValue(String fieldName) {
        // The returned Object is whatever the form support holds for this name, so callers must
        // cast it.
        return ifs.getFieldValue(fieldName);
    }

    /**
     * Method used to register a JTextField as an input
     * field.
     *
     * @param field The JTextField input field.
     * @param fieldLabel The JLabel for the field.
     * @param converter The TextFieldConverter type.
     * @param requireInput The boolean flag that indicates if
     * the field is to be treated as required
     * input.
     */
    protected void registerTextField(JTextField field, JLabel fieldLabel,
            TextFieldConverter<?> converter, boolean requireInput) {

        ifs.registerTextField(field, fieldLabel, converter, requireInput);
    }

    /**
     * Method used to register a password field as
     * an input field.
     *
     * @param field The JPasswordField.
     * @param fieldLabel The JLabel for the field.
     * @param requireInput The boolean flag that indicates if
     * the field is to be treated as required
     * input.
     */
    protected void registerPasswordField(JPasswordField field, JLabel fieldLabel,
            boolean requireInput) {
        ifs.registerPasswordField(field, fieldLabel, requireInput);
    }

    /**
     * Method used to register a NamedButtonGroup as an
     * input field.
     *
     * @param group The ButtonGroup to register as an
     * input control.
     * @param requireInput The boolean flag that indicates if
     * the field is to be treated as required
     * input.
     */
    protected void registerButtonGroup(NamedButtonGroup group, boolean requireInput) {
        ifs.registerButtonGroup(group, requireInput);
    }

    /**
     * Method used to register a JComboBox as an input
     * field.
     *
     * @param box The JComboBox to register.
     * @param boxLabel The JLabel for the box.
     * @param requireInput The boolean flag that indicates if
     * the field is to be treated as required
     * input.
     */
    protected void registerComboBox(JComboBox box, JLabel boxLabel, boolean requireInput) {
        ifs.registerComboBox(box, boxLabel, requireInput);
    }

    /**
     * Method used to register a JButton as an input
     * field.
     *
     * @param button The JButton to register.
     */
    protected void registerInput(JButton button) {
        ifs.registerInput(button);
    }

    /**
     * Method used to register a JCheckBox as an input
     * field.
     *
     * @param box The JCheckBox to register.
     * @param requireInput The boolean flag that indicates if
     * the field is to be treated as required
     * input.
     */
    protected void registerCheckBox(JCheckBox box, boolean requireInput) {
        ifs.registerCheckBox(box, requireInput);
    }

    /**
     * Method used to change the required state
     * of a field during execution.
     *
     * @param fieldName The String field name.
     * @param requireInput The boolean value required.
     */
    protected void setFieldRequired(String fieldName, boolean requireInput) {
        // This lets a panel change at run time whether a field counts as required, without
        // registering it again.
        ifs.setFieldRequired(fieldName, requireInput);
    }

    /**
     * Method used to reset a field.
     *
     * @param fieldName The String field name.
     */
    protected void resetField(String fieldName) {
        ifs.resetField(fieldName);
    }
}
