package com.cyrolin.dorvevo.dialog;

import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.TagCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Presents a folder selection and a template
 * name field to save a template to the 
 * DataStore.
 * 
 */
public class TemplateSaveDialog extends JDialog implements ActionListener {

    private DataStore dataStore = null;
    private AttachmentManager manager = null;

    private List<Box> boxList = null;
    private PageSize pageSize = null;
    private ResourceHandle background = null;

    private JComboBox folderCombo = null;
    private JTextField nameField = null;

    private JButton saveButton = null;
    private JButton cancelButton = null;

    private static final String Save = "save";
    private static final String Cancel = "cancel";

    /**
     * Creates the dialog for saving a template to the DataStore.
     * <p>
     * If the DataStore, boxList or pageSize is <code>null</code>
     * then the template will not be saved to the DataStore.
     *
     * @param owner The parent frame of this dialog.
     * @param dataStore Database.
     * @param manager The attachment manager that provides the means
     *      to list the template folders.
     * @param boxList List of boxes of template.
     * @param pageSize Page size.
     * @param background Background of the template.
     */
    public TemplateSaveDialog(Frame owner, DataStore dataStore, AttachmentManager manager,
            List<Box> boxList, PageSize pageSize, ResourceHandle background) {

        super(owner);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        setTitle("Save Page As Template");

        // Must run before createDialog(), which reads dataStore and manager to fill the folder
        // list.
        createLayoutData(dataStore, manager, boxList, pageSize, background);

        createDialog();

        pack();

        // Centres on the owner after pack() so the real dialog size is known. An 800-wide owner at
        // x 100 with a 300-wide dialog gives x = 100 + 250 = 350. Without an owner the default
        // location is kept.
        if (owner != null) {
            Dimension ownerSize = owner.getSize();
            int locX = Math.round((ownerSize.width - this.getSize().width) / 2) + owner.getLocation().x;
            int locY = Math.round((ownerSize.height - this.getSize().height) / 2) + owner.getLocation().y;
            setLocation(locX, locY);
        }
    }

    /**
     * Creates a handle for the new template,
     * then creates a template, and saves
     * the template to the DataStore. 
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String actionCmd = event.getActionCommand();

        if (actionCmd.equals(Save)) {

            // Catch NullPointerExceptions as well.
            if (dataStore == null || boxList == null || pageSize == null) {
                // Reached when the constructor got a null store, box list or page size. The click
                // is then ignored and the dialog stays open.
                return;
            }

            Tag layoutFolder = (Tag) folderCombo.getSelectedItem();
            String layoutName = nameField.getText();

            // An empty name does nothing and leaves the dialog open for another try.
            if (layoutName.length() > 0) {

                // Check the length of the title, trucate if necessary.
                if (layoutName.length() > 128) {
                    // A 200-character name keeps only its first 128 characters.
                    layoutName = layoutName.substring(0, 128);
                }

                // Create the template with a new ResourceHandle.
                Template template = new Template(
                        new ResourceHandle(dataStore.getHandle(), UUID.randomUUID()),
                        layoutName, pageSize, boxList, background);

                // Add the template to the DataStore.
                template = dataStore.put(template);

                // Add the relationship with the selected folder and this template.
                dataStore.putRelation(template, layoutFolder);

                // All done.
                setVisible(false);
            }
        }
        else if (actionCmd.equals(Cancel)) {

            // Like Save, this only hides the dialog; DISPOSE_ON_CLOSE applies only to the window
            // close button.
            setVisible(false);
        }
    }

    /**
     * Stores the data needed for saving a template layout.
     * <p>
     * If the DataStore, boxList or pageSize is <code>null</code>
     * nothing is stored and the template will not be saved to the DataStore.
     *
     * @param dataStore Database.
     * @param manager The attachment manager.
     * @param boxList List of boxes of template.
     * @param pageSize Page size.
     * @param background Background of the template.
     */
    private void createLayoutData(DataStore dataStore, AttachmentManager manager,
            List<Box> boxList, PageSize pageSize,
            ResourceHandle background) {

        // Null data check.  Catch top level invocation's NPEs.
        if (dataStore != null && boxList != null && pageSize != null) {
            // All or nothing: if any of the three required values is null, every field stays null,
            // manager included, and that disables both the folder list and saving. manager and
            // background may themselves be null here.
            this.dataStore = dataStore;
            this.manager = manager;
            this.boxList = boxList;
            this.pageSize = pageSize;
            this.background = background;
        }
    }

