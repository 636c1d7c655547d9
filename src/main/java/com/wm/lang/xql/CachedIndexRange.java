/*
 * A subscript argument selecting result indices from start to end inclusive, where a negative
 * bound counts back from the result size.
 */
package com.wm.lang.xql;

class CachedIndexRange implements SubscriptArgument {

    int start, end;

    CachedIndexRange(int p1, int p2) {
        start = p1;
        end = p2;
    }

    /**
     * Clamps both bounds to the input and skips indices at or below prevMaxIndex, so overlapping
     * ranges never add an index twice; returns the new highest index. Example: size 5, start -3,
     * end 10, prevMaxIndex 2 gives start 2, raised to 3, and end 4, so 3 and 4 are added and 4 is
     * returned.
     */
    public int addToResults(int prevMaxIndex, ResultSet oIn, ResultSet oOut) {
        int s = oIn.getSize();
        int safeStart = (start >= 0 ? start : (start + s));
        int safeEnd = (end >= 0 ? end : (end + s));
        if (safeStart < 0) safeStart = 0;
        if (safeStart <= prevMaxIndex) safeStart = prevMaxIndex + 1;
        if (safeEnd >= s) safeEnd = s - 1;
        if (safeStart <= safeEnd) {
            for (int i = safeStart; i <= safeEnd; i++) {
                oOut.addValue(oIn, i);
            }
            prevMaxIndex = safeEnd;
        }
        return (prevMaxIndex);
    }

    public boolean getBoolean(ResultSet oIn) {
        int s = oIn.getSize();
        int safeStart = (start >= 0 ? start : (start + s));
        int safeEnd = (end >= 0 ? end : (end + s));
        return (safeStart <= safeEnd && safeStart < s && safeEnd >= 0);
    }

    public int getFirstIndex() {
        return (start);
    }

    public String toXmlString() {
        return ("<range><start>" + start + "</start><end>" + end + "</end></range>\n");
    }

    public String toXqlString() {
        return (start + " $to$ " + end);
    }
}
