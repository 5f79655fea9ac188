/*
 * Empty reply to a preview upload, tagged "put_preview_reply".
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class PutPreviewReply extends Reply {

	public PutPreviewReply() {
		super("put_preview_reply");
	}
}
