package net.dorvevo.submission;

import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.ErrorPanel;

/**
 * The <code>ExportProblemPanelDescriptor</code> class is used to prepare the
 * error panel shown when a problem with the book prevents it from being
 * submitted.
 * 
 */
public class ExportProblemPanelDescriptor extends AbstractErrorPanelDescriptor {
	
	/**
	 * The class name keeps this identifier distinct from that of ExportErrorPanelDescriptor.
	 */
	public static final String IDENTIFIER = ExportProblemPanelDescriptor.class.getName();
	
	public ExportProblemPanelDescriptor(ErrorPanel panel) {
		super(IDENTIFIER, panel);
	}
	
	/**
	 * Unlike the export error text, this offers no retry, only technical support.
	 */
	@Override
	protected String getDefaultThrowableMessage() {
		return "There is a problem with your book that is preventing it from being submitted.  Please contact technical support for more information.";
	}

}
