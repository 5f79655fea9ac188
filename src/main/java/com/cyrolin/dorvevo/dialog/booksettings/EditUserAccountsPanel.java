/*
 * Builds a settings panel with a single-selection list of user accounts on the left and, on the
 * right, sections for the chosen account's password, names and three permission checkboxes, with a
 * note panel above that stays hidden until a message is set. Selecting a list entry fires a
 * SELECTED_USER property change carrying the previous and new User, so a listener can respond, for
 * example by calling setAccount to fill the fields. The methods setUsers, setAccount,
 * selectAccount, reset, setAccountControlsVisible and setDeleteButtonEnabled wrap their Swing work
 * in a Runnable passed to SwingHelper.runOnEdtLater, while setEnabled and setMessage change
 * components directly.
 */
package com.cyrolin.dorvevo.dialog.booksettings;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.ui.UserCellRenderer;
import com.cyrolin.dorvevo.wizards2.input.ConfirmationString;

import java.util.Iterator;
import java.util.SortedSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class EditUserAccountsPanel extends SettingsPanel implements ListSelectionListener{

	/**
	 * Property name fired by valueChanged; the class-name prefix keeps it distinct from other
	 * property names on the panel.
	 */
	public static final String SELECTED_USER = EditUserAccountsPanel.class.getName() + ".selectedUser";

	/**
	 * Keys set as component names on the matching fields and passed to resetField by setAccount
	 * and reset.
	 */
	public static final String USERNAME = EditUserAccountsPanel.class.getName() + ".username";
	public static final String PASSWORD = EditUserAccountsPanel.class.getName() + ".password";
	public static final String REPEAT = EditUserAccountsPanel.class.getName() + ".repeat";
	public static final String GIVEN_NAME = EditUserAccountsPanel.class.getName() + ".givenName";
	public static final String FAMILY_NAME = EditUserAccountsPanel.class.getName() + ".familyName";

	/**
	 * Component names of the three permission checkboxes.
	 */
	public static final String CREATE_PICTURE_PERMISSION = EditUserAccountsPanel.class.getName() + ".createPicturePermission";
	public static final String CREATE_GROUP_PERMISSION = EditUserAccountsPanel.class.getName() + ".createGroupPermission";
	public static final String CHECK_OUT_PERMISSION = EditUserAccountsPanel.class.getName() + ".checkOutPermission";

	/**
	 * Action commands of the add and delete buttons, which let a handler tell the two buttons
	 * apart.
	 */
	public static final String CREATE_USER = EditUserAccountsPanel.class.getName() + ".createUser";
	public static final String DELETE_USER = EditUserAccountsPanel.class.getName() + ".deleteUser";

	private JPanel messagePanel;
	private JLabel messageLabel;
	private JPanel accountPanel;
	private JList accountList;
	private JButton addUserButton;
	private JButton deleteUserButton;
	private JLabel usernameLabel;
	private JLabel usernameDisplay;
	private JLabel passwordLabel;
	private JPasswordField passwordField;
	private JLabel repeatLabel;
	private JPasswordField repeatField;
	private JLabel givenNameLabel;
	private JTextField givenNameField;
	private JLabel familyNameLabel;
	private JTextField familyNameField;
	private JCheckBox importPicturesBox;
	private JCheckBox createTagsBox;
	private JCheckBox checkOutBox;

	/**
	 * Kept as a field because setAccountControlsVisible swaps its column grow weights after
	 * construction.
	 */
	private MigLayout centralLayout;

	public EditUserAccountsPanel(DorveVoResources resources){
		super(resources);

		messageLabel = new JLabel();

		MigLayout messageLayout = new MigLayout();
		messageLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));

		messagePanel = new JPanel();
		messagePanel.setBorder(BorderFactory.createTitledBorder("Note"));
		messagePanel.setLayout(messageLayout);
		// Starts hidden; setMessage shows it whenever a non-null message is given.
		messagePanel.setVisible(false);
		messagePanel.add(messageLabel);

		// Must stay a DefaultListModel, because setUsers casts the model to that type to clear and
		// refill it.
		accountList = new JList(new DefaultListModel());
		accountList.setCellRenderer(new UserCellRenderer());
		// Single selection means getSelectedValue names at most one User for the property change.
		accountList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		accountList.addListSelectionListener(this);

		addUserButton = new JButton("Add User");
		addUserButton.setActionCommand(CREATE_USER);
		registerInput(addUserButton);

		deleteUserButton = new JButton("Delete User");
		deleteUserButton.setActionCommand(DELETE_USER);
		registerInput(deleteUserButton);

		MigLayout accountLayout = new MigLayout();
		accountLayout.setLayoutConstraints(new LC().fill().insetsAll("4"));
		// Row 0, the scrolling list, gets grow weight 1 and row 1, the buttons, gets 0, so extra
		// height goes only to the list.
		accountLayout.setRowConstraints(new AC().grow(1, 0).grow(0, 1));
		accountLayout.setColumnConstraints(new AC().grow());

		accountPanel = new JPanel();
		accountPanel.setLayout(accountLayout);
		accountPanel.setBorder(BorderFactory.createTitledBorder("User Accounts"));

		accountPanel.add(new JScrollPane(accountList), new CC().grow().spanX().wrap());

		// Both buttons share one unnamed width group, so they have equal widths.
		accountPanel.add(addUserButton, new CC().sizeGroupX("").growX());
		accountPanel.add(deleteUserButton, new CC().sizeGroupX("").growX());

		usernameLabel = new JLabel("Username");
		usernameDisplay = new JLabel();

		passwordLabel = new JLabel("Password");
		passwordField = new JPasswordField(20);
		passwordField.setName(PASSWORD);

		repeatLabel = new JLabel("Confirm Password");
		repeatField = new JPasswordField(20);
		repeatField.setName(REPEAT);

		registerPasswordField(passwordField, passwordLabel, true);
		// The confirmation field is registered with a ConfirmationString bound to passwordField,
		// so its check is made against that field.
		registerTextField(repeatField, repeatLabel, new ConfirmationString(passwordField), true);

		MigLayout accountInfoLayout = new MigLayout();
		// hideMode(3) removes invisible components from the layout, so they take no space.
		accountInfoLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));
		accountInfoLayout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));

		JPanel accountInfoPanel = new JPanel();
		accountInfoPanel.setLayout(accountInfoLayout);
		accountInfoPanel.setBorder(BorderFactory.createTitledBorder("Account Information"));

		accountInfoPanel.add(usernameLabel);
		accountInfoPanel.add(usernameDisplay, new CC().wrap());

		accountInfoPanel.add(passwordLabel);
		accountInfoPanel.add(passwordField, new CC().wrap());

		accountInfoPanel.add(repeatLabel);
		accountInfoPanel.add(repeatField, new CC().wrap());

		givenNameLabel = new JLabel("First Name");
		givenNameField = new JTextField(20);
		givenNameField.setName(GIVEN_NAME);
		registerTextField(givenNameField, givenNameLabel, null, true);

		familyNameLabel = new JLabel("Last Name");
		familyNameField = new JTextField(20);
		familyNameField.setName(FAMILY_NAME);
		registerTextField(familyNameField, familyNameLabel, null, true);

		MigLayout contactInfoLayout = new MigLayout();
		contactInfoLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));
		contactInfoLayout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));

		JPanel contactInfoPanel = new JPanel();
		contactInfoPanel.setLayout(contactInfoLayout);
		contactInfoPanel.setBorder(BorderFactory.createTitledBorder("Contact Information"));

		// The contact section has its own layout, so the first label's minimum width is set to the
		// widest label of the account section, "Confirm Password", to line up the two label
		// columns.
		contactInfoPanel.add(givenNameLabel, new CC().minWidth(String.valueOf(repeatLabel.getPreferredSize().width)));
		contactInfoPanel.add(givenNameField, new CC().wrap());

		contactInfoPanel.add(familyNameLabel);
		contactInfoPanel.add(familyNameField, new CC().wrap());

		importPicturesBox = new JCheckBox("This user can import pictures");
		importPicturesBox.setName(CREATE_PICTURE_PERMISSION);
		registerCheckBox(importPicturesBox, false);

		createTagsBox = new JCheckBox("This user can create picture groups");
		createTagsBox.setName(CREATE_GROUP_PERMISSION);
		registerCheckBox(createTagsBox, false);

		checkOutBox = new JCheckBox("<html>This user can edit the portrait database, change book settings, and add, move, and delete pages<html>");
		checkOutBox.setName(CHECK_OUT_PERMISSION);
		registerCheckBox(checkOutBox, false);

		MigLayout permissionsLayout = new MigLayout();
		permissionsLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));

		JPanel permissionsPanel = new JPanel();
		permissionsPanel.setLayout(permissionsLayout);
		permissionsPanel.setBorder(BorderFactory.createTitledBorder("Account Settings"));

		permissionsPanel.add(importPicturesBox, new CC().wrap());
		permissionsPanel.add(createTagsBox, new CC().wrap());
		permissionsPanel.add(checkOutBox, new CC().wrap());

		centralLayout = new MigLayout();
		// hideMode(3) lets the hidden note panel and, when hidden, the account list panel collapse
		// instead of leaving gaps.
		centralLayout.setLayoutConstraints(new LC().fill().insets("8", "16", "8", "16").hideMode(3).debug(0));
		centralLayout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));
		// Rows 0 to 3 get grow weight 0 and row 4 gets weight 1, so the note and the three
		// right-hand sections keep their preferred heights and extra height goes below them.
		centralLayout.setRowConstraints(new AC().grow(0, 0, 1, 2, 3).grow(1, 4));
		setLayout(centralLayout);

		// The note spans both columns on top, the account panel fills column 0 down the remaining
		// rows, and the three sections stack in column 1.
		add(messagePanel, new CC().grow().spanX().wrap());
		add(accountPanel, new CC().grow().spanY());
		add(accountInfoPanel, new CC().growX().wrap());
		add(contactInfoPanel, new CC().growX().wrap());
		add(permissionsPanel, new CC().growX().wrap());
	}

	/**
	 * Previous selection, passed as the old value so listeners see both users; it starts null.
	 */
	private User lastSelected = null;

	@Override
	public void valueChanged(ListSelectionEvent event) {
		// Skips the interim events sent while a selection change is still in progress, so each
		// settled change fires once. PropertyChangeSupport sends nothing when old and new are
		// equal and non-null, so reselecting the same user is silent.
		if(!event.getValueIsAdjusting()){
			final User selected = (User)accountList.getSelectedValue();
			firePropertyChange(SELECTED_USER, lastSelected, selected);
			lastSelected = selected;
		}
	}

	/**
	 * With hideMode(3) a hidden account panel gives up its grid cell, so the right-hand sections
	 * move into column 0; the grow weights are swapped to that column so they still fill the
	 * width.
	 */
	public void setAccountControlsVisible(final boolean visible){
		SwingHelper.runOnEdtLater(new Runnable(){
			public void run(){
				if(visible){
					centralLayout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));
					accountPanel.setVisible(true);
				}
				else{
					centralLayout.setColumnConstraints(new AC().grow(1, 0).grow(0, 1));
					accountPanel.setVisible(false);
				}
			}
		});
	}

	public void setDeleteButtonEnabled(final boolean enabled){
		SwingHelper.runOnEdtLater(new Runnable(){
			public void run(){
				deleteUserButton.setEnabled(enabled);
			}
		});
	}

	/**
	 * The set is read when the queued Runnable runs, not when this method is called. Clearing the
	 * model drops the selection, which fires SELECTED_USER with a null new value; selecting index
	 * 0 then fires it again with the first user. An empty set leaves nothing selected.
	 */
	public void setUsers(final SortedSet<User> users){
		SwingHelper.runOnEdtLater(new Runnable(){
			public void run(){
				int orderedSize = users.size();

				DefaultListModel model = (DefaultListModel)accountList.getModel();
				model.clear();

				int index = 0;
				Iterator<User> iterator = users.iterator();
				while(iterator.hasNext()){
					// Each insert index equals the current model size, so users are appended in
					// the set's sorted order.
					model.add(index++, iterator.next());
				}

				if(orderedSize > 0){
					accountList.setSelectedIndex(0);
				}
			}
		});
	}

	/**
	 * The user must be non-null, since its getters are called inside the Runnable. A null
	 * permissions object leaves all three boxes unchecked, and editablePermissions sets whether
	 * the boxes can be changed.
	 */
	public void setAccount(final User user, final DataStorePermissions permissions, final boolean editablePermissions){
		SwingHelper.runOnEdtLater(new Runnable(){
			public void run(){
				resetField(PASSWORD);
				resetField(REPEAT);
				resetField(GIVEN_NAME);
				resetField(FAMILY_NAME);

				usernameDisplay.setText(user.getUsername());

				// Both password fields receive the same placeholder, so the confirmation field
				// matches the password field until one is edited.
				passwordField.setText(DEFAULT_PASSWORD_TEXT);
				repeatField.setText(DEFAULT_PASSWORD_TEXT);

				givenNameField.setText(user.getGivenName());
				familyNameField.setText(user.getFamilyName());

				importPicturesBox.setSelected((permissions != null) && permissions.getCanImportPictures());
				importPicturesBox.setEnabled(editablePermissions);

				createTagsBox.setSelected((permissions != null) && permissions.getCanCreateTags());
				createTagsBox.setEnabled(editablePermissions);

				checkOutBox.setSelected((permissions != null) && permissions.getCanCheckOutDataStore());
				checkOutBox.setEnabled(editablePermissions);
			}
		});
	}

	/**
	 * Text setAccount writes into both password fields in place of a stored password.
	 */
	public static final String DEFAULT_PASSWORD_TEXT = "placeholder";

	/**
	 * JList.setSelectedValue leaves the old selection in place when the user is not in the model,
	 * so the equals check clears it; a null user clears it as well. Either change reaches
	 * valueChanged and fires SELECTED_USER.
	 */
	public void selectAccount(final User user){
		SwingHelper.runOnEdtLater(new Runnable(){
			public void run(){
				accountList.setSelectedValue(user, true);
				if(user == null || !user.equals(accountList.getSelectedValue())){
					accountList.clearSelection();
				}
			}
		});
	}

	/**
	 * Empties every field and unchecks and disables the checkboxes; the list selection and
	 * lastSelected are left as they are.
	 */
	public void reset(){
		SwingHelper.runOnEdtLater(new Runnable(){
			public void run(){
				resetField(PASSWORD);
				resetField(REPEAT);
				resetField(GIVEN_NAME);
				resetField(FAMILY_NAME);

				usernameDisplay.setText(null);

				passwordField.setText(null);
				repeatField.setText(null);

				givenNameField.setText(null);
				familyNameField.setText(null);

				importPicturesBox.setSelected(false);
				importPicturesBox.setEnabled(false);

				createTagsBox.setSelected(false);
				createTagsBox.setEnabled(false);

				checkOutBox.setSelected(false);
				checkOutBox.setEnabled(false);
			}
		});
	}

	/**
	 * Acts at once, not through runOnEdtLater, and enables the checkboxes even if setAccount
	 * disabled them; whichever of the two runs last decides their state. The list and username
	 * display are not touched.
	 */
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);

		addUserButton.setEnabled(enabled);
		checkOutBox.setEnabled(enabled);
		createTagsBox.setEnabled(enabled);
		deleteUserButton.setEnabled(enabled);
		familyNameField.setEnabled(enabled);
		givenNameField.setEnabled(enabled);
		importPicturesBox.setEnabled(enabled);
		passwordField.setEnabled(enabled);
		repeatField.setEnabled(enabled);
	}

	/**
	 * Any non-null message, even an empty one, shows the note panel; null hides it.
	 */
	public void setMessage(String message){
		messageLabel.setText(message);
		messagePanel.setVisible(message != null);
	}
}
