/*
 * Shows a modal dialog where the user picks which unused images to delete, narrowed by picture
 * role (shown as a tab) and by tag group, then confirms or cancels. The caller passes a map from
 * role to tags. Its keys decide which tab entries follow ALL, and its values fill the group list
 * whenever a tab is chosen. Choosing a tab rebuilds the group box through individualTabSelected,
 * and the Delete button asks for a second confirmation before marking the dialog as not cancelled.
 * Once the modal display returns, the caller reads getWasCancelled, then getRole and getTag, where
 * null from either stands for ALL.
 */
package com.cyrolin.dorvevo.dialog;

import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.resources.Tag;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The constructor passes true for modal, so showing the dialog blocks the caller until it is
 * hidden or disposed.
 */
public class DeleteUnusedImagesDialog extends JDialog
{

    /**
     * Each label is both a displayed combo entry and the string compared back in the tab listener,
     * initGroups and getRole, so a label maps to the same PictureRole in all three places.
     */
    public static final String ALL = "All";
    public static final String CANDIDS = "Candids";
    public static final String CLIPART = "Clipart";
    public static final String BACKGROUND = "Backgrounds";
    public static final String COVER_BACKGROUND = "Backgrounds For Covers";
    public static final String SPREAD_BACKGROUND = "Backgrounds For Two Page Spreads";

    /**
     * Starts true and turns false only after a confirmed Delete, so pressing Cancel or closing the
     * window leaves it true.
     */
    private boolean cancelled;

    private JLabel roleLabel;
    private JLabel tagLabel;

    private JComboBox roleComboBox;
    private JComboBox tagComboBox;

    private JButton deleteButton;
    private JButton cancelButton;

    /**
     * The role-to-tags map is kept as the same object the caller passed. Only its keys become
     * tabs, and its tag lists are read again each time a tab is picked and each time getTag runs.
     */
    private Map<PictureRole, List<Tag>> groups;

    /**
     * Creates a new DeleteUnusedImagesDialog
     */
    public DeleteUnusedImagesDialog(Frame parent, Map<PictureRole, List<Tag>> groups)
    {
        super(parent, true);
        this.groups = groups;
        cancelled = true;
        // initComponents must run first because initGroups appends to the roleComboBox it creates.
        initComponents();
        initGroups();
    }

