/*
 * Saves the book in one step: the pages on display are written through the BoxContainerManager,
 * and then the store's transaction is committed if the store supports rollback. call returns true
 * on every path that does not throw.
 */
package com.cyrolin.dorvevo.task;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;

public class SaveCallable extends MonitoredCallable<Boolean> {
	private final DataStore ds;
	private final BoxContainerManager boxContainerManager;
	
	public SaveCallable(DataStore ds, BoxContainerManager boxContainerManager) {
		super("Saving Book");
		this.ds = Preconditions.checkNotNull(ds,"The ds argument can not be null.");
		this.boxContainerManager = Preconditions.checkNotNull(boxContainerManager,"The boxContainerManager argument can not be null");
	}

	@Override
	public Boolean call() {
		fireTaskUpdated("Saving Book...",null,0,0,0);
		
		boxContainerManager.saveDisplayedPages();
		
		// Stores without rollback support get no commit call.
		if (ds.supportsRollback()) {
			ds.commit();
		}
		
		return true;
	}
}
