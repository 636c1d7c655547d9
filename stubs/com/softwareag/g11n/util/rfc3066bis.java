/*
 * Stand-in for the maker's globalization library (com.softwareag.g11n), which is not
 * published: own code, only the members the project calls. Handed on to java.util.Locale's
 * BCP 47 support.
 */
package com.softwareag.g11n.util;

import java.util.IllformedLocaleException;
import java.util.Locale;

/**
 * Language tags as RFC 3066bis (BCP 47) defines them, e.g. "en-US" or "zh-Hant-TW".
 */
public class rfc3066bis {

    /** @return true when the tag is a well-formed language tag */
    public static boolean isValid(String tag) {
        if (tag == null || tag.length() == 0)
            return false;
        try {
            new Locale.Builder().setLanguageTag(tag);
            return true;
        } catch (IllformedLocaleException ile) {
            return false;
        }
    }
}
