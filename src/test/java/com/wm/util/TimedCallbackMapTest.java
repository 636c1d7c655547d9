/*
 * Checks that a TimedCallbackMap hands each removal to its TimedCallback with that removal's key
 * and value, even when the removals come one right after another. The callback is one object with
 * a single key field and a single value field. Each of its runs waits on a latch until all three
 * removals are done.
 */
package com.wm.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class TimedCallbackMapTest {

    /** Removals in quick succession each reach the callback with their own entry. */
    @Test(timeout = 5000)
    public void eachRemovalReachesCallback() throws Exception {
        final CountDownLatch go = new CountDownLatch(1);
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        TimedCallback<String, String> callback = new TimedCallback<String, String>() {
            private String key, val;
            public void setRemovedItem(String k, String v) { key = k; val = v; }
            public void run() {
                // Waiting here holds each run until all removals have been made, so every run
                // reads key and val only after the later removals.
                try { go.await(); } catch (InterruptedException e) { }
                seen.add(key + "=" + val);
            }
        };
        Cron cron = new Cron(1, 1, "timed map test", false);
        TimedCallbackMap<String, String> map = new TimedCallbackMap<String, String>(callback, cron, 60000);
        map.put("a", "1");
        map.put("b", "2");
        map.put("c", "3");
        map.remove("a");
        map.remove("b");
        map.remove("c");
        go.countDown();
        while (seen.size() < 3) Thread.sleep(10);
        // Runs may finish in any order, so the list is sorted before it is compared.
        Collections.sort(seen);
        assertEquals(Arrays.asList("a=1", "b=2", "c=3"), seen);
    }
}
