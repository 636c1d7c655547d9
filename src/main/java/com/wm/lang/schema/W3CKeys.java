package com.wm.lang.schema;

/**
 * Codes shared by the W3C schema components: the facet codes (same values
 * as Datatype2Keys.FACET_*) and the primitive type codes returned by
 * SimpleType.getPrimitiveType() (same values as Datatype2Keys.TYPE_*).
 */
public interface W3CKeys
{
    // facet codes
    int LENGTH          = 0;
    int MIN_LENGTH      = 1;
    int MAX_LENGTH      = 2;
    int PATTERN         = 3;
    int ENUMERATION     = 4;
    int MIN_INCLUSIVE   = 5;
    int MIN_EXCLUSIVE   = 6;
    int MAX_INCLUSIVE   = 7;
    int MAX_EXCLUSIVE   = 8;
    int TOTAL_DIGITS    = 9;
    int FRACTION_DIGITS = 10;
    int WHITE_SPACE     = 11;

    // primitive type codes
    int PRIMITIVE_TYPE_STRING       = 0;
    int PRIMITIVE_TYPE_BOOLEAN      = 1;
    int PRIMITIVE_TYPE_FLOAT        = 2;
    int PRIMITIVE_TYPE_DOUBLE       = 3;
    int PRIMITIVE_TYPE_DECIMAL      = 4;
    int PRIMITIVE_TYPE_DURATION     = 5;
    int PRIMITIVE_TYPE_DATETIME     = 6;
    int PRIMITIVE_TYPE_TIME         = 7;
    int PRIMITIVE_TYPE_DATE         = 8;
    int PRIMITIVE_TYPE_GYEARMONTH   = 9;
    int PRIMITIVE_TYPE_GYEAR        = 10;
    int PRIMITIVE_TYPE_GMONTHDAY    = 11;
    int PRIMITIVE_TYPE_GDAY         = 12;
    int PRIMITIVE_TYPE_GMONTH       = 13;
    int PRIMITIVE_TYPE_HEXBINARY    = 14;
    int PRIMITIVE_TYPE_BASE64BINARY = 15;
    int PRIMITIVE_TYPE_ANYURI       = 16;
    int PRIMITIVE_TYPE_QNAME        = 17;
    int PRIMITIVE_TYPE_NOTATION     = 18;
}
