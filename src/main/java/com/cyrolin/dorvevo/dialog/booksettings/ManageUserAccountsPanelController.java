package com.cyrolin.dorvevo.dialog.booksettings;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeBasedTable;
import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.exception.InvalidUsernameException;
import com.cyrolin.dorvevo.exception.ProtectedUserAccountException;
import com.cyrolin.dorvevo.exception.UnhandledMessageException;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.message.CreateUserReply;
import com.cyrolin.dorvevo.storage.remote.message.CreateUserRequest;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;
import com.cyrolin.dorvevo.storage.remote.message.Message;
import com.cyrolin.dorvevo.storage.remote.message.PutDataStorePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.PutDataStorePermissionsRequest;
import com.cyrolin.dorvevo.storage.remote.message.RemoveUserReply;
import com.cyrolin.dorvevo.storage.remote.message.RemoveUserRequest;
import com.cyrolin.dorvevo.storage.remote.message.Reply;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Drives ManageUserAccountsPanel. Edits to existing accounts are only collected in editedUsers and
 * editedPermissions for the caller to save. Creating and deleting accounts is sent to the server
 * right away.
 */
public class ManageUserAccountsPanelController implements ActionListener, PropertyChangeListener {
	private final ManageUserAccountsPanel panel;
	private final AccountPermissionsPanel permissionsPanel;
	private final DataStore store;
	private final HttpMessenger messenger;
	private final URL destination;
	private final User sessionUser;
	private final DataStorePermissions sessionPermissions;
	/**
	 * The caller's map is modified in place: created accounts are put in and deleted ones removed.
	 */
	private final Map<User, DataStorePermissions> accounts;
	/**
	 * Ordered and de-duplicated by the username comparator, so two users whose usernames collate
	 * equal keep only one entry.
	 */
	private final SortedSet<User> editableUsers;
	private final Set<User> editedUsers;
	private final Set<DataStorePermissions> editedPermissions;
	private final Logger logger;
	
	private User currentUser;
	private DataStorePermissions currentPermissions;
	private String addedUsername;
	private String addedPassword;
	private String addedGivenName;
	private String addedFamilyName;
	private Boolean addedPicturePermission;
	private Boolean addedTagPermission;
	private Boolean addedCheckOutPermission;

