package com.wm.util.sort;

/*
 * Wrapper class so a String can be sorted too.
 *
 */
class SString implements Sortable {
    String val;

    SString(String val) {
	this.val = val;
    }

    public String getValue() { return val; }

    /*
     * Compare itself with another SString. The reverse flag and the column
     * are not used; anything that is not an SString compares as equal.
     */
    public int compare(Sortable compareTo, boolean reverse, int column) {
        // Ordering follows String.compareTo, which is case-sensitive and compares char values; a
        // null val here would throw NullPointerException.
        if (compareTo instanceof SString)
            return val.compareTo(((SString)compareTo).getValue());
        return 0;
    }
}
