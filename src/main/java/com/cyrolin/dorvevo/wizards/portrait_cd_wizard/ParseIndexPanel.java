/*
 * A progress panel for the index-parsing step, with a fixed title and a description built from the
 * application name.
 */
package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;

public class ParseIndexPanel extends WizardProgressPanel {

	private static final long serialVersionUID = 1591250148970873099L;
	
	private static final String PARSE_INDEX_PANEL_TITLE = "Processing Index File";
	/**
	 * Evaluated once, when the class loads.
	 */
	private static final String PARSE_INDEX_PANEL_DESCRIPTION = ApplicationProperties.APPLICATION_NAME
		+ " is now checking your index file for common columns.";
	
	public ParseIndexPanel() {
		
		super(PARSE_INDEX_PANEL_TITLE, PARSE_INDEX_PANEL_DESCRIPTION, null);
	}
}
