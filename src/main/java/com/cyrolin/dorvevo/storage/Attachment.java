package com.cyrolin.dorvevo.storage;

import com.google.common.base.Preconditions;

/**
 * A class used to describe an attachment of a data store resource.
 */
public class Attachment {

	private final String identifier;
	private final String digest;
	/**
	 * The array is stored and returned without a copy. A caller changing it changes this
	 * attachment, and the digest no longer matches.
	 */
	private final byte[] data;
	
	/**
	 * Instantiates Attachment with the attachment's identifier, MD5 hash, and data.
	 * 
	 * The identifier should uniquely identify the attachment among all other attachments
	 * in the data store for the resource UUID that is associated with the attacment.
	 * 
	 * @param identifier	The unique identifier of the attachment in the data store.
	 * @param digest		The MD5 hash of the attacment.
	 * @param data			The byte array of the attachment.
	 */
	public Attachment(String identifier, String digest, byte[] data){
		// Each null argument fails here with a NullPointerException that carries its message, so
		// no attachment exists with a null part.
		this.identifier = Preconditions.checkNotNull(identifier, "The identifier argument can not be null.");
		this.digest = Preconditions.checkNotNull(digest, "The digest argument can not be null.");
		this.data = Preconditions.checkNotNull(data, "The data argument can not be null.");
	}
	
	/**
	 * Returns the identifier of the Attachment.
	 * 
	 * @return the identifier of the Attachment
	 */
	public String getIdentifier(){
		return identifier;
	}
	
	/**
	 * Returns the MD5 hash of the Attachment.
	 * 
	 * @return the MD5 hash of the Attachment
	 */
	public String getDigest(){
		return digest;
	}
	
	/**
	 * Returns the binary data of the attachment.
	 * 
	 * @return the binary data of the attachment
	 */
	public byte[] getData(){
		return data;
	}
	
}
