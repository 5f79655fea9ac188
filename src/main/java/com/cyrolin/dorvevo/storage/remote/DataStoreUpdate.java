/*
 * Pairs one resource with an operation and an optional byte attachment, forming a single change
 * entry. The constructor rejects a null operation or resource.
 */
package com.cyrolin.dorvevo.storage.remote;

import com.cyrolin.dorvevo.resources.Resource;

public class DataStoreUpdate {

   /**
    * The kinds of change that an entry can carry, covering resources, relationships, locking and
    * check-out.
    */
   public enum UpdateOperation { ADD,
                                 ADD_RELATIONSHIP,
                                 UPDATE,
                                 DELETE,
                                 DELETE_RELATIONSHIP,
                                 LOCK,
                                 UNLOCK,
                                 CHECK_OUT,
                                 CHECK_IN };

   private final Resource resource;
   private final UpdateOperation operation;
   private final byte[] attachment;

   public DataStoreUpdate( UpdateOperation operation, Resource resource )
   {
      this( operation, resource, null );
   }

   /**
    * Throws NullPointerException with a message when the operation or the resource is null. The
    * attachment may be null, which is what the two-argument constructor passes.
    */
   public DataStoreUpdate( UpdateOperation operation, Resource resource, byte[] attachment )
   {
      if( operation == null )
         throw new NullPointerException( "The operation argument can not be null." );
      this.operation = operation;

      if( resource == null )
         throw new NullPointerException( "The resource argument can not be null." );
      this.resource = resource;

      this.attachment = attachment;
   }

   public UpdateOperation getOperation()
   {
      return operation;
   }

   public Resource getResource()
   {
      return resource;
   }

   /**
    * Returns the stored array reference, or null when the entry was built without an attachment.
    */
   public byte[] getAttachment()
   {
      return attachment;
   }
}
