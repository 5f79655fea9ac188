/*
 * Builds the wizard form for adding extra user accounts and hands its values to the step that
 * talks to the server. A pair of radio buttons, stored under CREATE_ACCOUNTS, decides whether the
 * account form is shown; a change to that value reaches propertyChange, which shows or hides the
 * hidden sub-panel on the event thread. Text fields and check boxes are registered with the form
 * under the public key constants, and the getters read their values back by those same keys. The
 * step calls validateUser before it submits, then calls addCreatedName, resetPanel or
 * setInvalidName from a worker thread, so each of those queues its widget changes onto the event
 * thread.
 */
package net.dorvevo.setup.online;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.input.ConfirmationString;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class EnterUserAccountInformationPanel extends FormPanel
implements PropertyChangeListener {
	/**
	 * Keys under which the form stores each input's value; the text fields and check boxes use
	 * them as component names, while SUBMIT_FORM and RESET_FORM serve as button action commands
	 * instead. The class-name prefix keeps them apart from keys built the same way in other
	 * classes.
	 */
	public final static String CREATE_ACCOUNTS = EnterUserAccountInformationPanel.class.getName() + ".createAccounts";
	public final static String USERNAME = EnterUserAccountInformationPanel.class.getName() + ".username";
	public final static String PASSWORD = EnterUserAccountInformationPanel.class.getName() + ".password";
	public final static String PASSWORD_CONFIRMATION = EnterUserAccountInformationPanel.class.getName() + ".passwordConfirmation";
	public final static String FIRST_NAME = EnterUserAccountInformationPanel.class.getName() + ".firstName";
	public final static String LAST_NAME = EnterUserAccountInformationPanel.class.getName() + ".lastName";
	public final static String CREATE_PICTURE_PERMISSION = EnterUserAccountInformationPanel.class.getName() + ".createPicturePermission";
	public final static String CREATE_TAG_PERMISSION = EnterUserAccountInformationPanel.class.getName() + ".createTagPermission";
	public final static String CHECK_OUT_PERMISSION = EnterUserAccountInformationPanel.class.getName() + ".checkOutPermission";
	public final static String SUBMIT_FORM = EnterUserAccountInformationPanel.class.getName() + ".submitForm";
	public final static String RESET_FORM = EnterUserAccountInformationPanel.class.getName() + ".resetForm";
	private JRadioButton createAccountsButton;
	private JRadioButton skipAccountsButton;
	private JPanel createAccountsPanel;
	private JPanel createdAccountsPanel;
	private DefaultListModel createdAccountsModel;
	private JList createdAccountsList;
	private JScrollPane createdAccountsPane;
	private JPanel accountInformationPanel;
	private JLabel accountNameLabel;
	private JTextField accountNameField;
	private JLabel passwordLabel;
	private JPasswordField passwordField;
	private JLabel confirmationLabel;
	private JPasswordField confirmationField;
	private JPanel contactInformationPanel;
	private JLabel firstNameLabel;
	private JTextField firstNameField;
	private JLabel lastNameLabel;
	private JTextField lastNameField;
	private JPanel accountPermissionsPanel;
	private JCheckBox uploadPermissionButton;
	private JCheckBox createGroupsPermissionButton;
	private JCheckBox checkOutPermissionButton;
	private JPanel controlPanel;
	private JButton clearButton;
	private JButton createButton;
	private JLabel errorLabel;

	public EnterUserAccountInformationPanel(DorveVoResources resources) {
		super(resources, "Create Additional User Accounts");
		// The panel listens to its own CREATE_ACCOUNTS property, so that picking a radio button
		// shows or hides the account form.
		addPropertyChangeListener(CREATE_ACCOUNTS, this);
		createAccountsButton = new JRadioButton("I would like to create additional user accounts now.");
		// Each radio button carries a Boolean under the client property named value, TRUE here and
		// FALSE on the skip button, which matches the Boolean that propertyChange and
		// creatingAccounts expect for CREATE_ACCOUNTS.
		createAccountsButton.putClientProperty("value", Boolean.TRUE);
		skipAccountsButton = new JRadioButton("I do not want to create additional user accounts now.  Additional user accounts can be created at any time.");
		skipAccountsButton.putClientProperty("value", Boolean.FALSE);
		NamedButtonGroup centralGroup = new NamedButtonGroup(CREATE_ACCOUNTS);
		centralGroup.add(createAccountsButton);
		centralGroup.add(skipAccountsButton);
		registerButtonGroup(centralGroup, true);
		createAccountsPanel = createCreateAccountsPanel();
		// The form starts hidden until the create option is picked; with hideMode(3) on the
		// central layout a hidden component takes no space, so the skip button sits directly under
		// the create button.
		createAccountsPanel.setVisible(false);
		MigLayout centralLayout = new MigLayout();
		centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3));
		centralLayout.setColumnConstraints(new AC().fill());
		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		centralPanel.add(createAccountsButton, new CC().wrap());
		// The form is placed between the two radio buttons, so it opens just under the option that
		// revealed it.
		centralPanel.add(createAccountsPanel, new CC().grow().wrap());
		centralPanel.add(skipAccountsButton, new CC().wrap());
		setCentralComponent(centralPanel);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (CREATE_ACCOUNTS.equals(event.getPropertyName())) {
			Boolean value = (Boolean) event.getNewValue();
			// A null value, meaning no choice has been made yet, counts as false and keeps the
			// form hidden; the final copy is what lets the runnable capture it.
			final boolean creatingAccounts = value != null && value.booleanValue();
			SwingHelper.runOnEdtLater(new Runnable() {
				@Override
				public void run() {
					createAccountsPanel.setVisible(creatingAccounts);
				}
			});
		}
	}

	/**
	 * Returns null while neither radio button is chosen; commitPanel in the step treats null as
	 * neither create nor skip.
	 */
	public Boolean creatingAccounts() {
		return (Boolean) getFieldValue(CREATE_ACCOUNTS);
	}

	public String getUsername() {
		return (String) getFieldValue(USERNAME);
	}

	public String getPassword() {
		// Only returns a password when both fields hold the same text.
		char[] passwordChars = (char[]) getFieldValue(PASSWORD);
		String password = passwordChars != null ? new String(passwordChars) : null;
		char[] confirmationChars = (char[]) getFieldValue(PASSWORD_CONFIRMATION);
		String confirmation = confirmationChars != null ? new String(confirmationChars) : null;
		// Yields null if either field is unset or the two differ, for example abc against abd;
		// validateUser treats that null as a bad password and turns the Password label red.
		return password != null && confirmation != null && password.equals(confirmation) ? password : null;
	}

	public String getFirstName() {
		return (String) getFieldValue(FIRST_NAME);
	}

	public String getLastName() {
		return (String) getFieldValue(LAST_NAME);
	}

	public Boolean getCanImportPictures() {
		return (Boolean) getFieldValue(CREATE_PICTURE_PERMISSION);
	}

	public Boolean getCanCreateTags() {
		return (Boolean) getFieldValue(CREATE_TAG_PERMISSION);
	}

	public Boolean getCanCheckOut() {
		return (Boolean) getFieldValue(CHECK_OUT_PERMISSION);
	}

	/**
	 * Checks the four required values inside a runnable handed to runOnEdtNow and colours each
	 * label red when its getter returns null, black otherwise. Every check runs even after a
	 * failure, so all missing fields are marked at once. The one-element array lets the anonymous
	 * runnable write the result, since it can only capture final locals. An InterruptedException
	 * or an InvocationTargetException from the call also counts as a failed validation.
	 */
	public boolean validateUser() {
		final boolean[] validated = new boolean[1];
		validated[0] = true;
		try {
			SwingHelper.runOnEdtNow(new Runnable() {
				@Override
				public void run() {
					if (getUsername() == null) {
						accountNameLabel.setForeground(Color.RED);
						validated[0] = false;
					} else {
						accountNameLabel.setForeground(Color.BLACK);
					}
					if (getPassword() == null) {
						passwordLabel.setForeground(Color.RED);
						validated[0] = false;
					} else {
						passwordLabel.setForeground(Color.BLACK);
					}
					if (getFirstName() == null) {
						firstNameLabel.setForeground(Color.RED);
						validated[0] = false;
					} else {
						firstNameLabel.setForeground(Color.BLACK);
					}
					if (getLastName() == null) {
						lastNameLabel.setForeground(Color.RED);
						validated[0] = false;
					} else {
						lastNameLabel.setForeground(Color.BLACK);
					}
				}
			});
		} catch (InterruptedException e) {
			validated[0] = false;
		} catch (InvocationTargetException e) {
			validated[0] = false;
		}
		return validated[0];
	}

	/**
	 * Clears the typed values, unticks the permissions, hides the error and restores the label
	 * colours. It leaves the created-accounts list and the radio choice as they are, so earlier
	 * results stay visible. The work is queued on the event thread because the step calls this
	 * from a worker thread.
	 */
	public void resetPanel() {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				errorLabel.setText(null);
				errorLabel.setVisible(false);
				accountNameLabel.setForeground(Color.BLACK);
				passwordLabel.setForeground(Color.BLACK);
				firstNameLabel.setForeground(Color.BLACK);
				lastNameLabel.setForeground(Color.BLACK);
				accountNameField.setText(null);
				passwordField.setText(null);
				confirmationField.setText(null);
				firstNameField.setText(null);
				lastNameField.setText(null);
				uploadPermissionButton.setSelected(false);
				createGroupsPermissionButton.setSelected(false);
				checkOutPermissionButton.setSelected(false);
			}
		});
	}

	/**
	 * Appends to the list model on the event thread; the step calls this from its worker after the
	 * server returns a user, and the model keeps duplicates as they come.
	 */
	public void addCreatedName(final String name) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				createdAccountsModel.addElement(name);
			}
		});
	}

	/**
	 * The message is built with getUsername before the field is cleared, so the text names the
	 * rejected value; doing those steps the other way round would put the cleared value in the
	 * message.
	 */
	public void setInvalidName() {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				errorLabel.setText("The name \"" + getUsername() + "\" is already in use.");
				errorLabel.setForeground(Color.RED);
				errorLabel.setVisible(true);
				accountNameLabel.setForeground(Color.RED);
				accountNameField.setText(null);
			}
		});
	}

	/**
	 * The sub-panel builders must run in this order: createContactInformationPanel reads
	 * confirmationLabel, and createAccountInformationPanel is the method that creates it.
	 */
	private JPanel createCreateAccountsPanel() {
		createdAccountsPanel = createCreatedAccountsPanel();
		accountInformationPanel = createAccountInformationPanel();
		contactInformationPanel = createContactInformationPanel();
		accountPermissionsPanel = createAccountPermissionsPanel();
		controlPanel = createControlPanel();
		MigLayout layout = new MigLayout();
		layout.setLayoutConstraints(new LC().fill().insetsAll("4").hideMode(3));
		// Column 0, the created-accounts list, keeps its width, and column 1, the forms, takes all
		// the extra width.
		layout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));
		// Only row 3, the button row, gets a grow weight, so any spare height goes below the three
		// form panels.
		layout.setRowConstraints(new AC().grow(0, 0, 1, 2).grow(1, 3));
		JPanel panel = new JPanel();
		panel.setLayout(layout);
		// This panel spans every row in column 0, so the panels added after it flow down column 1,
		// one per row.
		panel.add(createdAccountsPanel, new CC().growY().spanY());
		panel.add(accountInformationPanel, new CC().growX().wrap());
		panel.add(contactInformationPanel, new CC().growX().wrap());
		panel.add(accountPermissionsPanel, new CC().grow().wrap());
		panel.add(controlPanel, new CC().alignX("right").wrap());
		return panel;
	}

	private JPanel createCreatedAccountsPanel() {
		createdAccountsModel = new DefaultListModel<String>();
		createdAccountsList = new JList<String>(createdAccountsModel);
		// A fixed cell width keeps the list's width from depending on the names shown in it, and
		// an empty list still reserves that width.
		createdAccountsList.setFixedCellWidth(200);
		createdAccountsPane = new JScrollPane(createdAccountsList);
		MigLayout layout = new MigLayout();
		layout.setLayoutConstraints(new LC().fill().insetsAll("4"));
		layout.setColumnConstraints(new AC().fill());
		layout.setRowConstraints(new AC().fill());
		JPanel panel = new JPanel();
		panel.setLayout(layout);
		panel.setBorder(BorderFactory.createTitledBorder("Created Accounts"));
		panel.add(createdAccountsPane);
		return panel;
	}

	private JPanel createAccountInformationPanel() {
		errorLabel = new JLabel();
		errorLabel.setVisible(false);
		accountNameLabel = new JLabel("Account Name");
		accountNameField = new JTextField(20);
		accountNameField.setName(USERNAME);
		registerTextField(accountNameField, accountNameLabel, null, false);
		passwordLabel = new JLabel("Password");
		passwordField = new JPasswordField(20);
		passwordField.setName(PASSWORD);
		registerTextField(passwordField, passwordLabel, null, false);
		confirmationLabel = new JLabel("Confirm Password");
		confirmationField = new JPasswordField(20);
		confirmationField.setName(PASSWORD_CONFIRMATION);
		registerTextField(confirmationField, confirmationLabel, new ConfirmationString(passwordField), false);
		
		MigLayout layout = new MigLayout();
		layout.setLayoutConstraints(new LC().hideMode(3));
		layout.setLayoutConstraints(new LC().fillX().insetsAll("0"));
		layout.setColumnConstraints(new AC().grow(0, 0, 1, 2).grow(1, 3));
		JPanel panel = new JPanel();
		panel.setLayout(layout);
		panel.setBorder(BorderFactory.createTitledBorder("Account Information"));
		panel.add(accountNameLabel);
		panel.add(accountNameField, new CC().wrap());
		// The error label spans both columns under the name row and stays hidden until
		// setInvalidName fills it.
		panel.add(errorLabel, new CC().spanX().wrap());
		panel.add(passwordLabel);
		panel.add(passwordField, new CC().wrap());
		panel.add(confirmationLabel);
		panel.add(confirmationField, new CC().wrap());
		return panel;
	}

	private JPanel createContactInformationPanel() {
		firstNameLabel = new JLabel("First Name");
		firstNameField = new JTextField(20);
		firstNameField.setName(FIRST_NAME);
		registerTextField(firstNameField, firstNameLabel, null, false);
		lastNameLabel = new JLabel("Last Name");
		lastNameField = new JTextField(20);
		lastNameField.setName(LAST_NAME);
		registerTextField(lastNameField, lastNameLabel, null, false);
		MigLayout layout = new MigLayout();
		layout.setLayoutConstraints(new LC().fillX().insetsAll("0"));
		layout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));
		JPanel panel = new JPanel();
		panel.setLayout(layout);
		panel.setBorder(BorderFactory.createTitledBorder("Contact Information"));
		// Gives First Name a minimum width equal to the Confirm Password label, so the fields in
		// this panel start roughly in line with those in the account panel.
		panel.add(firstNameLabel, new CC().minWidth(String.valueOf(confirmationLabel.getPreferredSize().width)));
		panel.add(firstNameField, new CC().wrap());
		panel.add(lastNameLabel);
		panel.add(lastNameField, new CC().wrap());
		return panel;
	}

	private JPanel createAccountPermissionsPanel() {
		uploadPermissionButton = new JCheckBox("This user can import pictures");
		uploadPermissionButton.setName(CREATE_PICTURE_PERMISSION);
		registerCheckBox(uploadPermissionButton, false);
		createGroupsPermissionButton = new JCheckBox("This user can create picture groups");
		createGroupsPermissionButton.setName(CREATE_TAG_PERMISSION);
		registerCheckBox(createGroupsPermissionButton, false);
		checkOutPermissionButton = new JCheckBox("<html>This user can edit the portrait database, change book settings, and add, move, and delete pages<html>");
		checkOutPermissionButton.setName(CHECK_OUT_PERMISSION);
		registerCheckBox(checkOutPermissionButton, false);
		MigLayout layout = new MigLayout();
		layout.setLayoutConstraints(new LC().fillX().insetsAll("0"));
		layout.setColumnConstraints(new AC().fill());
		JPanel panel = new JPanel();
		panel.setLayout(layout);
		panel.setBorder(BorderFactory.createTitledBorder("Account Settings"));
		panel.add(uploadPermissionButton, new CC().wrap());
		panel.add(createGroupsPermissionButton, new CC().wrap());
		panel.add(checkOutPermissionButton, new CC().wrap());
		return panel;
	}

	private JPanel createControlPanel() {
		clearButton = new JButton("Clear");
		// The step's actionPerformed tells the two buttons apart by these action commands.
		clearButton.setActionCommand(RESET_FORM);
		registerInput(clearButton);
		createButton = new JButton("Create Account");
		createButton.setActionCommand(SUBMIT_FORM);
		registerInput(createButton);
		MigLayout layout = new MigLayout();
		layout.setLayoutConstraints(new LC().insetsAll("0"));
		JPanel panel = new JPanel();
		panel.setLayout(layout);
		panel.add(clearButton);
		panel.add(createButton);
		return panel;
	}

	/**
	 * Standalone preview: shows this panel alone in a modal wizard dialog sized 800 by 600,
	 * registered under an empty identifier and made the current panel.
	 */
	public static void main(String[] args) throws ClassNotFoundException,
	InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
		// The look and feel is set per platform before any component is built; on Windows, text
		// areas are also given the label font, and other platforms keep the default.
		if (ApplicationModel.IS_OSX) {
			UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
		} else if (ApplicationModel.IS_WINDOWS) {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			UIManager.put("TextArea.font", UIManager.get("Label.font"));
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DorveVoResources resources = new DorveVoResources();
				Wizard wizard = new Wizard(null, new Insets(0, 0, 0, 0));
				wizard.registerWizardPanel(new WizardPanelDescriptor("",
						new EnterUserAccountInformationPanel(resources)));
				wizard.setCurrentPanel("");
				wizard.getDialog().setPreferredSize(new Dimension(800, 600));
				wizard.getDialog().pack();
				wizard.showModalDialog();
			}
		});
	}
}
