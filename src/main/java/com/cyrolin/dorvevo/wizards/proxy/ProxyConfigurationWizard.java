/*
 * Builds the proxy settings wizard dialog. It registers the configuration, testing, error and
 * conclusion panels, starts on the configuration panel and sizes the dialog to 480 by 400.
 */
package com.cyrolin.dorvevo.wizards.proxy;

import com.cyrolin.dorvevo.storage.remote.ProxyServices;
import com.cyrolin.dorvevo.wizards.Wizard;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

public class ProxyConfigurationWizard extends Wizard {
  /**
   * Wizard property keys shared by the panels; TestingPanelDescriptor reads the port as an Integer
   * and the other four values as Strings.
   */
  public static final String PROXY_HOST = "proxy_host";
  public static final String PROXY_PORT = "proxy_port";
  public static final String PROXY_DOMAIN = "proxy_domain";
  public static final String PROXY_USER = "proxy_user";
  public static final String PROXY_PASSWORD = "proxy_password";
  
  private static final Dimension WIZARD_SIZE = new Dimension(480, 400);
  private static final String WIZARD_TITLE = "Proxy Server Settings";

  public ProxyConfigurationWizard(Frame parent, ProxyServices proxyServices) {
    super(parent);
    
    // The testing and configuration panels receive the same ProxyServices instance, so a
    // configuration that passes the test is applied through the same service.
    registerWizardPanel(new ConfigurationPanelDescriptor(proxyServices));
    registerWizardPanel(new TestingPanelDescriptor(proxyServices));
    registerWizardPanel(new ErrorPanelDescriptor());
    registerWizardPanel(new ConclusionPanelDescriptor());
    
    // Runs after all four panels are registered, so the identifier given here names a panel the
    // wizard already holds.
    setCurrentPanel(ConfigurationPanelDescriptor.IDENTIFIER);
    
    Dialog dialog = getDialog();
    dialog.setTitle(WIZARD_TITLE);
    // pack runs first to lay out the components, then the minimum and preferred sizes are set to
    // 480 by 400.
    dialog.pack();
    dialog.setMinimumSize(WIZARD_SIZE);
    dialog.setPreferredSize(WIZARD_SIZE);
  }
}
