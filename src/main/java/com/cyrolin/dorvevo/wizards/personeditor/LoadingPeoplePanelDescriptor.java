package com.cyrolin.dorvevo.wizards.personeditor;

import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.MonitoredFutureTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 *This is an extension of the WizardPanelDescriptor class that is associated
 *with the LoadingPeoplePanel panel form. It is used for interfacing with 
 *that panel for going to other panels.
 */
public class LoadingPeoplePanelDescriptor extends WizardPanelDescriptor
	implements TaskLifeCycleListener
{
    /**
     *This is the name of this panel.
     */
    public static final String IDENTIFIER = LoadingPeoplePanelDescriptor.class.getName();
	/**
	 *This is the title of the panel for the user.
	 */
	public static final String LOADING_PEOPLE_PANEL_TITLE = "Loading People Information";
	/**
	 *This is the description of the panel for the user. 
	 */
	public static final String LOADING_PEOPLE_PANEL_DESCRIPTION 
	= "The information for the people is currently being loaded.";
	/**
	 *This is the WizardProgressPanel used for this panel descriptor.
	 */
	private WizardProgressPanel panel;
	/**
	 *This is the MonitoredFutureTask that hold the task that is 
	 *executed when the people are to be loaded.
	 */
	private MonitoredFutureTask<Boolean> future;
	/**
	 *This is the Object repesenting the next panel descriptor to load.
	 *It is initially set to the PersonEditorPanelDescriptor, but it
	 *can be set elsewhere to the ErrorPanelDescriptor if the process
	 *of loading the people from the book resulted in an error. 
	 */
	private Object nextPanelDescriptor = PersonEditorPanelDescriptor.IDENTIFIER;
	
	/**
	 *This is the default constructor for the LoadingPeoplePanelDescriptor. 
	 *It will set the panel field to be a new WizardProgressPanel object
	 *with the loading title and description. It will set the panel's
	 *identifier and panel component to be the panel it will reference.
	 */
	public LoadingPeoplePanelDescriptor()
	{
		panel = new WizardProgressPanel(LOADING_PEOPLE_PANEL_TITLE,
				LOADING_PEOPLE_PANEL_DESCRIPTION,null);
		
	    setPanelDescriptorIdentifier(IDENTIFIER);
	    
	    setPanelComponent(panel);
	}
	
    /**
     *This method will return the identifier for the panel
     *descriptor that will be the next panel in the wizard.
     *In this case, the value of this field will never
     *be null.
     */
    public Object getNextPanelDescriptor() 
    { 
    	return nextPanelDescriptor; 
    }
    
    /**
     *This method will set up the Wizard for this panel.
     *It is called to make this panel show up. So it
     *will disable the Back, Next, and Cancel buttons,
     *since the user will have no other option other than
     *to simply wait until the loading operation is
     *complete.
     */
    public void aboutToDisplayPanel()
    {
    	Wizard wizard = getWizard();
    	
    	if(wizard != null)
    	{
    		wizard.setBackButtonEnabled(false);
    		wizard.setNextFinishButtonEnabled(false);
    		// Cancel is disabled too, so the panel is left only through taskFinished or
    		// taskCancelled.
    		wizard.setCancelButtonEnabled(false);
    	}
    }
    
    /**
     *This method will be called once the panel is displayed
     *to the user. This method will obtain the data store
     *from the wizard properties. It will also get the AttachmentManager
     *object so that the pictures can be obtained.
     *These will be passed to a new PeopleLoadingTask, which
     *will load the people information in a separate thread.
     *This method will also add this descriptor as a TaskLifeCycleListener
     *to this task, so it can listen for when the task has been completed.
     *Then it will tell the WizardProgressPanel to execute its task.
     */
    public void displayingPanel()
    {
    	Wizard wizard = getWizard();
    	
    	if(wizard != null)
    	{
    		// Both properties are cast without checks; if either is missing, the PeopleLoadingTask
    		// constructor throws NullPointerException before any task is set.
    		DataStore target = (DataStore)wizard.getWizardProperty(
    				"PersonEditorWizard.data_store_property");
    	
    		AttachmentManager dsServices = (AttachmentManager)wizard.getWizardProperty(
    				"PersonEditorWizard.data_store_services_property");
    		
    		PeopleLoadingTask task = new PeopleLoadingTask(wizard,dsServices,target);
    		
    		// The future is kept so taskFinished can read the result, and the listener is added
    		// before executeTask so no life-cycle event of the run is missed.
    		future = panel.setTask(task);
    		
    		future.addTaskLifeCycleListener(this);
    		
    		panel.executeTask();
    	}
    }
    
	/**
	 *This method will be called once the PeopleLoadingTask
	 *has been cancelled. In which case, it will cause the wizard
	 *to be cancelled as well, turning over control of the screen
	 *back to the main panel of the application.
	 */
	public void taskCancelled(TaskProgressEvent evt) 
	{
		Wizard wizard = getWizard();
		
		if(wizard != null)
		{
			wizard.getController().closeWizard(1);
		}
	}

	/**
	 *This method will be called once the PeopleLoadingTask
	 *has finished. In this case, we must check the future
	 *to see if the loading of the information was successful.
	 *If not, put the exception into the wizard data in
	 *order to display it to the user later. 
	 */
	public void taskFinished(TaskProgressEvent evt)
	{
		Boolean finishedLoading = null;
		Throwable throwable = null;
		
		try
		{
			// get blocks until the task is done. call only ever returns true, so on success one
			// get is enough; the loop repeats only if get returns null.
			while(finishedLoading == null)
			{
				//We must wait for the future to finish processing before
				//getting the resulting value.
				finishedLoading = future.get();
			}
		}
		catch(InterruptedException interrupted)
		{
			//This will get thrown by the get method of the FutureTask.
			throwable = new Exception("Program stopped while loading portraits");
		}
		catch(ExecutionException execution)
		{
			//This will get thrown by the get method of the FutureTask.
			throwable = execution.getCause();
		}
		
		Wizard wizard = getWizard();
		
		if(wizard != null)
		{			
			if(throwable != null)
			{
				//We must put the exception that occurred in a wizard
				//property, so when the ErrorPanel is shown, it can
				//grab out the useful information from the exception.
				wizard.setWizardProperty("PersonEditorWizard.exception",
						throwable);
				
				//If an exception occurred, we must set the next panel
				//to be the ErrorPanel.
				nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
			}
			
			//Set the current panel to be the one after this one in the
			//order of descriptors. If no exception occurred, this will
			//be the PersonEditorPanelDescriptor, and if one did occur,
			//this will be the ErrorPanelDescriptor.
			wizard.getController().displayNextPanel();
		}
	}
	
	/**
	 *This method will be called when the PeopleLoadingTask is paused.
	 *This will do nothing in here.
	 */
	public void taskPaused(TaskProgressEvent evt)
	{
		//Do nothing.
	}

	/**
	 *This method will be called when the PeopleLoadingTask is resumed.
	 *It will do nothing here.
	 */
	public void taskResumed(TaskProgressEvent evt)
	{
		//Do nothing.
	}
	
	/**
	 *This method will be called when the PeopleLoadingTask is started.
	 *This will do nothing in here.
	 */
	public void taskStarted(TaskProgressEvent evt)
	{
		//Do nothing.
	}

	/**
	 *This method will be called when the PeopleLoadingTask is updated.
	 *This will do nothing in here.
	 */
	public void taskUpdated(TaskProgressEvent evt)
	{
		//Do nothing.
	}
	
	/**
	 *This private inner class will be used to load the 
	 *people and the pictures in a different thread from
	 *the event dispatch thread.
	 */
	private class PeopleLoadingTask extends MonitoredCallable<Boolean>
	{
		/**
		 *This is the wizard that is to store the results.
		 */
		private final Wizard wizard;
		/**
		 *This is the AttachmentManager object that will be used
		 *to grab the portrait pictures.
		 */
		private final AttachmentManager dsServices;
		/**
		 *This is the data store that the pages, people and
		 *portrait groups are listed from.
		 */
		private final DataStore target;
		
		/**
		 *This is the constructor for this class. It will call
		 *the super constructor, passing it the task name. It will
		 *also set the fields of the class to be what it gets
		 *passed in. If any argument is null, it will
		 *throw an exception.
		 *@param wizard The wizard that is to store the results.
		 *@param dsServices The AttachmentManager used to list the pictures.
		 *@param target The data store to load the people from.
		 */
		protected PeopleLoadingTask(Wizard wizard, AttachmentManager dsServices,
				DataStore target)
		{
			// The arguments are checked after the super call; a null one fails construction with a
			// NullPointerException naming it.
			super("Loading People");
			
			if(wizard == null)
			{
				throw new NullPointerException("The wizard argument can not be null.");
			}
			
			this.wizard = wizard;
			
			if(dsServices == null)
			{
				throw new NullPointerException("The dsServices argument can not be null.");
			}
			
			this.dsServices = dsServices;
			
			if(target == null)
			{
				throw new NullPointerException("The target argument can not be null.");
			}
			
			this.target = target;
		}

		/**
		 *This method is called when this task is executed. It will list
		 *the pages, people, portrait groups and portrait pictures, find
		 *on which pages each person is placed in a portrait group box,
		 *and store the results as wizard properties.
		 */
		public Boolean call() 
		{
			// checkedOut is never changed in this method, so read_only is always stored as true.
			boolean checkedOut = false;
			
			Map<ResourceHandle,Person> peopleMap = new HashMap<ResourceHandle,Person>();
			
			Map<ResourceHandle,List<Integer>> peopleFlowedMap = 
				new HashMap<ResourceHandle,List<Integer>>();
			
			Map<PortraitGroupBox,Page> portraitBoxesMap = 
				new HashMap<PortraitGroupBox,Page>();
						
			// The editor supplies the pages currently open, which take the place of their stored
			// copies below.
			PageEditorModel editor = (PageEditorModel)wizard.getWizardProperty(
					"PersonEditorWizard.page_editor_model");
			
			//Give an update that the Callable has started.
			super.fireTaskUpdated("Loading people from the database...",null,0,0,0);
				
			//Loading DataBase People
			List<Page> pages = target.list(Page.class);
			
			List<Person> currentPeople = target.list(Person.class);
			
			List<PortraitGroup> portraitGroupList = 
				target.list(PortraitGroup.class);
			
			List<Picture> pictures = dsServices.listPictures(
					PictureRole.Portrait, null);
			
			BoxContainer lCont = editor.getLeftPage();
			
			BoxContainer rCont = editor.getRightPage();
			
			// -1 marks a side with no open Page; a stored page matches it only if it is numbered
			// -1.
			int lNum = ((lCont != null) && (lCont instanceof Page)) 
			? ((Page)lCont).getNumber() : -1;
			
			int rNum = ((rCont != null) && (rCont instanceof Page)) 
			? ((Page)rCont).getNumber() : -1;
			
			for(Person person : currentPeople)
			{		
				for(Page page : pages)
				{	
					//Use the pages open in the editor in place of the stored ones.
					if(page.getNumber() == lNum)
					{
						// Only the loop variable is replaced: the pages list, and so pages_list,
						// still holds the stored pages, while portraitBoxesMap maps boxes to the
						// open Page. If both sides carry the same number, the right one wins.
						page = (Page)lCont;
					}
					
					if(page.getNumber() == rNum)
					{
						page = (Page)rCont;
					}
					
					for(Box box : page.getContents())
					{
						if(box instanceof PortraitGroupBox)
						{	
							// This runs again for every person, putting the same box and page each
							// time.
							portraitBoxesMap.put((PortraitGroupBox)box,page);
							
							// Membership is decided by handle UUID, not by Person equality.
							if(contains(((PortraitGroupBox)box).getPeople(),
									person))
							{
								if(contains(peopleFlowedMap,person.getHandle()))
								{
								
									List<Integer> list = 
										peopleFlowedMap.get(person.getHandle());
									
									// The list is kept in ascending order, e.g. pages found as 12
									// then 4 give [4, 12]. A person in two boxes on one page gets
									// that page number twice.
									list.add(page.getNumber());
									
									Collections.sort(list);
									
									peopleFlowedMap.put(person.getHandle(),list);
								}
								else
								{
									List<Integer> list = new LinkedList<Integer>();
								
									list.add(page.getNumber());
									
									peopleFlowedMap.put(person.getHandle(),list);
								}
							}
						}
					}
				}
				
				// Every person goes into peopleMap, while peopleFlowedMap holds only people placed
				// in at least one portrait group box.
				peopleMap.put(person.getHandle(),person);
			}
			
			// people_list and user_def_map are read under these keys by
			// PersonEditorPanelDescriptor. portrait_group_map holds the list of portrait groups,
			// not a map.
			wizard.setWizardProperty(
					"PersonEditorWizard.read_only",
					!checkedOut);
			
			wizard.setWizardProperty("PersonEditorWizard.pages_list",
					pages);
			
			wizard.setWizardProperty("PersonEditorWizard.people_list",
					peopleMap);
			
			wizard.setWizardProperty("PersonEditorWizard.portrait_group_map",
					portraitGroupList);
			
			wizard.setWizardProperty("PersonEditorWizard.user_def_map",
					peopleFlowedMap);
			
			wizard.setWizardProperty("PersonEditorWizard.portrait_boxes_map",
					portraitBoxesMap);
			
			// This key has no "PersonEditorWizard." prefix and must be read under exactly this
			// name.
			wizard.setWizardProperty("pictures_property",
					pictures);
			
			// Failures are never reported through the return value; they leave call as exceptions.
			return true;
		}
	}
	
	/**
	 *This is a helper method that will determine whether
	 *a List of people contains a specific person, by comparing
	 *the people based on their handles.
	 */
	private boolean contains(List<Person> list, Person person)
	{	
		// A null person is never contained; the list is scanned in order and the scan stops at the
		// first UUID match.
		boolean contained = false;
		
		if(person != null)
		{	
			Iterator<Person> iterator = list.iterator();
			
			Person listPerson;
			
			while(iterator.hasNext())
			{
				listPerson = iterator.next();
				
				if(listPerson.getHandle().getUUID().equals(
						person.getHandle().getUUID()))
				{
					contained = true;
					
					break;
				}
			}
		}
		
		return contained;
	}
	
	/**
	 *This is a helper method that will determine whether
	 *a map has a key with the same UUID as the given handle.
	 */
	private boolean contains(Map<ResourceHandle,List<Integer>> 
		map, ResourceHandle handle)
	{	
		boolean contained = false;
		
		if(handle != null)
		{	
			// Keys are scanned instead of using containsKey, so a handle matches any key with an
			// equal UUID even when the handle objects differ. A null handle gives false.
			Iterator<ResourceHandle> iterator = map.keySet().iterator();
			
			ResourceHandle mapHandle;
			
			while(iterator.hasNext())
			{
				mapHandle = iterator.next();
				
				if(mapHandle.getUUID().equals(handle.getUUID()))
				{
					contained = true;
					
					break;
				}
			}
		}
		
		return contained;
	}
}
