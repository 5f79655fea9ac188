/*
 * Supplies only the title and message text for the ProgressPanel shown while an online book is
 * submitted.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.wizards2.ProgressPanel;

public class UploadOnlineBookPanel extends ProgressPanel {

    public UploadOnlineBookPanel() {
        super("Submit Online Book", "Your book is being submitted.  This may take a moment.");
    }
}
