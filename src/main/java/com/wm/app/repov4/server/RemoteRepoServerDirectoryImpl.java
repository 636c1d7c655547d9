package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.log.MessageObject;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoRemoteTxContext;
import com.wm.app.repov4.util.RepoUtil;
import com.wm.app.rt.IRemoteObject;

import java.io.IOException;

/***
 * This is the stub for the RemoteRepositoryDirectory class.
 * Its sole purpose is just to forward the remote method calls
 * to the real server-side implementation of the class.
 */
public class RemoteRepoServerDirectoryImpl implements IRemoteRepoServerDirectory, IRepoServerObject, IRemoteObject
{
  /**
   * The message text is passed with a null argument list, so the placeholder in it is not filled
   * in.
   */
  private static String EXCP035 = "BAR.0010.0035";
  private static String EXCP035MSG = "Directory: internal error, unknown repository container type, " + "{2}";
  protected IRepoServerDirectory _directory = null;
  private long _timeLastUsed = 0;
  /**
   * This holds the thread now inside a forwarded call, and is null between calls, so a monitor can
   * tell whether the wrapper is busy.
   */
  private Thread _activeThread = null;
  /**
   * Constructor without a wrapped directory.
   */
  public RemoteRepoServerDirectoryImpl()
  {
    super();
  }

  /***
   * Set the active thread to the currently active thread.
   */
  private void setActiveThread() {
      _activeThread = Thread.currentThread();
  }

  /***
   * Clear out the currently active thread.
   */
  private void clearActiveThread() {
      _activeThread = null;
  }

  /***
   * Get the currently active thread.
   */
  public Thread getActiveThread() {
      return _activeThread;
  }

  public RemoteRepoServerDirectoryImpl(IRepoServerDirectory directory)
  {
    super();
    _directory = directory;
    // The log text casts the wrapped directory to RepoServerDirectory, so when level 9 logging is
    // on only that type may be wrapped here.
    if (RepoServer.hasListener(9)) {
     String  []  o = new String  []  { "RemoteRepoServerDirectoryImpl.constructor", "creating remote directory impl", "key=" + ((RepoServerDirectory)_directory).getRepoKey().toString() + ", object id=" + this.hashCode() };
     RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009", o)); 
    }
  }

  /***
   * Method allows insertion of data into a name-value pair
   * Directory node. The actual method call is forwarded
   * to the wrapped server-side directory.
   */
  public void insert(String tc, String key, Object data) throws RepositoryException
  {
    setActiveThread();

    // The string transaction id from the remote caller is rebuilt into a context for each call,
    // and the data goes through checkRemoteObj before it is stored.
    try { _directory.insert (new RepoRemoteTxContext(tc),key, RepoUtil.checkRemoteObj(data)); } 
    catch (RepositoryException e) {
        clearActiveThread();
        throw e;
    }

    clearActiveThread();
    return;
  }
  /***
   * Method allows update of data in a name-value pair
   * Directory node. The actual method call is forwarded
   * to the wrapped server-side directory.
   */
  public void update(String tc, String key, Object data) throws RepositoryException
  {
    setActiveThread();

    try { _directory.update(new RepoRemoteTxContext(tc), key, RepoUtil.checkRemoteObj(data)); } 
    catch (RepositoryException e) {
        clearActiveThread();
        throw e;
    }

    clearActiveThread();
    return;
  }
  /***
   * Rename the given key data element to the given newkey data element.
   *
   */
  public void rename(String tc, String key, String newkey) throws RepositoryException
  {
    setActiveThread();

    try { _directory.rename(new RepoRemoteTxContext(tc),key, newkey); } 
    catch (RepositoryException e) {
        clearActiveThread();
        throw e;
    }

    clearActiveThread();
    return;
  }
  /***
   * Allows deletion of a name-value pair from within the
   * RepositoryDirectory class.
   */
  public void delete(String tc, String key) throws RepositoryException
  {
    setActiveThread();

    try { _directory.delete(new RepoRemoteTxContext(tc),key); } 
    catch (RepositoryException e) {
        clearActiveThread();
        throw e;
    }

    clearActiveThread();
    return;
  }
  /***
   * Returns the created directory
   */
  public IRemoteRepoServerDirectory createDirectories(String tc, String key)
                                     throws RepositoryException
  {
      RemoteRepoServerDirectoryImpl dir = null;
      setActiveThread();

      try {
        // The new directory is wrapped in a fresh remote object, so the remote caller never holds
        // the server-side directory directly.
        dir = new RemoteRepoServerDirectoryImpl(_directory.createDirectories(new RepoRemoteTxContext(tc),key));
      } catch (RepositoryException e) {
        clearActiveThread();
        throw e;
      }
      clearActiveThread();
      return dir;
  }

