package com.wm.txn;

/**
 * A unit of work over one or more transaction resources: the resources that
 * join it are committed or aborted together.
 */
public interface ITransaction
{
	/**
	 * Adds a resource to this transaction; the resource is told through
	 * txnJoin and, at the end, through txnCommitted or txnAborted.
	 */
	public void joinTXN(ITransactionResource res) throws TransactionException;

	/**
	 * Commits the work of every joined resource.
	 *
	 * @return true if the transaction was committed
	 */
	public boolean commitTXN() throws TransactionException;

	/**
	 * Undoes the work of every joined resource.
	 */
	public void abortTXN() throws TransactionException;
}
