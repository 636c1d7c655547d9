package com.wm.lang.schema.util;

import java.util.Hashtable;

/**
 * An object that knows the key it is stored under in a CodableHashtable
 * and adds itself to the table when the table is decoded.
 */
public interface Entry
{
    /**
     * Called with the decoded table; the entry puts itself into it under its own key.
     */
    public void addTo(Hashtable ht);
}
