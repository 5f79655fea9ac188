/*
 * Runs the proxy test in the background and picks the next wizard panel from its outcome. When the
 * panel is shown, it reads the five proxy settings from the wizard properties and hands a
 * ProxyTest to the progress panel. It registers itself as lifecycle listener and then starts the
 * task. When the task finishes, a clean result applies the settings through ProxyServices and
 * routes to the conclusion panel. A failure stores the cause for ErrorPanelDescriptor and routes
 * to the error panel. taskFinished sets nextPanelDescriptor before asking the controller to
 * advance, because the controller reads it back through getNextPanelDescriptor.
 */
package com.cyrolin.dorvevo.wizards.proxy;

import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.MonitoredFutureTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.storage.remote.ProxyServices;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;

import java.util.concurrent.ExecutionException;

import org.apache.http.impl.client.DefaultHttpClient;

public class TestingPanelDescriptor extends WizardPanelDescriptor implements TaskLifeCycleListener {
  
  /**
   * The unique identifier for this Wizard Panel 
   */
  public static final String IDENTIFIER = TestingPanelDescriptor.class.getName();
  
  private final ProxyServices proxyServices;
  private MonitoredFutureTask<Void> future;
  /**
   * Null until the first test finishes; set by taskFinished just before the controller advances.
   */
  private Object nextPanelDescriptor;
  
  public TestingPanelDescriptor(ProxyServices proxyServices) {
    super(IDENTIFIER, new WizardProgressPanel("Testing Proxy Server", "", ""));
    
    this.proxyServices = proxyServices;
  }
  
  public Object getNextPanelDescriptor() {
    return nextPanelDescriptor;
  }
  
  public void aboutToDisplayPanel() {
    Wizard wizard = getWizard();
    
    if (wizard != null) {
      // All three buttons are disabled so the user cannot leave during the test; the panel
      // advances only through taskFinished.
      wizard.setBackButtonEnabled(false);
      wizard.setNextFinishButtonEnabled(false);
      wizard.setCancelButtonEnabled(false);
    }
  }
  
  public void displayingPanel() {
    Wizard wizard = getWizard();
    
    if (wizard != null) {
      String host = (String)wizard.getWizardProperty(ProxyConfigurationWizard.PROXY_HOST);
      // Unboxing the port throws NullPointerException if no Integer was stored under PROXY_PORT.
      int port = ((Integer)wizard.getWizardProperty(ProxyConfigurationWizard.PROXY_PORT)).intValue();
      String domain = (String)wizard.getWizardProperty(ProxyConfigurationWizard.PROXY_DOMAIN);
      String username = (String)wizard.getWizardProperty(ProxyConfigurationWizard.PROXY_USER);
      String password = (String)wizard.getWizardProperty(ProxyConfigurationWizard.PROXY_PASSWORD);
      
      MonitoredCallable<Void> task = new ProxyTest(proxyServices, host, port, domain, username, password);
      WizardProgressPanel panel = (WizardProgressPanel)getPanelComponent();
      future = panel.setTask(task);
      // The listener is added before executeTask starts the task, so the finish event reaches
      // taskFinished.
      future.addTaskLifeCycleListener(this);
      panel.executeTask();
    }
  }
  
  public void taskFinished(TaskProgressEvent event) {
    Wizard wizard = getWizard();
    if (wizard != null) {
      try {
        boolean result = false;
        // Retries get() after each interruption until it returns or throws ExecutionException with
        // the test's failure.
        while (!result) {
          try {
            future.get();
            
            result = true;
          }
          catch (InterruptedException ignore) {
            
          }
        }
        
        // Configure the proxy
        String host = (String)wizard.getWizardProperty(ProxyConfigurationWizard.PROXY_HOST);
        int port = ((Integer)wizard.getWizardProperty(ProxyConfigurationWizard.PROXY_PORT)).intValue();
        String domain = (String)wizard.getWizardProperty(ProxyConfigurationWizard.PROXY_DOMAIN);
        String username = (String)wizard.getWizardProperty(ProxyConfigurationWizard.PROXY_USER);
        String password = (String)wizard.getWizardProperty(ProxyConfigurationWizard.PROXY_PASSWORD);
        
        // Reached only when the test did not throw; an exception from configureProxy itself also
        // leads to the error panel.
        proxyServices.configureProxy(host, port, domain, username, password);
        
        nextPanelDescriptor = ConclusionPanelDescriptor.IDENTIFIER;
      }
      catch (Exception e) {
        Exception cause = e;
        // Unwraps the ExecutionException from get() so the error panel sees the test's own
        // exception, for example a ProxyHostException thrown in call(), and its exact-class check
        // can match it. A cause that is not an Exception leaves the wrapper stored.
        if (ExecutionException.class.equals(e.getClass()) && e.getCause() instanceof Exception) {
          cause = (Exception)e.getCause();
        }
        
        wizard.setWizardProperty(ErrorPanelDescriptor.EXCEPTION_PROPERTY, cause);
        
        nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
      }
      
      // Both branches have set nextPanelDescriptor by now, so the controller moves to the
      // conclusion or error panel.
      wizard.getController().displayNextPanel();
    }
  }
  
  /**
   * The remaining lifecycle events need no handling; only taskFinished drives navigation.
   */
  public void taskCancelled(TaskProgressEvent event) {
  }
  
  public void taskPaused(TaskProgressEvent event) {
  }
  
  public void taskResumed(TaskProgressEvent event) {
  }
  
  public void taskStarted(TaskProgressEvent event) {
  }
  
  public void taskUpdated(TaskProgressEvent event) {
  }
  
  
  
  /**
   * Holds the settings read when the panel was displayed, so the test uses them and not any later
   * changes.
   */
  private static class ProxyTest extends MonitoredCallable<Void> {
    private final ProxyServices proxyServices;
    private final String host;
    private final int port;
    private final String domain;
    private final String username;
    private final String password;
    
    public ProxyTest(ProxyServices proxyServices, String host,
      int port, String domain, String username, String password) {
      super("Testing Proxy Server");
      
      this.proxyServices = proxyServices;
      this.host = host;
      this.port = port;
      this.domain = domain;
      this.username = username;
      this.password = password;
    }
    
    public Void call() throws Exception {
      // Sends one progress update with empty texts and zero counts before the test starts.
      fireTaskUpdated("", "", 0, 0, 0);
      DefaultHttpClient client = null;
      // Any exception thrown here leaves call() and reaches taskFinished wrapped in an
      // ExecutionException from future.get().
      proxyServices.testProxyConfiguration(host, port, domain, username, password);
      
      return null;
    }
  }
}
