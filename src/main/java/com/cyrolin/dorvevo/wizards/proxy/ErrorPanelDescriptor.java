/*
 * Shows the proxy wizard's failure page after a proxy test has failed. It reads the exception
 * stored under EXCEPTION_PROPERTY and swaps the default body text for a specific hint when that
 * exception's class is exactly ProxyHostException or ProxyAuthenticationException. Any other
 * exception, or none, leaves the default description. The only ways out are Back, which returns to
 * the configuration panel, or Cancel.
 */
package com.cyrolin.dorvevo.wizards.proxy;

import com.cyrolin.dorvevo.exception.ProxyAuthenticationException;
import com.cyrolin.dorvevo.exception.ProxyHostException;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.wizards.TextWizardPanel;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

public class ErrorPanelDescriptor extends WizardPanelDescriptor {
  /**
   * The unique identifier for this Wizard Panel 
   */
  public static final String IDENTIFIER = ErrorPanelDescriptor.class.getName();
  
  /**
   * Wizard property key under which TestingPanelDescriptor stores the exception, already
   * unwrapped, that made the test fail.
   */
  public static final String EXCEPTION_PROPERTY = "exception_property";
  
  private static final String ERROR_PANEL_TITLE = "Problem While Testing Proxy";
  private static final String ERROR_PANEL_DESCRIPTION =
      ApplicationProperties.APPLICATION_NAME + " was unable to connect to the internet using the entered proxy settings.  Please check the settings and try again.";
  private static final String ERROR_PANEL_FOOTER = "Press \"Back\" To Try Again or \"Cancel\" To Exit";

  public ErrorPanelDescriptor() {
    super(IDENTIFIER, new TextWizardPanel(ERROR_PANEL_TITLE, ERROR_PANEL_DESCRIPTION, ERROR_PANEL_FOOTER));
  }
  
  public Object getNextPanelDescriptor() {
    // Next is disabled while this panel shows, so FINISH is never reached through Next here.
    return FINISH;
  }
  
  public Object getBackPanelDescriptor() {
    return ConfigurationPanelDescriptor.IDENTIFIER;
  }
  
  public void aboutToDisplayPanel() {
    Wizard wizard = getWizard();
    
    if (wizard != null) {
      wizard.setBackButtonEnabled(true);
      // Next stays disabled because the user can only go back to fix the settings or cancel.
      wizard.setNextFinishButtonEnabled(false);
      wizard.setCancelButtonEnabled(true);
      
      Exception exception = (Exception)wizard.getWizardProperty(EXCEPTION_PROPERTY);
      System.out.println(exception);
      // The check is on the exact class, not instanceof, so a subclass of either exception falls
      // through and keeps the default text.
      if (exception != null && ProxyHostException.class.equals(exception.getClass())) {
        ((TextWizardPanel)getPanelComponent()).setBodyText("<html>The selected proxy server could not be found.  Please check the server address and port and try again.</html>");
      }
      else if (exception != null && ProxyAuthenticationException.class.equals(exception.getClass())) {
        ((TextWizardPanel)getPanelComponent()).setBodyText("<html>The selected proxy server requires a user name and password.  Please enter the user name and password and try again.</html>");
      }
    }
  }
}
