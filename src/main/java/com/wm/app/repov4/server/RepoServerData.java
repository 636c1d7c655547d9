package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.log.MessageObject;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.data.IData;

import java.io.IOException;

/**
 * RepoServerData - remote reference to
 * a the IData object associated with a repository data entry
 *
 */
public class RepoServerData implements IRepoServerData
  {
  // ********** Variables *****************
  
  /** IData object corresponding to data entry */
  IData _data = null;
  
  /** Key for the data entry's repository */
  RepoCompoundKey _repoKey = null;
  
  /** Server object with which the action has been done */
  RepoServer _repoServer = null;
    
  /** Session object with which the action has been done */
  RepoServerSession _session = null;

    
  // *********** Methods ********************
  /**
   * Constructor
   * @param data The IData object corresponding to data entry
   * @param key The repository key of the container directory of the data entry
   * @param session Session object with which the action has been done
   * @param server The repository server object
   */
  public RepoServerData(IData data, RepoCompoundKey key, RepoServerSession session, RepoServer server)
    {
    _data = data;
    _repoKey = key;
    _session = session;
    // The key given here was already switched once by checkRemoteReturn, so this switches it
    // again. Its RepositoryException is ignored, leaving the key as it was.
    try {
      _repoKey.switchContext();
    } catch (RepositoryException e) 
    {
    }
    _repoServer = server;
    // Listener level 9 is checked first so the log text, including the key and a hex identity
    // hash, is only built when something is listening.
    if (RepoServer.hasListener(9)) {
      String[] o = {"RepoServerData.constructor()", "creating new IData", "key="+_repoKey.toString()+", object id="+Integer.toHexString(_data.hashCode())};
      RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009", o));
    }
    }

  /**
   * Returns a shared cursor for the underlying IData object
   * @return A RepoServerSharedCursor object corresponding to a shared cursor on the data
   */
  public synchronized IRepoServerSharedCursor getSharedCursor()
    {
    // Every shared cursor gets its own clone of the key, so context changes made through the
    // cursor do not reach this object's key.
    return new RepoServerSharedCursor(this, (RepoCompoundKey)_repoKey.clone(), _session, _repoServer);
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
   * Logs the release and drops the held references
   */
  protected void finalize()
    throws IOException
    {
    if (RepoServer.hasListener(9)) {
      String[] o = {"RepoServerData.finalize()", "", "directory key="+_repoKey.toString()+", object id="+Integer.toHexString(_data.hashCode())};
      RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009", o));
    }
    _data = null;
    _repoKey = null;
    _repoServer = null;
    }

  /**
   * Get the underlying IData object
   * @return The underlying IData object
   */
  public IData getData()
    {
    return _data;
    }

  }
