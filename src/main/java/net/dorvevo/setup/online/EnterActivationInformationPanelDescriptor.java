/*
 * Sends the job number and activation code from EnterActivationInformationPanel to the server when
 * the page is committed, then picks the next page from the outcome. commitPanel builds an
 * ActivateOnlineBookRequest and waits for the reply through the inherited
 * sendMessageAndWaitForReply. It then stores either the data store handle or the error details as
 * wizard properties, and getNextPanelDescriptor returns the identifier it chose. Back is null and
 * the back button starts disabled, so the page is left by next or by cancel.
 */
package net.dorvevo.setup.online;

import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.InvalidActivationCodeException;
import com.cyrolin.dorvevo.exception.InvalidProductionIdException;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.message.ActivateOnlineBookReply;
import com.cyrolin.dorvevo.storage.remote.message.ActivateOnlineBookRequest;
import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.net.URL;
import java.util.UUID;

public class EnterActivationInformationPanelDescriptor extends AbstractOnlineFormPanelDescriptor {

    /**
     * A unique identifier for this wizard panel descriptor.
     */
    public static final String IDENTIFIER = EnterActivationInformationPanelDescriptor.class.getName();

    /**
     * Null until commitPanel has run; afterwards it holds AdviserCreationPanelDescriptor's
     * identifier on success or ErrorPanelDescriptor's on any failure.
     */
    private Object nextPanelDescriptor;

    protected EnterActivationInformationPanelDescriptor(FormPanel panel, HttpMessenger messenger, URL destination) {
        super(IDENTIFIER, panel, messenger, destination);
    }

    @Override
    public Object getBackPanelDescriptor() {
        return null;
    }

    @Override
    public Object getNextPanelDescriptor() {
        return nextPanelDescriptor;
    }

    @Override
    protected boolean enableBackButtonWhenShown() {
        return false;
    }

    @Override
    protected boolean enableCancelButtonWhenShown() {
        return true;
    }

    @Override
    protected boolean enableNextButtonWhenShown() {
        return true;
    }

    @Override
    protected void setupPanel(Wizard wizard) {
    }

    @Override
    protected void commitPanel(Wizard wizard) {
        // With a null wizard nothing is sent and the next descriptor keeps its previous value.
        if (wizard != null) {
            // The cast requires the panel given to the constructor to be an
            // EnterActivationInformationPanel.
            EnterActivationInformationPanel panel = (EnterActivationInformationPanel) getPanelComponent();
            Integer productionId = panel.getProductionId();
            UUID activationCode = panel.getActivationCode();

            ActivateOnlineBookRequest request = new ActivateOnlineBookRequest(productionId, activationCode);
            try {
                // Blocks until the reply arrives; a null reply would make getHandle throw a
                // NullPointerException, which the final catch reports as a communication error.
                ActivateOnlineBookReply reply = sendMessageAndWaitForReply(request, ActivateOnlineBookReply.class);
                wizard.setWizardProperty(StartOnlineBookWizard.DATA_STORE_HANDLE, reply.getHandle());
                nextPanelDescriptor = AdviserCreationPanelDescriptor.IDENTIFIER;
            } catch (DataStoreInUseException e) {
                wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, e);
                wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE, "This book has already been activated.  Contact technical support for log in information.");
                nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
            } catch (InvalidProductionIdException e) {
                // Pointing the error page's recovery at this descriptor lets the user return and
                // correct the job number; the message includes the id, e.g. "Job 1234 could not be
                // found."
                wizard.setWizardProperty(ErrorPanelDescriptor.RECOVERY_PANEL_DESCRIPTOR, IDENTIFIER);
                wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, e);
                wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE, "Job " + productionId + " could not be found.  Check the job and try again or contact technical support for assistance.");
                nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
            } catch (InvalidActivationCodeException e) {
                // The same recovery as for a bad job number, so the user can come back and retype
                // the activation code.
                wizard.setWizardProperty(ErrorPanelDescriptor.RECOVERY_PANEL_DESCRIPTOR, IDENTIFIER);
                wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, e);
                wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE, "The activation code entered for job " + productionId + " is not correct.  Check the activation code and try again or contact technical support for assistance.");
                nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
            } catch (Exception e) {
                // Any other exception is reported as a server communication problem, with no
                // recovery descriptor set.
                wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, e);
                wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE, "There was an error while communicating with the server.  Try again later or contact technical support for assistance.");
                nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
            }

        }
    }
}
