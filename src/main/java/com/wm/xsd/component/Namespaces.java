package com.wm.xsd.component;

import com.wm.util.Name;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Namespace URIs with the prefixes they are written with. A prefix is
 * unique: a prefix already taken by another namespace gets a number
 * appended. The XML Schema namespace is always written with "xsd".
 */
public class Namespaces implements Cloneable
{
    static final Name XML_SCHEMA = Name.create("http://www.w3.org/2001/XMLSchema");

    static final Name XSD_PREFIX = Name.create("xsd");

    /**
     * Insertion order is kept, so iteration and toString follow the order namespaces were added.
     */
    private LinkedHashMap<Name, Name> _prefixes = new LinkedHashMap<Name, Name>();

    Namespaces()
    {
        // This is preset so XML Schema holds "xsd"; any other namespace asking for "xsd" gets
        // "xsd1".
        _prefixes.put(XML_SCHEMA, XSD_PREFIX);
    }

    /**
     * Maps the namespace to the prefix, or to the prefix with a number
     * appended if another namespace has it. Returns the prefix given before.
     */
    public Name put(Name namespace, Name prefix)
    {
        // A null namespace or prefix is ignored, and nothing is stored.
        if (namespace == null || prefix == null) {
            return null;
        }
        Name unique = prefix;
        int n = 1;
        // A number is appended, counting up from 1, until no other namespace holds the candidate.
        // If "ns" is taken, the candidate becomes "ns1", then "ns2".
        while (isTakenByOther(unique, namespace)) {
            unique = Name.create(prefix.toString() + n++);
        }
        // This returns the namespace's previous prefix, not the one now stored, which may carry a
        // number.
        return _prefixes.put(namespace, unique);
    }

    private boolean isTakenByOther(Name prefix, Name namespace)
    {
        for (Map.Entry<Name, Name> e : _prefixes.entrySet()) {
            // The namespace's own entry does not count, so putting a namespace again keeps its
            // prefix.
            if (prefix.equals(e.getValue()) && !namespace.equals(e.getKey())) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(Name namespace)
    {
        return namespace != null && _prefixes.containsKey(namespace);
    }

    public Name getPrefix(Name namespace)
    {
        return namespace == null ? null : _prefixes.get(namespace);
    }

    public Name remove(Name namespace)
    {
        return _prefixes.remove(namespace);
    }

    public Object clone()
    {
        try {
            Namespaces copy = (Namespaces)super.clone();
            // The map is copied so that putting into or removing from the clone leaves the
            // original unchanged; the Name objects themselves are shared.
            copy._prefixes = new LinkedHashMap<Name, Name>(_prefixes);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString()
    {
        return _prefixes.toString();
    }
}
