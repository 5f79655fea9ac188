/*
 * Carries one chunk of a desktop book upload as a multipart message. It holds one attachment plus
 * fields for the production id, activation code, upload key, chunk position and total, and an
 * optional file digest with its algorithm. Every value is fixed at construction and read back
 * through plain getters.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.UUID;

public class PutDesktopBookRequest extends MultipartMessage {

	public static final String OPERATION = "put_desktop_book_request";

	private final int productionId;

	private final UUID activationCode;

	private final UUID uploadKey;

	private final byte[] fileDigest;

	private final String fileDigestAlgorithm;

	private final int chunk;

	private final int chunks;

	public PutDesktopBookRequest(int productionId, UUID activationCode, UUID uploadKey, byte[] fileDigest, String fileDigestAlgorithm,
			int chunk, int chunks, MessageAttachment attachment) {

		// The one attachment is wrapped in a new single-element list for the multipart base class.
		super(OPERATION, Lists.newArrayList(attachment));

		this.productionId = productionId;
		this.activationCode = activationCode;

		// Upload key is the one field required to be non-null; a null throws NullPointerException
		// here.
		this.uploadKey = Preconditions.checkNotNull(uploadKey);

		this.fileDigest = fileDigest;

		// Rule: a digest needs an algorithm. A null digest accepts any algorithm, but a digest
		// with a null algorithm throws IllegalArgumentException.
		Preconditions.checkArgument(fileDigest == null || fileDigest != null && fileDigestAlgorithm != null);

		this.fileDigestAlgorithm = fileDigestAlgorithm;

		this.chunk = chunk;
		this.chunks = chunks;
	}

	public int getProductionId() {
		return productionId;
	}

	public UUID getActivationCode() {
		return activationCode;
	}

	public UUID getUploadKey() {
		return uploadKey;
	}

	public byte[] getFileDigest() {
		return fileDigest;
	}

	public String getFileDigestAlgorithm() {
		return fileDigestAlgorithm;
	}

	public int getChunk() {
		return chunk;
	}

	public int getChunks() {
		return chunks;
	}
}
