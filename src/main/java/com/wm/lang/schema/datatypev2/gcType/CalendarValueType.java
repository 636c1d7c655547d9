package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.gc.CalendarValue;

/**
 * A calendar type whose values compare by parsing them into its own value class. The facet tables
 * and metadata are CalendarType's.
 */
abstract class CalendarValueType extends CalendarType {

    /** A new, empty value of this type's value class. */
    abstract CalendarValue newValue();

    /**
     * Compares values by parsing them, so two different strings can be equal when they parse to
     * equal values.
     */
    @Override
    public boolean equals(String s1, String s2) {
        // A null on either side is never equal, not even null against null.
        if (s1 == null || s2 == null)
            return false;

        try {
            // Each string gets its own new value, since setCanonicalValue fills the object it is
            // called on.
            CalendarValue b1 = newValue();
            b1.setCanonicalValue(s1);

            CalendarValue b2 = newValue();
            b2.setCanonicalValue(s2);

            // Equality is that of the value class, so the value class decides which lexical
            // differences still compare equal.
            return b1.equals(b2);

        } catch (NSException e) {
            // If either string cannot be parsed, the two are reported as not equal instead of
            // raising an error.
            return false;
        }
    }
}
