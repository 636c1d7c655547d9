/*
 * Renders Reporter templates against IData built by the data helper and checks the exact text
 * produced. The tests cover file templates that include other files, URL and HTML encoding of
 * values, loops over record and string arrays, and conditions. They also cover scopes, comments,
 * literal parameter lists, templates read without a folder and %validConst% links. The expected
 * strings show that a percent sign that starts no token, as in "50% off", is copied as it is.
 */
package com.wm.util.template;

import static org.junit.Assert.assertEquals;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each pair is inserted after the cursor, so keys keep array order; the cursor is destroyed
     * before the record is returned.
     */
    static IData data(Object[][] kv) {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        for (Object[] e : kv)
            c.insertAfter((String) e[0], e[1]);
        c.destroy();
        return d;
    }

    /** Render a template file that includes another one, with values, loops and conditions. */
    @Test
    public void renderTemplateFile() throws Exception {
        File dir = tmp.newFolder("templates");
        Files.write(new File(dir, "row.txt").toPath(), "<%value name%>".getBytes("UTF8"));
        // %include row.txt% runs once per element of rows with that element in scope, so row.txt's
        // %value name% gives x, then y.
        Files.write(new File(dir, "page.txt").toPath(), ("Hi %value user -urlencode%: "
                + "%loop rows%%include row.txt%%endloop% "
                + "%ifvar mode equals('full')%full%else%short%endif% 50% off").getBytes("UTF8"));
        IData in = data(new Object[][] {
            { "user", "a b&c" },
            { "rows", new IData[] { data(new Object[][] { { "name", "x" } }), data(new Object[][] { { "name", "y" } }) } },
            { "mode", "full" } });
        Reporter r = new Reporter("page.txt", dir, "UTF-8", in);
        File out = new File(tmp.getRoot(), "out.txt");
        r.reportToFile(out, in);
        // Under -urlencode, "a b&c" becomes "a+b%26c": the space turns into a plus and the
        // ampersand into %26.
        assertEquals("Hi a+b%26c: <x><y> full 50% off", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
    }

    /** Values are HTML-filtered unless told otherwise; arrays loop by index; null= fills gaps. */
    @Test
    public void valueRules() throws Exception {
        IData in = data(new Object[][] { { "t", "<b>" }, { "list", new String[] { "p", "q" } } });
        // A plain %value% escapes < and >, while encode(none) writes the value raw. An unnamed
        // %value% in a loop over a String array gives each element, and null=- writes "-" for an
        // absent key.
        String tpl = "%value t% %value t encode(none)% [%loop list%%value%,%endloop%] %value nothing null=-%";
        assertEquals("&lt;b&gt; <b> [p,q,] -", new String(new Reporter(tpl).reportIData(in)));
    }

    /** Nested blocks close at their own end token; scope and comments. */
    @Test
    public void scopeAndComments() throws Exception {
        IData in = data(new Object[][] { { "rec", data(new Object[][] { { "k", "v" } }) } });
        // Inside %scope rec% keys resolve against rec, so k is "v" and %ifvar k% holds. Text
        // between %comment% and %endcomment% is dropped, and param(x='1') builds a scope from
        // literals.
        String tpl = "%scope rec%%value k%%ifvar k%!%endif%%endscope%%comment%%value rec/k%%endcomment%"
                + "%scope param(x='1')%%value x%%endscope%";
        assertEquals("v!1", new String(new Reporter(tpl).reportIData(in)));
    }

    /** %include url rec% runs the included template on rec, also after a loop in it. */
    @Test
    public void includeWithRecord() throws Exception {
        File dir = tmp.newFolder("inc");
        // rec.txt prints name before and after a loop, so both outputs must be "in" from r and
        // never "top" from the outer record.
        Files.write(new File(dir, "rec.txt").toPath(), "%value name%%loop items%%endloop%%value name%".getBytes("UTF8"));
        Files.write(new File(dir, "page.txt").toPath(), "%include rec.txt r%".getBytes("UTF8"));
        IData in = data(new Object[][] { { "name", "top" },
            { "r", data(new Object[][] { { "name", "in" }, { "items", new IData[] { data(new Object[0][]) } } }) } });
        assertEquals("inin", new String(new Reporter("page.txt", dir, "UTF-8", in).report(), "UTF-8"));
    }

    /** An empty literal in a param list is kept as an item. */
    @Test
    public void scopeListWithEmptyItem() throws Exception {
        // The middle '' must stay a list element, so the loop gives three brackets, one of them
        // empty.
        String tpl = "%scope param(l[]='a','','b')%%loop l%[%value%]%endloop%%endscope%";
        assertEquals("[a][][b]", new String(new Reporter(tpl).reportIData(IDataFactory.create())));
    }

    /** With no template folder given, the template file path is used as it is. */
    @Test
    public void templateWithoutFolder() throws Exception {
        File f = tmp.newFile("t.txt");
        Files.write(f.toPath(), "x=%value x%".getBytes("UTF8"));
        com.wm.util.Values in = new com.wm.util.Values();
        in.put("x", "1");
        // Casting null to String selects the overload with a folder path; with no folder, the
        // file's full path is read directly.
        assertEquals("x=1", new String(new Reporter(f.getPath(), (String) null, in).report(), "UTF-8"));
    }

    /** A link allowed by %validConst% is written as it is. */
    @Test
    public void validConstAllowedLink() throws Exception {
        IData in = data(new Object[][] { { "link", "http://ok.com/x" } });
        // The link is checked under both key names, link and url. A value that merely contains a
        // colon, "10:30", is also expected unchanged.
        String tpl = "%validConst link (http://ok.com)%%value link%%endvalidConst%";
        assertEquals("http://ok.com/x", new String(new Reporter(tpl).reportIData(in)));
        in = data(new Object[][] { { "url", "http://ok.com/x" } });
        tpl = "%validConst url (http://ok.com)%%value url%%endvalidConst%";
        assertEquals("http://ok.com/x", new String(new Reporter(tpl).reportIData(in)));
        in = data(new Object[][] { { "url", "10:30" } });
        assertEquals("10:30", new String(new Reporter(tpl).reportIData(in)));
    }
}
