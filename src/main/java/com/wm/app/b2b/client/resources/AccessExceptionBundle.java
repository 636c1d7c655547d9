/*
 * Holds the message text for refused access under key 9101 in facility 38;
 * InvalidRequestExceptionBundle also uses key 9101, but in facility 39.
 */
package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception messages for refused access to the server.
 */
public class AccessExceptionBundle extends B2BListResourceBundle {
    public static final String NOT_AUTH_USE_SERVER = String.valueOf(9101);

    @Override
    public int getFacility() {
        return 38;
    }

    @Override
    public Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {
        {NOT_AUTH_USE_SERVER,   "Not authorized to use the server"}
    };
}
