/*
 * Checks that encoding an AsyncEventQueue as IData counts only subscribers with persist set, while
 * the live queue still reports both.
 */
package com.wm.util.event;

import static org.junit.Assert.assertEquals;

import com.wm.data.IData;
import com.wm.data.IDataUtil;

import org.junit.Test;

public class EventQueueTest {

    static EventSubscriber subscriber(boolean persist) {
        EventSubscriber s = new EventSubscriber() {
            public boolean processEvent(Event event) { return true; }
        };
        s.setPersist(persist);
        return s;
    }

    /** Encoding leaves non-persistent subscribers out of the saved count, not the live one. */
    @Test
    public void encodingKeepsTheLiveSubscriberCount() {
        EventQueue q = new AsyncEventQueue(null);
        q.subscribe(subscriber(true));
        q.subscribe(subscriber(false));
        // This first result is thrown away; it runs so that the second encoding shows whether
        // repeating it changed anything.
        q.getIData();
        IData saved = q.getIData();
        assertEquals(2, q.getSubscriberCount());
        assertEquals(Integer.valueOf(1), IDataUtil.get(saved.getCursor(), "numSubscribers"));
    }
}
