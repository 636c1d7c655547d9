package com.wm.util;

import java.util.Locale;

/**
 * A message source that can give its text in a locale chosen by the caller.
 */
public interface SpecifiedLocale {

    /**
     * The locale that selects the base bundle itself, whatever the default locale is.
     */
    public static final Locale NULL_LOCALE = Locale.ROOT;

    public String getLocalizedMessage(Locale locale);
}
