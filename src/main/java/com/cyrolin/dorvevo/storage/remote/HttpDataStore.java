/*
 * Implements the data store over HTTP: every operation becomes a request message sent through an
 * HttpMessenger to the server URL, and the typed reply is unpacked into a resource, list, count or
 * flag. The constructor logs in at once, and the session id it receives is stamped on every later
 * request. A background poller with its own messenger asks the server for change events and
 * replays them to the registered listeners; local writes fire the same listener events after the
 * server accepts them. Attachment bytes may be served from and stored in an optional cache.
 * close() ends the session and then shuts down both messengers, the poller and the cache.
 */
package com.cyrolin.dorvevo.storage.remote;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.cyrolin.dorvevo.admin.Session;
import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.exception.DataStoreCommunicationException;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsExportedException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.DataStoreMediaException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.exception.DataStoreWriteException;
import com.cyrolin.dorvevo.exception.ExpiredSessionException;
import com.cyrolin.dorvevo.exception.InvalidChecksumException;
import com.cyrolin.dorvevo.exception.MessagingProtocolException;
import com.cyrolin.dorvevo.exception.RemoteServerException;
import com.cyrolin.dorvevo.exception.ResourceInUseException;
import com.cyrolin.dorvevo.exception.ResourceIsExportedException;
import com.cyrolin.dorvevo.exception.ResourceIsLockedException;
import com.cyrolin.dorvevo.exception.ResourcePermissionException;
import com.cyrolin.dorvevo.exception.UnknownMessageException;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.Attachment;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.DataStoreListener;
import com.cyrolin.dorvevo.storage.DataStoreListenerSupport;
import com.cyrolin.dorvevo.storage.SearchPair;
import com.cyrolin.dorvevo.storage.remote.message.AttachmentExistsReply;
import com.cyrolin.dorvevo.storage.remote.message.AttachmentExistsRequest;
import com.cyrolin.dorvevo.storage.remote.message.ByteArrayMessageAttachment;
import com.cyrolin.dorvevo.storage.remote.message.CheckInDataStoreReply;
import com.cyrolin.dorvevo.storage.remote.message.CheckInDataStoreRequest;
import com.cyrolin.dorvevo.storage.remote.message.CheckInResourceReply;
import com.cyrolin.dorvevo.storage.remote.message.CheckInResourceRequest;
import com.cyrolin.dorvevo.storage.remote.message.CheckOutDataStoreReply;
import com.cyrolin.dorvevo.storage.remote.message.CheckOutDataStoreRequest;
import com.cyrolin.dorvevo.storage.remote.message.CheckOutResourceReply;
import com.cyrolin.dorvevo.storage.remote.message.CheckOutResourceRequest;
import com.cyrolin.dorvevo.storage.remote.message.CountReply;
import com.cyrolin.dorvevo.storage.remote.message.CountRequest;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreApplicationVersionReply;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreApplicationVersionRequest;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreEventsReply;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreEventsRequest;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;
import com.cyrolin.dorvevo.storage.remote.message.GetAttachmentRequest;
import com.cyrolin.dorvevo.storage.remote.message.GetReply;
import com.cyrolin.dorvevo.storage.remote.message.GetRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListAttachmentsReply;
import com.cyrolin.dorvevo.storage.remote.message.ListAttachmentsRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListChildrenReply;
import com.cyrolin.dorvevo.storage.remote.message.ListChildrenRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListParentsReply;
import com.cyrolin.dorvevo.storage.remote.message.ListParentsRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListReply;
import com.cyrolin.dorvevo.storage.remote.message.ListRequest;
import com.cyrolin.dorvevo.storage.remote.message.LockDataStoreReply;
import com.cyrolin.dorvevo.storage.remote.message.LockDataStoreRequest;
import com.cyrolin.dorvevo.storage.remote.message.LockResourceReply;
import com.cyrolin.dorvevo.storage.remote.message.LockResourceRequest;
import com.cyrolin.dorvevo.storage.remote.message.MessageAttachment;
import com.cyrolin.dorvevo.storage.remote.message.PutAttachmentsReply;
import com.cyrolin.dorvevo.storage.remote.message.PutAttachmentsRequest;
import com.cyrolin.dorvevo.storage.remote.message.PutRelationshipReply;
import com.cyrolin.dorvevo.storage.remote.message.PutRelationshipRequest;
import com.cyrolin.dorvevo.storage.remote.message.PutReply;
import com.cyrolin.dorvevo.storage.remote.message.PutRequest;
import com.cyrolin.dorvevo.storage.remote.message.RemoveAttachmentsReply;
import com.cyrolin.dorvevo.storage.remote.message.RemoveAttachmentsRequest;
import com.cyrolin.dorvevo.storage.remote.message.RemoveRelationshipReply;
import com.cyrolin.dorvevo.storage.remote.message.RemoveRelationshipRequest;
import com.cyrolin.dorvevo.storage.remote.message.RemoveReply;
import com.cyrolin.dorvevo.storage.remote.message.RemoveRequest;
import com.cyrolin.dorvevo.storage.remote.message.Reply;
import com.cyrolin.dorvevo.storage.remote.message.Request;
import com.cyrolin.dorvevo.storage.remote.message.SessionEndReply;
import com.cyrolin.dorvevo.storage.remote.message.SessionEndRequest;
import com.cyrolin.dorvevo.storage.remote.message.SessionStartReply;
import com.cyrolin.dorvevo.storage.remote.message.SessionStartRequest;
import com.cyrolin.dorvevo.storage.remote.message.UnlockDataStoreReply;
import com.cyrolin.dorvevo.storage.remote.message.UnlockDataStoreRequest;
import com.cyrolin.dorvevo.storage.remote.message.UnlockResourceReply;
import com.cyrolin.dorvevo.storage.remote.message.UnlockResourceRequest;
import com.cyrolin.dorvevo.storage.remote.message.UpdateReply;
import com.cyrolin.dorvevo.storage.remote.message.UpdateRequest;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

