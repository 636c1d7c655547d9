package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoCompoundKey;

/**
 * Local server-side form of a data container.
 */
public interface IRepoServerData
{
   /**
    * This method is used by RepoInternal Data to return a cursor clone. In a local server environment, this method is used for concurrency only.
    * 
    * @return a shared cursor (may be a clone or original)
    * @throws RepositoryException -- if shared cursor cannot be identified or after a failed reconnect attempt.
    */
   public IRepoServerSharedCursor getSharedCursor() throws RepositoryException;

   /**
    * This method returns an RepoCompoundKey that identifies the IData
    * 
    * @return an RepoCompoundKey that identifies this IData
    */
   public RepoCompoundKey getRepoKey();

}