    private void initComponents()
    {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Delete Unused Images");
        setModal(true);
        setMinimumSize(new Dimension(328, 156));
        setResizable(true);

        Container pane = getContentPane();

        pane.setLayout(new GridBagLayout());

        JPanel deletePanel = new JPanel();
        deletePanel.setLayout(new GridBagLayout());
        deletePanel.setBorder(BorderFactory.createTitledBorder("Delete"));
        roleLabel = new JLabel("Tab: ");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        deletePanel.add(roleLabel, gridBagConstraints);
        roleComboBox = new JComboBox();
        roleComboBox.addItem(ALL);
        // The listener is attached after this selection, and later appends do not change the
        // selection, so building the box fires no tab change. The group box therefore holds only
        // ALL until the user picks a tab.
        roleComboBox.setSelectedItem(ALL);
        roleComboBox.setName("NBD.TabComboBox");
        roleComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Check for selected tab
                String selected = (String) roleComboBox.getSelectedItem();
                // Null stands for the ALL entry, and any label not matched below also falls
                // through to null.
                PictureRole role = null;

                // Set role
                if (selected.equals(CANDIDS))
                    role = PictureRole.Candid;
                else if (selected.equals(CLIPART))
                    role = PictureRole.Clipart;
                else if (selected.equals(BACKGROUND))
                    role = PictureRole.PageBackground;
                else if (selected.equals(COVER_BACKGROUND))
                    role = PictureRole.CoverBackground;
                else if (selected.equals(SPREAD_BACKGROUND))
                    role = PictureRole.TwoPageBackground;
                else
                    role = null;

                individualTabSelected(role);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        deletePanel.add(roleComboBox, gridBagConstraints);
        tagLabel = new JLabel("Group: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        deletePanel.add(tagLabel, gridBagConstraints);
        tagComboBox = new JComboBox();
        
        // This local list shadows the groups field and only ever holds ALL, so the loop adds that
        // single entry.
        List<String> groups = new LinkedList<String>();
        groups.add(ALL);
        for (String group : groups) {
            tagComboBox.addItem(group);
        }
        tagComboBox.setSelectedItem(ALL);
        tagComboBox.setName("NBD.GroupComboBox");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        deletePanel.add(tagComboBox, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(deletePanel, gridBagConstraints);

        JPanel ButtonPanel = new JPanel();
        ButtonPanel.setLayout(new GridBagLayout());
        deleteButton = new JButton("Delete");
        deleteButton.setName("NBD.OKButton");
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               deleteButtonSelected();
            }
        });
        cancelButton = new JButton("Cancel");
        cancelButton.setName("NBD.CancelButton");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonSelected();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(4, 9, 9, 0);
        ButtonPanel.add(deleteButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(4, 9, 9, 18);
        ButtonPanel.add(cancelButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // GridBagLayout gives empty rows no height, so gridy 4 still places the buttons directly
        // under the delete panel in row 1.
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        getContentPane().add(ButtonPanel, gridBagConstraints);

        pack();
        // A null argument centers the dialog on the screen rather than over the parent frame.
        setLocationRelativeTo(null);
    }
    
    private void initGroups() {
        // Tabs appear after ALL in the map's key iteration order. A role outside these five cases
        // gets no tab, and since map keys are unique each role yields at most one entry.
        for(PictureRole role : groups.keySet()) {
            switch(role) {
                case Candid:
                    roleComboBox.addItem(CANDIDS);
                    break;
                case Clipart:
                    roleComboBox.addItem(CLIPART);
                    break;
                case PageBackground:
                    roleComboBox.addItem(BACKGROUND);
                    break;
                case CoverBackground:
                    roleComboBox.addItem(COVER_BACKGROUND);
                    break;
                case TwoPageBackground:
                    roleComboBox.addItem(SPREAD_BACKGROUND);
                    break;
            }
        }
    }
    
    private void deleteButtonSelected() {
        // The null parent centers the confirmation on screen. Answering No or closing it leaves
        // this dialog open with its selections unchanged.
        int ans = JOptionPane.showConfirmDialog(null,
                "<html><b>Notice: </b>Removing unused images is permanent and cannot be undone!<br><br>"
                + "Are you sure you wish to delete unused images?</html>",
                "Confirm Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (ans == JOptionPane.YES_OPTION) {
            if(deleteButton.isEnabled()) {
                // Hiding the dialog releases the caller blocked in the modal show. The combo
                // selections remain readable after dispose, so the caller can still query them.
                cancelled = false;
                setVisible(false);
                dispose();
            }
        }
    }
    
    private void cancelButtonSelected() {
        // Same exit as a confirmed delete but with cancelled set, so the caller can ignore the
        // selections.
        cancelled = true;
        setVisible(false);
        dispose();
    }

    private void individualTabSelected(PictureRole role)
    {
        // Clearing the box and re-adding ALL puts the sentinel back in first place each time. No
        // listener sits on this box, so the rebuild triggers nothing else.
        tagComboBox.removeAllItems();
        tagComboBox.addItem(ALL);
        
        // Check for all tabs
        if(role == null) {
            // Create string tag list
            List<String> sTags = new LinkedList<String>();
            
            // Loop through roles
            for(PictureRole pRole : groups.keySet()) {
                // Loop through tags in role
                for(Tag tag : groups.get(pRole)) {
                    // Check if tag is in list
                    if(sTags.contains(tag.getName()) == false) {
                        // Names are deduplicated by text, so tags from different roles that share
                        // a name collapse into one entry.
                        sTags.add(tag.getName());
                    }
                }
            }
            
            // Sort string tags
            Collections.sort(sTags);
            
            // Add sorted groups to tagComboBox
            for(String sTag : sTags) {
                // Example: Candid tags Sports, Band and Clipart tags Band, Art collect as Sports,
                // Band, Art. Sorting by String order (uppercase before lowercase) gives the box
                // All, Art, Band, Sports.
                tagComboBox.addItem(sTag);
            }
        }
        else {
            // Add role group list to tagComboBox
            for(Tag tag : groups.get(role)) {
                // A single tab keeps its list order unsorted and repeats a name if the list holds
                // it twice. The role is always a map key here because only keys become tabs.
                tagComboBox.addItem(tag.getName());
            }
        }
        
        // Resetting to ALL means every tab change drops any earlier group choice.
        tagComboBox.setSelectedItem(ALL);
    }
    
    public PictureRole getRole()
    {
        PictureRole role = null;
        String sRole = (String) roleComboBox.getSelectedItem();
        
        // ALL, or any label not listed, yields null, which getTag reads as all tabs.
        if(((String)roleComboBox.getSelectedItem()).equals(ALL) == false) {
            if(sRole.equals(CANDIDS))
                role = PictureRole.Candid;
            else if(sRole.equals(CLIPART))
                role = PictureRole.Clipart;
            else if(sRole.equals(BACKGROUND))
                role = PictureRole.PageBackground;
            else if(sRole.equals(COVER_BACKGROUND))
                role = PictureRole.CoverBackground;
            else if(sRole.equals(SPREAD_BACKGROUND))
                role = PictureRole.TwoPageBackground;
        }
        
        return role;
    }
    
    /**
     * Returns null when ALL is selected. Otherwise returns the first tag in the selected role's
     * list whose name equals the selection, or in the lists of every role when the tab is ALL.
     */
    public Tag getTag()
    {
        Tag tag = null;
        
        // A tag whose name equals ALL is never searched for, so selecting it returns null just
        // like the ALL entry.
        if(((String)tagComboBox.getSelectedItem()).equals(ALL) == false) {
            // This lookup is replaced just below when the tab is ALL.
            List<Tag> tags = groups.get(getRole());
            if(getRole() == null) {
                tags = new LinkedList<Tag>();
                // Lists are joined in the map's value order, so a name shared by several roles
                // resolves to the tag of the first role iterated.
                for(List<Tag> roleTags : groups.values()) {
                    tags.addAll(roleTags);
                }
            }
            for(Tag t : tags) {
                if(t.getName().equals((String)tagComboBox.getSelectedItem())) {
                    tag = t;
                    break;
                }
            }
        }
        
        return tag;
    }
    
    public boolean getWasCancelled()
    {
        // Closing via the window frame disposes the dialog without touching the flag, so it still
        // reads true.
        return cancelled;
    }
}
