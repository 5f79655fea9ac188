/*
 * Sorts user accounts alphabetically by user name, ignoring case, and breaks ties by id.
 */
package com.cyrolin.dorvevo.comparison;

import com.cyrolin.dorvevo.admin.User;

import java.util.Comparator;

/**
 * Orders user accounts by user name, then by id, so only the same account compares as 0.
 */
public class AccountNameComparator implements Comparator<User> {

	@Override
	public int compare(User u1, User u2) {
		// String.valueOf turns a null user name into the text "null", so it sorts among names
		// starting with n instead of throwing.
		int result = String.valueOf(u1.getUsername()).compareToIgnoreCase(String.valueOf(u2.getUsername()));
		if (result == 0) {
			result = u1.getId().compareTo(u2.getId());
		}
		return result;
	}
}
