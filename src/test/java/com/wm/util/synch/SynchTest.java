package com.wm.util.synch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wm.txn.ITransaction;
import com.wm.util.sync.CountingSemaphore;
import com.wm.util.sync.SimpleQueue;
import com.wm.util.sync.TxnMutex;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class SynchTest {

    /** A writer waits for readers to leave, and readers wait while a writer holds the lock. */
    @Test
    public void readWriteLock() throws Exception {
        final ReadWriteLock lock = new ReadWriteLock();
        final AtomicBoolean wrote = new AtomicBoolean();
        lock.getForRead();
        lock.getForRead();
        Thread writer = new Thread() {
            public void run() {
                lock.getForWrite();
                wrote.set(true);
                lock.release();
            }
        };
        writer.start();
        Thread.sleep(100);
        assertFalse(wrote.get());
        lock.release();
        Thread.sleep(50);
        assertFalse(wrote.get());
        lock.release();
        writer.join(2000);
        assertTrue(wrote.get());
    }

    /** Posts are counted; a timed wait gives up when there is none. */
    @Test
    public void countingSemaphore() throws Exception {
        CountingSemaphore sem = new CountingSemaphore(0);
        assertFalse(sem.semWait(30));
        sem.semPost();
        sem.semPost();
        assertTrue(sem.semWait(30));
        assertTrue(sem.semWait(30));
        assertFalse(sem.semWait(30));
    }

    /** A waiter passes only after a post, and posts beyond the limit are not kept. */
    @Test
    public void postBarrier() throws Exception {
        final PostBarrier b = new PostBarrier(1, 1);
        final int[] passed = new int[1];
        b.barrierPost();
        b.barrierPost();
        Thread t = new Thread() {
            public void run() {
                b.barrierWait();
                passed[0]++;
                b.barrierWait();
                passed[0]++;
            }
        };
        t.start();
        Thread.sleep(100);
        assertEquals(1, passed[0]);
        b.barrierPost();
        t.join(2000);
        assertEquals(2, passed[0]);
    }

    /** deq() keeps waiting when another consumer takes the object it was woken for. */
    @Test(timeout = 5000)
    public void simpleQueueDeqWaitsWhenObjectTaken() throws Exception {
        final SimpleQueue q = new SimpleQueue();
        final Object[] got = new Object[1];
        Thread t = new Thread() { public void run() { got[0] = q.deq(); } };
        t.start();
        while (t.getState() != Thread.State.WAITING) Thread.sleep(5);
        synchronized (q) {
            q.enq("a");
            assertEquals("a", q.deq(-1));
        }
        Thread.sleep(100);
        q.enq("b");
        t.join();
        assertEquals("b", got[0]);
    }

    private static ITransaction txn() {
        return new ITransaction() {
            public void joinTXN(com.wm.txn.ITransactionResource res) { }
            public boolean commitTXN() { return true; }
            public void abortTXN() { }
        };
    }

    /** A lock() waiter woken while another transaction still owns the mutex goes on waiting. */
    @Test(timeout = 5000)
    public void txnMutexWaiterKeepsWaitingWhileOwned() throws Exception {
        final TxnMutex m = new TxnMutex();
        final ITransaction a = txn(), b = txn();
        m.lock(a);
        Thread t = new Thread() { public void run() { m.lock(b); } };
        t.setDaemon(true);
        t.start();
        while (t.getState() != Thread.State.WAITING) Thread.sleep(5);
        synchronized (m) { m.notifyAll(); }   // as a spurious wakeup would
        Thread.sleep(100);
        assertTrue(m.isAcquired(a));
        m.unlock(a);
        t.join();
        assertTrue(m.isAcquired(b));
    }

    /** unlock() wakes a lock() waiter even when an attempt() caller waits too. */
    @Test(timeout = 5000)
    public void txnMutexUnlockWakesLockWaiter() throws Exception {
        final TxnMutex m = new TxnMutex();
        final ITransaction a = txn(), b = txn(), c = txn();
        m.lock(a);
        Thread tried = new Thread() { public void run() { m.attempt(c, 1000); } };
        Thread locker = new Thread() { public void run() { m.lock(b); } };
        tried.setDaemon(true);
        locker.setDaemon(true);
        tried.start();
        while (tried.getState() != Thread.State.TIMED_WAITING) Thread.sleep(5);
        locker.start();
        while (locker.getState() != Thread.State.WAITING) Thread.sleep(5);
        m.unlock(a);
        locker.join();
        assertTrue(m.isAcquired(b));
    }
}
