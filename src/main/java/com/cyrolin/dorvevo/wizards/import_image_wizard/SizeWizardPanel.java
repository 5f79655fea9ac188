/*
 * Builds the wizard page that asks how large imported images will be shown and stores the choice
 * as the wizard property "imageSize". Three radio buttons in one ButtonGroup each call
 * sizeRadioAction with a code (1 small, 2 medium, 3 large), which maps that code to a SizeHint.
 * Medium is preselected on screen, but the property is written only when a button fires or when
 * the descriptor calls sizeRadioAction itself.
 */
package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.cyrolin.dorvevo.enumerations.SizeHint;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class SizeWizardPanel extends JPanel {
    private WizardPanelDescriptor panelDescriptor = null;
    private JPanel contentPanel;
    private JRadioButton small;
    private JRadioButton medium;
    private JRadioButton large;
    private ButtonGroup sizeButtonGroup;

    public SizeWizardPanel(WizardPanelDescriptor panelDescriptor) {
        this.panelDescriptor = panelDescriptor;
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        JLabel titleLabel = new JLabel("Select Displayed Size", SwingConstants.LEFT);
        titleLabel.setName("EWP.TitleLabel");
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 15f));
        titleLabel.setBorder(new SimpleLineBorder(0, 0, 1, 0, Color.lightGray));
        gbc = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
        add(titleLabel, gbc);

        contentPanel = getContentPanel();
        gbc = new GridBagConstraints(1, 2, 1, 1, 1.0, 0.9, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        add(contentPanel, gbc);
    }

    /**
     * Lays out a prompt row, the radio rows and an empty filler panel in one GridBagLayout column.
     * The weighty values 0.025, 0.1 and 0.825 give the filler most of the spare height, so the
     * controls sit near the top.
     */
    private JPanel getContentPanel() {
        JPanel mainContentPanel = new JPanel();
        mainContentPanel.setLayout(new GridBagLayout());

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout());
        JLabel label = new JLabel("What size will the images be when used?");
        labelPanel.add(label);
        GridBagConstraints constraints = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.025,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        mainContentPanel.add(labelPanel, constraints);

        JPanel radioPanel = new JPanel();
        // Four grid rows hold three buttons, so the bottom row stays empty.
        radioPanel.setLayout(new GridLayout(4, 1));
        sizeButtonGroup = new ButtonGroup();
        small = new JRadioButton("Small (A quarter of a page)");
        small.setName("IIWP3.SmallButton");
        small.setActionCommand("small");
        small.setSelected(false);
        small.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Stores the size only while this button is the selected one.
                if (small.isSelected()) {
                    sizeRadioAction(1);
                }
            }
        });
        medium = new JRadioButton("Medium (Half of a page)");
        medium.setName("IIPW3.MediumButton");
        medium.setActionCommand("medium");
        // Medium is selected only visually here; nothing is stored until an action fires or the
        // descriptor stores the default.
        medium.setSelected(true);
        medium.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (medium.isSelected()) {
                    sizeRadioAction(2);
                }
            }
        });
        large = new JRadioButton("Large (An entire page)");
        large.setName("IIPW3.LargeButton");
        large.setActionCommand("large");
        large.setSelected(false);
        large.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (large.isSelected()) {
                    sizeRadioAction(3);
                }
            }
        });
        // The group makes the three buttons mutually exclusive, so at most one is selected at a
        // time.
        sizeButtonGroup.add(small);
        sizeButtonGroup.add(medium);
        sizeButtonGroup.add(large);

        radioPanel.add(small);
        radioPanel.add(medium);
        radioPanel.add(large);
        constraints = new GridBagConstraints(1, 2, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        mainContentPanel.add(radioPanel, constraints);

        // Now to fill the rest of the space
        constraints = new GridBagConstraints(1, 3, 1, 1, 1.0, 0.825, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        mainContentPanel.add(new JPanel(), constraints);

        return mainContentPanel;
    }

    /**
     * Public so the descriptor can store the default; for example, sizeRadioAction(2) sets
     * "imageSize" to SizeHint.Medium. Codes other than 1 to 3 match no case and leave the property
     * unchanged.
     */
    public void sizeRadioAction(int selection) {
        switch (selection) {
            case 1:
                panelDescriptor.getWizard().setWizardProperty("imageSize", SizeHint.Small);
                break;
            case 2:
                panelDescriptor.getWizard().setWizardProperty("imageSize", SizeHint.Medium);
                break;
            case 3:
                panelDescriptor.getWizard().setWizardProperty("imageSize", SizeHint.Large);
                break;
        }
    }
}
