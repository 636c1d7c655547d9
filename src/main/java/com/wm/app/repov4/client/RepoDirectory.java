package com.wm.app.repov4.client;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepoQueue;
import com.wm.app.repov4.RepositoryException;
import com.wm.data.IData;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 *<p>Base class for repository directories.
 */

public abstract class RepoDirectory implements IRepoDirectory {

	/**
	 * Inserts a new key/element pair into this directory.
	 * @param key name of the key
	 * @param value value of the value
	 * @exception RepositoryException occurs if this directory is deleted, if name or elementData
	 * 	is null or if name is not a simple filename.
	 */
	public abstract void insert(String key, Object value) throws RepositoryException;

	/**
	 * Inserts a new key/element pair into this directory.
	 * If the key/element pair already exists,
	 * then replace it with this new element.
	 * @param key name of the key
	 * @param value value of the value
	 * @exception RepositoryException occurs if this directory is deleted, if name or elementData
	 * 	is null or if name is not a simple filename.
	 */
	public abstract void put(String key, Object value) throws RepositoryException;

	/**
	 * Replaces the element of the key/element with a new element value.
	 * If the key/element pair does not exists, then throw an exception.
	 * @param key name of the key
	 * @param value value of the value
	 * @exception RepositoryException occurs if this directory is deleted, if name or elementData
	 * 	is null or if name is not a simple filename.
	 */
	public abstract void update(String key, Object value) throws RepositoryException;

	/**
	 * Rename a key/element pair to a new key name.
	 * If renaming from one directory to another, the user must have authority on both directories.
	 * If the new key name already exists, an exception will be thrown.
	 * If an old key name doesn't exist, an exception will be thrown.
	 * @param oldkey name of the current key
	 * @param newkey new name for the key you are wishing to rename to
	 * @exception RepositoryException occurs if key is null or not a simple filename.
	 */
	public abstract void rename(String oldkey, String newkey)throws RepositoryException;

	/**
	 * Deletes a key/element pair from this directory.
	 * @param key name of the key to remove from this directory.
	 * @exception RepositoryException occurs if this directory has been deleted, if it is
	 * 	a runtime directory or if the key is not a key in this directory.
	 */
	public abstract void delete(String key) throws RepositoryException;

	/**
	 * Creates an empty directory as a child of the current directory
	 * If allready exists, just returning the existing directory.
	 */
	public abstract IRepoDirectory createDirectory(String key) throws RepositoryException;

	/**
	 * Creates all invalid parent directories and the leaf directory.
	 */
	public abstract IRepoDirectory createDirectories(String key) throws RepositoryException;

	/**
	 * Creates an empty RepoData object
	 * If allready exists, just returning the existing RepoData.
	 */
	public abstract IData createData(String key) throws RepositoryException ;

	/**
	 * Creates an empty Queue object
	 * If allready exists, just returning the existing IRepoQueue.
	 */
	public abstract IRepoQueue createQueue(String key) throws RepositoryException;

	/**
	 * Creates a symbolic link from linkname to target.
	 * Each path is a directory path separated by '/'.
	 * The two directories must be siblings to avoid confusion.
	 */
	public abstract void createLink(String linkname, String target) throws RepositoryException;

	/**
	 * Deletes a symbolic link.
	 * The key param is the name of an existing symbolic link.
	 */
	public abstract void deleteLink(String key) throws RepositoryException;

	/**
	 * Determines whether given existing directory entry is a link.
	 */
	public abstract boolean isLink(String key) throws RepositoryException;

	/**
	 * Returns the directory for the key name.
	 * If the key name is null or points to an element (object
	 * or queue), then throw an exception.
	 */
	public abstract IRepoDirectory getDirectory(String key) throws RepositoryException;

	/**
	 * Returns the queue for the key name.
	 * If the key name is null or points to a directory,
	 * then throw an exception.
	 */
	public abstract IRepoQueue getQueue(String key) throws RepositoryException;

	/**
	 * Gets the element for a given key name. If the key is does not exist,
	 * then an exception will be thrown. If the key does exist, then
	 * the element will be returned.
	 */
	public abstract Object get(String key) throws RepositoryException;

