package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;

/**
 * Remote handle whose value is only fetched when getObject is called.
 */
public interface IRemoteRepoServerValueReference
{
   /**
    * @return -- the referenced value
    * @throws RepositoryException
    */
   public Object getObject() throws RepositoryException;
}
