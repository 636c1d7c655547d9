package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

/**
 * The symbol table entry of a named type found in the first pass: its name,
 * its definition and whether it is simple (1) or complex (2).
 */
public class Type
{
    /**
     * Only the complex value has a constant: 1 means simple, and 0 means not yet set.
     */
    public static final int ABSTRACTION_COMPLEX = 2;

    QName _name;

    ElementNode _definition;

    /**
     * Stays 0 until setAbstractionType is called; toString shows 0 as "?".
     */
    int _abstractionType;

    Type(QName name, ElementNode definition)
    {
        _name = name;
        _definition = definition;
    }

    public static Type create(QName name, ElementNode definition)
    {
        return new Type(name, definition);
    }

    public ElementNode getDefinition()
    {
        return _definition;
    }

    public int getAbstractionType()
    {
        return _abstractionType;
    }

    public void setAbstractionType(int abstractionType)
    {
        _abstractionType = abstractionType;
    }

    public String toString()
    {
        return "Type[" + _name + ", " + (_abstractionType == 1 ? "simple" : _abstractionType == 2 ? "complex" : "?") + "]";
    }
}
