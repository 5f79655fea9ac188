/*
 * Builds one registry that maps each remote-storage message class to its JSON converter and hands
 * those converters out for both directions of the wire format. The constructor first gets or
 * creates shared element converters from the injected JSONConverterService: handles, resources,
 * users, permissions and string lists. It then registers one message converter per request or
 * reply class, passing each the element converters it needs. Outgoing messages find their
 * converter by exact runtime class, and incoming JSON text by asking each registered converter
 * whether it will build an object from it. Only the constructor and putMessageConverter fill the
 * map.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.admin.ResourcePermissions;
import com.cyrolin.dorvevo.admin.Session;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.serialization.json.JSONListConverter;
import com.cyrolin.dorvevo.serialization.json.SearchPairConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.RemoteDataStoreListEntry;
import com.cyrolin.dorvevo.storage.remote.message.AcknowledgePendingPreviewsReply;
import com.cyrolin.dorvevo.storage.remote.message.AcknowledgePendingPreviewsRequest;
import com.cyrolin.dorvevo.storage.remote.message.ActivateDesktopBookReply;
import com.cyrolin.dorvevo.storage.remote.message.ActivateDesktopBookRequest;
import com.cyrolin.dorvevo.storage.remote.message.ActivateOnlineBookReply;
import com.cyrolin.dorvevo.storage.remote.message.ActivateOnlineBookRequest;
import com.cyrolin.dorvevo.storage.remote.message.ArchiveJobReply;
import com.cyrolin.dorvevo.storage.remote.message.ArchiveJobRequest;
import com.cyrolin.dorvevo.storage.remote.message.AttachmentExistsReply;
import com.cyrolin.dorvevo.storage.remote.message.AttachmentExistsRequest;
import com.cyrolin.dorvevo.storage.remote.message.CheckInDataStoreReply;
import com.cyrolin.dorvevo.storage.remote.message.CheckInDataStoreRequest;
import com.cyrolin.dorvevo.storage.remote.message.CheckInResourceReply;
import com.cyrolin.dorvevo.storage.remote.message.CheckInResourceRequest;
import com.cyrolin.dorvevo.storage.remote.message.CheckOutDataStoreReply;
import com.cyrolin.dorvevo.storage.remote.message.CheckOutDataStoreRequest;
import com.cyrolin.dorvevo.storage.remote.message.CheckOutResourceReply;
import com.cyrolin.dorvevo.storage.remote.message.CheckOutResourceRequest;
import com.cyrolin.dorvevo.storage.remote.message.ConfirmDataStoreExportReply;
import com.cyrolin.dorvevo.storage.remote.message.ConfirmDataStoreExportRequest;
import com.cyrolin.dorvevo.storage.remote.message.CountReply;
import com.cyrolin.dorvevo.storage.remote.message.CountRequest;
import com.cyrolin.dorvevo.storage.remote.message.CreateDataStoreReply;
import com.cyrolin.dorvevo.storage.remote.message.CreateDataStoreRequest;
import com.cyrolin.dorvevo.storage.remote.message.CreatePreviewReply;
import com.cyrolin.dorvevo.storage.remote.message.CreatePreviewRequest;
import com.cyrolin.dorvevo.storage.remote.message.CreateUserReply;
import com.cyrolin.dorvevo.storage.remote.message.CreateUserRequest;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreApplicationVersionReply;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreApplicationVersionRequest;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreEventsReply;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreEventsRequest;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreListReply;
import com.cyrolin.dorvevo.storage.remote.message.DataStoreListRequest;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;
import com.cyrolin.dorvevo.storage.remote.message.ExportDataStoreReply;
import com.cyrolin.dorvevo.storage.remote.message.ExportDataStoreRequest;
import com.cyrolin.dorvevo.storage.remote.message.FindUserReply;
import com.cyrolin.dorvevo.storage.remote.message.FindUserRequest;
import com.cyrolin.dorvevo.storage.remote.message.GetAttachmentRequest;
import com.cyrolin.dorvevo.storage.remote.message.GetDataStoreExportFileRequest;
import com.cyrolin.dorvevo.storage.remote.message.GetDataStorePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.GetDataStorePermissionsRequest;
import com.cyrolin.dorvevo.storage.remote.message.GetReply;
import com.cyrolin.dorvevo.storage.remote.message.GetRequest;
import com.cyrolin.dorvevo.storage.remote.message.GetUsersReply;
import com.cyrolin.dorvevo.storage.remote.message.GetUsersRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListAttachmentsReply;
import com.cyrolin.dorvevo.storage.remote.message.ListAttachmentsRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListChildrenReply;
import com.cyrolin.dorvevo.storage.remote.message.ListChildrenRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListDataStorePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.ListDataStorePermissionsRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListParentsReply;
import com.cyrolin.dorvevo.storage.remote.message.ListParentsRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListPendingDataStoreExportsReply;
import com.cyrolin.dorvevo.storage.remote.message.ListPendingDataStoreExportsRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListPendingPreviewsReply;
import com.cyrolin.dorvevo.storage.remote.message.ListPendingPreviewsRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListReply;
import com.cyrolin.dorvevo.storage.remote.message.ListRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListResourcePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.ListResourcePermissionsRequest;
import com.cyrolin.dorvevo.storage.remote.message.LockDataStoreReply;
import com.cyrolin.dorvevo.storage.remote.message.LockDataStoreRequest;
import com.cyrolin.dorvevo.storage.remote.message.LockResourceReply;
import com.cyrolin.dorvevo.storage.remote.message.LockResourceRequest;
import com.cyrolin.dorvevo.storage.remote.message.Message;
import com.cyrolin.dorvevo.storage.remote.message.PutAttachmentsReply;
import com.cyrolin.dorvevo.storage.remote.message.PutAttachmentsRequest;
import com.cyrolin.dorvevo.storage.remote.message.PutDataStorePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.PutDataStorePermissionsRequest;
import com.cyrolin.dorvevo.storage.remote.message.PutDesktopBookReply;
import com.cyrolin.dorvevo.storage.remote.message.PutDesktopBookRequest;
import com.cyrolin.dorvevo.storage.remote.message.PutPreviewReply;
import com.cyrolin.dorvevo.storage.remote.message.PutPreviewRequest;
import com.cyrolin.dorvevo.storage.remote.message.PutRelationshipReply;
import com.cyrolin.dorvevo.storage.remote.message.PutRelationshipRequest;
import com.cyrolin.dorvevo.storage.remote.message.PutReply;
import com.cyrolin.dorvevo.storage.remote.message.PutRequest;
import com.cyrolin.dorvevo.storage.remote.message.PutResourcePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.PutResourcePermissionsRequest;
import com.cyrolin.dorvevo.storage.remote.message.RemoveAttachmentsReply;
import com.cyrolin.dorvevo.storage.remote.message.RemoveAttachmentsRequest;
import com.cyrolin.dorvevo.storage.remote.message.RemoveRelationshipReply;
import com.cyrolin.dorvevo.storage.remote.message.RemoveRelationshipRequest;
import com.cyrolin.dorvevo.storage.remote.message.RemoveReply;
import com.cyrolin.dorvevo.storage.remote.message.RemoveRequest;
import com.cyrolin.dorvevo.storage.remote.message.RemoveUserReply;
import com.cyrolin.dorvevo.storage.remote.message.RemoveUserRequest;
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
import com.cyrolin.dorvevo.storage.remote.message.UpdateUserReply;
import com.cyrolin.dorvevo.storage.remote.message.UpdateUserRequest;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Instances are created by the injector, and the converter objects stored here are handed out
 * again on every lookup, so one converter instance serves every message of its class.
 */