/**
 * Checked failures from the server are logged, and the method returns a default value (0, false,
 * null or an empty list). Some methods instead rethrow them as RemoteServerException or
 * DataStoreWriteException. Unchecked failures, such as RemoteServerException,
 * DataStoreCommunicationException and ExpiredSessionException, always reach the caller.
 */
public class HttpDataStore implements DataStore {

    /**
     * Seconds between the end of one update poll and the start of the next (fixed delay, not fixed
     * rate).
     */
    private static final long UPDATE_INTERVAL = 30;
    /**
     * Seconds after construction before the first update poll runs.
     */
    private static final long UPDATE_DELAY = 60;

    private final DataStoreHandle handle;
    private final String username;
    private final String password;
    private final URL server;
    private final HttpCache cache;
    /**
     * Holds the listeners and fires events with this store as the source. It is shared by the
     * caller's threads and the update poller.
     */
    private final DataStoreListenerSupport dls = new DataStoreListenerSupport(this);
    private final Logger logger = Logger.getLogger(HttpDataStore.class.getName());
    /**
     * Both fields are set once, in the constructor. Every request except the login sends
     * sessionId.
     */
    private Session session;
    private UUID sessionId;
    private HttpUpdateListener listener;
    /**
     * A single worker thread, so two update polls never overlap. This also means
     * nextSequenceNumber is only ever touched by that thread.
     */
    private ScheduledThreadPoolExecutor updater = new ScheduledThreadPoolExecutor(1);
    /**
     * The messenger for caller-initiated requests. The update poller uses a separate one.
     */
    private final HttpMessenger messenger;

    /**
     * Construction needs the server. startSession throws RemoteServerException if login fails, and
     * then no poller is scheduled. The cache may be null, which turns off all caching. The
     * supplier is asked for two messengers: one for requests and one for the poller.
     */
    public HttpDataStore(URL server, DataStoreHandle handle, String username, String password, HttpMessengerSupplier httpMessengerSupplier, HttpCache cache) {
        this.server = Preconditions.checkNotNull(server);
        this.handle = Preconditions.checkNotNull(handle);
        this.username = Preconditions.checkNotNull(username);
        this.password = Preconditions.checkNotNull(password);
        this.cache = cache;
        if (null != cache) {
            // A nonnull cache is compacted with a factor of 0.5 every time a store is opened.
            cache.compact(0.5f);
        }
        messenger = httpMessengerSupplier.newMessenger(); 
        // The messenger must exist before this line, because startSession sends through it. The
        // session must exist before the poller is scheduled, because the poller reads sessionId.
        session = startSession();
        sessionId = session.getId();
        listener = new HttpUpdateListener(httpMessengerSupplier.newMessenger());
        // The first poll runs 60 seconds from now. Each later poll starts 30 seconds after the
        // previous one finishes.
        updater.scheduleWithFixedDelay(listener, UPDATE_DELAY, UPDATE_INTERVAL, TimeUnit.SECONDS);
    }
    
    public UUID getSessionId() {
        return sessionId;
    }
    
    public URL getServiceUrl() {
        return server;
    }
    
    public Session getSession() {
        return session;
    }
    
