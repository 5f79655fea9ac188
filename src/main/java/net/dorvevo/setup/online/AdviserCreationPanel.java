/*
 * Builds a wizard form that lets the user either sign in with an existing adviser account or fill
 * in the details for a new one. Two radio buttons in one named group set the IMPORTING_ACCOUNT
 * form value. The panel listens for changes to that property, shows the matching sub-panel and
 * marks only that sub-panel's fields as required. Callers read the outcome through
 * importingAccount, creatingAccount and the getters. The getters pick the import or create fields
 * by the same flag and return null for fields that do not apply. A main method opens the panel on
 * its own in a wizard dialog.
 */
package net.dorvevo.setup.online;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.input.ConfirmationString;
import com.cyrolin.dorvevo.wizards2.input.EmailConverter;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.mail.internet.InternetAddress;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Listens to its own IMPORTING_ACCOUNT property, registered in the constructor, so switching the
 * radio group reshapes the form.
 */
public class AdviserCreationPanel extends FormPanel implements PropertyChangeListener {

    /**
     * Component names for the two radio buttons, applied with setName in the constructor.
     */
    public static final String IMPORT_ACCOUNT_BUTTON_NAME =
            AdviserCreationPanel.class.getName() + ".importAccountButton";
    public static final String CREATE_ACCOUNT_BUTTON_NAME =
            AdviserCreationPanel.class.getName() + ".createAccountButton";

    /**
     * Key of the radio group's value and of the property this panel listens to. Values stored
     * under it are cast to Boolean: TRUE means importing, FALSE means creating, and null counts as
     * neither.
     */
    public static final String IMPORTING_ACCOUNT =
            AdviserCreationPanel.class.getName() + "importingAccount";
    public static final String IMPORTED_ACCOUNT_NAME =
            AdviserCreationPanel.class.getName() + ".importedAccountName";
    public static final String IMPORTED_ACCOUNT_PASSWORD =
            AdviserCreationPanel.class.getName() + ".importedAccountPassword";

    /**
     * Each of these constants is both a component's setName value and the key passed to
     * getFieldValue and setFieldRequired, so changing one changes which field is looked up.
     */
    public static final String CREATED_ACCOUNT_NAME =
            AdviserCreationPanel.class.getName() + ".createdAccountName";
    public static final String CREATED_ACCOUNT_PASSWORD =
            AdviserCreationPanel.class.getName() + ".createdAccountPassword";
    public static final String CREATED_ACCOUNT_PASSWORD_CONFIRMATION =
            AdviserCreationPanel.class.getName() + ".createdAccountPasswordConfirmation";
    public static final String CREATED_ACCOUNT_FIRST_NAME =
            AdviserCreationPanel.class.getName() + ".createdFirstName";
    public static final String CREATED_ACCOUNT_LAST_NAME =
            AdviserCreationPanel.class.getName() + ".createdLastName";
    public static final String CREATED_ACCOUNT_EMAIL_ADDRESS =
            AdviserCreationPanel.class.getName() + ".createdEmailAddress";

    private JRadioButton importAccountButton;
    private JLabel importAccountHelp;

    private JRadioButton createAccountButton;
    private JLabel createAccountHelp;

    private JPanel importAccountPanel;
    private JLabel importUsernameLabel;
    private JTextField importUsernameField;
    private JLabel importUsernameHelp;
    private JLabel importPasswordLabel;
    private JPasswordField importPasswordField;
    private JLabel importPasswordHelp;
    private JLabel findAccountLabel;
    private JButton findAccountButton;
    private JLabel findAccountHelp;

    private JPanel accountPanel;
    private JLabel accountLabel;
    private JTextField accountField;
    private JLabel passwordLabel;
    private JPasswordField passwordField;
    private JLabel confirmationLabel;
    private JPasswordField confirmationField;
    private JLabel firstNameLabel;
    private JTextField firstNameField;
    private JLabel lastNameLabel;
    private JTextField lastNameField;
    private JLabel emailLabel;
    private JTextField emailField;

