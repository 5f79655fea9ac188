/*
 * A wizard panel that shows a description above a progress label, a progress bar running from 0 to
 * 100 and a right-aligned detail label. Each constructor builds the central component once, and
 * that step assigns the four component fields. Every setter hands its change to
 * SwingHelper.runOnEdtLater rather than touching the components directly. A progress of 0 puts the
 * bar into indeterminate mode, and any other value shows a determinate amount.
 */
package com.cyrolin.dorvevo.wizards2;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.ui.SwingHelper;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ProgressPanel extends WizardPanel {
    private JLabel descriptionLabel;
    private JProgressBar progressBar;
    private JLabel progressDescription;
    private JLabel progressDetail;

    public ProgressPanel(final String title, final String description) {
        super(title);
        // A null background makes the central JPanel inherit its parent's background.
        super.setCentralComponent(createCentralComponent(description, null));
    }

    protected ProgressPanel(final String title, final String description,
                            final Color titleFontColor, final Color titleBackgroundColor,
                            final Color titleInnerBorderColor, final Color titleOuterBorderColor,
                            final Color centralBackgroundColor) {
        super(title, null, null, titleFontColor, titleBackgroundColor, titleInnerBorderColor, titleOuterBorderColor, centralBackgroundColor);

        super.setCentralComponent(createCentralComponent(description, centralBackgroundColor));
    }

    @Override
    public void setTitle(final String title) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                // The qualified super is needed because a plain super inside the anonymous
                // Runnable would refer to its own Object superclass, not WizardPanel.
                ProgressPanel.super.setTitle(title);
            }
        });
    }

    public void setDescription(final String description) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                ProgressPanel.this.descriptionLabel.setText(description);
            }
        });
    }

    public void setProgress(final int progress) {
        // The range check runs on the caller's thread before anything is queued, so a value such
        // as 101 throws IllegalArgumentException straight to the caller.
        Preconditions.checkArgument(progress >= 0 && progress <= 100, "The progress value must be between 0 and 100.");
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                // For example, setProgress(0) shows the indeterminate animation, while
                // setProgress(40) turns it off and fills 40 of the 100 units.
                ProgressPanel.this.progressBar.setIndeterminate(progress == 0);
                ProgressPanel.this.progressBar.setValue(progress);
            }
        });
    }

    public void setProgressDescription(final String description) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                ProgressPanel.this.progressDescription.setText(description);
            }
        });
    }

    public void setProgressDetail(final String detail) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                ProgressPanel.this.progressDetail.setText(detail);
            }
        });
    }

    /**
     * The description must not be null, because startsWith is called on it.
     */
    private JComponent createCentralComponent(String description, Color backgroundColor) {
        // Wrap the description in html tags unless the caller already did so,
        // so that the label wraps long text.
        if (!description.startsWith("<html>")) {
            description = "<html>" + description + "</html>";
        }

        // Define the central panel layout, which is divided into 4 rows.
        MigLayout mig = new MigLayout();
        // fillX and the single filled column stretch every row to the panel width, with insets of
        // 8 top, 16 left, 8 bottom and 16 right.
        mig.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").debug(0));
        mig.setColumnConstraints(new AC().fill());

        descriptionLabel = new JLabel(description);
        descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        descriptionLabel.setVerticalAlignment(SwingConstants.TOP);

        progressBar = new JProgressBar();
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        // The bar starts indeterminate until the first nonzero setProgress call.
        progressBar.setIndeterminate(true);

        progressDescription = new JLabel();
        progressDescription.setVerticalAlignment(SwingConstants.TOP);

        progressDetail = new JLabel();
        progressDetail.setHorizontalAlignment(SwingConstants.RIGHT);
        progressDetail.setVerticalAlignment(SwingConstants.TOP);

        JPanel panel = new JPanel();
        panel.setBackground(backgroundColor);

        // Lay out the components with MigLayout, one per row.
        panel.setLayout(mig);
        // Each wrap ends a row, giving top-down order: description, progress label, bar, detail.
        // The 16-unit gap sets the description apart from the progress rows.
        panel.add(descriptionLabel, new CC().gapBottom("16").wrap());
        panel.add(progressDescription, new CC().wrap());
        panel.add(progressBar, new CC().wrap());
        panel.add(progressDetail, new CC().wrap());

        return panel;
    }
}
