/*
 * Builds a repository server for in-process use. The constructor runs the superclass setup and
 * then init().
 */
package com.wm.app.repov4.server;

import com.wm.app.repov4.IRepoDataInit;
import com.wm.app.repov4.IRepoServer;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.client.IRepoSession;
import com.wm.app.repov4.client.LocalRepoSession;

import java.util.Properties;

/**
 * Local version of RepositoryServer
 *
 */
public class LocalRepoServer extends RepoServer implements IRepoServer 
{
  public LocalRepoServer (IRepoDataInit dataInit, Properties env) 
	   throws RepositoryException 
  {
	  super (dataInit, env);
	  init();
  }
  
  public IRepoSession getSession() throws RepositoryException {
    // Each call returns a new LocalRepoSession that wraps the session obtained from
    // getRepoSession().
    return new LocalRepoSession(getRepoSession());
  }

}
