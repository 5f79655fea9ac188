package com.cyrolin.dorvevo.task;

import com.cyrolin.dorvevo.enumerations.EditHint;
import com.cyrolin.dorvevo.enumerations.LabelStyle;
import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.RotateHint;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.BasicStroke;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Base for copying a whole DataStore into another. Subclasses create the destination and fill it.
 * This class then rewrites references inside the copies so they point at the copied resources
 * instead of the source ones.
 */
public abstract class AbstractSaveAsCallable extends MonitoredCallable<DataStore>
{
    /**
     * Resource types copied by save-as. GenericSaveAsCallable neither copies a type missing here
     * nor follows child relations of that type.
     */
    public static final Class<?>[] RESOURCE_CLASSES =
    {
        Category.class, Cover.class, ExportProperties.class, Page.class, Person.class,
        Picture.class, PortraitGroup.class, ResourceUsage.class, Tag.class, Template.class,
        Typeface.class, YearbookProperties.class
    };

    private final DataStore source;

    protected AbstractSaveAsCallable(String taskName, DataStore source)
    {
        super(taskName);

        // The source is rejected when the task is built, not later when it runs.
        if (source == null)
        {
            throw new NullPointerException("The source argument can not be null.");
        }

        this.source = source;
    }

    @Override
    public DataStore call() throws Exception
    {
        // prepareDestination has to finish copying before getCopiedResources is read, because the
        // map is filled while copying.
        DataStore destination = prepareDestination(source);
        Map<Resource, Resource> copiedResources = getCopiedResources();
        
        fireTaskUpdated("Updating...", null, 0, 0, 0);

        // The order matters. updatePeople and updatePortraitGroups put their updated objects back
        // into the map, so the portrait group boxes rebuilt later for covers and pages get the
        // updated Person and PortraitGroup instances.
        updatePeople(destination, copiedResources);
        updatePortraitGroups(destination, copiedResources);
        updateCovers(destination, copiedResources);
        updatePages(destination, copiedResources);
        updateResourceUsages(destination, copiedResources);
        updateTemplates(destination, copiedResources);
        updateYearbookProperties(destination, copiedResources);
        
        fireTaskUpdated("Finishing Up...", null, 0, 0, 0);
        
        // A destination without rollback support gets no commit call.
        if (destination.supportsRollback())
        {
            destination.commit();
        }

        return destination;
    }

    /**
     * Hook method for subclasses. When implemented, this method should
     * return the DataStore in which the copy operation should be made.
     *
     * @param source Source DataStore.
     * @return Destination DataStore.
     * @throws Exception If there is a problem creating the destination DataStore.
     */
    protected abstract DataStore prepareDestination(DataStore source) throws Exception;

    /**
     * Maps each source resource to its copy in the destination. The update steps read this map and
     * also replace values in it, so it must be mutable.
     */
    protected abstract Map<Resource, Resource> getCopiedResources();

    protected DataStore getSource()
    {
        return source;
    }

    /**
     * Updates the background resources in the cover objects within the destination
     * DataStore to make use of the resources which were copied.
     * @param destination Destination DataStore.
     * @param copied Mapping between source and copied resources.
     */
    private void updateCovers(DataStore destination, Map<Resource, Resource> copied)
    {
        List<Cover> covers = destination.list(Cover.class);
        
        for (Cover cover : covers)
        {
            // A background with no mapped copy keeps its original reference.
            Picture background = cover.getBackground();

            if (background != null && copied.containsKey(background))
            {
                cover.setBackground((Picture) copied.get(background));
            }

            // Boxes are rebuilt into a new list, which then replaces the cover's contents.
            List<Box> updated = new LinkedList<Box>();

            for (Box box : cover.getContents())
            {
                Class<? extends Box> boxClass = box.getClass();

                // Matching is by exact class. A subclass of PictureBox, PortraitGroupBox or
                // TextBox falls through to the last branch and is kept unchanged.
                if (PictureBox.class.equals(boxClass))
                {
                    updated.add(createUpdatedPictureBox((PictureBox) box, copied));
                }
                else if (PortraitGroupBox.class.equals(boxClass))
                {
                    updated.add(createUpdatedPortraitGroupBox((PortraitGroupBox) box, copied));
                }
                else if (TextBox.class.equals(boxClass))
                {
                    updated.add(createUpdatedTextBox((TextBox) box, copied));
                }
                else
                {
                    updated.add(box);
                }
            }

            cover.setContents(updated);
            destination.update(cover);
        }
    }

