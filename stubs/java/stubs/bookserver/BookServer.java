/*
 * STAND-IN, not project code: a small book server for tests and manual runs of the online jobs.
 * It answers the JSON-over-HTTP requests that HttpMessenger sends (POST, form field "request" or
 * multipart with one part per attachment), decoding and encoding them with the program's own
 * message converters. Users and jobs come from a JSON data file read at start; books, resources,
 * attachments, relationships, permissions, sessions, check-outs, locks and events are kept in
 * memory. Submitted online books and uploaded desktop books are written to a folder.
 * Activation is always refused.
 *
 * Start: java stubs.bookserver.BookServer PORT ACCOUNTS.json FOLDER   (binds to 127.0.0.1 only)
 */
package stubs.bookserver;

import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.admin.ResourcePermissions;
import com.cyrolin.dorvevo.admin.Session;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.exception.*;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.SearchPair;
import com.cyrolin.dorvevo.storage.remote.DataStoreUpdate.UpdateOperation;
import com.cyrolin.dorvevo.storage.remote.RemoteDataStoreListEntry;
import com.cyrolin.dorvevo.storage.remote.message.*;
import com.cyrolin.dorvevo.storage.remote.serialization.JSONMessageConverterService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class BookServer {

    /** Program version recorded for the books this server creates. */
    private static final int[] CREATOR_VERSION = { 13, 0, 0 };
    /** Search keys the program sends, and the resource getter each one compares. */
    private static final Map<String, String> SEARCH_GETTERS = new HashMap<>();
    static {
        SEARCH_GETTERS.put("name_property", "getName");
        SEARCH_GETTERS.put("page_number_property", "getNumber");
        SEARCH_GETTERS.put("picture_role_property", "getRole");
        SEARCH_GETTERS.put("resource_handle_property", "getTracked");
    }

    /** One online book. */
    private static class Book {
        final DataStoreHandle handle;
        final int jobId;
        final Map<UUID, Resource> resources = new LinkedHashMap<>();
        final Map<UUID, Map<String, byte[]>> attachments = new HashMap<>();
        final List<UUID[]> relations = new ArrayList<>();           // {parent, child}
        final List<Object[]> events = new ArrayList<>();             // {session, operation, primary, secondary}
        final Map<UUID, UUID> checkOuts = new HashMap<>(), locks = new HashMap<>(); // resource -> session
        UUID checkedOutBy, lockedBy;

        Book(DataStoreHandle handle, int jobId) {
            this.handle = handle;
            this.jobId = jobId;
        }
    }

    private final JSONConverterService converterService = new JSONConverterService();
    private final JSONMessageConverterService converters = new JSONMessageConverterService(converterService);
    private final HttpServer server;
    private final File folder;
    private final Map<Integer, String> jobs = new LinkedHashMap<>();
    private final Map<Integer, String> advisers = new HashMap<>();   // job -> adviser's user name
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<UUID, Book> books = new LinkedHashMap<>();
    private final Map<UUID, Session> sessions = new HashMap<>();
    private final Map<String, DataStorePermissions> bookPermissions = new LinkedHashMap<>();   // book/user
    private final Map<String, ResourcePermissions> resourcePermissions = new LinkedHashMap<>(); // resource/user
    private final Map<UUID, SortedMap<Integer, byte[]>> uploads = new HashMap<>();
    private int nextUserId = 1;

    /** Starts the server on 127.0.0.1:port (0 picks a free port) with users and jobs from accounts. */
    public BookServer(int port, File accounts, File folder) throws IOException {
        this.folder = folder;
        JSONObject data = (JSONObject) JSONValue.parse(FileUtils.readFileToString(accounts, "UTF-8"));
        for (Object o : (List<?>) data.get("jobs")) {
            JSONObject job = (JSONObject) o;
            jobs.put(((Number) job.get("id")).intValue(), (String) job.get("label"));
            advisers.put(((Number) job.get("id")).intValue(), (String) job.get("adviser"));
        }
        for (Object o : (List<?>) data.get("users")) {
            JSONObject u = (JSONObject) o;
            int id = nextUserId++;
            users.put(id, new User(id, null, (String) u.get("username"), hash((String) u.get("password")),
                    (String) u.get("given_name"), (String) u.get("family_name"), null,
                    Boolean.TRUE.equals(u.get("administrator")), Boolean.TRUE.equals(u.get("technical_support")),
                    Boolean.TRUE.equals(u.get("production_support"))));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BookServer server = new BookServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("Book server listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, byte[]> parts = readParts(exchange);
            String json = new String(parts.get("request"), StandardCharsets.UTF_8);
            Message request = converters.<Message>getMessageConverter(json).buildObject(json);
            if (request instanceof GetAttachmentRequest) {
                GetAttachmentRequest get = (GetAttachmentRequest) request;
                byte[] bytes = book(session(get)).attachments
                        .getOrDefault(get.getHandle().getUUID(), Collections.emptyMap()).get(get.getIdentifier());
                send(exchange, bytes == null ? 404 : 200, "application/octet-stream", bytes == null ? new byte[0] : bytes);
                return;
            }
            Reply reply;
            try {
                reply = answer(request, parts);
            } catch (Exception refused) {
                reply = new ExceptionReply(refused);
            }
            send(exchange, 200, "application/json; charset=UTF-8",
                    converters.getMessageConverter(reply).buildString(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Reply answer(Message m, Map<String, byte[]> parts) throws Exception {
        // Requests without a session.
        if (m instanceof DataStoreListRequest) {
            DataStoreListRequest r = (DataStoreListRequest) m;
            User user = login(r.getUsername(), r.getPassword());
            List<RemoteDataStoreListEntry> entries = new ArrayList<>();
            for (Book b : books.values())
                if (user.isAdministrator() || bookPermissions.containsKey(key(b.handle.getUUID(), user)))
                    entries.add(new RemoteDataStoreListEntry(b.handle, b.jobId, jobs.get(b.jobId)));
            return new DataStoreListReply(entries);
        }
        if (m instanceof CreateDataStoreRequest) {
            CreateDataStoreRequest r = (CreateDataStoreRequest) m;
            User user = login(r.getUsername(), r.getPassword());
            if (!user.isProductionSupport() && !user.isAdministrator())
                throw new DataStorePermissionException("The account \"" + user.getUsername() + "\" may not create online books.");
            if (!jobs.containsKey(r.getJobId()))
                throw new NoSuchJobException("Job " + r.getJobId() + " does not exist.");
            Book b = new Book(new DataStoreHandle(UUID.randomUUID(), System.currentTimeMillis(), r.getPublicName()), r.getJobId());
            books.put(b.handle.getUUID(), b);
            bookPermissions.put(key(b.handle.getUUID(), user), new DataStorePermissions(b.handle, user, true, true, true, true));
            // The job's adviser gets the rights that activation would give it.
            User adviser = byName(advisers.get(r.getJobId()));
            if (adviser != null)
                bookPermissions.put(key(b.handle.getUUID(), adviser), new DataStorePermissions(b.handle, adviser, true, true, true, true));
            return new CreateDataStoreReply(b.handle);
        }
        if (m instanceof FindUserRequest)
            return new FindUserReply(login(((FindUserRequest) m).getUsername(), ((FindUserRequest) m).getPassword()));
        if (m instanceof CreateUserRequest) {
            CreateUserRequest r = (CreateUserRequest) m;
            if (byName(r.getUsername()) != null)
                throw new InvalidUsernameException("The user name \"" + r.getUsername() + "\" is already used.");
            int id = nextUserId++;
            User user = new User(id, null, r.getUsername(), hash(r.getPassword()), r.getFirstName(), r.getLastName(),
                    r.getEmailAddress(), false, false, false);
            users.put(id, user);
            return new CreateUserReply(user);
        }
        if (m instanceof UpdateUserRequest) {
            User given = ((UpdateUserRequest) m).getUser(), user = byId(given);
            User other = byName(given.getUsername());
            if (other != null && !other.equals(user))
                throw new InvalidUsernameException("The user name \"" + given.getUsername() + "\" is already used.");
            user.setUsername(given.getUsername());
            user.setGivenName(given.getGivenName());
            user.setFamilyName(given.getFamilyName());
            user.setEmailAddress(given.getEmailAddress());
            // A changed password arrives in plain text in the hash field.
            if (given.getPasswordHash() != null && !given.getPasswordHash().equals(user.getPasswordHash()))
                user.setPasswordHash(hash(given.getPasswordHash()));
            return new UpdateUserReply();
        }
        if (m instanceof RemoveUserRequest) {
            User user = byId(((RemoveUserRequest) m).getUser());
            if (user.isAdministrator() || user.isTechnicalSupport() || user.isProductionSupport())
                throw new ProtectedUserAccountException("The account \"" + user.getUsername() + "\" can not be removed.");
            users.remove(user.getId());
            bookPermissions.values().removeIf(p -> p.getUser().equals(user));
            resourcePermissions.values().removeIf(p -> p.getUser().equals(user));
            return new RemoveUserReply();
        }
        if (m instanceof GetUsersRequest) {
            GetUsersRequest r = (GetUsersRequest) m;
            login(r.getUsername(), r.getPassword());
            List<User> list = new ArrayList<>();
            for (User user : users.values())
                if (bookPermissions.containsKey(key(r.getHandle().getUUID(), user)))
                    list.add(user);
            return new GetUsersReply(list);
        }
        if (m instanceof GetDataStorePermissionsRequest) {
            GetDataStorePermissionsRequest r = (GetDataStorePermissionsRequest) m;
            return new GetDataStorePermissionsReply(bookPermissions.get(key(r.getHandle().getUUID(), r.getUser())));
        }
        if (m instanceof PutDataStorePermissionsRequest) {
            DataStorePermissions p = ((PutDataStorePermissionsRequest) m).getPermissions();
            bookPermissions.put(key(p.getHandle().getUUID(), byId(p.getUser())), p);
            return new PutDataStorePermissionsReply();
        }
        if (m instanceof ListResourcePermissionsRequest) {
            ListResourcePermissionsRequest r = (ListResourcePermissionsRequest) m;
            List<ResourcePermissions> list = new ArrayList<>();
            for (ResourcePermissions p : resourcePermissions.values())
                if (p.getUser().equals(r.getUser()) && p.getHandle().getDSHandle().equals(r.getHandle()))
                    list.add(p);
            return new ListResourcePermissionsReply(list);
        }
        if (m instanceof PutResourcePermissionsRequest) {
            ResourcePermissions p = ((PutResourcePermissionsRequest) m).getPermissions();
            resourcePermissions.put(key(p.getHandle().getUUID(), byId(p.getUser())), p);
            return new PutResourcePermissionsReply();
        }
        if (m instanceof ActivateOnlineBookRequest)
            throw new InvalidActivationCodeException("The activation code for job "
                    + ((ActivateOnlineBookRequest) m).getProductionId() + " is not correct.");
        if (m instanceof ActivateDesktopBookRequest)
            throw new InvalidActivationCodeException("The activation code for job "
                    + ((ActivateDesktopBookRequest) m).getProductionId() + " is not correct.");
        if (m instanceof PutDesktopBookRequest)
            return putDesktopBook((PutDesktopBookRequest) m, parts);
        if (m instanceof SessionStartRequest) {
            SessionStartRequest r = (SessionStartRequest) m;
            User user = login(r.getUser(), r.getPassword());
            Book b = books.get(r.getHandle().getUUID());
            if (b == null || !(user.isAdministrator() || bookPermissions.containsKey(key(b.handle.getUUID(), user))))
                throw new DataStorePermissionException("The account \"" + user.getUsername() + "\" may not open this book.");
            Session s = new Session(UUID.randomUUID(), b.handle, user, new Date(), new Date());
            sessions.put(s.getId(), s);
            return new SessionStartReply(s);
        }

        // Requests of a session on one book.
        if (!(m instanceof Request))
            throw new UnhandledMessageException("Unhandled message \"" + m.getOperation() + "\".");
        Session s = session((Request) m);
        Book b = book(s);
        UUID sid = s.getId();
        s.setLastActivity(new Date());
        if (m instanceof SessionEndRequest) {
            if (sid.equals(b.checkedOutBy)) b.checkedOutBy = null;
            if (sid.equals(b.lockedBy)) b.lockedBy = null;
            b.checkOuts.values().removeIf(sid::equals);
            b.locks.values().removeIf(sid::equals);
            sessions.remove(sid);
            return new SessionEndReply();
        }
        if (m instanceof DataStoreEventsRequest)
            return events(b, sid, ((DataStoreEventsRequest) m).getNextSequenceNumber());
        if (m instanceof DataStoreApplicationVersionRequest)
            return new DataStoreApplicationVersionReply(CREATOR_VERSION[0], CREATOR_VERSION[1], CREATOR_VERSION[2]);
        if (m instanceof PutRequest) {
            Resource r = ((PutRequest) m).getResource();
            UUID id = r.getHandle() == null ? UUID.randomUUID() : r.getHandle().getUUID();
            if (b.resources.containsKey(id))
                throw new DataStoreMediaException("The resource " + id + " is already stored.");
            r.setResourceHandle(new ResourceHandle(b.handle, id));
            b.resources.put(id, r);
            event(b, sid, UpdateOperation.ADD, r, null);
            return new PutReply(r);
        }
        if (m instanceof GetRequest)
            return new GetReply(resource(b, ((GetRequest) m).getHandle()));
        if (m instanceof UpdateRequest) {
            Resource r = ((UpdateRequest) m).getResource();
            resource(b, r.getHandle());
            b.resources.put(r.getHandle().getUUID(), r);
            event(b, sid, UpdateOperation.UPDATE, r, null);
            return new UpdateReply();
        }
        if (m instanceof RemoveRequest) {
            Resource r = resource(b, ((RemoveRequest) m).getResource().getHandle());
            UUID id = r.getHandle().getUUID();
            b.resources.remove(id);
            b.attachments.remove(id);
            b.relations.removeIf(rel -> rel[0].equals(id) || rel[1].equals(id));
            b.checkOuts.remove(id);
            b.locks.remove(id);
            event(b, sid, UpdateOperation.DELETE, r, null);
            return new RemoveReply();
        }
        if (m instanceof ListRequest) {
            ListRequest r = (ListRequest) m;
            return new ListReply(r.getType(), find(b, r.getType(), r.getSearchPair()));
        }
        if (m instanceof CountRequest)
            return new CountReply(find(b, ((CountRequest) m).getType(), ((CountRequest) m).getSearchPair()).size());
        if (m instanceof PutRelationshipRequest || m instanceof RemoveRelationshipRequest) {
            boolean put = m instanceof PutRelationshipRequest;
            Resource parent = put ? ((PutRelationshipRequest) m).getParent() : ((RemoveRelationshipRequest) m).getParent();
            Resource child = put ? ((PutRelationshipRequest) m).getChild() : ((RemoveRelationshipRequest) m).getChild();
            UUID[] relation = { resource(b, parent.getHandle()).getHandle().getUUID(), resource(b, child.getHandle()).getHandle().getUUID() };
            boolean changed = b.relations.removeIf(rel -> Arrays.equals(rel, relation));
            if (put) b.relations.add(relation);
            if (put || changed)
                event(b, sid, put ? UpdateOperation.ADD_RELATIONSHIP : UpdateOperation.DELETE_RELATIONSHIP, parent, child);
            return put ? new PutRelationshipReply() : new RemoveRelationshipReply();
        }
        if (m instanceof ListChildrenRequest || m instanceof ListParentsRequest) {
            ListRelationshipRequest r = (ListRelationshipRequest) m;
            boolean children = m instanceof ListChildrenRequest;
            UUID id = resource(b, r.getHandle()).getHandle().getUUID();
            List<Resource> list = new ArrayList<>();
            for (UUID[] rel : b.relations) {
                Resource other = b.resources.get(rel[children ? 1 : 0]);
                if (rel[children ? 0 : 1].equals(id) && r.getType().isInstance(other))
                    list.add(other);
            }
            return children ? new ListChildrenReply(r.getType(), list) : new ListParentsReply(r.getType(), list);
        }
        if (m instanceof PutAttachmentsRequest) {
            PutAttachmentsRequest r = (PutAttachmentsRequest) m;
            UUID id = resource(b, r.getResource().getHandle()).getHandle().getUUID();
            Map<String, byte[]> checked = new HashMap<>();
            for (MessageAttachment a : r.getAttachments()) {
                byte[] data = parts.get(a.getId());
                if (data == null || !Arrays.equals(a.getDigest(), MessageDigest.getInstance(a.getDigestAlgorithm()).digest(data)))
                    throw new InvalidChecksumException("The attachment \"" + a.getId() + "\" does not match its checksum.");
                checked.put(a.getId(), data);
            }
            b.attachments.computeIfAbsent(id, k -> new HashMap<>()).putAll(checked);
            return new PutAttachmentsReply();
        }
        if (m instanceof ListAttachmentsRequest) {
            UUID id = ((ListAttachmentsRequest) m).getHandle().getUUID();
            return new ListAttachmentsReply(new ArrayList<>(b.attachments.getOrDefault(id, Collections.emptyMap()).keySet()));
        }
        if (m instanceof AttachmentExistsRequest) {
            AttachmentExistsRequest r = (AttachmentExistsRequest) m;
            return new AttachmentExistsReply(b.attachments.getOrDefault(r.getHandle().getUUID(), Collections.emptyMap())
                    .containsKey(r.getIdentifier()));
        }
        if (m instanceof RemoveAttachmentsRequest) {
            RemoveAttachmentsRequest r = (RemoveAttachmentsRequest) m;
            b.attachments.getOrDefault(r.getHandle().getUUID(), new HashMap<>()).keySet().removeAll(r.getIdentifiers());
            return new RemoveAttachmentsReply();
        }
        if (m instanceof CheckOutDataStoreRequest || m instanceof LockDataStoreRequest) {
            boolean lock = m instanceof LockDataStoreRequest;
            failIfBookTaken(b, sid);
            for (UUID holder : (lock ? b.locks : b.checkOuts).values())
                if (!holder.equals(sid))
                    throw lock ? new DataStoreIsLockedException("A page of this book is locked.")
                               : new DataStoreInUseException("A page of this book is being edited.");
            DataStorePermissions p = bookPermissions.get(key(b.handle.getUUID(), s.getUser()));
            if (!lock && !s.getUser().isAdministrator() && (p == null || !p.getCanCheckOutDataStore()))
                throw new DataStorePermissionException("The account \"" + s.getUser().getUsername() + "\" may not check out this book.");
            if (lock) b.lockedBy = sid; else b.checkedOutBy = sid;
            return lock ? new LockDataStoreReply() : new CheckOutDataStoreReply();
        }
        if (m instanceof CheckInDataStoreRequest || m instanceof UnlockDataStoreRequest) {
            boolean lock = m instanceof UnlockDataStoreRequest;
            if (sid.equals(lock ? b.lockedBy : b.checkedOutBy)) {
                if (lock) b.lockedBy = null; else b.checkedOutBy = null;
            }
            return lock ? new UnlockDataStoreReply() : new CheckInDataStoreReply();
        }
        if (m instanceof CheckOutResourceRequest || m instanceof LockResourceRequest) {
            boolean lock = m instanceof LockResourceRequest;
            Resource r = resource(b, ((ResourceRequest) m).getResource().getHandle());
            UUID id = r.getHandle().getUUID();
            failIfBookTaken(b, sid);
            UUID holder = b.checkOuts.get(id), locker = b.locks.get(id);
            if (holder != null && !holder.equals(sid))
                throw new ResourceInUseException("This page is being edited by someone else.");
            if (locker != null && !locker.equals(sid))
                throw new ResourceIsLockedException("This page is locked by someone else.");
            ResourcePermissions p = resourcePermissions.get(key(id, s.getUser()));
            if (p != null && !p.getAllowEditing())
                throw new ResourcePermissionException("The account \"" + s.getUser().getUsername() + "\" may not edit this page.");
            (lock ? b.locks : b.checkOuts).put(id, sid);
            event(b, sid, lock ? UpdateOperation.LOCK : UpdateOperation.CHECK_OUT, r, null);
            return lock ? new LockResourceReply() : new CheckOutResourceReply();
        }
        if (m instanceof CheckInResourceRequest || m instanceof UnlockResourceRequest) {
            boolean lock = m instanceof UnlockResourceRequest;
            Resource r = resource(b, ((ResourceRequest) m).getResource().getHandle());
            if ((lock ? b.locks : b.checkOuts).remove(r.getHandle().getUUID(), sid))
                event(b, sid, lock ? UpdateOperation.UNLOCK : UpdateOperation.CHECK_IN, r, null);
            return lock ? new UnlockResourceReply() : new CheckInResourceReply();
        }
        if (m instanceof ExportDataStoreRequest) {
            // The submission is dated here and becomes the book's record of this export.
            ExportProperties p = ((ExportDataStoreRequest) m).getProperties();
            p.setSubmitted(new Date());
            b.resources.put(resource(b, p.getHandle()).getHandle().getUUID(), p);
            event(b, sid, UpdateOperation.UPDATE, p, null);
            FileUtils.writeStringToFile(new File(folder, "online-books/" + b.handle.getUUID() + "-" + System.currentTimeMillis() + ".json"),
                    converterService.getConverter(ExportProperties.class).buildString(p), "UTF-8");
            return new ExportDataStoreReply();
        }
        throw new UnhandledMessageException("Unhandled message \"" + m.getOperation() + "\".");
    }

    /** Keeps each 1-based chunk of a desktop book; the last one carries the whole file's digest. */
    private Reply putDesktopBook(PutDesktopBookRequest r, Map<String, byte[]> parts) throws Exception {
        MessageAttachment a = r.getAttachments().iterator().next();
        byte[] data = parts.get(a.getId());
        if (data == null || !Arrays.equals(a.getDigest(), MessageDigest.getInstance(a.getDigestAlgorithm()).digest(data)))
            throw new InvalidChecksumException("Chunk " + r.getChunk() + " does not match its checksum.");
        SortedMap<Integer, byte[]> chunks = uploads.computeIfAbsent(r.getUploadKey(), k -> new TreeMap<>());
        chunks.put(r.getChunk(), data);
        if (r.getFileDigest() != null) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (byte[] chunk : chunks.values()) file.write(chunk);
            uploads.remove(r.getUploadKey());
            if (chunks.size() != r.getChunks() || !Arrays.equals(r.getFileDigest(),
                    MessageDigest.getInstance(r.getFileDigestAlgorithm()).digest(file.toByteArray())))
                throw new InvalidChecksumException("The uploaded book does not match its checksum.");
            FileUtils.writeByteArrayToFile(new File(folder, "desktop-books/" + r.getProductionId() + "-" + r.getUploadKey() + ".ezb"),
                    file.toByteArray());
        }
        return new PutDesktopBookReply();
    }

    /** Events of other sessions from number next on; -1 asks only for the current number. */
    private DataStoreEventsReply events(Book b, UUID sid, long next) {
        List<Resource> added = new ArrayList<>(), updated = new ArrayList<>(), removed = new ArrayList<>(),
                checkedOut = new ArrayList<>(), checkedIn = new ArrayList<>(), locked = new ArrayList<>(), unlocked = new ArrayList<>();
        Map<Resource, Resource> addedRelations = new LinkedHashMap<>(), removedRelations = new LinkedHashMap<>();
        for (long i = next < 0 ? b.events.size() : next; i < b.events.size(); i++) {
            Object[] e = b.events.get((int) i);
            if (sid.equals(e[0])) continue;
            Resource primary = (Resource) e[2], secondary = (Resource) e[3];
            switch ((UpdateOperation) e[1]) {
                case ADD: added.add(primary); break;
                case UPDATE: updated.add(primary); break;
                case DELETE: removed.add(primary); break;
                case CHECK_OUT: checkedOut.add(primary); break;
                case CHECK_IN: checkedIn.add(primary); break;
                case LOCK: locked.add(primary); break;
                case UNLOCK: unlocked.add(primary); break;
                case ADD_RELATIONSHIP: addedRelations.put(primary, secondary); break;
                case DELETE_RELATIONSHIP: removedRelations.put(primary, secondary); break;
            }
        }
        return new DataStoreEventsReply(b.events.size(), added, updated, removed, checkedOut, checkedIn, locked, unlocked,
                addedRelations, removedRelations);
    }

    private void event(Book b, UUID sid, UpdateOperation operation, Resource primary, Resource secondary) {
        b.events.add(new Object[] { sid, operation, primary, secondary });
    }

    private List<Resource> find(Book b, Class<? extends Resource> type, SearchPair pair) {
        List<Resource> list = new ArrayList<>();
        for (Resource r : b.resources.values())
            if (type.isInstance(r) && (pair == null || pair.getValue().equals(property(r, pair.getKey()))))
                list.add(r);
        return list;
    }

    private Object property(Resource r, String key) {
        try {
            return r.getClass().getMethod(SEARCH_GETTERS.get(key)).invoke(r);
        } catch (Exception noSuchProperty) {
            return null;
        }
    }

    private void failIfBookTaken(Book b, UUID sid) throws Exception {
        if (b.checkedOutBy != null && !b.checkedOutBy.equals(sid))
            throw new DataStoreInUseException("This book is checked out by someone else.");
        if (b.lockedBy != null && !b.lockedBy.equals(sid))
            throw new DataStoreIsLockedException("This book is locked by someone else.");
    }

    private Resource resource(Book b, ResourceHandle handle) throws NoSuchResourceException {
        Resource r = handle == null ? null : b.resources.get(handle.getUUID());
        if (r == null)
            throw new NoSuchResourceException("No resource " + handle + " in this book.");
        return r;
    }

    private Session session(Request request) {
        Session s = sessions.get(request.getSessionId());
        if (s == null)
            throw new ExpiredSessionException("The session " + request.getSessionId() + " has ended.");
        return s;
    }

    private Book book(Session s) {
        return books.get(s.getHandle().getUUID());
    }

    private User login(String username, String password) throws Exception {
        User user = byName(username);
        if (user == null)
            throw new InvalidUsernameException("The account \"" + username + "\" does not exist.");
        if (password == null || !hash(password).equals(user.getPasswordHash()))
            throw new InvalidPasswordException("The password for \"" + username + "\" is not correct.");
        return user;
    }

    private User byName(String username) {
        for (User user : users.values())
            if (user.getUsername().equals(username)) return user;
        return null;
    }

    private User byId(User given) throws NoSuchUserException {
        User user = given == null ? null : users.get(given.getId());
        if (user == null)
            throw new NoSuchUserException("No such user account.");
        return user;
    }

    private static String key(UUID id, User user) {
        return id + "/" + user.getId();
    }

    private static String hash(String password) {
        return DigestUtils.md5Hex(password);
    }

    /** The form field "request", or every part of a multipart body by name. */
    private static Map<String, byte[]> readParts(HttpExchange exchange) throws IOException {
        byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (headerEnd < 0 || !name.find() || name.start() > headerEnd) continue;
                parts.put(name.group(1), part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        } else {
            for (String field : new String(body, StandardCharsets.US_ASCII).split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0)
                    parts.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(field.substring(eq + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
