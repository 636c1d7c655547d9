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
        assertEquals("Hi a+b%26c: <x><y> full 50% off", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
    }

    /** Values are HTML-filtered unless told otherwise; arrays loop by index; null= fills gaps. */
    @Test
    public void valueRules() throws Exception {
        IData in = data(new Object[][] { { "t", "<b>" }, { "list", new String[] { "p", "q" } } });
        String tpl = "%value t% %value t encode(none)% [%loop list%%value%,%endloop%] %value nothing null=-%";
        assertEquals("&lt;b&gt; <b> [p,q,] -", new String(new Reporter(tpl).reportIData(in)));
    }

    /** Nested blocks close at their own end token; scope and comments. */
    @Test
    public void scopeAndComments() throws Exception {
        IData in = data(new Object[][] { { "rec", data(new Object[][] { { "k", "v" } }) } });
        String tpl = "%scope rec%%value k%%ifvar k%!%endif%%endscope%%comment%%value rec/k%%endcomment%"
                + "%scope param(x='1')%%value x%%endscope%";
        assertEquals("v!1", new String(new Reporter(tpl).reportIData(in)));
    }
}
