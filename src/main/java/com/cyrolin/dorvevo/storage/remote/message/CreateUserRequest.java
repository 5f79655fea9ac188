/*
 * Carries the details of a new user: a username and password, first and last name, and an optional
 * email address. It takes no session id, so everything needed travels in the message.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import javax.mail.internet.InternetAddress;

public class CreateUserRequest extends SimpleMessage {

    public static final String OPERATION = "create_user_request";

    private final String username;
    private final String password;
    private final String firstName;
    private final String lastName;
    private final InternetAddress emailAddress;

    public CreateUserRequest(String username,
                                    String password,
                                    String firstName,
                                    String lastName,
                                    InternetAddress emailAddress) {
        super(OPERATION);

        // The four checkNotNull calls run in this order and throw NullPointerException on the
        // first null.
        this.username = checkNotNull(username);
        this.password = checkNotNull(password);
        this.firstName = checkNotNull(firstName);
        this.lastName = checkNotNull(lastName);
        // The only field left unchecked, so getEmailAddress may return null.
        this.emailAddress = emailAddress;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public InternetAddress getEmailAddress() {
        return emailAddress;
    }
}
