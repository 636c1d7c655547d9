package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryDeadlockException;
import com.wm.app.repov4.RepositoryException;
import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.ITransactionResource;
import com.wm.txn.TransactionException;
import com.wm.util.sync.WmMutex;
import com.wm.util.text.UUID;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 Implements a connection to a RepoServer. A connection is bound to the server and tracks the cursors
 it uses. It also contains a transaction that can span all the requests made through this connection.

 */
public class RepoServerSession implements IRepoServerSession {

    private static String EXCP003 = "BAR.0015.0516";
    private static String EXCP005 = "BAR.0015.0518";
    private static String EXCP006 = "BAR.0015.0519";
    private static String EXCP007 = "BAR.0015.0520";
    private static String EXCP008 = "BAR.0015.0521";

    /**
     * Session lifecycle: INIT until the first successful getRootDirectory, then LOGON, and LOGOFF
     * once logoff or finalize runs; LOGOFF is never left.
     */
    private static final int INIT = 0;
    private static final int LOGON = 1;
    private static final int LOGOFF = 2;

    protected RepoServer _server = null;
    protected ITransaction _transaction = null;
    protected Vector _events = new Vector ();
    protected Hashtable _cursors = new Hashtable();
    private long _transactionTimeout = 0;
    private int _state = INIT;
    private String _sessionId = null;
    /**
     * Guards state, transaction, events and cursors; the same thread locks it again in nested
     * calls such as startNewTransaction and processEvents, so it must stay reentrant.
     */
    private WmMutex _mutex = new WmMutex ();

    /**
     Constructs a session and registers it with the server.

     @param server The server context
     @exception RepositoryException
     */
    public RepoServerSession (RepoServer server) throws RepositoryException {
        _server = server;
        // The id is generated before registration so the server sees a complete session.
        _sessionId = UUID.generate();
        _server.addSession (this);
    }

    /**
     Release the resources utilized by this connection, automatically abort any current transaction
     and destroy any cursors still in use.

     @exception IOException
     */
    protected void finalize () throws IOException {
        // Events are discarded only when a transaction was still open, because an aborted
        // transaction must not publish its queued events.
        if (_transaction != null) {
            try {
                _transaction.abortTXN();
            } catch (Exception e) {
            }
            processEvents (false);
        }
        // Runs even without a transaction, destroying every cursor that is still reachable.
        cleanupCursors (true);
        _state = LOGOFF;
        _server = null;
        _transaction = null;
        _events.removeAllElements ();
        _transactionTimeout = 0;
        _events = null;
    }

    public boolean isLocked () {
        return _mutex.isOwned ();
    }

    /**
     Returns the current transaction of this connection.
     @return The current transaction, or null if none
     */
    ITransaction getTransaction () {
        return _transaction;
    }

    String getSessionId () {
        return _sessionId;
    }

    /**
     * True both before logon (INIT) and after logoff.
     */
    boolean isDisabled () {
        if (_state != LOGON) {
            return true;
        }
        return false;
    }

    public boolean isLoggedOn () {
        if (_state == LOGON) {
            return true;
        }
        return false;
    }

    /**
     * Only LOGOFF is rejected; a session still in INIT passes so that it can log on.
     */
    void checkSessionState () throws RepositoryException {
        _mutex.lock ();
        if (_state == LOGOFF) {
            _mutex.unlock ();
            throw new RepositoryException (EXCP006, null, "Session not logged on");
        }
        _mutex.unlock ();
    }

    long getTransactionTime () {
        return _transactionTimeout;
    }

    /**
     Returns the server's root directory for this session and marks the session as logged on.

     @param logon Whether this call is a logon; a duplicate logon is rejected
     @exception RepositoryException
     @return The root directory
     */
    public IRepoServerDirectory getRootDirectory (boolean logon) throws RepositoryException {
        IRepoServerDirectory ret = null;
        checkSessionState ();
        _mutex.lock ();
        // A repeated call with logon false is allowed and just returns the root directory again.
        if (_state == LOGON && logon == true) {
            _mutex.unlock ();
            throw new RepositoryException (EXCP005, null, "Duplicate logon not allowed");
        }
        try {
            ret = _server.getRootDir (this);
            // The state becomes LOGON only after the server returned a directory, so a failing
            // call leaves the state unchanged.
            _state = LOGON;
        } catch (RepositoryException ex) {
            _mutex.unlock ();
            throw ex;
        } catch (Exception ex) {
            // The mutex is released before rollback, which locks it again itself.
            _mutex.unlock ();
            if (ex instanceof TransactionException) {
                // A deadlock id rolls back the whole session transaction before it is reported as
                // a deadlock.
                if (((TransactionException) ex).getId().equals ("BAC.0004.0008")) {
                    rollback ();
                    throw new RepositoryDeadlockException (ex);
                }
            }
            throw new RepositoryException (ex);
        }
        _mutex.unlock ();
        return ret;
    }

