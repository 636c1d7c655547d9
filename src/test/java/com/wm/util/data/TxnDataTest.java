/*
 * Checks transactions on a TxnData cache in front of a backing IData. Cursors start or join a
 * transaction, and only commitTXN copies their changes to the store, while abortTXN drops them.
 * One test runs two threads that lock two documents in opposite order and expects the deadlock
 * manager to kill exactly one. The other tests cover close aborting every open transaction, the
 * shared manager thread coming back for a TxnData created after a close, and insertBefore on an
 * indexed document.
 */
package com.wm.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wm.data.DataDeadlockException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ISMemDataImpl;
import com.wm.txn.ITransaction;

import org.junit.Test;

/** Transactions over a TxnData cache of a backing IData. */
public class TxnDataTest
{
	/**
	 * get reads the store directly with its own cursor, bypassing the cache, so it shows only what
	 * has been committed.
	 */
	private static String get(IData store, String key)
	{
		IDataCursor c = store.getCursor();
		String v = IDataUtil.getString(c, key);
		c.destroy();
		return v;
	}

	@Test
	public void commitReachesTheStoreAndAbortLeavesItAlone() throws Exception
	{
		IData store = ISMemDataImpl.create();
		TxnData td = TxnData.create(store);
		IData data = td.getData();

		IDataSharedCursor c = data.getSharedCursor();
		ITransaction t = c.startTXN();
		c.insertAfter("a", "1");
		// a second cursor joins the same transaction
		IDataSharedCursor c2 = data.getSharedCursor();
		t.joinTXN(c2);
		c2.insertAfter("b", "2");
		// Before the commit the store still lacks "a", so inserts inside a transaction stay in the
		// cache.
		assertEquals(null, get(store, "a"));
		assertTrue(t.commitTXN());
		assertEquals("1", get(store, "a"));
		assertEquals("2", get(store, "b"));

		t = c.startTXN();
		assertTrue(c.first("a"));
		c.setValue("changed");
		c.insertAfter("c", "3");
		// The abort must undo both the setValue on "a" and the insert of "c".
		t.abortTXN();
		assertEquals("1", get(store, "a"));
		assertEquals(null, get(store, "c"));

		// A new transaction must see the committed "1" and no trace of "c" from the aborted one.
		t = c.startTXN();
		assertTrue(c.first("a"));
		assertEquals("1", c.getValue());
		assertFalse(c.first("c"));
		t.commitTXN();
		c.destroy();
		c2.destroy();
	}

