/*
 * Stand-in for the maker's globalization library (com.softwareag.g11n), which is not
 * published: own code, only the members the project calls.
 */
package com.softwareag.g11n.text;

import java.text.ParseException;

/**
 * A parse error with a type: NO_NUMBER (8) when the text holds no number at all,
 * INVALID_CHARACTER (1) when text follows the number, OUT_OF_RANGE (2) when the number does
 * not fit the requested type.
 */
public class gParseException extends ParseException {

    public static final int INVALID_CHARACTER = 1;
    public static final int OUT_OF_RANGE = 2;
    public static final int NO_NUMBER = 8;

    private final int errorType;

    public gParseException(int errorType, String text, int errorOffset) {
        super(text, errorOffset);
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
