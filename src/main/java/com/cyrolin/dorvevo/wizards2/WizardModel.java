/*
 * Holds a wizard's state: a registry of panel descriptors keyed by any object, which descriptor is
 * current, a return code, and the text, enabled and visible values of five buttons. The button
 * values sit in three maps keyed by the property-name constants. Each setter stores its value and
 * then fires a PropertyChangeEvent through one shared PropertyChangeSupport, using that same
 * constant as the event name, so views can follow the model by listening for those names. A
 * descriptor must be registered before its id can be made current. Enabled and visible flags read
 * as false until set.
 */
package com.cyrolin.dorvevo.wizards2;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;

public class WizardModel {

    //  properties
    public static final String BACK_BUTTON_TEXT_PROPERTY = "backButtonTextProperty";
    public static final String CANCEL_BUTTON_TEXT_PROPERTY = "cancelButtonTextProperty";
    public static final String FINISH_BUTTON_TEXT_PROPERTY = "finishButtonTextProperty";
    public static final String NEXT_BUTTON_TEXT_PROPERTY = "nextButtonTextProperty";
    public static final String SKIP_BUTTON_TEXT_PROPERTY = "skipButtonTextProperty";
    public static final String BACK_BUTTON_ENABLED_PROPERTY = "backButtonEnabledProperty";
    public static final String CANCEL_BUTTON_ENABLED_PROPERTY = "cancelButtonEnabledProperty";
    public static final String FINISH_BUTTON_ENABLED_PROPERTY = "finishButtonEnabledProperty";
    public static final String NEXT_BUTTON_ENABLED_PROPERTY = "nextButtonEnabledProperty";
    public static final String SKIP_BUTTON_ENABLED_PROPERTY = "skipButtonEnabledProperty";
    public static final String BACK_BUTTON_VISIBLE_PROPERTY = "backButtonVisibleProperty";
    public static final String CANCEL_BUTTON_VISIBLE_PROPERTY = "cancelButtonVisibleProperty";
    public static final String FINISH_BUTTON_VISIBLE_PROPERTY = "finishButtonVisibleProperty";
    public static final String NEXT_BUTTON_VISIBLE_PROPERTY = "nextButtonVisibleProperty";
    public static final String SKIP_BUTTON_VISIBLE_PROPERTY = "skipButtonVisibleProperty";
    /**
     * Listeners for panel changes should subscribe with this constant; its string value is not
     * derived from the constant's name.
     */
    public static final String CURRENT_PANEL_DESCRIPTOR_ID_PROPERTY = "currentPanelDescriptorProperty";
    public static final String RETURN_CODE_PROPERTY = "returnCodeProperty";
    
    //  properties
    private final Map<Object, WizardPanelDescriptor> panelDescriptorMap = Maps.newHashMap();
    /**
     * Only the constants ever reach these tree maps as keys, so no null key is passed, which a
     * TreeMap would reject.
     */
    private final Map<String, String> buttonTextMap = Maps.newTreeMap();
    private final Map<String, Boolean> buttonEnabledMap = Maps.newTreeMap();
    private final Map<String, Boolean> buttonVisibleMap = Maps.newTreeMap();
    
    //  properties
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private Object currentPanelDescriptorId;
    /**
     * Stays 0 until setReturnCode is called.
     */
    private int returnCode;

    //  default constructor
    public WizardModel() {}

    //  return code property
    public int getReturnCode() {
        return returnCode;
    }
    public void setReturnCode(final int returnCode) {
        int oldValue = this.returnCode;
        this.returnCode = returnCode;
        // The int overload fires only when the value actually changes, so setting the same code
        // twice notifies once.
        pcs.firePropertyChange(RETURN_CODE_PROPERTY, oldValue, returnCode);
    }
    