public class JSONMessageConverterService
{
    /**
     * Keys are concrete message classes as returned by getClass(), values the converter for that
     * class; the wildcard types are reconciled by unchecked casts in the lookup methods, so every
     * entry must pair a class with a converter for that same message type.
     */
    private Map<Class<?>, JSONConverter<?>> converters;
    
    
    /**
     * All registration happens here at injection time, so a converter whose constructor throws
     * prevents this service from being created at all. Most element converters are fetched once
     * into locals and then passed to several message converters.
     */
    @Inject
    public JSONMessageConverterService(final JSONConverterService converterService)
    {
        converters = new HashMap<Class<?>, JSONConverter<?>>();
        
        // One SearchPairConverter instance is shared by ListRequestConverter and
        // CountRequestConverter.
        final SearchPairConverter searchPairs = new SearchPairConverter(converterService);
        // A single ResourceConverter serves every registration below that takes resources: put,
        // update, remove, get reply, attachment upload, resource check-in/check-out, resource
        // lock/unlock and data store events.
        final ResourceConverter resources = new ResourceConverter(converterService);
        // Handle converter, as opposed to the full resource converter, for requests that name a
        // resource only by handle: get, attachment get/list/remove/exists, and child or parent
        // listing.
        final JSONConverter<ResourceHandle> resourceHandles = converterService.getConverter(ResourceHandle.class);
        
        // Entries of the data store list reply go through this converter, built around the
        // converter the service returns for DataStoreHandle, rather than through the plain handle
        // converter.
        final JSONConverter<RemoteDataStoreListEntry> remoteDataStoreListEntries =
                new RemoteDataStoreListEntryConverter(converterService.getConverter(DataStoreHandle.class));
        final JSONConverter<DataStoreHandle> dataStoreHandles = converterService.getConverter(DataStoreHandle.class);
        
        // Generic string list converter, shared by the attachment list reply and the preview put
        // request.
        final JSONListConverter<String> stringLists = converterService.getListConverter(String.class);
        
        final JSONConverter<YearbookProperties> yearbookProperties =
                converterService.getConverter(YearbookProperties.class);
        
        final JSONConverter<User> users = converterService.getConverter(User.class);
        final JSONConverter<DataStorePermissions> dataStorePermissions =
                converterService.getConverter(DataStorePermissions.class);
        final JSONConverter<ResourcePermissions> resourcePermissions =
                converterService.getConverter(ResourcePermissions.class);
        final JSONConverter<Session> sessions = converterService.getConverter(Session.class);
        
        // List converters back the replies that return several entries at once: data store
        // permission listings, resource permission listings and the user listing.
        final JSONListConverter<DataStorePermissions> dataStorePermissionsLists =
                converterService.getListConverter(DataStorePermissions.class);
        final JSONListConverter<ResourcePermissions> resourcePermissionsLists =
                converterService.getListConverter(ResourcePermissions.class);
        final JSONListConverter<User> userLists = converterService.getListConverter(User.class);
        
        final JSONConverter<ExportProperties> exportProperties =
                converterService.getConverter(ExportProperties.class);
        
        // Registrations follow, mostly as request/reply pairs. HashMap.put replaces an existing
        // value, so a class key repeated further down would silently override the converter
        // registered here.
        converters.put(SessionStartRequest.class,
                new SessionStartRequestConverter(converterService.getConverter(DataStoreHandle.class)));
        
        converters.put(SessionStartReply.class,
                new SessionStartReplyConverter(sessions));
        
        // Listing and counting both receive the shared search pair converter from above.
        converters.put(ListRequest.class,
                new ListRequestConverter(searchPairs));
        
        // This converter receives the whole service rather than one element converter, so which
        // element converters it uses is decided inside that class; the same holds for the
        // children, parents and relationship converters below.
        converters.put(ListReply.class,
                new ListReplyConverter(converterService));
        
        converters.put(PutRequest.class,
                new PutRequestConverter(resources));
        
        converters.put(PutReply.class,
                new PutReplyConverter(resources));
        
        converters.put(CountRequest.class,
                new CountRequestConverter(searchPairs));
        
        // Converters built without arguments, like this one, get no element converter from this
        // registry.
        converters.put(CountReply.class, new CountReplyConverter());
        
        converters.put(UpdateRequest.class,
                new UpdateRequestConverter(resources));
        
        converters.put(UpdateReply.class, new UpdateReplyConverter());
        
        converters.put(RemoveRequest.class,
                new RemoveRequestConverter(resources));
        
        converters.put(RemoveReply.class, new RemoveReplyConverter());
        
        converters.put(PutAttachmentsRequest.class,
                new PutAttachmentsRequestConverter(resources));
        
        converters.put(PutAttachmentsReply.class,
                new PutAttachmentReplyConverter());
        
        // ExceptionReply has no request counterpart here; it is found like any other entry, by
        // class when sending and through willBuildObject when parsing.
        converters.put(ExceptionReply.class,
                new ExceptionReplyConverter());
        
        converters.put(GetRequest.class,
                new GetRequestConverter(resourceHandles));
        
        converters.put(GetReply.class,
                new GetReplyConverter(resources));
        
        converters.put(GetAttachmentRequest.class,
                new GetAttachmentRequestConverter(resourceHandles));
        
        converters.put(RemoveAttachmentsRequest.class,
                new RemoveAttachmentsRequestConverter(resourceHandles));
        
        converters.put(RemoveAttachmentsReply.class,
                new RemoveAttachmentsReplyConverter());
        
        // Relationship put, and relationship remove further down, both get the full converter
        // service.
        converters.put(PutRelationshipRequest.class,
                new PutRelationshipRequestConverter(converterService));
        
        converters.put(PutRelationshipReply.class,
                new PutRelationshipReplyConverter());
        
        converters.put(ListChildrenRequest.class,
                new ListChildrenRequestConverter(resourceHandles));
        
        converters.put(ListChildrenReply.class,
                new ListChildrenReplyConverter(converterService));
        
        converters.put(ListParentsRequest.class,
                new ListParentsRequestConverter(resourceHandles));
        
        converters.put(ListParentsReply.class,
                new ListParentsReplyConverter(converterService));
        
        converters.put(DataStoreListRequest.class,
                new DataStoreListRequestConverter());
        
        // Uses the list-entry converter built above, not the plain data store handle converter.
        converters.put(DataStoreListReply.class,
                new DataStoreListReplyConverter(remoteDataStoreListEntries));
        
        converters.put(CheckOutResourceRequest.class,
                new CheckOutResourceRequestConverter(resources));
        
        converters.put(CheckOutResourceReply.class,
                new CheckOutResourceReplyConverter());
        
        converters.put(CheckInResourceRequest.class,
                new CheckInResourceRequestConverter(resources));
        
        converters.put(CheckInResourceReply.class,
                new CheckInResourceReplyConverter());
        
        converters.put(CheckOutDataStoreRequest.class,
                new CheckOutDataStoreRequestConverter(dataStoreHandles));
        
        converters.put(CheckOutDataStoreReply.class,
                new CheckOutDataStoreReplyConverter());
        
        converters.put(CheckInDataStoreRequest.class,
                new CheckInDataStoreRequestConverter(dataStoreHandles));
        
        converters.put(CheckInDataStoreReply.class,
                new CheckInDataStoreReplyConverter());
        
        converters.put(LockDataStoreRequest.class,
                new LockDataStoreRequestConverter(dataStoreHandles));
        
        converters.put(LockDataStoreReply.class,
                new LockDataStoreReplyConverter());
        
        converters.put(LockResourceRequest.class,
                new LockResourceRequestConverter(resources));
        
        converters.put(LockResourceReply.class,
                new LockResourceReplyConverter());
        
        converters.put(UnlockDataStoreRequest.class,
                new UnlockDataStoreRequestConverter(dataStoreHandles));
        
        converters.put(UnlockDataStoreReply.class,
                new UnlockDataStoreReplyConverter());
        
        converters.put(UnlockResourceRequest.class,
                new UnlockResourceRequestConverter(resources));
        
        converters.put(UnlockResourceReply.class,
                new UnlockResourceReplyConverter());
        
        converters.put(SessionEndRequest.class,
                new SessionEndRequestConverter());
        
        converters.put(SessionEndReply.class,
                new SessionEndReplyConverter());
        
        converters.put(DataStoreEventsRequest.class,
                new DataStoreEventsRequestConverter());
        
        converters.put(DataStoreEventsReply.class,
                new DataStoreEventsReplyConverter(resources));
        
        converters.put(CreatePreviewRequest.class,
                new CreatePreviewRequestConverter());
        
        converters.put(CreatePreviewReply.class,
                new CreatePreviewReplyConverter());
        
        converters.put(CreateDataStoreRequest.class,
                new CreateDataStoreRequestConverter());
        
        converters.put(CreateDataStoreReply.class,
                new CreateDataStoreReplyConverter(dataStoreHandles));
        
        converters.put(ListAttachmentsRequest.class,
                new ListAttachmentsRequestConverter(resourceHandles));
        
        // Attachment names travel as a plain string list, using the shared string list converter.
        converters.put(ListAttachmentsReply.class,
                new ListAttachmentsReplyConverter(stringLists));
        
        converters.put(ListPendingPreviewsRequest.class,
                new ListPendingPreviewsRequestConverter());
        
        converters.put(ListPendingPreviewsReply.class,
                new ListPendingPreviewsReplyConverter(dataStoreHandles));
        
        // Preview uploads need two element converters, the string list converter and the data
        // store handle converter, in that argument order.
        converters.put(PutPreviewRequest.class,
                new PutPreviewRequestConverter(stringLists, dataStoreHandles));
        
        converters.put(PutPreviewReply.class,
                new PutPreviewReplyConverter());
        
        converters.put(AcknowledgePendingPreviewsRequest.class,
                new AcknowledgePendingPreviewsRequestConverter(dataStoreHandles));
        
        converters.put(AcknowledgePendingPreviewsReply.class,
                new AcknowledgePendingPreviewsReplyConverter());
        
        converters.put(AttachmentExistsRequest.class,
                new AttachmentExistsRequestConverter(resourceHandles));
        
        converters.put(AttachmentExistsReply.class,
                new AttachmentExistsReplyConverter());
        
        converters.put(RemoveRelationshipRequest.class,
                new RemoveRelationshipRequestConverter(converterService));
        
        converters.put(RemoveRelationshipReply.class,
                new RemoveRelationshipReplyConverter());
        
        converters.put(DataStoreApplicationVersionRequest.class,
                new DataStoreApplicationVersionRequestConverter(dataStoreHandles));
        
        converters.put(DataStoreApplicationVersionReply.class,
                new DataStoreApplicationVersionReplyConverter());
        
        converters.put(ArchiveJobRequest.class,
                new ArchiveJobRequestConverter());
        
        converters.put(ArchiveJobReply.class,
                new ArchiveJobReplyConverter(dataStoreHandles));
        
        converters.put(ActivateDesktopBookRequest.class,
                new ActivateDesktopBookRequestConverter());
        
        converters.put(ActivateDesktopBookReply.class,
                new ActivateDesktopBookReplyConverter(yearbookProperties));
        
        converters.put(PutDesktopBookRequest.class,
                new PutDesktopBookRequestConverter());
        
        converters.put(PutDesktopBookReply.class,
                new PutDesktopBookReplyConverter());
        
        converters.put(ActivateOnlineBookRequest.class,
                new ActivateOnlineBookRequestConverter());
        
        converters.put(ActivateOnlineBookReply.class,
                new ActivateOnlineBookReplyConverter(dataStoreHandles));
        
        converters.put(CreateUserRequest.class,
                new CreateUserRequestConverter());
        
        converters.put(CreateUserReply.class,
                new CreateUserReplyConverter(users));
        
        converters.put(FindUserRequest.class,
                new FindUserRequestConverter());
        
        converters.put(FindUserReply.class,
                new FindUserReplyConverter(users));

        converters.put(PutDataStorePermissionsRequest.class,
                new PutDataStorePermissionsRequestConverter(dataStorePermissions));

        converters.put(PutDataStorePermissionsReply.class,
                new PutDataStorePermissionsReplyConverter());

        converters.put(PutResourcePermissionsRequest.class,
                new PutResourcePermissionsRequestConverter(resourcePermissions));

        converters.put(PutResourcePermissionsReply.class,
                new PutResourcePermissionsReplyConverter());

        converters.put(GetUsersRequest.class,
                new GetUsersRequestConverter(dataStoreHandles));

        converters.put(GetUsersReply.class,
                new GetUsersReplyConverter(userLists));

        // Listing data store permissions takes only the user converter, while listing resource
        // permissions and getting data store permissions below take both the data store handle and
        // user converters.
        converters.put(ListDataStorePermissionsRequest.class,
                new ListDataStorePermissionsRequestConverter(users));

        converters.put(ListDataStorePermissionsReply.class,
                new ListDataStorePermissionsReplyConverter(dataStorePermissionsLists));

        converters.put(UpdateUserRequest.class,
                new UpdateUserRequestConverter(users));

        converters.put(ListResourcePermissionsRequest.class,
                new ListResourcePermissionsRequestConverter(dataStoreHandles, users));

        converters.put(ListResourcePermissionsReply.class,
                new ListResourcePermissionsReplyConverter(resourcePermissionsLists));

        converters.put(UpdateUserReply.class,
                new UpdateUserReplyConverter());

        converters.put(GetDataStorePermissionsRequest.class,
                new GetDataStorePermissionsRequestConverter(dataStoreHandles, users));

        converters.put(GetDataStorePermissionsReply.class,
                new GetDataStorePermissionsReplyConverter(dataStorePermissions));

        converters.put(RemoveUserRequest.class,
                new RemoveUserRequestConverter(users));

        converters.put(RemoveUserReply.class,
                new RemoveUserReplyConverter());
        
        converters.put(ExportDataStoreRequest.class,
                new ExportDataStoreRequestConverter(exportProperties));
        
        converters.put(ExportDataStoreReply.class,
                new ExportDataStoreReplyConverter());
        
        converters.put(ListPendingDataStoreExportsRequest.class,
                new ListPendingDataStoreExportsRequestConverter());
        
        // The export workflow registers its request and reply converters alongside the rest;
        // pending exports are returned as data store handles.
        converters.put(ListPendingDataStoreExportsReply.class,
                new ListPendingDataStoreExportsReplyConverter(dataStoreHandles));
        
        converters.put(GetDataStoreExportFileRequest.class,
                new GetDataStoreExportFileRequestConverter(dataStoreHandles));
        
        converters.put(ConfirmDataStoreExportRequest.class,
                new ConfirmDataStoreExportRequestConverter(dataStoreHandles));
        
        converters.put(ConfirmDataStoreExportReply.class,
                new ConfirmDataStoreExportReplyConverter());
    }
    
