package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.comparison.NamedResourceComparator;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.ui.TagCellRenderer;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Wizard step for choosing or creating the group (a Tag) for the imported images. The choice is
 * written to the wizard property "imageGroup".
 */
public class GroupWizardPanel extends JPanel {
    // Private data members
    private WizardPanelDescriptor panelDescriptor = null;
    private JPanel contentPanel;
    /**
     * Every item must be a Tag, because addNewGroup casts each one when checking for duplicates.
     */
    private JComboBox tabCombo;

    // GUI components
    private PictureRole type;
    private JTextField groupNameField;
    private JButton newGroupButton;
    private JButton newGroupConfirmButton;
    private JButton newGroupCancelButton;
    private DorveVoResources resources;

    /**
     * Create a new GroupWizardPanel
     * 
     * @param panelDescriptor The descriptor for this panel
     */
    public GroupWizardPanel(WizardPanelDescriptor panelDescriptor) {
        this.panelDescriptor = panelDescriptor;
        resources = new DorveVoResources();

        // Init GUI
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Setup title label
        JLabel titleLabel = new JLabel("Select Group", JLabel.LEFT);
        titleLabel.setName("EWP.TitleLabel");
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 15.0f));
        titleLabel.setBorder(new SimpleLineBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
        gbc = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
        add(titleLabel, gbc);

        // Create the content panel
        contentPanel = getContentPanel();
        gbc = new GridBagConstraints(1, 2, 1, 1, 1.0, 0.9, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        add(contentPanel, gbc);
    }

    private JPanel getContentPanel() {
        JPanel mainContentPanel = new JPanel();
        mainContentPanel.setLayout(new GridBagLayout());

        // Create the text label
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout());
        JLabel label = new JLabel("What group should these images be part of?");
        labelPanel.add(label);
        GridBagConstraints constraints = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.025, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        mainContentPanel.add(labelPanel, constraints);

        // Create the combo box panel
        JPanel comboPanel = new JPanel();
        comboPanel.setLayout(new GridBagLayout());

        // Create the combo box
        tabCombo = new JComboBox();
        tabCombo.setRenderer(new TagCellRenderer());
        // JComboBox also fires this action when its items are cleared or the first item is added.
        // So "imageGroup" follows repopulation, not only user picks.
        tabCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                groupComboAction(evt);
            }
        });
        constraints = new GridBagConstraints(1, 1, 1, 1, 0.85, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0);
        comboPanel.add(tabCombo, constraints);

        // Create the "new group" button
        Icon newGroupIcon = resources.getIcon(DorveVoResources.DorveVoIcon.New, DorveVoResources.IconSize.Small);
        newGroupButton = new JButton(newGroupIcon);
        newGroupButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showNewGroup();
            }
        });
        constraints = new GridBagConstraints(2, 1, 1, 1, 0.15, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
        comboPanel.add(newGroupButton, constraints);

        // Add the combo panel to the main panel
        constraints = new GridBagConstraints(1, 2, 1, 1, 1.0, 0.1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        mainContentPanel.add(comboPanel, constraints);

        // Create the new group panel
        JPanel newGroupPanel = new JPanel();
        newGroupPanel.setLayout(new GridBagLayout());

        // Create the group name field
        groupNameField = new JTextField(15);
        groupNameField.setVisible(false);
        constraints = new GridBagConstraints(1, 1, 1, 1, 0.7, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0);
        newGroupPanel.add(groupNameField, constraints);

        // Create the "submit" button
        newGroupConfirmButton = new JButton("Submit");
        newGroupConfirmButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addNewGroup();
            }
        });
        newGroupConfirmButton.setVisible(false);
        constraints = new GridBagConstraints(2, 1, 1, 1, 0.15, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
        newGroupPanel.add(newGroupConfirmButton, constraints);

        // Create the "cancel" button
        newGroupCancelButton = new JButton("Cancel");
        newGroupCancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                hideNewGroup();
            }
        });
        newGroupCancelButton.setVisible(false);
        constraints = new GridBagConstraints(3, 1, 1, 1, 0.15, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
        newGroupPanel.add(newGroupCancelButton, constraints);

        // Add the new group panel to the main panel
        constraints = new GridBagConstraints(1, 3, 1, 1, 1.0, 0.1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        mainContentPanel.add(newGroupPanel, constraints);

        // Blank panel for formatting
        constraints = new GridBagConstraints(1, 4, 1, 1, 1.0, 0.775, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        mainContentPanel.add(new JPanel(), constraints);

        return mainContentPanel;
    }

    /**
     * Gets the image type
     *
     * @return Returns the image type
     */
    public PictureRole getType() {
        return type;
    }

    /**
     * Sets the image type
     *
     * @param newType The new image type to set
     */
    public void setType(PictureRole newType) {
        type = newType;
        // Rebuilds the combo each time the type is set. A group added with addNewGroup but not
        // returned by listTags drops out of the list.
        populateTabPanel();
    }

    /*
     * Populates the tab panel
     */
    private void populateTabPanel() {
        // Clear the combo box and get the data store
        tabCombo.removeAllItems();
        // The list is built from the wizard's "imageType" property, not from the type field.
        DataStore dataStore = (DataStore) panelDescriptor.getWizard().getWizardProperty("dataStore");

        // Get the tags for the current image type
        AttachmentManager attachmentManager = (AttachmentManager) panelDescriptor.getWizard().getWizardProperty("attachmentManager");
        PictureRole role = (PictureRole) panelDescriptor.getWizard().getWizardProperty("imageType");
        // Tags are looked up by the role's enum constant name.
        List<Tag> tagList = attachmentManager.listTags(dataStore.getHandle(), role.name());
        // The list is sorted in place before it fills the combo, so groups appear in
        // NamedResourceComparator order.
        Collections.sort(tagList, new NamedResourceComparator());
        for (Tag tag : tagList) {
            tabCombo.addItem(tag);
        }
    }

    /*
     * WHen the user chooses a group, update the controller
     */
    private void groupComboAction(java.awt.event.ActionEvent evt) {
        if (tabCombo.getSelectedItem() == null) {
            // Reached when the selection is cleared, for example by removeAllItems during
            // repopulation.
            tabCombo.setSelectedItem("Default");
            return;
        }

        // Stores the selected Tag. It replaces the "Default" Tag that the wizard seeds this
        // property with.
        panelDescriptor.getWizard().setWizardProperty("imageGroup", tabCombo.getSelectedItem());
    }

    /*
     * Adds a new group
     */
    private void addNewGroup() {
        // Add the group only if it doesn't already exist
        String groupName = groupNameField.getText();
        int num = tabCombo.getItemCount();
        boolean isAlreadyAGroup = false;
        // The match is exact and case-sensitive. "Family" and "family" count as different groups.
        for (int i = 0; i < num; i++) {
            if (groupName.equals(((Tag) tabCombo.getItemAt(i)).getName())) {
                isAlreadyAGroup = true;
            }
        }

        // If the group name is empty or not valid, don't add the group
        if (!isAlreadyAGroup && groupName != null && groupName.length() > 0) {
            // Create the new tag
            DataStore dataStore = (DataStore) panelDescriptor.getWizard().getWizardProperty("dataStore");
            // The new Tag gets a fresh random id under the current data store. It lives only in
            // the combo box here.
            Tag newTag = new Tag(new ResourceHandle(dataStore.getHandle(), UUID.randomUUID()), groupName);
            tabCombo.addItem(newTag);
            // num was taken before the append, so it is the index of the new item. Selecting it
            // fires the action listener, which updates "imageGroup".
            tabCombo.setSelectedIndex(num);
        }

        hideNewGroup();
        groupNameField.setText("");
    }

    /*
     * Shows the new group fields
     */
    private void showNewGroup() {
        // The combo and the new-group button stay disabled while a name is typed, until Submit or
        // Cancel restores them.
        tabCombo.setEnabled(false);
        newGroupButton.setEnabled(false);
        groupNameField.setVisible(true);
        newGroupConfirmButton.setVisible(true);
        newGroupCancelButton.setVisible(true);
    }

    /*
     * Hides the new group fields
     */
    private void hideNewGroup() {
        tabCombo.setEnabled(true);
        newGroupButton.setEnabled(true);
        groupNameField.setVisible(false);
        newGroupConfirmButton.setVisible(false);
        newGroupCancelButton.setVisible(false);
        groupNameField.setText("");
    }
}
