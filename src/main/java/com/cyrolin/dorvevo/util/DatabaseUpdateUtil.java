package com.cyrolin.dorvevo.util;

import com.cyrolin.dorvevo.comparison.PersonComparator;
import com.cyrolin.dorvevo.comparison.PortraitFlowComparator;
import com.cyrolin.dorvevo.enumerations.PersonRole;
import com.cyrolin.dorvevo.enumerations.PortraitGroupCategory;
import com.cyrolin.dorvevo.enumerations.StaffPosition;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards.portraitflow.PortraitGroupServices;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

public class DatabaseUpdateUtil {

    private Logger logger = Logger.getLogger(DatabaseUpdateUtil.class.getName());
    private DataStore book = null;
    /**
     * Queue of groups waiting to have their boxes and counts refreshed. The add, remove and
     * rebuild methods fill it and updateFlows drains it, so it carries state between calls on the
     * same instance.
     */
    private List<PortraitGroup> alteredGroups = new LinkedList<>();


    public DatabaseUpdateUtil(DataStore book) {
        this.book = book;
    }

    /**
     * Cleans up the portrait groups, removing empty groups.
     */
    public void cleanupEmptyGroups() {
        List<PortraitGroup> currentGroups = book.list(PortraitGroup.class);
        for (PortraitGroup group : currentGroups) {
            // Only groups with no used and no unused members are removed. Their category relations
            // are dropped before the group itself.
            if ((group.getUsed().size() == 0) && (group.getUnused().size() == 0)) {
                List<Category> cats = book.listChildRelations(group, Category.class);
                for (Category cat : cats) {
                    book.removeRelation(group, cat);
                    logger.info(String.format("Removed the relationship of %s to %s, the group was empty.", group.getName(),
                            cat.getName()));
                }
                book.remove(group);
                logger.info(String.format("Removed the portrait group %s, the group was empty.", group.getName()));
            }
        }
    }

    public void updateFlowsForGroup(PortraitGroup group, BoxContainerManager bcm,
                                    List<Picture> pictures, MonitoredCallable<Boolean> callable) {
        // Collects every box on any page that flows this group, so only those boxes and pages are
        // refreshed.
        List<Page> pages = book.list(Page.class);
        Map<PortraitGroupBox, Page> portraitBoxesMap = new HashMap<>();
        for (Page page : pages) {
            for (Box tempBox : page.getContents()) {
                if (tempBox instanceof PortraitGroupBox) {
                    PortraitGroup flowedGroup = ((PortraitGroupBox) tempBox).getPortraitGroup();
                    if (flowedGroup.equals(group)) {
                        portraitBoxesMap.put((PortraitGroupBox) tempBox, page);
                    }
                }
            }
        }
        updateFlows(group, bcm, portraitBoxesMap, pictures, null);
    }


