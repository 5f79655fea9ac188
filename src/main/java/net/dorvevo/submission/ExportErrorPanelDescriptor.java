package net.dorvevo.submission;

import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.ErrorPanel;

/**
 * The <code>ExportErrorPanelDescriptor</code> class is used to prepare the
 * error panel shown when an error occurs while exporting a book.
 * 
 */
public class ExportErrorPanelDescriptor extends AbstractErrorPanelDescriptor {
	
	/**
	 * The class name is used as the identifier passed to the superclass.
	 */
	public static final String IDENTIFIER = ExportErrorPanelDescriptor.class.getName();
	
	public ExportErrorPanelDescriptor(ErrorPanel panel) {
		super(IDENTIFIER, panel);
	}
	
	/**
	 * Generic text for export failures, pointing the user to retry or to technical support.
	 */
	@Override
	protected String getDefaultThrowableMessage() {
		return "An error occurred while exporting your book.  Please try again or contact technical support for assistance.";
	}
	
}
