/*
 * Progress page with a fixed title and message, shown while the export file is built.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.wizards2.ProgressPanel;

public class CreateExportFilePanel extends ProgressPanel {

	public CreateExportFilePanel() {
		super( "Creating Export File", "An export file is being created.  This may take several minutes." );
	}

}
