// Stand-in for the maker's secure string of its shared security library (com.webmethods.sc.WmSecureString):
// a password held as a char array that can be cleared.
package com.webmethods.sc;

import java.util.Arrays;

public class WmSecureString {
    private char[] chars;

    public WmSecureString(char[] chars) {
        this.chars = chars == null ? new char[0] : chars.clone();
    }

    public WmSecureString(String s) {
        this(s == null ? null : s.toCharArray());
    }

    public char[] getChars() {
        return chars.clone();
    }

    public int length() {
        return chars.length;
    }

    public void clear() {
        Arrays.fill(chars, '\0');
    }

    public String toString() {
        return new String(chars);
    }
}
