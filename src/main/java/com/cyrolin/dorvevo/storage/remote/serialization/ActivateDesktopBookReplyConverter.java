/*
 * Converts an activate-desktop-book reply, which carries yearbook properties and a cover template,
 * to and from JSON. The properties go through the injected converter as a nested object, and the
 * template is stored by constant name. On reading, both fields are optional and become null when
 * absent.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.ActivateDesktopBookReply;

import org.json.simple.JSONObject;

public class ActivateDesktopBookReplyConverter extends MessageConverter<ActivateDesktopBookReply> {

    private static final Object YEARBOOK_PROPERTIES = "yearbook_properties";
    private static final Object COVER_TEMPLATE = "cover_template";

    private final JSONConverter<YearbookProperties> ypc;

    public ActivateDesktopBookReplyConverter(final JSONConverter<YearbookProperties> ypc) {
        // checkNotNull fails fast at construction, so a missing properties converter is not
        // discovered only on first use.
        this.ypc = Preconditions.checkNotNull(ypc);
    }

    @Override
    public JSONObject buildJSONObject(ActivateDesktopBookReply object) {
        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
            json.put(YEARBOOK_PROPERTIES, ypc.buildJSONObject(object.getProperties()));
            json.put(COVER_TEMPLATE,
                    object.getCoverTemplate() != null ? object.getCoverTemplate().name() : null);
        }
        return json;
    }

    @Override
    public ActivateDesktopBookReply buildObject(JSONObject json) {
        ActivateDesktopBookReply reply = null;
        if ( json != null ) {
            String op = getOperation(json);
            // Calling equals on the literal also covers a null operation, which simply yields no
            // reply.
            if ( "activate_desktop_book_reply".equals(op) ) {
                JSONObject propsField = (JSONObject) json.get(YEARBOOK_PROPERTIES);
                YearbookProperties props = null;
                // The nested converter is consulted only when the field is present, so an absent
                // or null field gives null properties.
                if ( propsField != null ) {
                    props = ypc.buildObject(propsField);
                }
                String templateField = (String) json.get(COVER_TEMPLATE);
                CoverTemplate template = null;
                if ( templateField != null ) {
                    template = CoverTemplate.valueOf(templateField);
                }
                reply = new ActivateDesktopBookReply(props, template);
            }
        }
        return reply;
    }
}
