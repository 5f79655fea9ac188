/*
 * Carries a data store handle with a user name and password to open a session, optionally under a
 * given session id.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.util.UUID;

public class SessionStartRequest extends SimpleRequest {

	private final DataStoreHandle handle;
	
	private final String user;
	private final String password;
	
	public SessionStartRequest(UUID sessionId, DataStoreHandle handle, String user, String password) {
		
		// The operation string is "session_start_message", so code matching this request must use
		// that exact value.
		super("session_start_message", sessionId, null);
	
		this.handle = handle;
		
		this.user = user;
		this.password = password;
	}
	
	/**
	 * Shortcut that passes a null session id.
	 */
	public SessionStartRequest(DataStoreHandle handle, String user, String password) {
		this(null, handle, user, password);
	}
	
	public DataStoreHandle getHandle() {
		return handle;
	}
	
	public String getUser() {
		return user;
	}
	
	public String getPassword() {
		return password;
	}
}
