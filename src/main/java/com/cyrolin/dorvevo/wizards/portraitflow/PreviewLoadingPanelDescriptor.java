package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.MonitoredFutureTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents the loading panel for the portrait flow wizard.  Lists the
 * portraits and people associated with the portrait group to set up the
 * flow for, then moves onto the next panel.
 */
public class PreviewLoadingPanelDescriptor extends WizardPanelDescriptor implements TaskLifeCycleListener {

    public static final String IDENTIFIER = PreviewLoadingPanelDescriptor.class.getName();
    public static final String PREVIEW_LOADING_PANEL_TITLE = "Gathering Required Information";
    public static final String PREVIEW_LOADING_PANEL_DESCRIPTION = "The information for the group selected is currently being loaded.";

    //Instance level fields
    private WizardProgressPanel panel;
    private MonitoredFutureTask<Boolean> future;
    /**
     * A Boolean rather than a boolean, so taskFinished can use null to mean the result has not
     * been read yet.
     */
    private Boolean loadingSuccess = false;
    /**
     * True when the group already has used members. That sends the wizard past sort-order
     * selection.
     */
    private boolean skipSortingPanel = false;
    
    private final Logger logger = Logger.getLogger(PreviewLoadingPanelDescriptor.class.getName());

    public PreviewLoadingPanelDescriptor() {

        panel = new WizardProgressPanel(PREVIEW_LOADING_PANEL_TITLE,
                PREVIEW_LOADING_PANEL_DESCRIPTION,null);
        
        this.setPanelDescriptorIdentifier(IDENTIFIER);
        this.setPanelComponent(panel);
    }

    @Override
    public Object getBackPanelDescriptor() {

        return GroupLoadingPanelDescriptor.IDENTIFIER;
    }

    /**
     * Routes to sort-order selection after a fresh load, to layout selection when the group
     * already has used members, and to the error panel on any failure. This relies on taskFinished
     * having set loadingSuccess first.
     */
    @Override
    public Object getNextPanelDescriptor() {

        //Depending on the loading success of the task, go to the appropriate panel
        Object nextPanelDescriptor;
        if(loadingSuccess && !skipSortingPanel) {

            //Resources were loaded and can be put into the sort order selection
            nextPanelDescriptor = SortOrderSelectionPanelDescriptor.IDENTIFIER;

        } else if(loadingSuccess && skipSortingPanel) {
            
            //Skip over the sorting panel because the group has some used
            nextPanelDescriptor = LayoutSelectionPanelDescriptor.IDENTIFIER;

        } else {

            //The wizard didn't finish loading all of the information, take
            //them to the error panel
            nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
        }

        return nextPanelDescriptor;
    }

    /**
     * All three buttons are turned off so the user cannot move away while loading runs.
     */
    @Override
    public void aboutToDisplayPanel() {

        //Disable all of the wizard buttons
        Wizard wizard = this.getWizard();
        if(wizard != null) {

            wizard.setBackButtonEnabled(false);
            wizard.setNextFinishButtonEnabled(false);
            wizard.setCancelButtonEnabled(false);
        }
    }

    /**
     * Reads the store, group and attachment manager from wizard properties. The flowed group is
     * dereferenced here, so it must be set before this panel shows.
     */
    @Override
    public void displayingPanel() {

        //Start the task for loading up the people and pictures
        Wizard wizard = this.getWizard();
        if(wizard != null) {

            //Obtain all of the necessary wizard service objects
            DataStore target = (DataStore) wizard.getWizardProperty(
                    "data_store_property");

            PortraitGroup flowing = (PortraitGroup) wizard.getWizardProperty(
                    "flowed_group_property");
            
            //Only perform sorting the list of people if the group isn't already flowed
            this.skipSortingPanel = !flowing.getUsed().isEmpty();

            AttachmentManager dsServices = (AttachmentManager) wizard.getWizardProperty(
                    "data_store_services_property");

            //Create a new task for loading up the people and portraits for
            //the selected group, and set that task on the panel
            PreviewLoadingTask task = new PreviewLoadingTask(wizard,target,flowing,dsServices);
            future = panel.setTask(task);

            //Add this panel descriptor as a listener for the progress events
            //that will be fired in various lifecycle events
            future.addTaskLifeCycleListener(this);
            panel.executeTask();
        }
    }

    @Override
    public void taskCancelled(TaskProgressEvent event) {

        //If the task was cancelled, then close out the dialog
        Wizard wizard = this.getWizard();
        if(wizard != null) {

            // Cancelling the load closes the whole wizard rather than going back.
            wizard.getController().closeWizard(1);
        }
    }

    /**
     * Reads the task's result, then always moves on to the next panel, which chooses its route
     * from loadingSuccess. Any exception thrown by the task surfaces as an ExecutionException and
     * counts as failure.
     */
    @Override
    public void taskFinished(TaskProgressEvent event) {

        //Get the successful lookup state out of the future, indicating
        //if the task completed or not
        loadingSuccess = null;
        try {
            
            //CodeBlock - Attempt to get the success state from the future
            while(loadingSuccess == null) {
                
                // get() blocks until the task has ended.
                loadingSuccess = this.future.get();
                System.out.println("Loading success: " + loadingSuccess);
            }
            
        } catch(InterruptedException interrupted) {
            
            logger.log(Level.WARNING,"Interrupted while waiting for preview to load",interrupted);
            // Any failure routes to the error panel.
            loadingSuccess = false;
            
        } catch(ExecutionException execution) {
            
            logger.log(Level.WARNING,"Failed to load all resources.",execution);
            loadingSuccess = false;
        }

        //Now, display the next panel
        Wizard wizard = this.getWizard();
        if(wizard != null) {

            wizard.getController().displayNextPanel();
        }
    }

