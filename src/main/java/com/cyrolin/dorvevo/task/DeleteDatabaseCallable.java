/*
 * Clears the book's portrait data: it strips every portrait group box from the pages, then deletes
 * each portrait group, each person and each picture whose role is Portrait, with their
 * attachments. The single call method does all the work inside a checked-out data store and
 * reports progress as a running count over the total number of deletions. Failures are logged and
 * shown through the dialog services instead of being thrown. The store is checked back in whatever
 * happens.
 */
package com.cyrolin.dorvevo.task;

import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.predicates.IsPartner;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.SearchPair;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Callable designed to delete all the portraits, people, and portrait groups
 *
 */
public class DeleteDatabaseCallable extends MonitoredCallable<Boolean>
{

    private DataStore dataStore;
    private PageEditorModel model;
    private DialogServices services;
    private BoxContainerManager bcm;
    /**
     * Logs each failure path in call, at INFO for the known data store exceptions and at WARNING
     * for anything else.
     */
    private Logger logger = Logger.getLogger(DeleteDatabaseCallable.class.getName());

    public DeleteDatabaseCallable(DataStore dataStore,
            PageEditorModel model,
            DialogServices services,
            BoxContainerManager bcm)
    {
        super("Deleting Portrait Database");

        this.dataStore = dataStore;
        this.model = model;
        this.services = services;
        this.bcm = bcm;
    }

    @Override
    public Boolean call()
    {
        // The finally block checks the store in even when checkOut itself threw, so every exit
        // path reaches checkIn.
        try
        {
            /* If we are going to do this. We just have to checkout the data store */
            dataStore.checkOut();
            List<Page> pageList = dataStore.list(Page.class);
            
            BoxContainer left = model.getLeftPage();
            
            // A page open in the editor replaces the equal entry from the stored list and moves to
            // the end. The loop below then edits and saves the same instance the editor holds.
            // Covers and other container types are left out of the list.
            if (left != null && Page.class.equals(left.getClass()))
            {
                pageList.remove(left);
                pageList.add((Page) left);
            }
            
            BoxContainer right = model.getRightPage();
            
            if (right != null && Page.class.equals(right.getClass()))
            {
                pageList.remove(right);
                pageList.add((Page) right);
            }
            
            
            List<PortraitGroup> pgList = dataStore.list(PortraitGroup.class);

            List<Person> personList = dataStore.list(Person.class);
            List<Picture> portraits = dataStore.list(Picture.class,
                    new SearchPair("picture_role_property", PictureRole.Portrait));
            // Page edits are not counted. For example, 2 groups, 3 people and 5 portraits give a
            // total of 10, so the first message reads "0 / 10".
            int totalSize = pgList.size() + personList.size() + portraits.size();
            int current = 0;

            fireTaskUpdated("Deleting Current Portrait Flows", current + " / " + totalSize, 0, 0, totalSize);
            for (Page page : pageList)
            {
                boolean updated = false;
                
                for (Box box : page.getContents())
                {
                    if (box instanceof PortraitGroupBox)
                    {
                        // The box also leaves the editor's selection, so no selected box points at
                        // content that has been removed from its page.
                        model.getSelectionList().remove(box);
                        page.removeBox(box);
                        updated = true;
                    }
                }
                
                // Only pages that actually lost a box are saved. Each is saved together with its
                // partner page, looked up in the same list, or null when it has none.
                if (updated == true)
                {
                    bcm.saveContainer(
                            dataStore, page, 
                            Iterables.find(pageList, new IsPartner(page), null));                
                }
            }

            // Groups go first and portraits last. The counter runs on without resetting, so the
            // progress ends at totalSize.
            for (PortraitGroup group : pgList)
            {
                dataStore.remove(group);
                current++;
                fireTaskUpdated("Deleting Portrait Groups", current + " / " + totalSize, 0, current, totalSize);
            }

            for (Person person : personList)
            {
                dataStore.remove(person);
                current++;
                fireTaskUpdated("Deleting People", current + " / " + totalSize, 0, current, totalSize);
            }

            for (Picture portrait : portraits)
            {
                // Every attachment of the portrait is removed before the picture resource itself
                // is deleted.
                for (String key : dataStore.listAttachments(portrait.getHandle()))
                {
                    dataStore.removeAttachment(portrait, key);
                }
                
                dataStore.remove(portrait);
                current++;
                fireTaskUpdated("Deleting Portraits", current + " / " + totalSize, 0, current, totalSize);
            }
        }
        catch (DataStoreInUseException dataStorePermission)
        {
            // The three data store exceptions get a store-specific message; any other exception
            // falls through to the generic error dialog.
            logger.log(Level.INFO, "Could not check out data store.", dataStorePermission);
            services.displayDataStoreExceptionMessage("Unable To Delete Database", dataStore, dataStorePermission);
        }
        catch (DataStoreIsLockedException dataStoreIsLocked)
        {
            logger.log(Level.INFO, "Could not check out data store.", dataStoreIsLocked);
            services.displayDataStoreExceptionMessage("Unable To Delete Database", dataStore, dataStoreIsLocked);
        }
        catch (DataStorePermissionException dataStorePermission)
        {
            logger.log(Level.INFO, "Could not check out data store.", dataStorePermission);
            services.displayDataStoreExceptionMessage("Unable To Delete Database", dataStore, dataStorePermission);
        }
        catch (Exception generic)
        {
            logger.log(Level.WARNING, "Could not check out data store.", generic);
            services.displayErrorMessage("There was an unexpected error while accessing your book.",
                    "Unable To Delete Database");
        }
        finally
        {
            dataStore.checkIn();
        }

        // True is returned even after a failure, so callers learn of errors only from the logged
        // entries and the dialogs.
        return true;
    }
}
