/*
 * Remote counterpart of IRepoServerQueue with the same enqueue and dequeue overloads, but with the
 * transaction context passed as a String txItem and without the transaction-resource supertypes.
 */
package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoCompoundKey;

public interface IRemoteRepoServerQueue
{
   public void enqueue(String txItem, Object elem) throws RepositoryException;

   public void enqueue(String txItem, String key, Object elem)
	    throws RepositoryException;

   public Object dequeue(String txItem, long timeout) throws RepositoryException;

   public Object dequeue(String txItem, String key, long milltime)
	    throws RepositoryException;

   public void destroy();

   public RepoCompoundKey getRepoKey();
}
