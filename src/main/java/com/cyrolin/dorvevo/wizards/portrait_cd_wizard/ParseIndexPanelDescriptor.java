/*
 * Parses the chosen index file as a background task while a progress panel shows, then routes the
 * wizard on. displayingPanel reads the "index_file" property, collects the files under that file's
 * folder, starts the task and registers this descriptor as its listener. When the task ends,
 * taskFinished stores the parsed index under "index" and moves to the data panel, or sends the
 * wizard to the error panel. A cancelled task closes the wizard.
 */
package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.MonitoredFutureTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class ParseIndexPanelDescriptor extends WizardPanelDescriptor implements TaskLifeCycleListener {

	public static final String IDENTIFIER = ParseIndexPanelDescriptor.class.getName();
	
	private final static String PARSE_INDEX_PANEL_TITLE = "Processing Index File";
	private final static String PARSE_INDEX_PANEL_DESCRIPTION = ApplicationProperties.APPLICATION_NAME
		+ " is now checking your index file for common columns.";
	private final WizardProgressPanel panel;
	
	/**
	 * Set in displayingPanel and read in taskFinished, so a finish event must follow a
	 * displayingPanel call.
	 */
	private MonitoredFutureTask<Index> indexTask;
	
	private final Logger logger = Logger.getLogger(IDENTIFIER);

	public ParseIndexPanelDescriptor() {
		
		panel = new WizardProgressPanel(PARSE_INDEX_PANEL_TITLE,
			PARSE_INDEX_PANEL_DESCRIPTION, null);
		
		super.setPanelComponent(panel);
		super.setPanelDescriptorIdentifier(IDENTIFIER);
	}

	@Override
	public Object getNextPanelDescriptor() {

		return PortraitCDDataPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getBackPanelDescriptor() {
		
		return IntroductionPanelDescriptor.IDENTIFIER;
	}

	@Override
	public void aboutToDisplayPanel() {
		
		Wizard wizard = getWizard();
		
		if (wizard != null)
		{
			// All three buttons are off while parsing runs; the wizard only moves on through
			// taskFinished or taskCancelled.
			wizard.setBackButtonEnabled(false);
			wizard.setNextFinishButtonEnabled(false);
			wizard.setCancelButtonEnabled(false);
		}
	}
	
	@Override
	public void displayingPanel() {
		
		Wizard wizard = getWizard();
		
		if (wizard != null)
		{
			File indexFile = (File)wizard.getWizardProperty("index_file");
			// A null extension filter and true for recursion make this list every file in the
			// index file's folder and all its subfolders.
			final Collection<File> nearbyFiles = FileUtils.listFiles(indexFile.getParentFile(), null, true);
			
			ParseIndexCallable indexCallable = new ParseIndexCallable(indexFile, nearbyFiles, wizard);
			
			indexTask = this.panel.setTask(indexCallable);
			// The listener is in place before executeTask starts the task, so its finish or cancel
			// event reaches this descriptor.
			indexTask.addTaskLifeCycleListener(this);
			
			panel.executeTask();
		}
	}

	@Override
	public void taskCancelled(TaskProgressEvent event) {
		
		Wizard wizard = getWizard();
		
		if (wizard != null)
		{
			// Cancelling closes the whole wizard, passing 1 as the close code.
			wizard.getController().closeWizard(1);
		}
	}

	@Override
	public void taskFinished(TaskProgressEvent event) {
		
		Wizard wizard = getWizard();
		
		if (wizard != null)
		{
			try
			{
				// The task has already finished, so get() does not wait. On ExecutionException the
				// error panel is shown; on interrupt, only the trace is printed and the wizard stays on this panel.
				final Index index = indexTask.get();
				
				// a null index means the file could not be read; the error message is already set
				if (index != null && index.getFields() != null)
				{
					// The data panel descriptor reads the index back from this property.
					wizard.setWizardProperty("index", index);
					wizard.getController().displayNextPanel();
				}
				else
				{
					logger.warning("The selected index file has no fields.");
					// Jumps straight to the error panel instead of following
					// getNextPanelDescriptor.
					wizard.setCurrentPanel(ErrorPanelDescriptor.IDENTIFIER);
				}
			}
			catch (ExecutionException execution)
			{
				execution.printStackTrace();
				wizard.setWizardProperty("error_message", "The index file could not be read.");
				wizard.setCurrentPanel(ErrorPanelDescriptor.IDENTIFIER);
			}
			catch (InterruptedException interrupted) { interrupted.printStackTrace(); }
		}
	}
	
	@Override
	public void taskStarted(TaskProgressEvent event) { }

	@Override
	public void taskUpdated(TaskProgressEvent event) { }

	@Override
	public void taskPaused(TaskProgressEvent event) { }

	@Override
	public void taskResumed(TaskProgressEvent event) { }
		
	/**
	 * Static nested, so it keeps no link to the descriptor and reaches the wizard only through the
	 * reference it is given.
	 */
	private static class ParseIndexCallable extends MonitoredCallable<Index>
	{
		private final static String TASK_NAME = "Parsing Index";
		private final File indexFile;
		private final Collection<File> cdFiles;
		private final Wizard wizard;
		
		protected ParseIndexCallable(File indexFile, final Collection<File> cdFiles,
			final Wizard wizard) {
			
			super(TASK_NAME);	
			this.indexFile = indexFile;
			this.cdFiles = cdFiles;
			this.wizard = wizard;
		}
		
		@Override
		public Index call() {
			
			// Posts a status message with zero counts before reading starts.
			super.fireTaskUpdated("Reading index file...", null, 0, 0, 0);
			
			Index index = null;
			
			try
			{
				// A missing file sets the error message and returns null, which taskFinished
				// treats as failure; any other exception thrown here reaches taskFinished as an
				// ExecutionException.
				index = new Index(indexFile, new NamesDict());
			}
			catch (FileNotFoundException fileNotFound)
			{
				wizard.setWizardProperty("error_message", "The index file selected does not exist.");
			}
			
			return index; }
	}	
}
