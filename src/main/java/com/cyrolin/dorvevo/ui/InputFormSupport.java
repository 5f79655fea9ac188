package com.cyrolin.dorvevo.ui;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.wizards2.BalloonManager;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;
import com.cyrolin.dorvevo.wizards2.input.TextFieldConverter;
import com.cyrolin.dorvevo.wizards2.input.TextFieldException;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import net.sourceforge.jdatepicker.impl.JDatePickerImpl;
import net.sourceforge.jdatepicker.impl.UtilDateModel;

/**
 * An input form consists of fields, each representing data to be input or captured by the
 * application. This class performs data input validation and provides hooks and support for
 * communicating input errors to users and marking/highlighting those fields that require input.
 * A field is highlighted when focus moves from it to a different field (or to a component that is
 * not a field) while the field is invalid, or when the form is validated.
 * <p>
 * Designed as a helper-class, this class also aggregates {@link JButton}s called {@code inputs}
 * (e.g., buttons GO, Submit, etc.).
 * </p>
 * <p>
 * Each input form defines the following:
 * <ul>
 * <li>Fields - Data fields the application accepts from application users.</li>
 * <li>Required Fields - The subset of fields that are required (not optional) for the form to be
 * complete.</li>
 * <li>Highlighted Fields - The subset of fields that are invalid. Either user input is missing or
 * does not match the specified field format.</li>
 * <li>Input Messages - Messages associated with invalid input fields.</li>
 * <li>Extra Charge Messages - Messages associated with input fields that if specified will incur
 * additional charges.</li>
 * <li>JComponents - The complete set of Swing components managed by the form. <i>Only components
 * that are part of the form ought to be added. Unrelated components ought to be avoided as they can
 * lead to unexpected behavior (ActionEvent, FocusEvent, DocumentEvent, and ChangeEvent handling are
 * all managed by this class).</i></li>
 * </ul>
 * </p>
 * <p>
 * Inputs are a sequence of {@code JButton}s treated as form submissions. Any {@code ActionListener}
 * added to this class is added to each Input registered with this class, including Inputs
 * registered after the listener was added.
 * </p>
 */