    public AdviserCreationPanel(DorveVoResources resources) {
        super(resources, "Set Up Adviser Account");

        // Without this listener neither sub-panel would ever become visible, since both are
        // created hidden.
        super.addPropertyChangeListener(IMPORTING_ACCOUNT, this);

        NamedButtonGroup accountGroup = new NamedButtonGroup(IMPORTING_ACCOUNT);

        //
        // Choice between importing last year's account and creating a new one
        //
        importAccountButton = new JRadioButton("I have an account from last year");
        importAccountButton.setName(IMPORT_ACCOUNT_BUTTON_NAME);
        // The client property "value" holds what this button stands for in the group: TRUE for
        // importing, while the create button below gets FALSE.
        importAccountButton.putClientProperty("value", Boolean.TRUE);
        accountGroup.add(importAccountButton);

        createAccountButton = new JRadioButton("I do not have an account");
        createAccountButton.setName(CREATE_ACCOUNT_BUTTON_NAME);
        createAccountButton.putClientProperty("value", Boolean.FALSE);
        accountGroup.add(createAccountButton);

        // The group is registered under the IMPORTING_ACCOUNT name it was constructed with, which
        // is the key importingAccount and creatingAccount read.
        registerButtonGroup(accountGroup, true);

        //
        // Import account
        //
        importUsernameLabel = new JLabel("Username");
        importUsernameField = new JTextField(20);
        importUsernameField.setName(IMPORTED_ACCOUNT_NAME);
        // getUsername casts this field's stored value to String.
        registerTextField(importUsernameField, importUsernameLabel, null, false);
        importPasswordLabel = new JLabel("Password");
        importPasswordField = new JPasswordField(20);
        importPasswordField.setName(IMPORTED_ACCOUNT_PASSWORD);
        // getPassword casts this field's stored value to char[] before turning it into a String.
        registerTextField(importPasswordField, importPasswordLabel, null, false);

        MigLayout importAccountLayout = new MigLayout();
        importAccountLayout.setLayoutConstraints(
            new LC()
                .fillX()
                .insetsAll("4")
        );
        // Column 0 (labels) keeps its preferred width while column 1 (fields) takes all extra
        // width.
        importAccountLayout.setColumnConstraints(
            new AC()
                .grow(0f, 0)
                .grow(1f, 1)
        );

        importAccountPanel = new JPanel();
        importAccountPanel.setLayout(importAccountLayout);
        importAccountPanel.setBorder(
                BorderFactory.createTitledBorder("Enter Your Account Information"));
        // Hidden until the import button is chosen; with hideMode(1) on the central layout it
        // takes no space meanwhile.
        importAccountPanel.setVisible(false);
        importAccountPanel.add(importUsernameLabel);
        // wrap ends the row after each field, so every label and field pair sits on its own line.
        importAccountPanel.add(importUsernameField, new CC().wrap());
        importAccountPanel.add(importPasswordLabel);
        importAccountPanel.add(importPasswordField, new CC().wrap());

        //
        // Create new account
        //
        createAccountPanel();

        //
        // Build the central panel
        //
        MigLayout centralLayout = new MigLayout();
        centralLayout.setLayoutConstraints(
            new LC()
                .fillX()
                .hideMode(1)        // hidden components take up no space
        );

        JPanel central = new JPanel();
        central.setLayout(centralLayout);
        central.add(importAccountButton, new CC().wrap());
        // The gaps of 32 on each side indent each sub-panel under its radio button.
        central.add(importAccountPanel,
                new CC()
                    .gapLeft("32")
                    .gapRight("32")
                    .grow()
                    .wrap());
        central.add(createAccountButton, new CC().wrap());
        // No wrap here because this is the last row.
        central.add(accountPanel,
                new CC()
                    .gapLeft("32")
                    .gapRight("32")
                    .grow());
        setCentralComponent(central);
    }

