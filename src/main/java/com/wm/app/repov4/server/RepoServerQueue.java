package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryDeadlockException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.log.MessageObject;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoMutex;
import com.wm.app.repov4.util.RepoTxContext;
import com.wm.data.DataDeadlockException;
import com.wm.data.DataNoActiveTxnException;
import com.wm.data.IData;
import com.wm.driver.queue.data.DataQueue;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;
import com.wm.util.BasisException;

import java.io.IOException;

/**
 * RepoServerQueue - remote reference to
 * a Data Queue containing a repository Queue
 *
 */
public class RepoServerQueue extends RepoServerCommon implements IRepoServerQueue
  {
  // *******  Error message IDs **********

  /** Exception thrown if queue creation fails */
  private static String EXCP100 = "BAR.0011.0100";
  
  /** Exception thrown if queue enqueue fails */
  private static String EXCP101 = "BAR.0011.0101";
  
  /** Exception thrown if queue dequeue fails */
  private static String EXCP102 = "BAR.0011.0102";
  
  /** Exception thrown if queue operation fails */
  private static String EXCP103 = "BAR.0021.1301";
  
  /** Exception thrown if a transaction is started or joined on an inactive queue */
  private static String EXCP1302 = "BAR.0021.1302";
  
  /** Exception thrown when joining a transaction while already in one */
  private static String EXCP1100 = "BAR.0019.1100";
    
  /** BUNDLE name for local wM messages */
  private static String BUNDLE = "com.wm.app.repov4.resources.RepoExcpMsgs";
  
  // ********************** Variables ******************   

  /** Data object corresponding to repository entry */
  IData _repoContainer;
  
  /** compound key for this container */
  RepoCompoundKey _repoKey = null;
  
  /** compound key for this container while in a transaction */
  RepoCompoundKey _saveRepoKey = null;
  
  /** DataQueue object corresponding to queue */
  DataQueue _dataQueue;
  
  /** Server object with which the action has been done */
  RepoServer _repoServer;
  
  /** object's state */
  int _state = ACTIVE;
  
  /** block concurrent updates to shared cursor object */
  RepoMutex _mutex = new RepoMutex();

  /**
   * Null means statistics are not collected; every increment is guarded by a null check.
   */
  RepoServerStats _stats = null;
    
  final static private int DESTROYED = 1;
  final static private int ACTIVE = 3;
    
  // ********************** Methods ******************   
  
  /**
   * Constructor
   * 
   * @param container The repository entry
   * @param key The repository key of the repository entry
   * @param id The queue object corresponding to the entry
   * @param session Session object with which the action has been done
   * @param server The Server object with which the action has been done
   */
  public RepoServerQueue(IData container, RepoCompoundKey key, IData id, RepoServerSession session, RepoServer server)
    throws RepositoryException
    {
    try
      {
      _repoContainer = container;
      _repoKey = key;
      _dataQueue = new DataQueue(id);
      _repoServer = server;
      _session = session;
      // Any failure while building the wrapper, including a DataQueue that cannot be made from the
      // descriptor, is reported as a queue creation error.
      _stats = _repoServer.getStatsEngine();
      if (RepoServer.hasListener(9)) {
        String[] o = {"RepoServerQueue.constructor()", "creating new queue", "key="+_repoKey.toString()+", object id="+Integer.toHexString(_repoContainer.hashCode())};
        RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009", o));
      }
      }
    catch (Exception e)
      {
      throw new RepositoryException(EXCP100, e);
      }
    }

  /**
   * Drops the held references and marks the queue destroyed
   */
  protected void finalize()
    throws IOException
    {
    _repoContainer = null;
    _repoKey = null;
    _dataQueue = null;
    _repoServer = null;
    _session = null;
    _transaction = null;
    _stats = null;
    _state = DESTROYED;
    }

  /**
   * Get the underlying object
   * 
   * @return The object
   */
  public Object getObject()
  {
    return _dataQueue;
  }

  /**
   * Get the queue container object
   * 
   * @return The object
   */
  public Object getContainer()
  {
    return _repoContainer;
  }

  /**
   * Put an object on to the queue
   * @param tc The transaction context within which the enqueue occurs
   * @param o The object to enqueue
   * @throws RepositoryException
   */
  public void enqueue(RepoTxContext tc, Object o)
    throws RepositoryException
    {
    try
      {
      // This takes the mutex for tc. From here on, every path, normal or failing, has to unlock it
      // exactly once.
      checkQueueState(tc);
      // The value is unwrapped so that the queue stores the underlying IData rather than a server
      // wrapper.
      o = checkRemoteRef(o);
      _dataQueue.enqueue(o);
      }
    catch (Exception e)
      {
      // Unlock happens before the error is examined, so the session rollback below runs with the
      // mutex already released.
      _mutex.unlock(tc);
      // Deadlocks arrive in three forms: wrapped in a BasisException, as TransactionException
      // BAC.0004.0008, or already as RepositoryDeadlockException. Each one rolls back the session
      // before being rethrown.
      if (e instanceof BasisException)
        {
        Throwable ex = ((BasisException)e).getWrappedException();
        if (ex instanceof DataDeadlockException ||
            ex instanceof DataNoActiveTxnException) {
          _session.rollback(true);
          throw new RepositoryDeadlockException(e);
        }
        }
      if (e instanceof TransactionException &&
          ((TransactionException)e).getId().equals("BAC.0004.0008")) {
        _session.rollback(true);
        throw new RepositoryDeadlockException(e);
        }
      if (e instanceof RepositoryDeadlockException) {
        _session.rollback(true);
        throw (RepositoryDeadlockException)e;
        }
      if (e instanceof RepositoryException)
        throw (RepositoryException)e;
      else
        throw new RepositoryException(EXCP101, e);
      }
    // Statistic counter 4 counts successful enqueues. It is updated while the mutex is still held.
    if (_stats != null) _stats.increment(RepoServerStats.ENQ);
    _mutex.unlock(tc);
    }
    
  /**
   * Put an object on to the queue
   * @param tc The transaction context within which the enqueue occurs
   * @param key The key under which the object is enqueued
   * @param o The object to enqueue
   * @throws RepositoryException
   */
  public void enqueue(RepoTxContext tc, String key, Object o)
    throws RepositoryException
    {
    try
      {
      checkQueueState(tc);
      o = checkRemoteRef(o);
      _dataQueue.enqueue(key, o);
      }
    catch (Exception e)
      {
      _mutex.unlock(tc);
      // Like the unkeyed enqueue, this overload rolls back the session only for deadlocks.
      if (e instanceof BasisException)
        {
        Throwable ex = ((BasisException)e).getWrappedException();
        if (ex instanceof DataDeadlockException ||
            ex instanceof DataNoActiveTxnException) {
          if (_session != null) _session.rollback(true);
          throw new RepositoryDeadlockException(e);
        }
        }
      if (e instanceof TransactionException &&
          ((TransactionException)e).getId().equals("BAC.0004.0008")) {
        if (_session != null) _session.rollback(true);
        throw new RepositoryDeadlockException(e);
        }
      if (e instanceof RepositoryDeadlockException) {
        if (_session != null) _session.rollback(true);
        throw (RepositoryDeadlockException)e;
        }
      if (e instanceof RepositoryException)
        throw (RepositoryException)e;
      else
        throw new RepositoryException(EXCP101, e);
      }
    if (_stats != null) _stats.increment(RepoServerStats.ENQ);
    _mutex.unlock(tc);
    }


  /**
   * Get an object from the queue, waiting for one up to the given time
   * @param tc The transaction context within which the dequeue occurs
   * @param wait How long to wait for an object
   * @throws RepositoryException
   */
  public Object dequeue(RepoTxContext tc, long wait)
    throws RepositoryException
  {
    try
    {
      checkQueueState(tc);
      // This removes the entry from the queue. The entry is gone even if wrapping it in
      // checkRemoteReturn fails afterwards.
      Object o = _dataQueue.dequeueCommit(wait);
      // Dequeued containers come back as server wrappers bound to this queue's key. Non-IData
      // values are returned as they are.
      o = checkRemoteReturn(o, _repoKey, _repoServer);
      // Statistic counter 5 counts successful dequeues.
      if (_stats != null) _stats.increment(RepoServerStats.DEQ);
      _mutex.unlock(tc);
      return o;
    } catch (Exception e) {
      _mutex.unlock(tc);
      if (e instanceof BasisException) {
        Throwable ex = ((BasisException) e).getWrappedException();
        if (ex instanceof DataDeadlockException || ex instanceof DataNoActiveTxnException) {
          _session.rollback(true);
          throw new RepositoryDeadlockException(e);
        }
      }
      if (e instanceof TransactionException && ((TransactionException)e).getId().equals("BAC.0004.0008")) {
        _session.rollback(true);
        throw new RepositoryDeadlockException(e);
      }
      if (e instanceof RepositoryDeadlockException) {
        _session.rollback(true);
        throw (RepositoryDeadlockException)e;
      }
      if (e instanceof RepositoryException)
        throw (RepositoryException) e;
      else
        throw new RepositoryException(EXCP102, e);
    }
  }
    
  /**
   * Get an object from the queue, waiting for one up to the given time
   * @param tc The transaction context within which the dequeue occurs
   * @param key The key of the object to dequeue
   * @param wait How long to wait for an object
   * @throws RepositoryException
   */
  public Object dequeue(RepoTxContext tc, String key, long wait)
    throws RepositoryException
  {
    try
    {
      checkQueueState(tc);
      // Same handling as the unkeyed dequeue, limited to the entry stored under key.
      Object o = _dataQueue.dequeueCommit(key, wait);
      o = checkRemoteReturn(o, _repoKey, _repoServer);
      if (_stats != null) _stats.increment(RepoServerStats.DEQ);
      _mutex.unlock(tc);
      return o;
    } catch (Exception e) {
      _mutex.unlock(tc);
      if (e instanceof BasisException) {
        Throwable ex = ((BasisException) e).getWrappedException();
        if (ex instanceof DataDeadlockException || ex instanceof DataNoActiveTxnException) {
          _session.rollback(true);
          throw new RepositoryDeadlockException(e);
        }
      }
      if (e instanceof TransactionException && ((TransactionException)e).getId().equals("BAC.0004.0008")) {
        _session.rollback(true);
        throw new RepositoryDeadlockException(e);
      }
      if (e instanceof RepositoryDeadlockException) {
        _session.rollback(true);
        throw (RepositoryDeadlockException)e;
      }
      if (e instanceof RepositoryException)
        throw (RepositoryException) e;
      else
        throw new RepositoryException(EXCP102, e);
    }
  }

  /**
   * Start a transaction on the underlying resource
   * @return The underlying transaction object 
   */
  public ITransaction startTXN()
    throws TransactionException
    {
    if (_state != ACTIVE)
       throw new TransactionException(EXCP1302, BUNDLE);
    // The current key is saved so that txnAborted can restore it if the transaction is rolled
    // back.
    _transaction = new RepoServerTransaction(_dataQueue.startTXN(), this);
    _saveRepoKey = (RepoCompoundKey)_repoKey.clone();
    return _transaction;
    }

  /**
   * Destroy the object
   */
  public void destroy()
    {
    // A second destroy does nothing, so closing the DataQueue twice cannot happen.
    if (_state==ACTIVE) {
      _repoContainer = null;
      _repoKey = null;
      // The queue must be closed before the reference to it is dropped.
      _dataQueue.close();
      _dataQueue = null;
      _repoServer = null;
      _state = DESTROYED;
      _session = null;
      _transaction = null;
    }
    }

  /**
   * Returns the repository key for the data
   * @return The repository key for the data
   */
  public RepoCompoundKey getRepoKey()
  {
    return _repoKey;
  }

  /**
   * Join a transaction in progress by a client
   * @param txn The transaction object of the transaction
   * @throws TransactionException
   */
  public void txnJoin(ITransaction txn)
    throws TransactionException
    {
    if (_state != ACTIVE)
       throw new TransactionException(EXCP1302, BUNDLE);
    // Only one transaction at a time may be joined. A second join fails instead of replacing the
    // first.
    if (inTransaction())
      throw new TransactionException(EXCP1100, BUNDLE);
    _saveRepoKey = (RepoCompoundKey)_repoKey.clone();
    _transaction = txn;
    }

  /**
   * Tell the repoServerObject that it was aborted, only called if txnJoin called
   * @throws TransactionException          
   */
  public void txnAborted()
    throws TransactionException
    {
    _transaction = null;
    // After destroy, the saved key is not put back; only the transaction link is cleared.
    if (_state != DESTROYED)
      if (_saveRepoKey != null) {
        _repoKey = _saveRepoKey;
        _saveRepoKey= null;
      }
    }

  /**
   * Tell the repoServerObject that it was committed. only called if txJoin called
   * @throws TransactionException         
   */
  public void txnCommitted()
    throws TransactionException
    {
    // A commit keeps the key as it is now and discards the saved copy.
    _transaction = null;
    _saveRepoKey = null;
    }

  private void checkQueueState(RepoTxContext tc) 
    throws RepositoryException
  {
    // The lock is taken before the checks below, so a failed check still leaves the mutex held.
    // The callers release it in their catch blocks.
    _mutex.lock(tc);
    if (_session != null) _session.checkSessionState();
    if (_state != ACTIVE)
       throw new RepositoryException(EXCP103, null, "Queue: illegal state, queue destroyed");
    // Without a transaction, the queue is registered with the session so the session's own
    // transaction handling covers it.
    if (!inTransaction()) 
      _session.addTransResource(this);    
  }
}
