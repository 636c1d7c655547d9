package com.wm.driver.queue.data;

import static org.junit.Assert.*;

import com.wm.io.queue.IQueueObject;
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
		t.commitTXN();

		t = q.startTXN();
		IQueueObject o = q.dequeue(-1);
		assertEquals("first", o.getData());
		o.abort();
		assertEquals("first", q.dequeueCommit(-1));
		assertEquals("second", q.dequeueCommit("k2", -1));
		assertNull(q.dequeue(-1));
		t.commitTXN();
		q.close();
	}
}
