package com.cyrolin.dorvevo.storage;

import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsExportedException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.exception.DataStoreWriteException;
import com.cyrolin.dorvevo.exception.ResourceInUseException;
import com.cyrolin.dorvevo.exception.ResourceIsExportedException;
import com.cyrolin.dorvevo.exception.ResourceIsLockedException;
import com.cyrolin.dorvevo.exception.ResourcePermissionException;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Storage for resources, their relations and their attachments.
 */
public interface DataStore {

    /**
     * Opens the container and acquires locks on the data store itself.
     */
    void checkOut() throws DataStoreIsExportedException, DataStoreIsLockedException, DataStoreInUseException,
            DataStorePermissionException;

    /**
     * Releases all acquired locks (both data store and resource).
     */
    void checkIn();

    /**
     * Lock the data store to prevent the user from making changes.
     */
    void lock() throws DataStoreIsExportedException, DataStoreIsLockedException, DataStoreInUseException;

    /**
     * Unlocks the data store, allowing the user to make changes.
     */
    void unlock() throws DataStoreIsExportedException, DataStoreIsLockedException, DataStoreInUseException;

    /**
     * Acquires locks on the supplied resource.
     *
     * @param resource
     */
    void checkOut(Resource resource)throws DataStoreIsExportedException, DataStoreIsLockedException, DataStoreInUseException,
            ResourceIsExportedException, ResourcePermissionException, ResourceIsLockedException, ResourceInUseException;

    /**
     * Release the acquired locks on the resource.
     *
     * @param resource
     */
    void checkIn(Resource resource);

    /**
     * Resource form of lock(). It declares both data store and resource exceptions, so a refusal
     * at the data store level can surface here as well as one for the resource itself.
     */
    void lock(Resource resource) throws DataStoreIsExportedException, DataStoreInUseException,
            DataStoreIsLockedException, ResourceIsExportedException, ResourceInUseException, ResourceIsLockedException,
            ResourcePermissionException;

    /**
     * Resource form of unlock(). It declares the same exceptions as lock(Resource).
     */
    void unlock(Resource resource) throws DataStoreIsExportedException, DataStoreInUseException,
            DataStoreIsLockedException, ResourceIsExportedException, ResourceInUseException, ResourceIsLockedException,
            ResourcePermissionException;

    /**
     * Determines if the data store supports rolling back transactions.  This method returns true
     * if the user may accept or reject temporary changes to the data store such as updates or removals.
     *
     * @return
     */
    boolean supportsRollback();

    /**
     * Declared next to supportsRollback(); the shown code gives no further rule for it.
     */
    boolean wouldRollback();

    /**
     * Roll back any changes that have yet to be committed.
     */
    void rollback();

    /**
     * Commit changes to the data store.
     */
    void commit();

    /**
     * Starts a batch of resource operations.  The method executeBatch must be called to persist
     * these changes.
     * <p />
     * The purpose of a batch is to allow a sequence of data store operations be treated as a
     * single transaction.  For example, rather than committing every put operation in a complex
     * model object graph, an application may begin a batch and save the entries without committing.
     * Once complete, it may be committed all at once.
     *
     * @return
     */
    UUID beginBatch();

    /**
     * Commit any changes in progress.  Upon completion of this method, the supplied identifier
     * is no longer valid.
     *
     * @param batchId
     */
    void executeBatch(UUID batchId);

    /**
     * Cancel any changes in progress.  Upon completion of this method, the supplied identifier
     * is no longer valid.
     *
     * @param batchId
     */
    void cancelBatch(UUID batchId);

    <T extends Resource> T put(T resource);

    <T extends Resource> void put(UUID batchId, T resource);

    <T extends Resource> T get(Class<T> clazz, ResourceHandle handle);

    <T extends Resource> T get(T resource);

    <T extends Resource> void update(T resource);

    <T extends Resource> void update(UUID batchId, T resource);

    /**
     * Immediate form of removal. Compare it with the batch overload below, whose change waits for
     * executeBatch.
     */
    boolean remove(Resource resource);

    /**
     * batchId must come from beginBatch and must not yet have been passed to executeBatch or
     * cancelBatch. The removal is persisted only when executeBatch runs.
     */
    boolean remove(UUID batchId, Resource resource);

    /**
     * Relations are directed: parent comes first and child second. listChildRelations and
     * listParentRelations read them back from either end.
     */
    void putRelation(Resource parent, Resource child);

    /**
     * Batch form. The relation is persisted only once executeBatch is called with the same
     * batchId.
     */
    void putRelation(UUID batchId, Resource parent, Resource child);

    void removeRelation(Resource parent, Resource child);

    /**
     * Batch form. The removal is persisted only once executeBatch is called with the same batchId.
     */
    void removeRelation(UUID batchId, Resource parent, Resource child);

    <T extends Resource> List<T> listChildRelations(Resource parent, Class<T> relationClass);

    <T extends Resource> List<T> listParentRelations(Resource child, Class<T> relationClass);

    /**
     * Attachments are addressed by a resource handle plus an identifier string. Read methods take
     * a ResourceHandle, while write methods take the Resource.
     */
    List<String> listAttachments(ResourceHandle handle);

    boolean attachmentExists(ResourceHandle handle, String identifier);

    /**
     * Deprecated single-attachment form. putAttachments carries a list of Attachment values
     * instead of loose identifier, MIME and byte arguments.
     */
    @Deprecated
    void putAttachment(Resource resource, String identifier, String mimeContent, byte[] content)
            throws DataStoreWriteException;

    void putAttachments(Resource resource, List<Attachment> attachments) throws DataStoreWriteException;

    /**
     * Batch form. batchId follows the same validity rule as the other batch overloads.
     */
    void putAttachments(UUID batchId, Resource resource, List<Attachment> attachments)
            throws DataStoreWriteException;

    byte[] getAttachment(ResourceHandle handle, String identifier);

    void removeAttachment(Resource resource, String identifier);

    /**
     * Batch form. The removal waits for executeBatch with the same batchId.
     */
    void removeAttachment(UUID batchId, Resource resource, String identifier);

    void removeAttachments(Resource resource, List<String> identifiers);

    /**
     * Takes the same handle and identifier pair that getAttachment uses.
     */
    boolean attachmentChecksumIsCorrect(ResourceHandle handle, String identifier);

    <T extends Resource> int count(Class<T> clazz);

    <T extends Resource> int count(Class<T> clazz, SearchPair search);

    <T extends Resource> List<T> list(Class<T> clazz);

    /**
     * Same as above but only return resources that are equal to resource.  The search properties
     * are the fields of resource that are filled with data.  The same can be done by building
     * a SearchPair that represents resource and calling list(Class<T> clazz, SearchPair search).
     *
     * @param clazz
     * @param resource
     * @return
     */
    <T extends Resource> List<T> list(Class<T> clazz, Map<String,Object> resource);

    /**
     * Same as above but only return objects that match the search criteria.
     *
     * @param clazz
     * @param search
     * @return
     */
    <T extends Resource> List<T> list(Class<T> clazz, SearchPair search);

    /**
     * Listeners receive the events declared in DataStoreListener.
     */
    void addDataStoreListener(DataStoreListener dsl);

    void removeDataStoreListener(DataStoreListener dsl);

    /**
     * DataStoreManager keys its map of available stores by this handle. Two stores with equal
     * handles therefore replace each other there.
     */
    DataStoreHandle getHandle();

    /**
     * Perform any cleanup operations that are necessary to shut down the data store.
     */
    void close();

    /**
     * Returns the major version number of the software that created this data store.
     *
     * @return
     */
    int getCreatorMajorVersion();
}
