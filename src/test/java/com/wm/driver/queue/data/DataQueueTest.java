/*
 * Tests DataQueue over a transactional TxnData document. Items are enqueued and dequeued inside
 * transactions started on the queue. A dequeued IQueueObject is either committed, which removes
 * it, or aborted, which makes it available again. A subclass turns on ordered inserts, and a last
 * test checks that an interrupt ends a dequeue given 0 as its wait.
 */
package com.wm.driver.queue.data;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.io.queue.IQueueObject;
import com.wm.io.queue.QueueException;
import com.wm.txn.ITransaction;
import com.wm.util.data.TxnData;

import org.junit.Test;

public class DataQueueTest {

	@Test
	public void enqueueDequeueCommitAndAbort() throws Exception {
		DataQueue q = new DataQueue(TxnData.create().getData());
		ITransaction t = q.startTXN();
		q.enqueue("k1", "first");
		q.enqueue("k2", "second");
		// The two items are committed before the dequeue transaction starts.
		t.commitTXN();

		t = q.startTXN();
		IQueueObject o = q.dequeue(-1);
		assertEquals("first", o.getData());
		// Aborting puts first back at the head, so dequeueCommit takes it again.
		o.abort();
		assertEquals("first", q.dequeueCommit(-1));
		// dequeueCommit with a key takes the item stored under k2.
		assertEquals("second", q.dequeueCommit("k2", -1));
		// With both items taken the queue is empty, and dequeue gives null.
		assertNull(q.dequeue(-1));
		t.commitTXN();
		q.close();
	}

	static class OrderedQueue extends DataQueue {
		OrderedQueue(IData src) throws QueueException {
			super(src);
		}

		public boolean orderedInserts() {
			return true;
		}
	}

	@Test
	public void orderedEnqueueKeepsEveryItem() throws Exception {
		DataQueue q = new OrderedQueue(TxnData.create().getData());
		ITransaction t = q.startTXN();
		q.enqueue("k1", "first");
		q.enqueue("k2", "second");
		IQueueObject o = q.dequeue(-1);
		// k3 is enqueued while first is still held by o; committing o afterwards must lose neither
		// second nor third.
		q.enqueue("k3", "third");
		o.commit();
		assertEquals("second", q.dequeueCommit(-1));
		assertEquals("third", q.dequeueCommit(-1));
		t.commitTXN();
		q.close();
	}

	@Test
	public void committingAnAbortedItemKeepsTheLaterOnes() throws Exception {
		DataQueue q = new DataQueue(TxnData.create().getData());
		ITransaction t = q.startTXN();
		q.enqueue("k1", "first");
		q.enqueue("k2", "second");
		q.enqueue("k3", "third");
		t.commitTXN();

		t = q.startTXN();
		IQueueObject a = q.dequeue(-1);
		// The second item is dequeued and aborted while a still holds the first; second and third
		// must then come out in order, and committing a last must not remove them.
		q.dequeue(-1).abort();
		assertEquals("second", q.dequeueCommit(-1));
		assertEquals("third", q.dequeueCommit(-1));
		a.commit();
		t.commitTXN();
		q.close();
	}

	@Test
	public void interruptEndsADequeueThatWaitsWithoutLimit() throws Exception {
		DataQueue q = new DataQueue(TxnData.create().getData());
		ITransaction txn = q.startTXN();
		boolean[] gotNull = new boolean[1];
		Thread t = new Thread(() -> {
			try {
				// A wait of 0 is the unlimited wait named by the test; the flag is set only if
				// dequeue returns null.
				gotNull[0] = q.dequeue(0) == null;
			} catch (QueueException e) {
			}
		});
		// Daemon, so a dequeue that never returns cannot keep the JVM alive; join waits at most 5
		// seconds.
		t.setDaemon(true);
		t.start();
		t.interrupt();
		t.join(5000);
		assertTrue(gotNull[0]);
		txn.commitTXN();
		q.close();
	}
}
