package com.wm.lang.ns;

/**
 * A reference from one namespace node to another: the name of the node
 * referred to and, where the reference comes from a field, the path of that
 * field (null otherwise).
 */
public class NSReference
{
    /**
     * Shared zero-length array for nodes without references.
     */
    public static final NSReference[] REFERENCE_NONE = new NSReference[0];

    private final NSName _reference;

    private final String _path;

    public NSReference(NSName reference, String path)
    {
        _reference = reference;
        _path = path;
    }

    public NSName getReference()
    {
        return _reference;
    }

    public String getPath()
    {
        return _path;
    }

    public String toString()
    {
        // A reference with a path prints as the reference followed by the path in parentheses; a
        // null reference prints "null".
        return _path == null ? String.valueOf(_reference) : _reference + " (" + _path + ")";
    }
}
