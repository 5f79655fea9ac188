/*
 * Runs the final step of person editing by applying the user's edits to the data store in the
 * background. When the panel is shown it disables the back, next and cancel buttons, builds a
 * PeopleUpdatingTask from the data store property and the box container manager, gives it to the
 * progress panel and listens for its end. The task reads the new, updated and deleted people plus
 * the portrait box map and pictures from wizard properties and passes them to DatabaseUpdateUtil.
 * When the task ends, taskFinished collects its result and moves the wizard either to the finish
 * or to the error panel.
 */
package com.cyrolin.dorvevo.wizards.personeditor;

import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.MonitoredFutureTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.util.DatabaseUpdateUtil;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class UpdatingPeoplePanelDescriptor extends WizardPanelDescriptor
	implements TaskLifeCycleListener
{
	public static final String IDENTIFIER =
		UpdatingPeoplePanelDescriptor.class.getName();
	
	public static final String UPDATING_PEOPLE_PANEL_TITLE =
		"";
	public static final String UPDATING_PEOPLE_PANEL_DESCRIPTION =
		"";
	
	private WizardProgressPanel panel;
	
	private MonitoredFutureTask<Boolean> future;
	
	/**
	 * Starts as FINISH and is switched to the error panel identifier in taskFinished when the task
	 * throws.
	 */
	private Object nextPanelDescriptor = WizardPanelDescriptor.FINISH;
	
	private BoxContainerManager bcm;
	
	public UpdatingPeoplePanelDescriptor(BoxContainerManager bcm)
	{
		this.bcm = bcm;
		
		panel =
			new WizardProgressPanel(
				UPDATING_PEOPLE_PANEL_TITLE,
				UPDATING_PEOPLE_PANEL_DESCRIPTION,
				null);
		
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}
	
	@Override
	public Object getNextPanelDescriptor()
	{
		return nextPanelDescriptor;
	}
	
	@Override
	public void aboutToDisplayPanel()
	{
		Wizard wizard = getWizard();
		
		if (wizard != null)
		{
			wizard.setBackButtonEnabled(false);
			wizard.setNextFinishButtonEnabled(false);
			// Cancel is disabled as well, so the user cannot leave while the data store is being
			// changed; taskCancelled has no work to do.
			wizard.setCancelButtonEnabled(false);
		}
	}

	@Override
	public void displayingPanel()
	{
		Wizard wizard = getWizard();
		
		if (wizard != null)
		{
			DataStore target =
				(DataStore) wizard.getWizardProperty(PersonEditorWizard.DATA_STORE_PROPERTY);
			
			PeopleUpdatingTask task =
				new PeopleUpdatingTask(wizard, target, bcm);
			
			future = panel.setTask(task);
			// The listener is attached before executeTask so taskFinished is registered before the
			// task is started.
			future.addTaskLifeCycleListener(this);
			panel.executeTask();
		}
	}
	
	@Override
	public void taskCancelled(TaskProgressEvent evt)
	{
		/* Do nothing */
	}

	@Override
	public void taskFinished(TaskProgressEvent evt)
	{
		Boolean finishedLoading = null;
		Throwable throwable = null;
		
		try
		{
			// future.get blocks until the task ends; the loop repeats only on a null result, and
			// call returns true, so one pass is the normal case.
			while (finishedLoading == null)
			{
				finishedLoading = future.get();
			}
		}
		catch (InterruptedException ex)
		{
			// An interruption is replaced by a plain exception with a readable message for the
			// error panel.
			throwable = new Exception("Program stopped while updating database");
		}
		catch (ExecutionException ex)
		{
			// Unwraps the exception thrown inside call so the error panel gets the original
			// failure rather than its wrapper.
			throwable = ex.getCause();
		}
		
		Wizard wizard = getWizard();
		
		if (wizard != null)
		{
			if (throwable != null)
			{
				wizard.setWizardProperty(
					PersonEditorWizard.EXCEPTION_PROPERTY,
					throwable);
				nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
			}
			
			// getNextPanelDescriptor returns the value chosen above: FINISH after success, the
			// error panel identifier after a failure.
			wizard.getController().displayNextPanel();
		}
	}
	
	@Override
	public void taskPaused(TaskProgressEvent evt)
	{
		/* Do nothing */
	}

	@Override
	public void taskResumed(TaskProgressEvent evt)
	{
		/* Do nothing */
	}

	@Override
	public void taskStarted(TaskProgressEvent evt)
	{
		/* Do nothing */
	}
	
	@Override
	public void taskUpdated(TaskProgressEvent evt)
	{
		/* Do nothing */
	}
	
	@SuppressWarnings("unchecked")
	private class PeopleUpdatingTask extends MonitoredCallable<Boolean>
	{
		private final Wizard wizard;
		private final DataStore target;
		private final BoxContainerManager bcm;
		
		protected PeopleUpdatingTask(
			Wizard wizard, DataStore target, BoxContainerManager bcm)
		{
			super("Updating People");
			
			// These checks run when displayingPanel builds the task, so a missing data store
			// property fails there instead of inside the running task.
			if (wizard == null)
				throw new NullPointerException("The wizard argument can not be null.");
			this.wizard = wizard;
			
			if (target == null)
				throw new NullPointerException("The target argument can not be null.");
			this.target = target;
			
			if (bcm == null)
				throw new NullPointerException("The bcm argument can not be null.");
			this.bcm = bcm;
		}

		@Override
		public Boolean call() throws Exception
		{
			// The group list is read once and the same list is handed to the add, update and
			// delete steps, which run in that order with this task passed to each.
			List<PortraitGroup> currentGroups =
				target.list(PortraitGroup.class);
			DatabaseUpdateUtil dbUtil =
				new DatabaseUpdateUtil(target);
			
			List<Person> addedPeople =
				(List<Person>)
				wizard.getWizardProperty(PersonEditorWizard.NEW_PEOPLE_LIST);
			Map<ResourceHandle, Person> peopleMap =
				(Map<ResourceHandle, Person>)
				wizard.getWizardProperty(PersonEditorWizard.PEOPLE_MAP);
			dbUtil.addNewPeople(currentGroups, addedPeople, peopleMap, this);
			
			Map<Person, Person> editedPeople =
				(Map<Person, Person>)
				wizard.getWizardProperty(PersonEditorWizard.UPDATED_PEOPLE_MAP);
			dbUtil.updatePeople(currentGroups, editedPeople, this);
			
			List<Person> deletedPeople =
				(List<Person>)
				wizard.getWizardProperty(PersonEditorWizard.DELETED_PEOPLE_LIST);
			dbUtil.deletePeople(currentGroups, deletedPeople, this);
			
			// Runs only after all three people changes have been applied.
			dbUtil.cleanupEmptyGroups();
			
			Map<PortraitGroupBox, Page> portraitBoxesMap =
				(Map<PortraitGroupBox, Page>)
				wizard.getWizardProperty(PersonEditorWizard.PORTRAIT_BOXES_MAP);
			
			List<Picture> pictures =
				(List<Picture>)
				wizard.getWizardProperty(PersonEditorWizard.PICTURES_PROPERTY);
			
			dbUtil.updateFlows(
				null, bcm, portraitBoxesMap, pictures, this);
			
			// Reached only when every step returns normally; any exception propagates out of call
			// and reaches taskFinished as an ExecutionException.
			return true;
		}
	}
}
