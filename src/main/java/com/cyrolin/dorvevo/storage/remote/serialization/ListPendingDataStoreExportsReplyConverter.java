/*
 * Converts the reply that lists pending data store exports to and from JSON. Each
 * DataStoreExportRequest becomes one object in the "pending" array. UUIDs go as strings, the
 * yearbook plan as its enum name, digests as Base64 text, the data store handle as a nested object
 * from the injected converter, and timestamps as epoch milliseconds. Decoding walks the array in
 * order using the private getters at the bottom, which turn a missing or null key into null, so
 * optional fields survive the round trip.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.DataStoreExportRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListPendingDataStoreExportsReply;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ListPendingDataStoreExportsReplyConverter extends MessageConverter<ListPendingDataStoreExportsReply> {

	private static final String PENDING = "pending";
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
	 * The only injected collaborator; both directions use it to build and parse the nested HTTP
	 * data store handle.
	 */
	private final JSONConverter<DataStoreHandle> dataStoreHandles;;
	
	public ListPendingDataStoreExportsReplyConverter(JSONConverter<DataStoreHandle> dataStoreHandles) {
		this.dataStoreHandles = dataStoreHandles;
	}

	public JSONObject buildJSONObject(ListPendingDataStoreExportsReply object) {

		JSONObject json = null;
		
		if(object != null) {
			
			json = new JSONObject();
			setMessageProperties(json, object);
			JSONArray requests = new JSONArray();
			
			// The array follows the reply's list order, and decoding appends in that same order,
			// so positions are preserved.
			for(DataStoreExportRequest pending : object.getPendingDataStoreExports()) {
				
				JSONObject obj = new JSONObject();
				// id, yearbook plan and requested-by-user time are dereferenced without null
				// checks, so they must be set on every pending export; the remaining optional
				// fields are written as JSON null when absent.
				obj.put(ID, pending.getId().toString());
				obj.put(YEARBOOK_PLAN, pending.getYearbookPlan().name());
				obj.put(PRODUCTION_ID, pending.getProductionId());
				obj.put(HTTP_DATA_STORE_HANDLE, dataStoreHandles.buildJSONObject(pending.getHttpDataStoreHandle()));
				
				UUID desktopUploadKey = pending.getDesktopUploadKey();
				obj.put(DESKTOP_UPLOAD_KEY, (desktopUploadKey != null) ? desktopUploadKey.toString() : null);
				
				obj.put(DESKTOP_UPLOAD_PARTS, pending.getDesktopUploadParts());
				
				byte[] desktopUploadDigest = pending.getDesktopUploadDigest();
				// The true flag asks commons-codec for chunked output, which inserts CRLF line
				// separators; decodeBase64 in getByteArray skips such non-alphabet characters, so
				// decoding still yields the original bytes.
				String encDesktopUploadDigest = (desktopUploadDigest != null) ? new String(Base64.encodeBase64(desktopUploadDigest, true)) : null; 
				obj.put(DESKTOP_UPLOAD_DIGEST, encDesktopUploadDigest);
				
				obj.put(DESKTOP_UPLOAD_DIGEST_ALGORITHM, pending.getDesktopUploadDigestAlgorithm());
				obj.put(EXPORT_FILE_NAME, pending.getExportFileName());
				obj.put(EXPORT_FILE_LENGTH, pending.getExportFileLength());
				
				byte[] exportFileDigest = pending.getExportFileDigest();
				String encExportFileDigest = (exportFileDigest != null) ? new String(Base64.encodeBase64(exportFileDigest, true)) : null; 
				obj.put(EXPORT_FILE_DIGEST, encExportFileDigest);
				
				obj.put(EXPORT_FILE_DIGEST_ALGORITHM, pending.getExportFileDigestAlgorithm());
				// getTime gives epoch milliseconds, e.g. 1000 for one second after the epoch;
				// getTimestamp turns that back into a Timestamp, dropping any nanoseconds finer
				// than a millisecond.
				obj.put(REQUESTED_BY_USER, pending.getRequestedByUser().getTime());
				
				Timestamp preparingForDownload = pending.getPreparingForDownload();
				obj.put(PREPARING_FOR_DOWNLOAD, (preparingForDownload != null) ? preparingForDownload.getTime() : null);
				
				Timestamp preparedForDownload = pending.getPreparedForDownload();
				obj.put(PREPARED_FOR_DOWNLOAD, (preparedForDownload != null) ? preparedForDownload.getTime() : null);
				
				Timestamp requestedByWorkflow = pending.getRequestedByWorkflow();
				obj.put(REQUESTED_BY_WORKFLOW, (requestedByWorkflow != null) ? requestedByWorkflow.getTime() : null);
				
				Timestamp confirmedByWorkflow = pending.getConfirmedByWorkflow();
				obj.put(CONFIRMED_BY_WORKFLOW, (confirmedByWorkflow != null) ? confirmedByWorkflow.getTime() : null);

				requests.add(obj);
			}
			json.put(PENDING, requests);
		}
		
		return json;
	}

	public ListPendingDataStoreExportsReply buildObject(JSONObject json) {

		ListPendingDataStoreExportsReply reply = null;
		
		if(json != null) {
			String op = getOperation(json);
			if(op != null && op.equals("list_pending_data_store_exports_reply")) {
				// A reply without a "pending" array fails with NullPointerException at the loop
				// below; an empty array gives a reply with an empty list.
				JSONArray array = (JSONArray) json.get(PENDING);
				List<DataStoreExportRequest> pending = Lists.newArrayList();

				for(Object element : array) {
					JSONObject obj = (JSONObject) element;
					
					UUID id = getUuid(obj, ID);
					YearbookPlan plan = getYearbookPlan(obj, YEARBOOK_PLAN);
					// production_id is unboxed to int, so unlike the other numeric fields, a
					// missing or null value throws NullPointerException instead of becoming null.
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
					
					pending.add(new DataStoreExportRequest(id, plan, productionId, handle, desktopUploadKey, desktopUploadParts, 
							desktopUploadDigest, desktopUploadDigestAlgorithm, exportFileName, exportFileLength, 
							exportFileDigest, exportFileDigestAlgorithm, requestedByUser, preparing, 
							prepared, requested, confirmed));
				}
				
				reply = new ListPendingDataStoreExportsReply(pending);
			}
		}
		
		return reply;
	}
	
	/**
	 * Absent keys give null; a present but malformed string makes UUID.fromString throw
	 * IllegalArgumentException.
	 */
	private UUID getUuid(JSONObject obj, String parameter) {
		String value = getString(obj, parameter);
		return (value != null) ? UUID.fromString(value) : null;
	}
	
	/**
	 * Matches the enum constant name written by name(); an unknown name throws
	 * IllegalArgumentException from valueOf.
	 */
	private YearbookPlan getYearbookPlan(JSONObject obj, String parameter) {
		String value = getString(obj, parameter);
		return (value != null) ? YearbookPlan.valueOf(value) : null;
	}
	
	/**
	 * Only a non-null nested object reaches the handle converter, so a JSON null handle decodes to
	 * null.
	 */
	private DataStoreHandle getDataStoreHandle(JSONObject obj, String parameter) {
		JSONObject value = (JSONObject) obj.get(parameter);
		return (value != null) ? dataStoreHandles.buildObject(value) : null;
	}
	
	/**
	 * Reverses the Base64 encoding of the digests. Every Java platform must support UTF-8, so the
	 * catch should not run; if it did, Throwables.propagate would rethrow the exception wrapped in
	 * a RuntimeException.
	 */
	private byte[] getByteArray(JSONObject obj, String parameter) {
		String value = getString(obj, parameter);
		byte[] bytes = null;
		try {
			bytes = (value != null) ? Base64.decodeBase64(value.getBytes(Charsets.UTF_8.name())) : null;
		} catch (UnsupportedEncodingException e) {
			Throwables.propagate(e);
		}
		return bytes;
	}
	
	/**
	 * Reads epoch milliseconds through getLong, so a value such as 1500 becomes a Timestamp 1.5
	 * seconds after the epoch.
	 */
	private Timestamp getTimestamp(JSONObject obj, String parameter) {
		Long value = getLong(obj, parameter);
		return (value != null) ? new Timestamp(value) : null;
	}
	
	/**
	 * Parsed JSON integers arrive as Long, so the value is read as Number; intValue narrows it,
	 * wrapping values outside the int range.
	 */
	private Integer getInteger(JSONObject obj, String parameter) {
		Number value = (Number) obj.get(parameter);
		return (value != null) ? value.intValue() : null;
	}
	
	/**
	 * Accepts any Number, so a value written from an Integer and one parsed as Long both come back
	 * as Long.
	 */
	private Long getLong(JSONObject obj, String parameter) {
		Number value = (Number) obj.get(parameter);
		return (value != null) ? value.longValue() : null;
	}
	
	/**
	 * A value that is not a JSON string throws ClassCastException; a missing key and a JSON null
	 * both give null.
	 */
	private String getString(JSONObject obj, String parameter) {
		return (String) obj.get(parameter);
	}

}
