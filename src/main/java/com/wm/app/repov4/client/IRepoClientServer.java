package com.wm.app.repov4.client;

import com.wm.app.repov4.IRepoEventListener;
import com.wm.app.repov4.RepositoryException;

/**
 * 
 * This object performs the following services for clients: 1. Establishment of
 * client-server session 2. Establishment of transaction 3. Timestamp retrieval
 * 
 * 
 */

public interface IRepoClientServer {

  /**
   * gets a session for the client with the server
   * 
   */

  IRepoSession getSession() throws RepositoryException;

  /**
   * Registers for events generated on by container mutation
   * 
   */

  void registerEventListener(String key, int action, IRepoEventListener handler)
      throws RepositoryException;

  /**
   * Unregisters for events generated on by container mutation
   * 
   */

  void unregisterEventListener(String key, int action,
      IRepoEventListener handler) throws RepositoryException;
}
