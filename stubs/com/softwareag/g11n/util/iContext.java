/*
 * Stand-in for the maker's globalization library (com.softwareag.g11n), which is not
 * published: own code, only the members the project calls.
 */
package com.softwareag.g11n.util;

import java.util.Locale;

/**
 * A language context: a language tag (BCP 47, e.g. "de-CH"), or one of the abstract
 * policies "$null" (none set), "$default" (the server's default) and "$user" (the
 * user's own). toString gives the tag or the policy key.
 */
public class iContext {

    public static final String NULL = "$null";
    public static final String SERVER_DEFAULT = "$default";
    public static final String USER_DEFAULT = "$user";

    private static iContext defaultContext = new iContext(Locale.getDefault());

    private final String key;

    /** The context of the JVM's default locale. */
    public iContext() {
        this(Locale.getDefault());
    }

    /** A context from a language tag or an abstract policy key; null means "$null". */
    public iContext(String tagOrKey) {
        if (tagOrKey == null || tagOrKey.length() == 0)
            key = NULL;
        else if (tagOrKey.startsWith("$"))
            key = tagOrKey;
        else
            key = Locale.forLanguageTag(tagOrKey.replace('_', '-')).toLanguageTag();
    }

    public iContext(Locale locale) {
        key = locale == null ? NULL : locale.toLanguageTag();
    }

    public iContext(iContext other) {
        key = other == null ? NULL : other.key;
    }

    /** The server's default context. */
    public static iContext getDefault() {
        return defaultContext;
    }

    public boolean isAbstract() {
        return key.startsWith("$");
    }

    public String getAbstractKey() {
        return isAbstract() ? key : null;
    }

    public boolean isServerDefault() {
        return SERVER_DEFAULT.equals(key);
    }

    public boolean isUserDefault() {
        return USER_DEFAULT.equals(key);
    }

    /**
     * The Java locale of the context.
     *
     * @param fallback when true, an abstract context gives the JVM's default locale
     *        instead of null
     */
    public Locale getJavaLocale(boolean fallback) {
        if (isAbstract())
            return fallback ? Locale.getDefault() : null;
        return Locale.forLanguageTag(key);
    }

    public String toString() {
        return key;
    }

    public boolean equals(Object o) {
        return o instanceof iContext && ((iContext) o).key.equals(key);
    }

    public int hashCode() {
        return key.hashCode();
    }
}
