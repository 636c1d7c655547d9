/*
 * Session contract: commit or roll back work, log off, reach the root directory with or without
 * streaming, and hold the owning Repository.
 */
package com.wm.app.repov4.client;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.RepositoryException;

public interface IRepoSession {
  void commit() throws RepositoryException;

  void rollback() throws RepositoryException;

  void logoff() throws RepositoryException;

  IRepoDirectory getRootDirectory() throws RepositoryException;

  IRepoDirectory getRootDirectory(boolean streaming) throws RepositoryException;

  void setRepository(Repository repository);

  Repository getRepository();
}
