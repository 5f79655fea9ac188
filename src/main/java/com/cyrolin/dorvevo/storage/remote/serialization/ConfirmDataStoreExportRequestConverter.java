/*
 * Serializes a confirm-data-store-export request by copying every field of its
 * DataStoreExportRequest into a nested JSON object under "request", beside the message properties
 * that setMessageProperties writes. UUIDs travel as strings, the yearbook plan as its enum name,
 * digests as Base64 text, timestamps as epoch milliseconds, and the HTTP data store handle through
 * the injected converter. buildObject undoes each encoding with the private getters, which return
 * null for an absent key, then assembles a new request. Both directions use the same key
 * constants, so a renamed key changes reading and writing together.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.DataStoreExportRequest;
import com.cyrolin.dorvevo.storage.remote.message.ConfirmDataStoreExportRequest;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONObject;

/**
 * Converts {@link ConfirmDataStoreExportRequest} to and from JSON.
 */
public class ConfirmDataStoreExportRequestConverter extends MessageConverter<ConfirmDataStoreExportRequest> {
	/**
	 * Key of the nested object; the flat keys below live inside it, not at the top level of the
	 * message.
	 */
	private static final String REQUEST = "request";
	
	private static final String ID = "id";
	private static final String YEARBOOK_PLAN = "yearbook_plan";
	private static final String PRODUCTION_ID = "production_id";
	private static final String HTTP_DATA_STORE_HANDLE = "http_data_store_handle";
	private static final String DESKTOP_UPLOAD_KEY = "desktop_upload_key";
	private static final String DESKTOP_UPLOAD_PARTS = "desktop_upload_parts";
	private static final String DESKTOP_UPLOAD_DIGEST = "desktop_upload_digest";
	private static final String DESKTOP_UPLOAD_DIGEST_ALGORITHM = "desktop_upload_digest_algorithm";
	private static final String EXPORT_FILE_NAME = "export_file_name";
	private static final String EXPORT_FILE_LENGTH = "export_file_length";
	private static final String EXPORT_FILE_DIGEST = "export_file_digest";
	private static final String EXPORT_FILE_DIGEST_ALGORITHM = "export_file_digest_algorithm";
	private static final String REQUESTED_BY_USER = "requested_by_user";
	private static final String PREPARING_FOR_DOWNLOAD = "preparing_for_download";
	private static final String PREPARED_FOR_DOWNLOAD = "prepared_for_download";
	private static final String REQUESTED_BY_WORKFLOW = "requested_by_workflow";
	private static final String CONFIRMED_BY_WORKFLOW = "confirmed_by_workflow";
	
	/**
	 * Used in both directions: it writes the handle in buildJSONObject and reads it back in
	 * getDataStoreHandle.
	 */
	private final JSONConverter<DataStoreHandle> dataStoreHandles;
	
	/**
	 * Creates a <tt>ConfirmDataStoreExportRequestConverter</tt>.
	 * 
	 * @param dataStoreHandles converts data store handles to and from JSON.
	 */
	public ConfirmDataStoreExportRequestConverter(
			JSONConverter<DataStoreHandle> dataStoreHandles) {
		this.dataStoreHandles = dataStoreHandles;
	}
	
