package com.cyrolin.dorvevo.resources;

import com.cyrolin.dorvevo.enumerations.StaffPosition;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

/**<p>
 * A class representing a Portrait Group: a named category holding the
 * handles of used and unused pictures, an optional representative,
 * staff positions and counts of used and unused students, teachers
 * and assistants.
 * </p>
 */
public final class PortraitGroup extends NamedResource {
    /**
     * category is fixed at construction and is never null once built through a public constructor.
     */
    private final String category;
    /**
     * Both lists are owned by the group. They are copied on the way in and on the way out, so
     * callers can never change them in place.
     */
    private List<ResourceHandle> used, unused;
    private ResourceHandle representative;
    /**
     * The counts are stored exactly as given. Nothing ties them to the sizes of the used and
     * unused lists, and negative values are accepted.
     */
    private int unusedStudents, usedStudents;
    private int unusedTeachers, usedTeachers;
    private int unusedAssistants, usedAssistants;
    private StaffPosition teacherPosition, assistantPosition;
    /**
     * Do not instantiate a PortraitGroup using this method, it is only here for
     * serialization/deserialization purposes.
     */
    @SuppressWarnings("unused")
    private PortraitGroup() {
        this.category = null;
    }
    /**
     * Use this instead of the no-args private constructor.
     * @param <tt>handle</tt> The ResourceHandle to the resource.
     * @param <tt>name</tt> The name of the resource.
     * @param <tt>category</tt> The grade or category this group of pictures represents, such as grade 7 or staff.
     * @param <tt>used</tt> The Picture handles that are used.
     * @param <tt>unused</tt> The Picture handles that are not used yet.
     * @param <tt>representative</tt> The handle representing this group, may be null.
     * @param <tt>teacherPosition</tt> The position of a teacher on staff pictures.
     * @param <tt>assistantPosition</tt> The position of a teaching assistant on staff pictures.
     * @param <tt>usedStudents</tt> The number of Picture instances of students that are used.
     * @param <tt>unusedStudents</tt> The number of Picture instances of students that are unused.
     * @param <tt>usedTeachers</tt> The number of Picture instances of teachers that are used.
     * @param <tt>unusedTeachers</tt> The number of Picture instances of teachers that are unused.
     * @param <tt>usedAssistants</tt> The number of Picture instances of teaching assistants that are used.
     * @param <tt>unusedAssistants</tt> The number of Picture instances of teaching assistants that are unused.
     */
    public PortraitGroup(ResourceHandle handle, String name, String category, List<ResourceHandle> used, List<ResourceHandle> unused, ResourceHandle representative,
            StaffPosition teacherPosition, StaffPosition assistantPosition, int usedStudents, int unusedStudents, int usedTeachers,
            int unusedTeachers, int usedAssistants, int unusedAssistants) {
        super(handle, name);
        // category is checked before any setter runs, so a null category is reported even when
        // other arguments are also invalid.
        if (category == null) {
            throw new NullPointerException("The category argument can not be null.");
        }
        this.category = category;
        // Going through the setters applies their null checks and list copies. A null list or a
        // null position throws NullPointerException here.
        this.setUsed(used);
        this.setUnused(unused);
        this.setTeacherPosition(teacherPosition);
        this.setAssistantPosition(assistantPosition);
        // representative has no check and may be null.
        this.setRepresentative(representative);
        this.setUsedStudents(usedStudents);
        this.setUnusedStudents(unusedStudents);
        this.setUsedTeachers(usedTeachers);
        this.setUnusedTeachers(unusedTeachers);
        this.setUsedAssistants(usedAssistants);
        this.setUnusedAssistants(unusedAssistants);
    }
    /**
     * Use this instead of the no-args private constructor to get a PortraitGroup instance with 0 used pictures.
     * The number of unused students is taken from the size of <tt>unused</tt>.
     * @param <tt>handle</tt> The ResourceHandle to the resource.
     * @param <tt>name</tt> The name of the resource.
     * @param <tt>category</tt> The grade or category this group of pictures represents, such as grade 7 or staff.
     * @param <tt>unused</tt> The Picture handles that are not used yet.
     * @param <tt>representative</tt> The handle representing this group, may be null.
     * @param <tt>teacherPosition</tt> The position of a teacher on staff pictures.
     * @param <tt>assistantPosition</tt> The position of a teaching assistant on staff pictures.
     */
    public PortraitGroup(ResourceHandle handle, String name, String category, List<ResourceHandle> unused, ResourceHandle representative, StaffPosition teacherPosition,
            StaffPosition assistantPosition) {
        super(handle, name);
        if (category == null) {
            throw new NullPointerException("The category argument can not be null.");
        }
        this.category = category;
        // setUnused throws on null before unused.size() is reached below, so the size is never
        // read from a null list.
        this.setUnused(unused);
        this.setTeacherPosition(teacherPosition);
        this.setAssistantPosition(assistantPosition);
        this.representative = representative;
        // A fresh empty list, so this group starts with no used pictures.
        this.used = new LinkedList<ResourceHandle>();
        // Only the student count is derived. For example, 25 unused handles give unusedStudents 25
        // and every other count 0, whatever the category is.
        this.unusedStudents = unused.size();
        this.usedStudents = 0;
        this.unusedTeachers = 0;
        this.usedTeachers = 0;
        this.unusedAssistants = 0;
        this.usedAssistants = 0;
    }
    /**
     * Use this to copy a PortraitGroup.
     * @param <tt>group</tt> The instance of this class to copy.
     */
    public PortraitGroup(PortraitGroup group) {
        super(group);
        this.category = group.category;
        // The setters copy the source's lists, so later changes to one group's lists do not affect
        // the other. The handles inside the lists are shared.
        this.setUsed(group.used);
        this.setUnused(group.unused);
        this.setTeacherPosition(group.teacherPosition);
        this.setAssistantPosition(group.assistantPosition);
        // The representative and the counts are copied as plain values, with no checks.
        this.representative = group.representative;
        this.usedStudents = group.usedStudents;
        this.unusedStudents = group.unusedStudents;
        this.usedTeachers = group.usedTeachers;
        this.unusedTeachers = group.unusedTeachers;
        this.usedAssistants = group.usedAssistants;
        this.unusedAssistants = group.unusedAssistants;
    }
    /**
     * Get the category listed on this portrait group.
     * @return The category of the group, like grade 7.
     */
    public String getCategory() {
        return this.category;
    }
    /**
     * Used to get a list copy of the used Picture handles.
     * @return The currently used Picture handles.
     */
    public List<ResourceHandle> getUsed() {
        // A new list is returned on each call, and adding to it or removing from it has no effect
        // on the group. Use setUsed to change the stored list.
        return new LinkedList<ResourceHandle>(this.used);
    }
    /**
     * Used to set the used Picture handles.
     * @param <tt>used</tt> The Picture handles to set the used pictures to.
     */
    public void setUsed(List<ResourceHandle> used) {
        if (used == null) {
            throw new NullPointerException("The used argument can not be null.");
        }
        this.used = new LinkedList<ResourceHandle>(used);
    }
    /**
     * Used to get a list copy of the unused Picture handles.
     * @return The currently unused Picture handles.
     */
    public List<ResourceHandle> getUnused() {
        // A new list is returned on each call, and changes to it do not reach the group.
        return new LinkedList<ResourceHandle>(this.unused);
    }
    /**
     * Used to set the unused Picture handles.
     * @param <tt>unused</tt> The Picture handles to set the unused pictures to.
     */
    public void setUnused(List<ResourceHandle> unused) {
        if (unused == null) {
            throw new NullPointerException("The unused argument can not be null.");
        }
        // Copying into a new LinkedList gives the group a list it alone holds, whatever list type
        // the caller passed in.
        this.unused = new LinkedList<ResourceHandle>(unused);
    }
    /**
     * Get the handle of the representative of this
     * PortraitGroup.
     * @return The representative ResourceHandle, may be null.
     */
    public ResourceHandle getRepresentative() {
        return this.representative;
    }
    /**
     * Set the representative of this Portrait Group.
     * @param <tt>representative</tt> The representing
     * ResourceHandle. Set this to null to
     * clear the representative.
     */
    public void setRepresentative(ResourceHandle representative) {
        this.representative = representative;
    }
    /**
     * Get the position of the teacher.
     * @return The position of a teacher that
     * this Portrait Group applies to.
     */
    public StaffPosition getTeacherPosition() {
        return this.teacherPosition;
    }
    /**
     * Set the position of the teacher.
     * @param <tt>teacherPosition</tt> A position of a teacher
     * that this Portrait Group applies to.
     */
    public void setTeacherPosition(StaffPosition teacherPosition) {
        // Positions can never be null once set, unlike the representative.
        if (teacherPosition == null) {
            throw new NullPointerException("The teacherPosition argument can not be null.");
        }
        this.teacherPosition = teacherPosition;
    }
    /**
     * Get the position of the teacher assistant.
     * @return The position of a teacher assistant that
     * this Portrait Group applies to.
     */
    public StaffPosition getAssistantPosition() {
        return this.assistantPosition;
    }
    /**
     * Set the position of the teacher assistant.
     * @param <tt>assistantPosition</tt> A position of a teacher assistant
     * that this Portrait Group applies to.
     */
    public void setAssistantPosition(StaffPosition assistantPosition) {
        if (assistantPosition == null) {
            throw new NullPointerException("The assistantPosition argument can not be null.");
        }
        this.assistantPosition = assistantPosition;
    }
    /**
     * Set the number of unused student-linked pictures.
     * @param <tt>unusedStudents</tt> The number of unused
     * student-linked portraits.
     */
    public void setUnusedStudents(int unusedStudents) {
        // No range check: any int, including a negative one, is stored.
        this.unusedStudents = unusedStudents;
    }
    /**
     * Get the number of unused student-linked pictures.
     * @return The number of unused student-linked portraits.
     */
    public int getUnusedStudents() {
        return this.unusedStudents;
    }
    /**
     * Set the number of used student-linked pictures.
     * @param <tt>usedStudents</tt> The number of used student-linked portraits.
     */
    public void setUsedStudents(int usedStudents) {
        this.usedStudents = usedStudents;
    }
    /**
     * Get the number of used student-linked pictures.
     * @return The number of used student-linked portraits.
     */
    public int getUsedStudents() {
        return this.usedStudents;
    }
    /**
     * Set the number of unused teacher-linked pictures.
     * @param <tt>unusedTeachers</tt> The number of unused teacher-linked portraits.
     */
    public void setUnusedTeachers(int unusedTeachers) {
        this.unusedTeachers = unusedTeachers;
    }
    /**
     * Get the number of unused teacher-linked pictures.
     * @return The number of unused teacher-linked portraits.
     */
    public int getUnusedTeachers() {
        return this.unusedTeachers;
    }
    /**
     * Set the number of used teacher-linked pictures.
     * @param <tt>usedTeachers</tt> The number of used teacher-linked portraits.
     */
    public void setUsedTeachers(int usedTeachers) {
        this.usedTeachers = usedTeachers;
    }
    /**
     * Get the number of used teacher-linked pictures.
     * @return The number of used teacher-linked portraits.
     */
    public int getUsedTeachers() {
        return this.usedTeachers;
    }
    /**
     * Set the number of unused teacher assistant-linked pictures.
     * @param <tt>unusedAssistants</tt> The number of unused teacher assistant-linked portraits.
     */
    public void setUnusedAssistants(int unusedAssistants) {
        this.unusedAssistants = unusedAssistants;
    }
    /**
     * Get the number of unused teacher assistant-linked pictures.
     * @return The number of unused teacher assistant-linked portraits.
     */
    public int getUnusedAssistants() {
        return this.unusedAssistants;
    }
    /**
     * Set the number of used teacher assistant-linked pictures.
     * @param <tt>usedAssistants</tt> The number of used teacher assistant-linked portraits.
     */
    public void setUsedAssistants(int usedAssistants) {
        this.usedAssistants = usedAssistants;
    }
    /**
     * Get the number of used teacher assistant-linked pictures.
     * @return The number of used teacher assistant-linked portraits.
     */
    public int getUsedAssistants() {
        return this.usedAssistants;
    }
    /**
     * @see {@link Copyable#copy()}.
     * @return A copy of this PortraitGroup instance.
     */
    @Override
    public PortraitGroup copy() {
        return new PortraitGroup(this);
    }
    /**
     * @see {@link Copyable#contentEquals(Object)}.
     * @param <tt>other</tt> {@inheritDoc}
     * @return <tt>true</tt> if this PortraitGroup has the same content
     * as another object, <tt>false</tt> otherwise.
     */
    @Override
    public boolean contentEquals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!other.getClass().equals(this.getClass())) {
            return false;
        } 
        
        // The exact class check above means a PortraitGroup only compares content with another
        // PortraitGroup. The parent's content check is appended before the group's own fields.
        PortraitGroup otherPg = (PortraitGroup)other;
        return new EqualsBuilder()
                .appendSuper(super.contentEquals(other))
                .append(this.assistantPosition,otherPg.assistantPosition)
                .append(this.category,otherPg.category)
                .append(this.representative,otherPg.representative)
                .append(this.teacherPosition,otherPg.teacherPosition)
                .append(this.unused.containsAll(otherPg.unused) && otherPg.unused.containsAll(this.unused), true)
                .append(this.unusedAssistants,otherPg.unusedAssistants)
                .append(this.unusedStudents,otherPg.unusedStudents)
                .append(this.unusedTeachers,otherPg.unusedTeachers)
                .append(this.used.containsAll(otherPg.used) && otherPg.used.containsAll(this.used), true)
                .append(this.usedAssistants,otherPg.usedAssistants)
                .append(this.usedStudents,otherPg.usedStudents)
                .append(this.usedTeachers,otherPg.usedTeachers)
                .isEquals();
    }
}
