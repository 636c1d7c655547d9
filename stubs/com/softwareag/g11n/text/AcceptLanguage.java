/*
 * Stand-in for the maker's globalization library (com.softwareag.g11n), which is not
 * published: own code, only the members the project calls. Handed on to
 * java.util.Locale.LanguageRange.
 */
package com.softwareag.g11n.text;

import com.softwareag.g11n.util.iContext;

import java.util.List;
import java.util.Locale;

/**
 * Reads an HTTP Accept-Language value ("da, en-GB;q=0.8, en;q=0.7") and picks the
 * language with the highest weight.
 */
public class AcceptLanguage {

    /** The preferred locale of the list; the JVM default when none can be read. */
    public static Locale getLocale(String acceptLanguage) {
        try {
            List<Locale.LanguageRange> ranges = Locale.LanguageRange.parse(acceptLanguage);
            for (Locale.LanguageRange r : ranges) {
                if (r.getWeight() > 0 && !r.getRange().equals("*"))
                    return Locale.forLanguageTag(r.getRange());
            }
        } catch (IllegalArgumentException iae) {
            // not a valid list
        }
        return Locale.getDefault();
    }

    /** The language context of the preferred locale. */
    public static iContext getIContext(String acceptLanguage) {
        return new iContext(getLocale(acceptLanguage));
    }
}
