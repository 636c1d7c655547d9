package com.wm.util.sort;

/**
 * Sorts arrays of Sortable items (or Strings) in place with a quick sort.
 * The array given is the array returned, so it keeps its runtime type and
 * callers may cast the result back, e.g. to NSNode[].
 */
public class QuickSort {

    Sortable[] items;
    boolean reverse;
    int column;

    public QuickSort(Sortable[] items) {
        this(items, false, 0);
    }

    public QuickSort(Sortable[] items, boolean reverse, int column) {
        this.items = items;
        this.reverse = reverse;
        this.column = column;
        // Null or fewer than two items need no sorting; the array comes back as given.
        if (items != null && items.length > 1)
            sort(0, items.length - 1);
    }

    /** The sorted items: the array given to the constructor. */
    public Sortable[] getItems() {
        return items;
    }

    /** Sorts the array in place and returns it. */
    public static Sortable[] sort(Sortable[] items) {
        return new QuickSort(items).getItems();
    }

    /** Sorts the strings in place (String.compareTo order) and returns the array. */
    public static String[] sort(String[] s) {
        if (s == null)
            return null;
        // The strings are wrapped so the Sortable sort can run, then copied back so that the
        // caller's own array ends up sorted.
        SString[] ss = new SString[s.length];
        for (int i = 0; i < s.length; i++)
            ss[i] = new SString(s[i]);
        sort(ss);
        for (int i = 0; i < s.length; i++)
            s[i] = ss[i].getValue();
        return s;
    }

    private int cmp(Sortable a, Sortable b) {
        // the items apply the reverse flag themselves
        return a.compare(b, reverse, column);
    }

    /**
     * Hoare partition around the middle item; equal items may change order, so the sort is not
     * stable.
     */
    private void sort(int lo, int hi) {
        while (lo < hi) {
            // Shifting with >>> 1 halves correctly even when lo + hi passes Integer.MAX_VALUE.
            Sortable pivot = items[(lo + hi) >>> 1];
            int i = lo, j = hi;
            // The scans stop at items equal to the pivot, which keeps them inside lo..hi and
            // splits runs of equal items evenly.
            while (i <= j) {
                while (cmp(items[i], pivot) < 0) i++;
                while (cmp(items[j], pivot) > 0) j--;
                if (i <= j) {
                    Sortable t = items[i];
                    items[i] = items[j];
                    items[j] = t;
                    // Both indexes move past the swapped pair, so each pass makes progress even
                    // when both items equal the pivot.
                    i++;
                    j--;
                }
            }
            // recurse into the smaller half, loop over the larger one
            if (j - lo < hi - i) {
                // The stack stays about log2(n) deep: about 20 levels for a million items.
                sort(lo, j);
                lo = i;
            } else {
                sort(i, hi);
                hi = j;
            }
        }
    }
}
