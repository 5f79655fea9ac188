/*
 * Directs the portrait text options page of the online book wizard. setupPanel fills
 * EnterPortraitTextOptionsPanel with the typefaces tagged "Portrait", preselecting the one named
 * "Lynn", and with the sizes from ModelConstants.PORTRAIT_FONT_SIZES, preselecting 10. commitPanel
 * writes the chosen typeface and size into the data store that the wizard holds under
 * StartOnlineBookWizard.DATA_STORE. Next always leads to
 * EnterUserAccountInformationPanelDescriptor.
 */
package net.dorvevo.setup.online;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyrolin.dorvevo.constants.ModelConstants;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.util.List;

import net.dorvevo.submission.AbstractFormPanelDescriptor;

/**
 * Describes and directs flow from {@code EnterPortraitTextOptionsPanel}.
 *
 * @see EnterPortraitTextOptionsPanel
 * 
 */
public class EnterPortraitTextOptionsPanelDescriptor extends AbstractFormPanelDescriptor {

    public static final String IDENTIFIER = EnterPortraitTextOptionsPanelDescriptor.class.getName();

    private final AttachmentManager attachments;

    public EnterPortraitTextOptionsPanelDescriptor(EnterPortraitTextOptionsPanel panel, AttachmentManager attachments) {
        super(IDENTIFIER, panel);
        // A null attachment manager fails here with a NullPointerException instead of later, in
        // setupPanel.
        this.attachments = Preconditions.checkNotNull(attachments);
    }

    @Override
    public Object getBackPanelDescriptor() {
        return AdviserCreationPanelDescriptor.IDENTIFIER;
    }

    @Override
    public Object getNextPanelDescriptor() {
        return EnterUserAccountInformationPanelDescriptor.IDENTIFIER;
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
        EnterPortraitTextOptionsPanel panel = (EnterPortraitTextOptionsPanel) getPanelComponent();

        Iterable<Typeface> typefaces = attachments.listTypefacesWithTag("Portrait");
        Typeface selected = attachments.getTypefaceWithName(null, "Lynn");
        panel.setPortraitTypefaces(typefaces, selected);

        List<Integer> sizes = Lists.newArrayList();
        for (float s : ModelConstants.PORTRAIT_FONT_SIZES) {
            // Truncating each float to an int means the preselected 10 matches the entry built
            // from 10.0f.
            sizes.add((int) s);
        }
        panel.setPortraitTextSizes(sizes, 10);
    }

    @Override
    protected void commitPanel(Wizard wizard) {
        if (wizard != null) {
            // Get the data store managed by the wizard.
            EnterPortraitTextOptionsPanel panel = (EnterPortraitTextOptionsPanel) getPanelComponent();
            // Requires an earlier step to have stored a DataStore under this wizard property; any
            // other type fails the cast.
            DataStore store = (DataStore) wizard.getWizardProperty(StartOnlineBookWizard.DATA_STORE);
            // getOnlyElement requires exactly one YearbookProperties: with none it throws
            // NoSuchElementException, and with more than one, IllegalArgumentException.
            YearbookProperties properties = Iterables.getOnlyElement(store.list(YearbookProperties.class));

            // The typeface is stored by its handle and the size as the selected Integer turned into
            // a Float, then persisted by update.
            properties.setPortraitTypeface(panel.getPortraitTypeface().getHandle());
            // Both combos need a selection at this point, since a null from either getter would
            // throw a NullPointerException when dereferenced.
            properties.setPortraitTextSize(panel.getPortraitTextSize().floatValue());
            store.update(properties);
        }
    }
}
