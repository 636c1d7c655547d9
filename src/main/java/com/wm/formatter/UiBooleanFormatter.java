package com.wm.formatter;

import java.text.ParseException;
import java.util.Locale;

/**
 * Another convenience class to format Boolean values
 *
 */
public final class UiBooleanFormatter extends UiFormatter {
    private UiBooleanFormatter() {
    }

    /**
     * Convenience method that formats Boolean-objects and converts
     * them into a user-readable string
     *
     * @param o
     * @return
     * @throws java.text.ParseException
     */
    public String format(Object o) throws ParseException {
        // Anything that is not a Boolean, including null, yields null instead of throwing.
        return (o instanceof Boolean) ? ((Boolean) o).toString() : null;
    }

// static creator methods
    /**
     * FormatFactory methods
     */
    public static UiFormatter getInstance(Locale locale) {
        // The locale is ignored; output is always the Boolean's own "true" or "false".
        return new UiBooleanFormatter();
    }
}
