package com.cyrolin.dorvevo.printing;

import com.cyrolin.dorvevo.storage.DataStore;

import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Print request attribute that includes a data store field. External classes
 * can create and retrieve objects of this type via the PrintRequestAttributeSet
 * methods (add, get, etc.).
 * 
 */
public class BookAttribute implements PrintRequestAttribute {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -8983062000967652129L;

	/**
	 * Data store field.
	 */
	private DataStore book = null;

	/**
	 * Sole constructor.
	 * 
	 * @param book
	 *            Data store
	 */
	public BookAttribute(DataStore book) {
		// The store is kept as given and may be null.
		this.book = book;
	}

	/**
	 * Retrieves the data store field.
	 * 
	 * @return Data store field
	 */
	public DataStore getDataStore() {
		return book;
	}

	/**
	 * Interface method required by super-interface to define behavior consistent
	 * across instances.
	 * 
	 * @return Class of which this instance is an example of
	 */
	public Class<? extends Attribute> getCategory() {
		// The category is this class, so an attribute set holds at most one BookAttribute.
		// get(BookAttribute.class) returns it.
		return BookAttribute.class;
	}

	/**
	 * Interface method required by super-interface to define behavior consistent
	 * across instances.
	 * 
	 * @return Name of attribute that is an instance of this class
	 */
	public String getName() {
		// The name is the simple class name, the same for every instance.
		return BookAttribute.class.getSimpleName();
	}
}
