/*
 * Empty reply to a remove attachments request.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class RemoveAttachmentsReply extends Reply {

	public RemoveAttachmentsReply() {
		super("remove_attachments_reply");
	}
}
