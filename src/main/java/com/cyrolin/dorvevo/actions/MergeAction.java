/*
 * Swing action that merges a yearbook file chosen by the user into the document that is currently
 * open. When triggered, it reads facts about the open ("master") store and opens the chosen file
 * as a second SQLite store (the "satellite"). It then checks the pair: not the same file, no
 * people, equal body page size, enough disk space, and export data only when production features
 * are on. If every check passes, it runs MergeActionCallable through the asynchronous task
 * services, and that callable copies selected resource types from satellite to master with
 * DataStoreCopier. Otherwise it reports the first failed check. The action starts disabled and
 * enables itself through propertyChange when a document opens.
 */
package com.cyrolin.dorvevo.actions;

import com.google.common.collect.Lists;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.ProgressEvent;
import com.cyrolin.dorvevo.event.ProgressListener;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreCopier;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.util.FileUtil;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileFilter;

/**
 * Attempts to merge the content of a selected file with the master document.
 */
public class MergeAction extends AbstractAction implements PropertyChangeListener {

    /**
     * Supplies the open master store at the moment the action runs.
     */
    private final ApplicationModel appModel;

    /**
     * Decides whether export files may be chosen and merged.
     */
    private final ApplicationSettings appSettings;

    /**
     * Shows the file chooser and every message dialog used by this action.
     */
    private final DialogServices dServices;

    /**
     * Runs the merge callable while user input is blocked.
     */
    private final AsynchronousTaskServices atServices;

    /**
     * Creates a <code>MergeAction</code> instance with the provided parameters and default configuration.
     *
     * @param text        the text to display
     * @param icon        the icon to display
     * @param description the short description of this action
     */
    public MergeAction(final String text, final ImageIcon icon, final String description, final ApplicationModel appModel, final ApplicationSettings appSettings, final DialogServices dServices, final AsynchronousTaskServices atServices) {
        super(text, icon);
        putValue(Action.SHORT_DESCRIPTION, description);
        // Stays disabled until propertyChange sees a document open.
        setEnabled(false);
        this.appModel = appModel;
        this.appSettings = appSettings;
        this.dServices = dServices;
        this.atServices = atServices;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Declared outside the try so the finally block can close whatever store was opened.
        DataStore satellite = null;
        try {
            // Gather information about the master document.
            final DataStore master = appModel.getCurrentDataStore();
            final boolean masterExists = master != null;
            // Uses exact class equality, so only a plain SQLiteDataStore counts as local; that
            // guards the casts used for the file comparison and the space test.
            final boolean masterIsLocal = masterExists &&  SQLiteDataStore.class.equals(master.getClass());
            // Body size comes from the first YearbookProperties record, and is null when there is
            // no master or no such record.
            final PageSize masterPageSize = masterExists && master.count(YearbookProperties.class) > 0 ? master.list(YearbookProperties.class).get(0).getBodySize() : null;
            final boolean foundMasterPageSize = masterPageSize != null;
            final boolean masterContainsCover = masterExists && master.count(Cover.class) > 0;

            // Get the file if it needs to be retrieved
            final boolean allowExportFiles = appSettings.productionFeaturesEnabled();
            // With production features on, the chooser also accepts export files.
            final FileFilter filter = allowExportFiles ? DialogServices.EZB_EZX_FILE_FILTER : DialogServices.EZB_FILE_FILTER;
            final File satelliteFile = dServices.displayFileOpenDialog(null, filter);
            final boolean satelliteFileExists = satelliteFile != null && satelliteFile.exists();
            // A selected file can only be recognised as the master when the master is a local
            // store, because only then is its file known.
            final boolean satelliteFileIsMasterFile = satelliteFileExists && masterExists && masterIsLocal && ((SQLiteDataStore)master).getFile().equals(satelliteFile);

            /* Open a data store for the satellite unless the file is the master file */
            try {
                // Each satellite store gets a fresh random UUID, and the master file is never
                // opened a second time.
                satellite = satelliteFileExists && !satelliteFileIsMasterFile ? new SQLiteDataStore(satelliteFile, UUID.randomUUID()) : null;
            }
            catch(final FileNotFoundException fileNotFound) {
                // A file that cannot be opened is treated like no selection.
                satellite = null;
            }

            final boolean satelliteExists = satellite != null;
            final PageSize satellitePageSize = satelliteExists && satellite.count(YearbookProperties.class) > 0 ? satellite.list(YearbookProperties.class).get(0).getBodySize() : null;
            final boolean foundSatellitePageSize = satellitePageSize != null;
            final boolean containsExportProperties = satelliteExists && satellite.count(ExportProperties.class) > 0;
            final boolean containsPeople = satelliteExists && satellite.count(Person.class) > 0;
            final boolean containsCover = satelliteExists && satellite.count(Cover.class) > 0;
            // False whenever either size is missing, so a book without YearbookProperties is never
            // merged.
            final boolean hasSamePageSize = foundMasterPageSize && foundSatellitePageSize && masterPageSize.equals(satellitePageSize);

            // When the master is a local file, ensure the satellite will fit on its file system.
            boolean hasFreeSpace = true;
            try {
                // Needs the satellite size in kilobytes, for example 5,000,000 bytes / 1024 =
                // 4882. A non-local master always passes; a local master with no chosen file
                // fails.
                hasFreeSpace = !masterIsLocal || (satelliteFileExists && masterExists && masterIsLocal && FileUtil.testFileSystemSpace(((SQLiteDataStore)master).getFile(), satelliteFile.length()/1024));
            }
            catch(final IOException io) {
                // Since the test can not be performed, assume it will work and hope for the best.
            }

            // The export clause reduces to allowExportFiles || !containsExportProperties.
            if(masterExists && satelliteExists && !satelliteFileIsMasterFile && !containsPeople && hasFreeSpace && hasSamePageSize &&
                    (allowExportFiles || (!allowExportFiles && !containsExportProperties))) {
                // OK! Do the Merge
                // Warn when both books contain a cover; only the master's is kept
                if(masterContainsCover && containsCover) {
                    // Shown before the merge starts; the merge still goes ahead.
                    dServices.displayInformationMessageDialog("Both books contain custom covers.  The cover in the satellite book will not be merged.", "Found Custom Cover");
                }

                // True only when the satellite has a cover and the master has none, which makes
                // the callable copy Cover resources.
                final boolean z = containsCover && !masterContainsCover;
                final MergeActionCallable callable = new MergeActionCallable(master, satellite, z);
                try {
                    // Blocks until the copy finishes; an exception thrown inside the callable
                    // arrives here wrapped in ExecutionException.
                    atServices.executeAndBlockUserInput(callable);
                }
                catch(ExecutionException execution) {
                    // The wrapped cause is logged, and the user gets only a generic message.
                    Logger.getLogger(MergeAction.class.getName()).log(Level.WARNING, "Unable to merge", execution.getCause());
                    dServices.displayErrorMessage("The merge process could not be completed", "Merge Failed");
                }
            }
            else {
                // Only the first matching reason is shown. For example, a satellite with people
                // and a different page size reports the portrait message only. Cancelling the
                // chooser matches no branch and shows nothing.
                if(satelliteFileIsMasterFile) {
                    dServices.displayErrorMessage("A book can not be merged with itself.", "Unable To Merge Books");
                }
                else if(satelliteFileExists && !hasFreeSpace) {
                    dServices.displayErrorMessage("There is not enough space on the target disk", "Unable To Merge Books");
                }
                else if(satelliteExists && !allowExportFiles && containsExportProperties) {
                    dServices.displayErrorMessage("The selected book is an export file and can not be merged.", "Unable To Merge Books");
                }
                else if(satelliteExists && containsPeople) {
                    dServices.displayErrorMessage("The selected book contains a portrait database and can not be merged.", "Unable To Merge Books");
                }
                else if(satelliteExists && !hasSamePageSize) {
                    dServices.displayErrorMessage("The selected book has a different page size than the master and can not be merged.", "Unable To Merge Books");
                }
            }
        }
        finally {
            // Runs on every path, including exceptions, so the satellite store opened here is
            // always closed; the master stays open because the model owns it.
            if(satellite != null) {
                satellite.close();
            }
        }
    }

