package com.cyrolin.dorvevo.wizards.openremote;

import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *This is a subclass of WizardPanelDescriptor that is associated
 *with the LoginPanel. This will allow the wizard to retrieve
 *information from the panel determine where to go next once the 
 *Next button is pressed. That way even if panels are added
 *or removed, we can still get data from the panel without
 *looking at old index numbers or such.
 */
public class LoginPanelDescriptor extends WizardPanelDescriptor
		implements KeyListener, DocumentListener
{
	/**
	 *This is a final string that is set as the identifier for this
	 *wizard panel descriptor.
	 */
	public static final String IDENTIFIER = LoginPanelDescriptor.class.getName();
	/**
	 *This is the panel that is associated with this descriptor.
	 */
	private final LoginPanel loginPanel;
	
	/**
	 *This is the parameterized constructor. It will take the LoginPanel
	 *as an argument, set the identifier and panel component for this
	 *WizardPanelDescriptor to reference it. It will also add listeners
	 *to the components it needs to listen to.
	 *@param loginPanel The panel that is associated with this descriptor.
	 */
	public LoginPanelDescriptor(LoginPanel loginPanel)
	{
		this.loginPanel = loginPanel;
		
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(loginPanel);
		
		// Enter in either field is handled by keyPressed, and the document listeners re-check the
		// Next button on every text change in either field.
		loginPanel.getUsernameField().addKeyListener(this);
		loginPanel.getPasswordField().addKeyListener(this);
		loginPanel.getUsernameField().getDocument().addDocumentListener(this);
		loginPanel.getPasswordField().getDocument().addDocumentListener(this);
	}
	
	/**
	 *This will return the identifier for the descriptor after this
	 *panel. For this panel, it will be the JobLoadingPanelDescriptor,
	 *since that would be the next thing to load once the information
	 *from the current LoginPanel is received.
	 */
	public Object getNextPanelDescriptor()
	{
		return JobLoadingPanelDescriptor.IDENTIFIER;
	}
	
	/**
	 *This will return the identifier for the descriptor
	 *before this one. For this panel, we will return null, since
	 *there is no panel before this one.
	 */
	public Object getBackPanelDescriptor()
	{
		return null;
	}
	
	/**
	 *This will be called before the wizard will display this next
	 *wizard panel. This panel will disable the back button and 
	 *disable the finish (next) button until all the text fields
	 *have non-whitespace text inside them. It will also clear
	 *the password field, so if the user goes from the JobSelectionPanel
	 *back to this panel, the user will have to reenter their password.
	 */
	public void aboutToDisplayPanel()
	{
		Wizard wizard = getWizard();
		
		if(wizard != null)
		{
			wizard.setBackButtonEnabled(false);
			
			// Next starts disabled and only turns on once a document change finds both fields
			// non-blank.
			wizard.setNextFinishButtonEnabled(false);
			
			wizard.setCancelButtonEnabled(true);			
		}
		
		// Only the password is cleared, so a user coming back keeps the username but must type the
		// password again. Clearing a non-empty password also fires removeUpdate.
		loginPanel.clearPassword();
	}
	
	/**
	 *This method will be called when the finish (next) button
	 *is pressed. It will get the information from the current
	 *LoginPanel and put it into the wizard properties, so that
	 *these properties can be accessed by other panels in the
	 *wizard. The property keys will be "username" for the
	 *username and "password" for the password.
	 */
	public void finishingPanel(String actionCommand)
	{	
		// Only the Next command stores the credentials; any other command leaves the wizard
		// properties as they were.
		if(actionCommand.equals("NextButtonActionCommand"))
		{
			Wizard wizard = getWizard();
			
			if(wizard != null)
			{
				wizard.setWizardProperty(OpenRemoteDataStoreWizard.USERNAME_PROPERTY,
						loginPanel.getUsername());	
				
				// Stored as a String under PASSWORD_PROPERTY so later panels can read it as a
				// plain property.
				wizard.setWizardProperty(OpenRemoteDataStoreWizard.PASSWORD_PROPERTY,
						new String(loginPanel.getPassword()));
			}
		}
	}
	
	/**
	 *This method will be used to determine if the finish(next)
	 *button should be enabled or not. The finish button will
	 *only be enabled if the username and password fields have
	 *non-whitespace text inside them.
	 */
	private void setFinishEnabled()
	{
		// Trimming makes whitespace-only input count as empty, e.g. a username of "  " keeps Next
		// disabled. Both fields must be non-blank.
		String username = loginPanel.getUsername().trim();
		
		String password = new String(loginPanel.getPassword()).trim();
		
		// This runs from document events and does not check getWizard for null, so a wizard must
		// be attached before either field's text changes.
		getWizard().setNextFinishButtonEnabled
		(!(username.equals("") || password.equals("")));
	}
	
	/**
	 *This method will be called when a user presses a key
	 *on whatever component we are listening to.
	 *@param evt The information about the key that was pressed.
	 */
	public void keyPressed(KeyEvent evt)
	{
		// Enter only advances when Next is already enabled, so it cannot get past the non-blank
		// rule.
		if(evt.getKeyCode() == KeyEvent.VK_ENTER)
		{
			if(getWizard().getNextFinishButtonEnabled() == true)
			{
				// The properties are stored before switching panels so the job loading panel can
				// read them; the target is the same one getNextPanelDescriptor returns.
				finishingPanel("NextButtonActionCommand");
				
				getWizard().setCurrentPanel(JobLoadingPanelDescriptor.IDENTIFIER);
			}
		}
	}
	
	/**
	 *This method will be called when a user releases a key
	 *on whatever component we are listening to.
	 *@param evt The information about the key that was released.
	 */
	public void keyReleased(KeyEvent evt)
	{
		//This will do nothing.
	}
	
	/**
	 *This method will be called when a user types a key
	 *on whatever component we are listening to.
	 *@param evt The information about the key that was typed.
	 */
	public void keyTyped(KeyEvent evt)
	{
		//This will do nothing.
	}

	/**
	 *This method will be called when attributes of a document
	 *have changed. This is when we need to set the finish
	 *button to be enabled or not.
	 *@param evt The document event with information about the document.
	 */
	public void changedUpdate(DocumentEvent evt)
	{
		// Attribute changes leave the text as it is, so this gives the same result as the last
		// check.
		setFinishEnabled();
	}

	/**
	 *This method will be called when text is inserted into a document.
	 *This is when we need to set the finish button to be enabled or
	 *not.
	 *@param evt The document event with information about the document.
	 */
	public void insertUpdate(DocumentEvent evt)
	{
		setFinishEnabled();
	}

	/**
	 *This method will be called when text is removed from a document.
	 *This is when we need to set the finish button to be enabled or
	 *not.
	 *@param evt The document event with information about the document.
	 */
	public void removeUpdate(DocumentEvent evt)
	{
		setFinishEnabled();
	}
}
