/*
 * Progress panel with a fixed title and a description of book creation;
 * CreateDesktopBookPanelDescriptor wraps it while its background task builds the book.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.wizards2.ProgressPanel;

public class CreateDesktopBookPanel extends ProgressPanel {
    private static final String TITLE = "Creating Book";

    private static final String DESCRIPTION = "Your new book is being created.  "
            + "This may take a" + " few minutes.";

    public CreateDesktopBookPanel() {
        super(CreateDesktopBookPanel.TITLE, CreateDesktopBookPanel.DESCRIPTION);
    }
}