    /**
     * This method gets called when a bound property is changed.
     *
     * @param evt A PropertyChangeEvent object describing the event source and the property that has changed.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Only transitions count: null to a document enables the action, a document to null
        // disables it, and switching between two documents leaves the state unchanged.
        if(evt.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")) {
            // update the enabled status of the action based on whether a document is open.
            if(evt.getOldValue() == null && evt.getNewValue() != null) {
                setEnabled(true);
            }
            else if(evt.getOldValue() != null && evt.getNewValue() == null) {
                setEnabled(false);
            }
        }
    }

    /**
     * Attempts to merge the two databases.
     */
    private static class MergeActionCallable extends MonitoredCallable<Boolean> implements ProgressListener {

        /**
         * Target of the copy, which is the application's open store.
         */
        private final DataStore master;

        /**
         * Source of the copy; it must stay open until call returns, and actionPerformed closes it
         * afterwards.
         */
        private final DataStore satellite;

        /**
         * Decides whether Cover is added to the copied resource types.
         */
        private final boolean includeSatelliteCover;

        protected MergeActionCallable(final DataStore master, final DataStore satellite, final boolean includeSatelliteCover) {
            super("Merging Books");
            this.master = master;
            this.satellite = satellite;
            this.includeSatelliteCover = includeSatelliteCover;
        }

        /**
         * Builds the list of resource types, selects all picture roles and copies satellite into
         * master. It returns true on completion, and any exception from the copier propagates to
         * the task services.
         */
        @Override
        public Boolean call() {
            // Configure what data will be imported
            final List<Class<? extends Resource>> resourcesToInclude = new LinkedList<>();
            resourcesToInclude.add(Category.class);
            resourcesToInclude.add(Page.class);
            resourcesToInclude.add(Picture.class);
            resourcesToInclude.add(ResourceUsage.class);
            resourcesToInclude.add(Tag.class);
            resourcesToInclude.add(Template.class);
            resourcesToInclude.add(ResourceUsage.class);
            if(includeSatelliteCover) {
                resourcesToInclude.add(Cover.class);
            }
            // Every PictureRole value is included, so no picture is filtered by role.
            final List<PictureRole> includedRoles = Lists.newArrayList(PictureRole.values());

            final DataStoreCopier copier = new DataStoreCopier(resourcesToInclude, includedRoles);
            copier.addProgressListener(this);
            // Direction matters: content flows from satellite into master.
            copier.copy(satellite, master);

            return true;
        }

        @Override
        public void progressChanged(ProgressEvent event) {
            // Forwards the copier's current and total task counts under a fixed title.
            this.fireTaskUpdated("Importing Content", "", 0, event.getCurrent(), event.getTasks());
        }
    }

}
