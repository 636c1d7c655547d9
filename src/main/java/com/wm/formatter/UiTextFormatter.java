package com.wm.formatter;

import java.text.ParseException;
import java.util.Locale;

/**
 * Convenience class for formatting UI-text, i.e. frontend-text that is of type
 * Character or String. Ignores the locale for the time being and simply inserts
 * the Objects without proper formatting.
 *
 */
public final class UiTextFormatter extends UiFormatter {
    private UiTextFormatter() {
    }

    /**
     * Returns the passed object if it is of type String, or the Character
     * converted into a String; with other types an exception will be thrown.
     *
     * @param obj
     * @return
     * @throws java.text.ParseException
     */
    public String format(Object obj) throws ParseException {
        // A null argument matches no branch and throws ParseException.
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof Character) {
            try {
                Character ch = (Character) obj;
                char      c[] = new char[1];
                c[0] = ch.charValue();
                return new String(c);
            } catch (Exception e) {
                // Fallback that yields the same single character text if building the string
                // fails.
                return obj.toString();
            }
        } else {
            throw new ParseException("", 0);
        }
    }

    /**
     * Returns the String passed to this method, in compliance with the format
     * logic
     *
     * @param str
     * @return
     * @throws java.text.ParseException
     */
    public String format(String str) throws ParseException {
        // Returns the argument as is, null included, without type checks.
        return str;
    }

// static creator method
    /**
     * FormatFactory methods
     *
     * @param locale
     * @return
     */
    public static UiFormatter getInstance(Locale locale) {
        // The locale is not used; text is returned unformatted.
        return new UiTextFormatter();
    }
}
