/*
 * Form for creating a user account: username, password entered twice, first and last name, three
 * permission checkboxes, and Create User and Cancel buttons. Each input gets a name built from
 * this class's name and is registered with the SettingsPanel helpers. The getters then read text
 * values back by that name through getFieldValue and read the checkboxes directly. reset,
 * focusOnCancelButton and displayMessage do not change components directly; they wrap the change
 * in a Runnable and pass it to SwingHelper.runOnEdtLater. The two buttons are identified by action
 * commands, not by names.
 */
package com.cyrolin.dorvevo.dialog.booksettings;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.input.ConfirmationString;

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

public class AddUserAccountPanel extends SettingsPanel {

    /**
     * Each key is the fully qualified class name plus a suffix, such as the class name followed by
     * ".username". The same string is set as the component name and passed to getFieldValue and
     * resetField, so the two must match.
     */
    public static final String USERNAME = AddUserAccountPanel.class.getName() +
            ".username";
    public static final String PASSWORD = AddUserAccountPanel.class.getName() +
            ".password";
    public static final String REPEAT_PASSWORD = AddUserAccountPanel.class
            .getName() + ".repeatPassword";
    public static final String GIVEN_NAME = AddUserAccountPanel.class.getName()
            + ".givenName";
    public static final String FAMILY_NAME = AddUserAccountPanel.class
            .getName() + ".familyName";
    public static final String PICTURE_PERMISSION = AddUserAccountPanel.class
            .getName() + ".picturePermission";
    public static final String TAG_PERMISSION = AddUserAccountPanel.class
            .getName() + ".tagPermission";
    public static final String CHECK_OUT_PERMISSION = AddUserAccountPanel
            .class.getName() + ".checkOutPermission";
    public static final String CREATE_USER = AddUserAccountPanel.class
            .getName() + ".createUser";
    public static final String CANCEL_CREATE_USER = AddUserAccountPanel.class
            .getName() +
            ".cancelCreateUser";
    private JPanel accountPanel;
    /**
     * Red error line, hidden until displayMessage puts text in it.
     */
    private JLabel messageLabel = new JLabel();
    private JLabel usernameLabel;
    private JTextField usernameField;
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

