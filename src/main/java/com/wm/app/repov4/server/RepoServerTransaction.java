/*
 * Wraps an underlying ITransaction and keeps the resources enlisted in it, so that each one is
 * told whether the wrapped transaction committed or aborted. Resources are enlisted at
 * construction and through joinTXN. commitTXN and abortTXN drive the wrapped transaction, clear
 * its reference and then notify and empty the resource list.
 */
package com.wm.app.repov4.server;

import com.wm.data.IDataSharedCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.ITransactionResource;
import com.wm.txn.TransactionException;

import java.io.IOException;
import java.util.Vector;

public class RepoServerTransaction implements ITransaction {
    
    ITransaction _txn = null; //The underlying ITransaction object
    Vector _resources = new Vector(); //The resources involved in this transaction
    
    private static final int COMMIT = 1, ABORT = 2;
    
    public RepoServerTransaction(ITransaction txn, ITransactionResource res) {
        _txn = txn;
        addTxnResource(res);
    }
    
    /**
     * Release any resources associated with the transaction. If finalized without being commited, it will automatically be aborted.
     */
    protected void finalize () throws IOException {
        if (_txn != null) {
            try {
                _txn.abortTXN();
            }
            catch (Exception ex) {
                //ignore
            }
            _txn = null;
            _resources.removeAllElements();
            _resources = null;
        }
    }
    
    /**
     * A resource that is not an IDataSharedCursor is cast to IRepoServerObject. The object it
     * wraps joins the underlying transaction, the resource is told it joined this wrapper, and it
     * is enlisted for outcome callbacks. A shared cursor joins directly and is not enlisted.
     */
    public void joinTXN (ITransactionResource res) throws TransactionException {
        ITransactionResource rs = null;
        if (res instanceof IDataSharedCursor == false) {
            _txn.joinTXN((ITransactionResource)((IRepoServerObject)res).getObject());
            res.txnJoin(this);
            addTxnResource(res);
        }
        else {
            _txn.joinTXN(res);
        }
    }
    
    /* Returns the result of the underlying commit; a failure aborts the resources and is rethrown */
    public boolean commitTXN () throws TransactionException {
        boolean rc = false;
        try {
            rc = _txn.commitTXN();
        }
        catch (Exception ex) {
            // Any failure aborts the resources and is rethrown.
            if (ex instanceof TransactionException) {
                if (((TransactionException) ex).getId().equals ("BAC.0004.0008")) {
                    _txn = null;
                    notifyResources (ABORT);
                    throw (TransactionException) ex;
                }
            }
            _txn = null;
            notifyResources (ABORT);
            if (ex instanceof TransactionException) {
                throw (TransactionException) ex;
            }
            // A checked exception other than TransactionException is not rethrown; the resources
            // are aborted and the method returns false.
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            return false;
        }
        // On success the wrapped reference is cleared before the resources hear of the commit, and
        // rc is whatever the wrapped commit returned.
        _txn = null;
        notifyResources (COMMIT);
        return rc;
    }
    
    public void abortTXN () throws TransactionException {
        try {
            _txn.abortTXN();
        }
        catch (Exception ex) {
            // When the wrapped abort fails, resources are notified here. The notification below
            // then loops over an already emptied list. Only the TransactionException with id
            // BAC.0004.0008 is rethrown; other failures end in a normal return.
            notifyResources (ABORT);
            _txn = null;
            if (ex instanceof TransactionException) {
                if (((TransactionException) ex).getId().equals ("BAC.0004.0008")) {
                    throw (TransactionException) ex;
                }
            }
        }
        _txn = null;
        notifyResources (ABORT);
    }
    
    ITransaction getTXN() {
        return _txn;
    }
    
    /**
     * Each enlisted resource gets txnCommitted for COMMIT or txnAborted for ABORT, in the order it
     * was enlisted, and the list is then cleared.
     */
    private void notifyResources(int mode) throws TransactionException {
        int ndx = 0;
        int size = _resources.size ();
        for (ndx = 0; ndx < size; ndx++) {
            ITransactionResource res = (ITransactionResource) _resources.elementAt (ndx);
            if (mode == COMMIT) {
                res.txnCommitted();
            }
            if (mode == ABORT) {
                res.txnAborted();
            }
        }
        _resources.removeAllElements ();
    }
    
    void addTxnResource (ITransactionResource res) {
        // A resource that is already listed, compared with equals, is not added a second time.
        if (_resources.contains (res) == false) {
            _resources.addElement (res);
        }
    }
    
}