  /***
   * Returns the created directory
   *
   ***/
     
  public IRemoteRepoServerDirectory createDirectory(String tc, String key)
                                     throws RepositoryException
  {
      RemoteRepoServerDirectoryImpl dir = null;
      setActiveThread();

      try {
        dir = new RemoteRepoServerDirectoryImpl(_directory.createDirectory (new RepoRemoteTxContext(tc),key));
      } catch (RepositoryException e) {
          clearActiveThread();
          throw e;
      }
      clearActiveThread();
      return dir;
  }
  
  /**
   * Returns the created RepositoryData Object
   */  
  public IRemoteRepoServerData createData(String tc, String key)
                                 throws RepositoryException
  {
      RemoteRepoServerDataImpl data = null;
      setActiveThread();

      try {

          //
          // [1] call create data locally, grabs data
          //
          IRepoServerData serverData = _directory.createData(new RepoRemoteTxContext(tc),key);

          //
          // [2] we will pass back the remote form with UUID, which implements
          //     IRemoteRepoServerData.
          //
          data = new RemoteRepoServerDataImpl(serverData);

      } catch (RepositoryException e) {
          clearActiveThread();
          throw e;
      }

      clearActiveThread();
      return data;
  }

  /**
   * Returns the created RepositoryQueue Object
   */  
  public IRemoteRepoServerQueue createQueue(String tc, String key)
                                 throws RepositoryException
  {
      RemoteRepoServerQueueImpl queue = null;
      setActiveThread();
      try {

          //
          // [1] call create queue locally, grabs queue
          //
          IRepoServerQueue serverQueue = _directory.createQueue(new RepoRemoteTxContext(tc),key);

          //
          // [2] we will pass back the remote form, which implements
          //     IRemoteRepoServerQueue.
          //
          queue = new RemoteRepoServerQueueImpl(serverQueue);

      } catch (RepositoryException e) {
          clearActiveThread();
          throw e;
      }

      clearActiveThread();
      return queue;
  }

  /***
   * Create a symbolic link to a data element in the directory.  If this is a symbolic link, use the real key name
   * on forwarded requests.
   */
  public void createLink(String tc, String symkey, String realkey) throws RepositoryException
  {
    setActiveThread();
    try {
      _directory.createLink(new RepoRemoteTxContext(tc), symkey, realkey);
    } catch (RepositoryException e) {
        clearActiveThread();
        throw e;
    }
    clearActiveThread();
    return;
  }

  /***
   * Delete the symbolic link getting the entry if it is a symbolic link in the directory.
   */
  public void deleteLink(String tc, String symkey) throws RepositoryException
  {
    setActiveThread();
    try { 
      _directory.deleteLink(new RepoRemoteTxContext(tc), symkey);
    } catch (RepositoryException e) {
        clearActiveThread();
        throw e;
    }
    clearActiveThread();
    return;
  }

  /***
   * Return true if this is a symbolic link.
   */
  public boolean isLink(String tc, String symkey) throws RepositoryException
  {
    boolean rc = false;
    setActiveThread();
    try { 
      rc = _directory.isLink(new RepoRemoteTxContext(tc), symkey);
    } catch (RepositoryException e) {
        clearActiveThread();
        throw e;
    }
    clearActiveThread();
    return rc;
  }

