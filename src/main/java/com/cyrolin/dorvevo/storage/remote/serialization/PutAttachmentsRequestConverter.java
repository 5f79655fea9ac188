/*
 * Converts requests that attach files to a resource. Encoding records the resource class name
 * under "type" and the resource JSON from the injected ResourceConverter under "resource". It also
 * adds one object per attachment to the "parts" array, holding the attachment's id, Base64 digest
 * and digest algorithm name. Decoding checks the "put_attachments_request" tag and resolves the
 * class. The ResourceConverter then rebuilds the resource of that class, each part is decoded in
 * array order, and the result becomes a PutAttachmentsRequest with the session and batch ids.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.message.GenericMessageAttachment;
import com.cyrolin.dorvevo.storage.remote.message.MessageAttachment;
import com.cyrolin.dorvevo.storage.remote.message.PutAttachmentsRequest;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PutAttachmentsRequestConverter extends
		RequestConverter<PutAttachmentsRequest>
{

	/*
	 * Constants:
	 */
	private static final String ATTACHMENT_ID = "id";
	private static final String ATTACHMENT_DIGEST = "digest";
	private static final String ATTACHMENT_DIGEST_ALGORITHM = "digest_algorithm";

	/*
	 * Instance Values:
	 */
	private ResourceConverter resourceConverter;

	public PutAttachmentsRequestConverter(ResourceConverter resourceConverter)
	{
		this.resourceConverter = Preconditions.checkNotNull(resourceConverter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject buildJSONObject(PutAttachmentsRequest message)
	{
		JSONObject json = null;
		if (message != null)
		{
			json = new JSONObject();
			super.setMessageProperties(json, message);
			// The runtime class is recorded rather than the declared type, so decoding can hand
			// the concrete class to ResourceConverter.getResource.
			json.put("type", message.getResource().getClass().getName());
			json.put("resource",
					resourceConverter.getJSONObject(message.getResource()));
			JSONArray attachmentArray = new JSONArray();
			for (MessageAttachment attachment : message.getAttachments())
			{
				JSONObject object = new JSONObject();
				object.put(ATTACHMENT_ID, attachment.getId());
				// Chunked Base64 inserts a line break after every 76 output characters.
				// decodeBase64 skips that whitespace, so the digest bytes come back unchanged.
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

	@SuppressWarnings("unchecked")
	@Override
	public PutAttachmentsRequest buildObject(JSONObject json)
	{
		PutAttachmentsRequest request = null;
		if (json != null)
		{
			String operation = super.getOperation(json);
			if (operation != null
					&& operation.equals("put_attachments_request") != false)
			{
				UUID sessionId = super.getSessionId(json);
				UUID batchId = super.getBatchId(json);
				Class<? extends Resource> type = null;
				try
				{
					// Passing false loads the class without initializing it. asSubclass rejects
					// classes that are not Resources, and the catch below rethrows that as
					// IllegalArgumentException.
					type = Class.forName((String) json.get("type"), false,
							PutAttachmentsRequestConverter.class
									.getClassLoader()).asSubclass(
							Resource.class);
				}
				catch (ClassNotFoundException classNotFoundException)
				{
					throw new IllegalArgumentException(
							classNotFoundException);
				}
				catch (ClassCastException classCast)
				{
					throw new IllegalArgumentException(
							"The type does not extend Resource.", classCast);
				}

				// The resource is built only after the type resolved, because getResource needs
				// the concrete class to decode the nested object.
				Resource resource = resourceConverter.getResource(type,
						(JSONObject) json.get("resource"));
				List<MessageAttachment> attachments = new LinkedList<>();
				// A missing "parts" key gives null and the loop throws NullPointerException. An
				// empty array yields an empty attachment list.
				for (Object arrayElement : (JSONArray) json.get("parts"))
				{
					JSONObject object = (JSONObject) arrayElement;
					String id = (String) object.get(ATTACHMENT_ID);
					byte[] digest = null;
					try
					{
						// The charset-name overload of getBytes declares the checked exception
						// caught below; UTF-8 is a charset every Java platform must provide. A
						// part without a digest makes the cast yield null, and getBytes then
						// throws NullPointerException.
						digest = Base64.decodeBase64(((String) object
								.get(ATTACHMENT_DIGEST))
								.getBytes(Charsets.UTF_8.displayName()));
					}
					catch (UnsupportedEncodingException e)
					{
						// Should not be thrown.
						e.printStackTrace();
						digest = null;
					}
					String digestAlgorithm = (String) object
							.get(ATTACHMENT_DIGEST_ALGORITHM);
					attachments.add(new GenericMessageAttachment(id, digest,
							digestAlgorithm));
				}
				request = new PutAttachmentsRequest(sessionId, batchId,
						resource, attachments);
			}
		}
		return request;
	}
}
