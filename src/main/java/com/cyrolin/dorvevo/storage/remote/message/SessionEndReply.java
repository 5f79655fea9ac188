/*
 * Empty reply to a session end request, tagged "session_end_reply".
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class SessionEndReply extends Reply { 
	
	public SessionEndReply() {
		super("session_end_reply");
	}
}
