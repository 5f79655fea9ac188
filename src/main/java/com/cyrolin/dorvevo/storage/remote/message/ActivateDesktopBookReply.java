/*
 * Reply carrying the YearbookProperties and CoverTemplate for an activated desktop book.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.resources.YearbookProperties;

public class ActivateDesktopBookReply extends Reply {

    public static final String OPERATION = "activate_desktop_book_reply";

    private final YearbookProperties properties;
    private final CoverTemplate template;

    public ActivateDesktopBookReply(YearbookProperties properties, CoverTemplate template) {
        super(OPERATION);
        // Neither value is checked for null, unlike the handle in ActivateOnlineBookReply, so
        // callers of either getter must allow for null.
        this.properties = properties;
        this.template = template;
    }

    public YearbookProperties getProperties() {
        return properties;
    }

    public CoverTemplate getCoverTemplate() {
        return template;
    }
}
