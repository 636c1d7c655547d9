package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryDeadlockException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoBasicData;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.data.DataDeadlockException;
import com.wm.data.DataNoActiveTxnException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.ITransactionResource;
import com.wm.txn.TransactionException;
import com.wm.util.text.UUID;

public abstract class RepoServerCommon implements IRepoServerObject
{
  // ***********  Variables  **************
  /** Exception thrown if a repository queue entry is corrupted */
  private static String EXCP001 = "BAR.0021.1300";
  
  /** Transaction this object currently takes part in, or null */
  protected ITransaction _transaction = null;
  
    
  /** Session object with which the action has been done */
  protected RepoServerSession _session;

  /** Object id for cross-server object verification */
  protected String _objectId = UUID.generate();
    


  // ***********  Methods  *****************

  /**
   * Return the object's unique id
   *
   * @return	The object's unique id
   */
  public String getObjectId()
  {
    return _objectId;
  }
    
  /**
   * Get the underlying object
   * 
   * @return The object
   */
  public abstract Object getObject();
 
  /**
   * Verify whether an IData object is a directory while handling the
   * various exceptions one may encounter while doing so
   * 
   * @param value The IData object to check if it is a directory
   * @return True if is a directory
   * @throws RepositoryException
   */
  boolean isRepoDirectory(IData value)
    throws RepositoryException
    {
    boolean rc = false;
    IDataSharedCursor c = null;
    try
      {
      c = value.getSharedCursor();
      try
        {
        // Cursors without transaction support cannot be checked inside a transaction, so they are
        // reported as not being a directory rather than raising an error.
        if (!c.isTXNSupported())
          {
          c.destroy();
          return false;
          }
        }
      catch(AbstractMethodError ex)
        {
        c.destroy();
        return false;
        }
      // Joining the cursor to the current transaction makes the attribute lookup see this
      // transaction's uncommitted changes and take part in its locking.
      if (inTransaction()) {
        _transaction.joinTXN(c);
      }
      // A directory is marked only by the presence of this reserved key; its value is never read.
      if (c.first("$$$REPO_Directory_Attributes")) {
        rc = true;
      }
    } catch (DataNoActiveTxnException e) {
      if (c != null) c.destroy();
      _session.rollback(true);
      throw new RepositoryDeadlockException(e);
    } catch (DataDeadlockException e) {
      if (c != null) c.destroy();
      _session.rollback(true);
      throw new RepositoryDeadlockException(e);
    } catch (Exception e) {
      if (c != null) c.destroy();
      throw new RepositoryException(e);
    }
    if (c != null) c.destroy();
    return rc;
    }
  
  /**
   * Verify whether an IData object is a queue; any exception
   * encountered while checking yields false
   * @param value The IData object to check if it is a queue
   * @return True if is a queue
   */
  boolean isRepoQueue(IData value)
  {
    boolean rc = false;
    IDataSharedCursor c = null;
    try
      {
      c = value.getSharedCursor();
      try
        {
        if (!c.isTXNSupported())
          {
          c.destroy();
          return false;
          }
        }
      catch(AbstractMethodError ex)
        {
        c.destroy();
        return false;
        }
      if (inTransaction()) {
        _transaction.joinTXN(c);
      }
      if (c.first("$$$REPO_Queue_Attributes")) {
        rc = true;
      }
    } catch (Exception e) {
      if (c != null) c.destroy();
    }
    if (c != null) c.destroy();
    return rc;
  }

  /**
   * Verify whether an IData object is a data entry; any exception
   * encountered while checking yields false
   * @param value The IData object to check if it is a data entry
   * @return True if is a data entry
   */
  boolean isRepoData(IData value)
  {
    boolean rc = false;
    IDataSharedCursor c = null;
    try
      {
      c = value.getSharedCursor();
      try
        {
        if (!c.isTXNSupported())
          {
          c.destroy();
          return false;
          }
        }
      catch(AbstractMethodError ex)
        {
        c.destroy();
        return false;
        }
      if (inTransaction()) {
        _transaction.joinTXN(c);
      }
      if (c.first("$$$REPO_IData_Attributes")) {
        rc = true;
      }
    } catch (Exception e) {
      if (c != null) c.destroy();
    }
    if (c != null) c.destroy();
    return rc;
  }

  /**
   * Verify whether an IData object is a version entry; any exception
   * encountered while checking yields false
   * @param value The IData object to check if it is a version entry
   * @return True if is a version entry
   */
  boolean isRepoVersion(IData value)
  {
    boolean rc = false;
    IDataSharedCursor c = null;
    try
    {
      c = value.getSharedCursor();
      try
        {
        if (!c.isTXNSupported())
          {
          c.destroy();
          return false;
          }
        }
      catch(AbstractMethodError ex)
        {
        c.destroy();
        return false;
        }
      if (inTransaction()) {
        _transaction.joinTXN(c);
      }
      if (c.first("$$$REPO_Version_Attributes")) {
        rc = true;
      }
    } catch (Exception e) {
      if (c != null) c.destroy();
    }
    if (c != null) c.destroy();
    return rc;
  }
  
  /**
   * returns true if this is an internal repository key (a restricted derative 
   * attribute)
   * 
   * @param key The key to check for existence
   * @return True if a repository object
   */
  boolean isRepoEntry(String key) 
  {
    boolean rc = false;
    // A null key is never a reserved key.
    if (key == null) return rc;
    // These four reserved keys are the markers probed by the isRepoXxx checks; only exact,
    // case-sensitive matches count.
    if (key.equals("$$$REPO_IData_Attributes") ||
        key.equals("$$$REPO_Queue_Attributes") ||
        key.equals("$$$REPO_Version_Attributes") ||
        key.equals("$$$REPO_Directory_Attributes")) rc = true;
    return rc;
  }

