package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.comparison.PortraitFlowComparator;
import com.cyrolin.dorvevo.comparison.PortraitGroupBoxSequenceComparator;
import com.cyrolin.dorvevo.enumerations.LabelOrientation;
import com.cyrolin.dorvevo.enumerations.LabelStyle;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.StaffPosition;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsExportedException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.ResourceInUseException;
import com.cyrolin.dorvevo.exception.ResourceIsExportedException;
import com.cyrolin.dorvevo.exception.ResourceIsLockedException;
import com.cyrolin.dorvevo.exception.ResourcePermissionException;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.PortraitLayout;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.DataStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Groups people into named lists and fills portrait group boxes from a group's sorted roster. It
 * also keeps the group's used and unused handle lists and its per-role counts in step when boxes
 * are added or removed.
 */
public class PortraitGroupServices {

    /**
     * Buckets people by grade, keeping input order inside each bucket. People with a null grade go
     * into no bucket, and an empty input gives an empty map.
     */
    public Map<String,List<Person>> createGradeGroups(List<Person> people) {

        Map<String,List<Person>> gradeGroups = new HashMap<>();
        for(Person person : people) {

            String grade = person.getGrade();
            if(grade != null) {

                this.addToGroupList(gradeGroups,grade,person);
            }
        }
        return gradeGroups;
    }

    /**
     * Buckets people by homeroom, keeping input order inside each bucket. People with a null
     * homeroom go into no bucket.
     */
    public Map<String,List<Person>> createHomeroomGroups(List<Person> people) {

        Map<String,List<Person>> homeroomGroups = new HashMap<>();
        for(Person person : people) {

            String homeroom = person.getHomeroom();
            if(homeroom != null) {

                this.addToGroupList(homeroomGroups,homeroom,person);
            }
        }
        return homeroomGroups;
    }

    /**
     * Buckets people by role, keyed by the role constant's name, for example "STUDENT".
     */
    public Map<String,List<Person>> createRoleGroups(List<Person> people) {

        Map<String,List<Person>> roleGroups = new HashMap<>();
        for(Person person : people) {

            String role = person.getRole().name();
            if(role != null) {

                this.addToGroupList(roleGroups,role,person);
            }
        }
        return roleGroups;
    }

    /**
     * Appends to the existing list for the key, or starts a one-element list the first time a key
     * is seen, so each list keeps encounter order.
     */
    private void addToGroupList(Map<String,List<Person>> groups, String group, Person person) {

        if(groups.containsKey(group)) {

            groups.get(group).add(person);

        } else {

            List<Person> people = new LinkedList<>();
            people.add(person);
            groups.put(group,people);
        }
    }