public class InputFormSupport
    implements
        ActionListener,
        ChangeListener,
        DocumentListener,
        FocusListener {
  /** Value associated with an aggregated button. The value property is a {@link Object}. */
  public static final String VALUE = "value";

  /** Resources to manage icons and other UI functions. */
  private final DorveVoResources resources;

  /** Fields in the input form. Each field is rendered as a component in the user interface. */
  private final List<JComponent> fields = Lists.newArrayList();

  /** Button components defined for the input form. */
  private final List<JButton> inputs = Lists.newArrayList();

  /** Listeners who listen to action events generated in the input form. */
  private final EventListenerList inputListeners = new EventListenerList();

  /** Fields that convert Object values to String values and String values Objects. */
  private final Map<JTextComponent, TextFieldConverter<?>> textFieldConverters =
      Maps.newHashMap();

  // Collection of all labels associated with fields - to be highlighted where associated fields
  // fail to meet requirements specified for the field.
  private final Map<JComponent, JLabel> fieldLabels = Maps.newHashMap();

  // Fields required in the input form in order for the form to be consummated.
  private final Set<String> requiredFields = Sets.newHashSet();

  // Fields currently highlighted, meaning the state of the field fails to meet requirements.
  private final Set<String> highlightedFields = Sets.newHashSet();

  // Values associated with each field.
  private final Map<String, Object> fieldValues = Maps.newHashMap();

  /** Messages to be used by the application to inform input errors on a field. */
  private final Map<String, String> fieldInputMessages = Maps.newHashMap();

  /**
   * Messages to be used by the application to inform form consumers (end users) that entering input
   * information for the field in question incurs charges.
   */
  private final Map<String, String> fieldExtraChargeMessages = Maps.newHashMap();

  /** Property change support. */
  private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

  // Warning balloons for highlighted fields.
  private final BalloonManager warnings;

  // Charge balloons for highlighted fields.
  private final BalloonManager charges;

  /**
   * Creates a new input form helper class.
   * @param resources
   *          high-level resources to manage icons and other UI functions.
   * @throws NullPointerException
   *           if resources is null.
   */
  public InputFormSupport(DorveVoResources resources) {
    // checkNotNull returns its argument, so a null resources object fails here, before any icon
    // lookup.
    this.resources = Preconditions.checkNotNull(resources);

    Icon trigger = resources.getIcon(DorveVoResources.DorveVoIcon.Go, DorveVoResources.IconSize.Small);
    Icon warning = resources.getIcon(DorveVoResources.DorveVoIcon.Caution, DorveVoResources.IconSize.Small);
    Icon error = resources.getIcon(DorveVoResources.DorveVoIcon.Stop, DorveVoResources.IconSize.Small);

    Icon money = resources.getIcon(DorveVoResources.DorveVoIcon.Money, DorveVoResources.IconSize.Small);

    warnings = new BalloonManager(warning, error);
    charges = new BalloonManager(warning, error);
  }

  /**
   * Registers a new action listener to handle action events generated on the inputs of this input
   * form. The listener is added to every registered input button.
   * @param listener
   *          an ActionListener to be notified when action events generated on the inputs of the
   *          input form occur.
   */
  public void addActionListener(ActionListener listener) {
    // Listeners are kept so that inputs registered later receive them too. EventListenerList
    // allows duplicates, so adding a listener twice delivers each event twice.
    inputListeners.add(ActionListener.class, listener);
    for (JButton input : inputs)
      input.addActionListener(listener);
  }

  /**
   * Removes an action listener from this form and from every registered input button.
   * @param listener
   *          listener to be removed.
   */
  public void removeActionListener(ActionListener listener) {
    inputListeners.remove(ActionListener.class, listener);
    for (JButton input : inputs)
      input.removeActionListener(listener);
  }

  /**
   * Registers a PropertyChangeListener on the input form. On each input form property change,
   * listeners are notified. Note that this mechanism applies only to field-level properties defined
   * in the input form.
   * @param listener
   *          a PropertyChangeListener to be notified when property change events generated on field
   *          components of the input form occur.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(listener);
  }

  /**
   * Registers a PropertyChangeListener to listen for specific PropertyChangeEvent events occurring
   * on the target property. Property changes are not set up for other properties.
   * @param propertyName
   *          name of the property to listen on.
   * @param listener
   *          the PropertyChangeListener to be added.
   */
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(propertyName, listener);
  }

  /**
   * Removes a property change listener.
   * @param listener
   *          PropertyChangeListener to be removed.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(listener);
  }

  /**
   * Removes a PropertyChangeListener on a specific property.
   * @param propertyName
   *          name of the property to listen on.
   * @param listener
   *          PropertyChangeListener to be removed.
   */
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(propertyName, listener);
  }

  /**
   * Identifies whether the component {@code component} supplied as a parameter is part of the input
   * form.
   * @param component
   *          component to evaluate.
   * @return true if the component is a field on the input form; false, otherwise.
   */
  private boolean isField(Component component) {
    // Membership uses List.contains over the registered components. Each radio button is
    // registered on its own, so any button of a group counts as a field.
    return fields.contains(component);
  }

  /**
   * For most components, returns the name of the component, which depicts the input field
   * represented by the component. Components registered as fields in an input form are expected
   * <b>always</b> to have a name. For example, e-mail address, phone number, credit card number.
   * <p>
   * For JRadioButton fields, button group names serve as the field names.
   * @param component
   *          component for which the field name is sought.
   * @return the name of the field; {@code null}, if component is null.
   */
  private String getFieldName(Component component) {
    String fieldName = null;

    if (component != null)
      if (JRadioButton.class.equals(component.getClass()))
        fieldName =
            ((NamedButtonGroup) ((DefaultButtonModel) ((JRadioButton) component).getModel())
                .getGroup()).getName();
      else
        fieldName = component.getName();

    return fieldName;
  }

  /**
   * Returns the value of the field {@code fieldName} supplied as a parameter. An example of a field
   * in the case of an e-commerce application may be the text field containing a credit card number
   * entered by an end user.
   * <p>
   * The field name of each component in the input form is tested against the fieldName specified to
   * find the matching JComponent; and its value is reported.
   * </p>
   * @param fieldName
   *          name of the field in this form for which the value is sought.
   * @return the {@link Object} value of the requested field; {@code null} if no such field exists.
   */
  public Object getFieldValue(String fieldName) {
    JComponent field =
        Iterables.find(fields, new Predicate<JComponent>() {
          @Override
          public boolean apply(JComponent component) {
            String name = getFieldName(component);
            return name != null && name.equals(fieldName);
          }
        }, null);
    // For a radio group the first registered button with the name is found, and its value is the
    // selection of the whole group. An unknown name returns null, the same as a field that has no
    // value.
    return field != null ? getFieldValue(field) : null;
  }

  /**
   * Returns the value of the field represented by the component supplied as a parameter.
   * @param component
   *          component in the this form for which the value is sought. Components of types not
   *          handled by this form return a value of {@code null}.
   * @return the {@link Object} value of the field represented by the component.
   */
  public Object getFieldValue(Component component) {
    Object value = null;

    // The component must not be null. Every branch below compares exact classes. JPasswordField
    // extends JTextField, so the exact test is what keeps password fields out of the text branch.
    // A subclass of any listed type, such as a JFormattedTextField, matches no branch and yields
    // null.
    Class<?> componentClass = component.getClass();

    // Radio button groups are represented by a "virtual" component, i.e., the NamedButtonGroup
    // object; the value of the field is the value of the selected button in the group.
    if (JRadioButton.class.equals(componentClass)) {
      ButtonGroup group = ((DefaultButtonModel) ((JRadioButton) component).getModel()).getGroup();
      // getSelection is null when no button in the group is selected; no model then equals it and
      // the value stays null. A selected button that has no VALUE client property also yields
      // null, so a required group then counts as unselected.
      ButtonModel selectedModel = group.getSelection();
      Enumeration<AbstractButton> elements = group.getElements();
      AbstractButton button;
      while (elements.hasMoreElements()) {
        button = elements.nextElement();
        if (button.getModel().equals(selectedModel)) {
          value = button.getClientProperty(VALUE);
          break;
        }
      }
    } else if (JCheckBox.class.equals(componentClass)) {
      // A checkbox represents a boolean, i.e., yes/no, true/false, field. If the box has not been
      // checked, the value returned by the field is false.
      value = ((JCheckBox) component).isSelected();
    } else if (JTextField.class.equals(componentClass)) {
      String text = ((JTextField) component).getText();
      TextFieldConverter<?> converter = textFieldConverters.get(component);
      if (converter != null) {
        try {
          value = converter.textToType(text);
        } catch (TextFieldException e) {
          // Unconvertible text leaves the value null.
        }
      } else
        value = Strings.isNullOrEmpty(text) ? null : text;
    } else if (JPasswordField.class.equals(componentClass)) {
      char[] password = null;
      TextFieldConverter<?> converter = textFieldConverters.get(component);
      if (converter != null) {
        try {
          // The converted result is not kept; the converter only decides whether the password
          // array is returned or the value stays null.
          textFieldConverters.get(component).textToType(
              ((JPasswordField) component).getText());
          password = ((JPasswordField) component).getPassword();
        } catch (TextFieldException e) {
          // Unconvertible text leaves the value null.
        }
      } else
        password = ((JPasswordField) component).getPassword();
      // An empty password yields null, like empty text in a text field, so a required password
      // field is valid only with at least one character.
      value = password != null && password.length > 0 ? password : null;
    } else if (JComboBox.class.equals(componentClass)) {
      value = ((JComboBox) component).getSelectedItem();
    } else if (JDatePickerImpl.class.equals(componentClass)) {
      value = ((UtilDateModel) ((JDatePickerImpl) component).getJDateInstantPanel().getModel()).getValue();
    } else if (JSpinner.class.equals(componentClass)) {
      JSpinner spinner = (JSpinner) component;
      try {
        // commitEdit moves text typed in the editor but not yet committed into the model, so the
        // value read matches what the field shows. The model value is read only when the commit
        // parses; unparseable text leaves the value null.
        spinner.commitEdit();
        value = spinner.getValue();
      } catch (ParseException pe) {
        value = null;
      }
    }
    return value;
  }

  /**
   * Validates the input provided in the field represented by Component {@code component}.
   * @param component
   *          component to be evaluated.
   * @return true if the input in the field represented by the component supplied as a parameter is
   *         valid; false, otherwise.
   */
  private boolean isValid(Component component) {
    boolean isValid = true;

    Class<?> componentClass = component.getClass();
    if (JRadioButton.class.equals(componentClass)) {
      // A required button group is valid once one of its buttons is selected.
      boolean isRequired = isRequired(component);

      Object value = getFieldValue(component);

      isValid = (!isRequired || (isRequired && value != null));
    } else if (JTextField.class.equals(componentClass)) {
      boolean isRequired = isRequired(component);

      boolean hasConverter = textFieldConverters.get((JTextField) component) != null;

      // Determines if the running application user has typed text in the field.
      boolean isEmpty = Strings.isNullOrEmpty(((JTextField) component).getText());

      Object value = getFieldValue(component);

      // Worked cases for a text field. Required with a converter and text "abc" that fails to
      // convert is invalid. Required without a converter and empty text is invalid. Optional with
      // a converter and empty text is valid, but optional with a converter and "abc" failing
      // conversion is invalid. Optional without a converter is always valid.
      if (isRequired && hasConverter && value == null)
        isValid = false;
      else if (isRequired && !hasConverter && isEmpty)
        isValid = false;
      else if (!isRequired && hasConverter && !isEmpty && value == null)
        isValid = false;
      else
        isValid = true;
    } else if (JPasswordField.class.equals(componentClass)) {
      boolean isRequired = isRequired(component);

      Object value = getFieldValue(component);

      isValid = (!isRequired || (isRequired && value != null));
    } else if (JComboBox.class.equals(componentClass)) {
      boolean isRequired = isRequired(component);
      Object value = getFieldValue(component);
      isValid = (!isRequired || (isRequired && value != null));
    } else if (JCheckBox.class.equals(componentClass)) {
      boolean isRequired = isRequired(component);
      Boolean value = (Boolean) getFieldValue(component);
      // getFieldValue always returns a Boolean for a check box, so the unboxing cannot fail. A
      // required box is valid only when checked.
      isValid = (!isRequired || (isRequired && value));
    } else if (JDatePickerImpl.class.equals(componentClass)) {
      boolean isRequired = isRequired(component);
      Object value = getFieldValue(component);
      isValid = (!isRequired || (isRequired && value != null));
    } else if (JSpinner.class.equals(componentClass)) {
      boolean isRequired = isRequired(component);
      Object value = getFieldValue(component);
      isValid = (!isRequired || (isRequired && value != null));
    }
    // Component types not matched above stay valid, so they are never highlighted.
    return isValid;
  }

  /**
   * Tests whether the field represented by this component is required.
   * @param component
   *          component to be tested.
   * @return {@code true} if component represents a field that is required; {@code false},
   *         otherwise.
   */
  private boolean isRequired(Component component) {
    // Requirement is looked up by field name, not by component, so components sharing a name share
    // one required flag. The name is captured at registration, so it must be set before a field is
    // registered.
    return Iterables.find(requiredFields, Predicates.equalTo(getFieldName(component)), null) != null;
  }

  /**
   * Aggregates all field validations into a single test for validation. Highlights every invalid
   * field, then requests focus for the first highlighted field found, or shows its warning balloon
   * if it already has focus.
   * @return true if no highlighted field was found; false, otherwise.
   */
  public boolean validateForm() {
    highlightFields();
    JComponent shouldGainFocus = null;
    // Fields are scanned in registration order, and the search stops at the first highlighted one.
    // For a radio group the identity component is its first button.
    for (JComponent field : fields)
      if (isHighlighted(field)) {
        shouldGainFocus = getIdentityComponent(field);
        break;
      }

    boolean formIsValidated = true;
    if (shouldGainFocus != null) {
      formIsValidated = false;
      // requestFocusInWindow on the component that already owns focus produces no focusGained
      // event, so the balloon that focusGained would show is displayed directly.
      if (shouldGainFocus.isFocusOwner())
        displayWarningBalloon(shouldGainFocus);
      else
        shouldGainFocus.requestFocusInWindow();
    }
    return formIsValidated;
  }

  /**
   * Aggregates all field validations into a single test for validation. Unlike the
   * {@link #validateForm()} method, this method does not set focus to or show a warning balloon on
   * any invalid field.
   * @return true if all form fields are valid; false, otherwise.
   */
  public boolean formIsValid() {
    // Although this method moves no focus, it still recolors labels and updates highlightedFields
    // for every field.
    highlightFields();
    boolean formIsValid = true;
    for (JComponent field : fields)
      if (isHighlighted(field)) {
        formIsValid = false;
        break;
      }
    return formIsValid;
  }

  /**
   * Designates the identity component for the component passed as the parameter. For check boxes,
   * text fields, password fields, combo boxes, date pickers and spinners, this is the component
   * itself. In the
   * case of button groups, the first element of the button group is returned.
   * @param component
   *          input form component for which the identity element is sought.
   * @return the identity component; {@code null} for other component types.
   */
  private JComponent getIdentityComponent(JComponent component) {
    JComponent identityComponent = null;
    Class<?> componentClass = component.getClass();
    if (JRadioButton.class.equals(componentClass)) {
      ButtonGroup group = ((DefaultButtonModel) ((JRadioButton) component).getModel()).getGroup();
      Enumeration<AbstractButton> elements = group.getElements();
      // For a radio group this is the first button, which registerButtonGroup makes focusable so
      // that focus can be moved there. A group with no buttons yields null, and so do types not
      // listed.
      identityComponent = elements.hasMoreElements() ? elements.nextElement() : null;
    } else if (JCheckBox.class.equals(componentClass)
        || JTextField.class.equals(componentClass)
        || JPasswordField.class.equals(componentClass)
        || JComboBox.class.equals(componentClass)
        || JDatePickerImpl.class.equals(componentClass)
        || JSpinner.class.equals(componentClass))
      identityComponent = component;
    return identityComponent;
  }

  /**
   * Updates the UI components representing the input fields in this form to highlight invalid input
   * fields.
   */
  public void highlightFields() {
    for (JComponent field : fields)
      setHighlighted(field, !isValid(field));
  }

  /**
   * Tests whether the field represented by this component is highlighted.
   * @param component
   *          component to be tested.
   * @return {@code true} if component represents a field currently highlighted; {@code false},
   *         otherwise.
   */
  private boolean isHighlighted(Component component) {
    // Highlighting is also tracked by name, so all buttons of a radio group share one highlight
    // state.
    return Iterables.find(highlightedFields, Predicates.equalTo(getFieldName(component)), null) != null;
  }

  /**
   * Sets the field represented by this component to highlighted or not highlighted, depending on
   * the value passed as a parameter. Highlighted fields have their label colored red; others black.
   * @param component
   *          component in the model to set or reset as highlighted.
   * @param highlighted
   *          true, if the field represented by this component is to be highlighted; false,
   *          otherwise.
   */
  private void setHighlighted(Component component, boolean highlighted) {
    setLabelColor(component, highlighted ? Color.RED : Color.BLACK);
    // Because the highlight is recorded by name, marking one radio button marks its whole group.
    if (highlighted)
      highlightedFields.add(getFieldName(component));
    else
      highlightedFields.remove(getFieldName(component));
  }

  /**
   * Updates the label color for this component.
   * @param component
   *          component for which the label is required.
   * @param color
   *          label color to set in the label associated with this component.
   * @throws NullPointerException
   *           if component is null.
   */
  private void setLabelColor(Component component, Color color) {
    Class<?> componentClass = component.getClass();
    if (JRadioButton.class.equals(componentClass)) {
      // Radio buttons and check boxes carry their own text and have no entry in fieldLabels, so
      // their foreground is colored instead. The other types color their registered label, and a
      // null label is skipped.
      ButtonGroup group = ((DefaultButtonModel) ((JRadioButton) component).getModel()).getGroup();
      Enumeration<AbstractButton> elements = group.getElements();
      while (elements.hasMoreElements())
        elements.nextElement().setForeground(color);
    } else if (JCheckBox.class.equals(componentClass)) {
      ((JCheckBox) component).setForeground(color);
    } else if (JTextField.class.equals(componentClass)
        || JPasswordField.class.equals(componentClass)
        || JComboBox.class.equals(componentClass)
        || JDatePickerImpl.class.equals(componentClass)
        || JSpinner.class.equals(componentClass)) {
      JLabel label = fieldLabels.get(component);
      if (label != null)
        label.setForeground(color);
    }
  }

  /**
   * Handles field actions. When a field such as a radio button or checkbox is activated or a
   * combobox selection is changed, the value represented by that field may change. The previous and
   * current values of this field are recorded and a PropertyChangeEvent for the field is fired.
   * When the input error on a highlighted field is cured, the field is unhighlighted and its
   * balloons are hidden.
   * @param event
   *          {@code ActionEvent} occurring at the field level.
   */
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    if (source instanceof Component && isField((Component) source)) {
      Component component = (Component) source;
      String fieldName = getFieldName(component);
      // The old value is read before the new one is stored, so listeners see the previously
      // recorded value. A field never recorded before reports null as its old value.
      // PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
      Object oldValue = fieldValues.get(fieldName);
      Object newValue = getFieldValue(component);
      pcs.firePropertyChange(fieldName, oldValue, newValue);
      fieldValues.put(fieldName, newValue);
      // Action events only clear a highlight once the input is valid again; raising a highlight is
      // left to focus loss and form validation. Each balloon is hidden only if this component is
      // its target.
      if (isValid(component) && isHighlighted(component)) {
        setHighlighted(component, false);
        if (component.equals(warnings.target()))
          warnings.hideBalloon();
        if (component.equals(charges.target()))
          charges.hideBalloon();
      }
    }
  }

  /**
   * Generates a {@code PropertyChangeEvent} notifying listeners of property value changes.
   * @param event
   *          {@code ChangeEvent} notifying registered {@code ChangeListener}s of available
   *          property changes.
   */
  public void stateChanged(ChangeEvent event) {
    Object source = event.getSource();
    // Spinners report their changes here, since they are registered only as change listeners.
    if (source instanceof Component && isField((Component) source)) {
      Component component = (Component) source;
      String fieldName = getFieldName(component);
      Object oldValue = fieldValues.get(fieldName);
      Object newValue = getFieldValue(component);
      pcs.firePropertyChange(fieldName, oldValue, newValue);
      fieldValues.put(fieldName, newValue);
      if (isValid(component) && isHighlighted(component)) {
        setHighlighted(component, false);
        if (component.equals(warnings.target()))
          warnings.hideBalloon();
        if (component.equals(charges.target()))
          charges.hideBalloon();
      }
    }
  }

  /**
   * Handles the {@code DocumentEventChangedUpdate} by handling the change of the field the document
   * belongs to.
   * @param event
   *          {@code DocumentEvent} representing a change to the contents of the {@code TextField}.
   */
  public void changedUpdate(DocumentEvent event) {
    handleDocumentChange(event.getDocument());
  }

  /**
   * Handles the {@code DocumentEventInsertUpdate}.
   * @param event
   *          {@code DocumentEvent} representing a change to the contents of the {@code TextField}.
   */
  public void insertUpdate(DocumentEvent event) {
    handleDocumentChange(event.getDocument());
  }

  /**
   * Handles the {@code DocumentEventRemoveUpdate}.
   * @param event
   *          {@code DocumentEvent} representing a change to the contents of the {@code TextField}.
   */
  public void removeUpdate(DocumentEvent event) {
    handleDocumentChange(event.getDocument());
  }

  /**
   * Displays the warning balloon when a highlighted field gains focus.
   * @param event
   *          {@code FocusEvent} generated on a component of the input form model.
   */
  @Override
  public void focusGained(FocusEvent event) {
    Component component = event.getComponent();
    String cc = component != null ? component.getClass().getSimpleName() : null;
    boolean cn = component != null ? isField(component) : false;
    boolean cfn = component != null ? isValid(component) : false;

    // isField(null) is false, so a focus event without a component is ignored. The balloon appears
    // only on fields already highlighted by an earlier focus loss or validation.
    if (isField(component) && isHighlighted(component))
      displayWarningBalloon(component);
  }

  /**
   * Displays a field validation warning balloon on the component.
   * <p>
   * If component {@code component} is a text field or password field and an associated converter
   * exists for the field, the message is supplied by the converter. If no converter exists and the
   * field is required, a "required" message is shown.
   * </p>
   * <p>
   * Otherwise, if the component is not a text field, a "required" message is shown.
   * </p>
   * @param component
   *          component to be highlighted.
   * @throws NullPointerException
   *           if component is null.
   */
  private void displayWarningBalloon(Component component) {
    Class<?> componentClass = component.getClass();
    if (JTextField.class.equals(componentClass) || JPasswordField.class.equals(componentClass)) {

      TextFieldConverter<?> converter = textFieldConverters.get(component);
      String message = null;
      // A text or password field with no converter that is not required gets a null message. Other
      // component types always get the required message, whatever their state.
      if (converter != null)
        message = converter.textToTypeMessage();
      else if (isRequired(component))
        message = "This field is required.";
      warnings.displayWarningBalloon((JComponent) component, "User Action Required", "", message,
          false);
    } else if (component instanceof JComponent)
      warnings.displayWarningBalloon((JComponent) component, "User Action Required", "",
          "This field is required.", false);
  }

  /**
   * Handles loss of focus on the field represented by this component: fires a property change for
   * the field, highlights the field if its input is invalid and hides its balloons.
   * @param event
   *          {@code FocusEvent} generated on a component of the input form model.
   */
  @Override
  public void focusLost(FocusEvent event) {
    Component component = event.getComponent();
    String cc = component != null ? component.getClass().getSimpleName() : null;
    String cn = component != null ? component.getName() : null;
    String cfn = component != null ? getFieldName(component) : null;
    Component opposite = event.getOppositeComponent();
    String oc = opposite != null ? opposite.getClass().getSimpleName() : null;
    String on = opposite != null ? opposite.getName() : null;
    String ofn = opposite != null && isField(opposite) ? getFieldName(opposite) : null;
    // Focus moving between buttons of one radio group, or between components with the same name,
    // does not count as leaving the field. Temporary focus losses are handled like permanent ones.
    // Unlike document and action events, this path can raise a highlight.
    if (isField(component) && fieldLostFocus(component, event.getOppositeComponent())) {
      String fieldName = getFieldName(component);
      Object oldValue = fieldValues.get(fieldName);
      Object newValue = getFieldValue(component);
      pcs.firePropertyChange(fieldName, oldValue, newValue);
      fieldValues.put(fieldName, newValue);
      // A valid field is not unhighlighted here; that happens on its next value change or on
      // highlightFields.
      if (!isValid(component))
        setHighlighted(component, true);
      if (component.equals(warnings.target()))
        warnings.hideBalloon();
      if (component.equals(charges.target()))
        charges.hideBalloon();
    }
  }

  /**
   * Identifies whether focus has left the field represented by component {@code component}, by
   * testing whether the opposite component is another field and, if so, whether or not the
   * opposite component belongs to the same field as component {@code component}.
   * @param component
   *          component to evaluate.
   * @param opposite
   *          component receiving the focus.
   * @return true, if the component is a field, and either the opposite component is not a field or
   *         belongs to a different field; false, otherwise.
   */
  private boolean fieldLostFocus(Component component, Component opposite) {
    // A null opposite, as when focus leaves the window, is not a field and counts as leaving. When
    // the opposite is a field, the component's name must not be null, or equals throws.
    return (isField(component)
        && ((isField(opposite) && !(getFieldName(component).equals(getFieldName(opposite)))) || !isField(opposite)));
  }

  /**
   * Registers a new {@code TextField} as a field for the input form.
   * @param field
   *          TextField collecting or displaying field information to be input (captured) in this
   *          form.
   * @param fieldLabel
   *          field label component that is highlighted when the field is invalid.
   * @param converter
   *          converter bridging the {@code String}-to-Object and Object-to-{@code String} gaps.
   * @param requireInput
   *          true if the field is mandatory and exhibits non-blank input to be considered
   *          "complete;" false, otherwise.
   * @throws NullPointerException
   *           if field is null.
   */
  public void registerTextField(JTextField field, JLabel fieldLabel,
      TextFieldConverter<?> converter, boolean requireInput) {
    registerField(field);
    fieldLabels.put(field, fieldLabel);
    // A null converter is stored as such and later treated as no converter. Listeners are added on
    // every call, so registering the same field twice delivers its events twice.
    textFieldConverters.put(field, converter);
    if (requireInput)
      requiredFields.add(getFieldName(field));
    field.addFocusListener(this);
    field.getDocument().addDocumentListener(this);
  }

  /**
   * Specifies whether the field requires input to be considered complete.
   * @param fieldName
   *          field name identifying the field.
   * @param requireInput
   *          true if the field is mandatory and exhibits non-blank input to be considered
   *          "complete;" false, otherwise.
   */
  public void setFieldRequired(String fieldName, boolean requireInput) {
    if (requireInput)
      requiredFields.add(fieldName);
    else
      requiredFields.remove(fieldName);
  }

  /**
   * Specifies whether the field requires input to be considered complete.
   * @param field
   *          component representing the input field.
   * @param requireInput
   *          true if the field is mandatory and exhibits non-blank input to be considered
   *          "complete;" false, otherwise.
   */
  public void setFieldRequired(JComponent field, boolean requireInput) {
    if (requireInput)
      requiredFields.add(getFieldName(field));
    else
      requiredFields.remove(getFieldName(field));
  }

  /**
   * Removes the highlight from the input field fieldName and hides its warning balloon.
   * @param fieldName
   *          the name of the input field to reset.
   */
  public void resetField(String fieldName) {
    JComponent field =
        Iterables.find(fields, new Predicate<JComponent>() {
          @Override
          public boolean apply(JComponent component) {
            String name = getFieldName(component);
            return name != null && name.equals(fieldName);
          }
        }, null);
    if (field != null) {
      // For a radio group the first matching button is found, and clearing it by name clears the
      // whole group. Only the warning balloon is hidden here.
      setHighlighted(field, false);
      if (field.equals(warnings.target()))
        warnings.hideBalloon();
    }
  }

  /**
   * Registers a new {@code JPasswordField} as a password field for the input form.
   * @param passwordField
   *          password field into which the password is to be entered.
   * @param fieldLabel
   *          password field label component that is highlighted when the field is invalid.
   * @param requireInput
   *          true if the field is mandatory and exhibits non-blank input to be considered
   *          "complete;" false, otherwise.
   * @throws NullPointerException
   *           if passwordField is null.
   */
  public void registerPasswordField(JPasswordField passwordField, JLabel fieldLabel,
      boolean requireInput) {
    registerField(passwordField);
    fieldLabels.put(passwordField, fieldLabel);
    if (requireInput)
      requiredFields.add(getFieldName(passwordField));
    passwordField.addFocusListener(this);
    passwordField.getDocument().addDocumentListener(this);
  }

  /**
   * Registers a new {@code NamedButtonGroup} as a field for the input form.
   * @param buttonGroup
   *          NamedButtonGroup whose buttons make up the field; the group name serves as the field
   *          name.
   * @param requireInput
   *          true if the field is mandatory and requires a selection to be considered
   *          "complete;" false, otherwise.
   * @throws NullPointerException
   *           if buttonGroup is null.
   */
  public void registerButtonGroup(NamedButtonGroup buttonGroup, boolean requireInput) {
    Enumeration<AbstractButton> elements = buttonGroup.getElements();

    // Every button in the group is registered as a field; only the first button is made focusable.
    boolean sawFirst = false;
    while (elements.hasMoreElements()) {
      AbstractButton button = elements.nextElement();
      registerField(button);
      // The first button is the identity component returned by getIdentityComponent, so it must
      // accept focus for validateForm to move focus to the group. The focusable state of the other
      // buttons is left as it is.
      if (!sawFirst) {
        button.setFocusable(true);
        sawFirst = true;
      }
      // Every button is a field, so focusLost and fieldLostFocus recognize any of them; selection
      // reaches the form through each button's action events.
      button.addActionListener(this);
      button.addFocusListener(this);
    }
    // The group's own name is used, and getFieldName resolves every button in the group to this
    // same name.
    if (requireInput)
      requiredFields.add(buttonGroup.getName());
  }

  /**
   * Registers a button as an input button. An input button is one that, for example, initiates an
   * action to commit information input in the form fields for consumption, dissemination, or
   * processing. Every action listener added to this form is added to the button.
   * @param button
   *          JButton representing a button component used as an input to the input form.
   * @throws NullPointerException
   *           if button is null and action listeners are registered.
   */
  public void registerInput(JButton button) {
    // Duplicate registrations are skipped, so a button never gets the form's listeners twice.
    // Listeners added earlier through addActionListener are attached now.
    if (!inputs.contains(button)) {
      inputs.add(button);
      for (ActionListener inputListener : inputListeners.getListeners(ActionListener.class))
        button.addActionListener(inputListener);
    }
  }

  /**
   * Registers a new {@code JComboBox} that displays a list of {@code Object}s as a field for the
   * input form.
   * @param comboBox
   *          JComboBox collecting or displaying field information to be input (captured) in this
   *          form.
   * @param fieldLabel
   *          field label component that is highlighted when the field is invalid.
   * @param requireInput
   *          true if the field is mandatory and requires a selection to be considered
   *          "complete;" false, otherwise.
   * @throws NullPointerException
   *           if comboBox is null.
   */
  public void registerComboBox(JComboBox comboBox, JLabel fieldLabel,
      boolean requireInput) {
    registerField(comboBox);
    fieldLabels.put(comboBox, fieldLabel);
    if (requireInput)
      requiredFields.add(getFieldName(comboBox));
    comboBox.addFocusListener(this);
    // JComboBox fires an ActionEvent when its selection changes, which is how selection updates
    // reach actionPerformed.
    comboBox.addActionListener(this);
  }

  /**
   * Registers a new JCheckBox as a field for the input form. A required check box is valid only
   * when it is checked.
   * @param checkBox
   *          JCheckBox collecting or displaying field information to be input (captured) in this
   *          form.
   * @param requireInput
   *          true if the box must be checked for the form to be considered "complete;" false,
   *          otherwise.
   * @throws NullPointerException
   *           if checkBox is null.
   */
  public void registerCheckBox(JCheckBox checkBox, boolean requireInput) {
    registerField(checkBox);
    if (requireInput) {
      requiredFields.add(getFieldName(checkBox));
      // A required box is made focusable so that validateForm can move focus to it while it is
      // unchecked.
      checkBox.setFocusable(true);
    }
    checkBox.addFocusListener(this);
    checkBox.addActionListener(this);
  }

  /**
   * Registers a new JDatePickerImpl as a field for the input form. Focus and action events of the
   * date picker are forwarded to this form with the date picker as their source.
   * @param datePicker
   *          JDatePickerImpl collecting or displaying field information to be input (captured) in
   *          this form.
   * @param fieldLabel
   *          field label component that is highlighted when the field is invalid.
   * @param requireInput
   *          true if the field is mandatory and requires a date to be considered "complete;" false,
   *          otherwise.
   * @throws NullPointerException
   *           if datePicker is null.
   */
  public void registerDatePicker(JDatePickerImpl datePicker, JLabel fieldLabel, boolean requireInput) {
    registerField(datePicker);
    fieldLabels.put(datePicker, fieldLabel);
    if (requireInput)
      requiredFields.add(getFieldName(datePicker));
    DatePickerFocusAdapter listener = new DatePickerFocusAdapter(datePicker);
    // The adapters rewrite event sources to the picker, which is the registered field. Each
    // adapter is held only by the listener lists it joins on the picker or its button.
    listener.addFocusListener(this);

    DatePickerActionAdapter actionAdapter = new DatePickerActionAdapter(datePicker);
    actionAdapter.addActionListener(this);
  }

  /**
   * Registers a new JSpinner as a field for the input form.
   * @param spinner
   *          JSpinner collecting or displaying field information to be input (captured) in this
   *          form.
   * @param spinnerLabel
   *          field label component that is highlighted when the field is invalid.
   * @param requireInput
   *          true if the field is mandatory and requires a value to be considered "complete;"
   *          false, otherwise.
   * @throws NullPointerException
   *           if spinner is null.
   */
  public void registerSpinner(JSpinner spinner, JLabel spinnerLabel, boolean requireInput) {
    registerField(spinner);
    fieldLabels.put(spinner, spinnerLabel);
    if (requireInput)
      requiredFields.add(getFieldName(spinner));
    // Only a change listener is added. Spinners get no focus listener, so an invalid spinner is
    // highlighted only by highlightFields, validateForm or formIsValid.
    spinner.addChangeListener(this);
  }

  /**
   * Registers a generic component to represent a field in the input form, unless it is already
   * registered.
   * @param component
   *          generic JComponent to be added to the form fields.
   */
  private void registerField(JComponent component) {
    if (!fields.contains(component))
      fields.add(component);
  }

  /**
   * Finds the text field the changed document belongs to and handles the change for that field.
   * @param document
   *          {@link javax.swing.text.Document} that has changed.
   */
  private void handleDocumentChange(Document document) {
    for (JComponent field : fields)
      if (field instanceof JTextComponent
          && ((JTextComponent) field).getDocument().equals(document)) {
        handleDocumentChange((JTextComponent) field);
        break;
      }
  }

  /**
   * Handles a change of the value of a text component. A PropertyChangeEvent is fired for the field
   * that has changed. If the text field that has changed is highlighted and now valid, it is
   * unhighlighted and its warning balloon is hidden.
   * @param component
   *          JTextComponent for which the PropertyChangeEvent should be fired.
   * @throws NullPointerException
   *           if component is null.
   */
  private void handleDocumentChange(JTextComponent component) {
    if (isField(component)) {
      String fieldName = getFieldName(component);
      Object oldValue = fieldValues.get(fieldName);
      Object newValue = getFieldValue(component);
      pcs.firePropertyChange(fieldName, oldValue, newValue);
      fieldValues.put(fieldName, newValue);
      // Document events fire on every keystroke, but only clearing a highlight happens here, so a
      // field is not flagged while the user is still typing.
      if (isValid(component) && isHighlighted(component)) {
        setHighlighted(component, false);
        if (component.equals(warnings.target()))
          warnings.hideBalloon();
      }
    }
  }

  /**
   * Adapter forwarding focus events of a date picker's button as events of the date picker.
   */
  private static class DatePickerFocusAdapter implements FocusListener {
    /** The date-picker component to listen to.  */
    private final JDatePickerImpl picker;

    /** The {@link FocusListener}s registered to this adapter. */
    private final List<FocusListener> listeners = Lists.newArrayList();

    /**
     * Default logger.
     */
    private final Logger logger = Logger.getLogger(DatePickerFocusAdapter.class.getName());

    /**
     * Creates a new adapter for a {@link JDatePickerImpl} component that listens to focus events
     * of the picker's button.
     * @param picker
     *          {@link JDatePickerImpl} to componentize to support focus recognition.
     */
    public DatePickerFocusAdapter(JDatePickerImpl picker) {
      this.picker = picker;

      // The picker's button is reached through reflection on its private "button" field.
      Class<?> pickerClass = picker.getClass();
      try {
        // The picker's button is not exposed, so it is read from the declared field named
        // "button". If the picker class has no such field or access is refused, only a warning is
        // logged. The picker's focus events then never reach the form, and it is highlighted only
        // by highlightFields, validateForm or formIsValid.
        Field buttonField = pickerClass.getDeclaredField("button");
        buttonField.setAccessible(true);
        JButton button = (JButton) buttonField.get(this.picker);
        button.addFocusListener(this);
      } catch (SecurityException e) {
        logger.log(Level.WARNING, "DatePicker focus tracking is not available", e);
      } catch (NoSuchFieldException e) {
        logger.log(Level.WARNING, "DatePicker focus tracking is not available", e);
      } catch (IllegalArgumentException e) {
        logger.log(Level.WARNING, "DatePicker focus tracking is not available", e);
      } catch (IllegalAccessException e) {
        logger.log(Level.WARNING, "DatePicker focus tracking is not available", e);
      }
    }

    /**
     * Adds the specified focus listener to receive focus events from this date-picker component.
     * @param listener
     *          FocusListener to register to this component.
     */
    public void addFocusListener(FocusListener listener) {
      listeners.add(listener);
    }

    @Override
    public void focusGained(FocusEvent event) {
      for (FocusListener listener : listeners)
        if (!listener.equals(this))
          listener.focusGained(new FocusEvent(picker, event.getID(),
              event.isTemporary(), event.getOppositeComponent()));
    }

    @Override
    public void focusLost(FocusEvent event) {
      for (FocusListener listener : listeners)
        if (!listener.equals(this))
          listener.focusLost(new FocusEvent(picker, event.getID(),
              event.isTemporary(), event.getOppositeComponent()));
    }
  }

  /**
   * Adapter forwarding action events of a date picker with the date picker as their source.
   */
  private static class DatePickerActionAdapter implements ActionListener {
    /** The date-picker component to listen to.  */
    private final JDatePickerImpl picker;

    /** The {@link ActionListener}s registered to this adapter. */
    private final EventListenerList listeners;

    /**
     * Creates a new adapter for a {@link JDatePickerImpl} component and registers it as an action
     * listener of the picker.
     * @param picker
     *          {@link JDatePickerImpl} to componentize to support action event forwarding.
     */
    public DatePickerActionAdapter(JDatePickerImpl picker) {
      this.picker = picker;
      this.picker.addActionListener(this);
      listeners = new EventListenerList();
    }

    /**
     * Adds the specified action listener to receive action events from this date-picker component.
     * @param listener
     *          ActionListener to register to this component.
     */
    public void addActionListener(ActionListener listener) {
      listeners.add(ActionListener.class, listener);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      for (ActionListener listener : listeners.getListeners(ActionListener.class)) {
        // The event is forwarded with the picker as source so that the form's actionPerformed
        // finds it among the fields. Only the id and the action command are carried over; the
        // modifiers and timestamp of the original event are not.
        listener.actionPerformed(new ActionEvent(picker, event.getID(),
            event.getActionCommand()));
      }
    }
  }
}
