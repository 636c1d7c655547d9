package com.wm.app.repov4.util;

import com.wm.app.repov4.IRepoDataInit;
import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepoServer;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.ISecurityCredentials;
import com.wm.app.repov4.RepoClient;
import com.wm.app.repov4.RepoServerFactory;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.IRemoteRepoServer;
import com.wm.data.IData;
import com.wm.driver.data.fs.Debuggable;
import com.wm.driver.data.fs.FSData;
import com.wm.driver.data.fs.FSException;
import com.wm.util.BasisRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * This class wraps up the repo bootstrap options in one place.  Most 
 * repo clients will use this class to get a context in which the repo
 * can be contacted.
 */
public class BootRepoClient {
   private final static String EXCP0704 = "BAR.0017.0704"; //unknown or missing store type in the properties file

   private final static String BUNDLE = "com.wm.app.repov4.resources.RepoExcpMsgs";
   private final static String WRAPID = "BAR.0002.0000";

   private Properties _props;
   private String _store;
   private String _mode;

   private IRepository     _repo        = null;
   private IRepoServer     _localServer = null;
   private IRemoteRepoServer _inprocServer = null;

   private RepoClient _clientFactory = null;

   private FSData      _FSEngine  =  null;
   private IRepoDirectory _root = null;

   /**
    * Ctor. Get the properties file, and create the appropriate
    * repov4 server.
    *
    *@param propname  a String. Properties file name.
    *@throws IOException   Thrown if there is a problem with the  
    *                      properties file.
    */
   public BootRepoClient(String propname) throws IOException {
      // Configuration comes from the named file only; a missing file is an IOException raised
      // before any server is created.
      _props = getProps(propname);
      // An absent persiststore or mode becomes an empty string, so later equals() checks never see
      // null.
      _store = _props.getProperty("persiststore", "").trim();
      _mode  = _props.getProperty("mode", "").trim();
      // Must run after _props and _mode are set, because the mode decides which server, if any,
      // gets created.
      initFactory();     
   }

   /**
    * Create a linked repo.
    *
    *@return IRepository. The repository created by the client factory.
    *@throws RepositoryException   Thrown if there is a problem 
    *             with the linked repository. 
    */
   public IRepository create() throws RepositoryException {
      return _clientFactory.create();
   }

   /**
    * Get the repo client factory.
    *
    *@return RepoClient.  The repo client factory that is 
    *        generated in the BootRepoClient.
    */
   public RepoClient getFactory() {
      return _clientFactory;
   }


   /**
    * Logon to a repo.
    *
    *@param repo   an IRepository. The repository with which the logon is
    *              associated. If null, a new repository is created.
    *
    *@return IRepository  The repo with which the logon is associated.
    *
    *@throws RepositoryException  Thrown There is a problem logging 
    *                             on to a repository.
    */
   public IRepository logon(IRepository repo) throws RepositoryException {
      if (repo == null) {
         repo = _clientFactory.create();
      }

      // With no local server the logon uses an empty name; with a standalone server it uses
      // "local".
      if (_localServer == null) {
         repo.logon("", new ISecurityCredentials() { });
      } else {
         repo.logon("local", new ISecurityCredentials() { });
      }

      return repo;
   }

   public IRepository logon()  throws RepositoryException {
      // Reuses the repository from an earlier logon, if one is held; a new one is created only
      // when none is held.
      _repo = logon(_repo);
      _root = _repo.getRootDirectory();
      // Commits right after reading the root directory so no open transaction is left behind by
      // logon.
      _repo.commit();
      return _repo;
   }

   public void logoff() {
      // A failed logoff is ignored and the held repository is still dropped, so a later logon()
      // starts fresh.
      try {
         if (_repo != null) {
            _repo.logoff();
            _root = null;
         }
      } catch (RepositoryException re)  {            
      }
      _repo = null;
   }

   public IRepoServer getLocalServer() {
      return _localServer;
   }

   public IRepoDirectory getRoot() {
      return _root;
   }

   public IRepoDirectory getRoot(IRepository repo) {
      try {
         IRepoDirectory root =  repo.getRootDirectory();
         repo.commit();
         return root;
      } catch (RepositoryException ex) {
         // Turns the checked exception into a runtime one so callers of getRoot need no throws
         // clause.
         throw new BasisRuntimeException(WRAPID, BUNDLE, ex);
      }
   }

   private void initFactory() {
      // Lets the server obtain the store data and its implementation.
      IRepoDataInit initObj = new IRepoDataInit() {
         public IData init() throws RepositoryException {
            return BootRepoClient.this.initIData();
         }
         public Object getStoreImpl() throws RepositoryException {
            return _FSEngine;
         }
      };
      // When the TestProcess system property is "true", no server is created and the client gets a
      // null local server.
      String tp = System.getProperty("TestProcess", "false");

      try {
         if (_mode.equals("standalone")) {
            if (! tp.equals("true")) {
               _localServer =  RepoServerFactory.createStdAloneServer(initObj, _props); 
            }
            _clientFactory = new RepoClient(_localServer, _props);

         } else if (_mode.equals("shareinproc")) {
            if (! tp.equals("true")) {
               _inprocServer = RepoServerFactory.createSharedServer(initObj, _props);
               // In shared mode the client is built from properties alone rather than from a
               // server reference.
               _clientFactory = new RepoClient(_props);
            } else {
               _clientFactory = new RepoClient(_localServer, _props);
            }
         } else {
            // Any other mode, including an empty one, makes a client with whatever _localServer
            // holds, which is null here.
            _clientFactory = new RepoClient(_localServer, _props);
         } 
      } catch (Exception e) {
         // Any failure while setting up the server or client is rethrown unchecked, so the
         // constructor fails as well.
         throw new BasisRuntimeException(e);
      }
   }

   private Properties getProps(String propname) throws IOException {
      Properties prop = new Properties();
      // Lets callers write paths with '/' on every platform.
      propname = propname.replace('/', File.separatorChar);
      File pfile = new File(propname);

      if (pfile.exists()) {
         FileInputStream fis = new FileInputStream(pfile);
         prop.load(fis);
         fis.close();
      } else {
         throw new IOException("missing \"" + propname + "\" properties file");
      }

      return prop;
   }   
  
   // Creates the store data according to the persiststore property.
   private IData initIData() throws RepositoryException {
      if (_store.equals("webmethods")) {
         return createFSData(_props);
      } else if (_store.equals("memory")) {
         return RepoBasicData.create();
      } else { 
         throw new RepositoryException(EXCP0704);
      }
   }
 
   private IData createFSData(Properties prop) throws RepositoryException {
      IData data = null;

      try {
         // A debuglevel that is not an integer ends in the generic catch below and surfaces as a
         // RepositoryException.
         int debuglevel = (new Integer(prop.getProperty("debuglevel", "0").trim())).intValue();
         // Reuses existing data devices where present and creates them only on first use.
         boolean exists = FSData.checkDataDevices(prop);

         if (! exists) {
            _FSEngine = FSData.create(prop);
         } else {
            _FSEngine = FSData.open(prop);
         }

         // Only levels of 10 or more turn on store logging.
         if (debuglevel > 9) {
            _FSEngine.setLogLevel(Debuggable.LVL_DB2);
         }

         data = _FSEngine.getData(); 
      } catch (IOException e) {
         throw new RepositoryException(e);
      } catch (FSException e) {
         throw new RepositoryException(e);
      } catch (Exception e) {
         throw new RepositoryException(e);
      }
         
      return data;
   }
}
