/*
 * Hosts three account forms (edit, add and delete) as cards of one CardLayout and is the single
 * surface a controller talks to. Listener registration fans out to every form, and each display,
 * validate, reset or message call is routed to the form it concerns. Card switches are queued to
 * run later on the event dispatch thread, and the name of the shown card is recorded only when
 * that queued task runs. validateDisplayedPanel reads that recorded name, so it checks the form
 * last actually shown.
 */
package com.cyrolin.dorvevo.dialog.booksettings;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.ui.SwingHelper;

import java.awt.CardLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.SortedSet;

public class ManageUserAccountsPanel extends SettingsPanel {
	/**
	 * Card names serve both as keys when the forms are added to the layout and as the values
	 * tracked in displayedCard, so add and show must use the same constants.
	 */
	private static final String EDIT_CARD = "edit";
	private static final String ADD_CARD = "add";
	private static final String DELETE_CARD = "delete";
	
	private CardLayout cards;
	/**
	 * Stays null until the first queued displayCard task runs; until then validateDisplayedPanel
	 * returns false.
	 */
	private String displayedCard;
	private EditUserAccountsPanel editUserAccountsPanel;
	private AddUserAccountPanel addUserAccountPanel;
	private DeleteUserAccountPanel deleteUserAccountPanel;
	
	public ManageUserAccountsPanel(DorveVoResources resources) {
		super(resources);
		
		editUserAccountsPanel = new EditUserAccountsPanel(resources);
		addUserAccountPanel = new AddUserAccountPanel(resources);
		deleteUserAccountPanel = new DeleteUserAccountPanel(resources);
				
		cards = new CardLayout();
		setLayout(cards);
		
		// CardLayout initially shows the first card added, so the edit form is visible before any
		// display call, even though displayedCard is still null.
		add(editUserAccountsPanel, EDIT_CARD);
		add(addUserAccountPanel, ADD_CARD);
		add(deleteUserAccountPanel, DELETE_CARD);
	}
	
	@Override
	public void addActionListener(ActionListener listener) {
		// Each form fires its own action events, so one registration here lets a single listener
		// hear commands from all three cards.
		editUserAccountsPanel.addActionListener(listener);
		addUserAccountPanel.addActionListener(listener);
		deleteUserAccountPanel.addActionListener(listener);
	}
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		editUserAccountsPanel.addPropertyChangeListener(listener);
		addUserAccountPanel.addPropertyChangeListener(listener);
		deleteUserAccountPanel.addPropertyChangeListener(listener);
		
		// The listener is also kept on this container, so it hears property changes fired by this
		// panel as well as by any form.
		super.addPropertyChangeListener(listener);
	}
	
	@Override
	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		editUserAccountsPanel.addPropertyChangeListener(property, listener);
		addUserAccountPanel.addPropertyChangeListener(property, listener);
		deleteUserAccountPanel.addPropertyChangeListener(property, listener);
		
		super.addPropertyChangeListener(property, listener);
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// Mirrors the add overload, so a listener removed here stops hearing every form and this
		// container.
		editUserAccountsPanel.removePropertyChangeListener(listener);
		addUserAccountPanel.removePropertyChangeListener(listener);
		deleteUserAccountPanel.removePropertyChangeListener(listener);
		
		super.removePropertyChangeListener(listener);
	}
	
	@Override
	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		editUserAccountsPanel.removePropertyChangeListener(property, listener);
		addUserAccountPanel.removePropertyChangeListener(property, listener);
		deleteUserAccountPanel.removePropertyChangeListener(property, listener);
		
		super.removePropertyChangeListener(property, listener);
	}
	
	public void displayEditUserAccountsPanel() {
		displayCard(EDIT_CARD);
	}
	
	public boolean validateEditUserAccountsPanel() {
		return editUserAccountsPanel.validateForm();
	}
	
	public void displayAddUserAccountPanel() {
		displayCard(ADD_CARD);
		// Focus is requested right away, while the card switch above is still waiting on the event
		// queue.
		addUserAccountPanel.focusOnCancelButton();
	}
	
	public void displayAddUserAccountPanelMessage(String message) {
		addUserAccountPanel.displayMessage(message);
	}
	
	public boolean validateAddUserAccountPanel() {
		return addUserAccountPanel.validateForm();
	}
	
	public void displayDeleteUserAccountPanel() {
		displayCard(DELETE_CARD);
	}
	
	public void displayDeleteUserAccountPanelMessage(String message) {
		deleteUserAccountPanel.displayMessage(message);
	}
	
	public boolean validateDeleteUserAccountPanel() {
		return deleteUserAccountPanel.validateForm();
	}
	
	public boolean validateDisplayedPanel() {
		// Stays false when no card has been recorded yet or the recorded name matches none of the
		// three constants.
		boolean validated = false;
		
		if(EDIT_CARD.equals(displayedCard)) {
			validated = validateEditUserAccountsPanel();
		}
		else if(ADD_CARD.equals(displayedCard)) {
			validated = validateAddUserAccountPanel();
		}
		else if(DELETE_CARD.equals(displayedCard)) {
			validated = validateDeleteUserAccountPanel();
		}
		
		return validated;
	}
	
	public void setEditableUsers(SortedSet<User> users) {
		editUserAccountsPanel.setUsers(users);
	}
	
	public void editUserAccount(User user, DataStorePermissions permissions, boolean editablePermissions) {
		// The account is loaded into the edit form before the switch is queued, so the form
		// already holds the new values when it appears.
		editUserAccountsPanel.setAccount(user, permissions, editablePermissions);
		displayEditUserAccountsPanel();
	}
	
	public void selectUserAccount(User user) {
		editUserAccountsPanel.selectAccount(user);
	}
	
	public void deleteUserAccount(User user, DataStorePermissions permissions) {
		deleteUserAccountPanel.setAccount(user, permissions);
		displayDeleteUserAccountPanel();
	}
	
	public void setDeleteUserAccountEnabled(boolean enabled) {
		editUserAccountsPanel.setDeleteButtonEnabled(enabled);
	}
	
	public void resetEditUserAccountsPanel() {
		editUserAccountsPanel.reset();
	}
	
	public void resetAddUserAccountPanel() {
		addUserAccountPanel.reset();
	}
	
	public void resetDeleteUserAccountPanel() {
		deleteUserAccountPanel.reset();
	}
	
	public void reset() {
		editUserAccountsPanel.reset();
		addUserAccountPanel.reset();
		deleteUserAccountPanel.reset();
	}
	
	public void setEditAccountControlsVisible(boolean visible) {
		editUserAccountsPanel.setAccountControlsVisible(visible);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// The container is updated first, then each form, so all three cards share the same
		// enabled state whichever one is showing.
		super.setEnabled(enabled);
		
		addUserAccountPanel.setEnabled(enabled);
		deleteUserAccountPanel.setEnabled(enabled);
		editUserAccountsPanel.setEnabled(enabled);
	}
	
	public void setMessage(String message) {
		editUserAccountsPanel.setMessage(message);
	}
	
	/**
	 * The card parameter is final so the anonymous Runnable can capture it. displayedCard is
	 * assigned only after show runs on the event dispatch thread, so a validate call made before
	 * then still sees the previous card.
	 */
	private void displayCard(final String card) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				cards.show(ManageUserAccountsPanel.this, card);
				displayedCard = card;
			}
			
		});
	}
}
