package com.wm.lang.schema.datatypev2;

import java.math.BigDecimal;

/**
 * Static helpers of the datatypes: whitespace handling and lexical checks.
 */
public class DTUtil implements Datatype2Keys
{
    private DTUtil()
    {
    }

    /**
     * Applies the whiteSpace facet: WS_PRESERVE leaves the string,
     * WS_REPLACE turns each tab, line feed and carriage return into a space,
     * WS_COLLAPSE also trims and joins runs of spaces into one.
     */
    public static String handleWhiteSpace(String s, int ws)
    {
        if (s == null) {
            return null;
        }
        // Any ws value other than WS_REPLACE or WS_COLLAPSE leaves the string as it is.
        switch (ws) {
        case WS_REPLACE:
            return replace(s);
        case WS_COLLAPSE:
            return collapse(s);
        default:
            return s;
        }
    }

    static String replace(String s)
    {
        // Each whitespace character becomes exactly one space, so the length is kept: "a\t\nb"
        // becomes "a  b".
        return s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * Leading whitespace is dropped because the flag is set only once text has been written.
     * Trailing whitespace is dropped because a space is written only before the next character.
     * For example, " \ta \n b  " becomes "a b".
     */
    static String collapse(String s)
    {
        StringBuilder sb = new StringBuilder(s.length());
        boolean space = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                space = sb.length() > 0;
            } else {
                if (space) {
                    sb.append(' ');
                    space = false;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Removes all whitespace characters.
     */
    public static String squeeze(String s)
    {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * True if the text holds nothing but whitespace (or is empty).
     */
    public static boolean containsSpace(String s)
    {
        // A null string counts as all whitespace.
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                return false;
            }
        }
        return true;
    }

    /**
     * True for an integer lexical form whose value is 0 or more.
     */
    public static boolean isNonNegInteger(String s)
    {
        String digits = unsignedDigits(s, true);
        return digits != null;
    }

    /**
     * True for an integer lexical form whose value is 1 or more.
     */
    public static boolean isPosInteger(String s)
    {
        String digits = unsignedDigits(s, true);
        if (digits == null) {
            return false;
        }
        // Any digit other than '0' makes the value at least 1, so "000" fails and "+007" passes.
        for (int i = 0; i < digits.length(); i++) {
            if (digits.charAt(i) != '0') {
                return true;
            }
        }
        return false;
    }

    /**
     * The input is trimmed with String.trim, and then one leading '+' is allowed but never '-', so
     * "-0" fails. A lone "+" leaves nothing and fails. Character.isDigit also accepts non-ASCII
     * digits.
     */
    private static String unsignedDigits(String s, boolean allowPlus)
    {
        if (s == null) {
            return null;
        }
        s = s.trim();
        if (allowPlus && s.startsWith("+")) {
            s = s.substring(1);
        }
        if (s.length() == 0) {
            return null;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return null;
            }
        }
        return s;
    }

    /**
     * The number of significant digits of a decimal (the totalDigits facet):
     * leading zeros and trailing zeros of the fraction do not count.
     */
    public static int getDigitCount(BigDecimal value)
    {
        if (value == null) {
            return 0;
        }
        // Zero counts as one digit.
        if (value.signum() == 0) {
            return 1;
        }
        // For example, 0.00120 becomes "0.0012" and counts 2. 1200 prints as "1200" and counts 4,
        // so trailing zeros of the integer part still count.
        String plain = value.abs().stripTrailingZeros().toPlainString();
        int count = 0;
        boolean leading = true;
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            if (c == '.') {
                continue;
            }
            if (leading && c == '0') {
                continue;
            }
            leading = false;
            count++;
        }
        return count;
    }
}
