package com.wm.data;

import com.wm.txn.ITransaction;
import com.wm.txn.ITransactionResource;
import com.wm.txn.TransactionException;

/**
 * A cursor over data that others may use at the same time. Its methods throw
 * <code>DataException</code> rather than recording errors, and, where the data supports
 * transactions, its changes can belong to an {@link ITransaction}.
 */
public interface IDataSharedCursor extends ITransactionResource {

	public void home() throws DataException;

	public String getKey() throws DataException;

	/**
	 * This may be a copy. Use getValueReference to change the stored object in place.
	 */
	public Object getValue() throws DataException;

	/** Returns the stored value itself, where <code>getValue</code> may return a copy. */
	public Object getValueReference() throws DataException;

	public void setKey(String key) throws DataException;

	public void setValue(Object value) throws DataException;

	public boolean delete() throws DataException;

	public void insertBefore(String key, Object value) throws DataException;

	public void insertAfter(String key, Object value) throws DataException;

	public IData insertDataBefore(String key) throws DataException;

	public IData insertDataAfter(String key) throws DataException;

	/**
	 * The forms that take a key move only among entries with that key. The plain forms move to any
	 * entry.
	 */
	public boolean next() throws DataException;

	public boolean next(String key) throws DataException;

	public boolean previous() throws DataException;

	public boolean previous(String key) throws DataException;

	public boolean first() throws DataException;

	public boolean first(String key) throws DataException;

	public boolean last() throws DataException;

	public boolean last(String key) throws DataException;

	public boolean hasMoreData() throws DataException;

	/**
	 * This is the only cursor method declared without DataException, so it can sit in a finally
	 * block without its own try.
	 */
	public void destroy();

	/**
	 * The clone is a separate cursor and must be destroyed on its own.
	 */
	public IDataSharedCursor getCursorClone() throws DataException;

	/** Tells whether this cursor can take part in transactions. */
	public boolean isTXNSupported();

	/** Starts a transaction and joins this cursor to it. */
	public ITransaction startTXN() throws TransactionException;

	/** Joins this cursor to a transaction that is already started. */
	public void txnJoin(ITransaction transaction) throws TransactionException;

	/** Called when the joined transaction is committed. */
	public void txnCommitted() throws TransactionException;

	/** Called when the joined transaction is aborted. */
	public void txnAborted() throws TransactionException;
}