    /**
     Commit any current transaction and release any cursor resources currently in use by this connection.
     The connection remains valid.

     @exception RepositoryException
     */
    public void commit () throws RepositoryException {
        checkSessionState ();
        _mutex.lock ();
        try {
            if (_transaction != null) {
                _transaction.commitTXN();
            }
            // The transaction is cleared and events published only after a commit without an
            // exception; on failure the events are discarded.
            _transaction = null;
            _transactionTimeout = 0;
            processEvents (true);
            // false resets cursors to home instead of destroying them, so they stay usable within
            // the session.
            cleanupCursors (false);
        } catch (Exception ex) {
            // On any failure the session is still brought back to its no-transaction state before
            // the error is rethrown.
            _transaction = null;
            _transactionTimeout = 0;
            processEvents (false);
            cleanupCursors (false);
            _mutex.unlock ();
            if (ex instanceof TransactionException) {
                if (((TransactionException) ex).getId().equals ("BAC.0004.0008")) {
                    throw new RepositoryDeadlockException (ex);
                }
            }
            if (ex instanceof RepositoryException) {
                throw (RepositoryException) ex;
            }
            throw new RepositoryException (ex);
        }
        _mutex.unlock ();
    }

    /**
     Abort any current transaction and release any cursor resources currently in use by this connection.
     The connection remains valid.

     @exception RepositoryException
     */
    public void rollback () throws RepositoryException {
        rollback (false);
    }

    /**
     * With exception true a failed abort still cleans up but is swallowed; no error escapes.
     */
    public void rollback (boolean exception) throws RepositoryException {
        checkSessionState ();
        _mutex.lock ();
        try {
            if (_transaction != null) {
                _transaction.abortTXN();
            }
            _transaction = null;
            _transactionTimeout = 0;
            processEvents (false);
            cleanupCursors (false);
            _mutex.unlock ();
        } catch (Exception ex) {
            _transaction = null;
            _transactionTimeout = 0;
            processEvents (false);
            cleanupCursors (false);
            _mutex.unlock ();
            if (!exception) {
                if (ex instanceof TransactionException) {
                    if (((TransactionException) ex).getId().equals ("BAC.0004.0008")) {
                        throw new RepositoryDeadlockException (ex);
                    }
                }
                if (ex instanceof RepositoryException) {
                    throw (RepositoryException) ex;
                }
                throw new RepositoryException (ex);
            }
        }
    }

    /**
     Add an ITransactionResrouce to the current connection transaction. If there is no current transaction,
     one is created.

     @param res The new transRes value
     @exception RepositoryException
     */
    void addTransResource (ITransactionResource res) throws RepositoryException {
        checkSessionState ();
        _mutex.lock ();
        // This test only fails for a null res, since the parameter type already guarantees the
        // interface.
        if (res instanceof ITransactionResource == false) {
            _mutex.unlock ();
            throw new RepositoryException (EXCP003, null, "Internal Error, invalid Transaction Resource object");
        }
        if (_transaction == null) {
            try {
                startNewTransaction (res);
            } catch (RepositoryException ex) {
                _mutex.unlock ();
                throw ex;
            }
        } else {
            try {
                // Any join failure is reported as a deadlock, whatever the transaction error id.
                _transaction.joinTXN (res);
            } catch (TransactionException ex) {
                _mutex.unlock ();
                throw new RepositoryDeadlockException (ex);
            }
        }
        _mutex.unlock ();
    }

    /**
     Instantiate a new transaction for this connection. This method is invoked only when no transaction
     is currently in use.

     @param res The new transRes value
     @exception RepositoryException
     */
    protected void startNewTransaction (ITransactionResource res) throws RepositoryException {
        // Only these four resource types can open a transaction; any other type leaves
        // _transaction null and causes the internal error below.
        if (res instanceof RepoServerDirectory) {
            try {
                _transaction = ((RepoServerDirectory) res).startTXN();
            } catch (TransactionException ex) {
                throw new RepositoryDeadlockException (ex);
            }
        } else if (res instanceof IDataSharedCursor) {
            try {
                _transaction = ((IDataSharedCursor) res).startTXN();
            } catch (TransactionException ex) {
                throw new RepositoryDeadlockException (ex);
            }
        } else if (res instanceof RepoServerSharedCursor) {
            try {
                _transaction = ((RepoServerSharedCursor) res).startTXN();
            } catch (TransactionException ex) {
                throw new RepositoryDeadlockException (ex);
            }
        } else if (res instanceof RepoServerQueue) {
            try {
                _transaction = ((RepoServerQueue) res).startTXN();
            } catch (TransactionException ex) {
                throw new RepositoryDeadlockException (ex);
            }
        }
        if (_transaction == null) {
            throw new RepositoryException (EXCP003, null, "Internal Error, invalid Transaction Resource object");
        }
        _mutex.lock ();
        // The start time in milliseconds is stored, not a duration; getTransactionTime returns
        // this value.
        _transactionTimeout = System.currentTimeMillis();
        _mutex.unlock ();
    }

