package com.wm.util.xform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.util.NCName;

import org.junit.Test;

public class StringDTTest {

    /** Markup characters become entity references and come back unchanged. */
    @Test
    public void htmlEncodeDecode() {
        String s = "a<b & \"c\" > 'd'";
        String enc = StringDT.HTMLEncode(s);
        assertEquals("a&lt;b &amp; &quot;c&quot; &gt; &#39;d&#39;", enc);
        assertEquals(s, StringDT.HTMLDecode(enc));
        assertEquals("\u00e9 &unknown; &", StringDT.HTMLDecode("&#xe9; &unknown; &"));
    }

    /** Names that XML cannot hold are encoded into valid NCNames and decoded back. */
    @Test
    public void ncNames() {
        String enc = NCName.encode("1st name:x");
        assertEquals("_x0031_st_x0020_name_x003A_x", enc);
        assertTrue(NCName.validate(enc));
        assertEquals("1st name:x", NCName.decode(enc));
        assertEquals("a_x005F_x0020_b", NCName.encode("a_x0020_b"));
        assertEquals("a_x0020_b", NCName.decode(NCName.encode("a_x0020_b")));
    }
}
