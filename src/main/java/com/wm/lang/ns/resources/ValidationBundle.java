/*
 * Holds the name-validation messages, keyed by the decimal strings of the codes 9351 to 9361 and
 * served through B2BListResourceBundle. getFacility always returns 77. Most texts state one broken
 * naming rule; several carry {0} for the offending text or character.
 */
package com.wm.lang.ns.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of namespace name validation (NSName.validateName and friends).
 */
public class ValidationBundle extends B2BListResourceBundle
{
    public static final String EMPTY_WORD_MSG           = String.valueOf(9351);
    public static final String EMPTY_WORD_INTERFACE_MSG = String.valueOf(9352);
    public static final String EMPTY_WORD_NODE_MSG      = String.valueOf(9353);
    public static final String EXTRA_WORDS_MSG          = String.valueOf(9354);
    public static final String NO_INTERFACE_MSG         = String.valueOf(9355);
    public static final String LEADING_DIGIT_MSG        = String.valueOf(9356);
    public static final String ILLEGAL_CHAR_MSG         = String.valueOf(9357);
    public static final String RESERVED_WORD_MSG        = String.valueOf(9358);
    public static final String UNEXPECTED_TOKEN_MSG     = String.valueOf(9359);
    /**
     * Starts with a space and is no sentence by itself; after another message it would read, for
     * example, "Name is empty at index 4".
     */
    public static final String AT_INDEX_MSG             = String.valueOf(9360);
    /**
     * Unlike ILLEGAL_CHAR_MSG this text takes two values in order, the character as {0} and its
     * position as {1}: with "/" and 3 it reads "Name contains an illegal character / at index 3".
     */
    public static final String ILLEGAL_CHAR_MSG_NDX     = String.valueOf(9361);

    public int getFacility()
    {
        return 77;
    }

    public Object[][] getContents()
    {
        return contents;
    }

    static final Object[][] contents = {
        { EMPTY_WORD_MSG,           "Name is empty" },
        { EMPTY_WORD_INTERFACE_MSG, "Folder name contains an empty word" },
        { EMPTY_WORD_NODE_MSG,      "Node name is empty" },
        { EXTRA_WORDS_MSG,          "Unexpected text after the node name: {0}" },
        { NO_INTERFACE_MSG,         "Name has no folder" },
        { LEADING_DIGIT_MSG,        "Name cannot start with a digit: {0}" },
        { ILLEGAL_CHAR_MSG,         "Name contains an illegal character: {0}" },
        { RESERVED_WORD_MSG,        "Name is a reserved word: {0}" },
        { UNEXPECTED_TOKEN_MSG,     "Unexpected token: {0}" },
        { AT_INDEX_MSG,             " at index {0}" },
        { ILLEGAL_CHAR_MSG_NDX,     "Name contains an illegal character {0} at index {1}" },
    };
}
