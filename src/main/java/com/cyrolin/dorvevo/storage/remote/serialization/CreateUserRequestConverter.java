/*
 * Converts a create-user request, which holds a username, password, first and last name and an
 * email address, to a flat JSON object and back. The text fields are copied as they are. The email
 * address travels as its Unicode string form and is parsed back into an InternetAddress.
 * buildObject reads only the "create_user_request" operation and returns null otherwise.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.CreateUserRequest;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.json.simple.JSONObject;

/**
 * Converts {@link CreateUserRequest} to and from JSON.
 */
public class CreateUserRequestConverter extends MessageConverter<CreateUserRequest> {
	private static final Object USERNAME = "username";
	private static final Object PASSWORD = "password";
	private static final Object FIRST_NAME = "first_name";
	private static final Object LAST_NAME = "last_name";
	private static final Object EMAIL_ADDRESS = "email_address";
	
	@Override
	public JSONObject buildJSONObject(CreateUserRequest object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			json.put(USERNAME, object.getUsername());
			json.put(PASSWORD, object.getPassword());
			json.put(FIRST_NAME, object.getFirstName());
			json.put(LAST_NAME, object.getLastName());
			InternetAddress address = object.getEmailAddress();
			// toUnicodeString writes any personal name without MIME-encoding non-ASCII characters;
			// a null address becomes a JSON null.
			json.put(EMAIL_ADDRESS, address != null ? address.toUnicodeString() : null);
		}
		return json;
	}
	
	@Override
	public CreateUserRequest buildObject(JSONObject json) {
		CreateUserRequest request = null;
		if (json != null) {
			String op = getOperation(json);
			if ("create_user_request".equals(op)) {
				String username = (String)json.get(USERNAME);
				String password = (String)json.get(PASSWORD);
				String firstName = (String)json.get(FIRST_NAME);
				String lastName = (String)json.get(LAST_NAME);
				String emailString = (String)json.get(EMAIL_ADDRESS);
				InternetAddress emailAddress = null;
				try {
					// The constructor parses the string and throws AddressException on bad syntax.
					// That exception is rethrown as IllegalArgumentException, so callers need not
					// handle a mail exception.
					emailAddress = emailString != null ? new InternetAddress(emailString) : null;
				} catch (AddressException e) {
					throw new IllegalArgumentException("Found invalid email address", e);
				}
				request = new CreateUserRequest(username, password, firstName, lastName, emailAddress);
			}
		}
		return request;
	}
}