    /**
     * Updates the partner and background resources in the page objects within the destination
     * DataStore to make use of the resources which were copied.
     * @param destination Destination DataStore.
     * @param copied Mapping between source and copied resources.
     */
    private void updatePages(DataStore destination, Map<Resource, Resource> copied)
    {
        List<Page> pages = destination.list(Page.class);
        
        for (Page page : pages)
        {
            Picture background = page.getBackground();

            if (background != null && copied.containsKey(background))
            {
                page.setBackground((Picture) copied.get(background));
            }

            List<Box> updated = new LinkedList<Box>();

            for (Box box : page.getContents())
            {
                Class<? extends Box> boxClass = box.getClass();

                if (PictureBox.class.equals(boxClass))
                {
                    updated.add(createUpdatedPictureBox((PictureBox) box, copied));
                }
                else if (PortraitGroupBox.class.equals(boxClass))
                {
                    updated.add(createUpdatedPortraitGroupBox((PortraitGroupBox) box, copied));
                }
                else if (TextBox.class.equals(boxClass))
                {
                    updated.add(createUpdatedTextBox((TextBox) box, copied));
                }
                else
                {
                    updated.add(box);
                }
            }

            page.setContents(updated);

            // The partner is stored as a handle and resolved against the source keys. A copied
            // partner is switched to its copy's handle; any other partner is left as it is.
            ResourceHandle partner = page.getPartner();
            Page sourcePartner = (Page) locateSourceResource(copied, partner);

            if (sourcePartner != null)
            {
                page.setPartner(copied.get(sourcePartner).getHandle());
            }

            destination.update(page);
        }
    }

    /**
     * Creates a copy of a PictureBox and updates references to a Picture in the copy so
     * that they reference copied Picture objects through the 'copied' Map.
     * @param pb PictureBox to copy.
     * @param copied Mapping between source and copied resources.
     * @return Updated copy of pb.
     */
    private PictureBox createUpdatedPictureBox(PictureBox pb, Map<Resource, Resource> copied)
    {
        // Only the Picture reference of the new box is swapped. An unmapped picture keeps pointing
        // at the original.
        PictureBox copiedPb = new PictureBox(pb);
        Picture originalPicture = copiedPb.getPicture();

        if (copied.containsKey(originalPicture))
        {
            copiedPb.setPicture((Picture) copied.get(originalPicture));
        }

        return copiedPb;
    }

    /**
     * Creates a copy of a TextBox and updates references to a Typeface in the copy so
     * that they reference copied Typeface objects through the 'copied' Map.
     * @param tb TextBox to copy.
     * @param copied Mapping between source and copied resources.
     * @return Updated copy of tb.
     */
    private TextBox createUpdatedTextBox(TextBox tb, Map<Resource, Resource> copied)
    {
        // The typeface is read from the original box. An unmapped typeface keeps the reference the
        // copy already holds.
        TextBox copiedTb = new TextBox(tb);
        Typeface typeface = tb.getTypeface();

        if (copied.containsKey(typeface))
        {
            copiedTb.setTypeface((Typeface) copied.get(typeface));
        }

        return copiedTb;
    }