    //  panel descriptor registry; registration rejects null
    //      ids and descriptors
    public WizardPanelDescriptor getPanelDescriptor(final Object id) {
        // Returns null for an id that was never registered.
        return panelDescriptorMap.get(id);
    }
    public WizardPanelDescriptor getCurrentPanelDescriptor() {
        // Before any current id is set, this looks up null, which is never a key, so it returns
        // null.
        return panelDescriptorMap.get(currentPanelDescriptorId);
    }
    public void registerPanelDescriptor(final WizardPanelDescriptor wizardPanelDescriptor) {
        Preconditions.checkNotNull(wizardPanelDescriptor);
        // The descriptor's own identifier becomes its key, so a descriptor with no identifier is
        // rejected here before anything is stored.
        Preconditions.checkNotNull(wizardPanelDescriptor.getPanelDescriptorIdentifier());
        registerPanelDescriptor(wizardPanelDescriptor.getPanelDescriptorIdentifier(), wizardPanelDescriptor);
    }
    public void registerPanelDescriptor(final Object id, final WizardPanelDescriptor panelDescriptor) {
        Preconditions.checkNotNull(id);
        Preconditions.checkNotNull(panelDescriptor);
        // The current id is not touched; if the replaced id is current, getCurrentPanelDescriptor
        // returns the new descriptor from then on.
        panelDescriptorMap.put(id, panelDescriptor);
    }
    
    //  specialized property, getter returns current value,
    //      setter notifies listeners and protects
    //      against misuse
    public Object getCurrentPanelDescriptorId() {
        return currentPanelDescriptorId;
    }
    public void setCurrentPanelDescriptorId(final Object id) {
        // Because null ids can never be registered, passing null always ends in the exception
        // below, and the current id stays as it was.
        if (panelDescriptorMap.containsKey(id)) {
            Object oldValue = this.currentPanelDescriptorId;
            this.currentPanelDescriptorId = id;
            // An event fires when the id moves to a different registered id. Under
            // PropertyChangeSupport's rules, setting the same non-null id again fires nothing.
            pcs.firePropertyChange(CURRENT_PANEL_DESCRIPTOR_ID_PROPERTY, oldValue, id);
        } else {
            // Unchecked, so callers are not forced to catch it; a mistyped id surfaces at the
            // point of the call.
            throw new WizardPanelNotFoundException("There is no panel associated with the ID \""+id+"\"");
        }
    }
    
    //  property accessors
    public String getBackButtonText() { 
        return getButtonText(BACK_BUTTON_TEXT_PROPERTY); 
    }
    public void setBackButtonText(final String text) { 
        setButtonText(BACK_BUTTON_TEXT_PROPERTY, text); 
    }
    public boolean getBackButtonEnabled() { 
        return getButtonEnabled(BACK_BUTTON_ENABLED_PROPERTY); 
    }
    public void setBackButtonEnabled(final boolean enabled) { 
        setButtonEnabled(BACK_BUTTON_ENABLED_PROPERTY, enabled); 
    }
    public boolean getBackButtonVisible() { 
        return getButtonVisible(BACK_BUTTON_VISIBLE_PROPERTY); 
    }
    public void setBackButtonVisible(final boolean visible) { 
        setButtonVisible(BACK_BUTTON_VISIBLE_PROPERTY, visible); 
    }
    public String getCancelButtonText() { 
        return getButtonText(CANCEL_BUTTON_TEXT_PROPERTY); 
    }
    public void setCancelButtonText(final String text) { 
        setButtonText(CANCEL_BUTTON_TEXT_PROPERTY, text); 
    }
    public boolean getCancelButtonEnabled() { 
        return getButtonEnabled(CANCEL_BUTTON_ENABLED_PROPERTY); 
    }
    public void setCancelButtonEnabled(final boolean enabled) { 
        setButtonEnabled(CANCEL_BUTTON_ENABLED_PROPERTY, enabled); 
    }
    public boolean getCancelButtonVisible() { 
        return getButtonVisible(CANCEL_BUTTON_VISIBLE_PROPERTY); 
    }
    public void setCancelButtonVisible(final boolean visible) { 
        setButtonVisible(CANCEL_BUTTON_VISIBLE_PROPERTY, visible); 
    }
    public String getNextButtonText() { 
        return getButtonText(NEXT_BUTTON_TEXT_PROPERTY); 
    }
    public void setNextButtonText(final String text) { 
        setButtonText(NEXT_BUTTON_TEXT_PROPERTY, text); 
    }
    public boolean getNextButtonEnabled() { 
        return getButtonEnabled(NEXT_BUTTON_ENABLED_PROPERTY); 
    }
    public void setNextButtonEnabled(final boolean enabled) { 
        setButtonEnabled(NEXT_BUTTON_ENABLED_PROPERTY, enabled); 
    }
    public boolean getNextButtonVisible() { 
        return getButtonVisible(NEXT_BUTTON_VISIBLE_PROPERTY); 
    }
    public void setNextButtonVisible(final boolean visible) { 
        setButtonVisible(NEXT_BUTTON_VISIBLE_PROPERTY, visible); 
    }
    public String getFinishButtonText() { 
        return getButtonText(FINISH_BUTTON_TEXT_PROPERTY); 
    }
    public void setFinishButtonText(final String text) { 
        setButtonText(FINISH_BUTTON_TEXT_PROPERTY, text); 
    }
    public boolean getFinishButtonEnabled() { 
        return getButtonEnabled(FINISH_BUTTON_ENABLED_PROPERTY); 
    }
    public void setFinishButtonEnabled(final boolean enabled) { 
        setButtonEnabled(FINISH_BUTTON_ENABLED_PROPERTY, enabled); 
    }
    public boolean getFinishButtonVisible() { 
        return getButtonVisible(FINISH_BUTTON_VISIBLE_PROPERTY); 
    }
    public void setFinishButtonVisible(final boolean visible) { 
        setButtonVisible(FINISH_BUTTON_VISIBLE_PROPERTY, visible); 
    }
    
