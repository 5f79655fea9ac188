/*
 * Copies a chosen set of resource types from one data store into another, giving each copy a new
 * handle in the destination and rewriting the references it holds so they point at other copies.
 * The copy method loads the included types from both stores, picks the pictures to bring along,
 * then runs the copy steps in a fixed order. The order matters because each step finds earlier
 * copies through one shared map from source resource to its copy. Pictures go first, then
 * categories, tags, people and portrait groups, so that templates, pages and covers can refer to
 * their copies. Attachments, usages and relationships come last, since they only link things
 * already copied. Progress listeners get one event per unit of work, measured against a total
 * estimated before copying starts.
 */
package com.cyrolin.dorvevo.storage;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.ProgressEvent;
import com.cyrolin.dorvevo.event.ProgressListener;
import com.cyrolin.dorvevo.exception.DataStoreWriteException;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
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
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.util.FileUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Responsible for copying information from one DorveVo data file to another.
 *
 */
public class DataStoreCopier {

    /**
     * Resource classes loaded from both stores; a class left out here is neither read nor copied,
     * and Picture must be in it for any picture to be copied.
     */
    private final List<Class<? extends Resource>> includedResources;
    /**
     * Pictures whose role is in this list are copied even when no page, cover or template uses
     * them.
     */
    private final List<PictureRole> includedPictureRoles;

    /**
     * Listeners told of each progress step, in the order they were added; addProgressListener
     * keeps nulls and duplicates out.
     */
    private final List<ProgressListener> progressListeners = new LinkedList<ProgressListener>();
    private final Logger logger = Logger.getLogger(DataStoreCopier.class.getName());

    /**
     * Total number of steps the progress events report against, set by countExpectedOperations
     * before copying starts; currentOperation is the running count that fireProgressChangedEvent
     * adds to.
     */
    private int expectedOperations;
    private int currentOperation;

    public DataStoreCopier(Iterable<Class<? extends Resource>> includedResources,
            Iterable<PictureRole> includedPictureRoles) {
        // Both arguments are copied into new linked lists, so later changes to the caller's
        // iterables do not affect this copier; a null argument fails here with
        // NullPointerException.
        this.includedResources = Lists.newLinkedList(Preconditions.checkNotNull(includedResources));
        this.includedPictureRoles = Lists.newLinkedList(Preconditions.checkNotNull(includedPictureRoles));
    }

