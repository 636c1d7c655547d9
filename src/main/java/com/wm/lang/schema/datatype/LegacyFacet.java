package com.wm.lang.schema.datatype;

import com.wm.xsd.graph.XSNode;

/**
 * One facet of a version 1 datatype, as a leaf of the XSD component graph:
 * the facet key and its value (a String, or a String[] for enumeration and
 * pattern).
 */
public class LegacyFacet implements XSNode
{
    private final String _name;

    private final Object _value;

    public LegacyFacet(String name, Object value)
    {
        _name = name;
        // The value is kept as given, so a String[] stays shared with the caller.
        _value = value;
    }

    public String getName()
    {
        return _name;
    }

    public Object getValue()
    {
        return _value;
    }

    /**
     * A facet is a leaf of the graph and has no edges to follow.
     */
    public boolean isTerminal()
    {
        return true;
    }
}