    @Override
    public void taskPaused(TaskProgressEvent event) {}

    @Override
    public void taskResumed(TaskProgressEvent event) {}

    @Override
    public void taskStarted(TaskProgressEvent event) {}

    @Override
    public void taskUpdated(TaskProgressEvent event) {}

    /**
     * Task that is used to load up the list of people for a given group
     * in a portrait flow, as well as retrieving the list of pictures associated
     * with the group.  If the list of group members is loaded, a successful
     * result will be returned.
     */
    private class PreviewLoadingTask extends MonitoredCallable<Boolean> {

        public static final String FAILED_TO_LOAD_PEOPLE_ERROR = "The list of people belonging to the selected group could not be retrieved.";
        public static final String GROUP_DOES_NOT_EXIST_ERROR = "The selected group could not be loaded.";
        public static final String GROUP_IS_IN_USE_ERROR = "The selected group is currently being flowed by another user.  Please wait a few minutes and try again.";

        //Instance level fields
        private final Wizard wizard;
        private final DataStore target;
        private final PortraitGroup flowing;
        private final AttachmentManager dsServices;

        /**
         * Each argument is required and is rejected with a NullPointerException naming it.
         */
        protected PreviewLoadingTask(Wizard wizard, DataStore target,
                PortraitGroup flowing, AttachmentManager dsServices) {

            super("Creating Preview");

            if(wizard == null) throw new NullPointerException("The wizard argument can not be null.");
            this.wizard = wizard;

            if(target == null) throw new NullPointerException("The target argument can not be null.");
            this.target = target;

            if(flowing == null) throw new NullPointerException("The flowing argument can not be null.");
            this.flowing = flowing;

            if(dsServices == null) throw new NullPointerException("The dsServices argument can not be null.");
            this.dsServices = dsServices;
        }

        /**
         * Returns true only if the group's members were listed and the picture loop finished
         * without throwing. Returns false with error_property set when the member list is null or
         * the store is in use. Any other exception fails the task.
         */
        @Override
        public Boolean call() throws Exception {

            //Fire an initial task update event to set the mode on the wizard
            super.fireTaskUpdated("Retrieving the list of people for the selected group...",
                    null,0,0,0);

            //Obtain the list of people which belong to the portrait group
            boolean loadedResources = false;
            try {
                
                //CodeBlock - Perform the loading of the portrait group members
                target.checkOut(flowing);

                List<Person> members = target.listParentRelations(
                        flowing,Person.class);
                if(members != null) {

                    //Sanity check to make sure all of the group members were loaded
                    assert(members.size() == flowing.getUnused().size() + flowing.getUsed().size());

                    //Set the list of all members on the wizard
                    wizard.setWizardProperty(
                            "all_members_property",members);

                    //CodeBlock - Build up the list of people to be flowed for the group
                    List<Person> unused = new LinkedList<>();
                    // Keeps the order of the group's unused handles, not the order of the members
                    // list. A handle with no loaded member is skipped.
                    for(ResourceHandle handle : flowing.getUnused()) {

                        for(Person member : members) {

                            if(member.getHandle().equals(handle)) {

                                unused.add(member);
                            }
                        }
                    }

                    //Set the list of unused members to be displayed
                    wizard.setWizardProperty(
                            "unused_list_property",unused);

                    // Set before pictures load, so missing pictures do not cause failure. An
                    // exception thrown while loading them still fails the task.
                    loadedResources = true;
                    
                    //Fire an event to indicate that the task is loading portraits
                    List<Picture> memberPictures = new LinkedList<>();
                    // With 12 unused members, this sends 13 updates, from "0 / 12" to "12 / 12".
                    int progress = 0;
                    int goal = unused.size();
                    fireTaskUpdated("Loading Preview Portraits",
                            String.format("%s / %s",progress,goal),0,progress,goal);

                    //For each of the members in the list, go and retrieve their
                    //picture handle
                    for(Person member : unused) {

                        ResourceHandle picHandle = member.getPictureHandle();
                        if(picHandle != null) {

                            //Look up the picture resource from its data store
                            DataStore ds = dsServices.getDataStore(picHandle.getDSHandle());
                            // A picture whose data store or resource is not found is skipped, so
                            // memberPictures can be shorter than unused.
                            if(ds != null) {

                                Picture pic = ds.get(Picture.class,picHandle);
                                if(pic != null) {

                                    memberPictures.add(pic);
                                }
                            }
                            
                            //Load the screen image of the portrait
                            dsServices.getImage(picHandle,AttachmentKey.SCREEN);
                        }
                        
                        //Update the task progress
                        progress++;
                        fireTaskUpdated("Loading Preview Portraits",
                                String.format("%s / %s",progress,goal),0,progress,goal);
                    }

                    //Set the list of pictures on the wizard
                    wizard.setWizardProperty(
                            "member_pictures_property",memberPictures);
                    
                } else {

                    //Post an error to the wizard properties
                    wizard.setWizardProperty("error_property",
                            GROUP_DOES_NOT_EXIST_ERROR);
                }
                
            } catch(DataStoreInUseException inUse) {

                //Post an error to the wizard properties
                wizard.setWizardProperty("error_property",
                        FAILED_TO_LOAD_PEOPLE_ERROR);
            }
            return loadedResources;
        }
    }

}
