package com.wm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class ListsTest {

    /** A list made with no room, as for an empty decoded list, still takes elements. */
    @Test
    public void emptyListGrows() {
        // With room for zero elements, the list must still grow on the first add; doubling zero
        // room would leave zero.
        List l = new List(0);
        l.addElement("a");
        l.addElement("b");
        assertEquals("{a, b}", l.toString());
    }

    /** The last element of an empty enumeration is null and nothing more is left. */
    @Test
    public void lastOfEmptyEnumeration() {
        ScrollableEnumeration e = new ScrollableEnumeration(new Vector().elements());
        // On an empty enumeration lastElement returns null and leaves nothing to enumerate.
        assertNull(e.lastElement());
        assertFalse(e.hasMoreElements());
    }
}
