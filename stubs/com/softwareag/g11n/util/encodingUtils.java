/*
 * Stand-in for the maker's globalization library (com.softwareag.g11n), which is not
 * published: own code, only the members the project calls.
 */
package com.softwareag.g11n.util;

import java.io.IOException;

/**
 * Converts between native text and its ASCII form, in which every character above 0x7E
 * is written as a <code>\\uXXXX</code> escape (the form of Java properties files).
 */
public class encodingUtils {

    /** Replaces the \\uXXXX escapes with the characters; a broken escape is an IOException. */
    public static String ascii2native(String s) throws IOException {
        if (s == null || s.indexOf("\\u") < 0)
            return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'u') {
                int j = i + 1;
                while (j < s.length() && s.charAt(j) == 'u')
                    j++;
                if (j + 4 > s.length())
                    throw new IOException("Malformed \\uXXXX escape at " + i);
                try {
                    sb.append((char) Integer.parseInt(s.substring(j, j + 4), 16));
                } catch (NumberFormatException nfe) {
                    throw new IOException("Malformed \\uXXXX escape at " + i);
                }
                i = j + 3;
            } else
                sb.append(c);
        }
        return sb.toString();
    }

    /** Writes each character outside printable ASCII as a \\uXXXX escape. */
    public static String native2ascii(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 0x7e) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++)
                    sb.append('0');
                sb.append(hex);
            } else
                sb.append(c);
        }
        return sb.toString();
    }
}
