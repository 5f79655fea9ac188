/*
 * Shows a description and three mutually exclusive radio buttons for grade, homeroom-or-teacher
 * and staff flows, and converts between the selected button and a PortraitGroupCategory in both
 * directions. The constructor builds the body, which also creates the buttons, so every field is
 * set before either conversion method can run. The grade button starts selected.
 * CategoryPanelDescriptor reads getSelectedCategory when Next is pressed and stores the result in
 * the wizard property category_property.
 */
package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.enumerations.PortraitGroupCategory;
import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel to select which kind of portrait flow should be created.
 */
public class CategoryPanel extends WizardPanel {

    public static final String CATEGORY_PANEL_TITLE =
            "Select a Type of Portrait Flow";

    public static final String CATEGORY_PANEL_TEXT =
            "Select the type from the list below that " +
                    "describes the kind of portrait flow who wish to create.";

    public static final String CATEGORY_PANEL_FOOTER =
            "Click \"Next\" To Continue...";

    public static final String GRADE_CATEGORY_TEXT =
            "People Sorted by Grade";

    public static final String HOMEROOM_CATEGORY_TEXT =
            "People Sorted by Homeroom or Teacher";

    public static final String OTHER_CATEGORY_TEXT =
            "Teachers, Assistants, and Staff";

    /**
     * Makes the compiler happy.
     */
    private static final long serialVersionUID =
            7848366611706389479L;

    /**
     * Assigned by createBodyComponent, which the constructor calls, so these are non-null once the
     * panel exists.
     */
    private JLabel       descriptionLabel;
    private JRadioButton gradeButton;
    private JRadioButton homeroomButton;
    private JRadioButton otherButton;

    /**
     * Initializes the panel.
     */
    protected CategoryPanel() {
        super(CATEGORY_PANEL_TITLE, CATEGORY_PANEL_FOOTER);
        setBodyComponent(createBodyComponent());
    }

    /**
     * Selects the radio button that matches the given category.
     *
     * @param category    The category that should be selected.  This
     *                    panel only allows a certain types of flows to
     *                    be created.
     */
    protected void setSelectedCategory(PortraitGroupCategory category) {
        // Each button is set to whether it matches the category. Inside a ButtonGroup a
        // setSelected(false) call is ignored, so only the matching button's true call changes
        // anything. HOMEROOM selects the homeroom button and the group deselects grade. A null
        // category, or one with no button, leaves the previous choice in place.
        gradeButton.setSelected(
                PortraitGroupCategory.GRADE.equals(category));
        homeroomButton.setSelected(
                PortraitGroupCategory.HOMEROOM.equals(category));
        otherButton.setSelected(
                PortraitGroupCategory.USER_DEFINED.equals(category));
    }

    /**
     * Gets the category that is currently selected on this panel.
     *
     * @return null if none of the radio buttons are currently selected.
     */
    protected PortraitGroupCategory getSelectedCategory() {

        // Stays null only if no button is selected. Since grade is preselected and nothing here
        // clears the group, a category is found after construction.
        PortraitGroupCategory category = null;

        // The group allows one selection at a time, so at most one of these branches can match.
        if (gradeButton.isSelected()) {
            category = PortraitGroupCategory.GRADE;
        }
        else if (homeroomButton.isSelected()) {
            category = PortraitGroupCategory.HOMEROOM;
        }
        else if (otherButton.isSelected()) {
            category = PortraitGroupCategory.USER_DEFINED;
        }

        return(category);
    }

    /**
     * Gets the panel which displays the content of the body.
     */
    private JPanel createBodyComponent() {

        descriptionLabel = createBodyLabel(CATEGORY_PANEL_TEXT);

        gradeButton = new JRadioButton(GRADE_CATEGORY_TEXT);
        gradeButton.setSelected(true);

        homeroomButton = new JRadioButton(HOMEROOM_CATEGORY_TEXT);
        otherButton = new JRadioButton(OTHER_CATEGORY_TEXT);

        // The group makes the buttons exclusive: selecting one deselects the other two.
        ButtonGroup group = new ButtonGroup();
        group.add(gradeButton);
        group.add(homeroomButton);
        group.add(otherButton);

        JPanel categoryPanel = new JPanel();
        categoryPanel.setBorder(
                BorderFactory.createTitledBorder("Type of Portrait Flow")
                );

        // Three rows and one column stack the buttons vertically at equal height.
        categoryPanel.setLayout(new GridLayout(3, 1));
        categoryPanel.add(gradeButton);
        categoryPanel.add(homeroomButton);
        categoryPanel.add(otherButton);

        JPanel bodyComponent = new JPanel();
        bodyComponent.setLayout(new GridBagLayout());

        // fill BOTH with weightx 1 stretches each row to the full width. weighty stays 0 for the
        // first two rows, so they keep their preferred height.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;

        bodyComponent.add(descriptionLabel, gbc);

        gbc.gridy = 1;
        // Adds a 10 pixel gap above the category box; the inset also stays in effect for the
        // filler row added after it.
        gbc.insets = new Insets(10, 0, 0, 0);
        bodyComponent.add(categoryPanel, gbc);

        gbc.gridy = 2;
        // The empty filler panel takes all extra vertical space with weighty 1, which keeps the
        // label and buttons pinned to the top when the dialog grows.
        gbc.weighty = 1;
        bodyComponent.add(new JPanel(), gbc);

        return(bodyComponent);
    }
}
