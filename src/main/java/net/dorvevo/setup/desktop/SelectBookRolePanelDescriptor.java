/*
 * Wizard step descriptor for the book-role panel. It decides the next step from the chosen role,
 * sets the wizard buttons when the step is shown, and validates the form only when Next is
 * pressed.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

public class SelectBookRolePanelDescriptor extends WizardPanelDescriptor
{
    // CONSTANTS //////////////////////////////////////////////////////////////
    public static final String IDENTIFIER = 
        SelectBookRolePanelDescriptor.class.getName();

      // CONSTRUCTORS //////////////////////////////////////////////////////////
      public SelectBookRolePanelDescriptor(SelectBookRolePanel panel)
      {
          // Registers this step under its class-name identifier.
          super(IDENTIFIER, panel);
      }
      
      // PUBLIC METHODS ////////////////////////////////////////////////////////
      public Object getNextPanelDescriptor()
      {
          // The cast assumes the panel component is the SelectBookRolePanel passed to the
          // constructor.
          BookRole selectedRole = 
              ((SelectBookRolePanel) getPanelComponent()).getSelectedRole();
          
          Object next = null;
          // Calling equals on the constant tolerates a null role; with no selection, next stays
          // null.
          if (BookRole.MASTER.equals(selectedRole))
              next = EnterActivationInformationPanelDescriptor.IDENTIFIER;
          else if (BookRole.SATELLITE.equals(selectedRole))
              next = SatelliteOptionsPanelDescriptor.IDENTIFIER;
          
          return next;
      }

      public void aboutToDisplayPanel()
      {
          Wizard wizard = getWizard();
          // No wizard may be attached yet, so buttons are set only when one exists.
          if (wizard != null)
          {
              wizard.setCancelButtonEnabled(true);
              wizard.setBackButtonEnabled(false);
              wizard.setNextFinishButtonEnabled(true);
          }
      }
      
      public boolean finishingPanel(String actionCommand)
      {
          boolean continueToNextPanel = true;
          // Only Next triggers validation; any other command, including null, lets the step finish
          // without checks.
          if("NextButtonActionCommand".equals(actionCommand))
          {
              SelectBookRolePanel panel =
                  (SelectBookRolePanel) getPanelComponent();
              continueToNextPanel = panel.validateForm();
          }
          
          return continueToNextPanel;
      }  

}
