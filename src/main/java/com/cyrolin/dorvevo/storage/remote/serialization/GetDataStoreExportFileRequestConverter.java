/*
 * Converts a GetDataStoreExportFileRequest message to and from a JSON object. The export request's
 * fields go into a nested object under the request key, while the message properties and the
 * optional range bounds sit at the top level. buildJSONObject turns UUIDs and the plan enum into
 * strings, timestamps into epoch milliseconds and digests into Base64 text. buildObject reverses
 * each step through the private get helpers, which turn a missing key into null. Both methods hand
 * the HTTP data store handle to the injected handle converter, and they must use the same key
 * constants for a message to round-trip.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.collect.Range;
import com.google.common.collect.Ranges;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.DataStoreExportRequest;
import com.cyrolin.dorvevo.storage.remote.message.GetDataStoreExportFileRequest;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONObject;

/**
 * json-simple's JSONObject is a raw map, so every put would otherwise raise an unchecked warning.
 */
@SuppressWarnings("unchecked")
public class GetDataStoreExportFileRequestConverter
       extends MessageConverter<GetDataStoreExportFileRequest> {
    /**
     * Top-level key for the nested request object; every key below except the two bounds is read
     * and written inside that nested object.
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
     * The two range keys sit beside the request key, not inside the nested object, and buildObject
     * rebuilds a range only when both are present.
     */
    private static final String LOWER_BOUND = "lower_bound";
    private static final String UPPER_BOUND = "upper_bound";
    
    /**
     * Used to write the handle in buildJSONObject and, through getDataStoreHandle, to read it back
     * in buildObject.
     */
    private final JSONConverter<DataStoreHandle> dataStoreHandles;
    
    public GetDataStoreExportFileRequestConverter (
            JSONConverter<DataStoreHandle> dataStoreHandles) {
        this.dataStoreHandles = dataStoreHandles;
    }
    
    @Override
    public JSONObject buildJSONObject (GetDataStoreExportFileRequest object) {
        // Stays null for a null message, so a null input maps to a null output.
        JSONObject json = null;
        
        if (object != null) {
            // The request, its id, its plan and its requested-by-user time are dereferenced
            // without null checks, so they must be set; the optional fields below are written as
            // JSON null when absent.
            DataStoreExportRequest request = object.getRequest();
            
            JSONObject obj = new JSONObject();
            obj.put (ID, request.getId().toString());
            obj.put (YEARBOOK_PLAN, request.getYearbookPlan().name());
            obj.put (PRODUCTION_ID, request.getProductionId());
            obj.put (HTTP_DATA_STORE_HANDLE,
                     dataStoreHandles.buildJSONObject (request.getHttpDataStoreHandle()));
            
            UUID desktopUploadKey = request.getDesktopUploadKey();
            obj.put (DESKTOP_UPLOAD_KEY,
                     desktopUploadKey != null ? desktopUploadKey.toString() : null);
            obj.put (DESKTOP_UPLOAD_PARTS, request.getDesktopUploadParts());
            byte[] desktopUploadDigest = request.getDesktopUploadDigest();
            // encodeBase64 with true produces chunked output with a line break every 76
            // characters; decodeBase64 in getByteArray skips those characters, so the original
            // bytes come back unchanged.
            String encDesktopUploadDigest = (desktopUploadDigest != null ?
                                             new String (Base64.encodeBase64 (desktopUploadDigest, true)) :
                                             null);
            obj.put (DESKTOP_UPLOAD_DIGEST, encDesktopUploadDigest);
            obj.put (DESKTOP_UPLOAD_DIGEST_ALGORITHM, request.getDesktopUploadDigestAlgorithm());
            obj.put (EXPORT_FILE_NAME, request.getExportFileName());
            obj.put (EXPORT_FILE_LENGTH, request.getExportFileLength());
            byte[] exportFileDigest = request.getExportFileDigest();
            String encExportFileDigest = (exportFileDigest != null ?
                                          new String (Base64.encodeBase64 (exportFileDigest, true)) :
                                          null);
            obj.put (EXPORT_FILE_DIGEST, encExportFileDigest);
            obj.put (EXPORT_FILE_DIGEST_ALGORITHM, request.getExportFileDigestAlgorithm());
            // Timestamps are stored as epoch milliseconds: a time 1.5 seconds after the epoch is
            // written as 1500, and getTimestamp rebuilds a Timestamp from that number.
            obj.put (REQUESTED_BY_USER, request.getRequestedByUser().getTime());
            
            Timestamp preparingForDownload = request.getPreparingForDownload();
            obj.put (PREPARING_FOR_DOWNLOAD,
                     preparingForDownload != null ? preparingForDownload.getTime() : null);
            Timestamp preparedForDownload = request.getPreparedForDownload();
            obj.put (PREPARED_FOR_DOWNLOAD,
                     preparedForDownload != null ? preparedForDownload.getTime() : null);
            Timestamp requestedByWorkflow = request.getRequestedByWorkflow();
            obj.put (REQUESTED_BY_WORKFLOW,
                     requestedByWorkflow != null ? requestedByWorkflow.getTime() : null);
            Timestamp confirmedByWorkflow = request.getConfirmedByWorkflow();
            obj.put (CONFIRMED_BY_WORKFLOW,
                     confirmedByWorkflow != null ? confirmedByWorkflow.getTime() : null);
            
            // The outer object takes the common message properties from the superclass first, then
            // the nested request.
            json = new JSONObject();
            setMessageProperties (json, object);
            json.put (REQUEST, obj);
            
            // A null range writes both bounds as JSON null; a range of [0, 1023] writes
            // lower_bound 0 and upper_bound 1023.
            Range<Long> range = object.getRange();
            json.put (LOWER_BOUND, range != null ? range.lowerEndpoint() : null);
            json.put (UPPER_BOUND, range != null ? object.getRange().upperEndpoint() : null);
        }
        
        return (json);
    }
    
    @Override
    public GetDataStoreExportFileRequest buildObject (JSONObject json) {
        // Null is returned for null input or when the operation is anything other than
        // get_data_store_export_file.
        GetDataStoreExportFileRequest reply = null;
        
        if (json != null) {
            String op = getOperation (json);
            if ((op != null) && (op.equals ("get_data_store_export_file"))) {
                // The nested request object must be present, since every helper below reads from
                // it without a null check.
                JSONObject obj = (JSONObject) json.get (REQUEST);
                UUID id = getUuid (obj, ID);
                YearbookPlan plan = getYearbookPlan (obj, YEARBOOK_PLAN);
                // production_id must be present, because the Integer from getInteger is unboxed
                // into an int here.
                int productionId = getInteger (obj, PRODUCTION_ID);
                DataStoreHandle handle = getDataStoreHandle (obj, HTTP_DATA_STORE_HANDLE);
                UUID desktopUploadKey = getUuid (obj, DESKTOP_UPLOAD_KEY);
                Integer desktopUploadParts = getInteger (obj, DESKTOP_UPLOAD_PARTS);
                byte[] desktopUploadDigest = getByteArray (obj, DESKTOP_UPLOAD_DIGEST);
                String desktopUploadDigestAlgorithm = getString (obj, DESKTOP_UPLOAD_DIGEST_ALGORITHM);
                String exportFileName = getString (obj, EXPORT_FILE_NAME);
                Long exportFileLength = getLong (obj, EXPORT_FILE_LENGTH);
                byte[] exportFileDigest = getByteArray (obj, EXPORT_FILE_DIGEST);
                String exportFileDigestAlgorithm = getString (obj, EXPORT_FILE_DIGEST_ALGORITHM);
                Timestamp requestedByUser = getTimestamp (obj, REQUESTED_BY_USER);
                Timestamp preparing = getTimestamp (obj, PREPARING_FOR_DOWNLOAD);
                Timestamp prepared = getTimestamp (obj, PREPARED_FOR_DOWNLOAD);
                Timestamp requested = getTimestamp (obj, REQUESTED_BY_WORKFLOW);
                Timestamp confirmed = getTimestamp (obj, CONFIRMED_BY_WORKFLOW);
                
                DataStoreExportRequest request =
                    new DataStoreExportRequest (id,
                                                plan,
                                                productionId,
                                                handle,
                                                desktopUploadKey,
                                                desktopUploadParts,
                                                desktopUploadDigest,
                                                desktopUploadDigestAlgorithm,
                                                exportFileName,
                                                exportFileLength,
                                                exportFileDigest,
                                                exportFileDigestAlgorithm,
                                                requestedByUser,
                                                preparing,
                                                prepared,
                                                requested,
                                                confirmed);
                
                // Parsed JSON numbers are read as Number and widened with longValue, so either
                // integral Number type is accepted.
                Number lowerBoundNumber = (Number) json.get (LOWER_BOUND);
                Number upperBoundNumber = (Number) json.get (UPPER_BOUND);
                Range<Long> range = null;
                // With either bound missing the message carries no range; with both, Guava's
                // closed range is built, which throws IllegalArgumentException when the lower
                // bound exceeds the upper.
                if ((lowerBoundNumber != null) && (upperBoundNumber != null)) {
                    range = Ranges.closed (lowerBoundNumber.longValue(),
                                           upperBoundNumber.longValue());
                }
                
                reply = new GetDataStoreExportFileRequest (request, range);
            }
        }
        
        return (reply);
    }
    
    /**
     * Parses the string form written by buildJSONObject; a malformed string makes UUID.fromString
     * throw IllegalArgumentException.
     */
    private UUID getUuid (JSONObject obj, String parameter) {
        String value = getString (obj, parameter);
        return (value != null ? UUID.fromString (value) : null);
    }
    
    /**
     * Matches the enum name written by buildJSONObject; an unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    private YearbookPlan getYearbookPlan (JSONObject obj, String parameter) {
        String value = getString (obj, parameter);
        return (value != null ? YearbookPlan.valueOf (value) : null);
    }
    
    /**
     * The nested handle object is passed to the injected converter; a missing key gives a null
     * handle.
     */
    private DataStoreHandle getDataStoreHandle (JSONObject obj, String parameter) {
        JSONObject value = (JSONObject) obj.get (parameter);
        return (value != null ? dataStoreHandles.buildObject (value) : null);
    }
    
    /**
     * Decodes Base64 text from the UTF-8 bytes of the string; missing keys give null.
     */
    private byte[] getByteArray (JSONObject obj, String parameter) {
        String value = getString (obj, parameter);
        byte[] bytes = null;
        
        try {
            bytes =
                (value != null ?
                 Base64.decodeBase64 (value.getBytes (Charsets.UTF_8.name())) :
                 null);
        }
        catch (UnsupportedEncodingException noUtf8) {
            // Every Java platform must support UTF-8, so this branch only turns the checked
            // exception from getBytes into an unchecked one.
            Throwables.propagate (noUtf8);
        }
        
        return (bytes);
    }
    
    private Timestamp getTimestamp (JSONObject obj, String parameter) {
        // Reuses getLong, so a missing key or JSON null gives a null Timestamp instead of one at
        // the epoch.
        Long value = getLong (obj, parameter);
        return (value != null ? new Timestamp (value.longValue()) : null);
    }
    
    /**
     * Narrowed with intValue, so a stored value above Integer.MAX_VALUE wraps instead of raising
     * an error.
     */
    private Integer getInteger (JSONObject obj, String parameter) {
        Number value = (Number) obj.get (parameter);
        return (value != null ? value.intValue() : null);
    }
    
    private Long getLong (JSONObject obj, String parameter) {
        Number value = (Number) obj.get (parameter);
        return (value != null ? value.longValue() : null);
    }
    
    /**
     * A value of any other JSON type at the key makes the cast throw ClassCastException; a missing
     * key gives null.
     */
    private String getString (JSONObject obj, String parameter) {
        return ((String) obj.get (parameter));
    }
}