    public void updateFlows(PortraitGroup group, BoxContainerManager bcm, Map<PortraitGroupBox, Page> portraitBoxesMap,
                            List<Picture> pictures, MonitoredCallable<Boolean> callable) {

        try {
            // Dump the entire collection of people into a map for faster lookups.
            Map<ResourceHandle, Person> peopleMap = new HashMap<>();
            List<Person> people = book.list(Person.class);
            for (Person person : people) {
                peopleMap.put(person.getHandle(), person);
            }
    
            // A null group means every group is rebuilt and queued, in addition to any groups the
            // add, update and delete methods queued earlier.
            if (group == null) {
                // If no group was provided, rebuild all of the groups
                rebuildAllPortraitGroups(people);
            } else {
                // A single group was provided, rebuild only that group
                group = getRebuiltPortraitGroup(group);
                setGroupAsAltered(group);
            }
    
            int max = alteredGroups.size();
            int current = 0;
            
            // Nothing queued means nothing to redraw, so no pages are saved.
            if (alteredGroups.size() == 0) {
                return;
            }
            PortraitGroupServices services = new PortraitGroupServices();
            // Update the boxes that have an altered portrait group linked to them
            List<PortraitGroupBox> pgBoxes = new LinkedList<>();
            List<Person> portraitGroupPeople = new LinkedList<>();
            List<Page> updatedPages = new LinkedList<>();
    
            for (PortraitGroup portraitGroup : alteredGroups) {
                if (callable != null) {
                    // Progress counts up to the number of queued groups and is reported only when
                    // a callable is given.
                    current++;
                    callable.fireTaskUpdated("Updating Portrait Groups", null, 0, current, max);
                }
                // First, find any portrait group boxes that have this portrait group
                pgBoxes.clear();
                portraitGroupPeople.clear();
                updatedPages.clear();
                for (PortraitGroupBox pgBox : portraitBoxesMap.keySet()) {
                    if (pgBox.getPortraitGroup().equals(portraitGroup)) {
                        pgBoxes.add(pgBox);
                        updatedPages.add(portraitBoxesMap.get(pgBox));
                    }
                }
    
                // Then run the portrait group services method to update them
                for (ResourceHandle handle : portraitGroup.getUsed()) {
                    portraitGroupPeople.add(peopleMap.get(handle));
                }
                for (ResourceHandle handle : portraitGroup.getUnused()) {
                    portraitGroupPeople.add(peopleMap.get(handle));
                }
    
                // Whoever the service puts in usedList counts as used, and every other member
                // becomes unused. The lists and counters below are rebuilt from that split, not
                // from the old used/unused lists.
                List<Person> usedList = new LinkedList<>();
                services.updatePortraitGroupBoxes(portraitGroup, portraitGroupPeople, pictures, pgBoxes, usedList);
                for (Page page : updatedPages) {
                    bcm.saveContainer(book, page, null);
                    logger.info(String.format("Updated page %d to update the portrait boxes.", page.getNumber()));
                }
    
                // Counters are zeroed and recounted from scratch. For example, 3 students, 1
                // teacher and 1 staff member, of whom 2 students and the teacher are placed, give
                // usedStudents 2, unusedStudents 1, usedTeachers 1 and unusedAssistants 1.
                portraitGroup.setUnusedAssistants(0);
                portraitGroup.setUnusedStudents(0);
                portraitGroup.setUnusedTeachers(0);
                portraitGroup.setUsedAssistants(0);
                portraitGroup.setUsedStudents(0);
                portraitGroup.setUsedTeachers(0);
    
                LinkedList<ResourceHandle> used = new LinkedList<>();
                LinkedList<ResourceHandle> unused = new LinkedList<>();
                for (Person person : portraitGroupPeople) {
                    if (usedList.contains(person)) {
                        used.add(person.getHandle());
                    } else {
                        unused.add(person.getHandle());
                    }
                    switch (person.getRole()) {
                        case STUDENT:
                            if (usedList.contains(person)) {
                                portraitGroup.setUsedStudents(portraitGroup.getUsedStudents() + 1);
                            } else {
                                portraitGroup.setUnusedStudents(portraitGroup.getUnusedStudents() + 1);
                            }
                            break;
                        case TEACHER:
                            if (usedList.contains(person)) {
                                portraitGroup.setUsedTeachers(portraitGroup.getUsedTeachers() + 1);
                            } else {
                                portraitGroup.setUnusedTeachers(portraitGroup.getUnusedTeachers() + 1);
                            }
                            break;
                        // STAFF shares the assistant counters with ASSISTANT. A role outside these
                        // four still lands in used or unused but adds to no counter.
                        case ASSISTANT:
                        case STAFF:
                            if (usedList.contains(person)) {
                                portraitGroup.setUsedAssistants(portraitGroup.getUsedAssistants() + 1);
                            } else {
                                portraitGroup.setUnusedAssistants(portraitGroup.getUnusedAssistants() + 1);
                            }
                            break;
                    }
                }
                portraitGroup.setUsed(used);
                portraitGroup.setUnused(unused);
                // An empty group keeps its previous representative. Otherwise the first person in
                // PersonComparator order supplies the picture.
                if (portraitGroupPeople.size() > 0) {
                    Collections.sort(portraitGroupPeople, new PersonComparator());
                    portraitGroup.setRepresentative(portraitGroupPeople.get(0).getPictureHandle());
                }
                // Update the flows and the group itself
                for (PortraitGroupBox box : pgBoxes) {
                    // A group with nobody placed has its boxes taken off their pages, and each
                    // page is saved again.
                    if ((box.getPortraitGroup().equals(portraitGroup)) &&
                            (portraitGroup.getUsed().size() == 0)) {
                        Page page = portraitBoxesMap.get(box);
                        page.removeBox(box);
                        bcm.saveContainer(book, page, null);
                    }
                }
    
                // The group is written only after its pages are saved. For a group from
                // getRebuiltPortraitGroup, this is the first time it is stored.
                book.update(portraitGroup);
            }
            // Reached only when every queued group was processed. If an exception is thrown
            // earlier, it reaches the caller and the groups stay queued for the next call.
            alteredGroups.clear();
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Updates the database for newly added people.
     *
     * @param currentGroups The current portrait groups
     * @param addedPeople   List of the added people
     * @param peopleMap     Mapping of handles to person objects. If the calling method
     *                      is going to refresh the people list, it can go ahead and
     *                      throw this map away.
     * @param callable      Optional monitored callable
     */
    public void addNewPeople(List<PortraitGroup> currentGroups, List<Person> addedPeople,
                             Map<ResourceHandle, Person> peopleMap, MonitoredCallable<Boolean> callable) {
        // Add new record(s)
        int i = 0;
        Person addedPerson = null;
        for (Person person : addedPeople) {
            if (callable != null) {
                String s = person.getFirstName() + " " + person.getLastName();
                i++;
                callable.fireTaskUpdated("Adding People", s, 0, i, addedPeople.size());
            }
            // The stored person returned by put supplies the handle for the map and the group
            // links. The caller's map is modified in place.
            addedPerson = book.put(person);
            peopleMap.put(addedPerson.getHandle(), addedPerson);
            // Each person joins three groups: grade, homeroom, and their role name under
            // USER_DEFINED.
            addToPortraitGroup(currentGroups, addedPerson, addedPerson.getGrade(), PortraitGroupCategory.GRADE);
            addToPortraitGroup(currentGroups, addedPerson, addedPerson.getHomeroom(), PortraitGroupCategory.HOMEROOM);
            addToPortraitGroup(currentGroups, addedPerson, addedPerson.getRole().name(), PortraitGroupCategory.USER_DEFINED);
        }
    }

    /**
     * Updates "edited" people in the book.
     *
     * @param currentGroups A list of the current portrait groups.
     * @param editedPeople  Mapping of edited people
     * @param callable      Optional monitored callable
     */
    public void updatePeople(List<PortraitGroup> currentGroups, Map<Person, Person> editedPeople,
                             MonitoredCallable<Boolean> callable) {
        // Update existing records
        int i = 0;
        Person updatedPerson = null;
        for (Person currentPerson : editedPeople.keySet()) {
            updatedPerson = editedPeople.get(currentPerson);

            if (callable != null) {
                String s = updatedPerson.getFirstName() + " " + updatedPerson.getLastName();
                i++;
                callable.fireTaskUpdated("Updating Existing People", s, 0, i, editedPeople.size());
            }

            // Only attributes that changed move the person. The old values pick the group to
            // leave, and the new values pick the group to join.
            if (!currentPerson.getGrade().equals(updatedPerson.getGrade())) {
                removeFromPortraitGroup(currentGroups, currentPerson, currentPerson.getGrade(), PortraitGroupCategory.GRADE);
                addToPortraitGroup(currentGroups, updatedPerson, updatedPerson.getGrade(), PortraitGroupCategory.GRADE);
            }
            if (!currentPerson.getHomeroom().equals(updatedPerson.getHomeroom())) {
                removeFromPortraitGroup(currentGroups, currentPerson, currentPerson.getHomeroom(), PortraitGroupCategory.HOMEROOM);
                addToPortraitGroup(currentGroups, updatedPerson, updatedPerson.getHomeroom(), PortraitGroupCategory.HOMEROOM);
            }
            if (!currentPerson.getRole().equals(updatedPerson.getRole())) {
                removeFromPortraitGroup(currentGroups, currentPerson, currentPerson.getRole().name(), PortraitGroupCategory.USER_DEFINED);
                addToPortraitGroup(currentGroups, updatedPerson, updatedPerson.getRole().name(), PortraitGroupCategory.USER_DEFINED);
            }
            book.update(updatedPerson);
            logger.info(String.format("Updated data for %s, %s.", updatedPerson.getLastName(), updatedPerson.getFirstName()));
        }
    }

    /**
     * Deletes flagged people from the book.
     *
     * @param currentGroups The current portrait groups
     * @param deletedPeople List of deleted people
     * @param callable      Optional monitored callable
     */
    public void deletePeople(List<PortraitGroup> currentGroups, List<Person> deletedPeople,
                             MonitoredCallable<Boolean> callable) {
        // Delete records
        int i = 0;
        for (Person person : deletedPeople) {
            i++;
            if (callable != null) {
                callable.fireTaskUpdated("Removing People", null, 0, i, deletedPeople.size());
            }
            // Group membership and relations are dropped while the person record still exists,
            // then the record is removed.
            removeFromPortraitGroup(currentGroups, person, person.getGrade(), PortraitGroupCategory.GRADE);
            removeFromPortraitGroup(currentGroups, person, person.getHomeroom(), PortraitGroupCategory.HOMEROOM);
            removeFromPortraitGroup(currentGroups, person, person.getRole().name(), PortraitGroupCategory.USER_DEFINED);
            book.remove(person);
            logger.info(String.format("Deleted person %s %s from the data store.", person.getFirstName(), person.getLastName()));
        }
    }

    private void addToPortraitGroup(List<PortraitGroup> currentGroups, Person person, String groupName,
                                    PortraitGroupCategory groupCategory) {
        // These checks run only when assertions are enabled with -ea.
        assert (person != null);
        assert (groupName != null);
        assert (groupCategory != null);

        ResourceHandle handle = person.getHandle();
        PortraitGroup matchingGroup = findPortraitGroup(currentGroups, groupName, groupCategory.name());
        if (matchingGroup == null) {
            List<ResourceHandle> unused = new LinkedList<>();
            unused.add(handle);
            // A new group starts with this person as its only unused member, their picture as
            // representative and both staff positions FIRST.
            matchingGroup = new PortraitGroup(new ResourceHandle(book.getHandle(), UUID.randomUUID()),
                    groupName, groupCategory.name(), unused, person.getPictureHandle(),
                    StaffPosition.FIRST, StaffPosition.FIRST);
            matchingGroup = book.put(matchingGroup);
            logger.info(String.format("Created new group %s / %s", groupName, groupCategory.name()));
            Category category = getCategory(groupCategory.name());
            book.putRelation(matchingGroup, category);
            logger.info(String.format("Assigned new group %s / %s to category.", groupName, groupCategory.name(), category.getName()));
            // Appended so that later people in the same batch join this group instead of creating
            // another.
            currentGroups.add(matchingGroup);
        } else {
            List<ResourceHandle> unused = matchingGroup.getUnused();
            // New members always start as unused. The handle list is not checked for an existing
            // entry.
            unused.add(handle);
            matchingGroup.setUnused(unused);
            book.update(matchingGroup);
        }
        book.putRelation(person, matchingGroup);
        logger.info(String.format("Added %s %s to the group %s / %s.", person.getFirstName(), person.getLastName(),
                groupName, groupCategory.name()));
        setGroupAsAltered(matchingGroup);
    }

    private void removeFromPortraitGroup(List<PortraitGroup> currentGroups, Person person, String groupName,
                                         PortraitGroupCategory groupCategory) {
        ResourceHandle handle = person.getHandle();
        PortraitGroup matchingGroup = findPortraitGroup(currentGroups, groupName, groupCategory.name());
        if (matchingGroup != null) {
            boolean updatedGroup = false;
            List<ResourceHandle> used = matchingGroup.getUsed();
            List<ResourceHandle> unused = matchingGroup.getUnused();
            // List.remove drops only the first matching handle. Used is tried before unused, and
            // the relation is dropped and the group queued only if a handle was found.
            if (used.remove(handle)) {
                matchingGroup.setUsed(used);
                updatedGroup = true;
            } else if (unused.remove(handle)) {
                matchingGroup.setUnused(unused);
                updatedGroup = true;
            }
            if (updatedGroup) {
                book.removeRelation(person, matchingGroup);
                logger.info(String.format("Removed %s %s from the portrait group %s.", person.getFirstName(),
                        person.getLastName(), groupName));
                // The group is kept even when it becomes empty. cleanupEmptyGroups removes such
                // groups.
                book.update(matchingGroup);
                logger.info(String.format("Updated the portrait group %s.", groupName));
                setGroupAsAltered(matchingGroup);
            }
        }
    }

    private void setGroupAsAltered(PortraitGroup group) {
        // Groups are told apart by name plus category, not by handle. The first instance queued
        // wins, and a later object for the same group is not added.
        if ((group != null) && (findPortraitGroup(alteredGroups, group.getName(), group.getCategory()) == null)) {
            alteredGroups.add(group);
            logger.info(String.format("Added %s to the list of groups to be updated.", group.getName()));
        }
    }

    private PortraitGroup findPortraitGroup(List<PortraitGroup> groups, String groupName, String groupCategory) {
        PortraitGroup matchingGroup = null;
        for (PortraitGroup group : groups) {
            // Exact, case-sensitive match on both name and category. The first match in list order
            // is returned.
            if (group.getName().equals(groupName) && group.getCategory().equals(groupCategory)) {
                matchingGroup = group;
                break;
            }
        }
        return matchingGroup;
    }

    /**
     * An existing category is reused only when exactly one has this name. Zero or several matches
     * create a new one. The handle is used only in the create case.
     */
    private Category getCategory(String name) {
        Map<String, Object> props = new HashMap<>();
        props.put("name_property", name);
        List<Category> cats = book.list(Category.class, props);
        ResourceHandle handle = new ResourceHandle(book.getHandle(), UUID.randomUUID());
        Category category = new Category(handle, name);
        if ((cats == null) || (cats.size() != 1)) {
            category = book.put(category);
            logger.info(String.format("Created category %s.", category.getName()));
        } else {
            category = cats.get(0);
            logger.info(String.format("Using existing category %s.", category.getName()));
        }
        return category;
    }

    /**
     * Rebuilds the attributes of a single PortraitGroup, retaining the group's
     * primary key and role positions.
     *
     * @param group The portrait group to rebuild
     * @return The updated portrait group
     */

    public PortraitGroup getRebuiltPortraitGroup(PortraitGroup group) {
        // Determine the group category for the group
        PortraitGroupCategory category = null;
        for (PortraitGroupCategory tempCategory : PortraitGroupCategory.values()) {
            if (tempCategory.name().equals(group.getCategory())) {
                category = tempCategory;
                break;
            }
        }
        // Load the entire set of people so that we can derive the changes necessary
        // to recreate the passed in group.
        List<Person> people = book.list(Person.class);
        List<Person> filteredPeople = new LinkedList<>();
        for (Person person : people) {
            String personAttribute = null;
            // Precondition: the group's category must equal the name of a PortraitGroupCategory
            // constant. Otherwise category stays null and this switch throws NullPointerException.
            switch (category) {
                case HOMEROOM: {
                    personAttribute = person.getHomeroom();
                    break;
                }
                case GRADE: {
                    personAttribute = person.getGrade();
                    break;
                }
                case USER_DEFINED: {
                    personAttribute = person.getRole().name();
                    break;
                }
            }
            // Precondition: at least one person must match the group name. Otherwise buildGroups
            // gets an empty list and get(0) throws.
            if (personAttribute.equals(group.getName())) {
                filteredPeople.add(person);
            }
        }
        // Create a map with the group' name (person's attribute) and the people in the group
        Map<String, List<Person>> groupMap = new HashMap<>();
        groupMap.put(group.getName(), filteredPeople);
        // Rebuild the groups, which should only be a single group and set it's primary key and
        // role positions to those of the passed in group.
        PortraitGroup rebuiltGroup = buildGroups(category, groupMap).get(0);
        rebuiltGroup.setResourceHandle(group.getHandle());
        rebuiltGroup.setTeacherPosition(group.getTeacherPosition());
        rebuiltGroup.setAssistantPosition(group.getAssistantPosition());
        return rebuiltGroup;
    }

    /**
     * Rebuilds all of the portrait groups, recreating them based on the
     * people's records.
     *
     * @param people The list of current people
     */
    public void rebuildAllPortraitGroups(List<Person> people) {
        List<PortraitGroup> builtGroups = new LinkedList<>();
        Map<String, List<Person>> homeroomMap = new HashMap<>();
        Map<String, List<Person>> gradeMap = new HashMap<>();
        Map<String, List<Person>> roleMap = new HashMap<>();
        // Build maps for homerooms, grades, and roles
        for (Person person : people) {
            mapPersonToGroup(homeroomMap, person.getHomeroom(), person);
            mapPersonToGroup(gradeMap, person.getGrade(), person);
            mapPersonToGroup(roleMap, person.getRole().name(), person);
        }
        // Build the groups from the built maps
        List<PortraitGroup> homeroomGroups = buildGroups(PortraitGroupCategory.HOMEROOM, homeroomMap);
        List<PortraitGroup> gradeGroups = buildGroups(PortraitGroupCategory.GRADE, gradeMap);
        List<PortraitGroup> roleGroups = buildGroups(PortraitGroupCategory.USER_DEFINED, roleMap);

        // Combine the built groups
        builtGroups.addAll(homeroomGroups);
        builtGroups.addAll(gradeGroups);
        builtGroups.addAll(roleGroups);

        // Load the current portrait groups from the book to match existing groups
        List<PortraitGroup> currentGroups = book.list(PortraitGroup.class);
        // Built groups replace the stored members of matching groups. Stored groups whose name no
        // longer matches any person are neither changed nor queued.
        for (PortraitGroup group : builtGroups) {
            PortraitGroup matchingGroup = findPortraitGroup(currentGroups, group.getName(), group.getCategory());
            if (matchingGroup == null) {
                // A group with no stored match is put first and linked to its category. The handle
                // copy below then makes the update hit that new record.
                matchingGroup = book.put(group);
                logger.info(String.format("Created new group %s / %s", matchingGroup.getName(), matchingGroup.getCategory()));
                // Get the category that this group needs to be assigned to
                Category category = getCategory(matchingGroup.getCategory());
                book.putRelation(matchingGroup, category);
                logger.info(String.format("Assigned new group %s / %s to category.", matchingGroup.getName(),
                        matchingGroup.getCategory(), category.getName()));
            }
            // Be sure that we keep the primary key and role position of the original group
            group.setResourceHandle(matchingGroup.getHandle());
            group.setTeacherPosition(matchingGroup.getTeacherPosition());
            group.setAssistantPosition(matchingGroup.getAssistantPosition());
            book.update(group);
            setGroupAsAltered(group);
        }
    }

    /**
     * Adds a person to a list mapped to a string key.
     *
     * @param map    The map to add the person to
     * @param key    The key (list) to add the person to
     * @param person The person to add
     */
    private void mapPersonToGroup(Map<String, List<Person>> map, String key, Person person) {
        // Creates the list the first time a key is seen, so every mapped list holds at least one
        // person.
        if (map.get(key) == null) {
            List<Person> people = new LinkedList<>();
            map.put(key, people);
        }
        map.get(key).add(person);
    }

    /**
     * Builds portrait groups from a mapping of groups and the people that
     * go with the groups.
     *
     * @param category The portrait group category
     * @param map      The mapping of people to group names
     * @return The list of portrait groups that were built
     */
    private List<PortraitGroup> buildGroups(PortraitGroupCategory category, Map<String, List<Person>> map) {
        List<PortraitGroup> groups = new LinkedList<>();
        // Create the portrait group objects
        for (String key : map.keySet()) {
            List<Person> groupPeople = map.get(key);
            // Handles are collected before the sort, so member order follows the input list, while
            // the representative is the first person after sorting. The sort also reorders the
            // caller's list.
            List<ResourceHandle> handles = new LinkedList<>();
            for (Person person : groupPeople) {
                handles.add(person.getHandle());
            }
            Collections.sort(groupPeople, new PortraitFlowComparator(StaffPosition.FIRST, StaffPosition.FIRST));
            ResourceHandle handle = new ResourceHandle(book.getHandle(), UUID.randomUUID());
            // Every list here holds at least one person when built by mapPersonToGroup. An empty
            // list would make get(0) throw.
            PortraitGroup group = new PortraitGroup(handle, key, category.name(),
                    handles, groupPeople.get(0).getPictureHandle(),
                    StaffPosition.FIRST, StaffPosition.FIRST);
            // Assistants and staff share one counter. For example, 2 assistants and 1 staff member
            // give 3. All counts start as unused because nothing is placed in a box yet.
            group.setUnusedAssistants(countRole(groupPeople, PersonRole.ASSISTANT) +
                    countRole(groupPeople, PersonRole.STAFF));
            group.setUnusedStudents(countRole(groupPeople, PersonRole.STUDENT));
            group.setUnusedTeachers(countRole(groupPeople, PersonRole.TEACHER));
            groups.add(group);
        }
        return groups;
    }

    /**
     * Counts the number of people in the list that have the provided role.
     *
     * @param people The people to count through.
     * @param role   The role to count
     * @return The number of people with the provided role in the list of people.
     */
    private int countRole(List<Person> people, PersonRole role) {
        int count = 0;
        for (Person person : people) {
            // Roles are compared with equals, so a null role in the list throws.
            if (person.getRole().equals(role)) {
                count++;
            }
        }
        return count;
    }

}