	@Override
	public JSONObject buildJSONObject(ConfirmDataStoreExportRequest object) {
		JSONObject json = null;
		if (object != null) {
			DataStoreExportRequest request = object.getRequest();
			JSONObject obj = new JSONObject();
			// The id, yearbook plan and requested-by-user time are dereferenced without a null
			// check, so the request must carry all three or this throws NullPointerException.
			obj.put(ID, request.getId().toString());
			obj.put(YEARBOOK_PLAN, request.getYearbookPlan().name());
			obj.put(PRODUCTION_ID, request.getProductionId());
			obj.put(HTTP_DATA_STORE_HANDLE, dataStoreHandles.buildJSONObject(request.getHttpDataStoreHandle()));
			UUID desktopUploadKey = request.getDesktopUploadKey();
			obj.put(DESKTOP_UPLOAD_KEY, desktopUploadKey != null ? desktopUploadKey.toString() : null);
			obj.put(DESKTOP_UPLOAD_PARTS, request.getDesktopUploadParts());
			byte[] desktopUploadDigest = request.getDesktopUploadDigest();
			// Chunked Base64 breaks lines every 76 characters, and decodeBase64 skips those line
			// breaks when getByteArray reads the value, so the bytes round-trip unchanged. A null
			// digest is stored as a JSON null.
			String encDesktopUploadDigest = desktopUploadDigest != null ? new String(Base64.encodeBase64(desktopUploadDigest, true)) : null;
			obj.put(DESKTOP_UPLOAD_DIGEST, encDesktopUploadDigest);
			obj.put(DESKTOP_UPLOAD_DIGEST_ALGORITHM, request.getDesktopUploadDigestAlgorithm());
			obj.put(EXPORT_FILE_NAME, request.getExportFileName());
			obj.put(EXPORT_FILE_LENGTH, request.getExportFileLength());
			byte[] exportFileDigest = request.getExportFileDigest();
			String encExportFileDigest = exportFileDigest != null ? new String(Base64.encodeBase64(exportFileDigest, true)) : null;
			obj.put(EXPORT_FILE_DIGEST, encExportFileDigest);
			obj.put(EXPORT_FILE_DIGEST_ALGORITHM, request.getExportFileDigestAlgorithm());
			obj.put(REQUESTED_BY_USER, request.getRequestedByUser().getTime());
			Timestamp preparingForDownload = request.getPreparingForDownload();
			// Unset optional timestamps become null. Set ones keep only milliseconds, so any
			// precision below a millisecond is lost on the round trip.
			obj.put(PREPARING_FOR_DOWNLOAD, preparingForDownload != null ? preparingForDownload.getTime() : null);
			Timestamp preparedForDownload = request.getPreparedForDownload();
			obj.put(PREPARED_FOR_DOWNLOAD, preparedForDownload != null ? preparedForDownload.getTime() : null);
			Timestamp requestedByWorkflow = request.getRequestedByWorkflow();
			obj.put(REQUESTED_BY_WORKFLOW, requestedByWorkflow != null ? requestedByWorkflow.getTime() : null);
			Timestamp confirmedByWorkflow = request.getConfirmedByWorkflow();
			obj.put(CONFIRMED_BY_WORKFLOW, confirmedByWorkflow != null ? confirmedByWorkflow.getTime() : null);
			json = new JSONObject();
			setMessageProperties(json, object);
			json.put(REQUEST, obj);
		}
		return json;
	}
	
