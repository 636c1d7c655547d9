package com.wm.formatter;

import java.util.Locale;

/**
 * Formatter factory that returns new Formatter instances. It decides
 * which type of Formatter instance to create based on the type and locale passed to this factory
 * method.
 *
 */
public final class FormatFactory {
    /**
     * Value for unknown format
     */
    public static final int FORMAT_TYPE_UNKNOWN = -1;

    /**
     * value for FORMAT_TYPE_BYTE
     */
    public static final int FORMAT_TYPE_BYTE = 101;

    /**
     * value for Character
     */
    public static final int FORMAT_TYPE_CHARACTER = 102;

    /**
     * value for DOUBLE
     */
    public static final int FORMAT_TYPE_DOUBLE = 103;

    /**
     * value for FLOAT
     */
    public static final int FORMAT_TYPE_FLOAT = 104;

    /**
     * value for INTEGER
     */
    public static final int FORMAT_TYPE_INTEGER = 105;

    /**
     * value for LONG
     */
    public static final int FORMAT_TYPE_LONG = 106;

    /**
     * value for SHORT
     */
    public static final int  FORMAT_TYPE_SHORT = 107;

    /**
     * value for DATE
     */
    public static final int  FORMAT_TYPE_DATE = 108;

    /**
     * value for String
     */
    public static final int  FORMAT_TYPE_STRING = 109;

    /**
     * value for TIME
     */
    public static final int  FORMAT_TYPE_TIME = 110;

    /**
     * value for DATETIME
     */
    public static final int  FORMAT_TYPE_DATETIME = 111;

    /**
     * value for Boolean
     */
    public static final int  FORMAT_TYPE_BOOLEAN = 112;

    // this is the factory instance itself
    private static FormatFactory _formatFactory = new FormatFactory();

// constructors
    private FormatFactory() {
    }

// public static methods
    /**
     * Static method, as FormatFactory is a Singleton
     *
     * @return FormatFactory
     */
    public static FormatFactory getInstance() {
        // The single instance is created eagerly at class load, so every call returns the same
        // object; all formatter lookups are static and need no instance.
        return _formatFactory;
    }

    /**
     * Static convenience method
     *
     * @param format
     * @return
     * @throws java.lang.Exception
     */
    public static UiFormatter getFormatterInstance(int format) throws Exception {
        // Uses the JVM default locale as read at call time, so a later Locale.setDefault changes
        // what subsequent calls return.
        return getFormatterInstance(format, Locale.getDefault());
    }

    /**
     * Exposed method for obtaining a formatter instance, given its type and locale.
     *
     * @param type
     * @return
     * @throws java.lang.Exception
     */
    public static UiFormatter getFormatterInstance(int type, Locale loc) throws Exception {
        // Each call builds a new formatter; nothing is cached, so callers may keep or discard the
        // result freely.
        switch (type) {
        case FORMAT_TYPE_DATE:
            return UiDateFormatter.getInstance(UiDateFormatter.DATE, loc);
        case FORMAT_TYPE_TIME:
            return UiDateFormatter.getInstance(UiDateFormatter.TIME, loc);
        case FORMAT_TYPE_DATETIME:
            return UiDateFormatter.getInstance(UiDateFormatter.DATETIME, loc);
        case FORMAT_TYPE_BYTE:
            return UiNumberFormatter.getInstance(UiNumberFormatter.BYTE, loc);
        case FORMAT_TYPE_SHORT:
            return UiNumberFormatter.getInstance(UiNumberFormatter.SHORT, loc);
        case FORMAT_TYPE_INTEGER:
            return UiNumberFormatter.getInstance(UiNumberFormatter.INTEGER,
                                                 loc);
        case FORMAT_TYPE_LONG:
            return UiNumberFormatter.getInstance(UiNumberFormatter.LONG, loc);
        case FORMAT_TYPE_FLOAT:
            return UiNumberFormatter.getInstance(UiNumberFormatter.FLOAT, loc);
        case FORMAT_TYPE_DOUBLE:
            return UiNumberFormatter.getInstance(UiNumberFormatter.DOUBLE, loc);
        // Character and String share one text formatter; its format method accepts either type.
        case FORMAT_TYPE_CHARACTER:
            return UiTextFormatter.getInstance(loc);
        case FORMAT_TYPE_STRING:
            return UiTextFormatter.getInstance(loc);
        case FORMAT_TYPE_BOOLEAN:
            return UiBooleanFormatter.getInstance(loc);
        // Any code outside 101 to 112, including FORMAT_TYPE_UNKNOWN, ends here with a plain
        // Exception that carries no message.
        default:
            throw new Exception();
        }
    }
}
