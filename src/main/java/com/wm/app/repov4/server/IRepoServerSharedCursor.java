package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoTxContext;
import com.wm.txn.ITransactionResource;

/**
 * A shared cursor takes part in transactions as a resource and is also a repository server object
 * with its own compound key.
 */
public interface IRepoServerSharedCursor extends ITransactionResource, IRepoServerObject
{

  /** Delete the shared cursor
   */
  public boolean delete(RepoTxContext txc) throws RepositoryException;

  /** Destroy the shared cursor
   */
  public void destroy();
  
  /**  Start of current cursor. */
  public boolean first(RepoTxContext txc, String keyStart)
                 throws RepositoryException;

  /**  Start of current cursor. */
  public boolean first(RepoTxContext txc)
                 throws RepositoryException;

  /**  Get a clone of the current cursor */
  public IRepoServerSharedCursor getCursorClone()
                 throws RepositoryException;
  
  /** Get the most recently used (locked) cursor key */
  public String getKey(RepoTxContext txc)
                 throws RepositoryException;

  /** Get the most recently used (locked) cursor data element. */
  public Object getValue(RepoTxContext txc)
	               throws RepositoryException;

  /** Get a reference to the most recently used (locked) cursor 
   * data elements. */
  public Object getValueReference(RepoTxContext txc)
	               throws RepositoryException;

  /** Is there any data available to be returned. */
  public boolean hasMoreData(RepoTxContext txc)
                 throws RepositoryException;

  /**  Home of current cursor. */
  public void home(RepoTxContext txc)
                 throws RepositoryException;

  /** Insert an item at a point after the current cursor, not setting the current cursor location to the just inserted node. */
  public void insertAfter(RepoTxContext txc, String insertKey, Object inserData) throws RepositoryException;

  /** Insert an item at a point before the current cursor, not setting the current cursor location to the just inserted node. */
  public void insertBefore(RepoTxContext txc, String insertKey, Object inserData) throws RepositoryException;

  /** Get a data container (manager) to insert a data element after the current cursor.  This method will
      not locked the data container insert point nor affect the current cursor location.
      It will also fail if this an indexed directory file.
  */
  public IRepoServerData insertDataAfter(RepoTxContext txc, String rdbIndexName) throws RepositoryException;

  /** Get a data container (manager) to insert a data element before the current cursor.  This method will
      not locked the data container insert point nor affect the current cursor location.
      It will also fail if this an indexed directory file.
  */
  public IRepoServerData insertDataBefore(RepoTxContext txc, String rdbIndexName) throws RepositoryException;

  /**  Is transaction support available for this cursor. */
  public boolean isTXNSupported()
                 throws RepositoryException;

  /** End of current cursor. */
  public boolean last(RepoTxContext txc, String keyStart)
                 throws RepositoryException;

  /** End of current cursor. */
  public boolean last(RepoTxContext txc)
                 throws RepositoryException;

  /**  Get the next entry from the current cursor. */
  public boolean next(RepoTxContext txc)
                 throws RepositoryException;

  /** Get the next or equal entry from the current cursor using the starting index key. */
  public boolean next(RepoTxContext txc, String indexKey)
                 throws RepositoryException;

  /**  Get the previous entry from the current cursor. */
  public boolean previous(RepoTxContext txc)
                 throws RepositoryException;

  /** Get the previous or equal entry from the current cursor using the starting index key. */
  public boolean previous(RepoTxContext txc, String indexKey)
                 throws RepositoryException;

  /** Sets the key for the most recently used (locked) cursor */
  public void setKey(RepoTxContext txc, String key)
                 throws RepositoryException;

  /** Sets the most recently used (locked) cursor data element. */
  public void setValue(RepoTxContext txc, Object obj)
	               throws RepositoryException;

  /**
   * Get the repository key
   */
  public RepoCompoundKey getRepoKey();

}