	/**
	 * Creates a ManageUserAccountsPanelController.
	 * @param panel
	 * 		User interface to manage user accounts
	 * @param permissionsPanel
	 * 		User interface to manage user account permissions.
	 * 		This is used to add a new account to the picture groups.
	 * @param store
	 * 		Picture data store
	 * @param messenger
	 * 		HTTP client to deliver data store updates to the server
	 * @param destination
	 * 		Destination for data store update messages
	 * @param sessionUser
	 * 		Logged-on user
	 * @param sessionPermissions
	 * 		Logged-on user's data store permissions
	 * @param accounts
	 * 		All accounts that can be edited
	 */
	public ManageUserAccountsPanelController(ManageUserAccountsPanel panel,
											 AccountPermissionsPanel permissionsPanel,
										 	 DataStore store,
										 	 HttpMessenger messenger,
										 	 URL destination,
										 	 User sessionUser,
										 	 DataStorePermissions sessionPermissions,
										 	 Map<User, DataStorePermissions> accounts) {
		
		this.panel = panel;
		this.panel.addActionListener(this);
		this.panel.addPropertyChangeListener(this);
		this.permissionsPanel = permissionsPanel;
		this.store = store;
		this.messenger = messenger;
		this.destination = destination;
		this.sessionUser = sessionUser;
		this.sessionPermissions = sessionPermissions;
		this.accounts = accounts;
		editableUsers = Sets.newTreeSet(new UsernameComparator());
		editedUsers = Sets.newHashSet();
		editedPermissions = Sets.newHashSet();
		logger = Logger.getLogger(ManageUserAccountsPanelController.class.getName());
		
		// Selects the first account, so accounts must not be empty. Otherwise first() throws
		// NoSuchElementException.
		resetPanels();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		
		// Leaving for the add card is allowed only when no account is selected or the current edit
		// form validates.
		if(EditUserAccountsPanel.CREATE_USER.equals(cmd) &&
		   (currentUser == null || (currentUser != null && panel.validateEditUserAccountsPanel()))) {
			
			panel.displayAddUserAccountPanel();
		}
		else if(EditUserAccountsPanel.DELETE_USER.equals(cmd) &&
				currentUser != null &&
				currentPermissions != null) {
			
			panel.deleteUserAccount(currentUser, currentPermissions);
			panel.displayDeleteUserAccountPanel();
		}
		else if(AddUserAccountPanel.CREATE_USER.equals(cmd) &&
				panel.validateAddUserAccountPanel() &&
				addedUsername != null &&
				addedPassword != null &&
				addedGivenName != null &&
				addedFamilyName != null) {
			
			// A permission checkbox that never reported a value counts as false.
			boolean picturePermission = addedPicturePermission != null && addedPicturePermission.booleanValue();
			boolean tagPermission = addedTagPermission != null && addedTagPermission.booleanValue();
			boolean checkOutPermission = addedCheckOutPermission != null && addedCheckOutPermission.booleanValue();
			
			createUser(addedUsername, addedPassword, addedGivenName,
					   addedFamilyName, picturePermission, tagPermission,
					   checkOutPermission);
		}
		else if(DeleteUserAccountPanel.DELETE_USER.equals(cmd) &&
				currentUser != null && currentPermissions != null) {
			
			// Reached only while an account is selected and has permissions.
			deleteUser(currentUser, currentPermissions);
		}
		else if(AddUserAccountPanel.CANCEL_CREATE_USER.equals(cmd)) {
			panel.resetAddUserAccountPanel();
			panel.displayEditUserAccountsPanel();
		}
		else if(DeleteUserAccountPanel.CANCEL_DELETE_USER.equals(cmd)) {
			panel.resetDeleteUserAccountPanel();
			panel.displayEditUserAccountsPanel();
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		Object newValue = event.getNewValue();
		
		if(EditUserAccountsPanel.SELECTED_USER.equals(property) &&
		   newValue != null) {
			
			//  Switch to the selected account only if the current form is valid;
			//  otherwise restore the current selection.
			if(panel.validateEditUserAccountsPanel()) {
				selectUser((User)newValue);
			}
			else {
				panel.selectUserAccount(currentUser);
			}
		}
		else if(EditUserAccountsPanel.REPEAT.equals(property) &&
				newValue != null &&
				currentUser != null) {
			
			// Password change
			String password = new String((char[])newValue);
			// Avoid changing the password to match the placeholder, which is required
			// for valid password field input
			if(!"placeholder".equals(password)) {
				currentUser.setPasswordHash(password);
				editedUsers.add(currentUser);
				
				// Only the password length is logged, e.g. "secret" is logged as "******".
				logger.info(String.format("The password of user %s is now %s.",
										  currentUser.getUsername(),
										  StringUtils.leftPad("", password.length(), '*')));
			}
		}
		else if(EditUserAccountsPanel.GIVEN_NAME.equals(property) &&
				newValue != null &&
				currentUser != null &&
				!currentUser.getGivenName().equals(newValue)) {
			
			// The value-differs check above keeps a re-fired unchanged name from marking the user
			// as edited.
			currentUser.setGivenName((String)newValue);
			editedUsers.add(currentUser);
			
			logger.info(String.format("The given name of user %s is now %s.",
										  currentUser.getUsername(),
										  currentUser.getGivenName()));
		}
		else if(EditUserAccountsPanel.FAMILY_NAME.equals(property) &&
				newValue != null &&
				currentUser != null &&
				!currentUser.getFamilyName().equals(newValue)) {
			
			currentUser.setFamilyName((String)newValue);
			editedUsers.add(currentUser);
			
			logger.info(String.format("The family name of user %s is now %s.",
										  currentUser.getUsername(),
										  currentUser.getFamilyName()));
		}
		else if(EditUserAccountsPanel.CREATE_PICTURE_PERMISSION.equals(property) &&
				newValue != null &&
				currentPermissions != null &&
				!newValue.equals(currentPermissions.getCanImportPictures())) {
			
			currentPermissions.setCanImportPictures((Boolean)newValue);
			editedPermissions.add(currentPermissions);
			
			logger.info(String.format("User %s %s import pictures.",
					  					  currentUser.getUsername(),
					  					  currentPermissions.getCanImportPictures() ? "can" : "cannot"));
		}
		else if(EditUserAccountsPanel.CREATE_GROUP_PERMISSION.equals(property) &&
				newValue != null &&
				currentPermissions != null &&
				!newValue.equals(currentPermissions.getCanCreateTags())) {
			
			currentPermissions.setCanCreateTags((Boolean)newValue);
			
			logger.info(String.format("User %s %s create picture groups.",
					  					  currentUser.getUsername(),
					  					  currentPermissions.getCanCreateTags() ? "can" : "cannot"));
			
			editedPermissions.add(currentPermissions);
		}
		else if(EditUserAccountsPanel.CHECK_OUT_PERMISSION.equals(property) &&
				newValue != null &&
				currentPermissions != null &&
				!newValue.equals(currentPermissions.getCanCheckOutDataStore())) {
			
			currentPermissions.setCanCheckOutDataStore((Boolean)newValue);
			editedPermissions.add(currentPermissions);
			
			logger.info(String.format("User %s %s import pictures.",
					  					  currentUser.getUsername(),
					  					  currentPermissions.getCanCheckOutDataStore() ? "can" : "cannot"));
		}
		else if(AddUserAccountPanel.USERNAME.equals(property)) {
			// The add form fields arrive one at a time and may be null after being cleared.
			// createUser is reached only when all four strings are non-null.
			addedUsername = (String)newValue;
			logger.info("addedUsername is now " + addedUsername);
		}
		else if(AddUserAccountPanel.REPEAT_PASSWORD.equals(property)) {
			char[] chars = (char[])newValue;
			// A null char array clears the stored password.
			addedPassword = chars != null ? new String(chars) : null;
			logger.info("addedPassword is " + 
					(addedPassword != null ? StringUtils.leftPad("", addedPassword.length(), '*') : null));
		}
		else if(AddUserAccountPanel.GIVEN_NAME.equals(property)) {
			addedGivenName = (String)newValue;
			logger.info("addedGivenName is now " + addedGivenName);
		}
		else if(AddUserAccountPanel.FAMILY_NAME.equals(property)) {
			addedFamilyName = (String)newValue;
			logger.info("addedFamilyName is now " + addedFamilyName);
		}
		else if(AddUserAccountPanel.PICTURE_PERMISSION.equals(property)) {
			addedPicturePermission = (Boolean)newValue;
			logger.info("addedPicturePermission is now " + addedPicturePermission);
		}
		else if(AddUserAccountPanel.TAG_PERMISSION.equals(property)) {
			addedTagPermission = (Boolean)newValue;
			logger.info("addedTagPermission is now " + addedTagPermission);
		}
		else if(AddUserAccountPanel.CHECK_OUT_PERMISSION.equals(property)) {
			addedCheckOutPermission = (Boolean)newValue;
			logger.info("addedCheckOutPermission is now " + addedCheckOutPermission);
		}
	}
	
	/**
	 * Get all users changed by user interactions.
	 * @return
	 * 		Changed users
	 */
	public Set<User> getEditedUsers() {
		// Returns the live set, so later edits are visible through it.
		return editedUsers;
	}
	
	/**
	 * Get all permissions changed by user interactions.
	 * @return
	 * 		Changed permissions
	 */
	public Set<DataStorePermissions> getEditedPermissions() {
		return editedPermissions;
	}
	
	/**
	 * Display the specified user.
	 * @param selected
	 * 		User to be displayed
	 */
	private void selectUser(User selected) {
		// Prefers the instance already holding unsaved edits, found by equals, so switching away
		// and back keeps those edits.
		currentUser = Iterables.find(editedUsers, Predicates.equalTo(selected), null);
		if(currentUser == null) {
			currentUser = selected;
		}
		
		// Permissions are matched by their user. If none are stored, accounts may still return
		// null, which disables delete and permission editing.
		currentPermissions = Iterables.find(editedPermissions, new PermissionsForUser(selected), null);
		if(currentPermissions == null) {
			currentPermissions = accounts.get(currentUser);
		}
		
		// An account with no permissions, or the logged-on user's own account, can never be
		// deleted.
		panel.setDeleteUserAccountEnabled(panel.isEnabled() &&
				  						  currentPermissions != null &&
				  						  !sessionUser.equals(currentUser));
		
		// Permissions are editable only for non-adviser accounts, and only by an administrator or
		// a session user who is an adviser.
		boolean editablePermissions = panel.isEnabled() && 
											currentPermissions != null && 
											!currentPermissions.getIsAdviser() &&
									  		(sessionUser.isAdministrator() ||
									  		 (sessionPermissions != null && sessionPermissions.getIsAdviser()));
		
		panel.editUserAccount(currentUser, currentPermissions, editablePermissions);
	}
	
	/**
	 * Creates a new user with the specified properties and permissions.
	 * @param username
	 * 		User login name
	 * @param password
	 * 		User access password
	 * @param givenName
	 * 		User's given name
	 * @param familyName
	 * 		User's family name
	 * @param picturePermission
	 * 		true if the user can import pictures
	 * @param tagPermission
	 * 		true if the user can tag pictures
	 * @param checkOutPermission
	 * 		true if the user can check out the picture data store
	 */
	private void createUser(String username,
							String password,
							String givenName,
							String familyName,
							boolean picturePermission,
							boolean tagPermission,
							boolean checkOutPermission) {
		
		logger.info(String.format("Creating account %s (%s %s) with password %s. This account %s create pictures. This account %s create picture groups. This account %s check out the book.",
								  	  username,
								  	  givenName,
								  	  familyName,
								  	  StringUtils.leftPad("", password.length(), "*"),
								  	  (picturePermission ? "can" : "cannot"),
								  	  (tagPermission ? "can" : "cannot"),
								  	  (checkOutPermission ? "can" : "cannot")).toString());
		
		CreateUserRequest request = new CreateUserRequest(username,
														  password,
														  givenName,
														  familyName,
														  null);
		
		try {
			// Two requests are sent. If the permissions request fails, the account already exists
			// on the server but is not added to accounts, and the generic error is shown.
			CreateUserReply reply = sendMessageAndWaitForReply(destination, request, CreateUserReply.class);
			
			User user = reply.getUser();
			DataStorePermissions perms = new DataStorePermissions(
					store.getHandle(),
					user,
					false,
					picturePermission,
					tagPermission,
					checkOutPermission);
			
			PutDataStorePermissionsRequest permRequest = new PutDataStorePermissionsRequest(perms);
			
			sendMessageAndWaitForReply(destination, permRequest, PutDataStorePermissionsReply.class);
			
			// Add the user to every picture group
			TreeBasedTable<User, BoxContainer, Boolean> permissions = permissionsPanel.getPermissions();
			// Grants access to every group currently in the table. If the table has no columns,
			// the user gets no row.
			for(BoxContainer container : permissions.columnKeySet()) {
				permissions.put(user, container, true);
			}
			permissionsPanel.setPermissions(permissions);
			
			// Local state changes only after both requests succeeded.
			accounts.put(user, perms);
			
			// The first account in username order is reselected, not the new one.
			resetPanels();
		}
		catch(InvalidUsernameException e) {
			logger.warning("The username " + username + " is already in use.");
			panel.displayAddUserAccountPanelMessage("<html>" + 
						"\"" + username + "\" is already in use.  Select another name." +
					   "</html>");
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Failed to create user " + username, e);
			panel.displayAddUserAccountPanelMessage("<html>" +
						"There was an error creating the user.  Try again later "+
					    "or contact technical support for assistance." + 
				 	   "</html>");
		}
	}
	
	/**
	 * Delete the specified user.
	 * @param deleted
	 * 		User to be deleted
	 * @param deletedPermissions
	 * 		User permissions to be deleted
	 */
	private void deleteUser(User deleted, DataStorePermissions deletedPermissions) {
		logger.info(String.format("Deleting account %s.", deleted.getUsername()));
		
		try {
			RemoveUserRequest request = new RemoveUserRequest(deleted);
			
			sendMessageAndWaitForReply(destination, request, RemoveUserReply.class);
			
			panel.deleteUserAccount(deleted, deletedPermissions);
			// Pending edits for the removed account are dropped so they are never handed back for
			// saving.
			accounts.remove(deleted);
			editedUsers.remove(deleted);
			Iterables.removeIf(editedPermissions, new PermissionsForUser(deleted));
			
			// Remove the user from all picture groups.
			TreeBasedTable<User, BoxContainer, Boolean> permissions = permissionsPanel.getPermissions();
			SortedMap<BoxContainer, Boolean> deletedRow = permissions.row(deleted);
			
			// row() is a live view, so its keys are copied first. Removing while iterating the
			// view would throw ConcurrentModificationException.
			for(BoxContainer container : Lists.newArrayList(deletedRow.keySet())) {
				permissions.remove(deleted, container);
			}
			permissionsPanel.setPermissions(permissions);
			
			resetPanels();
		}
		catch(ProtectedUserAccountException e) {
			panel.displayDeleteUserAccountPanelMessage("<html>" + 
					"The selected user cannot " + 
						"be deleted.  Contact " +
						"technical support " + 
						"for assistance." +
					"</html>");
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Failed to delete user account " + deleted.getUsername(), e);
			panel.displayDeleteUserAccountPanelMessage(
					"<html>" + 
						"There was an error deleting the user.  Try again later "+
						"or contact technical support for assistance." + 
					"</html>");
		}
	}
	
	/**
	 * Reset panels, and display the editable user accounts panel.
	 */
	private void resetPanels() {
		panel.reset();
		
		editableUsers.clear();
		editableUsers.addAll(accounts.keySet());
		panel.setEditableUsers(editableUsers);
		
		// Selects the alphabetically first username. An empty accounts map makes first() throw.
		selectUser(editableUsers.first());
		
		panel.displayEditUserAccountsPanel();
	}
	
	/**
	 * Sends a message to a destination, waits for a reply, and returns
	 * the reply if it is the expected type.  If it is a reply containing
	 * an exception, then the exception is thrown.
	 * 
	 * @param <T>
	 * 		Expected reply type
	 * @param destination
	 * 		Destination for the message
	 * @param message
	 * 		Message to deliver
	 * @param expectedReply
	 * 		Expected reply class
	 * @return
	 * 		Expected reply
	 * @throws Exception
	 * 		If there was a problem sending the message or receiving a reply
	 */
	private <T extends Reply> T sendMessageAndWaitForReply(URL destination, Message message, Class<T> expectedReply) throws Exception {
		Preconditions.checkNotNull(message);
		Preconditions.checkNotNull(expectedReply);
		
		Reply reply = messenger.deliverMessageAndWaitForReply(destination, message);
		Class<?> replyClass = reply.getClass();
		
		// Requires the exact class, so a subclass of the expected reply is treated as unexpected.
		if(expectedReply.equals(replyClass)) {
			// The unchecked cast is backed by the exact class check above.
			return (T)reply;
		}
		else if(ExceptionReply.class.equals(replyClass)) {
			// The exception carried in the reply is rethrown, so callers can catch it by type,
			// e.g. InvalidUsernameException.
			throw ((ExceptionReply)reply).getException();
		}
		else {
			throw new UnhandledMessageException("Received unexpected reply " + replyClass.getName());
		}
	}
	
	/**
	 * Predicate that matches the specified User to DataStorePermissions.
	 * The predicate is true only if the permissions correspond to the
	 * specified user.
	 */
	private static class PermissionsForUser implements Predicate<DataStorePermissions> {
		private final User user;
		
		/**
		 * Creates a PermissionsForUser predicate.
		 * @param user
		 * 		User to match
		 */
		public PermissionsForUser(User user) {
			this.user = Preconditions.checkNotNull(user);
		}
		
		@Override
		public boolean apply(DataStorePermissions permissions) {
			// Null permissions never match.
			return permissions != null && user.equals(permissions.getUser());
		}
	}
	
	/**
	 * Implements a comparator to sort user names in alphabetical order.
	 */
	private static class UsernameComparator implements Comparator<User> {
		/**
		 * Fixed to the US locale so the order does not follow the default locale. "alice" sorts
		 * before "Bob", unlike String.compareTo.
		 */
		Collator collator = Collator.getInstance(Locale.US);
		
		@Override
		public int compare(User first, User second) {
			return collator.compare(first.getUsername(), second.getUsername());
		}
	}
}
