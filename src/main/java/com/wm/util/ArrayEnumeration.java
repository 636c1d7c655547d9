/*
 * Enumerates an array's elements in index order and treats a null array as empty. Once the
 * elements are used up, nextElement returns null rather than throwing.
 */
package com.wm.util;

import java.util.Enumeration;

public class ArrayEnumeration implements Enumeration
{
    Object []ary;
    int      max_index;
    int      index;
    
    public ArrayEnumeration(Object []ary) 
    {
        this.ary = ary;
        max_index = (ary == null) ? 0 : ary.length;
        index = 0;
    }
    
    public final boolean hasMoreElements()
    {
        return index < max_index;
    }
    
    public final Object nextElement()
    {
        return hasMoreElements() ? ary[index++] : null;
    }
}
