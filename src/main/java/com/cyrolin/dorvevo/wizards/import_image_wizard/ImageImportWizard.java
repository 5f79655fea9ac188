package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.cyrolin.dorvevo.actions.CreatePictureGroupAction;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards.Wizard;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.UUID;

/**
 * Import wizard whose panels share state through string-keyed wizard properties. A changed key
 * must be changed in every panel that reads it.
 */
public class ImageImportWizard extends Wizard {
    private static final Dimension MinimumSize = new Dimension(480, 400);

    /**
     * Create a new ImageImportWizard
     * 
     * @param owner The parent frame that controls this wizard
     * @param dataStore The
     *        {@link com.cyrolin.dorvevo.storage.DataStore} we're working
     *        with
     * @param attachmentManager The
     *        {@link com.cyrolin.dorvevo.storage.AttachmentManager} we're
     *        working with
     * @param action The
     *        {@link com.cyrolin.dorvevo.actions.CreatePictureGroupAction}
     *        that references this panel
     */
    public ImageImportWizard(Frame owner, DataStore dataStore, AttachmentManager attachmentManager, CreatePictureGroupAction action) {
        super(owner);

        // Set the initial wizard properties
        setWizardProperty("ownerFrame", owner);
        setWizardProperty("dataStore", dataStore);
        setWizardProperty("attachmentManager", attachmentManager);
        setWizardProperty("imageType", PictureRole.Candid);
        // Seeded with a new "Default" group, used when the role has no group to choose. The group
        // panel overwrites it with the selected Tag.
        setWizardProperty("imageGroup", new Tag(new ResourceHandle(dataStore.getHandle(), UUID.randomUUID()), "Default"));
        setWizardProperty("imageSize", null);
        setWizardProperty("fileList", null);
        // Stays null until a map of failures is stored. The errors panel copies it with putAll, so
        // a map must be in place before that panel is shown.
        setWizardProperty("errorList", null);
        setWizardProperty("createPicGroupAction", action);

        // Create the wizard panels
        registerWizardPanel(ImageSelectWizardPanelDescriptor.IDENTIFIER, new ImageSelectWizardPanelDescriptor(dataStore));
        registerWizardPanel(CategoryWizardPanelDescriptor.IDENTIFIER, new CategoryWizardPanelDescriptor());
        registerWizardPanel(SizeWizardPanelDescriptor.IDENTIFIER, new SizeWizardPanelDescriptor());
        registerWizardPanel(GroupWizardPanelDescriptor.IDENTIFIER, new GroupWizardPanelDescriptor());
        registerWizardPanel(ProgressWizardPanelDescriptor.IDENTIFIER, new ProgressWizardPanelDescriptor());
        registerWizardPanel(ErrorsWizardPanelDescriptor.IDENTIFIER, new ErrorsWizardPanelDescriptor());

        // Set the starting panel
        setCurrentPanel(ImageSelectWizardPanelDescriptor.IDENTIFIER);

        // Set the title and dialog size
        getDialog().setTitle("Image Import Wizard");
        // pack sizes the dialog to its content first. setMinimumSize then enlarges it if smaller,
        // e.g. a 400x300 pack grows to 480x400.
        getDialog().pack();
        getDialog().setMinimumSize(MinimumSize);
        // Affects only later calls to pack. The current size comes from pack and the minimum.
        getDialog().setPreferredSize(MinimumSize);
    }
}
