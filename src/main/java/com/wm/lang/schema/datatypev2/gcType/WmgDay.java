/*
 * gDay strings are parsed into VgDay values for the inherited equals; the field and
 * getPrimitiveType both give primitive type code 12.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.cv.gc.CalendarValue;
import com.wm.lang.schema.datatypev2.cv.gc.VgDay;

/**
 * The gDay datatype.
 */
public class WmgDay extends CalendarValueType {
    int pType = 12;

    @Override
    CalendarValue newValue() {
        return new VgDay();
    }

    @Override
    public int getPrimitiveType() {
        return 12;
    }
}
