// Stand-in for the maker's secure string of its shared security library (com.webmethods.sc.WmSecureString):
// a password held as a char array that can be cleared.
package com.webmethods.sc;


public class WmSecureString {
    private char[] chars;

    public WmSecureString(char[] chars) {
        this.chars = chars == null ? new char[0] : chars.clone();
    }

    public char[] getChars() {
        return chars.clone();
    }
}
