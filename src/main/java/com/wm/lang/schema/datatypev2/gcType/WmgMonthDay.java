/*
 * gMonthDay strings are parsed into VgMonthDay values for the inherited equals; the field and
 * getPrimitiveType both give primitive type code 11.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.cv.gc.CalendarValue;
import com.wm.lang.schema.datatypev2.cv.gc.VgMonthDay;

/**
 * The gMonthDay datatype.
 */
public class WmgMonthDay extends CalendarValueType {
    int pType = 11;

    @Override
    CalendarValue newValue() {
        return new VgMonthDay();
    }

    @Override
    public int getPrimitiveType() {
        return 11;
    }
}
