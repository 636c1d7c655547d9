/*
 * Checks that RepoJNDINameParser splits a path into parts and rejoins them, and that
 * RepoCompoundKey separates context from key. RepoCompoundKey gives [0] to each part that has no
 * index.
 */
package com.wm.app.repov4.util;

import static org.junit.Assert.*;

import javax.naming.Name;

import org.junit.Test;

/** Paths split at "/" keep their array index; a trailing "/" leaves an empty last part. */
public class RepoJNDINameParserTest {

    @Test
    public void splitsAndRejoinsPaths() throws Exception {
        Name n = new RepoJNDINameParser().parse("a/b[2]/c");
        assertEquals(3, n.size());
        assertEquals("b[2]", n.get(1));
        n.remove(2);
        assertEquals("a/b[2]", n.toString());

        Name dir = new RepoJNDINameParser().parse("x/");
        assertEquals(2, dir.size());
        assertEquals("", dir.get(1));

        // With a trailing slash every part is context, so there is no entry key; the full key
        // gives each part [0].
        RepoCompoundKey key = new RepoCompoundKey("x/y/");
        assertNull(key.getKey());
        assertEquals("x[0]/y[0]", key.getFullKey());
    }

    @Test
    public void resetKeyToAShorterContextKeepsTheEntry() throws Exception {
        RepoCompoundKey key = new RepoCompoundKey("r/a/b/c");
        // The context r/a/x shares r/a with the key, so r/a becomes the context and b/c the key;
        // the full key is unchanged.
        key.resetKey(new RepoCompoundKey("r/a/x"));
        assertEquals("r[0]/a[0]", key.getCtxKey());
        assertEquals("b[0]/c[0]", key.getKey());
        assertEquals("r[0]/a[0]/b[0]/c[0]", key.getFullKey());
    }
}
