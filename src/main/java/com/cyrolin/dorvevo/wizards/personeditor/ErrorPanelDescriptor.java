package com.cyrolin.dorvevo.wizards.personeditor;

import com.cyrolin.dorvevo.wizards.ErrorWizardPanel;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

/**
 *This is a subclass of WizardPanelDescriptor that is associated
 *with the ErrorPanel. This will allow the wizard to retrieve
 *information from the panel determine where to go next once the 
 *Back button or the Finish button are pressed. This abstracts 
 *the panel implementations from the actual order of the 
 *panels displayed.
 */
public class ErrorPanelDescriptor extends WizardPanelDescriptor
{
    /**
     *This is the field that stores the identifier for this
     *panel descriptor. It is used to identify this descriptor
     *if it needs to be used in the wizard controller.
     */
    public static final String IDENTIFIER = ErrorPanelDescriptor.class.getName();
    
    /**
     *This is the parameterized constructor. It will take the 
     *panel as an argument and pass it to the super constructor,
     *where it will be stored and used to get information from
     *the wizard descriptor asked about the panel.
     */
    public ErrorPanelDescriptor(ErrorWizardPanel panel)
    {
    	super(IDENTIFIER,panel); 
    }

    /**
     *This method will return the identifier for the panel
     *descriptor before this panel. In this case, the
     *returned identifier will be for the LoadingPeoplePanel's
     *descriptor. 
     */
    public Object getBackPanelDescriptor() 
    {
    	// Back is disabled in aboutToDisplayPanel, so this identifier is not reached through that
    	// button while the panel is shown.
    	return LoadingPeoplePanelDescriptor.IDENTIFIER; 		
    }

    /**
     *This method will return the identifier for the panel
     *descriptor after this panel. In this case, there won't
     *be one, so FINISH will be returned.
     */
    public Object getNextPanelDescriptor() 
    { 
    	return FINISH; 
    }
    
    /**
     *This method will be run before the panel will be
     *shown to the user. It will disable the back and 
     *cancel buttons, and enable the finish button.
     *It will then get the exception that caused this
     *error from the wizard's property table, print
     *it to the standard error stream, and then
     *get the message of the exception. It will then
     *set the error detail in the TextArea in the
     *ErrorWizardPanel to be that message.
     */
    public void aboutToDisplayPanel() 
    {
        // Shown when there is no wizard or no exception was stored.
        String errorDetails = "No further details are available.";        
        Wizard wizard = getWizard();
        
        if (wizard != null)
        {        	
            wizard.setBackButtonEnabled(false);

            // With Back and Cancel disabled, Finish is the only way out, and
            // getNextPanelDescriptor returns FINISH.
            wizard.setCancelButtonEnabled(false);
            
            wizard.setNextFinishButtonEnabled(true);

            // This key must match the one LoadingPeoplePanelDescriptor.taskFinished stores; the
            // value must be a Throwable or the cast fails.
            Throwable wizardError = (Throwable)wizard.getWizardProperty(
            		"PersonEditorWizard.exception");
            
            if (wizardError != null) 
            {
            	// The stack trace goes to standard error each time the panel is shown; only the
            	// message reaches the panel.
            	wizardError.printStackTrace();
            	errorDetails = wizardError.getMessage();
            }
        }

        ErrorWizardPanel panel = (ErrorWizardPanel)getPanelComponent();
        
        panel.setErrorDetail(errorDetails);
    }
}
