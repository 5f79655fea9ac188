/*
 * Builds a Swing wizard page: a header row with a bold title on the left and a step counter pushed
 * to the right, above a central area that holds one swappable component. The step counter shows
 * "current of expected" only while both numbers are known; otherwise its text is null. Title and
 * step setters change fields at once but pass the label update to SwingHelper.runOnEdtLater as a
 * Runnable. setCentralComponent changes the component tree directly on the calling thread. All
 * constructors are protected, so pages are built by subclasses.
 */
package com.cyrolin.dorvevo.wizards2;

import com.cyrolin.dorvevo.ui.GridBagConstraintsBuilder;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.ui.SwingHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WizardPanel extends JPanel {

    //  data
    private Integer currentStep;
    private Integer expectedSteps;
    
    //  components
    private JLabel titleLabel;
    private JLabel stepLabel;
    private JPanel centralSpacer;
    
    //  components    
    private JComponent centralComponent;

    //  full constructor
    protected WizardPanel(
            final String title, 
            final Integer currentStep, 
            final Integer expectedSteps,
            final Color titleFontColor,
            final Color titleBackgroundColor,
            final Color titleInnerBorderColor,
            final Color titleOuterBorderColor,
            final Color centralBackgroundColor) {

        //  data
        this.currentStep = currentStep;
        this.expectedSteps = expectedSteps;

        //  components
        titleLabel = new JLabel(title);
        titleLabel.setForeground(titleFontColor);
        // Keeps the label's current font family and only makes it bold at 20 points.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 20f));

        //  components
        stepLabel = new JLabel(createStepLabelText());

        //  title panel
        JPanel labelPanel = new JPanel();

        // With a null background color the header keeps its default opacity and background.
        if (titleBackgroundColor != null) {
            labelPanel.setOpaque(true);
            labelPanel.setBackground(titleBackgroundColor);
        }

        // The outer border, from titleOuterBorderColor, wraps the inner one from
        // titleInnerBorderColor.
        labelPanel.setBorder(BorderFactory.createCompoundBorder(
                new SimpleLineBorder(0, 0, 1, 0, titleOuterBorderColor),
                new SimpleLineBorder(0, 0, 1, 0, titleInnerBorderColor)));
        labelPanel.setLayout(new GridBagLayout());
        labelPanel.add(titleLabel, new GridBagConstraintsBuilder()
                .setAnchor(GridBagConstraints.SOUTHWEST)
                .setWeightX(0.0)
                .setInsets(new Insets(12, 12, 12, 0))
                .build());
        // The glue in column 1 is the only cell with weight, so it takes all spare width and
        // pushes the step label to the right edge.
        labelPanel.add(Box.createHorizontalGlue(), new GridBagConstraintsBuilder()
                .setGridX(1)
                .setFill(GridBagConstraints.HORIZONTAL)
                .setWeightX(1.0)
                .build());
        labelPanel.add(stepLabel, new GridBagConstraintsBuilder()
                .setGridX(2)
                .setAnchor(GridBagConstraints.SOUTHWEST)
                .setWeightX(0.0)
                .setInsets(new Insets(8, 0, 16, 16))
                .build());
        
        // Holds the page's central component in its CENTER slot.
        centralSpacer = new JPanel();
        centralSpacer.setBackground(centralBackgroundColor);
        centralSpacer.setLayout(new BorderLayout());

        //  layout
        super.setLayout(new BorderLayout());
        super.add(labelPanel, BorderLayout.NORTH);
        super.add(centralSpacer, BorderLayout.CENTER);
    }

    protected WizardPanel(String title) {
        // Both step numbers are null here, so the step label starts with null text. The arguments
        // fill the full constructor in its order: no title font color, a white header background,
        // a gray inner border, a white outer border and no central background.
        this(title, null, null, null, Color.WHITE, Color.GRAY, Color.WHITE, null);
    }

    protected WizardPanel(String title, int currentStep, int totalSteps) {
        // For example, 2 and 5 make the step label read "2 of 5".
        this(title, Integer.valueOf(currentStep), Integer.valueOf(totalSteps), null, Color.WHITE, Color.GRAY, Color.WHITE, null);
    }

    protected void setTitle(final String title) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                titleLabel.setText(title);
            }
        });
    }
    
    protected void setCurrentStep(final Integer currentStep) {
        // The field is written now, and the label text is built later when the Runnable runs, so
        // it uses whatever both step fields hold at that time.
        this.currentStep = currentStep;
        updateStepLabelText();
    }
    
    protected void setExpectedSteps(final Integer expectedSteps) {
        this.expectedSteps = expectedSteps;
        updateStepLabelText();
    }
    
    protected void setCentralComponent(JComponent component) {
        // Removing the old component first keeps at most one component in the center. Passing null
        // just clears the area.
        if (centralComponent != null) {
            centralSpacer.remove(centralComponent);
        }
        
        centralComponent = component;
        
        if (centralComponent != null) {
            centralSpacer.add(component, BorderLayout.CENTER);
        }
        
        // Re-lays out the central area so the swapped component shows.
        centralSpacer.validate();
    }
    
    private void updateStepLabelText() {
        SwingHelper.runOnEdtLater(new Runnable() {
            public void run() {
                stepLabel.setText(createStepLabelText());
            }
        });
    }
    
    private String createStepLabelText() {
        String stepLabelText = null;

        // Both numbers are needed. With currentStep 3 and expectedSteps null the text is null and
        // the label shows nothing.
        if (currentStep != null && expectedSteps != null) {
            stepLabelText = currentStep+" of "+expectedSteps;
        }

        return stepLabelText;
    }
}
