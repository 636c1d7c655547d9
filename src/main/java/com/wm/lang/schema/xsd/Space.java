package com.wm.lang.schema.xsd;

import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.util.HashSet;

import java.util.Vector;

/**
 * The clipboard an expression hands to the expressions of its children:
 * they put the components they create into it (the type, models, element
 * and attribute declarations) and the parent takes them out.
 */
public class Space
{
    /** Content models (Model) created by the children. */
    public Vector models = new Vector();

    /** Element declarations (WmElement) created by the children. */
    public Vector elements = new Vector();

    /** Attribute declarations (WmAttribute) created by the children. */
    public Vector attributes = new Vector();

    /** Names (QName) of attributes a restriction prohibits. */
    public Vector prohibited = new Vector();

    /** Names (QName) of the types this type derives from, base first. */
    public HashSet typeHeirarchy = new HashSet();

    /** Set when the content is mixed. */
    public boolean mixed;

    /**
     * Package-visible field; it stays null until a child calls put.
     */
    TypeDef _type;

    public Space()
    {
    }

    /**
     * Hands over the type created by a child (a later one replaces it).
     */
    public void put(TypeDef type)
    {
        _type = type;
    }

    /**
     * Null when no child created a type, so callers must allow for that.
     */
    public TypeDef getType()
    {
        return _type;
    }
}
