/*
 * Runs CollectExportInformationTask as this step's background task, then routes the wizard based
 * on the outcome. taskFinished checks the page count and picks the next step, in order: problem
 * panel, production ID entry, unflowed-people approval, or book setup options. It publishes the
 * task's results as wizard properties, which later steps such as BookQuantityPanelDescriptor read.
 * taskFailed maps the failure's class to a user message and always advances to the export error
 * panel.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.exception.DataStoreWriteException;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.ProgressPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class CollectExportInformationPanelDescriptor 
	extends AbstractProgressPanelDescriptor<Void, Void> {
	
	/** {@link WizardPanelDescriptor} identifier. */
	public static final String IDENTIFIER = CollectExportInformationPanelDescriptor.class.getName();
	
	/*
	 * Data fields
	 */
	private final ApplicationSettings applicationSettings;
	private final AttachmentManager attachmentManager;
	private final BookSection section;
	private final DataStore store;
	
	public CollectExportInformationPanelDescriptor(ProgressPanel progressPanel,
			ApplicationSettings applicationSettings,
			AttachmentManager attachmentManager,
			BookSection section,
			DataStore store) {
		super(IDENTIFIER, progressPanel);
		
		// Check parameters
		this.applicationSettings = Preconditions.checkNotNull(applicationSettings);
		this.attachmentManager = Preconditions.checkNotNull(attachmentManager);
		this.section = Preconditions.checkNotNull(section);
		this.store = Preconditions.checkNotNull(store);
	}

	@Override
	protected SwingTask<Void, Void> initTask() {
		// Construct and return task
		return new CollectExportInformationTask(attachmentManager, applicationSettings, store, section);
	}

	@Override
	protected void taskStarted(SwingTask<Void, Void> task) {
	}

	@Override
	protected void taskFinished(Wizard wizard, SwingTask<Void, Void> task, Void value) {
		if (wizard != null) {
			// Set wizard values based on export information
			CollectExportInformationTask collectTask = (CollectExportInformationTask)task;
			List<BoxContainer> containers = collectTask.getContainersToExport();
			Map<Person, BufferedImage> unflowed = collectTask.getUnflowedPeople();
			ExportProperties export = collectTask.getCurrentExport();
			// For the interior section, numberOfPages must be non-null, because the modulo checks
			// below unbox it.
			Integer numberOfPages = export.getNumberOfPages();
			Binding binding = export.getBinding();
			Integer productionId = export.getProductionId();
			
			// Collect the next panel to advance to
			Object nextPanelDescriptor = null;
			// Example: 30 pages gives 30 % 4 = 2, so the wizard stops at the problem panel. The
			// page checks apply only to the interior section.
			if ((BookSection.INTERIOR.equals(section)) && (numberOfPages % 4) != 0) {
				wizard.setWizardProperty(ExportProblemPanelDescriptor.THROWABLE_MESSAGE, 
						"The number of pages in a book being submitted must be a multiple " +
								"of four.  Your book contains <b>" + numberOfPages + "</b> pages " +
								"which is not a multiple of four.<br>" +
								"<br>" +
						"Exit the wizard and add or remove pages before trying again.");
				nextPanelDescriptor = ExportProblemPanelDescriptor.IDENTIFIER;
			}
			else if ((BookSection.INTERIOR.equals(section)) && Binding.SMYTH_SEWN_HARD_COVER.equals(binding) && 
					(numberOfPages % 16) != 0) {
				wizard.setWizardProperty(ExportProblemPanelDescriptor.THROWABLE_MESSAGE, 
						"Books using the smyth-sewn binding option must have a number of " +
								"pages that is a multiple of sixteen.  " +
								"Your book contains <b>" + numberOfPages + "</b> page which is not a multiple " +
								"of sixteen.<br>" +
								"<br>" +
						"Exit the wizard and add or remove pages before trying again.");
				nextPanelDescriptor = ExportProblemPanelDescriptor.IDENTIFIER;
			}
			else if (productionId == null) {
				nextPanelDescriptor = ProductionIdPanelDescriptor.IDENTIFIER;
			}
			else if (unflowed.size() > 0) {
				nextPanelDescriptor = ApproveUnflowedPeoplePanelDescriptor.IDENTIFIER;
			}
			else {
				nextPanelDescriptor = ApproveBookSetupOptionsPanelDescriptor.IDENTIFIER;
			}
			
			// Set wizard properties
			wizard.setWizardProperty(SubmissionConstants.EXPORT_PROPERTIES,
					collectTask.getCurrentExport());
			wizard.setWizardProperty(SubmissionConstants.UNFLOWED_PEOPLE, unflowed);
			wizard.setWizardProperty(SubmissionConstants.CONTAINERS_TO_EXPORT, containers);
			wizard.setWizardProperty(SubmissionConstants.CONTAINERS_EXPORT_WARNINGS, 
					collectTask.getContainerExportWarnings());
			
			// Advance to the next panel
			advanceToNextPanel(nextPanelDescriptor);
		}
	}

	@Override
	protected void taskFailed(Wizard wizard, SwingTask<Void, Void> task, Throwable cause) {
		// Determine appropriate error message
		String message = null;
		// The task's own failure arrives wrapped in an ExecutionException.
		Class<?> causeClass = (cause instanceof ExecutionException ? cause.getCause() : cause).getClass();
		// Exact class equality is used, so subclasses of these exceptions match no branch and
		// leave message null.
		if (DataStoreWriteException.class.equals(causeClass)) {
			message = "There has been an error while storing export information in your " +
					"book.  Try again or contact technical support for assistance.";
		}
		else if (IOException.class.equals(causeClass)) {
			message = "There has been an error whie storing export information in your " +
					"book.  Try again or contact technical support for assistance.";
		}
		else if (PrinterException.class.equals(causeClass)) {
			message = "There has been an error while creating the preview images required " +
					"for submission.  Try again or contact technical support for assistance.";
		}
		
		if (wizard != null) {
			// The cause is stored as received, still wrapped in the ExecutionException if it
			// arrived that way.
			wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, cause);
			wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE, 
					message);
		}
		
		// The wizard advances to the error panel even when no wizard is set or no message matched.
		advanceToNextPanel(ExportErrorPanelDescriptor.IDENTIFIER);
	}

}
