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

    /**
     * Selects which nodes pass, by a mode the filter defines.
     */
    public void setFilterMode(int filterMode);
}
