/*
 * Walks a BooleanList from index 0 upward, boxing each value; count is the next index, advanced by
 * nextElement.
 */
package com.wm.util;

import java.util.Enumeration;

class BooleanListEnumerator implements Enumeration
{
    // Class Data
    BooleanList v;
    int count = 0;

    // Class Methods
    public BooleanListEnumerator(BooleanList elements) {
        v = elements;
    }

    public boolean hasMoreElements() {
        return count < v.size();
    }
    public Object nextElement() {
        return new Boolean(v.booleanAt(count++));
    }
} // BooleanListEnumerator ()
