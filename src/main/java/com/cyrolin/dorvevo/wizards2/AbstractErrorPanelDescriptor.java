package com.cyrolin.dorvevo.wizards2;

import com.google.common.base.Throwables;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link WizardPanelDescriptor} that includes an {@link ErrorPanel}.
 * 
 */
public abstract class AbstractErrorPanelDescriptor extends WizardPanelDescriptor {
  /**
   * Wizard property keys, prefixed with this class name to avoid clashing with other properties.
   * THROWABLE is logged, and THROWABLE_MESSAGE replaces the default text.
   */
  public static final String THROWABLE = AbstractErrorPanelDescriptor.class.getName() + ".throwable";
  public static final String THROWABLE_MESSAGE = AbstractErrorPanelDescriptor.class.getName() + ".throwableMessage";
  
  private final Logger logger = Logger.getLogger(AbstractErrorPanelDescriptor.class.getName());
  
  protected AbstractErrorPanelDescriptor(String identifier,
      ErrorPanel panel) {
    super(identifier, panel);
  }
  
  public Object getNextPanelDescriptor() {
    return FINISH;

  }

  /**
   * Final, so subclasses cannot skip the logging or the message setup; they customise it through
   * navigation and getDefaultThrowableMessage.
   */
  public final void aboutToDisplayPanel() {
    Wizard wizard = getWizard();
    
    if (wizard != null) {
      wizard.setBackButtonEnabled(getBackPanelDescriptor() != null);
      // With the default FINISH, Next/Finish is disabled. A subclass that returns another
      // identifier enables it.
      wizard.setNextFinishButtonEnabled(!FINISH.equals(getNextPanelDescriptor()));
      wizard.setCancelButtonEnabled(true);
      
      // Check for a Throwable parameter
      Throwable throwable = (Throwable)wizard.getWizardProperty(THROWABLE);
      if (throwable != null) {
        logger.log(Level.SEVERE, Throwables.getStackTraceAsString(throwable));
      }
      
      // Check for an error message
      String throwableMessage = (String)wizard.getWizardProperty(THROWABLE_MESSAGE);
      // A stored message takes precedence over the default. The throwable's own message is never
      // shown here.
      if (throwableMessage == null) {
        throwableMessage = getDefaultThrowableMessage();
      }
      
      // Set the error message
      ((ErrorPanel)getPanelComponent()).setMessage(throwableMessage);
    }
  }
  
  /**
   * Returns the default message to use for the {@link Throwable}.
   * There is no default.  The {@link Throwable} message or stack trace can be observed 
   * because this class logs the message.
   */
  protected abstract String getDefaultThrowableMessage();
  
}