    /**
     * Creates a copy of a PortraitGroupBox and updates references to a PortraitGroup,
     * Person, Picture and Typeface objects in the copy so that they reference copied objects
     * through the 'copied' Map.
     * @param pgb PortraitGroupBox to copy.
     * @param copied Mapping between source and copied resources.
     * @return Updated copy of pgb.
     */
    private PortraitGroupBox createUpdatedPortraitGroupBox(PortraitGroupBox pgb, Map<Resource, Resource> copied)
    {
        // Each reference falls back to the original when no copy was mapped, so the box is rebuilt
        // even when nothing changes.
        PortraitGroup sourceGroup = pgb.getPortraitGroup();
        PortraitGroup copiedGroup = sourceGroup;

        if (copied.containsKey(sourceGroup))
        {
            copiedGroup = (PortraitGroup) copied.get(sourceGroup);
        }

        List<Person> originalPeople = pgb.getPeople();
        // The order and count of people are kept, and the same holds for pictures below.
        List<Person> copiedPeople = new LinkedList<Person>();

        for (Person originalPerson : originalPeople)
        {
            if (copied.containsKey(originalPerson))
            {
                copiedPeople.add((Person) copied.get(originalPerson));
            }
            else
            {
                copiedPeople.add(originalPerson);
            }
        }

        List<Picture> originalPictures = pgb.getPictures();
        List<Picture> copiedPictures = new LinkedList<Picture>();

        for (Picture originalPicture : originalPictures)
        {
            if (copied.containsKey(originalPicture))
            {
                copiedPictures.add((Picture) copied.get(originalPicture));
            }
            else
            {
                copiedPictures.add(originalPicture);
            }
        }

        Typeface originalTypeface = pgb.getTypeface();
        Typeface copiedTypeface = originalTypeface;

        if (copied.containsKey(originalTypeface))
        {
            copiedTypeface = (Typeface) copied.get(originalTypeface);
        }

        // Every other field is carried over, including the UUID, so the rebuilt box keeps its
        // identity.
        UUID uuid = pgb.getUUID();
        float x = pgb.getX();
        float y = pgb.getY();
        float width = pgb.getWidth();
        float height = pgb.getHeight();
        int z = pgb.getZ();
        int rotation = pgb.getRotation();
        ResizeHint resize = pgb.getResizeHint();
        MoveHint move = pgb.getMoveHint();
        RotateHint rotate = pgb.getRotateHint();
        EditHint edit = pgb.getEditHint();
        int sequence = pgb.getSequenceNumber();
        boolean[][] cells = pgb.getCells();
        float colSpacing = pgb.getColSpacing();
        float rowSpacing = pgb.getRowSpacing();
        float padding = pgb.getPadding();
        LabelStyle labelStyle = pgb.getLabelStyle();
        boolean useTitles = pgb.getUseTitles();
        boolean useTwoLines = pgb.getUseTwoLines();
        float textSize = pgb.getTextSize();
        PrintColor textColor = pgb.getTextColor();
        ShapeType portraitShape = pgb.getPortraitShape();
        BasicStroke stroke = pgb.getBorderStroke();
        PrintColor borderColor = pgb.getBorderColor();

        // The constructor takes rotation before z, unlike the order of the getters above.
        return new PortraitGroupBox(uuid, x, y, width, height, rotation, z, resize, move, rotate, edit,
                copiedGroup, sequence, copiedPeople, copiedPictures, cells, colSpacing,
                rowSpacing, padding, labelStyle, useTitles, useTwoLines, copiedTypeface,
                textSize, textColor, portraitShape, stroke, borderColor);
    }

    /**
     * Updates the references to picture objects within the person objects located
     * in 'destination'.
     * @param destination DataStore to update.
     * @param copied Mapping between source and copied resources.
     */
    private void updatePeople(DataStore destination, Map<Resource, Resource> copied)
    {
        List<Person> people = destination.list(Person.class);

        for (Person person : people)
        {
            ResourceHandle handle = person.getPictureHandle();
            // The handle on the destination record is matched against source resources' handles. A
            // match means the picture was copied, so its copy's handle is used instead.
            Resource source = locateSourceResource(copied, handle);

            if (source != null)
            {
                person.setPictureHandle(copied.get(source).getHandle());
                destination.update(person);

                // The map value for this person is replaced with the updated instance so later
                // steps see the new picture handle. Finding the key depends on this Person being
                // equal to the stored copy.
                Resource key = locateSourceResource(copied, person);

                if (key != null)
                {
                    copied.put(key, person);
                }
            }
        }
    }

    /**
     * Finds the resource in the source DataStore which was copied to the destination
     * DataStore so that it was mapped to 'destinationResource'.
     *
     * @param copied Mapping between source and copied resources.
     * @param destinationResource Resource in the destination DataStore 
     * @return Copied resource in source DataStore, or null if no such copy exists.
     */
    private Resource locateSourceResource(Map<Resource, Resource> copied, Resource destinationResource)
    {
        Resource source = null;

        // This is a reverse lookup by value. It scans the whole map and returns the first key
        // whose copy equals the argument, so each call costs time in proportion to the map size.
        for (Resource key : copied.keySet())
        {
            if (copied.get(key).equals(destinationResource))
            {
                source = key;
                break;
            }
        }

        return source;
    }

    /**
     * Locates a copied source resource given its ResourceHandle
     * in the source DataStore.
     *
     * @param copied Mapping between source and copied resources.
     * @param sourceHandle ResourceHandle in the source DataStore
     * @return Copied resource in source DataStore with that handle, or null if no such copy exists.
     */
    private Resource locateSourceResource(Map<Resource, Resource> copied, ResourceHandle sourceHandle)
    {
        Resource source = null;

        for (Resource key : copied.keySet())
        {
            // Matches on the source handle and returns the first hit. A handle that belongs to no
            // copied resource gives null.
            if (key.getHandle().equals(sourceHandle))
            {
                source = key;
                break;
            }
        }

        return source;
    }