  /***
   * Retrieve and return a directory stored in the
   * name/value component of this Directory class.
   */
  public IRemoteRepoServerDirectory getDirectory(String tc, String directoryName)
                                     throws RepositoryException
  {
      RemoteRepoServerDirectoryImpl dir = null;
      setActiveThread();

      try {
        dir = new RemoteRepoServerDirectoryImpl(_directory.getDirectory(new RepoRemoteTxContext(tc),directoryName));
      } catch (RepositoryException e) {
          clearActiveThread();
          throw e;
      }

      clearActiveThread();
      return dir;
  }


  /***
   * Retrieve and return an array of all directories stored in the
   * name/value component of this Directory class.
   */
  public IRemoteRepoServerDirectory[] getAllDirectories(String tc) throws RepositoryException
  {

      RemoteRepoServerDirectoryImpl [] rdirs = null;
      IRepoServerDirectory [] dirs = null;
      setActiveThread();
      try {
          dirs = _directory.getAllDirectories(new RepoRemoteTxContext(tc));
          // The remote array keeps the same length and order as the server array, with each entry
          // wrapped one for one.
          rdirs = new RemoteRepoServerDirectoryImpl[dirs.length]; 
	  for (int i=0; i<dirs.length; i++) {
	    rdirs[i] = new RemoteRepoServerDirectoryImpl(dirs[i]);
	  }
      } catch (RepositoryException e) {
          clearActiveThread();
          throw e;
      }
      clearActiveThread();
      return rdirs;
  }

  /***
   * returns all containers from this DB
   */
  public Object[] getAllContainers(String tc)
                  throws RepositoryException
  {
      Object [] objs = null;
      Object [] containers = null;
      setActiveThread();
      try { 
	objs = _directory.getAllContainers(new RepoRemoteTxContext(tc));
	containers = new Object[objs.length];
	// Each container is wrapped according to its server type. Directory is checked first, so an
	// object that implements more than one of these interfaces becomes a directory wrapper.
	for (int i=0; i<objs.length; i++) {
	  if (objs[i] instanceof IRepoServerDirectory) {
	    containers[i] = new RemoteRepoServerDirectoryImpl((IRepoServerDirectory) objs[i]);
	  }
	  else if (objs[i] instanceof IRepoServerData) {
	    containers[i] = new RemoteRepoServerDataImpl((IRepoServerData) objs[i]);
	  }
	  else if (objs[i] instanceof IRepoServerQueue) {
	    containers[i] = new RemoteRepoServerQueueImpl((IRepoServerQueue) objs[i]);
	  }
	  else {
	    // Any other container type aborts the whole call, and no partial array is returned.
	    throw new RepositoryException (EXCP035,null,EXCP035MSG);
	  }
	}
      } catch (RepositoryException e) {
	  clearActiveThread();
          throw e;
      }
      clearActiveThread();
      return containers;
  }
  
  /***
   * Retrieve and return a queue stored in the
   * name/value component of this Directory class.
   */
  public IRemoteRepoServerQueue getQueue(String tc, String queueName)
                                throws RepositoryException
  {
      RemoteRepoServerQueueImpl queue = null;
      setActiveThread();
      try {
          queue = new RemoteRepoServerQueueImpl(_directory.getQueue(new RepoRemoteTxContext(tc),queueName));
      } catch (RepositoryException e) {
          clearActiveThread();
          throw e;
      }
      clearActiveThread();
      return queue;
  }

  /***
   * Retrieve the data element from a Directory node.
   */
  public Object get(String tc, String key) throws RepositoryException
  {
      Object  obj = null;
      setActiveThread();
      try { 
          // The returned value passes through checkRemoteReturnObject before it goes to the remote
          // caller; put and update use checkRemoteObj in the same way.
          obj = RepoUtil.checkRemoteReturnObject(_directory.get(new RepoRemoteTxContext(tc),key));
      } catch (RepositoryException e) {
          clearActiveThread();
          throw e;
      }
      clearActiveThread();
      return obj;
  }

  public Object getValueReference(String tc, String key) throws RepositoryException
  {
      Object  obj = null;
      setActiveThread();
      try { 
          // The reference is handed out wrapped in a remote value-reference object, not as the raw
          // server value.
          obj = new RemoteRepoServerValueReferenceImpl(_directory.getValueReference(new RepoRemoteTxContext(tc),key));
      } catch (RepositoryException e) {
          clearActiveThread();
          throw e;
      }
      clearActiveThread();
      return obj;
  }

