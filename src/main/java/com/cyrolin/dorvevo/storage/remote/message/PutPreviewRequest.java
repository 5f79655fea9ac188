/*
 * Holds what is needed to store previews of a production: user name and password, an id, the
 * production number, the data store handle, the preview type and a list of names. No argument is
 * checked, so any of them may be null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.PreviewType;

import java.util.List;
import java.util.UUID;

public class PutPreviewRequest extends SimpleMessage {

	private final String username;
	private final String password;
	private final UUID id;
	private final int productionId;
	private final DataStoreHandle handle;
	private final PreviewType type;
	private final List<String> names;

	public PutPreviewRequest(String username, String password, UUID id, int productionId, DataStoreHandle handle, PreviewType type, List<String> names) {

		super("put_preview_request");
		
		this.username = username;
		this.password = password;

		this.id = id;
		this.productionId = productionId;
		this.handle = handle;
		this.type = type;
		// Stored by reference, so later changes to the caller's list show through getNames.
		this.names = names;
	}

	public List<String> getNames() {
		return names;
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}
	
	public UUID getId() {
		return id;
	}

	public int getProductionId() {
		return productionId;
	}

	public DataStoreHandle getHandle() {
		return handle;
	}

	public PreviewType getType() {
		return type;
	}
}
