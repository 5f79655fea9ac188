/*
 * Returns the opened session; a null session throws NullPointerException at construction.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.Session;

public class SessionStartReply extends Reply {

	private Session session;
	
	public SessionStartReply(Session session) {
		super("session_start_reply");
		
		this.session = Preconditions.checkNotNull(session);
	}
	
	public Session getSession() {
		return session;
	}
}
