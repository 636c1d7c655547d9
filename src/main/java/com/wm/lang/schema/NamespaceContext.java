package com.wm.lang.schema;

import java.util.HashMap;
import java.util.Map;

/**
 * The namespace declarations in scope at one level of a document: prefix to
 * URI, falling back to the enclosing context.
 */
public class NamespaceContext
{
    private final NamespaceContext _parent;

    private final Map<String, String> _prefixToURI = new HashMap<String, String>();

    public NamespaceContext(NamespaceContext parent, boolean isRoot)
    {
        _parent = parent;
    }

    public void addNamespace(String uri, String prefix)
    {
        // A second declaration of the same prefix at this level replaces the first.
        _prefixToURI.put(prefix, uri);
    }

    /**
     * The URI bound to the prefix here or in an enclosing context, or null.
     */
    public String getNamespaceURI(String prefix)
    {
        String uri = _prefixToURI.get(prefix);
        // Inner bindings shadow outer ones; the parent chain is searched only when this level has
        // none.
        if (uri == null && _parent != null) {
            uri = _parent.getNamespaceURI(prefix);
        }
        return uri;
    }
}
