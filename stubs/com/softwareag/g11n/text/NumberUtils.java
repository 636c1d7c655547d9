/*
 * Stand-in for the maker's globalization library (com.softwareag.g11n), which is not
 * published: own code, only the members the project calls. Parsing and formatting are
 * handed on to java.text.NumberFormat and java.math.BigDecimal.
 */
package com.softwareag.g11n.text;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Locale-aware number parsing with strict checks, and formatting of floating point values
 * with all their digits.
 */
public class NumberUtils {

    /** Type codes (as the validators use them). */
    public static final int TYPE_DOUBLE = 103;
    public static final int TYPE_FLOAT = 104;
    public static final int TYPE_INTEGER = 105;
    public static final int TYPE_LONG = 106;
    public static final int TYPE_SHORT = 107;

    public static Number parse(String text, Locale locale, int type, boolean integerOnly) throws gParseException {
        return parse(text, locale, null, null, type, integerOnly);
    }

    /**
     * Parses the whole text as a number of the given type.
     *
     * @param decimalSeparator the decimal separator to use instead of the locale's, or null
     * @param groupingSeparator the grouping separator to use instead of the locale's, or null
     * @return the number, as Short, Integer, Long, Float or Double for those type codes
     * @throws gParseException NO_NUMBER for blank text, INVALID_CHARACTER when something
     *         other than a number is found, OUT_OF_RANGE when the value does not fit
     */
    public static Number parse(String text, Locale locale, String decimalSeparator, String groupingSeparator,
            int type, boolean integerOnly) throws gParseException {
        if (text == null || text.trim().length() == 0)
            throw new gParseException(gParseException.NO_NUMBER, text, 0);
        if (locale == null)
            locale = Locale.getDefault();
        String s = text.trim();
        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        if (nf instanceof DecimalFormat) {
            DecimalFormat df = (DecimalFormat) nf;
            DecimalFormatSymbols sym = df.getDecimalFormatSymbols();
            if (decimalSeparator != null && decimalSeparator.length() > 0)
                sym.setDecimalSeparator(decimalSeparator.charAt(0));
            if (groupingSeparator != null && groupingSeparator.length() > 0)
                sym.setGroupingSeparator(groupingSeparator.charAt(0));
            df.setDecimalFormatSymbols(sym);
            df.setParseBigDecimal(true);
            // accept an exponent as in 1.5E3
            if (!integerOnly)
                s = s.replace('e', 'E');
        }
        nf.setParseIntegerOnly(integerOnly);
        ParsePosition pp = new ParsePosition(0);
        Number n = nf.parse(s, pp);
        if (n == null)
            throw new gParseException(gParseException.INVALID_CHARACTER, text, pp.getErrorIndex() < 0 ? 0 : pp.getErrorIndex());
        if (pp.getIndex() < s.length() && !integerOnly && s.charAt(pp.getIndex()) == 'E') {
            // DecimalFormat does not read exponents: read the rest as one
            try {
                int exp = Integer.parseInt(s.substring(pp.getIndex() + 1).replace("+", ""));
                n = new BigDecimal(n.toString()).scaleByPowerOfTen(exp);
                pp.setIndex(s.length());
            } catch (NumberFormatException nfe) {
                throw new gParseException(gParseException.INVALID_CHARACTER, text, pp.getIndex());
            }
        }
        if (pp.getIndex() < s.length())
            throw new gParseException(gParseException.INVALID_CHARACTER, text, pp.getIndex());
        BigDecimal bd = n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
        switch (type) {
        case TYPE_SHORT:
            return Short.valueOf((short) exact(bd, Short.MIN_VALUE, Short.MAX_VALUE, text));
        case TYPE_INTEGER:
            return Integer.valueOf((int) exact(bd, Integer.MIN_VALUE, Integer.MAX_VALUE, text));
        case TYPE_LONG:
            return Long.valueOf(exact(bd, Long.MIN_VALUE, Long.MAX_VALUE, text));
        case TYPE_FLOAT: {
            float f = bd.floatValue();
            if (Float.isInfinite(f))
                throw new gParseException(gParseException.OUT_OF_RANGE, text, 0);
            return Float.valueOf(f);
        }
        default: {
            double d = bd.doubleValue();
            if (Double.isInfinite(d))
                throw new gParseException(gParseException.OUT_OF_RANGE, text, 0);
            return Double.valueOf(d);
        }
        }
    }

    private static long exact(BigDecimal bd, long min, long max, String text) throws gParseException {
        try {
            long v = bd.longValueExact();
            if (v < min || v > max)
                throw new gParseException(gParseException.OUT_OF_RANGE, text, 0);
            return v;
        } catch (ArithmeticException ae) {
            throw new gParseException(bd.scale() > 0 && bd.stripTrailingZeros().scale() > 0
                    ? gParseException.INVALID_CHARACTER : gParseException.OUT_OF_RANGE, text, 0);
        }
    }

    /** Formats a float with all of its significant digits, in the locale's notation. */
    public static String formatFloat(Float f, Locale locale) throws gParseException {
        return formatExact(f, Float.toString(f.floatValue()), locale);
    }

    /** Formats a double with all of its significant digits, in the locale's notation. */
    public static String formatDouble(Double d, Locale locale) throws gParseException {
        return formatExact(d, Double.toString(d.doubleValue()), locale);
    }

    private static String formatExact(Number n, String javaText, Locale locale) throws gParseException {
        if (Double.isNaN(n.doubleValue()) || Double.isInfinite(n.doubleValue()))
            throw new gParseException(gParseException.OUT_OF_RANGE, javaText, 0);
        BigDecimal bd = new BigDecimal(javaText);
        NumberFormat nf = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(Math.max(1, bd.scale()));
        nf.setMaximumFractionDigits(Math.max(1, bd.scale()));
        return nf.format(bd);
    }
}
