/*
 * Converts the reply that lists pending preview requests to and from JSON. Each PreviewRequest
 * becomes an object in the "requests" array. It holds the id as a string, the job id, the preview
 * type, route and output color format as enum names, and the data store handle as a nested object
 * from the injected converter. Decoding rebuilds the requests in array order into a LinkedList.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.PreviewRequest;
import com.cyrolin.dorvevo.storage.remote.PreviewType;
import com.cyrolin.dorvevo.storage.remote.message.ListPendingPreviewsReply;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;
import com.cyrolin.dorvevo.workflow.Route;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ListPendingPreviewsReplyConverter extends MessageConverter<ListPendingPreviewsReply> {

	private static final String ID = "id";
	private static final String JOB_ID = "job_id";
	private static final String TYPE = "type";
	private static final String HANDLE = "handle";
	private static final String REQUESTS = "requests";
	private static final String ROUTE = "route";
	private static final String OUTPUT_COLOR_FORMAT = "output_color_format";
	private final JSONConverter<DataStoreHandle> dataStoreHandles;
	
	public ListPendingPreviewsReplyConverter(JSONConverter<DataStoreHandle> dataStoreHandles) {
		this.dataStoreHandles = dataStoreHandles;
	}

	public JSONObject buildJSONObject(ListPendingPreviewsReply object) {
		
		JSONObject json = null;
		
		if(object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			JSONArray requests = new JSONArray();
			
			for(PreviewRequest request : object.getRequests()) {
				
				JSONObject obj = new JSONObject();
				// id, type, route and output color format are dereferenced directly, so each must
				// be non-null on every request.
				obj.put(ID, request.getId().toString());
				obj.put(JOB_ID, request.getJobId());
				obj.put(TYPE, request.getType().name());
				obj.put(HANDLE, dataStoreHandles.buildJSONObject(request.getHandle()));
				obj.put(ROUTE, request.getRoute().name());
				obj.put(OUTPUT_COLOR_FORMAT, request.getOutputColorFormat().name());
				
				requests.add(obj);
			}
			
			json.put(REQUESTS, requests);
		}
		
		return json;
	}

	public ListPendingPreviewsReply buildObject(JSONObject json) {
		
		ListPendingPreviewsReply reply = null;
		
		if(json != null) {
			String op = getOperation(json);
			if(op != null && op.equals("list_pending_previews_reply")) {
				// Decoding has no null handling: a missing array, id, job id or enum value throws
				// NullPointerException, and an unknown enum name throws IllegalArgumentException
				// from valueOf.
				JSONArray array = (JSONArray) json.get(REQUESTS);
				List<PreviewRequest> requests = new LinkedList<PreviewRequest>();
				for(Object element : array) {
					JSONObject obj = (JSONObject) element;
					UUID id = UUID.fromString((String) obj.get(ID));
					// JSON integers parse as Long, so the value is read as Number and narrowed
					// with intValue.
					int jobId = ((Number) obj.get(JOB_ID)).intValue();
					PreviewType type = PreviewType.valueOf((String) obj.get(TYPE));
					DataStoreHandle handle = dataStoreHandles.buildObject((JSONObject) obj.get(HANDLE));
					Route route = Route.valueOf((String) obj.get(ROUTE));
					OutputColorFormat outputColorFormat = OutputColorFormat.valueOf((String) obj.get(OUTPUT_COLOR_FORMAT));
					// The constructor takes route and output color format before the handle, an
					// order different from the JSON keys.
					requests.add(new PreviewRequest(id, jobId, type, route, outputColorFormat, handle));
				}
				reply = new ListPendingPreviewsReply(requests);
			}
		}
		
		return reply;
	}

}