    /**
     * Updates the references to resources contained within the ResourceUsage records inside 'destination'.
     * @param destination DataStore to update.
     * @param copied Mapping between source and copied resources.
     */
    private void updateResourceUsages(DataStore destination, Map<Resource, Resource> copied)
    {
        List<ResourceUsage> usages = destination.list(ResourceUsage.class);

        for (ResourceUsage usage : usages)
        {
            ResourceHandle tracked = usage.getTracked();
            Resource source = locateSourceResource(copied, tracked);
            // There are three outcomes. If the tracked resource was copied, its handle is
            // replaced. If it belongs to the source DataStore but was not copied, the usage record
            // is removed. Otherwise the record keeps pointing where it was.
            boolean needsUpdate = true;

            if (source != null)
            {
                tracked = copied.get(source).getHandle();
            }
            else if (source == null && this.source.getHandle().equals(tracked.getDSHandle()))
            {
                destination.remove(usage);
                needsUpdate = false;
            }

            if (needsUpdate)
            {
                // Each location is mapped to its copy's handle when one exists, and the order of
                // locations is preserved.
                List<ResourceHandle> updatedLocations = new LinkedList<ResourceHandle>();

                for (ResourceHandle location : usage.getLocations())
                {
                    Resource sourceLocation = locateSourceResource(copied, location);
                    if (sourceLocation != null)
                    {
                        updatedLocations.add(copied.get(sourceLocation).getHandle());
                    }
                    else
                    {
                        updatedLocations.add(location);
                    }
                }

                // The record is rebuilt with its own handle, so this replaces the existing
                // ResourceUsage.
                destination.update(new ResourceUsage(usage.getHandle(), tracked, updatedLocations));
            }
        }
    }

    /**
     * Updates the portraits within the portrait groups located in the DataStore
     * referenced by destination.
     * @param destination DataStore to update.
     * @param copied Mapping between source and copied resources.
     */
    private void updatePortraitGroups(DataStore destination, Map<Resource, Resource> copied)
    {
        List<PortraitGroup> groups = destination.list(PortraitGroup.class);

        for (PortraitGroup group : groups)
        {
            List<ResourceHandle> updatedUsed = new LinkedList<ResourceHandle>();

            for (ResourceHandle used : group.getUsed())
            {
                Resource usedResource = locateSourceResource(copied, used);

                if (usedResource != null)
                {
                    updatedUsed.add(copied.get(usedResource).getHandle());
                }
                else
                {
                    updatedUsed.add(used);
                }
            }

            List<ResourceHandle> updatedUnused = new LinkedList<ResourceHandle>();

            for (ResourceHandle unused : group.getUnused())
            {
                Resource unusedResource = locateSourceResource(copied, unused);

                if (unusedResource != null)
                {
                    updatedUnused.add(copied.get(unusedResource).getHandle());
                }
                else
                {
                    updatedUnused.add(unused);
                }
            }

            // The representative is remapped the same way and kept as it is when unmapped.
            ResourceHandle representative = group.getRepresentative();
            Resource repResource = locateSourceResource(copied, representative);

            if (repResource != null)
            {
                representative = copied.get(repResource).getHandle();
            }

            group.setUsed(updatedUsed);
            group.setUnused(updatedUnused);
            group.setRepresentative(representative);
            destination.update(group);

            // As in updatePeople, the updated group replaces the map value so portrait group boxes
            // built later refer to it.
            Resource sourceGroup = locateSourceResource(copied, group);

            if (sourceGroup != null)
            {
                copied.put(sourceGroup, group);
            }
        }
    }

    private void updateTemplates(DataStore destination, Map<Resource, Resource> copied)
    {
        List<Template> templates = destination.list(Template.class);

        for (Template template : templates)
        {
            // Only templates whose background has a mapped copy are rewritten; the rest are left
            // untouched. The template is recreated with its own handle, name, page size and
            // regions.
            Resource sourceBackground = locateSourceResource(copied, template.getBackground());
            Resource background = sourceBackground != null ? copied.get(sourceBackground) : null;

            if (background != null)
            {
                destination.update(new Template(template.getHandle(),
                    template.getName(),
                    template.getPageSize(),
                    template.getRegions(),
                    background.getHandle()));
            }
        }
    }

    /**
     * Only the portrait typeface handle is remapped, and a record is written only when that handle
     * changes.
     */
    private void updateYearbookProperties(DataStore destination, Map<Resource, Resource> copied)
    {
        List<YearbookProperties> props = destination.list(YearbookProperties.class);

        for (YearbookProperties prop : props)
        {
            Resource typeface = locateSourceResource(copied, prop.getPortraitTypeface());

            if (typeface != null)
            {
                prop.setPortraitTypeface(copied.get(typeface).getHandle());
                destination.update(prop);
            }
        }
    }
}
