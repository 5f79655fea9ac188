/*
 * A Runnable whose run method returns at once without doing anything.
 */
package com.cyrolin.dorvevo.storage.remote;

public class HttpUpdateListener implements Runnable {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
	}

}
