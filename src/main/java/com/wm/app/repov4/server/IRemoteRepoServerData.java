package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoCompoundKey;

/**
 * Remote form of a repository IData container. Its key and shared cursor reach the remote server.
 */
public interface IRemoteRepoServerData
{
   /**
    * Returns the cursor that is shared for this data, and fails with RepositoryException where the
    * server call fails.
    */
   public IRemoteRepoServerSharedCursor getSharedCursor() throws RepositoryException;

   /**
    * This method returns an RepoCompoundKey that identifies the IData
    * 
    * @return an RepoCompoundKey that identifies this IData
    */
   public RepoCompoundKey getRepoKey();

}