    /**
     * Acts only on the IMPORTING_ACCOUNT property. TRUE shows the import panel and requires its
     * two fields. FALSE shows the create panel and requires its six fields. Null hides both and
     * requires none. Each change sets both groups, so fields in a hidden panel never stay
     * required.
     */
    public void propertyChange(final PropertyChangeEvent event) {
        if (IMPORTING_ACCOUNT.equals(event.getPropertyName())) {
            final Boolean newValue = (Boolean) event.getNewValue();
            // The visibility and required-field updates are passed to SwingHelper.runOnEdtLater
            // rather than done inline. newValue is a final local so the Runnable can read it.
            SwingHelper.runOnEdtLater(
                    new Runnable() {
                        public void run() {
                            // Example: newValue FALSE gives importing=false and creating=true,
                            // while null gives false for both.
                            boolean importing = newValue != null ? newValue : false;
                            importAccountPanel.setVisible(importing);
                            setFieldRequired(IMPORTED_ACCOUNT_NAME, importing);
                            setFieldRequired(IMPORTED_ACCOUNT_PASSWORD, importing);
                            boolean creating = newValue != null ? !newValue : false;
                            accountPanel.setVisible(creating);
                            setFieldRequired(CREATED_ACCOUNT_NAME, creating);
                            setFieldRequired(CREATED_ACCOUNT_PASSWORD, creating);
                            setFieldRequired(CREATED_ACCOUNT_PASSWORD_CONFIRMATION, creating);
                            setFieldRequired(CREATED_ACCOUNT_FIRST_NAME, creating);
                            setFieldRequired(CREATED_ACCOUNT_LAST_NAME, creating);
                            setFieldRequired(CREATED_ACCOUNT_EMAIL_ADDRESS, creating);
                        }
                    });
        }
    }

    /**
     * Reads the group value at call time rather than a cached flag; null counts as not importing.
     */
    public boolean importingAccount() {
        Boolean value = (Boolean) getFieldValue(IMPORTING_ACCOUNT);
        return value != null ? value : false;
    }

    /**
     * Not simply the negation of importingAccount: with no selection, both methods return false.
     */
    public boolean creatingAccount() {
        Boolean value = (Boolean) getFieldValue(IMPORTING_ACCOUNT);
        return value != null ? !value : false;
    }

    /**
     * The import fields are checked first. With neither mode selected the result is null.
     */
    public String getUsername() {
        String username = null;

        if (importingAccount()) {
            username = (String) getFieldValue(IMPORTED_ACCOUNT_NAME);
        } else if (creatingAccount()) {
            username = (String) getFieldValue(CREATED_ACCOUNT_NAME);
        }

        return username;
    }

    /**
     * Uses the same branch order as getUsername. The char[] from the active password field becomes
     * a new String, and null stays null.
     */
    public String getPassword() {
        char[] passwordArray = null;

        if (importingAccount()) {
            passwordArray = (char[]) getFieldValue(IMPORTED_ACCOUNT_PASSWORD);
        } else if (creatingAccount()) {
            passwordArray = (char[]) getFieldValue(CREATED_ACCOUNT_PASSWORD);
        }

        return passwordArray != null ? new String(passwordArray) : null;
    }

    /**
     * Gives a value only when creating an account. It returns null while importing or with no
     * selection, as getLastName and getEmail also do.
     */
    public String getFirstName() {
        return creatingAccount() ? (String) getFieldValue(CREATED_ACCOUNT_FIRST_NAME) : null;
    }

    public String getLastName() {
        return creatingAccount() ? (String) getFieldValue(CREATED_ACCOUNT_LAST_NAME) : null;
    }

    /**
     * The email field was registered with an EmailConverter, and its stored value is cast to
     * InternetAddress here.
     */
    public InternetAddress getEmail() {
        return creatingAccount() ? (InternetAddress) getFieldValue(CREATED_ACCOUNT_EMAIL_ADDRESS) : null;
    }