    public String getUsername() {
        return username;
    }
    
    public String getPassword() {
        return password;
    }
    
    /**
     * Asks the server which major version created this store. If a checked exception comes back,
     * it is logged and 0 is returned.
     */
    @Override
    public int getCreatorMajorVersion() {
        int applicationMajorVersion = 0;
        try {
            DataStoreApplicationVersionReply reply = sendRequest(new DataStoreApplicationVersionRequest(sessionId, handle), DataStoreApplicationVersionReply.class);
            applicationMajorVersion = reply.getMajorVersion();
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
        }
        return applicationMajorVersion;
    }

    /**
     * Always reports true, without contacting the server or the cache.
     */
    @Override
    public boolean attachmentChecksumIsCorrect(ResourceHandle handle, String identifier) {
        return true;
    }
    
    /**
     * Asks the server whether the resource has an attachment under this identifier. It returns
     * false both when the server says no and when a checked exception is logged.
     */
    @Override
    public boolean attachmentExists(ResourceHandle resource, String identifier) {
        boolean exists = false;
        try {
            AttachmentExistsReply reply = sendRequest(new AttachmentExistsRequest(sessionId, resource, identifier), AttachmentExistsReply.class);
            exists = reply.getAttachmentExists();
        } catch (Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
        }
        return exists;
    }
    
    /**
     * The steps run in a fixed order. endSession still needs the request messenger, so the session
     * is ended before that messenger is shut down. shutdownNow stops further polls and interrupts
     * a running one before the poller's own messenger is closed.
     */
    @Override
    public void close() {
        endSession();
        logger.info("Ended session.");
        messenger.shutdown();
        logger.info("Messenger has been shut down.");
        updater.shutdownNow();
        logger.info("Executor has been shut down.");
        listener.shutdown();
        logger.info("Update listener has been shut down.");
        if (null != cache) {
            cache.shutdown();
            logger.info("Cache has been shut down.");
        }
    }

    /**
     * Same as the two-argument count with a null search pair, meaning no filter.
     */
    @Override
    public <T extends Resource> int count(Class<T> type) {
        return count(type, null);
    }

    /**
     * The server does the counting. If a checked exception is logged, the result is 0.
     */
    @Override
    public <T extends Resource> int count(Class<T> type, SearchPair searchPair) {
        int count = 0;
        try {
            CountReply reply = sendRequest(new CountRequest(sessionId, type, searchPair), CountReply.class);
            count = reply.getCount();
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
        }
        return count;
    }

    /**
     * The resource in the reply is cast to T without checking. It is null if a checked exception
     * was logged.
     */
    @Override
    public <T extends Resource> T get(Class<T> type, ResourceHandle handle) {
        T resource = null;
        try {
            GetReply reply = sendRequest(new GetRequest(sessionId, type, handle), GetReply.class);
            resource = (T) reply.getResource();
        } catch (Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
        }
        return resource;
    }

    /**
     * Looks up by the runtime class of the given resource and its handle. It returns the server's
     * copy, not the argument.
     */
    @Override
    public <T extends Resource> T get(T resource) {
        return get((Class<T>) resource.getClass(), resource.getHandle());
    }

    /**
     * Only this method is synchronized. The cache is checked first, and only a cache miss (null)
     * goes to the server.
     */
    @Override
    public synchronized byte[] getAttachment(ResourceHandle handle, String identifier) {
        byte[] bytes = null;
        if (null != cache) {
            bytes = cache.getAttachment(handle, identifier);
        }
        if (null == bytes) {
	        try {
	            bytes = messenger.deliverMessageAndWaitForBytes(server, new GetAttachmentRequest(sessionId, handle, identifier));
	            // Fetched bytes are cached only if there is a cache and the identifier is not
	            // PAGE_THUMBNAIL's name. Thumbnails are always fetched again.
	            if (bytes != null && cache != null && !identifier.equals(AttachmentKey.PAGE_THUMBNAIL.name())) {
	                cache.putAttachment(handle, identifier, bytes);
	            }
	        }
	        catch(HttpResponseException httpResponse) {
	            // A 404 leaves bytes null, so a missing attachment yields null rather than an
	            // exception.
	            if (httpResponse.getStatusCode() == 404) {
	            } else {
	                throw new RemoteServerException(httpResponse);
	            }
	        }
	        catch(ClientProtocolException clientProtocolException) {
	            throw new DataStoreCommunicationException(clientProtocolException);
	        }
	        catch(UnknownMessageException unknownMessageException) {
	            throw new RemoteServerException(unknownMessageException);
	        }
	        catch(IOException ioException) {
	            throw new DataStoreCommunicationException(ioException);
	        }
        }
        return bytes;
    }

