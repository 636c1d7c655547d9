/*
 * Covers an ObjectPool built with a second argument of 0, whose returned object must come back
 * from the next allocate. It also covers a TaskQueue whose waitAll must not return before all
 * three queued tasks have finished.
 */
package com.wm.util.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PoolTest {

    /** A maxPool of 0 means unlimited: a returned object is pooled and handed out again. */
    @Test(timeout = 5000)
    public void unlimitedPoolReusesObjects() {
        // createObject hands each object this pool, and poolInit and poolFree do nothing, so only
        // pooling itself is exercised.
        ObjectPool p = new ObjectPool(1, 0) {
            public PooledObject createObject() {
                return new PooledObject(this) { public void poolInit() {} public void poolFree() {} };
            }
        };
        PooledObject o = p.allocate();
        o.poolReturn();
        assertSame(o, p.allocate());
    }

    /** waitAll returns only after every queued task has run. */
    @Test(timeout = 10000)
    public void waitAllWaitsForQueuedTasks() {
        final AtomicInteger done = new AtomicInteger();
        Runnable task = new Runnable() {
            public void run() {
                try { Thread.sleep(50); } catch (InterruptedException e) {}
                done.incrementAndGet();
            }
        };
        // The tasks sleep 50 ms each, so done reads below 3 if waitAll returns while any task is
        // still queued or running.
        TaskQueue q = new TaskQueue("tq", 1);
        q.addTasks(new Runnable[] { task, task, task });
        q.waitAll();
        assertEquals(3, done.get());
    }
}
