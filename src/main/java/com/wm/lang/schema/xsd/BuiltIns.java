/*
 * Builds a table once, on the first call to current(), that maps every built-in XML Schema type
 * name in each of four schema namespaces to the QName of its base type. getTypeHeirarchy follows
 * these base links from a type up to anyType, which is its own base, and returns the chain root
 * first. A key and its base are always created in the same namespace, so a chain never crosses
 * namespaces.
 */
package com.wm.lang.schema.xsd;

import com.wm.util.QName;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The built-in types of XML Schema, by QName, in each of the XML Schema
 * namespaces the compiler reads. The value of a type is the QName of the
 * type it is derived from (anyType is derived from itself).
 */
public class BuiltIns extends Hashtable
{
    static final String[] NAMESPACES = {
        "http://www.w3.org/1999/XMLSchema",
        "http://www.w3.org/2000/08/XMLSchema",
        "http://www.w3.org/2000/10/XMLSchema",
        "http://www.w3.org/2001/XMLSchema"
    };

    /** Each row: type, base. */
    static final String[][] HIERARCHY = {
        {"anyType", "anyType"},
        {"anySimpleType", "anyType"},
        {"string", "anySimpleType"},
        {"boolean", "anySimpleType"},
        {"float", "anySimpleType"},
        {"double", "anySimpleType"},
        {"decimal", "anySimpleType"},
        {"duration", "anySimpleType"},
        {"dateTime", "anySimpleType"},
        {"time", "anySimpleType"},
        {"date", "anySimpleType"},
        {"gYearMonth", "anySimpleType"},
        {"gYear", "anySimpleType"},
        {"gMonthDay", "anySimpleType"},
        {"gDay", "anySimpleType"},
        {"gMonth", "anySimpleType"},
        {"hexBinary", "anySimpleType"},
        {"base64Binary", "anySimpleType"},
        {"anyURI", "anySimpleType"},
        {"QName", "anySimpleType"},
        {"NOTATION", "anySimpleType"},
        {"normalizedString", "string"},
        {"token", "normalizedString"},
        {"language", "token"},
        {"NMTOKEN", "token"},
        {"NMTOKENS", "NMTOKEN"},
        {"Name", "token"},
        {"NCName", "Name"},
        {"ID", "NCName"},
        {"IDREF", "NCName"},
        {"IDREFS", "IDREF"},
        {"ENTITY", "NCName"},
        {"ENTITIES", "ENTITY"},
        {"integer", "decimal"},
        {"nonPositiveInteger", "integer"},
        {"negativeInteger", "nonPositiveInteger"},
        {"long", "integer"},
        {"int", "long"},
        {"short", "int"},
        {"byte", "short"},
        {"nonNegativeInteger", "integer"},
        {"unsignedLong", "nonNegativeInteger"},
        {"unsignedInt", "unsignedLong"},
        {"unsignedShort", "unsignedInt"},
        {"unsignedByte", "unsignedShort"},
        {"positiveInteger", "nonNegativeInteger"}
    };

    private static BuiltIns _current;

    private BuiltIns()
    {
        // The capacity is twice the entry count: 46 types times 4 namespaces give 184 entries, so
        // the table starts with 368 slots.
        super(HIERARCHY.length * NAMESPACES.length * 2);
        for (int n = 0; n < NAMESPACES.length; n++) {
            for (int i = 0; i < HIERARCHY.length; i++) {
                put(QName.create(NAMESPACES[n], HIERARCHY[i][0]), QName.create(NAMESPACES[n], HIERARCHY[i][1]));
            }
        }
    }

    public static synchronized BuiltIns current()
    {
        // Synchronized lazy creation, so concurrent first callers share one instance.
        if (_current == null) {
            _current = new BuiltIns();
        }
        return _current;
    }

    /**
     * The types the given built-in derives from, from anyType down to the
     * type itself; null if it is not a built-in.
     */
    public QName[] getTypeHeirarchy(QName type)
    {
        // Only names in this table qualify, so a user type or a name in any other namespace gives
        // null.
        if (type == null || !containsKey(type)) {
            return null;
        }
        List<QName> chain = new ArrayList<QName>();
        QName current = type;
        // The contains check also stops on a cycle in the base links, so the loop ends even if a
        // base led back to a type already in the chain.
        while (current != null && !chain.contains(current)) {
            // Inserting at the front makes the result run from anyType down: for byte it is
            // anyType, anySimpleType, decimal, integer, long, int, short, byte.
            chain.add(0, current);
            Object base = get(current);
            // The identity test ends the walk at anyType when QName.create returns one object for
            // equal names; otherwise the next round's contains check ends it, because anyType is
            // already in the chain.
            current = base == current ? null : (QName)base;
        }
        return chain.toArray(new QName[chain.size()]);
    }
}
