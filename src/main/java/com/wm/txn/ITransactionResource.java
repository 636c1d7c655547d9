package com.wm.txn;

/**
 * A resource whose work can take part in an ITransaction.
 */
public interface ITransactionResource
{
	/**
	 * Called when the resource joins the given transaction.
	 */
	public void txnJoin(ITransaction txn) throws TransactionException;

	/**
	 * Called after the transaction that the resource joined has committed.
	 */
	public void txnCommitted() throws TransactionException;

	/**
	 * Called after the transaction that the resource joined has aborted.
	 */
	public void txnAborted() throws TransactionException;
}
