package com.wm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.wm.data.IDataFactory;

public class NamesTest {

    /** QNames are interned, so equal names are the same object. */
    @Test
    public void qnamesIntern() {
        QName a = QName.create("urn:x", "item");
        assertSame(a, QName.create("urn:x", "item"));
        assertNotSame(a, QName.create("urn:y", "item"));
        assertEquals("item", a.getNCName());
    }

    /** Names that XML cannot hold are encoded into valid NCNames and decoded back. */
    @Test
    public void ncNames() {
        String enc = NCName.encode("1st name:x");
        // A leading digit, a space and a colon cannot appear in an NCName, so each becomes _xHHHH_
        // with its code: '1' is 0x31, ' ' is 0x20, ':' is 0x3A.
        assertEquals("_x0031_st_x0020_name_x003A_x", enc);
        assertTrue(NCName.validate(enc));
        assertEquals("1st name:x", NCName.decode(enc));
        // An existing "_x" gets its underscore escaped as _x005F_, so decode does not turn
        // "_x0020_" into a space.
        assertEquals("a_x005F_x0020_b", NCName.encode("a_x0020_b"));
        assertEquals("a_x0020_b", NCName.decode(NCName.encode("a_x0020_b")));
    }

    /** A QName read from data with an empty namespace is the no-namespace QName; END has a view. */
    @Test
    public void qnameEmptyNamespace() {
        Object[][] o = { { "xmlns", "" }, { "ncName", "item" } };
        // An empty "xmlns" value means no namespace and gives the same interned QName as a null
        // namespace.
        assertSame(QName.create(null, "item"), QName.create(IDataFactory.create(o)));
        // END's view has no "namespace name" entry.
        assertNull(QName.END.getView().get("namespace name"));
    }
}