    /**
     Log off this connection. Any current transaction will be aborted and all cursors used by this
     connection will be destroyed. After this call the session is no longer usable.

     @exception RepositoryException
     */
    public void logoff () throws RepositoryException {
        // logoff skips checkSessionState, so calling it again on a logged-off session does not
        // throw.
        _mutex.lock ();
        try {
            if (_transaction != null) {
                _transaction.abortTXN();
                processEvents (false);
            }
            _transaction = null;
            // The state is set before cursors are destroyed, so a failure in abortTXN leaves the
            // session still logged on.
            _state = LOGOFF;
            cleanupCursors (true);
        } catch (Exception ex) {
            _mutex.unlock ();
            if (ex instanceof TransactionException) {
                if (((TransactionException) ex).getId().equals ("BAC.0004.0008")) {
                    // rollback checks the state and relocks, which works here because the mutex
                    // was just released and the state was not yet LOGOFF.
                    rollback ();
                    throw new RepositoryDeadlockException (ex);
                }
            }
            if (ex instanceof RepositoryException) {
                throw (RepositoryException) ex;
            }
            throw new RepositoryException (ex);
        }
        _mutex.unlock ();
    }

    /**
     Add the given IData object, describing an event, to a queue to be processed when the current
     transaction commits. If the transaction aborts, the events are discarded.

     @param event The event to queue
     */
    void fireEvent (IData event) {
        _mutex.lock ();
        _events.addElement (event);
        _mutex.unlock ();
    }

    /**
     Walk the current list of events associated with this connection and (if committing) forward them
     to the server context for subsequent notification of connections listening for such. Drain the current
     event queue and return it to its empty state.

     @param commit Whether these events should be forwarded to the server context
     */
    void processEvents (boolean commit) {
        _mutex.lock ();
        // Queued events reach the server only on commit; either way the queue ends up empty.
        if (commit == true) {
            int ndx = 0;
            int size = _events.size ();
            for (ndx = 0; ndx < size; ndx++) {
                IData event = (IData) _events.elementAt (ndx);
                _server.fireEvent (event);
            }
        }
        _events.removeAllElements ();
        _mutex.unlock ();
    }

    void addCursor (IRepoServerObject cursor) {
        _mutex.lock ();
        // Weak references let cursors the caller dropped be collected; entries whose referent is
        // gone are pruned in cleanupCursors.
        _cursors.put (cursor.getObjectId(), new WeakReference (cursor));
        _mutex.unlock ();
    }

    void removeCursor (String id) {
        // Not locked here; callers inside cleanupCursors already hold the mutex.
        _cursors.remove (id);
    }

    /**
     Destroy (killflag) or reset to home position every cursor still referenced by this session.
     */
    private void cleanupCursors (boolean killflag) {
        IRepoServerObject cursor = null;
        _mutex.lock ();
        for (Enumeration enumvar = _cursors.keys(); enumvar.hasMoreElements(); ) {
            String key = (String) enumvar.nextElement();
            WeakReference wr = (WeakReference) _cursors.get (key);
            cursor = null;
            if (wr != null) {
                cursor = (IRepoServerObject) wr.get();
            }
            if (cursor == null) {
                // Hashtable enumerations are not fail-fast, so removing the current key during the
                // walk is tolerated.
                removeCursor (key);
                continue;
            }
            try {
                if (cursor instanceof IDataSharedCursor) {
                    IDataSharedCursor c = (IDataSharedCursor) cursor;
                    if (c != null) {
                        if (killflag) {
                            c.destroy();
                        } else {
                            c.home();
                        }
                    }
                }
                if (cursor instanceof RepoServerDirectory) {
                    RepoServerDirectory c = (RepoServerDirectory) cursor;
                    if (c != null) {
                        if (killflag) {
                            c.destroy();
                        } else {
                            // Directories and shared-cursor wrappers are reset through their inner
                            // cursor.
                            c.getCursor().home();
                        }
                    }
                }
                if (cursor instanceof RepoServerSharedCursor) {
                    RepoServerSharedCursor c = (RepoServerSharedCursor) cursor;
                    if (c != null) {
                        if (killflag) {
                            c.destroy();
                        } else {
                            c.getCursor().home();
                        }
                    }
                }
            } catch (Exception ex) {
                // A cursor that fails to destroy or reset is dropped from tracking rather than
                // stopping the cleanup.
                removeCursor (key);
            }
        }
        if (killflag) {
            _cursors.clear();
        }
        _mutex.unlock ();
    }
}
