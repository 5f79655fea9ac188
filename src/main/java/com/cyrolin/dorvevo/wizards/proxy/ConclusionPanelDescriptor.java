/*
 * The last page of the proxy wizard: it shows fixed text and leaves only Next/Finish enabled.
 */
package com.cyrolin.dorvevo.wizards.proxy;

import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.wizards.TextWizardPanel;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

/**
 * Wizard panel shown when the proxy test passed and the settings were saved.
 */
public class ConclusionPanelDescriptor extends WizardPanelDescriptor {
  /**
   * The unique identifier for this Wizard Panel 
   */
  public static final String IDENTIFIER = ConclusionPanelDescriptor.class.getName();

  private static final String CONCLUSION_PANEL_TITLE = "Proxy Settings Saved";
  private static final String CONCLUSION_PANEL_DESCRIPTION =
      ApplicationProperties.APPLICATION_NAME + " connected to the internet using the entered proxy settings.  The settings have been saved.";
  private static final String CONCLUSION_PANEL_FOOTER = "Press \"Finish\" To Exit";

  public ConclusionPanelDescriptor() {
    super(IDENTIFIER, new TextWizardPanel(CONCLUSION_PANEL_TITLE, CONCLUSION_PANEL_DESCRIPTION, CONCLUSION_PANEL_FOOTER));
  }

  public Object getNextPanelDescriptor() {
    // Returns the shared FINISH marker, so the next press ends the wizard.
    return FINISH;
  }

  public void aboutToDisplayPanel() {
    Wizard wizard = getWizard();

    if (wizard != null) {
      // Back and Cancel are turned off, so leaving this page can only go through Next/Finish.
      wizard.setBackButtonEnabled(false);
      wizard.setNextFinishButtonEnabled(true);
      wizard.setCancelButtonEnabled(false);
    }
  }
}
