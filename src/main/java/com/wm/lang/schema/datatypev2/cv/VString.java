/*
 * Keeps the lexical string itself as the canonical value and compares it by exact text.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;

public class VString extends CanonicalValue
{
    public VString()
    {
    }

public void setCanonicalValue(String lexRep) throws NSException
    {
    _value = lexRep;
    }

public boolean equals(CanonicalValue cValue)
    {
    // Returns false when either side is unset, and also when the argument's toString() is null.
    return (cValue != null &&
            _value != null &&
            _value.equals(cValue.toString()));
    }

public int size()
    {
    return _value == null ? -1 : _value.length();
    }

public String toString()
    {
    return _value;
    }

public int getType()
    {
    return TYPE_STRING;
    }

String _value;
}
