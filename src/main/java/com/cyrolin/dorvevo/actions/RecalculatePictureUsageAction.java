package com.cyrolin.dorvevo.actions;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

/**
 * <code>AbstractAction</code> implementation which walks through all of the pages 
 * (covers and pages) in a book and rebuilds the
 * usage tracking information for all <code>Picture</code> resources.
 *
 */
public class RecalculatePictureUsageAction extends AbstractAction implements PropertyChangeListener
  {
    
    /**
     * Also used as the action's display name, passed to super in the constructor.
     */
    public static final String ACTION_NAME = "Recalculate Picture Usage";
    public static final String ACTION_DESCRIPTION = "Recalculates the number of times each picture has been used";
    
    private final ApplicationModel applicationModel;
    private final PageEditorModel pageEditorModel;
    private final Logger logger = Logger.getLogger(RecalculatePictureUsageAction.class.getName());
    
    /**
     * Constructs an action to rebuild the usage tracking information in the
     * supplied book
     * @param applicationModel current application state
     * @param pageEditorModel  current page editor state
     * @throws NullPointerException if either parameter is null 
     */
    public RecalculatePictureUsageAction(ApplicationModel applicationModel, PageEditorModel pageEditorModel)
      {
        super(ACTION_NAME);
        super.putValue(SHORT_DESCRIPTION, ACTION_DESCRIPTION);
        // Both models are required; checkNotNull throws NullPointerException before any field is
        // set.
        this.applicationModel = Preconditions.checkNotNull(applicationModel);
        this.pageEditorModel = Preconditions.checkNotNull(pageEditorModel);
      }
    
    /*
     * The actual work performed by this action is undertaken here
     */
    public void actionPerformed(ActionEvent event)
      {
        // With no open store the action does nothing, so it is safe to trigger while no book is
        // loaded.
        DataStore store = applicationModel.getCurrentDataStore();
        if(store != null)
          {
            /*
             * First, gather all of the pages inside the book. The pages shown
             * in the editor (the page editor model's left and right pages)
             * replace their stored copies in the list so they appear
             * with correctly updated information
             */
            List<BoxContainer> containers = new LinkedList<BoxContainer>();
            containers.addAll(store.list(Cover.class));
            containers.addAll(store.list(Page.class));
            BoxContainer left = pageEditorModel.getLeftPage();
            if(left != null)
              {
                // Removal relies on equals, so the editor's instance replaces any stored copy that
                // compares equal. The editor copy then sits at the end of the list and its unsaved
                // boxes are scanned instead of the stored ones.
                containers.remove(left);
                containers.add(left);
              }
            BoxContainer right = pageEditorModel.getRightPage();
            if(right != null)
              {
                containers.remove(right);
                containers.add(right);
              }
            
            /* 
             * For each picture in the book, create a new ResourceUsage object
             * then add any containers where that picture is used as a 
             * background image or inside a picture box
             */
            List<ResourceUsage> calculated = new LinkedList<ResourceUsage>();
            List<Picture> pictures = store.list(Picture.class);
            // Library pictures used on the pages are counted in the book too, as the drop counts them
            for(BoxContainer container : containers)
              {
                if(container.getBackground() != null && !pictures.contains(container.getBackground()))
                  {
                    pictures.add(container.getBackground());
                  }
                for(Box box : container.getContents())
                  {
                    Picture boxp = PictureBox.class.equals(box.getClass()) ? ((PictureBox)box).getPicture() : null;
                    if(boxp != null && !pictures.contains(boxp))
                      {
                        pictures.add(boxp);
                      }
                  }
              }
            for(Picture picture : pictures)
              {
                // Every picture gets a fresh usage object, even if a usage resource for it already
                // exists in the store.
                ResourceUsage pictureUsage = this.createResourceUsage(store, containers, picture);
                int locations = pictureUsage.getLocations().size();
                // Pictures used nowhere get no entry in calculated, so the cleanup pass below
                // removes their existing usage resource.
                if(locations > 0)
                  {
                    calculated.add(pictureUsage);
                    logger.info(String.format("%s is used in %d locations", picture.getName(), locations));
                  }
              }
            
            /*
             * Using the list of the existing usage resources, clean out any of
             * the existing usage resources that aren't needed anymore
             */
            List<ResourceUsage> current = store.list(ResourceUsage.class);
            for(ResourceUsage usage : current)
              {
                // The null default makes find return null instead of throwing when no calculated
                // usage tracks the same picture.
                ResourceUsage upToDate = Iterables.find(calculated, new MatchingResourceUsage(usage), null);
                if(upToDate == null)
                  {
                    // Only existing resources whose picture is no longer used are removed; matched
                    // ones are kept and updated below.
                    store.remove(usage);
                    logger.info(String.format("Removed usage resource for %s", usage.getTracked()));
                  }
              }
            
            /*
             * Finally, put all of the newly calculated ResourceUsage objects
             * into the book. Where a usage resource already exists for the
             * picture, its locations are replaced and it is updated in place;
             * otherwise the new resource is added
             */
            for(ResourceUsage usage : calculated)
              {
                // Searches the list read before the removals. Any match found here had a
                // calculated counterpart, so it was not removed and can still be updated.
                ResourceUsage toUpdate = Iterables.find(current, new MatchingResourceUsage(usage), null);
                if(toUpdate != null)
                  {
                    // The stored resource keeps its own handle and only its locations are rebuilt.
                    // The freshly built usage and its random handle are discarded.
                    toUpdate.clearLocations();
                    for(ResourceHandle location : usage.getLocations())
                      {
                        toUpdate.addLocation(location);
                      }
                    store.update(toUpdate);
                    logger.info(String.format("Updated usage resource for %s", usage.getTracked()));
                  }
                else
                  {
                    // The new usage, with its random handle, is stored only when no existing
                    // resource tracks this picture.
                    store.put(usage);
                    logger.info(String.format("Created new usage resource for %s", usage.getTracked()));
                  }
              }
          }
      }

    /**
     * Handler that enables or disables this action based on whether or not
     * an application document is open
     * @param event generated event 
     */
    public void propertyChange(PropertyChangeEvent event)
      {
        final String property = event.getPropertyName();
        if("com.cyrolin.dorvevo.model.current_document_property".equals(property))
          {
            // Enabled exactly while a document is open; a null new value means the document was
            // closed.
            this.setEnabled(event.getNewValue() != null);
          }
      }
    
    /*
     * Creates a ResourceUsage object listing every container in which the
     * supplied picture is used
     */
    private ResourceUsage createResourceUsage(DataStore store, List<BoxContainer> containers, Picture picture)
      {
        // The usage resource gets a new random UUID under the store's handle and tracks the
        // picture's handle.
        final ResourceUsage usage = new ResourceUsage(new ResourceHandle(store.getHandle(),UUID.randomUUID()), picture.getHandle());
        for(final BoxContainer container : containers)
          {
            /*
             * First, see if the picture is used in the background for this container
             */
            Picture background = container.getBackground();
            // The null check keeps pages without a background from matching.
            if(background != null && background.equals(picture))
              {
                // Each match calls addLocation. A page with the picture as background and in two
                // boxes calls it three times for the same container handle.
                usage.addLocation(container.getHandle());
              }
            
            /*
             * Next, process all of the boxes inside the container looking for
             * any picture boxes where the underlying picture is used on this
             * page
             */
            for(Box box : container.getContents())
              {
                // This is an exact class test, so subclasses of PictureBox are not inspected.
                if(PictureBox.class.equals(box.getClass()))
                  {
                    Picture boxp = ((PictureBox)box).getPicture();
                    if(boxp != null && boxp.equals(picture))
                      {
                        usage.addLocation(container.getHandle());
                      }
                  }
              }
          }
        return usage;
      }
    
    /*
     * Simple predicate implementation matches a ResourceUsage instance against
     * a tracked resource handle. If the tracked handles are equal, the predicate
     * matches
     */
    private static final class MatchingResourceUsage implements Predicate<ResourceUsage>
      {
        private final ResourceHandle tracked;
        public MatchingResourceUsage(Resource resource)
          {
            // A null resource leaves tracked null, and the predicate then matches nothing.
            this.tracked = resource != null ? resource.getHandle() : null;
          }
        public MatchingResourceUsage(ResourceUsage usage)
          {
            // Passing a ResourceUsage selects this overload, which matches on the handle it tracks
            // rather than on its own handle.
            this.tracked = usage != null ? usage.getTracked() : null;
          }
        public boolean apply(ResourceUsage usage)
          {
            // Every usage passed in must have a non-null tracked handle, or equals is called on
            // null.
            return this.tracked != null && usage.getTracked().equals(this.tracked);
          }
      }

  }
