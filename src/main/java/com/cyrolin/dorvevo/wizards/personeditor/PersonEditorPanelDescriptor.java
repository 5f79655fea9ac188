package com.cyrolin.dorvevo.wizards.personeditor;

import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.Frame;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 *This is a subclass of WizardPanelDescriptor that is associated
 *with the PersonEditorPanel. This will allow the wizard to retrieve
 *information from the panel determine where to go next once the 
 *Next button is pressed. That way even if panels are added
 *or removed, we can still get data from the panel without
 *looking at old index numbers or such.
 */
public class PersonEditorPanelDescriptor extends WizardPanelDescriptor
{
	/**
	 *This is a final string that is set as the identifier for this
	 *wizard panel descriptor.
	 */
	public static final String IDENTIFIER = PersonEditorPanelDescriptor.class.getName();
	/**
	 *This is the field that is assigned when the panel is first created.
	 *It is the panel for this descriptor, and will be used to retrieve
	 *data from the panel when its needed.
	 */
	private PersonEditorPanel panel;
	/**
	 *This is the field that is assigned when the object is first created.
	 *It is the AttachmentManager that is used to list the portrait
	 *pictures of the data stores.
	 */
	private AttachmentManager dsServices;
	/**
	 *This is the field that is assigned when the object is first created.
	 *It is used to list the data stores that are known to the application,
	 *so that their portraits can be offered as alternatives.
	 */
	private DataStoreManager dsManager;
	/**
	 *This is the field that is assigned when the object is first created.
	 *It is the ApplicationModel that is used to find out which book is
	 *currently being edited.
	 */
	private ApplicationModel appModel;
	
	/**
	 *This is the parameterized constructor. It will set all fields of
	 *the class to be initialized to what is passed in, create the panel
	 *and set the identifier and panel component of this descriptor.
	 *@param parent The parent Frame object for the panel to reference.
	 *@param datastore The datastore that the panel is to reference.
	 *@param checkedOut Whether the book is checked out or not.
	 *@param dsServices The AttachmentManager object to retrieve pictures.
	 *@param dsManager The DataStoreManager field to list the data stores.
	 *@param appModel The ApplicationModel field to keep track of what data store is in memory.
	 */
    public PersonEditorPanelDescriptor(Frame parent, DataStore datastore, boolean checkedOut, 
    		AttachmentManager dsServices, DataStoreManager dsManager,
    		ApplicationModel appModel)
    {
    	// The fields are assigned before the panel is built, since the panel is given this
    	// descriptor and getDefaultPortraits reads them.
    	this.dsServices = dsServices;
    	
    	this.dsManager = dsManager;
    	
    	this.appModel = appModel;
    	
    	panel = new PersonEditorPanel(parent,this,datastore,checkedOut,dsServices);
    	
    	setPanelDescriptorIdentifier(IDENTIFIER);
        
        setPanelComponent(panel);
    }
    
    /**
     *This will return the identifier for the descriptor after this
     *panel. For this panel, it will be the UpdatingPeoplePanelDescriptor,
     *since that would be the next thing to load once the changes
     *to the people are to be saved.
     */
	public Object getNextPanelDescriptor()
	{
		return UpdatingPeoplePanelDescriptor.IDENTIFIER;
	}
	
	/**
	 *This method will be called when the finish (next) button
	 *is pressed. It will get the information from the current
	 *PersonEditorPanel and put it into the wizard properties,
	 *so that these properties can be accessed by other panels
	 *in the wizard.
	 */
	public void finishingPanel(String actionCommand)
	{
		if(actionCommand.equals("NextButtonActionCommand"))
		{
			// Called before the getters below, so whatever it records is part of the stored lists.
			// Any other action command stores nothing.
			panel.valueChanged(null);
			
			Wizard wizard = getWizard();
			
			if(wizard != null)
			{
				wizard.setWizardProperty(
						"PersonEditorWizard.new_people_list",
						panel.getNewPeople());
				
				wizard.setWizardProperty(
						"PersonEditorWizard.updated_people_map",
						panel.getEditedPeople());
				
				wizard.setWizardProperty(
						"PersonEditorWizard.deleted_people_list",
						panel.getDeletedPeople());
			}
		}
	}
	
	/**
	 *This will be called before the wizard will display this next
	 *wizard panel. It will pass the loaded people to the panel and
	 *call the initPanel method to default some components on the
	 *panel. This will set the next finish button and cancel button
	 *text to be what they need to say. Also, it will hide and disable
	 *the back button, since it doesn't need to be used. The finish
	 *button will be enabled, since it should be ready to be pressed
	 *even if the user doesn't change any information on the panel.
	 */
	public void aboutToDisplayPanel()
	{
		Wizard wizard = getWizard();
		
		if(wizard != null)
		{
			// Both maps are stored under these keys by LoadingPeoplePanelDescriptor and reach the
			// panel before initPanel runs; the raw Map casts do not check the key or value types.
			panel.setAllPeople((Map)wizard.getWizardProperty(
					"PersonEditorWizard.people_list"));
			
			panel.setPeopleFlowedMap((Map)wizard.getWizardProperty(
					"PersonEditorWizard.user_def_map"));
			
			panel.initPanel();
			
			wizard.setNextFinishButtonText("Save Changes");
			
			wizard.setCancelButtonText("Discard Changes");
			
			// Back is hidden as well as disabled, so the user cannot leave the editor backwards.
			wizard.setBackButtonVisible(false);
			
			wizard.setBackButtonEnabled(false);
			
			// Enabled before any edit, so the data can be saved even when nothing was changed.
			wizard.setNextFinishButtonEnabled(true);
			
			wizard.setCancelButtonEnabled(true);
		}
	}
	
	/**
	 *This method will collect the portrait pictures of every data store
	 *other than the current book, keyed by their handles.
	 *@return The portrait pictures of the other data stores.
	 */
	public Map<ResourceHandle,Picture> getDefaultPortraits()
	{
		// Every known data store except the current book adds its portrait pictures; with no other
		// store, an empty map is returned.
		Collection<DataStore> dataStores = dsManager.listDataStores();
		
		DataStore currentBook = appModel.getCurrentDataStore();
		
		Map<ResourceHandle,Picture> handles = 
			new HashMap<ResourceHandle,Picture>();
		
		for(DataStore ds : dataStores)
		{	
			// If there is no current book, ds.equals(null) is false and every store is included.
			if(!ds.equals(currentBook))
			{
				for(Picture pic : dsServices.listPictures(
						ds.getHandle(),PictureRole.Portrait,null))
				{
					// Pictures are keyed by handle, so a later store's picture replaces an earlier
					// one with an equal handle.
					handles.put(pic.getHandle(),pic);
				}
			}
		}
		
		return handles;
	}
}
