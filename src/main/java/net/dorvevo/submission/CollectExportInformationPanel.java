/*
 * Progress step shown while export information is collected; it passes a fixed title and HTML text
 * to ProgressPanel.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.wizards2.ProgressPanel;

public class CollectExportInformationPanel extends ProgressPanel {
	
	public CollectExportInformationPanel() {
		super("Collecting Export Information", "<html>DorveVo is reviewing your page " +
				"contents and preparing your book for export. The process may take several " +
				"minutes.</html>");
		
	}
	
}