    @Override
    public DataStoreHandle getHandle() {
        return handle;
    }

    /**
     * Lists every resource of the type, with no filter.
     */
    @Override
    public <T extends Resource> List<T> list(Class<T> type) {
       return list(type, (SearchPair)null);
    }

    /**
     * Only the first key the map's iterator returns is used, so extra entries are ignored. An
     * empty map makes next() throw NoSuchElementException. For a map {"name" -> "x"}, this becomes
     * list(type, new SearchPair("name", "x")).
     */
    @Override
    public <T extends Resource> List<T> list(Class<T> type, Map<String, Object> properties) {
        String key = properties.keySet().iterator().next();
        Object value = properties.get(key);
        return list(type, new SearchPair(key, value));
    }
    
    /**
     * A Typeface query always returns a new empty list without sending a request. Other types go
     * to the server. A logged checked failure gives an empty list instead of null.
     */
    @Override
    public <T extends Resource> List<T> list(Class<T> type, SearchPair searchPair) {
        List<T> list = null;
        if (Typeface.class.equals(type)) {
            list = new LinkedList<T>();
        } else {
            try {
                ListReply reply = sendRequest(new ListRequest(sessionId, type, searchPair), ListReply.class);
                list = (List<T>) reply.getResources();
            } catch (Exception generic) {
                Throwables.propagateIfPossible(generic);
                logger.log(Level.WARNING, "Unexpected exception reply", generic);
                list = new LinkedList<T>();
            }
        }
        return list;
    }

    /**
     * Returns the server's list of attachment identifiers. It is empty when a checked exception
     * was logged.
     */
    @Override
    public List<String> listAttachments(ResourceHandle resource) {
        List<String> list;
        try {
            ListAttachmentsReply reply = sendRequest(new ListAttachmentsRequest(sessionId, resource), ListAttachmentsReply.class);
            list = reply.getAttachments();
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
            list = new LinkedList<String>();
        }
        return list;
    }

    /**
     * Sends only the parent's handle and the child type. The server chooses the children, and the
     * list is cast unchecked to List<T>.
     */
    @Override
    public <T extends Resource> List<T> listChildRelations(Resource parent, Class<T> childType) {
        List<T> list;
        try {
            ListChildrenReply reply = sendRequest(new ListChildrenRequest(sessionId, parent.getHandle(), childType), ListChildrenReply.class);
            list = (List<T>) reply.getResources();
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
            list = new LinkedList<T>();
        }
        return list;
    }

    /**
     * Mirror of listChildRelations: it sends the child's handle and the parent type, and falls
     * back to an empty list.
     */
    @Override
    public <T extends Resource> List<T> listParentRelations(Resource child, Class<T> parentType) {
    	List<T> list = null;
        try {
            ListParentsReply reply = sendRequest(new ListParentsRequest(sessionId, child.getHandle(), parentType), ListParentsReply.class);
            list = (List<T>) reply.getResources();
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
            list = new LinkedList<T>();
        }
        return list;
    }

    /**
     * Listeners receive the resource the server sent back, not the argument. Any checked failure
     * is logged and then rethrown as RemoteServerException, so a null result only comes from a
     * null resource in the reply.
     */
    @Override
    public <T extends Resource> T put(T resource) {
        T inserted = null;
        try {
            PutReply reply = sendRequest(new PutRequest(sessionId, null, resource), PutReply.class);
            inserted = (T) reply.getResource();
            dls.fireResourceAdded(inserted);
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
            throw new RemoteServerException(generic);
        }
        return inserted;
    }
    
   /**
    * The batch id is ignored: the resource is sent immediately, like every other batch overload
    * here.
    */
   @Override
    public <T extends Resource> void put(UUID batchId, T resource) {
    	put(resource);
    }

    /**
     * Wraps one attachment in a one-element list, keeping the caller's checksum inside the
     * Attachment object.
     */
    @Override
    public void putAttachment(Resource resource, String identifier, String checksum, byte[] data) throws DataStoreWriteException {
        putAttachments(resource, Arrays.asList(new Attachment[] { new Attachment(identifier, checksum, data) }));
    }
    
