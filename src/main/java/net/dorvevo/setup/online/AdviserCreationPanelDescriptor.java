/*
 * Wizard step for the adviser account form. It names no back step, always leads to
 * CreateAdviserPanelDescriptor, and enables only the Next button when shown. On commit it copies
 * the panel's choice and entered values into wizard properties for later steps.
 */
package net.dorvevo.setup.online;

import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.net.URL;

/**
 * This descriptor manages the panel that allows the user to enter his or
 * her account information.
 *
 */
public class AdviserCreationPanelDescriptor extends AbstractOnlineFormPanelDescriptor {

    /**
     * The class name serves as this step's identifier.
     */
    public static final String IDENTIFIER =
            AdviserCreationPanelDescriptor.class.getName();

    private Object nextPanelDescriptor;

    protected AdviserCreationPanelDescriptor(AdviserCreationPanel panel,
            HttpMessenger messenger, URL destination) {
        super(IDENTIFIER, panel, messenger, destination);
    }

    @Override
    public Object getBackPanelDescriptor() {
        return null;
    }

    @Override
    public Object getNextPanelDescriptor() {
        return CreateAdviserPanelDescriptor.IDENTIFIER;
    }

    @Override
    protected boolean enableBackButtonWhenShown() {
        return false;
    }

    @Override
    protected boolean enableCancelButtonWhenShown() {
        return false;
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
        // A null wizard commits nothing. ADVISER_EXISTS is true only when importing. The name and
        // email properties are null unless creating, and username and password come from whichever
        // sub-panel is active.
        if (wizard != null) {
            AdviserCreationPanel panel = (AdviserCreationPanel) getPanelComponent();
            wizard.setWizardProperty(StartOnlineBookWizard.ADVISER_EXISTS,
                    panel.importingAccount());
            wizard.setWizardProperty(StartOnlineBookWizard.ADVISER_USERNAME,
                    panel.getUsername());
            wizard.setWizardProperty(StartOnlineBookWizard.ADVISER_PASSWORD,
                    panel.getPassword());
            wizard.setWizardProperty(StartOnlineBookWizard.ADVISER_FIRST_NAME,
                    panel.getFirstName());
            wizard.setWizardProperty(StartOnlineBookWizard.ADVISER_LAST_NAME,
                    panel.getLastName());
            wizard.setWizardProperty(StartOnlineBookWizard.ADVISER_EMAIL_ADDRESS,
                    panel.getEmail());
        }
    }
}
