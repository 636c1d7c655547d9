/*
 * gYear strings are parsed into VgYear values for the inherited equals; the field and
 * getPrimitiveType both give primitive type code 10.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.cv.gc.CalendarValue;
import com.wm.lang.schema.datatypev2.cv.gc.VgYear;

/**
 * The gYear datatype.
 */
public class WmgYear extends CalendarValueType {
    int pType = 10;

    @Override
    CalendarValue newValue() {
        return new VgYear();
    }

    @Override
    public int getPrimitiveType() {
        return 10;
    }
}