  /**
   * returns true if this is an internal repository object (a restricted derative 
   * attribute)
   * 
   * @param value The object to check
   * @return True if a repository object, false if not or null
   * @throws RepositoryException
   */
  boolean isRepoEntry(IData value) 
    throws RepositoryException
  {
    boolean rc = false;
    if (value == null) return rc;
    // The data check runs first and the checks stop at the first match. A deadlock raised by
    // isRepoDirectory after its rollback is passed on; any other exception is reduced to false.
    try
      {
      if (isRepoData(value) || isRepoDirectory(value) || isRepoQueue(value) || isRepoVersion(value))
        rc = true;
    } catch (RepositoryDeadlockException e) {
      throw e;
    } catch (Exception e) {}
    return rc;
  }

  /**
   * Check to determine if an object returned from a repository operation is
   * a container and if so create a corresponding repoServerXXX object
   * @param obj The returned object to check
   * @param key The repository key of the originating directory
   * @param server The server object to use for the created repoServerXXX objects
   * @return The transformed object (and newly created object) is applicable
   * @throws RepositoryException
   */
  Object checkRemoteReturn(Object obj, RepoCompoundKey key, RepoServer server)
    throws RepositoryException
  {
    Object value = obj;
    IDataSharedCursor c = null;
    try
      {
      // Values that are not IData, including null, are returned unchanged.
      if (value instanceof IData)
        {
        // create duplicate key object for new object
        RepoCompoundKey newkey = (RepoCompoundKey)key.clone();
        newkey.switchContext();
        // Order matters when an entry carries more than one marker: directory wins over data, and
        // data wins over queue. Version entries are not wrapped and are returned as the raw IData.
        if (isRepoDirectory((IData)value))
          {
          // corresponding RepoServer object must be created
          value = new RepoServerDirectory((IData)value, newkey, _session, server);
          }
        else
          if (isRepoData((IData)value))
            {
            // corresponding RepoServer object must be created
            value = new RepoServerData((IData)value, newkey, _session, server);
            }
          else
            if (isRepoQueue((IData)value))
              {
              IData queue = null;
              c = ((IData)value).getSharedCursor();
              if (inTransaction()) _transaction.joinTXN(c);
              // A queue entry must hold its DataQueue descriptor under QUEUE; without it the entry
              // cannot be turned into a RepoServerQueue.
              if (!c.first("QUEUE")) {
                c.destroy();
                throw new RepositoryException(EXCP001, null, "Repository Queue entry corrupted");
              }
              queue = (IData)c.getValue();
              c.destroy();
              value = new RepoServerQueue((IData)value, newkey, queue, _session, server);
              }
        }
      }
    catch (RepositoryException e) {
      if (c != null) c.destroy();
      throw e;
    }
    catch (DataNoActiveTxnException e) {
      if (c != null) c.destroy();
      _session.rollback(true);
      throw new RepositoryDeadlockException(e);
    }
    catch (DataDeadlockException e) {
      if (c != null) c.destroy();
      _session.rollback(true);
      throw new RepositoryDeadlockException(e);
    }
    catch (Exception e)
      {
      if (c != null) c.destroy();
      throw new RepositoryException(e);
      }
    return value;
  }
    
  /**
   * Check a passed object to see if it must be converted to one of the RepoServer object
   * types before inserting into a local container
   * @param value The value to be checked (and possibly changed)
   * @return The new (or unchanged) value
   */
  Object checkRemoteRef(Object value)
    {
    // need to check if this is a repoServer object before insertion
    if (value instanceof RepoServerData)
      value = ((RepoServerData)value).getData();
    if (value instanceof IRepoServerQueue)
      value = ((RepoServerQueue)value).getContainer();
    return value;
    }
 
  /**
   * Determine if an object is in a transaction
   * 
   * @return True if in a transaction
   */
  public boolean inTransaction()
  {
    return _transaction != null;
  }

  /**
   * return the transaction object associated with this object
   * @return The transaction object associated with this object
   */
  RepoServerTransaction getTransaction()
    {
    // The cast assumes the transaction was set by startTXN. A transaction passed in through
    // txnJoin may be of another ITransaction type and would make this cast fail.
    return (RepoServerTransaction)_transaction;
    }

  /**
   * Get the server session object associated with this object
   * @return The server session object associated with this object
   */
  RepoServerSession getSession()
    {
    return _session;
    }
    
  /**
   * If in a transaction tell the underlying IData object that the resource it contains
   * has been modified
   * @param resource The resource to add to the transaction
   * @throws RepositoryException
   */
  void addToTransaction(ITransactionResource resource)
    throws RepositoryException
    {
    if (_transaction != null) {
      try {
        _transaction.joinTXN(resource);
      }
      catch (TransactionException e) {
        throw new RepositoryException(e);
      }
    }
    }

  /**
   * create a change event to insert into a session's event monitor
   * @param path The path of the changed entry
   * @param action The action code: 4 is a change, 2 a delete, anything else an add
   * @param target The key of the changed entry
   * @param operation The operation that caused the change
   * @return The change event
   */
  IData createChangeEvent(String path, int action, String target, String operation)
    {
    IData data = RepoBasicData.create();
    IDataCursor cursor = data.getCursor();
    cursor.insertAfter("path", path);
    // Every action code other than 4 and 2, including 0 and negative values, is recorded as ADD.
    String act = "ADD";
    if (action == RepoServerBase.CHANGE) 
      act = "CHANGE";
    else
      if (action == RepoServerBase.DELETE) act = "DELETE";
    cursor.insertAfter("action", act);
    cursor.insertAfter("target", target);
    cursor.insertAfter("operation", operation);
    // Only the cursor is released; the returned IData stays usable by the caller.
    cursor.destroy();
    return data;
    }
  }