    /**
     * Sends all attachments in one request. Checked failures are wrapped in
     * DataStoreWriteException. No listener event is fired for added attachments.
     */
    @Override
    public void putAttachments(Resource resource, List<Attachment> attachments) throws DataStoreWriteException {
        // An empty list returns before any request, because the multipart request could not be
        // built.
        if (attachments.isEmpty()) { // a multipart message needs at least one attachment
            return;
        }
        List<MessageAttachment> messageAttachments = new ArrayList<MessageAttachment>();
        for(Attachment attachment : attachments) {
            try {
                // Computes a new MD5 digest of each attachment's data and sends it with the
                // algorithm name "MD5". The checksum carried by the Attachment is not used here.
                messageAttachments.add(new ByteArrayMessageAttachment(attachment.getIdentifier(), MessageDigest.getInstance("MD5").digest(attachment.getData()), "MD5", attachment.getData()));
            } catch(Exception e) {
            }
        }
        try {
            sendRequest(new PutAttachmentsRequest(sessionId, null, resource, messageAttachments), PutAttachmentsReply.class);
            // The cache is written only after the server has accepted the request, so a failed
            // upload leaves the cache unchanged. Thumbnails are skipped, as in getAttachment.
            if (null != cache) {
                for (Attachment attachment : attachments) {
                	if (!attachment.getIdentifier().equals(AttachmentKey.PAGE_THUMBNAIL.name())) {
                		cache.putAttachment(resource.getHandle(), attachment.getIdentifier(), attachment.getData());
                	}
                }
            }
        } 
        catch(DataStoreInUseException e) {
            throw new DataStoreWriteException(e);
        } 
        catch(DataStoreIsLockedException e) {
            throw new DataStoreWriteException(e);
        } 
        catch(DataStorePermissionException e) {
            throw new DataStoreWriteException(e);
        } 
        catch(ResourceInUseException e) {
            throw new DataStoreWriteException(e);
        }
        catch(ResourceIsLockedException e) {
            throw new DataStoreWriteException(e);
        } 
        catch(ResourcePermissionException e) {
            throw new DataStoreWriteException(e);
        } 
        catch(DataStoreIsExportedException e) {
            throw new DataStoreWriteException(e);
        } 
        catch(ResourceIsExportedException e) {
            throw new DataStoreWriteException(e);
        } 
        catch(MessagingProtocolException e) {
            throw new DataStoreWriteException(e);
        } 
        catch(InvalidChecksumException e) {
            throw new DataStoreWriteException(e);
        }
    }
    
    @Override
    public void putAttachments(UUID batchId, Resource resource,	List<Attachment> attachments) throws DataStoreWriteException {
    	putAttachments(resource, attachments);
    }

    /**
     * If a checked exception is logged, listeners are not told and the caller gets no sign of
     * failure.
     */
    @Override
    public void putRelation(Resource parent, Resource child) {
        try {
            sendRequest(new PutRelationshipRequest(sessionId, null, parent, child), PutRelationshipReply.class);
            dls.fireRelationAdded(parent, child);
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
        }
    }

    @Override
    public void putRelation(UUID batchId, Resource parent, Resource child) {
    	putRelation(parent, child);
    }

    /**
     * True only if the server replied without an exception. The removal event fires before the
     * result is set, so a listener that throws an unchecked exception propagates it instead of
     * returning true.
     */
    @Override
    public boolean remove(Resource resource) {
        boolean removed = false;
        try {
            sendRequest(new RemoveRequest(sessionId, null, resource), RemoveReply.class);
            dls.fireResourceRemoved(resource);
            removed = true;
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
        }
        return removed;
    }
    
    @Override
    public boolean remove(UUID batchId, Resource resource) {
    	return remove(resource);
    }

    /**
     * Sends a one-element identifier list through removeAttachments.
     */
    @Override
    public void removeAttachment(Resource resource, String identifier) {
        removeAttachments(resource, Arrays.asList(new String[] { identifier }));
    }
    
    @Override
    public void removeAttachment(UUID batchId, Resource resource, String identifier) {
    	removeAttachment(resource, identifier);
    }
    
