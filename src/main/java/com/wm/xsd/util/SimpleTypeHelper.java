package com.wm.xsd.util;

import com.wm.lang.schema.SimpleType;
import com.wm.util.QName;

/**
 * Helpers of the XSD coders for simple types: the base type a restriction
 * names, and the facet names of the version 1 datatypes.
 */
public class SimpleTypeHelper
{
    private SimpleTypeHelper()
    {
    }

    /**
     * The XSD facet a version 1 facet key is written as; null for keys that
     * have no XSD facet (encoding, period, duration).
     */
    public static String mapFacets(String legacyName)
    {
        if (legacyName == null) {
            return null;
        }
        if (legacyName.equals("precision")) {
            // For example, precision 10 becomes totalDigits 10.
            return "totalDigits";
        }
        if (legacyName.equals("scale")) {
            return "fractionDigits";
        }
        if (legacyName.equals("encoding") || legacyName.equals("period") || legacyName.equals("duration")) {
            return null;
        }
        // Other keys pass through unchanged, since they already use the XSD facet name.
        return legacyName;
    }

    /**
     * The 2001 equivalent of a built-in type name (see BuiltInSimpleTypes).
     */
    public static QName map(QName name)
    {
        return BuiltInSimpleTypes.map(name);
    }

    /**
     * The base a simple type restricts: its named base type, else its
     * primitive type; for a version 1 datatype, the built-in type it was
     * made from.
     */
    public static QName getBaseTypeQName(SimpleType st)
    {
        if (st == null) {
            return null;
        }
        if (st instanceof com.wm.lang.schema.datatypev2.Datatype) {
            com.wm.lang.schema.datatypev2.Datatype dt = (com.wm.lang.schema.datatypev2.Datatype)st;
            com.wm.lang.schema.datatypev2.Datatype base = dt.getBase();
            // A named base wins; an anonymous base falls back to the primitive type.
            if (base != null && base.getQName() != null) {
                return base.getQName();
            }
            return dt.getPrimitiveQName();
        }
        if (st instanceof com.wm.lang.schema.datatype.Datatype) {
            com.wm.lang.schema.datatype.Datatype dt = (com.wm.lang.schema.datatype.Datatype)st;
            com.wm.lang.schema.datatype.Datatype base = dt.getBase();
            if (base != null && base.getQName() != null) {
                return base.getQName();
            }
            // The source name is read as a type in the 2001 namespace and mapped, so a draft name
            // like timeInstant gives dateTime. A null source gives null.
            String source = dt.getSourceName();
            return source == null ? null : BuiltInSimpleTypes.map(QName.create(BuiltInSimpleTypes.SCHEMA_2001, source));
        }
        // Any other simple type gives its first primitive type, or null if it has none.
        QName[] primitives = st.getPrimitiveQNames();
        return primitives != null && primitives.length > 0 ? primitives[0] : null;
    }

    /**
     * The base of an anonymous version 1 datatype inside another datatype:
     * the enclosing type if it is named, else the built-in type the
     * anonymous type was made from.
     */
    public static QName getBaseTypeQName(com.wm.lang.schema.datatype.Datatype parent,
                                         com.wm.lang.schema.datatype.Datatype dType)
    {
        // A named parent is the base, whatever dType itself was made from.
        if (parent != null && parent.getQName() != null) {
            return parent.getQName();
        }
        return getBaseTypeQName(dType);
    }
}
