/*
 * Tests subscription conditions: a SimpleCondition is saved with getAsData and rebuilt through
 * ConditionFactory, and a JoinCondition is evaluated directly. Msg supplies a type, body and
 * headers, and doc builds a one-key body. Filters are %path% expressions over the body, and a
 * header is reached as %_env/attribute%.
 */
package com.wm.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConditionTest {

    /**
     * Minimal IMessage: getHeader scans the headers array and returns null when no attribute
     * matches, and getValues wraps the current data, so data must be an IData whenever a filter
     * reads it.
     */
    static class Msg implements IMessage {
        final String type;
        Object data;
        final Header[] headers;
        Msg(String type, IData data, Header... headers) { this.type = type; this.data = data; this.headers = headers; }
        public Header getHeader(String a) { for (Header h : headers) if (h.getAttribute().equals(a)) return h; return null; }
        public Header[] getHeaders() { return headers; }
        public String getType() { return type; }
        public Object getData() { return data; }
        public void setData(Object d) { data = d; }
        public String getMsgID() { return "1"; }
        public Values getValues() { return Values.use((IData) data); }
    }

    /**
     * Builds an IData with a single key; the cursor is destroyed once the value is inserted.
     */
    static IData doc(String k, Object v) {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        c.insertAfter(k, v);
        c.destroy();
        return d;
    }

    /** A condition stored as data is rebuilt by its factory and tests type and filter. */
    @Test
    public void simpleConditionFromData() {
        SimpleCondition sc = new SimpleCondition();
        sc.setName("c1");
        sc.setServiceName("a.b:svc");
        sc.setSubscriptionEntryFilterPairs(Arrays.asList(new MessageTypeFilterPair("a.docs:order", new Filter("%total% > 100"))));
        // Round trip through data: the factory registered under simple rebuilds the condition from
        // the IData that getAsData produced.
        ICondition c = ConditionFactory.getInstance("simple").create(sc.getAsData());

        // The comparison is numeric: as text, 99 would sort above 100 and pass, but the filter
        // rejects 99 while 250 passes; a message of another type fails even with a matching body.
        assertTrue(c.isSatisfied(new Msg("a.docs:order", doc("total", "250"))));
        assertFalse(c.isSatisfied(new Msg("a.docs:order", doc("total", "99"))));
        assertFalse(c.isSatisfied(new Msg("a.docs:other", doc("total", "250"))));
        // An unknown factory name yields null rather than an exception.
        assertNull(ConditionFactory.getInstance("nosuch"));
    }

    /** A join condition checks the first pair of the message's type; headers are under _env. */
    @Test
    public void joinConditionAndHeaders() {
        JoinCondition jc = new JoinCondition();
        List<MessageTypeFilterPair> pairs = new ArrayList<MessageTypeFilterPair>();
        // _env/priority reads the message header whose attribute is priority.
        pairs.add(new MessageTypeFilterPair("t:a", new Filter("%_env/priority% == \"high\"")));
        // An empty filter accepts any message of type t:b, even one without headers.
        pairs.add(new MessageTypeFilterPair("t:b", new Filter("")));
        jc.setSubscriptionEntryFilterPairs(pairs);
        assertTrue(jc.isSatisfied(new Msg("t:a", doc("x", "1"), new Header("priority", "high")), null));
        assertFalse(jc.isSatisfied(new Msg("t:a", doc("x", "1"), new Header("priority", "low")), null));
        assertTrue(jc.isSatisfied(new Msg("t:b", doc("x", "1")), null));
        // A filter whose source cannot be parsed selects nothing instead of throwing, and still
        // reports its source text unchanged.
        assertFalse(new Filter("%x% ==").selects(new Msg("t:a", doc("x", "1")), null));
        assertEquals("%x% ==", new Filter("%x% ==").getSource());
    }
}