    /**
     * Builds a box for at most rows * columns people, taken from the front of members after
     * sorting. The caller's members list is sorted in place and the taken people are removed from
     * it, so what is left can fill the next box. With fewer members than cells, the extra cells
     * stay empty.
     */
    public PortraitGroupBox createPortraitGroupBox(
            PortraitGroup group, int sequence, List<Person> members,
            List<Picture> allPictures, float width, float height, float margin,
            int rows, int columns, LabelStyle lStyle, boolean useTitles,
            boolean useTwoLines, Typeface typeface, float textSize, PrintColor textColor) {

        //To make this the easiest, try to just construct the PortraitGroupBox, and then
        //set the position according to the amount of space that the group will
        //take up
        boolean[][] cells = this.createCells(rows,columns);

        //Handle sorting the list of people based on the portrait flow settings
        Collections.sort(members,
                new PortraitFlowComparator(group.getTeacherPosition(),
                    group.getAssistantPosition()));

        //Take out the first n members of the ordered list and assign them to
        //the box object
        List<Person> groupPeople = new LinkedList<>();
        List<Picture> groupPictures = new LinkedList<>();

        // For example, 3 rows by 4 columns takes at most 12 people.
        int neededPeople = rows * columns;

        for(int i = 0; i < neededPeople; i++) {

            if(!members.isEmpty()) {

                //Add the person to the group's list of assigned people
                Person person = members.remove(0);
                groupPeople.add(person);

                //See if the person has a picture handle
                if(person.getPictureHandle() != null) {

                    //For each loaded picture, see if this person has an associated
                    //image that should be included in the setup preview
                    for(Picture picture : allPictures) {

                        // Only the first matching picture is kept. A person with no matching
                        // loaded picture adds none, so groupPictures can be shorter than
                        // groupPeople.
                        if(picture.getHandle().equals(person.getPictureHandle())) {

                            groupPictures.add(picture);
                            break;
                        }
                    }
                }
            }
        }

        //Calculate the correct size for the layout
        PortraitLayout layout = new PortraitLayout(width,height,groupPeople,cells,
                LabelOrientation.TRAILING,lStyle,textSize,0,
                PortraitLayout.DEFAULT_HORIZONTAL_SPACING,
                lStyle.equals(LabelStyle.UNDER) ? 0 : PortraitLayout.SIDE_TEXT_VERTICAL_SPACING);

        // Centres the layout across the width and offsets it by the margin. With width 100, layout
        // width 80 and margin 5, x = 5 + 10 = 15.
        float x = margin + ((width - layout.getWidth()) / 2);
        float y = margin;   //For now, just place at the top

        PortraitGroupBox pgb = new PortraitGroupBox(UUID.randomUUID(),x,y,
                layout.getWidth(),layout.getHeight(),group,sequence,groupPeople,
                groupPictures,cells,lStyle,useTitles,useTwoLines,typeface,
                textSize,textColor);
        return pgb;
    }

    /**
     * Returns a new list and leaves the input unchanged. Teachers are dropped when teacherPosition
     * is NOT_USED. Assistants and staff are dropped together when assistantPosition is NOT_USED.
     * Students are always kept, and a null position counts as in use.
     */
    public List<Person> filterPersonList(List<Person> people,
            StaffPosition teacherPosition, StaffPosition assistantPosition) {

        List<Person> filtered = new LinkedList<>();

        boolean removeTeachers = StaffPosition.NOT_USED.equals(teacherPosition);
        boolean removeAssistants = StaffPosition.NOT_USED.equals(assistantPosition);

        for(Person person : people) {

            // A role not named in this switch is left out of the result.
            switch(person.getRole()) {

                case TEACHER:
                    if(!removeTeachers) {

                        filtered.add(person);
                    }
                    break;
                case ASSISTANT:
                case STAFF:
                    if(!removeAssistants) {

                        filtered.add(person);
                    }
                    break;
                case STUDENT:
                    filtered.add(person);
                    break;
            }
        }
        return filtered;
    }

