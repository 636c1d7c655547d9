/*
 * Remote cursor over the ordered key and value entries of a repository data object, reached
 * through IRemoteRepoServerData.getSharedCursor and driven with a String txItem on each
 * positioning and editing call. Positioning methods report success as a boolean. Reads, writes and
 * deletes act at the current position, and inserts place a new entry before or after it.
 */
package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoCompoundKey;

public interface IRemoteRepoServerSharedCursor
{
   public boolean delete(String txItem) throws RepositoryException;

   public void destroy();

   public boolean first(String txItem, String key) throws RepositoryException;

   public boolean first(String txItem) throws RepositoryException;

   public IRemoteRepoServerSharedCursor getCursorClone()
            throws RepositoryException;

   public String getKey(String txItem) throws RepositoryException;

   public Object getValue(String txItem) throws RepositoryException;

   public Object getValueReference(String txItem) throws RepositoryException;

   public boolean hasMoreData(String txItem) throws RepositoryException;

   public void home(String txItem) throws RepositoryException;

   public void insertAfter(String txItem, String key, Object value)
            throws RepositoryException;

   public void insertBefore(String txItem, String key, Object value)
            throws RepositoryException;

   /**
    * Adds a data entry and returns its remote handle, whose getSharedCursor opens a further cursor
    * one level down.
    */
   public IRemoteRepoServerData insertDataAfter(String txItem, String key)
            throws RepositoryException;

   public IRemoteRepoServerData insertDataBefore(String txItem, String key)
            throws RepositoryException;

   public boolean last(String txItem, String key) throws RepositoryException;

   public boolean last(String txItem) throws RepositoryException;

   public boolean next(String txItem, String key) throws RepositoryException;

   public boolean next(String txItem) throws RepositoryException;

   public boolean previous(String txItem, String key)
            throws RepositoryException;

   public boolean previous(String txItem) throws RepositoryException;

   public void setKey(String txItem, String key) throws RepositoryException;

   public void setValue(String txItem, Object value) throws RepositoryException;

   public RepoCompoundKey getRepoKey();
}