	// The flag is ignored by default; the plain get is used.
	Object get(String key, boolean checkStream) throws RepositoryException {
		// The base implementation ignores checkStream and delegates to get(key); subclasses may
		// override this to honour the flag.
		return get(key);
	}

	/**
	 * Gets the element for a given key name, returns a reference to the
	 * object held if it is an immutable type (e.g. a Vector object reference
	 * rather than a deep copy.)  If the key is does not exist,
	 * then an exception will be thrown. If the key does exist, then
	 * the element will be returned.
	 */
	public abstract Object getValueReference(String key)
		 throws RepositoryException;

	/**
	 * Returns true if this directory contains the key, false if it does not.
	 */
	public abstract boolean containsKey(String key) throws RepositoryException;

	/**
	 * Returns an array of all key values in this directory.
	 */
	public abstract String[] getAllEntryKeys() throws RepositoryException;

   /**
	* Gets the elements from the directory,
	* without cloning the IData elements
	* (may share structure with the elements in the directory)
	*/
	public abstract Object[] getAllEntryElements() throws RepositoryException;

	/**
	* Returns an enumeration of the keys in this directory.
	*/
	public abstract Enumeration keys() throws RepositoryException;

	/**
	* Returns an enumeration of the elements in this directory.
	* Use the Enumeration methods on the returned object to fetch
	* the elements sequentially.
	*/
	public abstract Enumeration elements()  throws RepositoryException;

	/**
	 * Destroy the local mirror
	 */
	public abstract void destroy();

	/**
	 * Increments the version number by one and add to array
	 * @return passing a new element with the new version number
	 */
	public abstract Object incrementVersion(String key) throws RepositoryException;

	/**
	 * Get the current version of a directory value
	 */
	public abstract int getVersion(String key) throws RepositoryException;

	/**
	 * Get the current version of a directory value
	 */
	public abstract int getCurrentVersion(String key) throws RepositoryException;

	/**
	 * Get the oldest version of a directory value
	 */
	public abstract int getOldestVersion(String key) throws RepositoryException;

	/**
	 * Get the key's element as the given version.
	 * @param key		The key for the desired element
	 * @param version	The desired version number
	 * @return the cached copy of the element
	 * @throws RepositoryException if the key or version can't be found.
	 */
	public abstract Object getAsVersion(String key, int version) throws RepositoryException;

	/**
	 * Get the key's element as the given relative version.
	 * This uses the current version + the relative version number
	 * to determine the actual version and then returns that element.
	 * @param key				The key to get
	 * @param relativeVersion	The relative position to compute the
	 *							version number.
	 * @return the cached copy of the element
	 * @throws RepositoryException if the key or version can't be found.
	 */
	public abstract Object getAsRelativeVersion(String key, int relativeVersion) throws RepositoryException;

	/**
	 * Delete the oldest version of a directory value
	 */
	public abstract void deleteOldestVersion(String key) throws RepositoryException;

	/**
	 * Perform a test and set for a quick "Compare and Replace".
	 * @param key		The key to do the operation on
	 * @param oldValue	The value to test for.
	 * @param newValue	The value to set if the test succeeds.
	 * @return true or false depening on the result.
	 */
	public abstract boolean testAndSet(String key, String oldValue, String newValue) throws RepositoryException;

	/**
	 * Creates and returns an output stream for writing to this object.
	 * If no segment size is assigned, the system default will be used.
	 * @return OutputStream Output stream for writing
	 */
	public abstract OutputStream createRepoOutputStream(String key) throws RepositoryException;

	/**
	 * Creates and returns an output stream for writing to this object.
	 * This is used when appending to an existing stream.
	 * @return OutputStream Output stream for writing
	 */
	public abstract OutputStream getRepoOutputStream(String key) throws RepositoryException;

	/**
	 * Returns an input stream for reading from this object.
	 * @return InputStream Input stream for reading
	 */
	public abstract InputStream getRepoInputStream(String key) throws RepositoryException;

}
