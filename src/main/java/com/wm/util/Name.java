package com.wm.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An interned name, such as an XML local name, prefix or namespace URI. {@link #create} returns
 * one object for each string, so names are compared with <code>==</code>.
 */
public final class Name implements Serializable {

    static final long serialVersionUID = 3071468532964853712L;

    /** All names ever created; entries are never removed. */
    private static final ConcurrentHashMap<String, Name> names =
        new ConcurrentHashMap<String, Name>(10000, 0.75f, 1);

    private String _name;

    private Name(String name) {
        _name = name;
    }

    /**
     * Returns the one Name for this string.
     * @return null when s is null
     */
    public static Name create(String s) {
        if (s == null)
            return null;
        // Try a plain get first, so an existing name costs no new object.
        Name n = names.get(s);
        if (n == null) {
            n = new Name(s);
            // When two threads create the same string at once, putIfAbsent keeps the first one and
            // both return it, so == still holds.
            Name cached = names.putIfAbsent(s, n);
            if (cached != null)
                n = cached;
        }
        return n;
    }

    /**
     * Interns the string value of this name, so that the text itself can be compared by
     * reference too (NamespaceDecl does this for namespace URIs).
     */
    public void internValue() {
        // The text stays equal, so hashCode and the entry in names are unaffected.
        _name = _name.intern();
    }

    public String toString() {
        return _name;
    }

    /**
     * Hashed by text. Since create makes one object per string, identity and text agree.
     */
    public int hashCode() {
        return _name.hashCode();
    }

    /** A deserialized name is replaced by the interned one, so == still holds. */
    private Object readResolve() throws ObjectStreamException {
        return create(_name);
    }
}