    public void addProgressListener(ProgressListener listener) {
        // Null listeners are ignored, and a listener already registered is not added twice, so it
        // gets each event only once.
        if(listener != null && !progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public void removeProgressListener(ProgressListener listener) {
        // Removing a listener that was never added does nothing.
        progressListeners.remove(listener);
    }

    /**
     * Copies a subset of the resources in one DataStore to another.
     */
    public void copy(DataStore source, DataStore destination) {
        // getHandle() of both stores is dereferenced here, so neither may return null. Each step
        // below finds earlier copies through importedResources, so a resource looked up before its
        // type has been copied is not found; each step then keeps the source reference, drops it
        // or skips it as its own code decides.
        logger.info(String.format("Starting copy from %s to %s", source.getHandle().getName(),
                destination.getHandle().getName()));

        // Load resources from source DataStore
        Map<Class<? extends Resource>, List<? extends Resource>> sourceResources = loadResources(source,
                includedResources);
        logger.info("Loaded source resources");

        // Load resources from destination DataStore
        Map<Class<? extends Resource>, List<? extends Resource>> destinationResources = loadResources(destination,
                includedResources);
        // The destination is loaded with the same classes, so categories and tags can be matched
        // by name and pages numbered after the existing ones.
        logger.info("Loaded destination resources");

        // Compose list of pictures to copy
        Set<Picture> includedPictures = findIncludedPictures(sourceResources, includedResources, includedPictureRoles);
        // includedPictures is empty unless Picture is among the included classes.
        logger.info(String.format("Found %d pictures to copy", includedPictures.size()));

        // Count expected numbers of operations for progress updates
        countExpectedOperations(sourceResources, includedPictures);

        // Maps each source resource to its imported copy
        Map<Resource, Resource> importedResources = new HashMap<Resource, Resource>();

        // Copy pictures to destination
        copyPictures(source, destination, includedPictures, importedResources);

        // Copy categories to destination
        copyCategories(sourceResources, destination, destinationResources, importedResources);

        // Copy tags to destination
        copyTags(sourceResources, destination, destinationResources, importedResources);

        // Copy people to destination
        copyPeople(sourceResources, destination, importedResources);

        // Copy portrait groups to destination
        copyPortraitGroups(sourceResources, destination, importedResources);

        // Copy yearbook properties to destination
        copyYearbookProperties(sourceResources, destination, importedResources);

        // Copy export properties to destination
        copyExportProperties(sourceResources, destination, importedResources);

        // Copy picture attachments to destination
        copyAttachments(source, destination, importedResources, Picture.class);

        // Copy templates to destination
        copyTemplates(sourceResources, destination, importedResources);

        // Copy pages to destination
        copyPages(sourceResources, destinationResources, destination, importedResources);

        // Copy cover(s) to destination
        copyCovers(sourceResources, destination, importedResources);

        // Copy page/cover/export attachments to destination
        copyAttachments(source, destination, importedResources, Page.class, Cover.class, ExportProperties.class);

        // Copy resource usages to destination
        copyResourceUsages(sourceResources, destination, importedResources);

        // Copy relationships to destination
        copyRelationships(source, sourceResources, destination, importedResources);
    }

    /**
     * Estimates the total number of progress steps as the sum of four counts. There is one step
     * per included picture copied, and one attachment step per included picture, page and cover.
     * There is one step per non-picture resource copied, and one relationship step per loaded
     * resource of any class. For example, 10 loaded pictures of which 4 are included, plus 3
     * pages, 1 cover and 2 people, give pictures 4, attachments 4+3+1=8, resources 6 and
     * relationships 16, so 34 in all.
     */
    private void countExpectedOperations(Map<Class<? extends Resource>, List<? extends Resource>> sourceResources,
            Set<Picture> includedPictures) {
        int pictures = includedPictures.size();
        int attachments = pictures;
        int relationships = 0;
        int resources = 0;

        for(Class<? extends Resource> rc : sourceResources.keySet()) {
            // Every loaded resource counts here, because copyRelationships fires one event per
            // source resource whether or not it was copied.
            relationships += sourceResources.get(rc).size();
            // Pictures are counted through includedPictures instead, since only the selected ones
            // are copied.
            if(!Picture.class.equals(rc)) {
                resources += sourceResources.get(rc).size();
            }
            if(Page.class.equals(rc) || Cover.class.equals(rc)) {
                attachments += sourceResources.get(rc).size();
            }
        }

        expectedOperations = resources + pictures + attachments + relationships;
    }

    /**
     * Returns a map with one entry for each included class, holding what the store lists for it.
     * Later containsKey checks therefore test whether a class was included, not whether the store
     * has any resources of it.
     */
    private Map<Class<? extends Resource>, List<? extends Resource>> loadResources(DataStore store,
            Iterable<Class<? extends Resource>> includedResources) {
        Map<Class<? extends Resource>, List<? extends Resource>> loadedResources =
                new HashMap<Class<? extends Resource>, List<? extends Resource>>();

        for(Class<? extends Resource> includedResource : includedResources) {
            List<? extends Resource> resources = store.list(includedResource);
            loadedResources.put(includedResource, resources);
        }

        return loadedResources;
    }

    /**
     * Collects the pictures to copy: those on covers and pages, those used as template
     * backgrounds, and those with an included role. Nothing is collected unless Picture itself is
     * included, which also guarantees the Picture entry the helpers read from. Because the result
     * is a set, a picture found by several routes is copied once.
     */
    private Set<Picture> findIncludedPictures(Map<Class<? extends Resource>, List<? extends Resource>> resources,
            Iterable<Class<? extends Resource>> includedResources, Iterable<PictureRole> includedPictureRoles) {
        Set<Picture> includedPictures = new HashSet<Picture>();
        if(Iterables.contains(includedResources, Picture.class)) {
            includedPictures.addAll(findPicturesInContainers(resources, includedResources));
            includedPictures.addAll(findPicturesInTemplates(resources, includedResources));
            includedPictures.addAll(findPicturesInResources(resources, includedPictureRoles));
        }
        return includedPictures;
    }

    /**
     * Gathers, over all covers and then all pages, the loaded pictures each one shows. It relies
     * on the Picture entry being present, which findIncludedPictures ensures before calling it.
     */
    private Set<Picture> findPicturesInContainers(
            Map<Class<? extends Resource>, List<? extends Resource>> resources,
            Iterable<Class<? extends Resource>> includedResources) {
        Set<Picture> pictures = new HashSet<Picture>();
        if(resources.containsKey(Cover.class)) {
            for(Cover cover : (List<Cover>) resources.get(Cover.class)) {
                pictures.addAll(findPicturesInContainer(cover, (List<Picture>) resources.get(Picture.class)));
            }
        }
        if(resources.containsKey(Page.class)) {
            for(Page page : (List<Page>) resources.get(Page.class)) {
                pictures.addAll(findPicturesInContainer(page, (List<Picture>) resources.get(Picture.class)));
            }
        }
        logger.info(String.format("There are %d pictures in use on a cover or page", pictures.size()));
        return pictures;
    }

    /**
     * Looks up each referenced picture in the loaded list by equality and adds the list's own
     * instance, so the result holds the same objects the store listed. A reference not found there
     * gives index -1 and is skipped.
     */
    private Set<Picture> findPicturesInContainer(BoxContainer container, List<Picture> loadedPictures) {
        Set<Picture> pictures = new HashSet<Picture>();
        Picture background = container.getBackground();
        int index = loadedPictures.indexOf(background);
        if(index != -1) {
            pictures.add(loadedPictures.get(index));
        }
        for(Box content : container.getContents()) {
            // The exact class is compared, so a subclass of PictureBox or PortraitGroupBox is not
            // inspected.
            if(PictureBox.class.equals(content.getClass())) {
                Picture picture = ((PictureBox) content).getPicture();
                index = loadedPictures.indexOf(picture);
                if(index != -1) {
                    pictures.add(loadedPictures.get(index));
                }
            } else if(PortraitGroupBox.class.equals(content.getClass())) {
                for(Picture portrait : ((PortraitGroupBox) content).getPictures()) {
                    index = loadedPictures.indexOf(portrait);
                    if(index != -1) {
                        pictures.add(loadedPictures.get(index));
                    }
                }
            }
        }
        return pictures;
    }

    /**
     * Templates hold their background as a handle rather than a picture, so it is matched by
     * handle among the loaded pictures; a template whose background is not listed adds nothing.
     */
    private Set<Picture> findPicturesInTemplates(
            Map<Class<? extends Resource>, List<? extends Resource>> resources,
            Iterable<Class<? extends Resource>> includedResources) {
        Set<Picture> pictures = new HashSet<Picture>();
        if(resources.containsKey(Template.class) && resources.containsKey(Picture.class)) {
            List<Picture> loadedPictures = (List<Picture>) resources.get(Picture.class);
            for(Template template : (List<Template>) resources.get(Template.class)) {
                Picture background = findResourceWithHandle(loadedPictures, template.getBackground());
                if(background != null) {
                    pictures.add(background);
                }
            }
        }
        logger.info(String.format("There are %d pictures in use on a template", pictures.size()));
        return pictures;
    }

    /**
     * Adds every loaded picture whose role is in includedPictureRoles, whether or not anything
     * uses it.
     */
    private Set<Picture> findPicturesInResources(
            Map<Class<? extends Resource>, List<? extends Resource>> resources,
            Iterable<PictureRole> includedPictureRoles) {
        Set<Picture> pictures = new HashSet<Picture>();
        if(resources.containsKey(Picture.class)) {
            for(Picture picture : (List<Picture>) resources.get(Picture.class)) {
                if(Iterables.contains(includedPictureRoles, picture.getRole())) {
                    pictures.add(picture);
                }
            }
        }
        logger.info(String.format("There are %d pictures with an included role", pictures.size()));
        return pictures;
    }

    /**
     * Returns the first resource whose handle equals the given one, found by a linear scan, or
     * null when none matches.
     */
    private <T extends Resource> T findResourceWithHandle(Iterable<T> resources, ResourceHandle handle) {
        return Iterables.find(resources, new ResourceHandlePredicate<T>(handle), null);
    }

    /**
     * Finds the source key whose handle matches and returns its copy. When no key matches, the map
     * is asked for null, which a HashMap without a null key answers with null, so a miss yields
     * null. Each call scans every key, so its cost grows with the number of resources already
     * copied.
     */
    private <T extends Resource> T findImportedResourceWithHandle(Map<T, T> importedResources,
            ResourceHandle sourceHandle) {
        return importedResources.get(findResourceWithHandle(importedResources.keySet(), sourceHandle));
    }

    /**
     * Predicate used to find a {@code Resource} with a matching {@code ResourceHandle}.
     *
     * @param <T> {@code Resource} type
     */
    private static class ResourceHandlePredicate<T extends Resource> implements Predicate<T> {
        private final ResourceHandle handle;

        public ResourceHandlePredicate(ResourceHandle handle){
            this.handle = handle;
        }

        @Override
        public boolean apply(T t) {
            // Resources without a handle never match, and by the equals contract a null search
            // handle matches nothing either.
            return t.getHandle() != null && t.getHandle().equals(handle);
        }
    }

    /**
     * Gives the copy a fresh handle in the destination store with a random UUID. It changes the
     * object passed in and returns that same object, so calls can be chained.
     */
    private <T extends Resource> T updateResourceHandle(DataStore destination, T imported) {
        ResourceHandle importedHandle = new ResourceHandle(destination.getHandle(), UUID.randomUUID());
        imported.setResourceHandle(importedHandle);
        return imported;
    }

    /**
     * Must run before any step that rewrites picture references, because people, portrait groups,
     * templates, pages and covers find their pictures through the entries added here.
     */
    private void copyPictures(DataStore source, DataStore destination, Set<Picture> includedPictures,
            Map<Resource, Resource> importedResources) {
        logger.info("Started copying " + includedPictures.size() + " pictures to destination");
        for(Picture includedPicture : includedPictures) {
            // The copy is built with the copy constructor and only then given the new handle, so
            // the source picture keeps its own.
            Picture importedPicture = updateResourceHandle(destination, new Picture(includedPicture));
            destination.put(importedPicture);
            importedResources.put(includedPicture, importedPicture);
            fireProgressChangedEvent("Copying Book", "Copying Page Conents", 1);
        }
        logger.info("Finished copying pictures to destination");
    }

    /**
     * Reuses a destination category with the same name instead of adding a second one, and records
     * it as the copy so later references point at the existing one. Only unmatched categories are
     * written. For example, source categories Band and Chess against a destination that already
     * holds Chess write one new category, Band, and map Chess onto the existing one.
     */
    private void copyCategories(Map<Class<? extends Resource>, List<? extends Resource>> sourceResources,
            DataStore destination, Map<Class<? extends Resource>, List<? extends Resource>> destinationResources,
            Map<Resource, Resource> importedResources) {
        logger.info("Started copying categories to destination");
        if(sourceResources.containsKey(Category.class)) {
            List<Category> sourceCategories = (List<Category>) sourceResources.get(Category.class);
            // The destination entry exists because both stores were loaded with the same classes.
            List<Category> destinationCategories = (List<Category>) destinationResources.get(Category.class);
            for(Category sourceCategory : sourceCategories) {
                Category destinationCategory = Iterables.find(destinationCategories,
                        new CategoryWithName(sourceCategory.getName()), null);
                if(destinationCategory != null) {
                    importedResources.put(sourceCategory, destinationCategory);
                } else {
                    destinationCategory = updateResourceHandle(destination, new Category(sourceCategory));
                    destination.put(destinationCategory);
                    importedResources.put(sourceCategory, destinationCategory);
                }
                fireProgressChangedEvent("Copying Book", "Copying Page Conents", 1);
            }
        }
        logger.info("Finished copying categories to destination");
    }

    /**
     * Tags follow the same rule as categories: a destination tag with the same name is reused,
     * otherwise a copy with a new handle is written.
     */
    private void copyTags(Map<Class<? extends Resource>, List<? extends Resource>> sourceResources,
            DataStore destination, Map<Class<? extends Resource>, List<? extends Resource>> destinationResources,
            Map<Resource, Resource> importedResources) {
        logger.info("Started copying tags to destination");
        if(sourceResources.containsKey(Tag.class)) {
            List<Tag> sourceTags = (List<Tag>) sourceResources.get(Tag.class);
            List<Tag> destinationTags = (List<Tag>) destinationResources.get(Tag.class);
            for(Tag sourceTag : sourceTags) {
                Tag destinationTag = Iterables.find(destinationTags,
                        new TagWithName(sourceTag.getName()), null);
                if(destinationTag != null) {
                    importedResources.put(sourceTag, destinationTag);
                } else {
                    destinationTag = updateResourceHandle(destination, new Tag(sourceTag));
                    destination.put(destinationTag);
                    importedResources.put(sourceTag, destinationTag);
                }
                fireProgressChangedEvent("Copying Book", "Copying Page Conents", 1);
            }
        }
        logger.info("Finished copying tags to destination");
    }

    /**
     * Each person is copied with a new handle and its portrait handle is pointed at the copied
     * picture. If that picture was not copied, a warning is logged, the person keeps whatever
     * picture handle the copy constructor gave it, and it is still written.
     */
    private void copyPeople(Map<Class<? extends Resource>, List<? extends Resource>> sourceResources,
            DataStore destination, Map<Resource, Resource> importedResources) {
        logger.info("Started copying people to destination");
        if(sourceResources.containsKey(Person.class)) {
            List<Person> sourcePeople = (List<Person>) sourceResources.get(Person.class);
            for(Person sourcePerson : sourcePeople) {
                Person destinationPerson = updateResourceHandle(destination, new Person(sourcePerson));
                ResourceHandle portraitHandle = sourcePerson.getPictureHandle();
                if(portraitHandle != null) {
                    Picture importedPicture = (Picture) findImportedResourceWithHandle(importedResources,
                            portraitHandle);
                    if(importedPicture != null) {
                        destinationPerson.setPictureHandle(importedPicture.getHandle());
                    } else {
                        logger.warning(String.format("Imported picture is null for %s", portraitHandle));
                    }
                }
                destination.put(destinationPerson);
                importedResources.put(sourcePerson, destinationPerson);
                fireProgressChangedEvent("Copying Book", "Copying Page Conents", 1);
            }
        }
        logger.info("Finished copying people to destination");
    }

    /**
     * Runs after copyPeople so the used and unused lists can point at copied people. A handle with
     * no copy is kept as it was in the source, so the lists keep their length and order. The
     * representative picture is changed only when it was copied; otherwise it stays as the copy
     * constructor set it.
     */
    private void copyPortraitGroups(Map<Class<? extends Resource>, List<? extends Resource>> sourceResources,
            DataStore destination, Map<Resource, Resource> importedResources) {
        logger.info("Started copying portrait groups to destination");
        if(sourceResources.containsKey(PortraitGroup.class)) {
            List<PortraitGroup> sourceGroups = (List<PortraitGroup>) sourceResources.get(PortraitGroup.class);
            for(PortraitGroup sourceGroup : sourceGroups) {
                PortraitGroup destinationGroup = updateResourceHandle(destination, new PortraitGroup(sourceGroup));
                List<ResourceHandle> importedUsed = new LinkedList<ResourceHandle>();
                for(ResourceHandle sourceUsed : sourceGroup.getUsed()) {
                    Person importedPerson = (Person) findImportedResourceWithHandle(importedResources, sourceUsed);
                    if(importedPerson != null) {
                        importedUsed.add(importedPerson.getHandle());
                    } else {
                        importedUsed.add(sourceUsed);
                    }
                }
                destinationGroup.setUsed(importedUsed);
                List<ResourceHandle> importedUnused = new LinkedList<ResourceHandle>();
                for(ResourceHandle sourceUnused : sourceGroup.getUnused()) {
                    Person importedPerson = (Person) findImportedResourceWithHandle(importedResources, sourceUnused);
                    if(importedPerson != null) {
                        importedUnused.add(importedPerson.getHandle());
                    } else {
                        importedUnused.add(sourceUnused);
                    }
                }
                destinationGroup.setUnused(importedUnused);
                Picture importedRepresentative = (Picture) findImportedResourceWithHandle(importedResources,
                        sourceGroup.getRepresentative());
                if(importedRepresentative != null) {
                    destinationGroup.setRepresentative(importedRepresentative.getHandle());
                }
                destination.put(destinationGroup);
                importedResources.put(sourceGroup, destinationGroup);
                fireProgressChangedEvent("Copying Book", "Copying Page Conents", 1);
            }
        }
        logger.info("Finished copying portrait groups to destination");
    }

    /**
     * Templates are built through the full constructor with a new handle. The background handle
     * points at the copied picture when there is one and stays the source handle otherwise; name,
     * page size and regions are passed on as the source template returns them.
     */
    private void copyTemplates(Map<Class<? extends Resource>, List<? extends Resource>> sourceResources,
            DataStore destination, Map<Resource, Resource> importedResources) {
        logger.info("Started copying templates to destination");
        if(sourceResources.containsKey(Template.class)) {
            List<Template> sourceTemplates = (List<Template>) sourceResources.get(Template.class);
            for(Template sourceTemplate : sourceTemplates) {
                Picture importedBackground = (Picture) findImportedResourceWithHandle(importedResources,
                        sourceTemplate.getBackground());
                Template destinationTemplate = new Template(new ResourceHandle(
                        destination.getHandle(), UUID.randomUUID()),
                        sourceTemplate.getName(), sourceTemplate.getPageSize(), sourceTemplate.getRegions(),
                        importedBackground != null ? importedBackground.getHandle() : sourceTemplate.getBackground());
                destination.put(destinationTemplate);
                importedResources.put(sourceTemplate, destinationTemplate);
                fireProgressChangedEvent("Copying Book", "Copying Page Conents", 1);
            }
        }
        logger.info("Finished copying templates to destination");
    }

    /**
     * Appends the source pages after the existing destination pages by shifting each page number
     * by the destination page count. Spreads are kept only when that count is even, so pages stay
     * on the same side. With 4 pages in the destination, source page 1 becomes 5 and keeps its
     * partner; with 3 pages it would become 4 and lose its partner.
     */
    private void copyPages(Map<Class<? extends Resource>, List<? extends Resource>> sourceResources,
            Map<Class<? extends Resource>, List<? extends Resource>> destinationResources, DataStore destination,
            Map<Resource, Resource> importedResources) {
        logger.info("Started copying pages to destination");
        if(sourceResources.containsKey(Page.class)) {
            List<Page> sourcePages = (List<Page>) sourceResources.get(Page.class);
            List<Page> destinationPages = (List<Page>) destinationResources.get(Page.class);
            // Default behavior is to append pages, maintaining spreads if possible
            int offset = destinationPages.size();
            boolean keepSpreads = (offset % 2 == 0);
            for(Page sourcePage : sourcePages) {
                Page destinationPage = updateResourceHandle(destination, new Page(sourcePage));
                destinationPage.setNumber(destinationPage.getNumber() + offset);
                // Page contents are pointed at copied pictures, portrait groups and people, which
                // is why those are copied first.
                updateContainerReferences(destinationPage, importedResources);
                if(keepSpreads) {
                    // A partner is found only if it was copied earlier in this loop. Otherwise the
                    // partner is left as the Page copy constructor set it until the partner is
                    // copied, which then points this page at the imported copy.
                    Page partner = (Page) findImportedResourceWithHandle(importedResources, sourcePage.getPartner());
                    if(partner != null) {
                        destinationPage.setPartner(partner.getHandle());
                        // The partner, already written, is changed only if it still names this
                        // source page. It is then written again with update, since put has already
                        // been called for it.
                        if(sourcePage.getHandle().equals(partner.getPartner())) {
                            partner.setPartner(destinationPage.getHandle());
                            destination.update(partner);
                        }
                    }
                } else {
                    // With an odd offset the pairings would not line up, so each copied page is
                    // left without a partner.
                    destinationPage.setPartner(null);
                }
                // The page is written after its partner handle is settled, and is then recorded so
                // a later page can find it through importedResources.
                destination.put(destinationPage);
                importedResources.put(sourcePage, destinationPage);
                fireProgressChangedEvent("Copying Book", "Copying Page Conents", 1);
            }
        }
        logger.info("Finished copying pages to destination");
    }

    /**
     * Covers are copied like pages but without numbering or partners; the object returned by put
     * is what gets recorded as the copy.
     */
    private void copyCovers(Map<Class<? extends Resource>, List<? extends Resource>> sourceResources,
            DataStore destination, Map<Resource, Resource> importedResources) {
        logger.info("Started copying covers to destination");
        if(sourceResources.containsKey(Cover.class)) {
            List<Cover> sourceCovers = (List<Cover>) sourceResources.get(Cover.class);
            for(Cover sourceCover : sourceCovers) {
                Cover destinationCover = updateResourceHandle(destination, new Cover(sourceCover));
                updateContainerReferences(destinationCover, importedResources);
                destinationCover = destination.put(destinationCover);
                importedResources.put(sourceCover, destinationCover);
                fireProgressChangedEvent("Copying Book", "Copying Page Conents", 1);
            }
        }
        logger.info("Finished copying covers to destination");
    }

    /**
     * Rewrites the references on the given copy in place: the background, each picture box's
     * picture, and each portrait group box's group, people and pictures now point at their copies.
     * A reference with no copy is left pointing at the source object. In the people and picture
     * lists it keeps its position.
     */
    private <T extends BoxContainer> void updateContainerReferences(T container,
            Map<Resource, Resource> importedResources) {
        Picture sourceBackground = container.getBackground();
        if(sourceBackground != null) {
            Picture importedBackground = (Picture) findImportedResourceWithHandle(importedResources,
                    sourceBackground.getHandle());
            if(importedBackground != null) {
                container.setBackground(importedBackground);
            }
        }
        for(Box content : container.getContents()) {
            // Only these exact box classes are handled; other box types are left untouched.
            if(PictureBox.class.equals(content.getClass())) {
                PictureBox pb = (PictureBox) content;
                Picture sourcePicture = pb.getPicture();
                if(sourcePicture != null) {
                    Picture importedPicture = (Picture) findImportedResourceWithHandle(importedResources,
                            sourcePicture.getHandle());
                    if(importedPicture != null) {
                        pb.setPicture(importedPicture);
                    }
                }
            } else if (PortraitGroupBox.class.equals(content.getClass())) {
                PortraitGroupBox gb = (PortraitGroupBox) content;
                PortraitGroup sourceGroup = gb.getPortraitGroup();
                if(sourceGroup != null) {
                    PortraitGroup importedGroup = (PortraitGroup) findImportedResourceWithHandle(importedResources,
                            sourceGroup.getHandle());
                    if(importedGroup != null) {
                        gb.setPortraitGroup(importedGroup);
                    }
                }
                List<Person> importedPeople = new LinkedList<Person>();
                for(Person person : gb.getPeople()) {
                    Person imported = (Person) findImportedResourceWithHandle(importedResources, person.getHandle());
                    if(imported != null) {
                        importedPeople.add(imported);
                    } else {
                        importedPeople.add(person);
                    }
                }
                gb.setPeople(importedPeople);
                List<Picture> importedPictures = new LinkedList<Picture>();
                for(Picture picture : gb.getPictures()) {
                    Picture imported = (Picture) findImportedResourceWithHandle(importedResources, picture.getHandle());
                    if(imported != null) {
                        importedPictures.add(imported);
                    } else {
                        importedPictures.add(picture);
                    }
                }
                gb.setPictures(importedPictures);
            }
        }
    }

    /**
     * Each yearbook properties object is copied as it is with a new handle; nothing inside it is
     * pointed at other copies.
     */
    private void copyYearbookProperties(Map<Class<? extends Resource>, List<? extends Resource>> sourceResources,
            DataStore destination, Map<Resource, Resource> importedResources) {
        logger.info("Started copying yearbook properties to destination");
        if(sourceResources.containsKey(YearbookProperties.class)) {
            for(YearbookProperties sourceProperties
                    : (List<YearbookProperties>) sourceResources.get(YearbookProperties.class)) {
                YearbookProperties destinationProperties = updateResourceHandle(destination,
                        new YearbookProperties(sourceProperties));
                destination.put(destinationProperties);
                importedResources.put(sourceProperties, destinationProperties);
                fireProgressChangedEvent("Copying Book", "Copying Page Conents", 1);
            }
        }
        logger.info("Finished copying yearbook properties to destination");
    }

    /**
     * Export properties get a new handle here; attachment names that refer to other resources are
     * remapped later in copyAttachmentsToDataStore.
     */
    private void copyExportProperties(Map<Class<? extends Resource>, List<? extends Resource>> sourceResources,
            DataStore destination, Map<Resource, Resource> importedResources) {
        logger.info("Started copying export properties to destination");
        if(sourceResources.containsKey(ExportProperties.class)) {
            for(ExportProperties sourceProperties
                    : (List<ExportProperties>) sourceResources.get(ExportProperties.class)) {
                ExportProperties destinationProperties = updateResourceHandle(destination,
                        new ExportProperties(sourceProperties));
                destination.put(destinationProperties);
                importedResources.put(sourceProperties, destinationProperties);
                fireProgressChangedEvent("Copying Book", "Copying Page Conents", 1);
            }
        }
        logger.info("Finished copying export properties to destination");
    }

    /**
     * A usage is copied only when its tracked resource can be resolved. A tracked resource from
     * the usage's own store must have a copy, while one from another store is kept only if that
     * store is an artwork library store. Locations with no copy are dropped, so a copied usage may
     * list fewer locations. Progress advances for each source usage, copied or not.
     */
    private void copyResourceUsages(Map<Class<? extends Resource>, List<? extends Resource>> sourceResources,
            DataStore destination, Map<Resource, Resource> importedResources) {
        logger.info("Started copying resource usages to destination");
        if(sourceResources.containsKey(ResourceUsage.class)) {
            List<ResourceUsage> sourceUsages = (List<ResourceUsage>) sourceResources.get(ResourceUsage.class);
            for(ResourceUsage sourceUsage : sourceUsages) {
                ResourceHandle sourceTracked = sourceUsage.getTracked();
                ResourceHandle destinationTracked = null;
                // The tracked handle counts as belonging to the source store when its store handle
                // equals that of the usage itself.
                if(sourceTracked.getDSHandle().equals(sourceUsage.getHandle().getDSHandle())) {
                    // If tracked resource is from source data, then use imported copy of resource
                    Resource tracked = findImportedResourceWithHandle(importedResources, sourceTracked);
                    if(tracked != null) {
                        destinationTracked = tracked.getHandle();
                    }
                } else {
                    // If tracked resource is not from source data, then check for artwork library jar
                    if(fromArtworkLibrary(sourceTracked)) {
                        // If from the artwork library, then just use the source handle unchanged
                        destinationTracked = sourceTracked;
                    }
                }
                if(destinationTracked != null) {
                    List<ResourceHandle> destinationLocations = new LinkedList<ResourceHandle>();
                    for(ResourceHandle sourceLocation : sourceUsage.getLocations()) {
                        Resource location = findImportedResourceWithHandle(importedResources, sourceLocation);
                        if(location != null) {
                            destinationLocations.add(location.getHandle());
                        }
                    }
                    ResourceUsage destinationUsage = new ResourceUsage(new ResourceHandle(
                            destination.getHandle(), UUID.randomUUID()), destinationTracked, destinationLocations);
                    destination.put(destinationUsage);
                    importedResources.put(sourceUsage, destinationUsage);
                }
                fireProgressChangedEvent("Copying Book", "Copying Page Conents", 1);
            }
        }
        logger.info("Finished copying resource usages to destination");
    }

    /**
     * Matches by store name only, against the names listed in JarDataStoreSource.
     */
    private boolean fromArtworkLibrary(ResourceHandle handle) {
        return JarDataStoreSource.JAR_DATA_STORE_NAME_LIST.contains(handle.getDSHandle().getName());
    }

    /**
     * For each loaded source resource, including pictures that were not selected, looks up its
     * copy. It then re-creates each of that resource's child relations, of any loaded class,
     * between the copies. A parent or child without a copy is logged and skipped, so relations to
     * resources that were not copied are not carried over. Runs last so every copy it may need
     * already exists.
     */
    private void copyRelationships(DataStore source, Map<Class<? extends Resource>, List<? extends Resource>> sourceResources, DataStore destination,
            Map<Resource, Resource> importedResources) {
        logger.info("Started copying relationships to destination");
        Set<Class<? extends Resource>> keySet = sourceResources.keySet();
        for(Class<? extends Resource> type : keySet) {
            for(Resource parent : sourceResources.get(type)) {
                Resource importedParent = findImportedResourceWithHandle(importedResources, parent.getHandle());
                if(importedParent != null) {
                    for(Class<? extends Resource> childType : keySet) {
                        for(Resource child : source.listChildRelations(parent, childType)) {
                            Resource importedChild = findImportedResourceWithHandle(importedResources,
                                    child.getHandle());
                            if(importedChild != null) {
                                destination.putRelation(importedParent, importedChild);
                            } else {
                                logger.warning(String.format("Could not find imported resource for %s",
                                        child.getHandle()));
                            }
                        }
                    }
                } else {
                    logger.warning(String.format("Could not find imported resource for %s", parent.getHandle()));
                }
                // One step per source resource, matching the relationship count in
                // countExpectedOperations.
                fireProgressChangedEvent("Copying Book", "Copying Portrait Information", 1);
            }
        }
        logger.info("Finished copying relationships to destination");
    }

    /**
     * Runs the attachment copy once for each class given, in the order given.
     */
    private void copyAttachments(DataStore source, DataStore destination, Map<Resource, Resource> importedResources,
            Class<? extends Resource>... includedResources) {
        for(Class<? extends Resource> includedResource : includedResources) {
            copyAttachmentsToDataStore(source, destination, importedResources, includedResource);
        }
    }

    /**
     * Copies the attachments of each copied resource whose class is exactly includedClass. Every
     * named attachment is read from the source and written to the copy in one batch. Attachments
     * that come back null are skipped, and a write failure is logged for that resource while the
     * loop goes on.
     */
    private void copyAttachmentsToDataStore(DataStore source, DataStore destination,
            Map<Resource, Resource> importedResources, Class<? extends Resource> includedClass) {
        // Keys are source resources that have been copied, so resources that were not copied are
        // never visited.
        for(Resource sourceResource : importedResources.keySet()) {
            if(includedClass.equals(sourceResource.getClass())) {
                Resource imported = findImportedResourceWithHandle(importedResources, sourceResource.getHandle());
                if(imported != null) {
                    List<Attachment> attachments = new LinkedList<Attachment>();
                    for(String name : source.listAttachments(sourceResource.getHandle())) {
                        byte[] buffer = source.getAttachment(sourceResource.getHandle(), name);
                        if(buffer != null) {
                            String identifier = name;
                            // If source name is a UUID, then it may be based on a ResourceHandle
                            if(ExportProperties.class.equals(includedClass)) {
                                try {
                                    UUID uuid = UUID.fromString(name);
                                    Resource importedResource = findImportedResourceWithHandle(importedResources,
                                            new ResourceHandle(sourceResource.getHandle().getDSHandle(), uuid));
                                    if(importedResource != null) {
                                        identifier = importedResource.getHandle().getUUID().toString();
                                    }
                                } catch(IllegalArgumentException e) {
                                    // Do nothing, not based on resource, just keep source attachment name
                                }
                            }
                            // Each attachment is stored with the MD5 of its bytes as a hex string.
                            attachments.add(new Attachment(identifier, FileUtil.hexMD5(buffer), buffer));
                        }
                    }
                    try {
                        destination.putAttachments(imported, attachments);
                    } catch(DataStoreWriteException e) {
                        logger.log(Level.WARNING, String.format("Could not import attachments for %s (%s)",
                                imported.getHandle().getUUID(), imported.getClass().getSimpleName()), e);
                    }
                }
                // One step per visited resource of this class, even when it has no attachments.
                fireProgressChangedEvent("Copying Book", "Copying Resource Data", 1);
            }
        }
    }

    /**
     * Adds operations to the running count and sends every listener an event carrying the
     * estimated total and the new count, on the calling thread.
     */
    private void fireProgressChangedEvent(String status, String statusDetail, int operations) {
        this.currentOperation += operations;
        ProgressEvent event = new ProgressEvent(this, status, statusDetail, expectedOperations, currentOperation);
        for(ProgressListener listener : progressListeners) {
            listener.progressChanged(event);
        }
    }

    /**
     * Matches categories by exact, case-sensitive name; when several match, Iterables.find returns
     * the first.
     */
    private class CategoryWithName implements Predicate<Category> {

        private final String name;

        public CategoryWithName(String name) {
            this.name = name;
        }

        @Override
        public boolean apply(Category category) {
            return category.getName().equals(name);
        }
    }

    /**
     * Matches tags by exact name, the same way CategoryWithName matches categories.
     */
    private class TagWithName implements Predicate<Tag> {
        private final String name;

        public TagWithName(String name) {
            this.name = name;
        }

        @Override
        public boolean apply(Tag tag) {
            return tag.getName().equals(name);
        }
    }
}
