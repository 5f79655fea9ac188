package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * The <code>CreatePreviewFileAction</code> class is responsible for
 * creating a preview PDF document for the cover or interior of the book and
 * writing that document to a file. It is intended that this action would
 * typically be placed on a menu.
 * <p>
 * Construction of the necessary PDF takes some time and processing power and so
 * the generation of the file is done asynchronously as a <code>SwingWorker</code>
 * . The <code>JProgressBar</code> specified in the constructor shows the user
 * the progress of the construction. The file is written to the location the
 * user selects in a save dialog.
 * 
 */
public class CreatePreviewFileAction extends AbstractAction implements PropertyChangeListener {
	
	private final AttachmentManager attachments;
	
	private final DialogServices dialogs;
	
	private final JProgressBar progressBar;
	
	private final Logger logger;
	
	/**
	 * Held from the save dialog until the worker reports DONE, so only one preview is built at a
	 * time. It is taken and released on the event dispatch thread, where SwingWorker delivers
	 * property changes.
	 */
	private final ReentrantLock actionLock;
	
	private BookSection section;
	
	private DataStore store;
	
	private File output;
	
	private File workingDirectory;
	
	private PreviewFormTask task;
	
	public CreatePreviewFileAction(
			String label,
			Icon icon,
			AttachmentManager attachments,
			BookSection section,
			DialogServices dialogs,
			JProgressBar progressBar) {
		this(label, icon, attachments, section, dialogs, progressBar, null, null);
	}
	
	public CreatePreviewFileAction(
			String label,
			Icon icon,
			AttachmentManager attachments,
			BookSection section,
			DialogServices dialogs,
			JProgressBar progressBar,
			DataStore store,
			File workingDirectory) {
		super(label, icon);
		this.attachments = Preconditions.checkNotNull(attachments);
		this.section = Preconditions.checkNotNull(section);
		this.dialogs = Preconditions.checkNotNull(dialogs);
		this.progressBar = Preconditions.checkNotNull(progressBar);
		this.logger = Logger.getLogger(CreatePreviewFileAction.class.getName());
		this.actionLock = new ReentrantLock();
		this.store = store;
		this.workingDirectory = workingDirectory;
		// Without a store there is nothing to preview, so the action starts disabled.
		this.setEnabled(store != null);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// A failed tryLock means a preview is already running, so the click is ignored.
		if(store != null && actionLock.tryLock()) {
			output = dialogs.displayFileSaveDialog(workingDirectory, DialogServices.PDF_FILE_FILTER, "pdf", true);
			if(output != null) {
				if(BookSection.COVER.equals(section)) {
					// The cover always passes true; the interior passes true only for the STAGES
					// brand.
					task = new PreviewFormTask(attachments, BookSection.COVER, store, output, true);
				} else {
					task = new PreviewFormTask(
							attachments, BookSection.INTERIOR, store, output, Brand.STAGES.equals(ApplicationProperties.BRAND));
				}
				task.addPropertyChangeListener(this);
				task.execute();
			} else {
				// The user cancelled the dialog, so no worker will release the lock.
				actionLock.unlock();
			}
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		if("state".equals(property) && SwingWorker.StateValue.STARTED.equals(event.getNewValue())) {
			this.setEnabled(false);
			this.setProgress(0);
		} else if("progress".equals(property)) {
			this.setProgress((Integer)event.getNewValue());
		} else if("state".equals(property) && SwingWorker.StateValue.DONE.equals(event.getNewValue())) {
			try {
				// The result is discarded; get() is called to rethrow any failure from the worker,
				// wrapped in ExecutionException.
				task.get();
			} catch (InterruptedException e) {
				this.handleThrowable(e);
			} catch (ExecutionException e) {
				this.handleThrowable(e);
			}
			// Cleared before unlocking so the next run starts with no stale output or task;
			// unlocking last reopens the action.
			output = null;
			task = null;
			this.setProgress(-1);
			this.setEnabled(true);
			actionLock.unlock();
		}
	}
	
	public void setStore(DataStore store) {
		this.store = store;
		this.setEnabled(this.store != null);
	}
	
	public void setWorkingDirectory(File workingDirectory) {
		this.workingDirectory = workingDirectory;
	}
	
	/**
	 * -1 hides the bar, 0 shows it indeterminate, and 1 or more shows a determinate value.
	 */
	private void setProgress(int progress) {
		if(progressBar != null) {
			progressBar.setIndeterminate(progress <= 0);
			progressBar.setVisible(progress >= 0);
			progressBar.setValue(progress);
		}
	}
	
	private void handleThrowable(Throwable t) {
		logger.log(Level.WARNING, "Failed to create preview PDF", t);
		dialogs.displayErrorMessage("<html>" + ApplicationProperties.APPLICATION_NAME + " was unable to save the proof to the selected location.</html>", "Save Failed");
	}

}
