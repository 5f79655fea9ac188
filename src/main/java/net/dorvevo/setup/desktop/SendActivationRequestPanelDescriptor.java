/*
 * Runs the desktop book activation as a background task on a wizard progress panel, then routes
 * the wizard according to the outcome. initTask reads the production id and activation code that
 * earlier panels stored as wizard properties. It builds a task that posts an activation request to
 * the configured URL and waits for the reply. When the task finishes with a matching reply, the
 * reply's properties and cover template are stored on the wizard, and the brand and cover plan
 * pick the next panel. An empty result or a thrown error leads to the activation failure panel
 * with a message for that case.
 */
package net.dorvevo.setup.desktop;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.exception.UnknownMessageException;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.message.ActivateDesktopBookReply;
import com.cyrolin.dorvevo.storage.remote.message.ActivateDesktopBookRequest;
import com.cyrolin.dorvevo.storage.remote.message.Reply;
import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.ProgressPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.io.IOException;
import java.net.URL;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

public class SendActivationRequestPanelDescriptor extends AbstractProgressPanelDescriptor<ActivateDesktopBookReply, Void>
{
	/**
	 * Passed to the superclass as this panel's identifier; it is the fully qualified class name.
	 */
	public static final String IDENTIFIER = SendActivationRequestPanelDescriptor.class.getName();

	private final Brand brand;
	private final HttpMessenger messenger;
	private final URL destination;

	protected SendActivationRequestPanelDescriptor(ProgressPanel panel, Brand brand, HttpMessenger messenger, URL destination)
	{
		super(IDENTIFIER, panel);
		this.brand = brand;
		this.messenger = messenger;
		this.destination = destination;
	}

	/**
	 * Used when the server answers with something other than an activation reply, as opposed to
	 * ACTIVATION_ERROR_MESSAGE, which covers a thrown exception.
	 */
	private static final String ACTIVATION_FAILURE_MESSAGE = 
		"There are no books available that match the information entered.<br><br>" + 
		"Either go back and check your job number and activation code or " + 
		"continue to set up your book manually.";

	@Override
	protected SwingTask<ActivateDesktopBookReply, Void> initTask()
	{
		// Stays null when no wizard is attached, since both inputs are read from wizard
		// properties.
		SwingTask<ActivateDesktopBookReply, Void> task = null;
		Wizard wizard = getWizard();
		if(wizard != null)
		{
			Integer productionId = (Integer) wizard.getWizardProperty(StartDesktopBookWizard.PRODUCTION_ID_PROPERTY);
			UUID activationCode = (UUID) wizard.getWizardProperty(StartDesktopBookWizard.ACTIVATION_CODE_PROPERTY);
			// The task constructor rejects a null production id or activation code with
			// NullPointerException, so both properties must be set before this panel runs.
			task = new SendDesktopActivationRequest(messenger, destination, productionId, activationCode);
		}
		return task;
	}
	
	private static class SendDesktopActivationRequest extends SwingTask<ActivateDesktopBookReply, Void>
	{
		private final HttpMessenger messenger;
		private final URL destination;
		private final Integer productionId;
		private final UUID activationCode;
		
		public SendDesktopActivationRequest(HttpMessenger messenger, URL destination, Integer productionId, UUID activationCode)
		{
			this.messenger = Preconditions.checkNotNull(messenger);
			this.destination = Preconditions.checkNotNull(destination);
			this.productionId = Preconditions.checkNotNull(productionId);
			this.activationCode = Preconditions.checkNotNull(activationCode);
		}

		@Override
		protected ActivateDesktopBookReply doInBackground() throws ClientProtocolException, UnknownMessageException, IOException
		{
			ActivateDesktopBookReply value = null;

	        // create and deliver a request message
	        ActivateDesktopBookRequest request = new ActivateDesktopBookRequest(productionId, activationCode);
	        // Blocks the background thread until the reply arrives; protocol and I/O errors
	        // propagate out of doInBackground.
	        Reply reply = messenger.deliverMessageAndWaitForReply(destination, request);

	        // interpret the response (could be problems)
			Class<?> replyClass = reply.getClass();
	        // Compares exact classes, so a reply of any other type, even a subclass of
	        // ActivateDesktopBookReply, counts as a failed activation and yields null.
	        if(ActivateDesktopBookReply.class.equals(replyClass))
	        {
	        	value = (ActivateDesktopBookReply) reply;
	        }
	        else
	        {
	        	// activation request failed
	        	value = null;
	        }
	        
			// A null result tells taskFinished that no book matched.
			return value;
		}
	}

	private static final String ACTIVATION_ERROR_MESSAGE = 
		"An error occurred while activating the book.<br><br>" + 
		"Either go back and try again or " + 
		"continue to set up your book manually.";
	
	@Override
	protected void taskStarted(SwingTask<ActivateDesktopBookReply, Void> task){ }

	@Override
	protected void taskFinished(Wizard wizard, SwingTask<ActivateDesktopBookReply, Void> task, ActivateDesktopBookReply value)
	{
		// With no wizard attached, neither branch does anything.
		if(wizard != null && value != null)
	    {
			// Properties and cover template are stored before advancing so the next panel can read
			// them.
			wizard.setWizardProperty(StartDesktopBookWizard.YEARBOOK_PROPERTIES_PROPERTY, value.getProperties());
			wizard.setWizardProperty(StartDesktopBookWizard.COVER_TEMPLATE_PROPERTY, value.getCoverTemplate());
			
			// Must the user choose a cover design?
			{
				CoverPlan coverPlan = value.getProperties().getCoverPlan();
				// Only the DORVEVO brand with either custom cover plan goes to the cover design
				// panel. Every other case, including a null cover plan, goes to portrait options.
				if(Brand.DORVEVO.equals(brand) && (CoverPlan.DORVEVO_CUSTOM.equals(coverPlan) || CoverPlan.OTHER_CUSTOM.equals(coverPlan)))
				{
					// For example, DORVEVO with OTHER_CUSTOM lands here, while STAGES with
					// DORVEVO_CUSTOM goes to portrait options.
					advanceToNextPanel(CustomCoverPlanPanelDescriptor.IDENTIFIER);
				}
				else
				{
					advanceToNextPanel(PortraitOptionsPanelDescriptor.IDENTIFIER);
				}
			}
	    }
		else if(wizard != null && value == null)
		{
			// activation request completed but no matching book was returned
			wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE, ACTIVATION_FAILURE_MESSAGE);
			// Unlike taskFailed, no THROWABLE is stored, because no exception occurred.
			advanceToNextPanel(ActivationFailurePanelDescriptor.IDENTIFIER);
		}
	}

	@Override
	protected void taskFailed(Wizard wizard, SwingTask<ActivateDesktopBookReply, Void> task, Throwable cause)
	{
	    if(wizard != null)
	    {
	    	// Stores both the exception and the fixed text, so the failure panel has the cause as
	    	// well as a message.
	    	wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, cause);
	    	wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE, ACTIVATION_ERROR_MESSAGE);
	    	advanceToNextPanel(ActivationFailurePanelDescriptor.IDENTIFIER);
	    }
	}
}
