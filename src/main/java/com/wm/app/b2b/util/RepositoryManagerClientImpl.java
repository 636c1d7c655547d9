/*
 * Builds a standalone local repository server backed by a file-system store, then attaches a
 * repository client to it, all while the object is being constructed. init fills one property set
 * and hands it to both the server factory and the client. It also supplies a callback whose init
 * and getStoreImpl call the enclosing manager's initLocalIData and getLocalEngine. If recreating
 * the store fails, its data is deleted; the message hooks and shutdown do nothing.
 */
package com.wm.app.b2b.util;

import com.wm.app.repov4.IRepoDataInit;
import com.wm.app.repov4.RepoClient;
import com.wm.app.repov4.RepoServerFactory;
import com.wm.app.repov4.RepositoryException;
import com.wm.data.IData;
import com.wm.driver.data.fs.FSException;
import com.wm.util.RepositoryManager;

import java.io.IOException;
import java.util.Properties;

/*
 * Concrete implementation of the abstract class RepositoryManager.
 * It creates a standalone local repository server and a repository
 * client for it; the client side API methods are inherited from
 * RepositoryManager.
 */
public class RepositoryManagerClientImpl
  extends RepositoryManager
{

  public RepositoryManagerClientImpl() throws Exception
  {
    init();
  }

  private void init() throws Exception
  {

		Properties prop = new Properties();
		prop.setProperty("mode", "standalone");
		prop.setProperty("persiststore", "webmethods");
		prop.setProperty("fsdata.dbGroup", "WmRepository4");
		prop.setProperty("fsdata.threshold", "85");
		prop.setProperty("fsdata.dbSize", "5");
		prop.setProperty("fsdata.logSize", "1");
		prop.setProperty("fsdata.avgBlockSize", "400");
		prop.setProperty("fsdata.blockDevice", "RAF");
		prop.setProperty("debuglevel", "0");
		prop.setProperty("logfile", "logs/repo.log");
		prop.setProperty("sessiontimeout", "60");
		prop.setProperty("fsdata.fullConsistencyCheck" , "conditional");

    // The factory calls back through this object to get initial data and the store engine; prop is
    // captured by the anonymous class, so it must stay effectively final.
    IRepoDataInit initLocalObj = new IRepoDataInit()
    {
      public IData init()
        throws RepositoryException
      {
        return initLocalIData(prop, null);
      }
	      
      public Object getStoreImpl() throws RepositoryException
      {
        return getLocalEngine();
      }
    };


		// The same RepositoryException is rethrown, so a failure to start the server aborts
		// construction before any client exists.
		try
		{
			setLocalServer(RepoServerFactory.createStdAloneServer(initLocalObj, prop));
		} catch(RepositoryException ex)
		{
			throw ex;
		}

    // This must follow setLocalServer, because the client is built from the server stored there.
    setClientFactory(new RepoClient(getLocalServer(), prop));
  }

  /**
   * Removes the file-system data described by prop when recreating the store fails.
   */
  protected void recreateFail(Properties prop, Exception ex)
  {
    deleteFSData(prop);
  }

  protected void openExceptionMsg(Exception openException)
  {}

  protected void renameMsg(String renamed)
  {}

  protected void renameExceptionMsg(Exception ex)
  {}

  /**
   * Does nothing, so the local server is not stopped through this class.
   */
  public void shutdown()
    throws IOException, FSException
  {}


}