  /***
   * Return true if the given item is in the Directory node.
   */
  public boolean containsKey(String tc, String item) throws RepositoryException
  {
    boolean rc = false;
    setActiveThread();
    try { 
      rc = _directory.containsKey(new RepoRemoteTxContext(tc),item);
    } catch (RepositoryException e) {
        clearActiveThread();
        throw e;
    }
    clearActiveThread();
    return rc;
  }

   /***
    * Return true if the directory has more data on the cursor.
    */
   public boolean hasMoreData(String tc) throws RepositoryException
   {
     boolean rc = false;
     setActiveThread();
     try { rc = _directory.hasMoreData(new RepoRemoteTxContext(tc)); } 
     catch (RepositoryException e) {
         clearActiveThread();
         throw e;
     }
     clearActiveThread();
     return rc;
   }

   /***
    * Return the current keyword of the directory cursor.
    */
   public String getKey(String tc) throws RepositoryException
   {
     String key = null;
     setActiveThread();
     try { key = _directory.getKey(new RepoRemoteTxContext(tc)); } 
     catch (RepositoryException e) {
         clearActiveThread();
         throw e;
     }
     clearActiveThread();
     return key;
   }

   /***
    * Get all entry keys.
    */
   public String [] getAllEntryKeys(String tc) throws RepositoryException
   {
     String [] keys = null;
     setActiveThread();
     try { keys = _directory.getAllEntryKeys(new RepoRemoteTxContext(tc)); } 
     catch (RepositoryException e) {
         clearActiveThread();
         throw e;
     }
     clearActiveThread();
     return keys;
   }

   /***
    * Get all entry elements.
    */
   public Object [] getAllEntryElements(String tc) throws RepositoryException
   {
     Object [] elements = null;
     setActiveThread();
     try { elements = _directory.getAllEntryElements(new RepoRemoteTxContext(tc)); } 
     catch (RepositoryException e) {
         clearActiveThread();
         throw e;
     }
     clearActiveThread();
     return elements;
   }

   /***
    * Return the current data element of the directory cursor.
    */
   public Object getValue(String tc) throws RepositoryException
   {
     Object obj = null;
     setActiveThread();
     try { obj = RepoUtil.checkRemoteReturnObject(_directory.getValue(new RepoRemoteTxContext(tc))); } 
     catch (RepositoryException e) {
         clearActiveThread();
         throw e;
     }
     clearActiveThread();
     return obj;
   }

   /***
    * Move the cursor location to the next element in the directory.
    */
   public boolean next(String tc) throws RepositoryException
   {
     boolean rc = false;
     setActiveThread();
     try {rc = _directory.next(new RepoRemoteTxContext(tc)); } 
     catch (RepositoryException e) {
         clearActiveThread();
         throw e;
     }
     clearActiveThread();
     return rc;
   }

   /**
    * Return true if in a transaction.
    */
   public boolean inTransaction() throws RepositoryException {
     boolean rc = false;
     setActiveThread();
     try { rc = _directory.inTransaction(); } 
     catch (RepositoryException e) {
         clearActiveThread();
         throw e;
     }
     clearActiveThread();
     return rc;
   }

  /** Return a clone of this directory with an independent cursor 
   */
  public IRemoteRepoServerDirectory getDirectoryClone() throws RepositoryException {
     RemoteRepoServerDirectoryImpl dir = null;
     setActiveThread();
     try {
       dir = new RemoteRepoServerDirectoryImpl(this._directory.getDirectoryClone());
     } catch (RepositoryException e) {
         clearActiveThread();
         throw e;
     }
     clearActiveThread();
     return dir;
  }

   /***
    * Get the repository key
    */
  public RepoCompoundKey getRepoKey() 
  {
     RepoCompoundKey key = null;
     setActiveThread();
     // No checked exception can occur here, so no try block is needed; a null directory after
     // destroy() makes this throw.
     key = _directory.getRepoKey();
     clearActiveThread();
     return key;
  }

