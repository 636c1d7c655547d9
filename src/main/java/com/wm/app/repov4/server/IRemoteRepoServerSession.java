/*
 * Remote session operations: get the root directory with a lockDirs flag, end pending work by
 * commit or rollback, test logon state and log off.
 */
package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;

public interface IRemoteRepoServerSession
{
   public IRemoteRepoServerDirectory getRemoteRootDirectory(boolean lockDirs) throws RepositoryException;

   public void commit() throws RepositoryException;

   public void rollback() throws RepositoryException;

   public void logoff() throws RepositoryException;

   public boolean isLoggedOn() throws RepositoryException;
}
