/*
 * Defines the string keys of a remote storage message protocol as public static final constants:
 * parameter keys ending in _PARAMETER, and message type names for requests and their replies. Each
 * parameter value is the constant name without the _PARAMETER suffix, in lower case, and each
 * message type value is the whole constant name in lower case. For example,
 * DATA_STORE_HANDLE_PARAMETER is "data_store_handle". Because these are compile-time constants,
 * Java copies their values into every class that refers to them, so changing a value needs those
 * classes rebuilt as well.
 */
package com.cyrolin.dorvevo.storage.remote;

/**
 * Holds only static constants and declares no constructor, so Java supplies a public default
 * constructor even though an instance carries no state.
 */
public class MessageConstants
{
	/**
	 * Parameter keys name the fields a message carries; every value in this group is distinct, so
	 * a key can be told apart by its string alone.
	 */
	public static final String REQUEST_PARAMETER = "request";

	public static final String OPERATION_PARAMETER = "operation";

	public static final String SESSION_ID_PARAMETER = "session_id";

	public static final String DATA_STORE_HANDLE_PARAMETER = "data_store_handle";

	public static final String USER_PARAMETER = "user";

	public static final String PASSWORD_PARAMETER = "password";

	public static final String TYPE_PARAMETER = "type";

	public static final String LIST_PARAMETER = "list";

	public static final String SEARCH_PAIR_PARAMETER = "search_pair";

	public static final String RESOURCE_PARAMETER = "resource";

	public static final String COUNT_PARAMETER = "count";

	public static final String RESOURCE_HANDLE_PARAMETER = "resource_handle";

	public static final String IDENTIFIER_PARAMETER = "identifier";

	public static final String CHECKSUM_PARAMETER = "checksum";

	public static final String DATA_PARAMETER = "data";

	public static final String PART_ID_PARAMETER = "part_id";

	public static final String PARTS_PARAMETER = "parts";

	public static final String BATCH_ID_PARAMETER = "batch_id";


	/**
	 * Message type names from here on mostly come in request and reply pairs that share a stem,
	 * such as "put_request" and "put_reply".
	 */
	public static final String DATA_STORE_LIST_REQUEST = "data_store_list_request";

	public static final String DATA_STORE_LIST_REPLY = "data_store_list_reply";

	/**
	 * The session start pair names its outgoing side MESSAGE rather than REQUEST, so not every
	 * outgoing type name ends in "_request".
	 */
	public static final String SESSION_START_MESSAGE = "session_start_message";

	public static final String SESSION_START_REPLY = "session_start_reply";


	/**
	 * LIST_MESSAGE also ends in _message, and its counterpart is LIST_REPLY.
	 */
	public static final String LIST_MESSAGE = "list_message";

	public static final String LIST_REPLY = "list_reply";

	public static final String PUT_REQUEST = "put_request";

	public static final String PUT_REPLY = "put_reply";

	public static final String COUNT_REQUEST = "count_request";

	public static final String COUNT_REPLY = "count_reply";


	public static final String UPDATE_REQUEST = "update_request";

	public static final String UPDATE_REPLY = "update_reply";

	public static final String REMOVE_REQUEST = "remove_request";

	public static final String REMOVE_REPLY = "remove_reply";

	public static final String GET_REQUEST = "get_request";

	public static final String GET_REPLY = "get_reply";


	public static final String PUT_ATTACHMENTS_REQUEST = "put_attachments_request";

	public static final String PUT_ATTACHMENTS_REPLY = "put_attachments_reply";

	/**
	 * EXCEPTION_REPLY is the only reply name here with no request or message name sharing its
	 * stem.
	 */
	public static final String EXCEPTION_REPLY = "exception_reply";

	/**
	 * Get uses the singular "attachment" while put and remove use the plural "attachments", so
	 * these names differ beyond the verb.
	 */
	public static final String GET_ATTACHMENT_REQUEST = "get_attachment_request";

