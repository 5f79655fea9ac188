/*
 * Base class for the reply messages; it adds nothing beyond the operation string.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class Reply extends SimpleMessage {

	public Reply(String operation) {
		super(operation);
	}
}
