/*
 * Declares the remote view of a repository directory, matching IRepoServerDirectory method for
 * method except that getRepoServer is absent and the transaction context travels as a String
 * txItem instead of a RepoTxContext. Only destroy, getDirectoryClone, getRepoKey and inTransaction
 * do without txItem; every other method takes it first. Child directories, data objects and queues
 * come back as further remote interfaces, so a caller walks the tree by chaining getDirectory or
 * create calls from the root that IRemoteRepoServerSession supplies.
 */
package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoCompoundKey;

public interface IRemoteRepoServerDirectory
{
   public void insert(String txItem, String name, Object value)
            throws RepositoryException;

   public void update(String txItem, String name, Object value)
            throws RepositoryException;

   public void rename(String txItem, String name, String newName)
            throws RepositoryException;

   public void delete(String txItem, String name) throws RepositoryException;

   public IRemoteRepoServerDirectory createDirectory(String txItem, String name)
            throws RepositoryException;

   /**
    * As the local interface documents, this builds the whole path named by name and returns the
    * last directory, where createDirectory makes a single one.
    */
   public IRemoteRepoServerDirectory createDirectories(String txItem, String name)
	    throws RepositoryException;

   public IRemoteRepoServerData createData(String txItem, String name)
	    throws RepositoryException;

   public IRemoteRepoServerQueue createQueue(String txItem, String name)
	    throws RepositoryException;

   public void createLink(String txItem, String name, String keyTarget)
            throws RepositoryException;

   public void deleteLink(String txItem, String name)
            throws RepositoryException;

   public boolean isLink(String txItem, String name)
	    throws RepositoryException;

   public IRemoteRepoServerDirectory getDirectory(String txItem, String name)
            throws RepositoryException;

   public IRemoteRepoServerDirectory[] getAllDirectories(String txItem)
            throws RepositoryException;

   public Object[] getAllContainers(String txItem)
	    throws RepositoryException;

   public IRemoteRepoServerQueue getQueue(String txItem, String name)
	    throws RepositoryException;

   public Object get(String txItem, String key) throws RepositoryException;

   public Object getValueReference(String txItem, String key) throws RepositoryException;

   public boolean containsKey(String txItem, String key)
	   throws RepositoryException;

   public void destroy();

   public String[] getAllEntryKeys(String txItem)
	   throws RepositoryException;

   public Object[] getAllEntryElements(String txItem)
	   throws RepositoryException;

   /**
    * hasMoreData, getKey, getValue and next take no key or position, so the cursor position over
    * this directory's entries is not passed in and is kept between calls.
    */
   public boolean hasMoreData(String txItem) throws RepositoryException;

   public String getKey(String txItem) throws RepositoryException;

   public Object getValue(String txItem) throws RepositoryException;

   public boolean next(String txItem) throws RepositoryException;

   public IRemoteRepoServerDirectory getDirectoryClone() throws RepositoryException;

   public RepoCompoundKey getRepoKey();

   public Object incrementVersion(String txItem, String key) throws RepositoryException;

   public int getVersion(String txItem, String key) throws RepositoryException;

   public int getCurrentVersion(String txItem, String key) throws RepositoryException;

   public int getOldestVersion(String txItem, String key) throws RepositoryException;

   public Object getAsVersion(String txItem, String key, int version) throws RepositoryException;

   public Object getAsRelativeVersion(String txItem, String key, int version) throws RepositoryException;

   public void deleteOldestVersion(String txItem, String key) throws RepositoryException;

   public boolean inTransaction() throws RepositoryException;
}
