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
    /**
     * Facet codes run from 0 to 11 without gaps.
     */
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
    /**
     * Primitive type codes follow the numbering in SimpleType.getPrimitiveType().
     */
    int PRIMITIVE_TYPE_QNAME        = 17;
    int PRIMITIVE_TYPE_NOTATION     = 18;
}
