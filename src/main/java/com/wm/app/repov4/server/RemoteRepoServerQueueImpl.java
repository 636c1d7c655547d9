/*
 * Forwards remote queue calls (enqueue, dequeue, key lookup, destroy) to a wrapped server-side
 * queue. Each string tc is turned into a new RepoRemoteTxContext before forwarding. Incoming data
 * passes through RepoUtil.checkRemoteObj, and dequeued values pass through
 * checkRemoteReturnObject. While a forwarded call runs, _activeThread holds the calling thread. It
 * is cleared both on a normal return and when a RepositoryException is thrown.
 */
package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.log.MessageObject;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoRemoteTxContext;
import com.wm.app.repov4.util.RepoUtil;
import com.wm.app.rt.IRemoteObject;

import java.io.IOException;

/***
 * This is the stub for the RemoteDirectoryQueue class.
 */
public class RemoteRepoServerQueueImpl implements IRemoteRepoServerQueue, IRepoServerObject, IRemoteObject
{
    /**
     * The wrapped queue. It is null when the no-argument constructor is used, and after destroy or
     * finalize has run.
     */
    protected IRepoServerQueue _queue = null;
    private long _timeLastUsed = 0;
    /**
     * The thread currently inside a forwarded call, or null between calls. Callers read it through
     * getActiveThread.
     */
    private Thread _activeThread = null;

    public RemoteRepoServerQueueImpl() 
    {
        super();
    }

    /**
     * Constructor just sets the repositoryQueue
     * obj passed in.
     */
    public RemoteRepoServerQueueImpl(IRepoServerQueue queue)
    {
        super();
        _queue = queue;
        // The level-9 message and its key string are built only when a listener for that level is
        // registered. The cast requires the wrapped queue to be a RepoServerQueue.
        if (RepoServer.hasListener(9)) {
          String [] o = new String[] { "RemoteRepoServerqUEUEImpl.constructor", "creating remote QUEUE impl", "key=" + ((RepoServerQueue)_queue).getRepoKey().toString() + ", object id=" + this.hashCode() };
          RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009", o)); 
        }
    }

    /**
     * Set the active thread to the currently active thread.
     */
    private void setActiveThread() 
    {
        _activeThread = Thread.currentThread();
    }

    /**
     * Clear out the currently active thread.
     */
    private void clearActiveThread() 
    {
        _activeThread = null;
    }

    /***
     * Get the currently active thread.
     */
    public Thread getActiveThread() 
    {
        return _activeThread;
    }

    /***
     * Allow enqueue from remote caller.
     */
    public void enqueue(String tc, Object data) throws RepositoryException
    {
        setActiveThread();
        try { _queue.enqueue (new RepoRemoteTxContext(tc), RepoUtil.checkRemoteObj(data)); } 
        catch (RepositoryException e) {
    	  // Clearing the thread before rethrowing keeps a failed call from leaving this thread
    	  // recorded as active.
    	  clearActiveThread();
    	  throw e;
        }
        clearActiveThread();
        return;
    }
    /***
     * Allow enqueue from remote caller.
     */
    public void enqueue(String tc, String key, Object data) throws RepositoryException
    {
        setActiveThread();
        try { _queue.enqueue (new RepoRemoteTxContext(tc), key, RepoUtil.checkRemoteObj(data)); } 
        catch (RepositoryException e) {
    	  clearActiveThread();
    	  throw e;
        }
        clearActiveThread();
        return;
    }
    /***
     * Allow dequeue from remote caller.
     */
    public Object dequeue(String tc, long timeout) throws RepositoryException
    {
    	Object obj = null;
        setActiveThread();
        try { obj = RepoUtil.checkRemoteReturnObject(_queue.dequeue (new RepoRemoteTxContext(tc), timeout)); } 
        catch (RepositoryException e) {
    	  clearActiveThread();
    	  throw e;
        }
        clearActiveThread();
        return obj;
    }
    /***
     * Allow dequeue from remote caller.
     */
    public Object dequeue(String tc, String key, long timeout) throws RepositoryException
    {
    	Object obj = null;
        setActiveThread();
        try { 
           obj = RepoUtil.checkRemoteReturnObject(_queue.dequeue (new RepoRemoteTxContext(tc), key, timeout)); 
        } 
        catch (RepositoryException e) {
    	  clearActiveThread();
    	  throw e;
        }
        clearActiveThread();
        return obj;
    }
    /** Get the repository key to this data */
    public RepoCompoundKey getRepoKey() 
    {
       RepoCompoundKey key = null;
       // There is no try block here because getRepoKey declares no checked exception. The calling
       // thread is still recorded for the length of the call.
       setActiveThread();
       key = _queue.getRepoKey();
       clearActiveThread();
       return key;
    }
  
  /**
   * Destroys the wrapped queue and releases the reference to it.
   *
   */
  public void destroy()
  {
    setActiveThread();
    // The null check makes a second destroy do nothing. Dropping the reference also lets finalize
    // skip its warning.
    if (_queue != null) {
      _queue.destroy();
      _queue = null;
    }
    clearActiveThread();
  }
  
  public Object getObject()
  {
    return _queue;
  }

  public String getObjectId() {
    // Returns the wrapped queue's id rather than one of its own, so _queue must still be non-null.
    return _queue.getObjectId();
  }

  protected void finalize() throws IOException
  {
    // A non-null queue here means destroy was never called. This is logged at level 9 and the
    // reference is dropped without destroying the queue.
    if (_queue != null) {
      if (RepoServer.hasListener(9)) {
	String [] o = new String[] { "RemoteRepoServerQueueImpl.finalize()", "without call to destroy()", "key=" + _queue.getRepoKey().toString() + ", object id=" + this.hashCode() };
	RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009", o)); 
      }
      _queue = null;
    }
  }

}