    /**
     * Creates the dialog.
     */
    private void createDialog() {

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        JLabel titleLabel = new JLabel("<html>Select a folder and a name for the new template.<html>");

        javax.swing.Box centerBox = javax.swing.Box.createVerticalBox();
        javax.swing.Box topBox = javax.swing.Box.createHorizontalBox();
        javax.swing.Box bottomBox = javax.swing.Box.createHorizontalBox();

        folderCombo = new JComboBox();
        folderCombo.setName("TSD.FolderCombo");
        folderCombo.setRenderer(new TagCellRenderer());

        // manager is stored only together with dataStore, and listTags is called on it here, so a
        // non-null store needs a non-null manager.
        if (dataStore != null) {

            // Add the template tags.
            List<Tag> tagList = manager.listTags(dataStore.getHandle(), "Template");
            for (Tag tag : tagList) {
                folderCombo.addItem(tag);
            }

            // Select 'Default'. The combo holds tags, so the tag is found by its name.
            for (Tag tag : tagList) {
                if (tag.getName().equals("Default")) {
                    folderCombo.setSelectedItem(tag);
                }
            }
        }

        topBox.add(new JLabel("Folder:"));
        topBox.add(javax.swing.Box.createHorizontalStrut(10));
        topBox.add(folderCombo);

        nameField = new JTextField();
        nameField.setName("TSD.NameField");
        // The height is pinned to the preferred height so the box layout cannot stretch the field
        // vertically, while the width may grow freely.
        nameField.setMinimumSize(
                new Dimension(1, nameField.getPreferredSize().height));
        nameField.setMaximumSize(
                new Dimension(Integer.MAX_VALUE, nameField.getPreferredSize().height));

        bottomBox.add(new JLabel("Name:"));
        bottomBox.add(javax.swing.Box.createHorizontalStrut(10));
        bottomBox.add(nameField);

        centerBox.add(javax.swing.Box.createVerticalStrut(10));
        centerBox.add(topBox);
        centerBox.add(javax.swing.Box.createVerticalStrut(10));
        centerBox.add(bottomBox);
        centerBox.add(javax.swing.Box.createVerticalStrut(10));
        // The glue takes any spare height so the rows stay at the top.
        centerBox.add(javax.swing.Box.createVerticalGlue());

        javax.swing.Box buttonBox = javax.swing.Box.createHorizontalBox();

        saveButton = new JButton("Save");
        saveButton.setName("TSD.SaveButton");
        saveButton.setActionCommand(Save);
        saveButton.addActionListener(this);

        cancelButton = new JButton("Cancel");
        cancelButton.setName("TSD.CancelButton");
        cancelButton.setActionCommand(Cancel);
        cancelButton.addActionListener(this);

        buttonBox.add(javax.swing.Box.createHorizontalGlue());
        buttonBox.add(saveButton);
        buttonBox.add(javax.swing.Box.createHorizontalStrut(10));
        buttonBox.add(cancelButton);

        contentPanel.add(titleLabel, BorderLayout.NORTH);
        contentPanel.add(centerBox, BorderLayout.CENTER);
        contentPanel.add(buttonBox, BorderLayout.SOUTH);

        super.setContentPane(contentPanel);
    }

    /**
     * Utility method to directly create and run an instance.
     * @param args Unused
     */
    public static void main(String[] args) {
        // With every argument null, the dialog shows an empty folder list and Save does nothing.
        JDialog dialog = new TemplateSaveDialog(null, null,
                null, null, null, null);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }
}