	@Override
	public ConfirmDataStoreExportRequest buildObject(JSONObject json) {
		ConfirmDataStoreExportRequest reply = null;
		if (json != null) {
			String op = getOperation(json);
			if (op != null && op.equals("confirm_data_store_export_request")) {
				// A message without a "request" object leaves obj null, and the first getter then
				// throws NullPointerException.
				JSONObject obj = (JSONObject)json.get(REQUEST);
				UUID id = getUuid(obj, ID);
				YearbookPlan plan = getYearbookPlan(obj, YEARBOOK_PLAN);
				// getInteger returns null for a missing key, and unboxing into int then throws
				// NullPointerException. The Integer and Long fields below accept null instead.
				int productionId = getInteger(obj, PRODUCTION_ID);
				DataStoreHandle handle = getDataStoreHandle(obj, HTTP_DATA_STORE_HANDLE);
				UUID desktopUploadKey = getUuid(obj, DESKTOP_UPLOAD_KEY);
				Integer desktopUploadParts = getInteger(obj, DESKTOP_UPLOAD_PARTS);
				byte[] desktopUploadDigest = getByteArray(obj, DESKTOP_UPLOAD_DIGEST);
				String desktopUploadDigestAlgorithm = getString(obj, DESKTOP_UPLOAD_DIGEST_ALGORITHM);
				String exportFileName = getString(obj, EXPORT_FILE_NAME);
				Long exportFileLength = getLong(obj, EXPORT_FILE_LENGTH);
				byte[] exportFileDigest = getByteArray(obj, EXPORT_FILE_DIGEST);
				String exportFileDigestAlgorithm = getString(obj, EXPORT_FILE_DIGEST_ALGORITHM);
				Timestamp requestedByUser = getTimestamp(obj, REQUESTED_BY_USER);
				Timestamp preparing = getTimestamp(obj, PREPARING_FOR_DOWNLOAD);
				Timestamp prepared = getTimestamp(obj, PREPARED_FOR_DOWNLOAD);
				Timestamp requested = getTimestamp(obj, REQUESTED_BY_WORKFLOW);
				Timestamp confirmed = getTimestamp(obj, CONFIRMED_BY_WORKFLOW);
				DataStoreExportRequest request = new DataStoreExportRequest(id, plan, productionId, handle, desktopUploadKey, desktopUploadParts, desktopUploadDigest, desktopUploadDigestAlgorithm, exportFileName, exportFileLength, exportFileDigest, exportFileDigestAlgorithm, requestedByUser, preparing, prepared, requested, confirmed);
				reply = new ConfirmDataStoreExportRequest(request);
			}
		}
		return reply;
	}
	
	private UUID getUuid(JSONObject obj, String parameter) {
		String value = getString(obj, parameter);
		// UUID.fromString throws IllegalArgumentException on malformed text; a missing key gives
		// null.
		return value != null ? UUID.fromString(value) : null;
	}
	
	private YearbookPlan getYearbookPlan(JSONObject obj, String parameter) {
		String value = getString(obj, parameter);
		// valueOf needs the exact constant name that name() wrote in buildJSONObject, otherwise it
		// throws IllegalArgumentException.
		return value != null ? YearbookPlan.valueOf(value) : null;
	}
	
	private DataStoreHandle getDataStoreHandle(JSONObject obj, String parameter) {
		JSONObject value = (JSONObject)obj.get(parameter);
		return value != null ? dataStoreHandles.buildObject(value) : null;
	}
	
	private byte[] getByteArray(JSONObject obj, String parameter) {
		String value = getString(obj, parameter);
		byte[] bytes = null;
		try {
			// The text is turned back into UTF-8 bytes before decoding; Base64 characters are
			// ASCII, so the charset does not alter them.
			bytes = value != null ? Base64.decodeBase64(value.getBytes(Charsets.UTF_8.name())) : null;
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run;
			// propagate rethrows the exception unchecked.
			Throwables.propagate(e);
		}
		return bytes;
	}
	
	private Timestamp getTimestamp(JSONObject obj, String parameter) {
		Long value = getLong(obj, parameter);
		// Reads the epoch milliseconds written by buildJSONObject, e.g. 1500 becomes a Timestamp
		// 1.5 seconds after the epoch.
		return value != null ? new Timestamp(value) : null;
	}
	
	private Integer getInteger(JSONObject obj, String parameter) {
		Number value = (Number)obj.get(parameter);
		// json-simple parses whole numbers as Long, and intValue keeps only the low 32 bits, so
		// 4294967297 reads back as 1.
		return value != null ? value.intValue() : null;
	}
	
	private Long getLong(JSONObject obj, String parameter) {
		Number value = (Number)obj.get(parameter);
		// Accepts any Number, so a value written as Integer or parsed as Long works; a Double is
		// truncated toward zero.
		return value != null ? value.longValue() : null;
	}
	
	private String getString(JSONObject obj, String parameter) {
		// A non-string value at the key throws ClassCastException.
		return (String)obj.get(parameter);
	}
}
