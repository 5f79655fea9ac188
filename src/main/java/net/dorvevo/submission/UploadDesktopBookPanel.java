/*
 * Builds the wizard page shown while a desktop book uploads: a fixed description, a progress bar,
 * and a bottom row with the upload amount on the left and time remaining on the right. The
 * descriptor drives it only through the protected setters. These setters touch components created
 * once in createCentralComponent, so they work only after the constructor has run.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.wizards2.WizardPanel;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class UploadDesktopBookPanel extends WizardPanel {

    private static final String TITLE_TEXT = "Submit Desktop Book";
    private static final String DESCRIPTION_TEXT = "<html>Your book is being submitted. This may take several minutes.</html>";

    private JProgressBar progressBar;
    private JLabel descriptionLabel;
    private JLabel uploadStatusLabel;
    private JLabel timeRemainingLabel;

    public UploadDesktopBookPanel() {
        super(TITLE_TEXT);

        setCentralComponent(createCentralComponent());
    }

    protected void setProgress(int progress) {
        // A progress of exactly 0 switches the bar to indeterminate mode, and any other value
        // shows a determinate bar.
        progressBar.setIndeterminate(progress == 0);
        // Values are clamped to 0..100, so 150 shows as 100 and -5 shows as 0, though -5 still
        // leaves the bar determinate.
        progressBar.setValue(Math.max(0, Math.min(100,progress)));
    }

    protected void setDescriptionText(final String text) {
        descriptionLabel.setText(text);
    }

    protected void setUploadStatusText(final String text) {
        uploadStatusLabel.setText(text);
    }

    /**
     * The descriptor passes null here to blank the label when no estimate is available.
     */
    protected void setTimeRemainingText(final String text) {
        timeRemainingLabel.setText(text);
    }

    private JComponent createCentralComponent() {

        // instantiate UI components
        progressBar = new JProgressBar();
        // The bar stays indeterminate until the first nonzero progress arrives through
        // setProgress.
        progressBar.setIndeterminate(true);

        descriptionLabel = new JLabel(DESCRIPTION_TEXT);
        uploadStatusLabel = new JLabel();
        timeRemainingLabel = new JLabel();

        // setup panelLayout
        final MigLayout centralLayout = new MigLayout();
        // With hideMode 3, invisible components take no space, and fillX stretches the layout
        // across the panel width.
        centralLayout.setLayoutConstraints(new LC().fillX().hideMode(3));
        // Only the first column grows, which pushes the time remaining label against the right
        // edge.
        centralLayout.setColumnConstraints(new AC().grow(1f,0).grow(0f,1));

        // create the central panel
        final JPanel centralPanel = new JPanel();
        centralPanel.setLayout(centralLayout);

        // add components to the central panel
        centralPanel.add(descriptionLabel, new CC().spanX().wrap());
        centralPanel.add(progressBar, new CC().spanX().grow().wrap());
        // The status and time labels share the last row, one per column.
        centralPanel.add(uploadStatusLabel);
        centralPanel.add(timeRemainingLabel, new CC().alignX("right"));

        return centralPanel;
    }
}
