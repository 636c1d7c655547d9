package com.wm.lang.ns;

/**
 * Picks the namespace nodes a browser or a query shows.
 */
public interface NamespaceFilter
{
    /**
     * True if the node passes the filter.
     */
    public boolean isIncluded(Object node);
}
