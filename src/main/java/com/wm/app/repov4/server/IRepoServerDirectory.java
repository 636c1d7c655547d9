package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoTxContext;
import com.wm.txn.ITransactionResource;

/**
 * A directory that also takes part in transactions as a resource. Each operation runs in the
 * RepoTxContext passed to it.
 */
public interface IRepoServerDirectory
		extends ITransactionResource, IRepoServerObject
{
   /**
    * This method inserts a value into the current container with the specified name as the key.
    *  
    * @param txContext -- transaction context
    * @param key -- name of the resource
    * @param value -- object to be stored
    * @throws RepositoryException
    */
	public void insert(RepoTxContext txContext, String key, Object value)
			throws RepositoryException;
    /**
     * This method updates the object having the specified name as the key in the current container
     * @param txContext -- transaction context
     * @param key -- name of the resource
     * @param value -- replacement object
     * @throws RepositoryException
     */
	
	public void update(RepoTxContext txContext, String key, Object value)
			throws RepositoryException;
    /**
     * This method renames a resource in the current container with the specified name.
     * @param txContext -- transaction context
     * @param oldKey -- name of the resource to be renamed
     * @param newKey -- new name of resource
     * @throws RepositoryException
     */
	public void rename(RepoTxContext txContext, String oldKey, String newKey)
			throws RepositoryException;

    /**
     * This method deletes the resource from current container that has specified name as the key
     * @param txContext -- transaction context
     * @param key -- name of resource to be deleted
     * @throws RepositoryException
     */
	public void delete(RepoTxContext txContext, String key)
			throws RepositoryException;

    /**
     * This method creates a container of type Directory in the current container with the specified name
     * @param txContext -- transaction context
     * @param dirKey -- name of resource
     * @return the newly created container
     * @throws RepositoryException
     */
	public IRepoServerDirectory createDirectory(RepoTxContext txContext,
			String dirKey) throws RepositoryException;

    /**
     * This method creates path[il] of containers of type Directory from current position to the specified name
     * @param txContext -- transaction context
     * @param dirKey -- name of the path[il] of containers to be created
     * @return the last container
     * @throws RepositoryException
     */
	public IRepoServerDirectory createDirectories(RepoTxContext txContext, String dirKey)
	    throws RepositoryException;

    /**
     * This method creates a container of type Data in the current directory with the specified name
     * @param txContext -- transaction context
     * @param dataKey -- name of resource
     * @return the newly created container
     * @throws RepositoryException
     */
	public IRepoServerData createData(RepoTxContext txContext,
			String dataKey) throws RepositoryException;

    /**
     * This method creates a container of type Queue in the current container with the specified name
     * @param txContext -- transaction context
     * @param queueKey -- name of resource
     * @return the newly created queue
     * @throws RepositoryException
     */
	public IRepoServerQueue createQueue(RepoTxContext txContext,
			String queueKey) throws RepositoryException;

    /**
     * This method creates a link in the current container with the specified name pointing to the target of keySource
     * @param txContext -- transaction context
     * @param keyLink -- name of link to be created
     * @param keySource -- name of target of link
     * @throws RepositoryException
     */
	public void createLink(RepoTxContext txContext, String keyLink,
			String keySource) throws RepositoryException;

    /**
     * This method deletes a link of the specified name in the current container.
     * @param txContext -- transaction context
     * @param key -- name of link to be deleted
     * @throws RepositoryException
     */
	public void deleteLink(RepoTxContext txContext, String key)
			throws RepositoryException;

    /**
     * This method returns true if the passed key is a symbolic link in the current container; false otherwise.
     * @param txContext -- transaction context
     * @param key -- name of link to be tested
     * @return true if this container is a link, else false
     * @throws RepositoryException
     */
	public boolean isLink(RepoTxContext txContext, String key)
			throws RepositoryException;

    /**
     * This method returns a clone of the container object with the specified name
     * @param txContext -- transaction context
     * @param key -- name of the desired container
     * @return a clone of the desired container
     * @throws RepositoryException
     */
	public IRepoServerDirectory getDirectory(RepoTxContext txContext,
			String key) throws RepositoryException;
    /**
     * this method returns an array of clones of all container elements of the current container
     * @param txContext -- transaction context
     * @return an array of clones of all containers in this containers
     * @throws RepositoryException
     */
	public IRepoServerDirectory[] getAllDirectories(RepoTxContext txContext)
			throws RepositoryException;

    /**
     * this method returns an array of references to all container elements of the current container
     * @param txContext -- transaction context
     * @return an array of all the containers in this container
     * @throws RepositoryException
     */
	public Object[] getAllContainers(RepoTxContext txContext)
	    throws RepositoryException;

    /**
     * This method returns a clone of the queue object with the specified name where you can only enqueue.
     * @param txContext -- transaction context
     * @param key -- name of queue
     * @return a clone of the desired queue
     * @throws RepositoryException
     */
	public IRepoServerQueue getQueue(RepoTxContext txContext, String key)
			throws RepositoryException;

    /**
     * This method gets the object with the specified name from current container
     * @param txContext -- transaction context
     * @param key -- name of the object
     * @return reference to the desired object
     * @throws RepositoryException
     */
	public Object get(RepoTxContext txContext, String key)
			throws RepositoryException;

    /**
     * This method gets a reference to the desired resource form the current container
     * @param txContext -- transaction context
     * @param key -- name of the desired resource
     * @return reference to the desired resource
     * @throws RepositoryException
     */
	public Object getValueReference(RepoTxContext txContext, String key) throws RepositoryException;

    /**
     * This method checks whether the specified name exists in the container
     * @param txContext -- transaction context
     * @param key name of the desired resource
     * @return true if this key exist in this container, else false
     * @throws RepositoryException
     */
	public boolean containsKey(RepoTxContext txContext, String key) throws RepositoryException;

    /**
     * This method unregisters the implciitly or explicitly registered IRepoServerDirectory
     */
	public void destroy(); 

    /**
     * This method returns boolean true if the current container has more members, false otherwise
     * @param txContext -- transaction context
     * @return true if other elements exist in the container, else false
     * @throws RepositoryException
     */
	public boolean hasMoreData(RepoTxContext txContext) throws RepositoryException;

    /**
     * This method returns an array of keys of members of the current container
     * @param txContext -- transaction context
     * @return an array of keys all entries in the container
     * @throws RepositoryException
     */
	public String[] getAllEntryKeys(RepoTxContext txContext) throws RepositoryException;

    /**
     * This method returns an array of references to all entries for this container. Each of the entries
     * that are directories will be clones. 
     * @param txContext -- transaction context
     * @return an array of object elements for this container
     * @throws RepositoryException
     */
	public Object[] getAllEntryElements(RepoTxContext txContext) throws RepositoryException;

    /**
     * This method gets a key of the cursored position of the container member.
     * @param txContext -- transaction context
     * @return next key for the cursor in the current container
     * @throws RepositoryException
     */
	public String getKey(RepoTxContext txContext) throws RepositoryException;

    /**
     * This method gets a value of the cursored position of the container member.
     * @param txContext -- transaction context
     * @return next value for the cursor in the current container
     * @throws RepositoryException
     */
	public Object getValue(RepoTxContext txContext) throws RepositoryException;

    /**
     * This method increments the cursor and checks if current container has more members
     * @param txContext -- transaction context
     * @return true if other elements exist in current container, false otherwise
     * @throws RepositoryException
     */
	public boolean next(RepoTxContext txContext) throws RepositoryException;

    /**
     * This method returns a clone of the container
     * @return a clone of this IRepoServerDirectory
     * @throws RepositoryException
     */
	public IRepoServerDirectory getDirectoryClone() throws RepositoryException;

    /**
     * This method returns an RepoCompoundKey that identifies the IRepoServerDirectory
     * @return an RepoCompoundKey that identifies this IRepoServerDirectory
     */
	public RepoCompoundKey getRepoKey();
	
	/**
	 * Starts a new version for key and returns the result. Entries that cannot be versioned fail.
	 */
	public Object incrementVersion(RepoTxContext txContext, String key) throws RepositoryException;
	
	/**
	 * Version numbers outside the range that is stored fail with the invalid version message.
	 */
	public int getVersion(RepoTxContext txContext, String key) throws RepositoryException;
	
	public Object getAsVersion(RepoTxContext txContext, String key, int version) throws RepositoryException;
	
	public int getCurrentVersion(RepoTxContext txContext, String key) throws RepositoryException;

	public int getOldestVersion(RepoTxContext txContext, String key) throws RepositoryException;

	/**
	 * version is an offset from the current version, so it cannot be treated as an absolute
	 * number.
	 */
	public Object getAsRelativeVersion(RepoTxContext txContext, String key, int version) throws RepositoryException;
	
	/**
	 * Will not remove the current version. Failing that, an entry with a single version cannot
	 * shed its oldest one.
	 */
	public void deleteOldestVersion(RepoTxContext txContext, String key) throws RepositoryException;
	
	/**
	 * The server that owns this directory.
	 */
	public RepoServer getRepoServer();
	
	/**
	 * True while this directory has an active transaction. Some operations are refused during one,
	 * as BAR.0010.0031 says.
	 */
	boolean inTransaction() throws RepositoryException;
}
