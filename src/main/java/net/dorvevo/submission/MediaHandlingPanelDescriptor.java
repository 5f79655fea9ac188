/*
 * Connects the media-return panel to the wizard between the submission-method and
 * create-export-file steps. setupPanel restores the two return flags from the shared
 * ExportProperties into the panel. commitPanel writes them back and saves through the DataStore
 * with update, then commit.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;

public class MediaHandlingPanelDescriptor extends AbstractFormPanelDescriptor {

	public static final String IDENTIFIER = MediaHandlingPanelDescriptor.class.getName();
	private final DataStore store;

	public MediaHandlingPanelDescriptor(final MediaHandlingPanel panel, final DataStore store) {
		super(IDENTIFIER, panel);
		this.store = Preconditions.checkNotNull(store);
	}

	@Override
	public Object getBackPanelDescriptor() {
		return SubmissionMethodPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return CreateExportFilePanelDescriptor.IDENTIFIER;
	}

	@Override
	protected void commitPanel(final Wizard wizard) {
		if (wizard != null) {
			final MediaHandlingPanel panel = (MediaHandlingPanel) getPanelComponent();
			final ExportProperties properties = (ExportProperties) wizard
					.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);

			// Both flags come from the panel as true or null, so choosing do-not-return sets both
			// stored values to null.
			properties.setReturnMediaByMail(panel.getReturnMediaByMail());
			properties.setMediaMailerEnclosed(panel.getMediaMailerEnclosed());
			
			store.update(properties);
			store.commit();
		}
	}

	@Override
	protected boolean enableBackButtonWhenShown() {
		return true;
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
	protected void setupPanel(final Wizard wizard) {
		if(wizard != null) {
			final ExportProperties properties = (ExportProperties) wizard
					.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			
			final MediaHandlingPanel panel = (MediaHandlingPanel) getPanelComponent();
			// Each panel setter defers its selection change through SwingHelper.runOnEdtLater.
			panel.setReturnMediaByMail(properties.getReturnMediaByMail());
			panel.setMediaMailerEnclosed(properties.getMediaMailerEnclosed());
		}
	}
}
