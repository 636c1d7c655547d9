package com.wm.util;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepoServer;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.ISecurityCredentials;
import com.wm.app.repov4.RepoClient;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.RepoServerBase;
import com.wm.data.IData;
import com.wm.driver.data.fs.FSData;
import com.wm.driver.data.fs.FSException;
import com.wm.passman.PasswordManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Class that manages the lifecycle and states of all Services-related aspects of
 * the Jazz Engine.
 */
public abstract class RepositoryManager {

  public static final String ROOT_CTX = "SYSTEM/SERVER/";

  /* The most recently constructed RepositoryManager, returned by getCurrent(). */
  private static RepositoryManager _repoMgr = null;

  /** Manager of IRepoServer client factories. */
  private RepoClient _clientFactory = null;

  /** The local server within this JVM. */
  private IRepoServer _localServer = null;

  /** The Local FSData engine instance at the Repository level */
  private FSData _FSLocalEngine = null;

  /**
   * Instantiate an instance of RepositoryManager.
   * In lieu of static methods.
   */
  public RepositoryManager() {
    // Every construction replaces the instance returned by getCurrent, so the last constructed
    // manager wins.
    _repoMgr = this;
  }

  /**
   * Retrieve a reference to the singleton instance of RepositoryManager.
   * @return a reference to the singleton instance of RepositoryManager.
   */
  public static RepositoryManager getCurrent() {
    return _repoMgr;
  }

  /**
   * Retrieve an unlogged-in repository client instance from the RepositoryManager.
   * To logon to a repository, use getDefaultRepoLogon() or getLocalRepoLogon()
   * @see getDefaultRepoLogon()
   * @see getLocalRepoLogon()
   * @return an instance of a repository client, but is not logged in to a repository
   * @throws RepositoryException if the client cannot be created
   */
  public IRepository getRepository() throws RepositoryException {
    // Throws NullPointerException until setClientFactory has been called.
    return _clientFactory.create();
  }

  /**
   * Logs on the default repository.
   * @return the default repository, logged in
   * @throws RepositoryException if the client cannot be created or logged on
   */
  public IRepository getDefaultRepoLogon() throws RepositoryException {
    return getRepoLogon(null);
  }

  /**
   * Logs on the local repository.
   * @return the default repository, logged in to the local repo
   * @throws RepositoryException if the client cannot be created or logged on
   */
  public IRepository getLocalRepoLogon() throws RepositoryException {
    return getRepoLogon("local");
  }

  private IRepository getRepoLogon(String url) throws RepositoryException {

    IRepository repo = _clientFactory.create();

    // A null url selects the default repository. The directory handle is only needed for the logon
    // and is released at once before committing.
    IRepoDirectory dir = repo.logon(url, new ISecurityCredentials() {});

    dir.destroy();
    repo.commit();
    return repo;
  }

  /**
   * Performs all clean-up necessary to force termination of the JVM.
   * @throws IOException If LocalEngine could not be closed properly.
   * @throws FSException OFCS exception
   */
  public void shutdown() throws IOException, FSException {

    // The engine reference is cleared after closing so a second shutdown does not close it again.
    if (_FSLocalEngine != null) {
      _FSLocalEngine.close();
      _FSLocalEngine = null;
    }

    if(_localServer instanceof RepoServerBase){
      ((RepoServerBase)_localServer).shutdown();
    }
  }


  /**
   * the IData Repository for local storage
   * @param prop the Properties object containing what we need to init local IData
   * @return IData The IData object after initialization
   * @throws RepositoryException If we can't get an IData, due to an FSException or IOExcpetion
   */
  protected IData initLocalIData(Properties prop, PasswordManager pswdMgr) throws RepositoryException {
    setLocalEngine(initIData(prop));
    getLocalEngine().setPasswordManager(pswdMgr);
    return getLocalEngine().getData();
  }

