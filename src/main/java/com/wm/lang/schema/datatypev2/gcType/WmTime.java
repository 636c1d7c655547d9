/*
 * Time strings are parsed into VTime values for the inherited equals; the field and
 * getPrimitiveType both give primitive type code 7.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.cv.gc.CalendarValue;
import com.wm.lang.schema.datatypev2.cv.gc.VTime;

/**
 * The time datatype.
 */
public class WmTime extends CalendarValueType {
    int pType = 7;

    @Override
    CalendarValue newValue() {
        return new VTime();
    }

    @Override
    public int getPrimitiveType() {
        return 7;
    }
}