    /**
     * Reflows the whole group from scratch. It gathers every used and unused member, refills
     * existingBoxes in sequence order, then rewrites both rosters and all six counts from the
     * outcome. Handles with no match in availablePeople drop out of both rosters.
     */
    public void updatePortraitGroup(PortraitGroup group,
            List<PortraitGroupBox> existingBoxes, List<Person> availablePeople,
            List<Picture> availablePortraits) {

        //Gather all of the group's used and unused people
        List<Person> groupPeople = new LinkedList<>();
        for(ResourceHandle used : group.getUsed()) {

            for(Person person : availablePeople) {

                if(person.getHandle().equals(used)) {

                    groupPeople.add(person);
                }
            }
        }

        for(ResourceHandle unused : group.getUnused()) {

            for(Person person : availablePeople) {

                if(person.getHandle().equals(unused)) {

                    groupPeople.add(person);
                }
            }
        }

        //Organize the list of people by the ordering mode
        Collections.sort(groupPeople,
                new PortraitFlowComparator(group.getTeacherPosition(),
                    group.getAssistantPosition()));

        //Update the representative for the portrait group
        if(!groupPeople.isEmpty()) {

            group.setRepresentative(groupPeople.get(0).getHandle());
        }

        //Update the group portrait group boxes
        List<Person> usedPeople = new LinkedList<>();
        // usedPeople comes back holding everyone placed in a box, in placement order.
        this.updatePortraitGroupBoxes(group,groupPeople,availablePortraits,
                existingBoxes,usedPeople);

        //Update the portrait group class list
        List<ResourceHandle> used = new LinkedList<>();
        List<ResourceHandle> unused = new LinkedList<>();

        // Used counts by role. Assistants and staff share one count.
        int us = 0;
        int ut = 0;
        int ua = 0;
        for(Person person : usedPeople) {

            // After these removals, groupPeople holds only people who were not placed, and they
            // become the unused roster. This includes staff left out by a NOT_USED position,
            // because only the copy in updatePortraitGroupBoxes is filtered.
            groupPeople.remove(person);
            used.add(person.getHandle());
            switch(person.getRole()) {

                case TEACHER:
                    ut += 1;
                    break;
                case ASSISTANT:
                case STAFF:
                    ua += 1;
                    break;
                case STUDENT:
                    us += 1;
                    break;
            }
        }

        int uns = 0;
        int unt = 0;
        int una = 0;
        for(Person person : groupPeople) {

            unused.add(person.getHandle());
            switch(person.getRole()) {

                case TEACHER:
                    unt += 1;
                    break;
                case ASSISTANT:
                case STAFF:
                    una += 1;
                    break;
                case STUDENT:
                    uns += 1;
                    break;
            }
        }

        // Both rosters are replaced outright and the counts are overwritten, not adjusted.
        group.setUsed(used);
        group.setUnused(unused);
        group.setUsedAssistants(ua);
        group.setUsedStudents(us);
        group.setUsedTeachers(ut);
        group.setUnusedAssistants(una);
        group.setUnusedStudents(uns);
        group.setUnusedTeachers(unt);
    }

    /**
     * Fills boxes in sequence order, each up to its capacity, from a filtered and sorted copy of
     * people, so people itself is unchanged. The boxes list is sorted in place. Every placed
     * person is appended to usedList, and anyone past the total capacity is left unplaced.
     */
    public void updatePortraitGroupBoxes(PortraitGroup group, List<Person> people,
            List<Picture> pictures, List<PortraitGroupBox> boxes, List<Person> usedList) {

        //Filter the people list down to the allowed portrait flow ordering
        List<Person> peopleCopy = this.filterPersonList(people,
                group.getTeacherPosition(),group.getAssistantPosition());
        Collections.sort(peopleCopy,
                new PortraitFlowComparator(group.getTeacherPosition(),
                    group.getAssistantPosition()));

        //Ensure that the portrait group boxes are ordered by sequence for
        //filling with people
        Collections.sort(boxes,new PortraitGroupBoxSequenceComparator());

        //Update all of the group boxes in the list
        for(int i = 0; i < boxes.size(); i++) {

            PortraitGroupBox box = boxes.get(i);

            //First, update the box people list
            //Take out the first n members of the ordered list and assign them to
            //the box object
            List<Person> boxPeople = new LinkedList<>();
            List<Picture> boxPictures = new LinkedList<>();

            //Now, fill the box up with people until it reaches the person capacity
            for(int j = 0; j < box.getCapacity(); j++) {

                if(!peopleCopy.isEmpty()) {

                    //Add the person to the group's list of assigned people
                    Person person = peopleCopy.remove(0);
                    boxPeople.add(person);

                    //Keep a list of the used people to return back
                    usedList.add(person);

                    //See if the person has a picture handle
                    if(person.getPictureHandle() != null) {

                        //For each loaded picture, see if this person has an associated
                        //image that should be included in the setup preview
                        for(Picture picture : pictures) {

                            if(picture.getHandle().equals(person.getPictureHandle())) {

                                boxPictures.add(picture);
                                break;
                            }
                        }
                    }
                }
            }

            //Lastly, update the box as necessary with the filled people and pictures
            if(boxPeople.size() > 0) {

                // These setters run only when at least one person was placed, so a box that
                // received nobody keeps its previous people and pictures.
                box.setPeople(boxPeople);
                box.setPictures(boxPictures);
            }
        }
    }

