/*
 * Converts desktop book upload requests to JSON and back. Encoding writes the production id, an
 * optional activation code and the upload key as UUID strings, a Base64 file digest with its
 * algorithm name, and the chunk and chunks numbers. It also writes a "parts" array of attachment
 * descriptors. Decoding checks the "put_desktop_book_request" tag and reads the same keys back,
 * with decodeDigest turning the Base64 strings into bytes. It then passes only the first decoded
 * attachment to the PutDesktopBookRequest constructor.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Charsets;
import com.cyrolin.dorvevo.storage.remote.message.GenericMessageAttachment;
import com.cyrolin.dorvevo.storage.remote.message.MessageAttachment;
import com.cyrolin.dorvevo.storage.remote.message.PutDesktopBookRequest;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PutDesktopBookRequestConverter extends
		MessageConverter<PutDesktopBookRequest>
{

	/*
	 * Constants:
	 */
	private static final String PRODUCTION_ID = "production_id";
	private static final String ACTIVATION_CODE = "activation_code";
	private static final String UPLOAD_KEY = "upload_key";
	private static final String FILE_DIGEST = "file_digest";
	private static final String FILE_DIGEST_ALGORITHM = "file_digest_algorithm";
	private static final String CHUNK = "chunk";
	private static final String CHUNKS = "chunks";

	private static final String ATTACHMENT_ID = "id";
	private static final String ATTACHMENT_DIGEST = "digest";
	private static final String ATTACHMENT_DIGEST_ALGORITHM = "digest_algorithm";

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject buildJSONObject(PutDesktopBookRequest message)
	{
		JSONObject json = null;
		if (message != null)
		{
			json = new JSONObject();
			super.setMessageProperties(json, message);
			json.put(PRODUCTION_ID, message.getProductionId());
			UUID activationCode = message.getActivationCode();
			json.put(ACTIVATION_CODE,
					activationCode != null ? activationCode.toString() : null);
			// Unlike the activation code, the upload key has no null branch: a null key throws
			// NullPointerException here, and a missing key throws in UUID.fromString when
			// decoding.
			json.put(UPLOAD_KEY, message.getUploadKey().toString());
			json.put(FILE_DIGEST, encodeDigest(message.getFileDigest()));
			json.put(FILE_DIGEST_ALGORITHM, message.getFileDigestAlgorithm());
			// json-simple writes these ints as JSON numbers and parses integers back as Long,
			// which is why buildObject reads them through Number.intValue.
			json.put(CHUNK, message.getChunk());
			json.put(CHUNKS, message.getChunks());

			JSONArray attachmentArray = new JSONArray();
			for (MessageAttachment attachment : message.getAttachments())
			{
				JSONObject object = new JSONObject();
				object.put(ATTACHMENT_ID, attachment.getId());
				// Chunked Base64 output is split into lines of 76 characters. decodeDigest ignores
				// those line breaks when reading the digest back.
				object.put(ATTACHMENT_DIGEST,
						new String(Base64.encodeBase64(attachment.getDigest(),
								true)));
				object.put(ATTACHMENT_DIGEST_ALGORITHM,
						attachment.getDigestAlgorithm());
				attachmentArray.add(object);
			}
			json.put("parts", attachmentArray);
		}
		return json;
	}

	@Override
	public PutDesktopBookRequest buildObject(JSONObject json)
	{
		PutDesktopBookRequest request = null;
		if (json != null)
		{
			String operation = super.getOperation(json);
			if (operation != null
					&& operation.equals("put_desktop_book_request") != false)
			{
				// Casting to Number accepts both an Integer from a freshly built object and a Long
				// from parsed text; a value outside int range is narrowed by intValue.
				int productionId = ((Number) json.get(PRODUCTION_ID))
						.intValue();
				String acField = ((String) json.get(ACTIVATION_CODE));
				UUID activationCode = acField != null ? UUID.fromString(acField)
						: null;
				String ukField = ((String) json.get(UPLOAD_KEY));
				UUID uploadKey = UUID.fromString(ukField);
				byte[] fileDigest = decodeDigest((String) json
						.get(FILE_DIGEST));
				String fileDigestAlgorithm = ((String) json
						.get(FILE_DIGEST_ALGORITHM));
				int chunk = ((Number) json.get(CHUNK)).intValue();
				int chunks = ((Number) json.get(CHUNKS)).intValue();

				List<MessageAttachment> attachments = new LinkedList<>();
				for (Object arrayElement : (JSONArray) json.get("parts"))
				{
					JSONObject object = (JSONObject) arrayElement;
					String id = (String) object.get(ATTACHMENT_ID);
					byte[] digest = decodeDigest((String) object
							.get(ATTACHMENT_DIGEST));
					String digestAlgorithm = (String) object
							.get(ATTACHMENT_DIGEST_ALGORITHM);
					attachments.add(new GenericMessageAttachment(id, digest,
							digestAlgorithm));
				}

				// An empty "parts" array makes get(0) throw IndexOutOfBoundsException. Parts after
				// the first are decoded but not passed to the request.
				request = new PutDesktopBookRequest(productionId,
						activationCode, uploadKey, fileDigest,
						fileDigestAlgorithm, chunk, chunks,
						attachments.get(0));
			}
		}
		return request;
	}

	/**
	 * Null passes through as null, so an absent file digest becomes JSON null. For example, a
	 * 32-byte digest encodes to 44 Base64 characters, under the 76-character line length, so it
	 * stays on one line.
	 */
	private String encodeDigest(byte[] digest)
	{
		return digest != null ? new String(Base64.encodeBase64(digest, true))
				: null;
	}

	/**
	 * Inverse of encodeDigest: a null string stays null, and decodeBase64 skips the line breaks
	 * that chunked encoding inserted.
	 */
	private byte[] decodeDigest(String encoded)
	{
		byte[] digest = null;
		if (encoded != null)
		{
			try
			{
				// The charset-name overload of getBytes declares UnsupportedEncodingException,
				// which forces the catch; UTF-8 support is required on every Java platform.
				digest = Base64.decodeBase64(encoded
						.getBytes(Charsets.UTF_8.displayName()));
			}
			catch (UnsupportedEncodingException e)
			{
				// Should not be thrown.
				e.printStackTrace();
				digest = null;
			}
		}
		return digest;
	}
}
