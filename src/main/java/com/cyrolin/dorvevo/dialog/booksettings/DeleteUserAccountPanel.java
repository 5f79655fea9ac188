/*
 * Shows a read-only confirmation form for deleting a user account, with account, contact and
 * permission sections stacked above Cancel and Delete User buttons. Every text field and checkbox
 * is disabled, so the buttons are the only working inputs. setAccount fills the form from a User
 * and its DataStorePermissions, and displayMessage shows a red message above the fields. reset
 * clears what setAccount and displayMessage set. All three pass their Swing changes to
 * SwingHelper.runOnEdtLater rather than changing components directly.
 */
package com.cyrolin.dorvevo.dialog.booksettings;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.ui.SwingHelper;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class DeleteUserAccountPanel extends SettingsPanel {

    /**
     * Action commands that mark which of the two buttons fired.
     */
    public final static String DELETE_USER = DeleteUserAccountPanel.class.getName() + ".deleteUser";
    public final static String CANCEL_DELETE_USER = DeleteUserAccountPanel.class.getName() + ".cancelDeleteUser";

    private JPanel accountPanel;
    private JLabel messageLabel = new JLabel();
    private JLabel usernameLabel;
    private JLabel usernameDisplay;
    private JLabel passwordLabel;
    private JPasswordField passwordField;
    private JLabel repeatLabel;
    private JPasswordField repeatField;

    private JPanel contactPanel;
    private JLabel givenNameLabel;
    private JTextField givenNameField;
    private JLabel familyNameLabel;
    private JTextField familyNameField;
    
    private JPanel permissionsPanel;
    private JCheckBox pictureBox;
    private JCheckBox tagBox;
    private JCheckBox checkOutBox;

    private JButton commitButton;
    private JButton cancelButton;

    public DeleteUserAccountPanel(DorveVoResources resources){
        super(resources);
        messageLabel.setForeground(Color.RED);
        // With hideMode(3) on the account layout, the hidden message row takes no space until
        // displayMessage makes it visible.
        messageLabel.setVisible(false);

        usernameLabel = new JLabel("Username");
        usernameDisplay = new JLabel();
        passwordLabel = new JLabel("Password");
        // Both password fields are disabled and setAccount never sets them, so they only show
        // their fixed masked text.
        passwordField = new JPasswordField("placeholder", 20); 
        passwordField.setEnabled(false);
        repeatLabel = new JLabel("Repeat Password");
        repeatField = new JPasswordField("placeholder", 20);
        repeatField.setEnabled(false);
        
        // Account info
        
        MigLayout accountLayout = new MigLayout();
        accountLayout.setLayoutConstraints(
            new LC()
                .fillX()
                .insetsAll("4")
                .hideMode(3));
        // Label column 0 keeps its width and field column 1 takes any extra width.
        accountLayout.setColumnConstraints(
            new AC()
                .grow(0, 0)
                .grow(1, 1));
                
        accountPanel = new JPanel();
        accountPanel.setLayout(accountLayout);
        accountPanel.setBorder(BorderFactory.createTitledBorder("Account Information"));
        accountPanel.add(messageLabel,
            new CC()
                .spanX()
                .grow()
                 .wrap()
        );
        accountPanel.add(usernameLabel);
        accountPanel.add(usernameDisplay, new CC().wrap());
        accountPanel.add(passwordLabel);
        accountPanel.add(passwordField, new CC().wrap());
        accountPanel.add(repeatLabel);
        accountPanel.add(repeatField, new CC().wrap());
        
        // Contact Info
        
        givenNameLabel = new JLabel("First Name");
        givenNameField = new JTextField(20);
        givenNameField.setEnabled(false);
        familyNameLabel = new JLabel("Last Name");
        familyNameField = new JTextField(20);
        familyNameField.setEnabled(false);

        MigLayout contactLayout = new MigLayout();
        contactLayout.setLayoutConstraints(
            new LC()
                .fillX()
                .insetsAll("4"));
        contactLayout.setColumnConstraints(
            new AC()
                .grow(0, 0)
                .grow(1, 1));

        contactPanel = new JPanel();
        contactPanel.setLayout(contactLayout);
        contactPanel.setBorder(BorderFactory.createTitledBorder("Contact Information"));
        // Setting the minimum width to the "Repeat Password" label's preferred width lines the
        // contact fields up with the account fields in the panel above, using the width measured
        // at construction with the current font.
        contactPanel.add(
            givenNameLabel, 
            new CC().minWidth(String.valueOf(repeatLabel.getPreferredSize().width))
        );
        contactPanel.add(givenNameField, new CC().wrap());
        contactPanel.add(familyNameLabel);
        contactPanel.add(familyNameField, new CC().wrap());

        // Permissions
        
        pictureBox = new JCheckBox("This user can import pictures");
        pictureBox.setEnabled(false);
        tagBox = new JCheckBox("This user can create picture groups");
        tagBox.setEnabled(false);
        // The HTML text lets this long label wrap over several lines instead of forcing the panel
        // wider.
        checkOutBox = new JCheckBox(
            "<html>This user can edit the portrait database, change book settings, and add, move, and delete pages<html>");
        checkOutBox.setEnabled(false);
        
        MigLayout permissionsLayout = new MigLayout();
        permissionsLayout.setLayoutConstraints(
            new LC()
                .fillX()
                .insets("4"));

        permissionsPanel = new JPanel();
        permissionsPanel.setLayout(permissionsLayout);
        permissionsPanel.setBorder(BorderFactory.createTitledBorder("Account Settings"));
        permissionsPanel.add(pictureBox, new CC().wrap());
        permissionsPanel.add(tagBox, new CC().wrap());
        permissionsPanel.add(checkOutBox, new CC().wrap());
        
        // Buttons
        
        commitButton = new JButton("Delete User");
        commitButton.setActionCommand(DELETE_USER);
        // Both buttons are passed to the inherited registerInput, and their action commands
        // identify them.
        registerInput(commitButton);
        cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand(CANCEL_DELETE_USER);
        registerInput(cancelButton);
        
        // Finish

        MigLayout layout = new MigLayout();
        layout.setLayoutConstraints(
            new LC()
                .fillX()
                .insets("8", "16", "8", "16"));
        // Column 0 grows, so Cancel, right-aligned in it, sits beside Delete User at the right
        // edge.
        layout.setColumnConstraints(
            new AC()
                .grow(1, 0)
                .grow(0, 1));
        // Rows 0 to 2 hold the three sections and do not grow, while the button row 3 takes all
        // extra height; with alignY("top") the buttons stay just under the sections.
        layout.setRowConstraints(
            new AC()
                .grow(0, 0, 1, 2)
                .grow(1, 3));
        setLayout(layout);

        add(
            accountPanel, 
            new CC()
                .spanX()
                .grow()
                .wrap()
        );
        add(
            contactPanel, 
            new CC()
                .spanX()
                .grow()
                .wrap()
        );
        add(
            permissionsPanel,
            new CC()
                .spanX()
                .grow()
                .wrap()
        );
        
        add(cancelButton, new CC().alignX("right").alignY("top"));
        add(commitButton, new CC().alignY("top").wrap());
    }

    /**
     * Only values are filled in here, and the enabled state of every field and checkbox stays as
     * built; the message label is also left as it was.
     */
    public void setAccount(final User user, final DataStorePermissions permissions) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                usernameDisplay.setText(user.getUsername());
                givenNameField.setText(user.getGivenName());
                familyNameField.setText(user.getFamilyName());
                pictureBox.setSelected(permissions.getCanImportPictures());
                tagBox.setSelected(permissions.getCanCreateTags());
                checkOutBox.setSelected(permissions.getCanCheckOutDataStore());
                // Focus goes to Cancel rather than Delete User once the data is shown.
                cancelButton.requestFocusInWindow();
            }
        });
    }
    
    /**
     * Clears the text fields, message and checkboxes, and disables the checkboxes again; the
     * password fields are not touched.
     */
    public void reset(){
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                messageLabel.setText(null);
                messageLabel.setVisible(false);
                usernameDisplay.setText(null);
                givenNameField.setText(null);
                familyNameField.setText(null);
                pictureBox.setSelected(false);
                pictureBox.setEnabled(false);
                tagBox.setSelected(false);
                tagBox.setEnabled(false);
                checkOutBox.setSelected(false);
                checkOutBox.setEnabled(false);
            }
        });
    }

    /**
     * The message stays visible through later setAccount calls, and only reset hides it.
     */
    public void displayMessage(final String message) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                messageLabel.setText(message);
                messageLabel.setVisible(true);
            }
        });
    }
    
}
