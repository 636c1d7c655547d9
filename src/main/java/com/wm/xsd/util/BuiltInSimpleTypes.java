package com.wm.xsd.util;

import com.wm.util.QName;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The built-in simple types of XML Schema, including the names of the
 * drafts before the 2001 recommendation, and their 2001 equivalents.
 */
public class BuiltInSimpleTypes
{
    public static final String SCHEMA_2001 = "http://www.w3.org/2001/XMLSchema";

    /**
     * Any of these namespaces counts as XML Schema, but map always answers with the 2001 one.
     */
    static final String[] NAMESPACES = {
        "http://www.w3.org/1999/XMLSchema",
        "http://www.w3.org/2000/08/XMLSchema",
        "http://www.w3.org/2000/10/XMLSchema",
        SCHEMA_2001
    };

    static final String[] NAMES = {
        "anySimpleType", "string", "boolean", "float", "double", "decimal", "duration",
        "dateTime", "time", "date", "gYearMonth", "gYear", "gMonthDay", "gDay", "gMonth",
        "hexBinary", "base64Binary", "anyURI", "QName", "NOTATION", "normalizedString",
        "token", "language", "NMTOKEN", "NMTOKENS", "Name", "NCName", "ID", "IDREF", "IDREFS",
        "ENTITY", "ENTITIES", "integer", "nonPositiveInteger", "negativeInteger", "long", "int",
        "short", "byte", "nonNegativeInteger", "unsignedLong", "unsignedInt", "unsignedShort",
        "unsignedByte", "positiveInteger"
    };

    /** Draft names and the 2001 types that replaced them. */
    static final String[][] LEGACY = {
        {"urSimpleType", "anySimpleType"},
        {"timeInstant", "dateTime"},
        {"timeDuration", "duration"},
        {"recurringDuration", "dateTime"},
        {"uriReference", "anyURI"},
        {"binary", "base64Binary"},
        {"CDATA", "normalizedString"},
        {"century", "string"},
        {"recurringDate", "string"},
        {"recurringDay", "string"},
        {"timePeriod", "string"},
        {"month", "gMonth"},
        {"year", "gYear"}
    };

    private static final HashSet<String> _namespaces = new HashSet<String>();

    private static final HashMap<String, String> _names = new HashMap<String, String>();

    static {
        for (int i = 0; i < NAMESPACES.length; i++) {
            _namespaces.add(NAMESPACES[i]);
        }
        for (int i = 0; i < NAMES.length; i++) {
            // Each 2001 name maps to itself.
            _names.put(NAMES[i], NAMES[i]);
        }
        for (int i = 0; i < LEGACY.length; i++) {
            // These are added after NAMES, so a draft name would override a 2001 name of the same
            // spelling; none of these overlap.
            _names.put(LEGACY[i][0], LEGACY[i][1]);
        }
    }

    private BuiltInSimpleTypes()
    {
    }

    /**
     * True for a built-in simple type name in one of the XML Schema
     * namespaces.
     */
    public static boolean isBuiltIn(QName name)
    {
        // The namespace and the name are checked separately, so a draft name under the 2001
        // namespace, such as timeInstant, is also accepted.
        return name != null && name.getNamespace() != null
            && _namespaces.contains(name.getNamespace()) && _names.containsKey(name.getNCName());
    }

    /**
     * The 2001 equivalent of a built-in type; any other name is returned as
     * it is.
     */
    public static QName map(QName name)
    {
        if (!isBuiltIn(name)) {
            return name;
        }
        // For example, timeInstant in the 1999 namespace gives dateTime in the 2001 namespace, and
        // a 2001 name maps to itself.
        return QName.create(SCHEMA_2001, _names.get(name.getNCName()));
    }
}
