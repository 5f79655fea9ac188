/*
 * Describes the school step of the submission wizard. setupPanel copies the school from the shared
 * ExportProperties wizard property into the SchoolPanel. commitPanel reads the school back, stores
 * it on those properties and persists them through the DataStore. Back always leads to the
 * contacts step, and Next depends on the book section given at construction.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.export.School;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.workflow.BookSection;

/**
 * This Descriptor represents information about the school that the book is for.
 * 
 */
public class SchoolPanelDescriptor extends AbstractFormPanelDescriptor {
	public static final String IDENTIFIER = SchoolPanelDescriptor.class.getName();
	private final BookSection section;
	private final DataStore store;

	/**
	 * Constructs this SchoolPanelDescriptor.
	 * 
	 * @param panel
	 *            The {@link FormPanel}.
	 * 
	 * @param section
	 *            The {@link BookSection}.
	 * 
	 * @param store
	 *            The {@link DataStore}.
	 */
	public SchoolPanelDescriptor(FormPanel panel, BookSection section, DataStore store) {
		super(IDENTIFIER, panel);
		// Both arguments are checked here so navigation and commits never run with a null section
		// or store.
		this.section = Preconditions.checkNotNull(section);
		this.store = Preconditions.checkNotNull(store);
	}

	@Override
	public Object getBackPanelDescriptor() {
		return ContactsPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		// The COVER section goes on to the proof step; every other section goes to the book
		// quantity step.
		return BookSection.COVER.equals(section) ? ProofPanelDescriptor.IDENTIFIER
				: BookQuantityPanelDescriptor.IDENTIFIER;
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
		// With no wizard there are no properties to read, so the panel is left as it is.
		if (wizard != null) {
			ExportProperties properties = (ExportProperties) wizard.getWizardProperty(
					SubmissionConstants.EXPORT_PROPERTIES);
			// A null school makes setSchool clear every field.
			School school = properties.getSchool();
			((SchoolPanel) getPanelComponent()).setSchool(school);
		}
	}

	@Override
	protected void commitPanel(Wizard wizard) {
		if (wizard != null) {
			// getSchool returns null when any required field is empty, and that null replaces
			// whatever school was stored before.
			School school = ((SchoolPanel) getPanelComponent()).getSchool();
			ExportProperties properties = (ExportProperties) wizard.getWizardProperty(
					SubmissionConstants.EXPORT_PROPERTIES);
			properties.setSchool(school);
			// The properties are updated before commit is called, so the commit includes the new
			// school.
			store.update(properties);
			store.commit();
		}
	}
}
