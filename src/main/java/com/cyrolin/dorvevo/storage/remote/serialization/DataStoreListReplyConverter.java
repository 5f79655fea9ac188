/*
 * Converts a reply listing remote data stores to and from JSON. Encoding runs each entry through
 * the entry converter given at construction and keeps the results, in list order, in a JSON array
 * under "entries". Decoding walks that array in the same order and rebuilds a list, so entry
 * positions survive a round trip. A null input or an operation other than "data_store_list_reply"
 * yields null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.RemoteDataStoreListEntry;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreListReply;

import java.util.LinkedList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DataStoreListReplyConverter extends MessageConverter<DataStoreListReply> {

    public static final String 
    	ENTRIES_PROPERTY = "entries";
    
    private final JSONConverter<RemoteDataStoreListEntry> remoteDataStoreListEntries;
    
    
    
    public DataStoreListReplyConverter(final JSONConverter<RemoteDataStoreListEntry> remoteDataStoreListEntries) {
    	
    	super();
    	
    	this.remoteDataStoreListEntries = remoteDataStoreListEntries;
    }

    @SuppressWarnings("unchecked")
	@Override
    public JSONObject buildJSONObject(final DataStoreListReply object) {

        JSONObject json = null;

        if (object != null) {

            json = new JSONObject();
            setMessageProperties(json, object);

            // The array is created even for an empty entry list, so an empty reply still sends
            // "entries" as []. The reply's entry list itself must not be null.
            final JSONArray array = new JSONArray ();
            
            for (final RemoteDataStoreListEntry entry : object.getEntries()) {
            	
            	array.add(remoteDataStoreListEntries.buildJSONObject(
            			entry));
            }
            
            json.put(ENTRIES_PROPERTY, array);
        }

        return (json);
    }

    @SuppressWarnings("unchecked")
	@Override
    public DataStoreListReply buildObject(final JSONObject json) {

        DataStoreListReply reply = null;

        if (json != null) {

            final String op = getOperation(json);

            if ((op != null) && (op.equals("data_store_list_reply"))) {

                // The entries property must be present, or the loop below throws
                // NullPointerException. An empty array gives an empty list.
                final JSONArray array = (JSONArray) json.get(ENTRIES_PROPERTY);
                
                final List<RemoteDataStoreListEntry> entries = new LinkedList<> ();
                
                for (final Object entry : array) {
                	
                	entries.add(remoteDataStoreListEntries.buildObject((JSONObject) entry));
                }
                			
                reply = new DataStoreListReply(entries);
            }
        }

        return (reply);
    }
}