  /** Increment the version and change the value in the repository for a data item. */
  public Object incrementVersion(String tc, String key) throws RepositoryException 
  {
	  Object obj = null;
      setActiveThread();
      try { 
        obj = RepoUtil.checkRemoteReturnObject(_directory.incrementVersion(new RepoRemoteTxContext(tc), key));
      } catch (RepositoryException e) {
	      clearActiveThread();
	      throw e;
      }
      clearActiveThread();
      return obj;
  }

  /** Get the version for a data item. */
  public int getVersion(String tc, String key) throws RepositoryException 
  {
	  // The starting value 1 is never returned, because a failed lookup throws instead.
	  int vers = 1;
      setActiveThread();
      try {
        vers = _directory.getVersion(new RepoRemoteTxContext(tc), key);
      } catch (RepositoryException e) {
	      clearActiveThread();
	      throw e;
      }
      clearActiveThread();
	  return vers;
  }

  /** Get the current version (processing) for a data item. */
  public int getCurrentVersion(String tc, String key) throws RepositoryException 
  {
	  int vers = 1;
      setActiveThread();
      try {
        vers = _directory.getCurrentVersion(new RepoRemoteTxContext(tc), key);
      } catch (RepositoryException e) {
	      clearActiveThread();
	      throw e;
      }
      clearActiveThread();
	  return vers;
  }

  /** Get the oldest version for a data item. */
  public int getOldestVersion(String tc, String key) throws RepositoryException 
  {
	  int vers = 1;
      setActiveThread();
      try { 
        vers = _directory.getOldestVersion(new RepoRemoteTxContext(tc), key);
      } catch (RepositoryException e) {
	      clearActiveThread();
	      throw e;
      }
      clearActiveThread();
	  return vers;
  }

  /** Get the version as a specified version. */
  public Object getAsVersion(String tc, String key, int version) throws RepositoryException
  {
	  Object obj = null;
      setActiveThread();
      try {
        obj = RepoUtil.checkRemoteReturnObject(_directory.getAsVersion(new RepoRemoteTxContext(tc), key, version));
      } catch (RepositoryException e) {
	      clearActiveThread();
	      throw e;
      }
      clearActiveThread();
	  return obj;
  }

  /** Get the version as a relative specified version. */
  public Object getAsRelativeVersion(String tc, String key, int version) throws RepositoryException 
  {
	  Object obj = null;
      setActiveThread();
      try { 
        obj = RepoUtil.checkRemoteReturnObject(_directory.getAsRelativeVersion(new RepoRemoteTxContext(tc), key, version));
      } catch (RepositoryException e) {
	      clearActiveThread();
	      throw e;
      }
      clearActiveThread();
	  return obj;
  }

  /** Delete the oldest version for a data item. */
  public void deleteOldestVersion(String tc, String key) throws RepositoryException
  {
      setActiveThread();
      try {
        _directory.deleteOldestVersion(new RepoRemoteTxContext(tc), key);
      } catch (RepositoryException e) {
	      clearActiveThread();
	      throw e;
      }
      clearActiveThread();
      return;
  }

  /**
   * Destroys the wrapped directory and releases the reference to it.
   *
   */
  public void destroy()
  {
    // destroy() can be called more than once: after the first call the reference is null and later
    // calls do nothing.
    setActiveThread();
    if (_directory != null) {
      _directory.destroy();
      _directory = null;
    }
    clearActiveThread();
  }

  protected void finalize() throws IOException
  {
    // A non-null directory at finalization means destroy() was never called. The case is only
    // logged, and the directory is dropped without being destroyed.
    if (_directory != null) {
      if (RepoServer.hasListener(9)) {
	String [] o = new String[] { "RemoteRepoServerDirectoryImpl.finalize()", "without call to destroy()", "key=" + ((RepoServerDirectory)_directory).getRepoKey().toString() + ", object id=" + this.hashCode() };
	RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009", o)); 
      }
      _directory = null;
    }
  }
  
  public Object getObject()
  {
    return _directory;
  }

  public String getObjectId() {
    // This throws once destroy() has cleared the wrapped directory.
    return _directory.getObjectId();
  }


}
