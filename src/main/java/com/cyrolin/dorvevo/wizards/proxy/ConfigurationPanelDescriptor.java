/*
 * Fills the form from ProxyServices when it is built. On Next it writes the entered values into
 * wizard properties and chooses the testing or error panel as the next step.
 */
package com.cyrolin.dorvevo.wizards.proxy;

import com.cyrolin.dorvevo.exception.ProxyHostException;
import com.cyrolin.dorvevo.storage.remote.ProxyServices;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

/**
 * Shows the stored proxy settings for editing and hands the entered ones to the testing panel.
 */
public class ConfigurationPanelDescriptor extends WizardPanelDescriptor {
  /**
   * The unique identifier for this Wizard Panel 
   */
  public static final String IDENTIFIER = ConfigurationPanelDescriptor.class.getName();

  private final ConfigurationPanel panel = new ConfigurationPanel();
  /**
   * Set on each Next press and returned by getNextPanelDescriptor.
   */
  private Object nextPanelDescriptor = TestingPanelDescriptor.IDENTIFIER;

  public ConfigurationPanelDescriptor(ProxyServices proxyServices) {
    // Field initialisers run only after the super call, so panel is still null at that point and
    // is set just after.
    super(IDENTIFIER, null);
    setPanelComponent(panel);

    panel.hostField.setText(proxyServices.getProxyHost());
    int port = proxyServices.getProxyPort();
    // The NOT_ASSIGNED marker is shown as an empty field.
    panel.portField.setText(port != ProxyServices.NOT_ASSIGNED ? String.valueOf(port) : "");
    panel.domainField.setText(proxyServices.getProxyDomain());
    panel.userField.setText(proxyServices.getProxyUser());
    panel.passwordField.setText(proxyServices.getProxyPassword());
  }

  public Object getNextPanelDescriptor() {
    return nextPanelDescriptor;
  }

  public void aboutToDisplayPanel() {
    Wizard wizard = getWizard();

    if (wizard != null) {
      wizard.setBackButtonEnabled(false);
      wizard.setNextFinishButtonEnabled(true);
      wizard.setCancelButtonEnabled(true);
    }
  }

  public void finishingPanel(String actionCommand) {
    Wizard wizard = getWizard();

    if (wizard != null && actionCommand.equals("NextButtonActionCommand")) {
      // A blank port is stored as not assigned; an unreadable one goes to the error panel untested.
      int port = ProxyServices.NOT_ASSIGNED;
      String portText = panel.portField.getText().trim();
      // Reset on every press, so an invalid port from an earlier attempt does not keep the error
      // path.
      nextPanelDescriptor = TestingPanelDescriptor.IDENTIFIER;
      try {
        if (portText.length() > 0) {
          // "8080" gives 8080 and the testing panel, while "80a" or a number beyond the int range
          // throws and leads to the error panel.
          port = Integer.parseInt(portText);
        }
      }
      catch (NumberFormatException e) {
        wizard.setWizardProperty(ErrorPanelDescriptor.EXCEPTION_PROPERTY, new ProxyHostException("Invalid proxy port " + portText, e));
        nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
      }
      // All five values are stored even when the port is invalid; in that case the port stays
      // NOT_ASSIGNED.
      wizard.setWizardProperty(ProxyConfigurationWizard.PROXY_HOST, panel.hostField.getText().trim());
      wizard.setWizardProperty(ProxyConfigurationWizard.PROXY_PORT, Integer.valueOf(port));
      wizard.setWizardProperty(ProxyConfigurationWizard.PROXY_DOMAIN, panel.domainField.getText().trim());
      wizard.setWizardProperty(ProxyConfigurationWizard.PROXY_USER, panel.userField.getText().trim());
      // The password is taken as entered, without trimming, unlike the other fields.
      wizard.setWizardProperty(ProxyConfigurationWizard.PROXY_PASSWORD, new String(panel.passwordField.getPassword()));
    }
  }
}