  /**
   * This handles the creation of a new IData, or, the opening of an existing IData.
   * If the IData is already present, we preserve it.
   * @param prop the Properties object containing what we need to init local IData
   * @return the IData object created or opened, depending upon the state of the diskstorage
   * @throws RepositoryException if we can't get am IData
   */
  protected FSData initIData(Properties prop) throws RepositoryException {

	  FSData fsdata = null;

	  try {
		  // Defaults to true so that a failed device check leads to an open attempt instead of
		  // creating over existing data.
		  boolean exists = true;
		  try {
			  exists = FSData.checkDataDevices(prop);
		  } catch (FSException e) {
			  // A failed check is treated as if the data devices exist.
		  }

		  if (!exists) {
        // If the engine doesn't exist, then create it
			  try {
				  fsdata = FSData.create(prop);
			  } catch (IOException e) {
          // A partly created store is deleted before rethrowing so the next start does not try to
          // open it.
          deleteFSData(prop);
				  throw e;
			  } catch (FSException e) {
          deleteFSData(prop);
				  throw e;
			  }
		  } else {
			  // engine already exists -- open it

			  Exception openException = null;

			  try {
				  fsdata = FSData.open(prop);
        } catch(FSException e) {
			    openException = e;
			  } catch (IOException e) {
          openException = e;
        }

			  // If an exception was thrown, rename the old dir, and create a new one
			  if (openException != null) {
          // Write a message to the Jazz Server log.
			    openExceptionMsg(openException);

			    // The timestamp suffix keeps repeated recoveries from colliding on the same
			    // renamed directory name.
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			    Date now = new Date();

			    // form a new directory name using yyyyMMddHHmmssSSS
				  String renamed = "damaged" + sdf.format(now);

				  try {
					  // The damaged store is moved aside rather than deleted so its contents
					  // remain available; if the rename fails, no new store is created.
					  FSData.rename(prop, renamed);
			      renameMsg(renamed);
					} catch (FSException e) {

            renameExceptionMsg(e);
					  throw e;
				  }

			    // Now we can create an engine
					try {
				    fsdata = FSData.create(prop);
					} catch (IOException e2) {
            recreateFail(prop, e2);
					  throw e2;
					} catch (FSException e2) {
            recreateFail(prop, e2);
					  throw e2;
					}
			  }
		  }

		  // set the log level after creation or opening
		  int debuglevel = Integer.valueOf(prop.getProperty("debuglevel", "0").trim()).intValue();
		  // A non-numeric debuglevel throws NumberFormatException, which the final catch turns
		  // into a RepositoryException.
		  if (debuglevel > 9)
			fsdata.setLogLevel(FSData.LVL_DB2);

		  return fsdata;
	  } catch (IOException e) {
		  // Every failure is reported as a RepositoryException carrying the original class name
		  // and message.
		  throw new RepositoryException(new String(e.getClass().getName() + ":" + e.getMessage()));
	  } catch (FSException e) {
		  throw new RepositoryException(new String(e.getClass().getName() + ":" + e.getMessage()));
	  } catch (Exception e) {
		  throw new RepositoryException(new String(e.getClass().getName() + ":" + e.getMessage()));
	  }
  }

  /** Delete any partial IData */
  protected void deleteFSData(Properties prop) {
    try {
      // Delete failures are ignored because the caller is already rethrowing the original error.
      FSData.delete(prop);
    } catch (FSException ex2) {}
  }
  /**
   * Messaging when we have failed to save the IData, and the directory has been renamed
   * @param prop The properties object
   * @param e2 The exception
   */
  protected abstract void recreateFail(Properties prop, Exception e2);

  /**
   * Write a message to server log describing why the IData could not be opened
   * @param openException The cause of failure to open IData
   */
  protected abstract void openExceptionMsg(Exception openException);

  /**
   * Write a message to server log describing the new name of IData, once it has been renamed
   * @param renamed The new name for the renamed IData directory
   */
  protected abstract void renameMsg(String renamed);

  /**
   * Write a message to server log describing why we can't rename a directory
   * @param e The cause of failure to rename directory
   */
  protected abstract void renameExceptionMsg(Exception e);

  /**
   * @see #getClientFactory()
   */
  public RepoClient getFactory() throws RepositoryException {
    return getClientFactory();
  }

  protected RepoClient getClientFactory() {
    return _clientFactory;
  }

  protected void setClientFactory(RepoClient factory) {
    _clientFactory = factory;
  }

  protected FSData getLocalEngine() {
    return _FSLocalEngine;
  }

  protected void setLocalEngine(FSData localEngine) {
    _FSLocalEngine = localEngine;
  }

  protected IRepoServer getLocalServer() {
    return _localServer;
  }

  protected void setLocalServer(IRepoServer server) {
    _localServer = server;
  }
}
