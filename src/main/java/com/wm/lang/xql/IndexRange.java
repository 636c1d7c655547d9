/*
 * Holds an inclusive subscript range whose negative bounds count back from the end of the left
 * result set, so -1 means its last entry; it copies the selected entries into results and tests
 * whether anything is selected.
 */
package com.wm.lang.xql;

class IndexRange
implements SubscriptArgument {

    int start,end;

    IndexRange (int start, int end) {
        this.start = start;
        this.end = end;
    }

    
    /**
     * index is the last left-set position already added, so the range starts after it, is clipped
     * to the set, and the new last position is returned. Example: size 5, range 1 to -1 and index
     * -1 add 1 to 4 and return 4.
     */
    @Override
    public int addToResults (int index, ResultSet leftSet, ResultSet results) {
        int leftSetSize = leftSet.getSize();
        int startIndex = (start >= 0) ? start : start + leftSetSize;
        int endIndex = (end >= 0) ? end : end + leftSetSize;

        if (startIndex < 0) startIndex = 0;
        if (startIndex <= index) startIndex = index + 1;
        if (endIndex >= leftSetSize) endIndex = leftSetSize-1;

        if (startIndex <= endIndex) {
            for (int i = startIndex; i <= endIndex; i++) {
                results.addValue(leftSet, i);
            }
            index = endIndex;
        }
        return index;
    }

    /**
     * True when the resolved range is non-empty and overlaps 0..size-1; nothing is clamped here.
     */
    @Override
    public boolean getBoolean  (ResultSet leftSet) {
        int leftSetSize = leftSet.getSize();
        int startIndex = (start >= 0) ? start : start + leftSetSize;
        int endIndex = (end >= 0) ? end : end + leftSetSize;
        return
            (startIndex <= endIndex) &&
            (startIndex < leftSetSize) &&
            (endIndex >= 0) ;
    }


    @Override
    public int getFirstIndex () { return start; }

    @Override
    public String toXmlString () {
        return "<range><start>" + start + "</start><end>" + end + "</end></range>\n";
    }

    @Override
    public String toXqlString () {
        return start + " $to$ " + end;
    }

}
