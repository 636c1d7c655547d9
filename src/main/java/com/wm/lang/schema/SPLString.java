/*
 * Wraps a string so a sort can order values without regard to case.
 */
package com.wm.lang.schema;

import com.wm.util.sort.Sortable;

class SPLString implements Sortable {
    String _value;
    SPLString(String value) {
        _value = value;
    }
    String getValue() {
        return _value;
    }
    
    /**
     * Compares lowercased values; reverse and column are ignored, and a non-SPLString counts as
     * equal.
     */
    public int compare(Sortable compareTo, boolean reverse, int column) {
        if (compareTo instanceof SPLString)
            return _value.toLowerCase().compareTo(((SPLString) compareTo).getValue().toLowerCase());
        else return 0;
    }
}
