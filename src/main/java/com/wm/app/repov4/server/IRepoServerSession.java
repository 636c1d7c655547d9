/*
 * Declares the server session contract: it returns the root directory, and it commits, rolls back
 * or logs off work.
 */
package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;

public interface IRepoServerSession 
{
  IRepoServerDirectory getRootDirectory(boolean getVirtual) throws RepositoryException;
  void commit()   throws RepositoryException;
  void rollback()  throws RepositoryException;
  void logoff()  throws RepositoryException;
}
