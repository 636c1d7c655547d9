/*
 * DateTime strings are parsed into VDateTime values for the inherited equals; the field and
 * getPrimitiveType both give primitive type code 6.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.cv.gc.CalendarValue;
import com.wm.lang.schema.datatypev2.cv.gc.VDateTime;

/**
 * The dateTime datatype.
 */
public class WmDateTime extends CalendarValueType {
    int pType = 6;

    @Override
    CalendarValue newValue() {
        return new VDateTime();
    }

    @Override
    public int getPrimitiveType() {
        return 6;
    }
}