    /**
     * One request removes all the identifiers. After it succeeds, one attachmentRemoved event
     * fires for each identifier in list order, duplicates included.
     */
    @Override
    public void removeAttachments(Resource resource, List<String> identifiers) {
        try {
            sendRequest(new RemoveAttachmentsRequest(sessionId, null, resource.getHandle(), identifiers), RemoveAttachmentsReply.class);
            for(String identifier : identifiers) {
                dls.fireAttachmentRemoved(resource, identifier);
            }
        } 
        catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
        }
    }

    @Override
    public void removeRelation(Resource parent, Resource child) {
        try {
            sendRequest(new RemoveRelationshipRequest(sessionId, null, parent, child), RemoveRelationshipReply.class);
            dls.fireRelationRemoved(parent, child);
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
        }
    }
    
    @Override
    public void removeRelation(UUID batchId, Resource parent, Resource child) {
    	removeRelation(parent, child);
    }

    /**
     * Unlike remove, a checked failure here is logged and then rethrown as RemoteServerException,
     * so the update event fires only when the server accepted the change.
     */
    @Override
    public <T extends Resource> void update(T resource) {
        try {
            sendRequest(new UpdateRequest(sessionId, null, resource), UpdateReply.class);
            dls.fireResourceUpdated(resource);
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
            throw new RemoteServerException(generic);
        }
    }
    
    @Override
    public <T extends Resource> void update(UUID batchId, T resource) {
	    update(resource);
    }

    /**
     * Store-level lock, use, permission and export exceptions reach the caller. Resource-level,
     * protocol and checksum exceptions cannot apply to a whole-store checkout, so they are only
     * logged.
     */
    @Override
    public void checkOut() throws DataStoreIsLockedException, DataStoreInUseException, DataStorePermissionException, DataStoreIsExportedException {
        try {
            sendRequest(new CheckOutDataStoreRequest(sessionId, handle), CheckOutDataStoreReply.class);
        } catch(ResourceInUseException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(ResourceIsLockedException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(ResourcePermissionException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(ResourceIsExportedException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(MessagingProtocolException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(InvalidChecksumException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        }
    }

    /**
     * Every checked failure is logged and swallowed. The caller cannot tell whether the check-in
     * took effect.
     */
    @Override
    public void checkIn() {
        try {
            sendRequest(new CheckInDataStoreRequest(sessionId, handle), CheckInDataStoreReply.class);
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
        }
    }

    /**
     * Resource and store contention exceptions reach the caller. A store-level permission
     * exception, a protocol error or a checksum error is only logged, so the method then returns
     * normally.
     */
    @Override
    public void checkOut(Resource resource) throws DataStoreInUseException, DataStoreIsLockedException, ResourceInUseException, ResourceIsLockedException, ResourcePermissionException, DataStoreIsExportedException, ResourceIsExportedException {
        try {
            sendRequest(new CheckOutResourceRequest(sessionId, null, resource), CheckOutResourceReply.class);
        } catch(DataStorePermissionException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(MessagingProtocolException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(InvalidChecksumException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        }
    }

    /**
     * Like checkIn(), this swallows every checked failure after logging it.
     */
    @Override
    public void checkIn(Resource resource) {
        try {
            sendRequest(new CheckInResourceRequest(sessionId, null, resource), CheckInResourceReply.class);
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
        }
    }

    /**
     * Only in-use, locked and exported store exceptions are passed on. Every other checked
     * exception, including a permission refusal, is logged, and the method returns as if the lock
     * succeeded.
     */
    @Override
    public void lock() throws DataStoreInUseException, DataStoreIsLockedException, DataStoreIsExportedException {
        try {
            sendRequest(new LockDataStoreRequest(sessionId, handle), LockDataStoreReply.class);
        } catch(DataStorePermissionException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(ResourceInUseException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(ResourceIsLockedException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(ResourcePermissionException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(ResourceIsExportedException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(MessagingProtocolException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(InvalidChecksumException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        }
    }

    /**
     * Handles exceptions the same way as lock(): the three store-level exceptions propagate, and
     * the rest are logged.
     */
    @Override
    public void unlock() throws DataStoreInUseException, DataStoreIsLockedException, DataStoreIsExportedException {
        try {
            sendRequest(new UnlockDataStoreRequest(sessionId, handle), UnlockDataStoreReply.class);
        } catch(DataStorePermissionException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(ResourceInUseException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(ResourceIsLockedException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(ResourcePermissionException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(ResourceIsExportedException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(MessagingProtocolException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(InvalidChecksumException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        }
    }

    /**
     * Unlike the store-level overloads, this sends no batch slot: only the session id and the
     * resource.
     */
    @Override
    public void lock(Resource resource) throws DataStoreInUseException, DataStoreIsLockedException, ResourceInUseException, ResourceIsLockedException, ResourcePermissionException, DataStoreIsExportedException, ResourceIsExportedException {
        try {
            sendRequest(new LockResourceRequest(sessionId, resource), LockResourceReply.class);
        } catch(DataStorePermissionException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(MessagingProtocolException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(InvalidChecksumException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        }
    }

    /**
     * Mirror of lock(Resource), with the same split between propagated and logged exceptions.
     */
    @Override
    public void unlock(Resource resource) throws DataStoreInUseException, DataStoreIsLockedException, ResourceInUseException, ResourceIsLockedException, ResourcePermissionException, DataStoreIsExportedException, ResourceIsExportedException {
        try {
            sendRequest(new UnlockResourceRequest(sessionId, resource), UnlockResourceReply.class);
        } catch(DataStorePermissionException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(MessagingProtocolException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        } catch(InvalidChecksumException e) {
            logger.log(Level.WARNING, "Unexpected exception reply", e);
        }
    }

    /**
     * Every write is applied on the server when it is sent, so commit and rollback have nothing to
     * do here.
     */
    @Override
    public void commit() {
    }

    @Override
    public void rollback() {
    }

    @Override
    public boolean supportsRollback() {
        return false;
    }

    @Override
    public boolean wouldRollback() {
        return false;
    }
    
    /**
     * Returns a fresh random id that nothing records. The batch overloads ignore it and send each
     * operation immediately.
     */
    @Override
    public UUID beginBatch() {
    	return UUID.randomUUID();
    }
    
    /**
     * Does nothing, because batched operations have already been sent.
     */
    @Override
    public void executeBatch(UUID batchId) {
    	
    }
    
    /**
     * Does nothing. Operations already sent under the batch are not undone.
     */
    @Override
    public void cancelBatch(UUID batchId) {
    	
    }
    
    @Override
    public void addDataStoreListener(DataStoreListener listener) {
        dls.addDataStoreListener(listener);
    }

    @Override
    public void removeDataStoreListener(DataStoreListener listener) {
        dls.removeDataStoreListener(listener);
    }

    /**
     * A reply that is not exactly an ExceptionReply passes through untouched. Otherwise the
     * server's exception is matched by exact class, not instanceof, and a new exception of that
     * class is thrown with the server's exception as its cause. A subclass of a listed exception
     * or any unlisted class becomes MessagingProtocolException.
     */
    private void throwReplyExceptions(Reply reply) throws DataStoreInUseException, DataStoreIsLockedException, DataStorePermissionException, ResourceInUseException, ResourceIsLockedException, ResourcePermissionException, DataStoreIsExportedException, ResourceIsExportedException, MessagingProtocolException, InvalidChecksumException {
        if (ExceptionReply.class.equals(reply.getClass())) {
            Exception exception = ((ExceptionReply)reply).getException();
            Class<? extends Exception> exceptionClass = exception.getClass();
            if (DataStoreCommunicationException.class.equals(exceptionClass)) {
                throw new DataStoreCommunicationException(exception);
            }
            else if (DataStoreMediaException.class.equals(exceptionClass)) {
                throw new DataStoreMediaException(exception);
            }
            else if (DataStoreInUseException.class.equals(exceptionClass)) {
                throw new DataStoreInUseException(exception);
            }
            else if (DataStoreIsLockedException.class.equals(exceptionClass)) {
                throw new DataStoreIsLockedException(exception);
            }
            else if (DataStorePermissionException.class.equals(exceptionClass)) {
                throw new DataStorePermissionException(exception);
            }
            else if (ResourceInUseException.class.equals(exceptionClass)) {
                throw new ResourceInUseException(exception);
            }
            else if (ResourceIsLockedException.class.equals(exceptionClass)) {
                throw new ResourceIsLockedException(exception);
            }
            else if (ResourcePermissionException.class.equals(exceptionClass)) {
                throw new ResourcePermissionException(exception);
            }
            else if (ExpiredSessionException.class.equals(exceptionClass)) {
                throw new ExpiredSessionException(exception);
            }
            else if (DataStoreIsExportedException.class.equals(exceptionClass)) {
                throw new DataStoreIsExportedException(exception);
            }
            else if (ResourceIsExportedException.class.equals(exceptionClass)) {
                throw new ResourceIsExportedException(exception);
            }
            else if (InvalidChecksumException.class.equals(exceptionClass)) {
                throw new InvalidChecksumException(exception);
            }
            else {
                throw new MessagingProtocolException("Received unexpected exception class from server.", exception); //Shouldn't happen
            }
        }        
    }
    
    /**
     * Logs in with the handle and the credentials. This is the only request sent without a session
     * id. Any checked failure is rethrown as RemoteServerException, so a successful return always
     * carries the reply's session.
     */
    private Session startSession() {
        assert handle != null;
        assert username != null;
        assert password != null;
        Session session = null;
        try {
            SessionStartReply response = sendRequest(new SessionStartRequest(handle, username, password), SessionStartReply.class);
            session = response.getSession();
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
            throw new RemoteServerException(generic);
        }
        return session;
    }

    /**
     * Logs off. A checked failure is logged and swallowed so that close() can continue shutting
     * things down.
     */
    private void endSession() {
        assert sessionId != null;
        try {
            sendRequest(new SessionEndRequest(sessionId), SessionEndReply.class);
        } catch(Exception generic) {
            Throwables.propagateIfPossible(generic);
            logger.log(Level.WARNING, "Unexpected exception reply", generic);
        }
    }
    
    /**
     * Sends the request, turns an ExceptionReply into a thrown exception, and casts any other
     * reply to the expected type. HTTP, protocol and unknown-message failures become
     * RemoteServerException. Other I/O failures become DataStoreCommunicationException.
     */
    private <T extends Reply> T sendRequest(Request message, Class<T> expectedReply) throws DataStoreInUseException, DataStoreIsLockedException, DataStorePermissionException, ResourceInUseException, ResourceIsLockedException, ResourcePermissionException, DataStoreIsExportedException, ResourceIsExportedException, MessagingProtocolException, InvalidChecksumException {
    	Reply reply = null;
        try {
            reply = messenger.deliverMessageAndWaitForReply(server, message);
            throwReplyExceptions(reply);
            return expectedReply.cast(reply);
        }
        catch(HttpResponseException httpResponseException) {
            throw new RemoteServerException(httpResponseException);
        }
        catch(ClientProtocolException clientProtocolException) {
            throw new RemoteServerException(clientProtocolException);
        }
        catch(UnknownMessageException unknownMessageException) {
            throw new RemoteServerException(unknownMessageException);
        }
        catch(IOException ioException) {
            throw new DataStoreCommunicationException(ioException);
        } catch(ClassCastException classCast) {
            // A reply of the wrong type produces a message naming both types. For example, a
            // CountReply where a GetReply was expected gives "CountReply != GetReply".
            throw new RemoteServerException(String.format("%s != %s", reply.getClass().getSimpleName(), expectedReply.getSimpleName()));
        }
    }
    
    /**
     * Runs on the updater thread. It pulls change events newer than its sequence number and
     * replays them to the store's listeners.
     */
    private class HttpUpdateListener implements Runnable {
        
        private final HttpMessenger messenger;
        /**
         * Starts at -1 for the first request. After that it holds the number the server returned.
         * It only advances on a successful events reply, so after a failure the same range is
         * asked for again.
         */
        private long nextSequenceNumber = -1;
        
        public HttpUpdateListener(HttpMessenger messenger) {
            this.messenger = Preconditions.checkNotNull(messenger);
        }

        /**
         * Listeners are called on the updater thread, not the caller's thread.
         */
        @Override
        public void run() {
            logger.info("Checking for updates.");
            try {
                Reply reply = messenger.deliverMessageAndWaitForReply(server, new DataStoreEventsRequest(sessionId, this.nextSequenceNumber));
                if (DataStoreEventsReply.class.equals(reply.getClass())) {
                    DataStoreEventsReply events = (DataStoreEventsReply) reply;
                    this.nextSequenceNumber = events.getNextSequenceNumber();
                    // Events fire in a fixed order: added, updated, removed, then added
                    // relationships.
                    for(Resource added : events.getAddedResources()) {
                        logger.info("Adding resource...");
                        dls.fireResourceAdded(added);
                    }
                    for(Resource updated : events.getUpdatedResources()) {
                        logger.info("Updating resource...");
                        dls.fireResourceUpdated(updated);
                    }
                    for(Resource removed : events.getRemovedResources()) {
                        logger.info("Removing resource...");
                        dls.fireResourceRemoved(removed);
                    }
                    // Added relationships map parent to child, so each poll reports at most one
                    // child per parent.
                    Map<Resource, Resource> addedRelationships = events.getAddedRelationships();
                    for(Resource key : addedRelationships.keySet()) {
                        logger.info("Adding relationship...");
                        dls.fireRelationAdded(key, addedRelationships.get(key));
                    }
                }
                else if (ExceptionReply.class.equals(reply.getClass())) {
                    logger.log(Level.WARNING, "Exception while getting updates.", ((ExceptionReply)reply).getException());
                }
                else {
                    logger.log(Level.WARNING, "Received unknown message \"{0}\" while getting updates.", reply.getClass().getName());
                }
            }
            catch(Exception generic) {
                logger.log(Level.WARNING, "Unable to download updates.", generic);
            }
            logger.info("Finished checking for updates.");
        }
        
        /**
         * Closes only this poller's messenger. The request messenger is shut down separately by
         * close().
         */
        public void shutdown() {
            messenger.shutdown();
        }
    }
}