    public AddUserAccountPanel(DorveVoResources resources) {
        super(resources);

        messageLabel.setForeground(Color.RED);
        messageLabel.setVisible(false);

        usernameLabel = new JLabel("Username");
        usernameField = new JTextField(20);
        usernameField.setName(USERNAME);
        // Username, first name, last name and the repeat field all go through registerTextField,
        // but only the repeat field passes a non-null third argument.
        registerTextField(usernameField, usernameLabel, null, true);

        passwordLabel = new JLabel("Password");
        passwordField = new JPasswordField(20);
        passwordField.setName(PASSWORD);
        registerPasswordField(passwordField, passwordLabel, true);

        repeatLabel = new JLabel("Repeat Password");
        repeatField = new JPasswordField(20);
        repeatField.setName(REPEAT_PASSWORD);
        // The repeat field is registered with a ConfirmationString built over passwordField, which
        // ties it to the first password field.
        registerTextField(repeatField, repeatLabel,
                new ConfirmationString(passwordField), true);

        MigLayout accountLayout = new MigLayout();
        accountLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));
        // Column 0 (labels) has grow weight 0 and column 1 (fields) has weight 1, so extra width
        // goes to the fields.
        accountLayout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));
        accountPanel = new JPanel();
        accountPanel.setLayout(accountLayout);
        accountPanel.setBorder(BorderFactory.createTitledBorder(
                "Account Information"));
        // spanX puts the message on its own full-width row above the labelled fields.
        accountPanel.add(messageLabel, new CC().spanX().grow().wrap());
        accountPanel.add(usernameLabel);
        accountPanel.add(usernameField, new CC().wrap());
        accountPanel.add(passwordLabel);
        accountPanel.add(passwordField, new CC().wrap());
        accountPanel.add(repeatLabel);
        accountPanel.add(repeatField, new CC().wrap());

        givenNameLabel = new JLabel("First Name");
        givenNameField = new JTextField(20);
        givenNameField.setName(GIVEN_NAME);
        registerTextField(givenNameField, givenNameLabel, null, true);

        familyNameLabel = new JLabel("Last Name");
        familyNameField = new JTextField(20);
        familyNameField.setName(FAMILY_NAME);
        registerTextField(familyNameField, familyNameLabel, null, true);

        MigLayout contactLayout = new MigLayout();
        contactLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));
        contactLayout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));
        contactPanel = new JPanel();
        contactPanel.setLayout(contactLayout);
        contactPanel.setBorder(BorderFactory.createTitledBorder(
                "Contact Information"));
        // The first contact label gets a minimum width equal to the width of "Repeat Password",
        // the widest label in the account box. This lines up the field columns of the two boxed
        // panels.
        contactPanel.add(givenNameLabel,
                new CC().minWidth(String.valueOf(repeatLabel
                        .getPreferredSize().width)));
        contactPanel.add(givenNameField, new CC().wrap());
        contactPanel.add(familyNameLabel);
        contactPanel.add(familyNameField, new CC().wrap());

        pictureBox = new JCheckBox("This user can import pictures");
        pictureBox.setName(PICTURE_PERMISSION);
        registerCheckBox(pictureBox, false);

        tagBox = new JCheckBox("This user can create picture groups");
        tagBox.setName(TAG_PERMISSION);
        registerCheckBox(tagBox, false);

        checkOutBox = new JCheckBox("<html>This user can edit the portrait " +
                "database, change book settings, and add, move, and delete " +
                "pages<html>");
        checkOutBox.setName(CHECK_OUT_PERMISSION);
        registerCheckBox(checkOutBox, false);

        MigLayout permissionsLayout = new MigLayout();
        permissionsLayout.setLayoutConstraints(new LC().fillX().insets("4"));
        permissionsPanel = new JPanel();
        permissionsPanel.setLayout(permissionsLayout);
        permissionsPanel.setBorder(BorderFactory.createTitledBorder(
                "Account Settings"));
        permissionsPanel.add(pictureBox, new CC().wrap());
        permissionsPanel.add(tagBox, new CC().wrap());
        permissionsPanel.add(checkOutBox, new CC().wrap());

        // The Create User and Cancel buttons get no component names, unlike the fields. Only their
        // action commands tell them apart.
        commitButton = new JButton("Create User");
        commitButton.setActionCommand(CREATE_USER);
        registerInput(commitButton);

        cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand(CANCEL_CREATE_USER);
        registerInput(cancelButton);

        MigLayout layout = new MigLayout();
        layout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8",
                "16"));
        // Column 0 has weight 1 and column 1 has weight 0. Cancel therefore sits in the wide
        // column and is pushed right by alignX, and Create User keeps its preferred width at the
        // far right.
        layout.setColumnConstraints(new AC().grow(1, 0).grow(0, 1));
        // Rows 0–2 (the three boxed sections) have weight 0 and row 3 (buttons) has weight 1.
        // Extra height therefore falls below the buttons, and alignY top keeps them just under the
        // sections.
        layout.setRowConstraints(new AC().grow(0, 0, 1, 2).grow(1, 3));
        setLayout(layout);
        add(accountPanel, new CC().spanX().grow().wrap());
        add(contactPanel, new CC().spanX().grow().wrap());
        add(permissionsPanel, new CC().spanX().grow().wrap());
        add(cancelButton, new CC().alignX("right").alignY("top"));
        add(commitButton, new CC().alignY("top").wrap());
    }

    /**
     * Clears the form for another entry. Each of the five named text inputs gets resetField and an
     * empty text, the error line is emptied and hidden, and all three checkboxes are cleared. The
     * checkboxes are not passed to resetField.
     */
    public void reset() {
        SwingHelper.runOnEdtLater(new Runnable() {
            public void run() {
                resetField(USERNAME);
                resetField(PASSWORD);
                resetField(REPEAT_PASSWORD);
                resetField(GIVEN_NAME);
                resetField(FAMILY_NAME);
                messageLabel.setText(null);
                messageLabel.setVisible(false);
                usernameField.setText(null);
                passwordField.setText(null);
                repeatField.setText(null);
                givenNameField.setText(null);
                familyNameField.setText(null);
                pictureBox.setSelected(false);
                tagBox.setSelected(false);
                checkOutBox.setSelected(false);
            }
        });
    }

    public void focusOnCancelButton() {
        SwingHelper.runOnEdtLater(new Runnable() {
            public void run() {
                cancelButton.requestFocusInWindow();
            }
        });
    }

    /**
     * Shows the message in the red line above the fields. The text is not cleared until reset
     * runs.
     */
    public void displayMessage(final String message) {
        SwingHelper.runOnEdtLater(new Runnable() {
            public void run() {
                messageLabel.setText(message);
                messageLabel.setVisible(true);
            }
        });
    }

    public String getUsername() {
        return (String) getFieldValue(USERNAME);
    }

    /**
     * Reads the repeat field, not the first password field, and turns its char[] value into a
     * String. A null value stays null.
     */
    public String getPassword() {
        char[] chars = (char[]) getFieldValue(REPEAT_PASSWORD);
        return (chars != null ? new String(chars) : null);
    }

    public String getGivenName() {
        return (String) getFieldValue(GIVEN_NAME);
    }

    public String getFamilyName() {
        return (String) getFieldValue(FAMILY_NAME);
    }

    /**
     * The checkboxes are read straight from the components, not through getFieldValue.
     */
    public boolean getPicturePermission() {
        return (pictureBox.isSelected());
    }

    public boolean getTagPermission() {
        return (tagBox.isSelected());
    }

    public boolean getCheckOutPermission() {
        return (checkOutBox.isSelected());
    }
}
