package com.wm.util.tar.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception messages of the tar program (com.wm.util.tar.Tar), facility 77 ("com.wm.util").
 */
public class TarExceptionBundle extends B2BListResourceBundle {

    public static final String TARGET_1 = String.valueOf(9101);
    public static final String TARGET_2 = String.valueOf(9102);
    public static final String TARGET_3 = String.valueOf(9103);
    public static final String BAD_HEADER = String.valueOf(9104);

    static final Object[][] contents = {
        { TARGET_1, "Source directory does not exist" },
        { TARGET_2, "Source is not a directory" },
        { TARGET_3, "Target is not a directory" },
        { BAD_HEADER, "Invalid tar header checksum in entry {0}" },
    };

    @Override
    public int getFacility() {
        return 77;
    }

    @Override
    public Object[][] getContents() {
        return contents;
    }
}
