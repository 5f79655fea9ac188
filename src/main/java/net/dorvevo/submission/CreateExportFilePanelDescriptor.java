/*
 * Wizard step that runs the export in the background and then routes the wizard onward. initTask
 * builds a CreateExportFileTask from the book section in the shared export properties, targeting
 * the folder that holds the store's own file. taskFinished keeps the resulting store under
 * EXPORTED_DATA_STORE and picks the next step from the desktop submission method. taskFailed
 * records the error and moves to the export error step.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.DesktopSubmissionMethod;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.io.File;

public class CreateExportFilePanelDescriptor extends AbstractProgressPanelDescriptor<SQLiteDataStore, Void> {

	public static final String IDENTIFIER = CreateExportFilePanelDescriptor.class.getName();
	private final DataStore store;

	public CreateExportFilePanelDescriptor( CreateExportFilePanel createExportFilePanel, DataStore store ) {
		super( IDENTIFIER, createExportFilePanel );
		this.store = Preconditions.checkNotNull( store );
	}

	@Override
	protected SwingTask<SQLiteDataStore, Void> initTask() {
		// Stays null when no wizard is attached, so no task is created in that case.
		CreateExportFileTask task = null;

		final Wizard wizard = getWizard();

		if( wizard != null ) {
			final ExportProperties exportProperties = ( ExportProperties ) wizard.getWizardProperty( SubmissionConstants.EXPORT_PROPERTIES );
			final BookSection bookSection = exportProperties.getBookSection();
			// The store given to the constructor must be an SQLiteDataStore, or this cast throws
			// ClassCastException. The export file is placed beside the book's own file.
			final File exportDirectory = ( ( SQLiteDataStore ) store ).getFile().getParentFile();

			task = new CreateExportFileTask( ( SQLiteDataStore ) store, exportDirectory, bookSection );
		}

		return task;
	}

	@Override
	protected void taskStarted( SwingTask<SQLiteDataStore, Void> task ) {
	}

	@Override
	protected void taskFinished( Wizard wizard, SwingTask<SQLiteDataStore, Void> task, SQLiteDataStore value ) {
		// Stays null when there is no wizard or when the submission method is neither BY_MAIL nor
		// ONLINE, and that null is what advanceToNextPanel receives.
		Object nextDescriptor = null;

		if( wizard != null ) {
			// The exported store is stored on the wizard before any navigation happens.
			wizard.setWizardProperty( SubmissionConstants.EXPORTED_DATA_STORE, value );

			final ExportProperties exportProperties = ( ExportProperties ) wizard.getWizardProperty( SubmissionConstants.EXPORT_PROPERTIES );
			final DesktopSubmissionMethod desktopSubmissionMethod = exportProperties.getDesktopSubmissionMethod();

			if( DesktopSubmissionMethod.BY_MAIL.equals( desktopSubmissionMethod ) ) {
				nextDescriptor = SubmittedByMailConclusionPanelDescriptor.IDENTIFIER;
			}
			else if( DesktopSubmissionMethod.ONLINE.equals( desktopSubmissionMethod ) ) {
				nextDescriptor = UploadDesktopBookPanelDescriptor.IDENTIFIER;
			}
		}

		advanceToNextPanel( nextDescriptor );
	}

	@Override
	protected void taskFailed( Wizard wizard, SwingTask<SQLiteDataStore, Void> task, Throwable cause ) {
		if( wizard != null ) {
			// The exception and a fixed user-facing message are stored under the error
			// descriptor's keys before the wizard moves to the export error step.
			wizard.setWizardProperty( AbstractErrorPanelDescriptor.THROWABLE, cause );
			wizard.setWizardProperty( AbstractErrorPanelDescriptor.THROWABLE_MESSAGE,
					"There has been an error while storing export information in your book. Try again or contact technical support for assistance." );
		}

		advanceToNextPanel( ExportErrorPanelDescriptor.IDENTIFIER );
	}

}
