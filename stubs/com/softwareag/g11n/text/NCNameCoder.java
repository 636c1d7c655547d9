/*
 * Stand-in for the maker's globalization library (com.softwareag.g11n), which is not
 * published: own code, only the members the project calls.
 */
package com.softwareag.g11n.text;

/**
 * Encodes names into XML NCNames and back. A character that an NCName cannot hold at its
 * place is written as <code>_xHHHH_</code> (its UTF-16 code in hex; a supplementary
 * character as <code>_xHHHHHH_</code>); an underscore that would be read as the start of
 * such an escape is itself escaped as <code>_x005F_</code>. decode reverses this.
 * <p>
 * encode/validate follow the XML 1.0 NCName rules for a whole name; encodeLocalPart and
 * validateLocalPart apply the same rules to the local part of a qualified name.
 */
public class NCNameCoder {

    public static boolean validate(String name) {
        if (name == null || name.length() == 0)
            return false;
        for (int i = 0; i < name.length(); ) {
            int c = name.codePointAt(i);
            if (i == 0 ? !isNameStart(c) : !isNameChar(c))
                return false;
            i += Character.charCount(c);
        }
        return true;
    }

    public static boolean validateLocalPart(String name) {
        return validate(name);
    }

    public static String encode(String name) {
        if (name == null || name.length() == 0)
            return name;
        StringBuilder sb = new StringBuilder(name.length() + 8);
        for (int i = 0; i < name.length(); ) {
            int c = name.codePointAt(i);
            boolean ok = sb.length() == 0 ? isNameStart(c) : isNameChar(c);
            if (c == '_' && escapeLength(name, i) > 0)
                ok = false;
            if (ok)
                sb.appendCodePoint(c);
            else {
                String hex = Integer.toHexString(c).toUpperCase();
                while (hex.length() < 4)
                    hex = "0" + hex;
                if (hex.length() == 5)
                    hex = "0" + hex;
                sb.append("_x").append(hex).append('_');
            }
            i += Character.charCount(c);
        }
        return sb.toString();
    }

    public static String encodeLocalPart(String name) {
        return encode(name);
    }

    public static String decode(String name) {
        if (name == null || name.indexOf("_x") < 0)
            return name;
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); ) {
            int len = escapeLength(name, i);
            if (len > 0) {
                sb.appendCodePoint(Integer.parseInt(name.substring(i + 2, i + len - 1), 16));
                i += len;
            } else
                sb.append(name.charAt(i++));
        }
        return sb.toString();
    }

    /** Length of an _xHHHH_ or _xHHHHHH_ escape at i, or 0. */
    private static int escapeLength(String s, int i) {
        if (i + 6 >= s.length() || s.charAt(i) != '_' || s.charAt(i + 1) != 'x')
            return 0;
        int[] sizes = { 4, 6 };
        for (int k = 0; k < sizes.length; k++) {
            int end = i + 2 + sizes[k];
            if (end < s.length() && s.charAt(end) == '_' && hex(s, i + 2, end))
                return sizes[k] + 3;
        }
        return 0;
    }

    private static boolean hex(String s, int from, int to) {
        for (int i = from; i < to; i++)
            if (Character.digit(s.charAt(i), 16) < 0)
                return false;
        return true;
    }

    static boolean isNameStart(int c) {
        return (c >= 'A' && c <= 'Z') || c == '_' || (c >= 'a' && c <= 'z')
            || (c >= 0xC0 && c <= 0xD6) || (c >= 0xD8 && c <= 0xF6) || (c >= 0xF8 && c <= 0x2FF)
            || (c >= 0x370 && c <= 0x37D) || (c >= 0x37F && c <= 0x1FFF) || (c >= 0x200C && c <= 0x200D)
            || (c >= 0x2070 && c <= 0x218F) || (c >= 0x2C00 && c <= 0x2FEF) || (c >= 0x3001 && c <= 0xD7FF)
            || (c >= 0xF900 && c <= 0xFDCF) || (c >= 0xFDF0 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0xEFFFF);
    }

    static boolean isNameChar(int c) {
        return isNameStart(c) || c == '-' || c == '.' || (c >= '0' && c <= '9') || c == 0xB7
            || (c >= 0x300 && c <= 0x36F) || (c >= 0x203F && c <= 0x2040);
    }
}
