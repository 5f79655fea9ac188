/*
 * Shows a grid of Boolean permissions keyed by user and container, with a note area that starts
 * hidden and Clear and Reset buttons underneath. setPermissions keeps its own copy of the table in
 * original before passing the caller's table to PermissionsTable. getPermissions reads the current
 * state back from PermissionsTable, and resetPermissions passes the stored copy back to it. The
 * note, the table and the buttons share one panel, and MigLayout collapses the note while
 * setMessage has hidden it.
 */
package com.cyrolin.dorvevo.dialog.booksettings;

import com.google.common.collect.TreeBasedTable;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.ui.PermissionsTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class AccountPermissionsPanel extends SettingsPanel {

    private final JLabel messageLabel;
    private final JPanel messagePanel;
    private final PermissionsTable permissionsTable;
    private final JButton clearButton;
    private final JButton resetButton;
    /**
     * Snapshot taken in setPermissions. It stays null until that method runs, so an earlier
     * resetPermissions passes null to the table.
     */
    private TreeBasedTable<User, BoxContainer, Boolean> original;

    public AccountPermissionsPanel(DorveVoResources resources) {
        super(resources);

        messageLabel = new JLabel();
        MigLayout messageLayout = new MigLayout();
        messageLayout.setLayoutConstraints(
                new LC().fillX().insetsAll("4"));
        messagePanel = new JPanel();
        messagePanel.setBorder(BorderFactory.createTitledBorder("Note"));
        messagePanel.setLayout(messageLayout);
        messagePanel.setVisible(false);
        messagePanel.add(messageLabel);

        permissionsTable = new PermissionsTable();

        MigLayout centralLayout = new MigLayout();
        // hideMode(2) gives the hidden note panel zero size and zero gaps, so the table moves up
        // to the top.
        centralLayout.setLayoutConstraints(
                new LC().fillX().insets("8", "16", "8", "16")
                        .hideMode(2));
        // Rows 0 (note) and 2 (buttons) get grow weight 0 and row 1 (table) gets weight 1, so only
        // the table takes extra height.
        centralLayout.setRowConstraints(new AC()
                .grow(0, 2, 0).grow(1, 1));
        setLayout(centralLayout);
        add(messagePanel, new CC().growX().wrap());
        add(permissionsTable, new CC().grow().wrap());

        MigLayout cl = new MigLayout();
        cl.setLayoutConstraints(new LC().fill().insets("0"));
        clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                permissionsTable.clearPermissions();
            }
        });
        resetButton = new JButton("Reset");
        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Calls the table's own reset, not this panel's resetPermissions, which restores
                // the copy held in original.
                permissionsTable.resetPermissions();
            }
        });
        JPanel cp = new JPanel();
        cp.setLayout(cl);
        cp.add(clearButton);
        cp.add(resetButton);

        add(cp, new CC().alignX("right"));
    }

    public TreeBasedTable<User, BoxContainer, Boolean> getPermissions() {
        return permissionsTable.permissions();
    }

    public void setPermissions(
            TreeBasedTable<User, BoxContainer, Boolean> permissions) {
        // TreeBasedTable.create copies the mappings, so later edits to the caller's table or to
        // the table component leave this snapshot unchanged.
        original = TreeBasedTable.create(permissions);
        permissionsTable.permissions(permissions);
    }

    public void resetPermissions() {
        permissionsTable.permissions(original);
    }

    public void clearPermissions() {
        permissionsTable.clearPermissions();
    }

    /**
     * A Swing container does not pass setEnabled on to its children, so the table and both buttons
     * are each set by hand.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        permissionsTable.setEnabled(enabled);
        clearButton.setEnabled(enabled);
        resetButton.setEnabled(enabled);
    }

    /**
     * A null message hides the note box, while an empty string keeps it visible with no text.
     */
    public void setMessage(String message) {
        messageLabel.setText(message);
        messagePanel.setVisible(message != null);
    }
}