	public static final String GET_ATTACHMENT_REPLY = "get_attachment_reply";

	public static final String REMOVE_ATTACHMENTS_REQUEST = "remove_attachments_request";

	public static final String REMOVE_ATTACHMENTS_REPLY = "remove_attachments_reply";


	public static final String PUT_RELATIONSHIP_REQUEST = "put_relationship_request";

	public static final String PUT_RELATIONSHIP_REPLY = "put_relationship_reply";

	public static final String LIST_CHILDREN_REQUEST = "list_children_request";

	public static final String LIST_CHILDREN_REPLY = "list_children_reply";

	public static final String LIST_PARENTS_REQUEST = "list_parents_request";

	public static final String LIST_PARENTS_REPLY = "list_parents_reply";


	/**
	 * Check-out and check-in each come in a resource form and a data store form, which makes four
	 * request and reply pairs.
	 */
	public static final String CHECK_OUT_RESOURCE_REQUEST = "check_out_resource_request";

	public static final String CHECK_OUT_RESOURCE_REPLY = "check_out_resource_reply";

	public static final String CHECK_IN_RESOURCE_REQUEST = "check_in_resource_request";

	public static final String CHECK_IN_RESOURCE_REPLY = "check_in_resource_reply";

	public static final String CHECK_OUT_DATA_STORE_REQUEST = "check_out_data_store_request";

	public static final String CHECK_OUT_DATA_STORE_REPLY = "check_out_data_store_reply";

	public static final String CHECK_IN_DATA_STORE_REQUEST = "check_in_data_store_request";

	public static final String CHECK_IN_DATA_STORE_REPLY = "check_in_data_store_reply";


	/**
	 * Lock and unlock follow the same layout as check-out and check-in, with one resource pair and
	 * one data store pair for each verb.
	 */
	public static final String LOCK_RESOURCE_REQUEST = "lock_resource_request";

	public static final String LOCK_RESOURCE_REPLY = "lock_resource_reply";

	public static final String UNLOCK_RESOURCE_REQUEST = "unlock_resource_request";

	public static final String UNLOCK_RESOURCE_REPLY = "unlock_resource_reply";

	public static final String LOCK_DATA_STORE_REQUEST = "lock_data_store_request";

	public static final String LOCK_DATA_STORE_REPLY = "lock_data_store_reply";

	public static final String UNLOCK_DATA_STORE_REQUEST = "unlock_data_store_request";

	public static final String UNLOCK_DATA_STORE_REPLY = "unlock_data_store_reply";


	/**
	 * Session end is the counterpart by name of session start; these two pairs are the only
	 * session message types defined.
	 */
	public static final String SESSION_END_REQUEST = "session_end_request";

	public static final String SESSION_END_REPLY = "session_end_reply";


	public static final String DATA_STORE_EVENTS_REQUEST = "data_store_events_request";

	public static final String DATA_STORE_EVENTS_REPLY = "data_store_events_reply";


	public static final String CREATE_PREVIEW_REQUEST = "create_preview_request";

	public static final String CREATE_PREVIEW_REPLY = "create_preview_reply";


	public static final String CREATE_DATA_STORE_REQUEST = "create_data_store_request";

	public static final String CREATE_DATA_STORE_REPLY = "create_data_store_reply";

	public static final String LIST_ATTACHMENTS_REQUEST = "list_attachments_request";

	public static final String LIST_ATTACHMENTS_REPLY = "list_attachments_reply";


	/**
	 * Preview messages are split between this group and the create preview group above, giving
	 * three pairs: create, list pending and put.
	 */
	public static final String LIST_PENDING_PREVIEWS_REQUEST = "list_pending_previews_request";

	public static final String LIST_PENDING_PREVIEWS_REPLY = "list_pending_previews_reply";

	public static final String PUT_PREVIEW_REQUEST = "put_preview_request";

	public static final String PUT_PREVIEW_REPLY = "put_preview_reply";

}
