/*
 * Defines the message catalogue for XSD schema compilation problems. Each public constant is a
 * lookup key, and the static contents table pairs every key with its English text. getContents
 * hands that table to the B2BListResourceBundle base class, and getFacility reports a fixed
 * facility number alongside it.
 */
package com.wm.lang.schema.xsd.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * List of all possible messages relating to the
 * XSD schema compiler.
 */
public class XSDCompilerMessageBundle extends B2BListResourceBundle
{
    /**
     * Each key is the decimal string of a number, so String.valueOf(9701) gives "9701". The 23
     * keys here run in sequence from 9701 to 9723. A new message needs the next free number and a
     * matching row in contents, or its key has no text in this bundle.
     */
    public static final String MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA =
        String.valueOf(9701);
    public static final String MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA =
        String.valueOf(9702);
    public static final String MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA =
        String.valueOf(9703);
    public static final String MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA =
        String.valueOf(9704);
    public static final String MESSAGE_MISSING_DEFINITION =
        String.valueOf(9705);
    public static final String MESSAGE_MISSING_DECLARATION =
        String.valueOf(9706);
    public static final String MESSAGE_MISSING_BASE_TYPE_DEFINITION =
        String.valueOf(9707);
    public static final String MESSAGE_TYPE_DERIVATION_NOT_OK =
        String.valueOf(9708);
    public static final String MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL =
        String.valueOf(9709);
    public static final String MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL =
        String.valueOf(9710);
    public static final String MESSAGE_MISSING_BUILT_IN_TYPE =
        String.valueOf(9711);
    /**
     * This template has two placeholders, so callers must pass two arguments, in order: the facet,
     * then what it threw.
     */
    public static final String MESSAGE_INCORRECT_FACETS =
        String.valueOf(9712);
    public static final String MESSAGE_UNABLE_TO_RESOLVE_QNAME =
        String.valueOf(9713);
    public static final String MESSAGE_RECURSIVE_EQUIVCLASS =
        String.valueOf(9714);
    public static final String MESSAGE_MISSING_EQUIVCLASS_DECLARATION =
        String.valueOf(9715);
    public static final String MESSAGE_INCORRECT_OCCURRENCE =
        String.valueOf(9716);
    public static final String MESSAGE_INVALID_SYNTAX =
        String.valueOf(9717);
        public static final String MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION =
        String.valueOf(9718);
        public static final String MESSAGE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION =
        String.valueOf(9719);
    public static final String MESSAGE_DEFAULT_FIXED_CANNOT_COEXIST =
        String.valueOf(9720);
    public static final String MESSAGE_REDEFINE_BASE_NAME_MISMATCH =
        String.valueOf(9721);
    public static final String MESSAGE_REDEFINE_REQUIRES_BASE =
        String.valueOf(9722);
    /**
     * This is the last key in the sequence (9723). Its row is also the last in contents.
     */
    public static final String MESSAGE_INVALID_SCHEMA_FROM_XERCES =
        String.valueOf(9723);
    
    /* (non-Javadoc)
     * @see com.wm.util.B2BListResourceBundle#getContents()
     */
    public Object[][] getContents()
    {
        // Returns the shared static array itself rather than a copy, so any change a caller makes
        // to it alters the messages for every instance.
        return contents;
    }

    /* (non-Javadoc)
     * @see com.wm.util.B2BListResourceBundle#getFacility()
     */
    public int getFacility()
    {
        // The facility number is a fixed constant and does not depend on any message key or on the
        // table.
        return 82;
    }
    
    /**
     * Each row is a {key, text} pair, and keys must not repeat. Texts with {0} or {1} take
     * positional arguments in that order, and texts without placeholders take none. The field is
     * static, so it is filled when the class loads, before getContents can be called, even though
     * it appears after that method.
     */
    static final Object[][] contents =
    {
        { MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA, "Duplicate declaration found in schema {0} with the same target namespace." },
        { MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA, "Duplicate definition found in schema {0} with the same target namespace." },
        { MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA, "Duplicate declaration found in this schema definition" },
        { MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, "Duplicate definition found in this schema definition" },
        { MESSAGE_MISSING_DEFINITION, "Definition not found" },
        { MESSAGE_MISSING_DECLARATION, "Declaration not found" },
        { MESSAGE_MISSING_BASE_TYPE_DEFINITION, "Base type definition not found" },
        { MESSAGE_TYPE_DERIVATION_NOT_OK, "Type derivation not OK" },
        { MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL, "Type derivation not OK: attribute declaration to be restricted is not found in the base type definition" },
        { MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL, "Type derivation not OK: attribute declaration to be prohibited is not found in the base type definition" },
        { MESSAGE_MISSING_BUILT_IN_TYPE, "Built-in type not found for {0}" },
        { MESSAGE_INCORRECT_FACETS, "Incorrect facet (s) specified: {0} throws {1}" },
        { MESSAGE_UNABLE_TO_RESOLVE_QNAME, "Unable to resolve QName" },
        { MESSAGE_RECURSIVE_EQUIVCLASS, "Equivalence class affiliation is recursive" },
        { MESSAGE_MISSING_EQUIVCLASS_DECLARATION, "Equivalence class element declaration not found" },
        { MESSAGE_INCORRECT_OCCURRENCE, "\"maxOccurs\" is less than \"minOccurs\"" },
        { MESSAGE_INVALID_SYNTAX, "Invalid syntax" },
        { MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION, "Invalid attribute wild card restriction" },
        { MESSAGE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION, "Invalid attribute wild card extension" },
        { MESSAGE_DEFAULT_FIXED_CANNOT_COEXIST, "Cannot specify both fixed and default value for attribute declaration"},
        { MESSAGE_REDEFINE_BASE_NAME_MISMATCH, "The base type name must match the redefining type name"},
        { MESSAGE_REDEFINE_REQUIRES_BASE, "The redefining type must specify an extension or restriction"},
        { MESSAGE_INVALID_SCHEMA_FROM_XERCES, "Xerces Java parser determined that the XML schema definition is invalid"}        
    };
}
