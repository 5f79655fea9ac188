/*
 * Offers put, remove, commit and rollback for parent and child handle pairs, but every method body
 * is empty and wouldRollback returns false.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.resources.ResourceHandle;

public class RelationshipDelegate {

	public RelationshipDelegate() {
		
	}

	public void put(ResourceHandle parent, ResourceHandle child) {
	}
	
	public void remove(ResourceHandle parent, ResourceHandle child) {
	}

	public void commit() {
	}

	public boolean wouldRollback() {
		return false;
	}

	public void rollback() {
	}
}
