/*
 * gYearMonth strings are parsed into VgYearMonth values for the inherited equals; the field and
 * getPrimitiveType both give primitive type code 9.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.cv.gc.CalendarValue;
import com.wm.lang.schema.datatypev2.cv.gc.VgYearMonth;

/**
 * The gYearMonth datatype.
 */
public class WmgYearMonth extends CalendarValueType {
    int pType = 9;

    @Override
    CalendarValue newValue() {
        return new VgYearMonth();
    }

    @Override
    public int getPrimitiveType() {
        return 9;
    }
}