    /**
     * Moves the box's people from the group's used roster back to unused, shifts the matching role
     * counts by one each, and saves the group. The group is checked out for the edit and checked
     * back in even if the update throws.
     */
    public void destroyPortraitGroupBox(DataStore dataStore,
            PortraitGroupBox box) throws DataStoreIsLockedException,
            DataStoreInUseException, ResourcePermissionException,
            ResourceIsLockedException, ResourceInUseException,
            DataStoreIsExportedException, ResourceIsExportedException {

        //Check out the associated portrait group from the data store
        PortraitGroup group = dataStore.get(box.getPortraitGroup());
        dataStore.checkOut(group);
        try {

            //Move everyone in the portrait group box back into the group's
            //unused roster
            List<ResourceHandle> used = group.getUsed();
            List<ResourceHandle> unused = group.getUnused();

            for(Person person : box.getPeople()) {

                // Removes the first equal handle only. A handle that is not in used returns false,
                // and its counts are left alone, so repeat calls do not drive counts negative.
                boolean removed = used.remove(person.getHandle());
                if(removed) {

                    unused.add(person.getHandle());
                    switch(person.getRole()) {

                        case TEACHER:
                            group.setUsedTeachers(group.getUsedTeachers() - 1);
                            group.setUnusedTeachers(group.getUnusedTeachers() + 1);
                            break;
                        case ASSISTANT:
                        case STAFF:
                            group.setUsedAssistants(group.getUsedAssistants() - 1);
                            group.setUnusedAssistants(group.getUnusedAssistants() + 1);
                            break;
                        case STUDENT:
                            group.setUsedStudents(group.getUsedStudents() - 1);
                            group.setUnusedStudents(group.getUnusedStudents() + 1);
                            break;
                    }
                }
            }
            group.setUsed(used);
            group.setUnused(unused);

            dataStore.update(group);
            
        } finally {
            
            // Runs in finally so the group is released even when the update fails.
            dataStore.checkIn(group);
        }
    }

    /**
     * Mirror of destroyPortraitGroupBox. It moves the box's people from unused to used and shifts
     * the role counts the other way, under the same check-out and check-in.
     */
    public void createPortraitGroupBox(DataStore dataStore,
            PortraitGroupBox box) throws DataStoreIsLockedException,
            DataStoreInUseException, ResourcePermissionException,
            ResourceIsLockedException, ResourceInUseException,
            DataStoreIsExportedException, ResourceIsExportedException {

        //Check out the associated portrait group from the data store
        PortraitGroup group = dataStore.get(box.getPortraitGroup());

        dataStore.checkOut(group);

        try {

            //Moved everyone in the portrait group box out of the group's unused
            //list
            List<ResourceHandle> used = group.getUsed();
            List<ResourceHandle> unused = group.getUnused();

            for(Person person : box.getPeople()) {

                // Only handles actually found in unused are moved, so a person already used is not
                // counted twice.
                boolean removed = unused.remove(person.getHandle());
                if(removed) {

                    used.add(person.getHandle());
                    switch(person.getRole()) {

                        case TEACHER:
                            group.setUsedTeachers(group.getUsedTeachers() + 1);
                            group.setUnusedTeachers(group.getUnusedTeachers() - 1);
                            break;
                        case ASSISTANT:
                        case STAFF:
                            group.setUsedAssistants(group.getUsedAssistants() + 1);
                            group.setUnusedAssistants(group.getUnusedAssistants() - 1);
                            break;
                        case STUDENT:
                            group.setUsedStudents(group.getUsedStudents() + 1);
                            group.setUnusedStudents(group.getUnusedStudents() - 1);
                            break;
                    }
                }
            }
            group.setUsed(used);
            group.setUnused(unused);

            dataStore.update(group);
            
        } finally {
            
            dataStore.checkIn(group);
        }
    }

    /**
     * Returns a rows by columns grid with every cell true. For example, 2 by 3 gives six true
     * cells. With zero rows the loops never run, and row 0 is read only when it exists.
     */
    private boolean[][] createCells(int rows, int columns) {

        boolean[][] cells = new boolean[rows][columns];

        for(int i = 0; i < cells.length; i++) {

            for(int j = 0; j < cells[0].length; j++) {

                cells[i][j] = true;
            }
        }
        return cells;
    }
}
