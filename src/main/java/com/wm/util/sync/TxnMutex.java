package com.wm.util.sync;

import com.wm.txn.ITransaction;
import com.wm.util.BasisRuntimeException;

public class TxnMutex {
    private ITransaction _owner;
    private int _waiters;
    private int _count;

    private static final String COREBUNDLE = "com.wm.resources.CoreExcpMsgs";

    /**
     * Constructor will initialize a Mutex object.
     */
    public TxnMutex() {
        _owner = null;
        _waiters = 0;
    }

    /**
     * The attempt(ITransaction, long) method will return true if the mutex
     * can be locked within the allotted msecs; false otherwise.
     *
     * <P> The attempt(ITransaction, long) acquires the TxnMutex for the given
     * transaction if it is free; otherwise it waits up to "millis" milliseconds
     * before returning to the caller with status as to mutex being acquired
     * (true) or not (false).
     *
     * A TxnMutex differs from a Mutex in that its associated with an ITransaction
     * object instead of a thread.
     *
     * @param    txnobj    the ITransaction scope
     * @param    millis    the number of milliseconds to wait
     * @see com.wm.util.sync.TxnMutex
     */
    public synchronized boolean attempt(ITransaction txnobj, long millis) {
        // A free mutex is only taken when no one waits, so a new caller cannot jump ahead of
        // threads already blocked in lock().
        if (!isOwned() && _waiters == 0) {
            lock(txnobj);
            return true;
        }
        if (millis <= 0)
            return false;
        long delta = millis;
        long start = System.currentTimeMillis();
        do {
            // The remaining time is recomputed from the start, so repeated wakeups never stretch
            // the wait past millis; an interrupt just retries.
            try { wait(delta); } catch (InterruptedException ex) { }
            if (!isOwned() && _waiters == 0) {
                lock(txnobj);
                return true;
            }
            // Example: millis 100 and a wakeup after 60 ms leaves a delta of 40 for the next wait.
            delta = millis - (System.currentTimeMillis() - start);
        } while (delta > 0);
        return false;
    }

    /**
     * The lock(ITransaction) method will block the acquisition of the mutex until
     * the mutex can be gained by the caller.
     *
     * <P> The lock(ITransaction m) method will lock the mutex associated with
     * the ITransaction object.  If the object is currently locked, then the
     * calling thread will block under the _waiters count until the object may
     * become available for ownership to the TxnMutex.
     *
     * @see     Mutex
     */
    public synchronized void lock(ITransaction txnobj) {
        // A transaction that already owns the mutex just raises the recursion count without
        // waiting.
        if (_owner == null || _owner != txnobj) {
            ++_waiters;
            // wait until unlock() frees the mutex; an interrupt, or a wakeup while another
            // transaction still owns it, waits again
            while (_waiters > 1) {
                try { wait(); } catch (InterruptedException ex) { continue; }
                if (_owner == null) break;
            }
            // _waiters counts the owner as well as blocked callers, which is why unlock()
            // decrements it.
            _count = 1;
            _owner = txnobj;
        } else
            ++_count;
    }

    /**
     * The unlock(ITransaction) method is used to free a Mutex for the lock
     * owner.
     *
     * <P> The unlock(ITransaction m) method will release the mutex scope for
     * the caller if the caller is the one locking the TxnMutex.  If this is true,
     * then the _waiters count will be decremented.  Should any number of threads
     * be _waiters for the TxnMutex of the caller then all of them will be issued
     * a notify.  Finally, all the member variables of the TxnMutex are reinitialized
     * for the next thread ready to acquire a lock.
     *
     * @see Mutex
     */
    public synchronized void unlock(ITransaction txnobj) {
        if (_owner == null || _owner != txnobj)
            throw new BasisRuntimeException("BAC.0008.0030", COREBUNDLE, new String[] { "transaction" });
        // Nested locks by the same transaction need the same number of unlocks before the mutex is
        // released.
        if (--_count > 0) return;
        // Every waiter is woken, as attempt() callers wait here too; the first lock() waiter to
        // reacquire the monitor takes ownership and the others wait again.
        if (_waiters > 0) notifyAll();
        _owner = null;
        _count = 0;
        --_waiters;
    }

    /**
     * The isAcquired(ITransaction) method will return true if the method is owns
     * the TxnMutex.
     *
     * <P> The isAcquired(ITransaction m) method will return true if the calling
     * transaction object is the owner of the TxnMutex; false otherwise.
     *
     * A TxnMutex differs from a Mutex in that its associated with an ITransaction
     * object instead of a thread.
     *
     * @return    boolean true if the mutex is acquired by me.
     * @see    com.wm.util.sync.TxnMutex
     */
    public synchronized boolean isAcquired(ITransaction m) {
        // _waiters includes the owner, so it is non-zero whenever the mutex is held.
        if (_owner != null && _owner == m && _waiters != 0)
            return true;
        return false;
    }

    /**
     * The isOwned() method will return true if the mutex is locked by
     * some ITransaction object; false otherwise.
     *
     * <P> The TxnMutex.isOwned() method returns status as to if the
     * mutex is currently locked.  Should one transaction have the
     * TxnMutex lock then the isOwned() method will return true.
     *
     * A TxnMutex differs from a Mutex in that its associated with an ITransaction
     * object instead of a thread.
     *
     * @return    boolean true if someone owns the mutex, false otherwise.
     * @see    com.wm.util.sync.TxnMutex
     */
    public synchronized boolean isOwned() {
        return _owner != null;
    }

    /**
     * The getOwner() method will return the owner to the mutex
     *
     * A TxnMutex differs from a Mutex in that its associated with an ITransaction
     * object instead of a thread.
     *
     * @return    the owning ITransaction, null if no one owns mutex
     * @see    com.wm.util.sync.TxnMutex
     */
    public synchronized ITransaction getOwner() {
        return _owner;
    }
}
