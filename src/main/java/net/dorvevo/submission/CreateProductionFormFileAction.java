/*
 * Lets the user save a production form PDF for the cover or the interior. actionPerformed takes a
 * lock, asks for a target file and starts a SwingTask that builds the PDF bytes in the background.
 * propertyChange follows the task's state and progress events to drive the progress bar and the
 * enabled flag. On DONE it writes the bytes to the chosen file and releases the lock, so only one
 * build runs at a time. The setters re-check whether enough data is present to enable the action.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * The <code>CreateProductionFormFileAction</code> class is responsible for
 * creating a PDF document for the cover or interior of the book and writing
 * that document to a file. It is intended that this action would typically be
 * placed on a menu.
 * <p>
 * Construction of the necessary PDF takes some time and processing power and so
 * the generation of the file is done asynchronously as a <code>SwingWorker</code>
 * . An optional <code>JProgressBar</code> may be specified by which the user
 * can see the progress of the construction. Once the construction is complete
 * the document is written to the file the user selected in a save dialog.
 * 
 */
public class CreateProductionFormFileAction extends AbstractAction implements PropertyChangeListener {
	
	private final BookSection section;
	
	private final DialogServices dialogs;
	
	private final DorveVoResources resources;
	
	private final JProgressBar progressBar;
	
	private final Logger logger;
	
	private final ReentrantLock actionLock;
	
	/**
	 * Passed only to the interior task; the cover task never reads it.
	 */
	private byte[] personalizationThumbnail;
	
	private Cover cover;
	
	private ExportProperties export;
	
	private File output;
	
	private File workingDirectory;
	
	/**
	 * Set in actionPerformed and read and cleared in propertyChange on DONE, so it is non-null
	 * only while a build is in flight.
	 */
	private SwingTask<byte[], Void> task;
	
	public CreateProductionFormFileAction(
			String label,
			Icon icon,
			BookSection section,
			DialogServices dialogs,
			DorveVoResources resources,
			JProgressBar progressBar) {
		this(label, icon, section, dialogs, resources, progressBar, null, null, null, null);
	}
	
	public CreateProductionFormFileAction(
			String label,
			Icon icon,
			BookSection section,
			DialogServices dialogs,
			DorveVoResources resources,
			JProgressBar progressBar,
			byte[] personalizationThumbnail,
			Cover cover,
			ExportProperties export,
			File workingDirectory) {
		super(label, icon);
		this.section = Preconditions.checkNotNull(section);
		this.dialogs = Preconditions.checkNotNull(dialogs);
		this.resources = Preconditions.checkNotNull(resources);
		this.progressBar = progressBar;
		this.logger = Logger.getLogger(CreateProductionFormFileAction.class.getName());
		this.actionLock = new ReentrantLock();
		this.personalizationThumbnail = personalizationThumbnail;
		this.cover = cover;
		this.export = export;
		this.workingDirectory = workingDirectory;
		this.setEnabled(requiredPropertiesAreSet());
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// ReentrantLock.tryLock succeeds again for a thread that already holds it, so the
		// isHeldByCurrentThread check is what stops a second click on the same thread from
		// starting an overlapping build.
		if(this.requiredPropertiesAreSet() && !actionLock.isHeldByCurrentThread() && actionLock.tryLock()) {
			output = dialogs.displayFileSaveDialog(workingDirectory, DialogServices.PDF_FILE_FILTER, "pdf", true);
			if(output != null) {
				if(BookSection.COVER.equals(section)) {
					// The export's page count is passed only when that export is for the interior.
					// A cover export gives null here.
					Integer coverPageCount = BookSection.INTERIOR.equals(export.getBookSection()) ? export.getNumberOfPages() : null;
					task = new CoverEnvelopeStampTask(resources, export, cover, coverPageCount);
				} else if(BookSection.INTERIOR.equals(section)) {
					task = new ProductionFormStampTask(ApplicationProperties.BRAND, personalizationThumbnail, export, resources, null);
				}
				task.addPropertyChangeListener(this);
				task.execute();
			} else {
				// Cancelling the dialog starts no task, so no DONE event will ever release the
				// lock; it must be released here.
				actionLock.unlock();
			}
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		// STARTED disables the action and shows the bar as indeterminate until the first progress
		// value arrives.
		if("state".equals(property) && SwingWorker.StateValue.STARTED.equals(event.getNewValue())) {
			this.setEnabled(false);
			this.setProgress(0);
		} else if("progress".equals(property)) {
			this.setProgress((Integer)event.getNewValue());
		} else if("state".equals(property) && SwingWorker.StateValue.DONE.equals(event.getNewValue())) {
			try {
				// get rethrows a failure inside the worker as ExecutionException, so the file is
				// written only after a successful build.
				byte[] buffer = task.get();
				Files.write(buffer, output);
			} catch (InterruptedException e) {
				this.handleThrowable(e);
			} catch (ExecutionException e) {
				this.handleThrowable(e);
			} catch (IOException e) {
				this.handleThrowable(e);
			}
			// This cleanup runs whether or not the build or the write failed, so a failed save
			// still lets the user try again.
			output = null;
			task = null;
			this.setProgress(-1);
			this.setEnabled(true);
			// Unlocking last keeps a new run from starting before the fields above are reset.
			actionLock.unlock();
		}
	}
	
	public void setCover(Cover cover) {
		this.cover = cover;
		this.setEnabled(this.requiredPropertiesAreSet());
	}
	
	public void setExport(ExportProperties export) {
		this.export = export;
		this.setEnabled(this.requiredPropertiesAreSet());
	}
	
	public void setWorkingDirectory(File workingDirectory) {
		this.workingDirectory = workingDirectory;
	}
	
	private boolean requiredPropertiesAreSet() {
		// Rules: export is always required; a cover also needs a cover, the interior needs nothing
		// more, and any other section keeps the action disabled.
		return export != null && (BookSection.COVER.equals(section) && cover != null || BookSection.INTERIOR.equals(section));
	}
	
	/**
	 * A value of 0 shows an indeterminate bar, -1 hides it, and for example 40 shows a determinate
	 * bar at 40.
	 */
	private void setProgress(int progress) {
		if(progressBar != null) {
			progressBar.setIndeterminate(progress <= 0);
			progressBar.setVisible(progress >= 0);
			progressBar.setValue(progress);
		}
	}
	
	private void handleThrowable(Throwable t) {
		logger.log(Level.WARNING, "Failed to create production form PDF", t);
		dialogs.displayErrorMessage("<html>" + ApplicationProperties.APPLICATION_NAME + " was unable to save the form in the selected location.</html>", "Save Failed");
	}

}
