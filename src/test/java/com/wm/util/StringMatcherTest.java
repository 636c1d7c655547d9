package com.wm.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringMatcherTest {

    /** A literal after '*' that occurs twice matches at the later place when the first fails. */
    @Test
    public void laterOccurrence() {
        // The first ".txt" leaves ".txt" over, so the '*' must stretch to "a.txt" and match at the
        // second one.
        assertTrue(new StringMatcher("*.txt").match("a.txt.txt"));
        // At the first ".tx", '?' takes the '.' and "txt" is left over. The match must move to
        // ".txt", with '?' taking 't'.
        assertTrue(new StringMatcher("*.tx?").match("a.tx.txt"));
    }

    /** Ignore-case holds for plain and wildcard patterns. */
    @Test
    public void ignoreCase() {
        StringMatcher plain = new StringMatcher("ABC"), wild = new StringMatcher("*.TXT");
        // Ignore-case is set after construction and must still apply to both kinds of pattern.
        plain.setIgnoreCase(true);
        wild.setIgnoreCase(true);
        assertTrue(plain.match("abc"));
        assertTrue(wild.match("a.txt"));
    }
}