	@Test
	public void deadlockManagerKillsOneOfTwoWaitingTransactions() throws Exception
	{
		IData store = ISMemDataImpl.create();
		TxnData td = TxnData.create(store);
		// a manager of our own that looks every 100 ms instead of every 30 s
		TxnData._deadlockMgr.unregister(td);
		TxnData.DeadlockManager m = td.new DeadlockManager();
		// The interval is set before start, so the first check already uses the short period.
		m._interval = 100;
		m.setDaemon(true);
		m.register(td);
		m.start();
		// A short limit lets the manager judge the two blocked transactions within the test's time
		// instead of waiting for the default.
		td.setMaxLUWDuration(200);

		IDataSharedCursor c = td.getData().getSharedCursor();
		ITransaction t = c.startTXN();
		// Two empty child documents, x and y, are created and committed, so both threads below
		// find them already in the store.
		c.insertDataAfter("x");
		c.insertDataAfter("y");
		final IData[] xy = new IData[2];
		c.first("x");
		xy[0] = (IData) c.getValue();
		c.first("y");
		xy[1] = (IData) c.getValue();
		t.commitTXN();

		// each transaction locks one document, then waits for the other's
		final Object[] res = new Object[2];
		Thread[] th = new Thread[2];
		for (int i = 0; i < 2; i++)
		{
			final int n = i;
			th[i] = new Thread()
			{
				public void run()
				{
					try
					{
						IDataSharedCursor c1 = xy[n].getSharedCursor();
						ITransaction tx = c1.startTXN();
						c1.insertAfter("k" + n, "v");
						// The pause makes sure each thread holds the lock on its first document
						// before it reaches for the other one, which creates the deadlock.
						Thread.sleep(300);
						IDataSharedCursor c2 = xy[1 - n].getSharedCursor();
						tx.joinTXN(c2);
						c2.insertAfter("k" + n, "v");
						res[n] = Boolean.valueOf(tx.commitTXN());
					}
					catch (Throwable e)
					{
						// An exception is stored instead of thrown, so the main thread can tell
						// which transaction was killed.
						res[n] = e;
					}
				}
			};
			th[i].start();
		}
		// Each join is bounded at 20 s, so a deadlock that is never broken fails the assertions
		// instead of blocking the run.
		th[0].join(20000);
		th[1].join(20000);
		m.shutdown();
		m.interrupt();

		// Whichever result is not a DataDeadlockException must be the winner. The next two
		// assertions prove that exactly one transaction was killed.
		int killed = res[0] instanceof DataDeadlockException ? 0 : 1;
		assertTrue(res[killed] instanceof DataDeadlockException);
		assertEquals(Boolean.TRUE, res[1 - killed]);
		String winner = "k" + (1 - killed);
		// The winner's key must be in both x and y, and the killed transaction's key in neither,
		// so its partial insert was rolled back.
		assertEquals("v", get((IData) IDataUtil.get(store.getCursor(), "x"), winner));
		assertEquals("v", get((IData) IDataUtil.get(store.getCursor(), "y"), winner));
		assertEquals(null, get((IData) IDataUtil.get(store.getCursor(), "x"), "k" + killed));
		assertEquals(null, get((IData) IDataUtil.get(store.getCursor(), "y"), "k" + killed));
	}

	@Test
	public void closeAbortsEveryActiveTransaction() throws Exception
	{
		TxnData td = TxnData.create(ISMemDataImpl.create());
		TxnData.Txn t1 = (TxnData.Txn) td.getData().getSharedCursor().startTXN();
		TxnData.Txn t2 = (TxnData.Txn) td.getData().getSharedCursor().startTXN();
		td.close();
		// close must end every transaction still started on this TxnData, including ones whose
		// cursors were never destroyed.
		assertFalse(t1._started);
		assertFalse(t2._started);
	}

	@Test
	public void deadlockManagerRunsForATxnDataCreatedAfterAClose() throws Exception
	{
		TxnData a = TxnData.create();
		// The manager thread is saved before close, because close may let it end and the static
		// field may later point to a new thread.
		Thread m = TxnData._deadlockMgr;
		a.close();
		// The join waits up to 500 ms for the old manager to stop, so the check below sees the
		// state after it has ended.
		m.join(500);
		TxnData b = TxnData.create();
		// Creating b after the close must leave a live manager running.
		assertTrue(TxnData._deadlockMgr.isAlive());
		b.close();
	}

	@Test
	public void insertBeforeTheFirstEntryOfAnIndexedDocument() throws Exception
	{
		TxnData td = TxnData.create(ISMemDataImpl.create());
		java.lang.reflect.Field f = TxnData.class.getDeclaredField("_hash_min");
		f.setAccessible(true);
		f.setInt(td, 2); // index documents of more than 2 entries
		IDataSharedCursor c = td.getData().getSharedCursor();
		ITransaction t = c.startTXN();
		c.insertAfter("a", "1");
		c.insertAfter("b", "2");
		c.insertAfter("a", "3");
		c.first("a");
		// The keyed steps over three entries build the index. The insert before the first entry
		// then has to shift an indexed document, and the commit must still succeed.
		assertTrue(c.next("a"));
		c.first();
		c.insertBefore("z", "0");
		assertTrue(t.commitTXN());
		c.destroy();
		td.close();
	}
}
