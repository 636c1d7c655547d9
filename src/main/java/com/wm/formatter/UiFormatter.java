package com.wm.formatter;

import java.text.ParseException;

/**
 * Turns a value into the text shown to a user. FormatFactory returns the formatter for a
 * type code and locale.
 */
public abstract class UiFormatter {

    /**
     * Formats the value.
     *
     * @param o the value
     * @return the text for the user
     * @throws ParseException if the value is not of the formatter's type
     */
    public abstract String format(Object o) throws ParseException;
}
