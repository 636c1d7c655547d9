package com.wm.lang.ns.wsd;

import com.wm.lang.ns.NSField;

/**
 * A check of the fields of a web service descriptor message.
 */
public interface FieldValidator
{
    /**
     * Returns true if the field is valid.
     *
     * @param f the field
     * @param depth the message nesting depth of the field, zero-based
     */
    public boolean isValid(NSField f, int depth);
}
