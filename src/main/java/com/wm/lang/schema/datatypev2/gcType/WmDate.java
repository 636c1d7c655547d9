/*
 * Date strings are parsed into VDate values for the inherited equals; the field and
 * getPrimitiveType both give primitive type code 8.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.schema.datatypev2.cv.gc.CalendarValue;
import com.wm.lang.schema.datatypev2.cv.gc.VDate;

/**
 * The date datatype.
 */
public class WmDate extends CalendarValueType {
    int pType = 8;

    @Override
    CalendarValue newValue() {
        return new VDate();
    }

    @Override
    public int getPrimitiveType() {
        return 8;
    }
}
