/*
 * Serves the texts of facility 18 as key/text pairs through getContents, which the
 * B2BListResourceBundle base reads; each key is the decimal string of a message number.
 */
package com.wm.data.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Texts used by BasicData, ISMemDataImpl and their cursors (facility 18, "Utility classes").
 */
public class BasicDataBundle extends B2BListResourceBundle {

    /**
     * The keys are the numbers 9001 to 9005 as strings, so a lookup must use the same string, for
     * example "9003" for the null-key text.
     */
    public static final String BASIC_DATA_OBJECT_RECURSED = String.valueOf(9001);
    public static final String BASIC_DATA_TO_STRING_LABEL = String.valueOf(9002);
    public static final String DATA_KEY_IS_NULL = String.valueOf(9003);
    public static final String IDATACURSOR = String.valueOf(9004);
    public static final String IDATACURSOR_NULL = String.valueOf(9005);

    /**
     * Each row pairs one key constant with its text, and getContents returns this array itself,
     * not a copy.
     */
    static final Object[][] contents = {
        { BASIC_DATA_OBJECT_RECURSED, "object contains itself" },
        { BASIC_DATA_TO_STRING_LABEL, "BasicData" },
        { DATA_KEY_IS_NULL, "key must not be null" },
        { IDATACURSOR, "IDataCursor" },
        { IDATACURSOR_NULL, "IDataCursor:null" },
    };

    public int getFacility() {
        return 18;
    }

    public Object[][] getContents() {
        return contents;
    }
}
