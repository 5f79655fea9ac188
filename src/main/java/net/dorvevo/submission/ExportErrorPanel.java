package net.dorvevo.submission;

import com.cyrolin.dorvevo.wizards2.ErrorPanel;

/**
 * The <code>ExportErrorPanel</code> is a panel that is displayed to the user
 * when the application is unable to export a book.  
 * 
 */
public class ExportErrorPanel extends ErrorPanel {

	/**
	 * Title shown at the top of the export error panel.
	 */
	public ExportErrorPanel() {
		super("Unable To Export");
	}

}