    /**
     * Finds the converter for an outgoing message by its exact runtime class. A subclass of a
     * registered message class finds nothing, because HashMap.get compares Class objects by
     * equality, not assignability. A null message looks up the null key, which the constructor
     * never adds, so it reaches the exception below unless putMessageConverter stored a converter
     * under null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Message> JSONConverter<T> getMessageConverter(final T message)
    {
        // Unchecked cast; it holds only while every map entry pairs a class with a converter for
        // that same class.
        final JSONConverter<T> converter = (JSONConverter<T>) converters.get(message != null ? 
                message.getClass():null);
        
        // The exception text carries the message's operation string, or null for a null message,
        // not its Java class name.
        if (converter == null) {
            throw new IllegalArgumentException(String.format("Class \"%s\" has no available converters.", 
                    message != null ? message.getOperation():null));
        }
        
        return converter;
    }
    
    /**
     * Picks the converter for incoming JSON text by trying the registered converters in map
     * iteration order and returning the first whose willBuildObject accepts the text. HashMap
     * iteration order is unspecified, so if two converters accept the same text, which one wins
     * may change after entries are added. T is chosen by the caller and is never checked against
     * the converter found, so a wrong T shows up later as a ClassCastException in the caller.
     */
    public <T extends Message> JSONConverter<T> getMessageConverter(final String message)
    {
        JSONConverter<T> selected = null;
        
        for (JSONConverter<?> converter : converters.values()) {
            // Each converter receives the whole raw string; text that no converter accepts costs
            // one willBuildObject call per registered class before the exception is thrown.
            if (converter.willBuildObject(message)) {
                @SuppressWarnings("unchecked")
                final JSONConverter<T> casted = (JSONConverter<T>) converter;
                selected = casted;
                break;
            }
        }
        
        // Both a null string and unrecognised text end here, and the full text is copied into the
        // exception message.
        if (selected == null) {
            throw new IllegalArgumentException(String.format("No converter found for \"%s\".", message));
        }
        
        return selected;
    }
    
    /**
     * Adds or replaces the converter for one message class. Because put overwrites, a subclass can
     * use this to swap out a converter the constructor registered, and the generic signature ties
     * the class to a converter of the same type, which keeps the casts in the lookup methods
     * valid.
     */
    protected <T extends Message> void putMessageConverter(final Class<T> type, final JSONConverter<T> converter)
    {
        converters.put(type, converter);
    }
}
