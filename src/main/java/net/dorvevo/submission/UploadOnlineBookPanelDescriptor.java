/*
 * Submits an online book through the AbstractProgressPanelDescriptor hooks. initTask builds an
 * UploadOnlineBookTask from the HttpDataStore session and the wizard's export properties. Success
 * leads to the online conclusion panel. Failure stores the cause and a user message as wizard
 * properties, then moves to the export error panel.
 */
package net.dorvevo.submission;

import static com.google.common.base.Preconditions.checkNotNull;

import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.remote.HttpDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.net.URL;

public class UploadOnlineBookPanelDescriptor extends AbstractProgressPanelDescriptor<Void,Void> {

    public static final String IDENTIFIER = UploadOnlineBookPanelDescriptor.class.getName();

    /**
     * initTask casts this to HttpDataStore, so any other DataStore makes it throw
     * ClassCastException.
     */
    private final DataStore store;
    private final HttpMessenger messenger;
    private final URL destination;

    public UploadOnlineBookPanelDescriptor(UploadOnlineBookPanel panel, DataStore store, HttpMessenger messenger, URL destination) {
        super(IDENTIFIER, panel);

        this.store = checkNotNull(store);
        this.messenger = checkNotNull(messenger);
        this.destination = checkNotNull(destination);
    }

    @Override
    protected SwingTask<Void, Void> initTask() {
        // Stays null when no wizard is attached.
        SwingTask<Void,Void> task = null;

        Wizard wizard = getWizard();
        if (wizard != null) {

            ExportProperties properties = (ExportProperties)wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);

            task = new UploadOnlineBookTask(
                    messenger,
                    destination,
                    ((HttpDataStore)store).getSession(),
                    properties);
        }

        return task;
    }

    @Override
    protected void taskStarted(SwingTask<Void, Void> task) {}

    @Override
    protected void taskFinished(Wizard wizard, SwingTask<Void, Void> task, Void value) {
        Object next = null;

        // Without a wizard, advanceToNextPanel receives null.
        if (wizard != null) {
            next = SubmittedOnlineConclusionPanelDescriptor.IDENTIFIER;
        }

        advanceToNextPanel(next);
    }

    @Override
    protected void taskFailed(Wizard wizard, SwingTask<Void, Void> task, Throwable cause) {

        if (wizard != null) {
            // The cause and message are stored under the error panel's keys, so that panel can
            // show them.
            wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, cause);
            wizard.setWizardProperty(
                    AbstractErrorPanelDescriptor.THROWABLE_MESSAGE,
                    "There has been an error submitting your book to the server."
                            + "Try again or contact technical support for assistance.");
        }

        // The error panel is requested even when no wizard is attached.
        advanceToNextPanel(ExportErrorPanelDescriptor.IDENTIFIER);
    }
}
