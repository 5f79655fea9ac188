package net.dorvevo.submission;

import com.cyrolin.dorvevo.wizards2.ErrorPanel;

/**
 * The <code>ExportProblemPanel</code> is a panel that is displayed to the user
 * when the application is unable to export a book.  
 * 
 */
public class ExportProblemPanel extends ErrorPanel {

	/**
	 * Same title as ExportErrorPanel; only the descriptor text differs.
	 */
	public ExportProblemPanel() {
		super("Unable To Export");
	}

}
