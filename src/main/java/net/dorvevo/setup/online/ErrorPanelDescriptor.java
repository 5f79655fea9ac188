/*
 * Error step of the online-book wizard. It registers under its class name and supplies fixed
 * fallback text for failures. Its Back button goes to whatever descriptor identifier is stored in
 * the wizard property RECOVERY_PANEL_DESCRIPTOR.
 */
package net.dorvevo.setup.online;

import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.ErrorPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;

public class ErrorPanelDescriptor extends AbstractErrorPanelDescriptor {
   public static final String IDENTIFIER = ErrorPanelDescriptor.class.getName();
   public static final String RECOVERY_PANEL_DESCRIPTOR = ErrorPanelDescriptor.class.getName() + "recoveryPanelDescriptor";

   protected ErrorPanelDescriptor(ErrorPanel errorPanel) {
      super(IDENTIFIER, errorPanel);
   }

   /**
    * Returns null when the descriptor is not attached to a wizard or when no recovery identifier
    * was stored, which leaves Back with no target.
    */
   @Override
   public Object getBackPanelDescriptor() {
      Object backPanelDescriptor = null;

      Wizard wizard = getWizard();
      if (wizard != null) {
         backPanelDescriptor = wizard.getWizardProperty(RECOVERY_PANEL_DESCRIPTOR);
      }

      return backPanelDescriptor;
   }

   @Override
   protected String getDefaultThrowableMessage() {
      return "There was an error while communicating with the server.  Try again later or contact technical support for assistance.";
   }
}
