package com.wm.util.sort;

/**
 * An item that QuickSort can order.
 */
public interface Sortable {

    /**
     * Compare this item with another one.
     *
     * @param compareTo the other item
     * @param reverse   true for a descending order
     * @param column    the column (or key) to compare by, when the item has several
     * @return a negative number, zero or a positive number as this item sorts
     *         before, with or after the other one
     */
    public int compare(Sortable compareTo, boolean reverse, int column);
}
