/*
 * Asks the user to confirm, then wipes all people and portrait images from the current data store
 * by running DeleteDatabaseCallable while user input is blocked. The enabled state combines two
 * facts: the current book is a master (its role is MASTER, or it has no YearbookProperties at all)
 * and at least one Person exists. When the current document changes, propertyChange moves this
 * object's DataStoreListener registration from the old store to the new one. The resource
 * callbacks then keep the enabled state in step as people are added or removed and as the book
 * properties change.
 */
package com.cyrolin.dorvevo.actions;

import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreListener;
import com.cyrolin.dorvevo.task.DeleteDatabaseCallable;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class DeleteDatabaseAction extends AbstractAction implements PropertyChangeListener, DataStoreListener {
	
	private PageEditorModel model;
	private AsynchronousTaskServices taskServices;
	private ApplicationModel appModel;
	private DialogServices services;
	private Logger logger = Logger.getLogger(DeleteDatabaseAction.class.getName());
	private BoxContainerManager bcm;
	
	/**
	 * Cached from the latest document change or YearbookProperties update, and read by the
	 * resource callbacks.
	 */
	private boolean currentDocumentIsMaster;
	
	public DeleteDatabaseAction (String text, ImageIcon icon, String description, 
								PageEditorModel model, ApplicationModel appModel, 
								AsynchronousTaskServices taskServices, DialogServices services,
								BoxContainerManager bcm) {
		
		super(text, icon);
		this.model = model;
		this.taskServices = taskServices;
		this.appModel = appModel;
		this.services = services;
		this.bcm = bcm;
		
		this.putValue(Action.SHORT_DESCRIPTION, description);
		this.setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		int returnValue = services.displayYesNoDialog(	"This action will remove all people and portrait images from your book.\n"+
														"This action CANNOT be undone.\n\nDo you want to continue?", "Deleting Portrait Database");
		
		// Any answer other than yes leaves the store untouched.
		if (returnValue == JOptionPane.YES_OPTION) {

			DataStore dataStore = appModel.getCurrentDataStore();
			// With no open store there is nothing to delete.
			if(dataStore != null) {
				
				MonitoredCallable<Boolean> callable = new DeleteDatabaseCallable(dataStore, model, services, bcm);
				
				try {
					
					// Blocks user input until the deletion finishes; an ExecutionException is only
					// printed to standard error.
					taskServices.executeAndBlockUserInput(callable); 
				} 
				catch (ExecutionException execution) {
					execution.printStackTrace();
				}
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

		if("com.cyrolin.dorvevo.model.current_document_property".equals(event.getPropertyName())) { 
		
			// Unregisters from the previous store so its events stop arriving here.
			if(event.getOldValue() != null) {
				
				((DataStore)event.getOldValue()).removeDataStoreListener(this);
			}
			
			if(event.getNewValue() != null ) {
				
				((DataStore)event.getNewValue()).addDataStoreListener(this);
				
				DataStore store = ((DataStore)event.getNewValue());
				// Guava's getOnlyElement returns the null default when the list is empty and
				// throws IllegalArgumentException when it has more than one element.
				YearbookProperties properties = Iterables.getOnlyElement(store.list(YearbookProperties.class), null );
				// A store with no properties counts as master; a properties object whose role is
				// not MASTER gives false.
				currentDocumentIsMaster = (properties == null || (properties != null && BookRole.MASTER.equals(properties.getBookRole())));
				
				// The action needs something to delete, so a store without people keeps it
				// disabled.
				boolean hasDatabase = store.count(Person.class) > 0;
				
				this.setEnabled(currentDocumentIsMaster && hasDatabase);
			}
			else{
				
				// With no document open the action is always disabled.
				this.setEnabled(false);
			}
		} 
	}

	@Override
	public void attachmentAdded(Resource resource, String resourceKey) {

	}

	@Override
	public void attachmentRemoved(Resource resource, String resourceKey) {

	}

	@Override
	public void resourceAdded(Resource resource) {

		// Exact class test; once a Person has been added at least one exists, so only the master
		// flag decides.
		if(Person.class.equals(resource.getClass())) {
			
			this.setEnabled(currentDocumentIsMaster);
		}
	}

	@Override
	public void resourceUpdated(Resource resource) {

		if(YearbookProperties.class.equals(resource.getClass())) {
			
			BookRole bookRole = ((YearbookProperties)resource).getBookRole();
			// A properties update can switch master status on or off, so the person count is taken
			// again rather than reused.
			this.currentDocumentIsMaster = BookRole.MASTER.equals(bookRole);
			
			DataStore store = appModel.getCurrentDataStore();
			this.setEnabled(currentDocumentIsMaster && store.count(Person.class) > 0);
		}
	}

	@Override
	public void resourceRemoved(Resource resource) {

		if(Person.class.equals(resource.getClass())){
			
			// For a non-master book every path has already disabled the action, so nothing changes
			// here.
			if(currentDocumentIsMaster) {
			
				DataStore store = appModel.getCurrentDataStore();
				// Recounts the people in the store and disables the action once none are left.
				this.setEnabled(store.count(Person.class) > 0);
			}
		}
	}

	@Override
	public void relationAdded(Resource parentResource, Resource resource) {

	}

	@Override
	public void relationRemoved(Resource parentResource,	Resource resource) {

	}
}
