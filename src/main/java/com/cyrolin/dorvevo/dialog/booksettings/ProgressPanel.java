package com.cyrolin.dorvevo.dialog.booksettings;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.ui.SwingHelper;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 *
 * <p>Class: ProgressPanel
 * <p>Description: A small panel used in the progress indicator modal
 * dialog to display the current process in realtime.
 * <p>
 *
 */
public class ProgressPanel extends JPanel {

    private JLabel descriptionLabel = new JLabel();
    private JProgressBar progressBar;
    private JLabel progressDescription;
    private JLabel progressDetail;

    /**
     * Default constructor.
     */
    public ProgressPanel() {

        descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        descriptionLabel.setVerticalAlignment(SwingConstants.TOP);

        progressBar = new JProgressBar();
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        // The bar starts indeterminate and stays that way until setProgress is given a value above
        // 0.
        progressBar.setIndeterminate(true);

        progressDescription = new JLabel();
        progressDescription.setVerticalAlignment(SwingConstants.TOP);

        progressDetail = new JLabel();
        progressDetail.setHorizontalAlignment(SwingConstants.RIGHT);
        progressDetail.setVerticalAlignment(SwingConstants.TOP);

        MigLayout mig = new MigLayout();
        LC layoutConstraints = new LC();
        layoutConstraints.fillX();
        layoutConstraints.insets("8", "16", "8", "16");
        layoutConstraints.debug(0);
        mig.setLayoutConstraints(layoutConstraints);
        AC columnConstraints = new AC();
        columnConstraints.fill();
        mig.setColumnConstraints(columnConstraints);
        setLayout(mig);

        // Each component wraps, so the four stack in one column. fillX and the fill column
        // constraint stretch them to the panel width, less the 16 side insets.
        this.add(descriptionLabel, new CC().wrap());
        this.add(progressDescription, new CC().wrap());
        this.add(progressBar, new CC().wrap());
        this.add(progressDetail, new CC().wrap());
    }

    /**
     * Public method used to set the description text for this
     * progress panel.
     *
     * @param description The String message describing the
     * current activity being displayed to the user.
     */
    public void setDescription(final String description) {
        // The label text is set inside the posted Runnable, not on the calling thread.
        SwingHelper.runOnEdtLater(new Runnable() {
            public void run() {
                // The "<html>" prefix lets the JLabel render markup and wrap long text. Text that
                // already starts with the tag is used as is, so it is never wrapped twice. A null
                // description fails inside the Runnable, not in the caller.
                if (!description.startsWith("<html>")) {
                    descriptionLabel.setText("<html>" + description + "</html>");
                } else {
                    descriptionLabel.setText(description);
                }
            }
        });
    }

    /**
     * Public method used to set the value of the progress bar.
     *
     * @param progress The int value of progress.
     */
    public void setProgress(final int progress) {
        // This check runs on the calling thread, so -1 or 101 throws IllegalArgumentException at
        // once and nothing is posted.
        Preconditions.checkArgument(progress >= 0 && progress <= 100,
                "The progress value must be between 0 and 100.");
        SwingHelper.runOnEdtLater(new Runnable() {
            public void run() {
                // A value of 0 puts the bar back into indeterminate animation. Any value from 1 to
                // 100 shows a fixed fill, for example 40 fills 40% of the 0..100 range.
                progressBar.setIndeterminate(progress == 0);
                progressBar.setValue(progress);
            }
        });
    }

    /**
     * Public method used to set the progress description text for this
     * progress panel.
     *
     * @param description The String message describing the
     * current progress action being displayed to the user.
     */
    public void setProgressDescription(final String description) {
        SwingHelper.runOnEdtLater(new Runnable() {
            public void run() {
                progressDescription.setText(description);
            }
        });
    }

    /**
     * Public method used to set the progress detail text for this
     * progress panel.
     *
     * @param detail The String message describing the current
     * progress result, such as a percentage or count being displayed
     * to the user.
     */
    public void setProgressDetail(final String detail) {
        SwingHelper.runOnEdtLater(new Runnable() {
            public void run() {
                progressDetail.setText(detail);
            }
        });
    }
}
