/*
 * Progress step that sends a desktop book activation request in the background and routes the
 * wizard by the result. initTask reads the production id and activation code from wizard
 * properties and builds the task. The task posts the request and keeps the reply only when its
 * class is exactly ActivateDesktopBookReply. With such a reply, the returned properties and cover
 * template become wizard properties and the wizard moves to portrait options. A null value or a
 * thrown error leads to the activation failure panel, with a message that differs between the two
 * cases.
 */
package net.prinonor.setup.desktop;

import com.google.common.base.Preconditions;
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

import net.dorvevo.setup.SetupConstants;

import org.apache.http.client.ClientProtocolException;

public class SendActivationRequestPanelDescriptor
	extends AbstractProgressPanelDescriptor<ActivateDesktopBookReply, Void> {

	public static final String IDENTIFIER = SendActivationRequestPanelDescriptor.class.getName();

	private final HttpMessenger messenger;
	private final URL destination;

	protected SendActivationRequestPanelDescriptor(final ProgressPanel panel, final HttpMessenger messenger,
			final URL destination) {
		super(IDENTIFIER, panel);
		this.messenger = messenger;
		this.destination = destination;
	}

	@Override
	protected SwingTask<ActivateDesktopBookReply, Void> initTask() {
		// No task is built when the descriptor has no wizard.
		SwingTask<ActivateDesktopBookReply, Void> task = null;
		Wizard wizard = getWizard();
		if(wizard != null) {
			// Both casts expect earlier steps to have stored an Integer and a UUID; a missing
			// value makes the task constructor throw NullPointerException through checkNotNull.
			Integer productionId = (Integer)wizard.getWizardProperty(SetupConstants.PRODUCTION_ID_PROPERTY);
			UUID activationCode = (UUID)wizard.getWizardProperty(SetupConstants.ACTIVATION_CODE_PROPERTY);

			task = new SendDesktopActivationRequest(messenger, destination, productionId, activationCode);
		}
		return task;
	}

	private static class SendDesktopActivationRequest
			extends SwingTask<ActivateDesktopBookReply, Void> {

		private final HttpMessenger messenger;
		private final URL destination;
		private final Integer productionId;
		private final UUID activationCode;

		public SendDesktopActivationRequest(final HttpMessenger messenger, final URL destination,
				final Integer productionId, final UUID activationCode) {
			// Null arguments are rejected here, on the calling thread, before any background work
			// starts.
			this.messenger = Preconditions.checkNotNull(messenger);
			this.destination = Preconditions.checkNotNull(destination);
			this.productionId = Preconditions.checkNotNull(productionId);
			this.activationCode = Preconditions.checkNotNull(activationCode);
		}

		@Override
		protected ActivateDesktopBookReply doInBackground()
				throws ClientProtocolException, UnknownMessageException, IOException {
			ActivateDesktopBookReply value = null;
			ActivateDesktopBookRequest request = new ActivateDesktopBookRequest(productionId, activationCode);
			Reply reply = messenger.deliverMessageAndWaitForReply(destination, request);
			Class<?> replyClass = reply.getClass();
			// An exact class comparison, so a subclass of the reply type is treated the same as
			// any other reply and yields null.
			if(ActivateDesktopBookReply.class.equals(replyClass))
				value = (ActivateDesktopBookReply)reply;
			else
				value = null;
			return value;
		}

	}

	@Override
	protected void taskStarted(final SwingTask<ActivateDesktopBookReply, Void> task) {
		// Do nothing.
	}

	@Override
	protected void taskFinished(final Wizard wizard, final SwingTask<ActivateDesktopBookReply, Void> task,
			final ActivateDesktopBookReply value) {
		// A non-null value means the reply had the expected class; null means some other reply
		// class came back.
		if(wizard != null && value != null) {
			// Replaces the yearbook properties with the ones from the reply, so later steps read
			// the activated book's settings.
			wizard.setWizardProperty(SetupConstants.YEARBOOK_PROPERTIES_PROPERTY, value.getProperties());
			wizard.setWizardProperty(SetupConstants.COVER_TEMPLATE_PROPERTY, value.getCoverTemplate());
			advanceToNextPanel(PortraitOptionsPanelDescriptor.IDENTIFIER);
		} else if(wizard != null && value == null) {
			// Only a message is set here, because no exception occurred.
			wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE,
					ACTIVATION_FAILURE_MESSAGE);
			advanceToNextPanel(ActivationFailurePanelDescriptor.IDENTIFIER);
		}
	}

	@Override
	protected void taskFailed(final Wizard wizard, final SwingTask<ActivateDesktopBookReply, Void> task,
			final Throwable cause) {
		if(wizard != null) {
			// This case shares the failure panel with the no-match case; the cause and the error
			// message tell the two apart.
			wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, cause);
			wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE,
					ACTIVATION_ERROR_MESSAGE);
			advanceToNextPanel(ActivationFailurePanelDescriptor.IDENTIFIER);
		}
	}

	/**
	 * Uses <br> tags for line breaks, so the text has to be shown where HTML is rendered.
	 */
	private static final String ACTIVATION_FAILURE_MESSAGE =
			"There are no books available that match the information entered." +
			"<br>" +
			"<br>Either go back and check your job number and activation code or continue to set up your book " +
			"manually.";

	private static final String ACTIVATION_ERROR_MESSAGE =
			"An error occurred while activating the book." +
			"<br>" +
			"<br>Either go back and try again or continue to set up your book " +
			"manually.";
}
