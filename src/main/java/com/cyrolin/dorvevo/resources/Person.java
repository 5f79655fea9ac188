package com.cyrolin.dorvevo.resources;

import com.cyrolin.dorvevo.enumerations.PersonRole;

import org.apache.commons.lang.builder.EqualsBuilder;

/**<p>
 * A resource representing a single individual.
 * </p>
 */
public class Person extends Resource {
    /**
     * None of these fields is checked for null, in the constructor or in the setters, so every
     * getter may return null.
     */
    private String firstName, lastName, title, grade, homeroom;
    private PersonRole role;
    private ResourceHandle pictureHandle;
    /**
     * Do not instantiate a Person using this method, it is only here for
     * serialization/deserialization purposes.
     */
    @SuppressWarnings("unused")
    private Person() {
    }
    /**
     * Use this instead of the no-args private constructor.
     * @param <tt>handle</tt> A <code>ResourceHandle</code> instance pointing to the resource.
     * @param <tt>firstName</tt> The first name of the person.
     * @param <tt>lastName</tt> The last name of the person.
     * @param <tt>title</tt> An optional title, such as Mr or Mrs.
     * @param <tt>grade</tt> An optional grade for this person.
     * @param <tt>homeroom</tt> An optional homeroom for this person.
     * @param <tt>role</tt> The role of this person.
     * @param <tt>pictureHandle</tt> The handle of the Picture resource to use as their image.
     */
    public Person(ResourceHandle handle, String firstName, String lastName, String title, String grade, String homeroom,
            PersonRole role, ResourceHandle pictureHandle) {
        // The handle must not be null. The Resource constructor reads its data store handle at
        // once, so a null handle throws NullPointerException before any field here is set.
        super(handle);
        this.firstName = firstName;
        this.lastName = lastName;
        this.title = title;
        this.grade = grade;
        this.homeroom = homeroom;
        this.role = role;
        this.pictureHandle = pictureHandle;
    }
    /**
     * The Copy-Constructor
     * @param <tt>person</tt> The Person to copy.
     */
    public Person(Person person) {
        // Field values are shared with the original, not duplicated. The copy gets its own
        // PropertyChangeSupport from Resource, so it starts with no listeners.
        super(person);
        this.firstName = person.firstName;
        this.lastName = person.lastName;
        this.title = person.title;
        this.grade = person.grade;
        this.homeroom = person.homeroom;
        this.role = person.role;
        // The picture handle is shared with the original. ResourceHandle has only final fields and
        // no setters.
        this.pictureHandle = person.pictureHandle;
    }
    /**
     * Set the first name of the person.
     * @param <tt>firstName</tt> The first name of the person.
     */
    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }
    /**
     * Get the first name of the person.
     * @return The first name of the person.
     */
    public String getFirstName() {
        return this.firstName;
    }
    /**
     * Set the last name of the person.
     * @param <tt>lastName</tt> The last name of the person.
     */
    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }
    /**
     * Get the last name of the person.
     * @return The last name of the person.
     */
    public String getLastName() {
        return this.lastName;
    }
    /**
     * Set the title of a person.
     * @param <tt>title</tt> The title of the person, such as Mr or Mrs.
     */
    public void setTitle(final String title) {
        this.title = title;
    }
    /**
     * Get the title of a person.
     * @return The title of the person, such as Mr or Mrs.
     */
    public String getTitle() {
        return this.title;
    }
    /**
     * Set the grade of the person.
     * @param <tt>grade</tt> The grade of the person to set as.
     */
    public void setGrade(final String grade) {
        this.grade = grade;
    }
    /**
     * Get the grade of the person.
     * @return The grade of the person.
     */
    public String getGrade() {
        return this.grade;
    }
    /**
     * Set the homeroom of the person.
     * @param <tt>homeroom</tt> The homeroom to set the person as in.
     */
    public void setHomeroom(final String homeroom) {
        this.homeroom = homeroom;
    }
    /**
     * Get the homeroom of the person.
     * @return The homeroom of the person.
     */
    public String getHomeroom() {
        return this.homeroom;
    }
    /**
     * Set the role of the person.
     * @param <tt>role</tt> The role of the person.
     */
    public void setRole(final PersonRole role) {
        this.role = role;
    }
    /**
     * Get the role of the person.
     * @return The role of the person.
     */
    public PersonRole getRole() {
        return this.role;
    }
    /**
     * Set the Picture resource handle of a person.
     * @param <tt>pictureHandle</tt> The Picture resource handle of
     * the person.
     */
    public void setPictureHandle(final ResourceHandle pictureHandle) {
        this.pictureHandle = pictureHandle;
    }
    /**
     * Get the Picture resource handle of a person.
     * @return The picture's ResourceHandle.
     */
    public ResourceHandle getPictureHandle() {
        return this.pictureHandle;
    }
    /**
     * @see {@link Object#toString()}.
     * @return The data of this object represented as a String.
     */
    @Override
    public String toString() {
        // getHandle() returns null while the handle parts are incomplete. String.format prints any
        // null argument as the text null.
        return String.format("Person [handle:%s,firstName:%s,lastName:%s,title:%s,grade:%s,homeroom:%s,role:%s,pictureHandle:%s]",
                             this.getHandle(),this.firstName, this.lastName, this.title, this.grade, this.homeroom, this.role, this.pictureHandle);
    }
    /**
     * @see {@link Copyable#copy()}.
     * @return A copy of this Person instance.
     */
    @Override
    public Person copy() {
        return new Person(this);
    }
    /**
     * @see {@link Copyable#contentEquals(Object)}.
     * @param <tt>other</tt> {@inheritDoc}
     * @return <tt>true</tt> if this Person has the same content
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
        // This is an exact class match, so a subclass of Person never has equal content to a plain
        // Person.
        if (!other.getClass().equals(this.getClass())) {
            return false;
        } 
        
        // Only the person's own fields are compared, not the handle, so two people stored under
        // different handles can still have equal content. Resource declares contentEquals
        // abstract, so there is no parent content to append.
        Person otherP = (Person)other;
        return new EqualsBuilder()
                .append(this.firstName,otherP.firstName)
                .append(this.grade,otherP.grade)
                .append(this.homeroom,otherP.homeroom)
                .append(this.lastName,otherP.lastName)
                .append(this.pictureHandle,otherP.pictureHandle)
                .append(this.role,otherP.role)
                .append(this.title,otherP.title)
                .isEquals();
    }
}
