/*
 * Empty reply to a desktop book upload, tagged with its OPERATION string.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class PutDesktopBookReply extends Reply {

	public static final String OPERATION = "put_desktop_book_reply";

	public PutDesktopBookReply() {
		super(OPERATION);
	}
}
