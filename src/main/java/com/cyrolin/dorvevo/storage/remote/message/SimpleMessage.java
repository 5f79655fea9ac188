/*
 * Base message holding just its operation string, which names the message kind and may not be
 * null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class SimpleMessage implements Message {

	private final String operation;

	public SimpleMessage(String operation) {
		
		if (operation == null) {
			throw new NullPointerException("The operation argument can not be null.");
		}
		
		this.operation = operation;
	}

	/**
	 * Final so subclasses cannot override it.
	 */
	@Override
	public final String getOperation() {
		return operation;
	}
}
