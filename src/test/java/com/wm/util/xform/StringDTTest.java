/*
 * Checks StringDT HTML encoding of the five markup characters and decoding back, including a hex
 * character reference; an unknown entity and a lone ampersand stay literal.
 */
package com.wm.util.xform;

import static org.junit.Assert.assertEquals;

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
}
