/*
 * gMonth strings are parsed into VgMonth values for the inherited equals; the field and
 * getPrimitiveType both give primitive type code 13.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.cv.gc.CalendarValue;
import com.wm.lang.schema.datatypev2.cv.gc.VgMonth;

/**
 * The gMonth datatype.
 */
public class WmgMonth extends CalendarValueType {
    int pType = 13;

    @Override
    CalendarValue newValue() {
        return new VgMonth();
    }

    @Override
    public int getPrimitiveType() {
        return 13;
    }
}
