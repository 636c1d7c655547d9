/*
 * Checks QuickSort on Sortable items and on Strings. sort orders the array it is given and returns
 * that same array, and the constructor's reverse flag leaves descending order to the items'
 * compare method.
 */
package com.wm.util.sort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class QuickSortTest {

    static class Item implements Sortable {
        final int v;
        Item(int v) { this.v = v; }
        /**
         * The reverse flag is applied here by negating the natural comparison; the column argument
         * is ignored.
         */
        public int compare(Sortable o, boolean reverse, int column) {
            int r = Integer.compare(v, ((Item) o).v);
            return reverse ? -r : r;
        }
    }

    /** The array is sorted in place and handed back with its own runtime type. */
    @Test
    public void sortsInPlaceKeepingType() {
        Item[] items = new Item[50];
        for (int i = 0; i < items.length; i++)
            items[i] = new Item((i * 37) % 50);
        Item[] sorted = (Item[]) QuickSort.sort(items);
        assertSame(items, sorted);
        for (int i = 0; i < sorted.length; i++)
            assertEquals(i, sorted[i].v);

        String[] s = { "pear", "Apple", "fig", "apple" };
        assertSame(s, QuickSort.sort(s));
        // The expected order matches String.compareTo, where uppercase 'A' sorts before lowercase
        // 'a'.
        assertArrayEquals(new String[] { "Apple", "apple", "fig", "pear" }, s);
    }

    /** The reverse flag is passed to the items, which apply it. */
    @Test
    public void reverseIsTheItemsBusiness() {
        Item[] items = { new Item(2), new Item(9), new Item(4) };
        new QuickSort(items, true, 0);
        assertEquals(9, items[0].v);
        assertEquals(2, items[2].v);
    }
}
