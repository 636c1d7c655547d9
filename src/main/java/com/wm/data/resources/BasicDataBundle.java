package com.wm.data.resources;

import java.util.ListResourceBundle;

/**
 * Texts used by BasicData, ISMemDataImpl and their cursors.
 */
public class BasicDataBundle extends ListResourceBundle {

    public static final String BASIC_DATA_OBJECT_RECURSED = "BASIC_DATA_OBJECT_RECURSED";
    public static final String BASIC_DATA_TO_STRING_LABEL = "BASIC_DATA_TO_STRING_LABEL";
    public static final String DATA_KEY_IS_NULL = "DATA_KEY_IS_NULL";
    public static final String IDATACURSOR = "IDATACURSOR";
    public static final String IDATACURSOR_NULL = "IDATACURSOR_NULL";

    static final Object[][] contents = {
        { BASIC_DATA_OBJECT_RECURSED, "object contains itself" },
        { BASIC_DATA_TO_STRING_LABEL, "BasicData" },
        { DATA_KEY_IS_NULL, "key must not be null" },
        { IDATACURSOR, "IDataCursor" },
        { IDATACURSOR_NULL, "IDataCursor:null" },
    };

    public Object[][] getContents() {
        return contents;
    }
}