    /**
     * Builds the create-account sub-panel and assigns its fields. The constructor relies on
     * accountPanel being set when this returns.
     */
    private void createAccountPanel() {
        accountLabel = new JLabel("Username");
        accountField = new JTextField(20);
        accountField.setName(CREATED_ACCOUNT_NAME);
        registerTextField(accountField, accountLabel, null, false);

        passwordLabel = new JLabel("Password");
        passwordField = new JPasswordField(20);
        passwordField.setName(CREATED_ACCOUNT_PASSWORD);
        registerTextField(passwordField, passwordLabel, null, false);

        confirmationLabel = new JLabel("Confirm Password");
        confirmationField = new JPasswordField(20);
        confirmationField.setName(CREATED_ACCOUNT_PASSWORD_CONFIRMATION);
        // ConfirmationString is given the password field, tying this field's check to what was
        // typed there.
        registerTextField(confirmationField, confirmationLabel,
                new ConfirmationString(passwordField), false);

        firstNameLabel = new JLabel("First Name");
        firstNameField = new JTextField(20);
        firstNameField.setName(CREATED_ACCOUNT_FIRST_NAME);
        registerTextField(firstNameField, firstNameLabel, null, false);

        lastNameLabel = new JLabel("Last Name");
        lastNameField = new JTextField(20);
        lastNameField.setName(CREATED_ACCOUNT_LAST_NAME);
        registerTextField(lastNameField, lastNameLabel, null, false);

        emailLabel = new JLabel("Email Address");
        emailField = new JTextField(20);
        emailField.setName(CREATED_ACCOUNT_EMAIL_ADDRESS);
        registerTextField(emailField, emailLabel,
                new EmailConverter(), false);

        // Uses the same label and field column rules as the import sub-panel.
        MigLayout importAccountLayout = new MigLayout();
        importAccountLayout.setLayoutConstraints(
            new LC()
                .fillX()
                .insetsAll("4")
        );
        importAccountLayout.setColumnConstraints(
            new AC()
                .grow(0f, 0)
                .grow(1f, 1)
        );

        accountPanel = new JPanel();
        accountPanel.setLayout(importAccountLayout);
        accountPanel.setBorder(BorderFactory.createTitledBorder(
                "Create a New Account"));
        // Starts hidden; propertyChange shows it once the create button is chosen.
        accountPanel.setVisible(false);
        accountPanel.add(accountLabel);
        accountPanel.add(accountField, new CC().wrap());
        accountPanel.add(passwordLabel);
        accountPanel.add(passwordField, new CC().wrap());
        accountPanel.add(confirmationLabel);
        accountPanel.add(confirmationField, new CC().wrap());
        accountPanel.add(firstNameLabel);
        accountPanel.add(firstNameField, new CC().wrap());
        accountPanel.add(lastNameLabel);
        accountPanel.add(lastNameField, new CC().wrap());
        accountPanel.add(emailLabel);
        accountPanel.add(emailField, new CC().wrap());
    }

    /**
     * Opens this panel alone inside a wizard dialog, so the form can be tried without the rest of
     * the setup flow.
     */
    public static void main(String[] args) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException, UnsupportedLookAndFeelException {
        // Uses the Quaqua look and feel on macOS, and on Windows the system look and feel with
        // text areas using the label font. Other platforms keep the default.
        if (ApplicationModel.IS_OSX) {
            UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
        } else if (ApplicationModel.IS_WINDOWS) {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            UIManager.put("TextArea.font", UIManager.get("Label.font"));
        }

        // The wizard and panel are built on the event dispatch thread through invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DorveVoResources resources = new DorveVoResources();
                Wizard wizard = new Wizard(null,
                        new Insets(0, 0, 0, 0));
                // Registered under the empty identifier, which setCurrentPanel then selects.
                wizard.registerWizardPanel(
                        new WizardPanelDescriptor("", new AdviserCreationPanel(resources)));
                wizard.setCurrentPanel("");
                // The preferred size is set before pack so the dialog opens at 800x600.
                wizard.getDialog().setPreferredSize(new Dimension(800,600));
                wizard.getDialog().pack();
                wizard.setBackButtonEnabled(true);
                wizard.setNextFinishButtonEnabled(true);
                wizard.showModalDialog();
            }
        });
    }
}
