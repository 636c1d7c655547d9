/*
 * Supplies the message texts for DTD compiler errors as a list resource bundle under facility 82,
 * pairing each message key with its default text.
 */
package com.wm.lang.schema.gen.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the DTD compiler.
 */
public class GenMessageBundle extends B2BListResourceBundle
{
    /**
     * Keys are message numbers turned into strings, so key "9801" maps to "Dtd notfound" in
     * contents.
     */
    public static final String MESSAGE_DTD_NOTFOUND = String.valueOf(9801);
    public static final String MESSAGE_EMPTY_DTD = String.valueOf(9802);

    public int getFacility()
    {
        return 82;
    }

    public Object[][] getContents()
    {
        return contents;
    }

    static final Object[][] contents = {
        { MESSAGE_DTD_NOTFOUND, "Dtd notfound" },
        { MESSAGE_EMPTY_DTD, "Empty dtd" },
    };
}
