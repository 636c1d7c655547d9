/*
 * Holds the message text for invalid delivery requests under keys 9101 and 9102 in facility 39.
 */
package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception messages for invalid guaranteed delivery requests.
 */
public class InvalidRequestExceptionBundle extends B2BListResourceBundle {
    public static final String INVALID_SEVER_SETTING = String.valueOf(9101);
    public static final String ALREADY_CONNECTED = String.valueOf(9102);

    @Override
    public int getFacility() {
        return 39;
    }

    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row pairs a key constant with its text; getContents hands out this array itself.
     */
    static final Object[][] contents = {
        {INVALID_SEVER_SETTING, "Invalid server setting"},
        {ALREADY_CONNECTED,     "Already connected to a server"}
    };
}
