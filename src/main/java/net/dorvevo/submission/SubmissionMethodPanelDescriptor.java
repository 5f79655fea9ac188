/*
 * A wizard step descriptor for SubmissionMethodPanel. On setup it loads the stored method from the
 * wizard's shared ExportProperties into the panel. On commit it writes the panel's choice back
 * into those properties and persists it in the data store. The next step is chosen from the stored
 * method and the book section, and Back always returns to the approval step.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.DesktopSubmissionMethod;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.workflow.BookSection;

public class SubmissionMethodPanelDescriptor extends
		AbstractFormPanelDescriptor {
	public static final String IDENTIFIER = SubmissionMethodPanelDescriptor.class.getName();
	private final BookSection section;
	private final DataStore store;

	public SubmissionMethodPanelDescriptor(SubmissionMethodPanel component, BookSection section, DataStore store) {
		super(IDENTIFIER, component);
		// Both dependencies are checked at construction, so a null fails here and not later during
		// navigation.
		this.section = Preconditions.checkNotNull(section);
		this.store = Preconditions.checkNotNull(store);
	}

	@Override
	public Object getBackPanelDescriptor() {
		return ApproveBookSubmissionPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		// next stays null when there is no wizard, when the method is null, or when BY_MAIL is
		// paired with a section other than COVER or INTERIOR.
		Object next = null;
		Wizard wizard = getWizard();
		if (wizard != null) {
			ExportProperties export = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			// The route is read from the stored properties, not from the panel, so it reflects the
			// choice only after commitPanel has written it back.
			DesktopSubmissionMethod method = export.getDesktopSubmissionMethod();
			if (DesktopSubmissionMethod.BY_MAIL.equals(method) &&
				BookSection.COVER.equals(section)) {
				// covers submitted by mail still go straight to export file creation
				next = CreateExportFilePanelDescriptor.IDENTIFIER;
			} else if (DesktopSubmissionMethod.BY_MAIL.equals(method) &&
				BookSection.INTERIOR.equals(section)) {
				// Interior books sent by mail go through the media handling step before any export
				// file is created.
				next = MediaHandlingPanelDescriptor.IDENTIFIER;
			} else if (DesktopSubmissionMethod.ONLINE.equals(method)) {
				// Online submission goes to export file creation whatever the section.
				next = CreateExportFilePanelDescriptor.IDENTIFIER;
			}
		}
		return next;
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
	protected void setupPanel(Wizard wizard) {
		if (wizard != null) {
			ExportProperties properties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			SubmissionMethodPanel panel = (SubmissionMethodPanel) getPanelComponent();
			// This selection is deferred to the event thread; see setSubmissionMethod.
			panel.setSubmissionMethod(properties.getDesktopSubmissionMethod());
		}
	}

	@Override
	protected void commitPanel(Wizard wizard) {
		if (wizard != null) {
			SubmissionMethodPanel panel = (SubmissionMethodPanel) getPanelComponent();
			ExportProperties properties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			// The panel's selection overwrites the stored method. update and commit then write it
			// to the store right away, so the choice outlasts this step.
			properties.setDesktopSubmissionMethod(panel.getSubmissionMethod());
			store.update(properties);
			store.commit();
		}
	}
}
