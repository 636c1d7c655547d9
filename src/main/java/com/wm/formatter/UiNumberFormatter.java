package com.wm.formatter;

import com.softwareag.g11n.text.NumberUtils;
import com.softwareag.g11n.text.gParseException;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Convenience class for number formatting. A null Number is formatted
 * as the empty String. If the object
 * passed is of type String, then it is returned and no formatting goes on.
 * Instances of Number are converted with the standard java.text.NumberFormat,
 * locale is passed to it as is.
 *
 * Bytes are formatted as hexadecimal values, e.g. 0x04.
 *
 */
public final class UiNumberFormatter extends UiFormatter {
    /**
     * value for Byte
     */
    public static final int BYTE       = 1;

    /**
     * value for short
     */
    public static final int SHORT      = 2;

    /**
     * value for integer
     */
    public static final int INTEGER    = 3;

    /**
     * value for LOng
     */
    public static final int LONG       = 4;

    /**
     * value for Float
     */
    public static final int FLOAT      = 5;

    /**
     * value for Double
     */
    public static final int DOUBLE     = 6;
    /**
     * Coarse groupings of the public type codes; BYTE_TYPE and BYTE share the value 1 but belong
     * to different sets.
     */
    public static final int BYTE_TYPE     = 1;
    public static final int INTEGER_TYPE  = 2;
    public static final int FLOATING_TYPE = 3;
    private int              metatype;
    private Locale           locale;

    /**
     * Only the metatype is kept; dType itself is not stored.
     */
    private UiNumberFormatter(int dType, Locale aLocale, int mType) {
        metatype = mType;
        locale = aLocale;
    }

    /**
     * Static creator methods
     *
     * @param dType
     * @param aLocale
     * @return
     */
    public static UiFormatter getInstance(int dType, Locale aLocale) {
        int mType = 0;
        switch (dType) {
        case BYTE:
            mType = BYTE_TYPE;
            break;
        case SHORT:
        case INTEGER:
        case LONG:
            mType = INTEGER_TYPE;
            break;
        case FLOAT:
        case DOUBLE:
            mType = FLOATING_TYPE;
            break;
        default:
            throw new IllegalArgumentException();
        }
        return new UiNumberFormatter(dType, aLocale, mType);
    }

    /**
     * Object will be either an instance of String or of Number.
     * The exception message is irrelevant, just a convenience symbol
     * is being used here.
     *
     * @param o
     * @return
     * @throws java.text.ParseException
     */
    public String format(Object o) throws ParseException {
        // Null is rejected here although format(Number) returns an empty string for null.
        if (o==null){
            throw new ParseException("", 0);
        }
        
        // Strings pass through unchanged and are not validated as numbers.
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof Number) {
            return format((Number) o);
        }
        throw new ParseException("", 0);
    }

    // formats a byte value
    private String specialByteFormat(Number n) {
        StringBuffer hexString = new StringBuffer();
        boolean      sign      = false;
        byte         b         = n.byteValue();
        // Negative bytes are shown as a minus sign plus their magnitude; for example -1 becomes
        // "-0x01" and -128 becomes "-0x80".
        if ((b & 0x80) == 0x80) {
            hexString.append(Integer.toHexString(0 - b).toUpperCase());
            sign = true;
        } else {
            hexString.append(Integer.toHexString(b).toUpperCase());
        }
        // Pads to two hex digits, so 4 becomes "0x04".
        while (hexString.length() < 2) {
            hexString.insert(0, '0');
        }
        hexString.insert(0, "0x");
        if (sign) {
            hexString.insert(0, '-');
        }
        return hexString.toString();
    }

    public String format(Number n) throws ParseException {
        if (n == null) {
            return "";
        }

        // Grouping is off, so 12345 prints without separators in every locale.
        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        nf.setGroupingUsed(false);

        //special handling for byte
        if (metatype == BYTE_TYPE) {
            // Any Number is narrowed with byteValue, so 300 prints as "0x2C".
            return specialByteFormat(n);
        }

        //special handling for real types
        if (metatype == FLOATING_TYPE) {
            nf.setMinimumFractionDigits(1);

            //use hightest possible precision for float and double
            if (n instanceof Float) {
                // If the higher precision helper fails, the exception is swallowed and the
                // NumberFormat path below is used.
                try {
                    return NumberUtils.formatFloat((Float) n, locale);
                } catch (gParseException gPE) {  }                

            } else if (n instanceof Double) {
                try {
                    return NumberUtils.formatDouble((Double) n, locale);
                } catch (gParseException gPE) {  }
            }

            // Reached for Float or Double after a failure, and for other Number subclasses such as
            // BigDecimal.
            nf.setParseIntegerOnly(false);
            return nf.format(n);
        }

        //finally, an integer type
        nf.setMinimumFractionDigits(0);
        nf.setParseIntegerOnly(true);
        nf.setMaximumFractionDigits(0);

        // Fractions are truncated by longValue, not rounded, so 2.9 prints as 2.
        long l = n.longValue();
        return nf.format(l);
    }
}