    //  property change listener
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }
    public void addPropertyChangeListener(final String property, final PropertyChangeListener listener) {
        // A listener added under a name hears only events with that exact name. For example,
        // NEXT_BUTTON_ENABLED_PROPERTY events do not reach a listener added for
        // NEXT_BUTTON_TEXT_PROPERTY.
        pcs.addPropertyChangeListener(property, listener);
    }
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }
    public void removePropertyChangeListener(final String property, final PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(property, listener);
    }

    public String getSkipButtonText() {
        return getButtonText(SKIP_BUTTON_TEXT_PROPERTY);
    }
    public void setSkipButtonText(final String text) {
        setButtonText(SKIP_BUTTON_TEXT_PROPERTY, text);
    }
    public boolean getSkipButtonEnabled() {
        return getButtonEnabled(SKIP_BUTTON_ENABLED_PROPERTY);
    }
    public void setSkipButtonEnabled(final boolean enabled) {
        setButtonEnabled(SKIP_BUTTON_ENABLED_PROPERTY, enabled);
    }
    public boolean getSkipButtonVisible() {
        return getButtonVisible(SKIP_BUTTON_VISIBLE_PROPERTY);
    }
    public void setSkipButtonVisible(final boolean visible) {
        setButtonVisible(SKIP_BUTTON_VISIBLE_PROPERTY, visible);
    }
    
    private String getButtonText(final String buttonProperty) {
        return buttonTextMap.get(buttonProperty);
    }
    private void setButtonText(final String buttonProperty, final String text) {
        // The old value is null for a button whose text was never set. PropertyChangeSupport still
        // fires when both old and new are null, so setting null text on an unset button notifies
        // listeners.
        String oldValue = getButtonText(buttonProperty);
        buttonTextMap.put(buttonProperty, text);
        pcs.firePropertyChange(buttonProperty, oldValue, text);
    }
    private boolean getButtonEnabled(final String buttonProperty) {
        Boolean enabled = buttonEnabledMap.get(buttonProperty);
        // A missing entry counts as false.
        return enabled != null ? enabled.booleanValue() : false;
    }
    private void setButtonEnabled(final String buttonProperty, final boolean enabled) {
        boolean oldValue = getButtonEnabled(buttonProperty);
        buttonEnabledMap.put(buttonProperty, enabled);
        // The boolean overload fires only on a real change. A button never set reads false, so
        // setButtonEnabled(false) on it fires nothing, while a first setButtonEnabled(true) fires
        // false to true.
        pcs.firePropertyChange(buttonProperty, oldValue, enabled);
    }
    private boolean getButtonVisible(final String buttonProperty) {
        Boolean enabled = buttonVisibleMap.get(buttonProperty);
        // Like the enabled flags, a button whose visibility was never set reports false.
        return enabled != null ? enabled.booleanValue() : false;
    }
    private void setButtonVisible(final String buttonProperty, final boolean enabled) {
        boolean oldValue = getButtonVisible(buttonProperty);
        buttonVisibleMap.put(buttonProperty, enabled);
        pcs.firePropertyChange(buttonProperty, oldValue, enabled);
    }
}
