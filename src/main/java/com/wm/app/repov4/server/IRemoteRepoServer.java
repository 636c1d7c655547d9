package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoServerConn;
import com.wm.app.repov4.util.RepoServerConnections;

/**
 * Remote view of a repository server. It adds liveness, primary-server and cluster-connection
 * queries to the admin parameters, and every remote call can fail with RepositoryException.
 */
public interface IRemoteRepoServer extends IRepoServerAdmin
{
   /**
    * This method verifies that this is a live RemoteRepoServer object on the server.
    * 
    * @throws RepositoryException
    * @return true if this a live server object, else false
    */
   public boolean isAlive() throws RepositoryException;
   /**
    * This method gets a flag indicating whether this server is the
    * primary server.
    * 
    * @return true if this is the primary server, else false
    * @throws RepositoryException
    */
   public boolean isPrimaryServer() throws RepositoryException;
   /**
    * This method gets current state for this server.
    * 
    * @return current server state
    * @throws RepositoryException
    */
   public int getServerState() throws RepositoryException;
   /**
    * This method gets connection information for this server.
    * 
    * @return connection information for this server
    */
   public RepoServerConn getServerConnInfo() throws RepositoryException;
   /**
    * This method shuts down the server remotely. Terminates the server, including the listener, terminates all connection servers, and cleans up (finalizes) all server objects. 
    * 
    * @throws RepositoryException
    */
   public void shutdownRepositoryServer() throws RepositoryException;
   /**
    * This method gets the server version number.
    * 
    * @return server version number
    */
   public int getRemoteServerVersion() throws RepositoryException;
   /**
    * This method returns conection information for the primary server.
    * 
    * @return connection information associated with the primary server
    */
   public Object getPrimaryConnInfo() throws RepositoryException;
   /**
    * This method returns a session object.
    * 
    * @return a session object
    */
   public IRemoteRepoServerSession getSession() throws RepositoryException;
   /**
    * This method is used to remotely initiate renegotiation of the primary server. 
    * This method should be called when the repository primary shuts down unexpectedly.
    * 
    * @throws RepositoryException
    */
   public void renegotiatePrimary() throws RepositoryException;
   /**
    * This method is used to notify the repository that the cluster configuration information
    *  should be refreshed.
    * 
    * @throws RepositoryException
    */
   public void notifyRefreshCache() throws RepositoryException;
   
   /**
    * Returns the cached cluster connections for the given module name.
    */
   public RepoServerConnections getClusterCache(String moduleName) throws RepositoryException;
   
   /**
    * Smallest connection thread count that is configured.
    */
   public int getConnThreadMin();
   
   /**
    * Largest connection thread count that is configured.
    */
   public int getConnThreadMax();
   
   /**
    * Number of connection retries. It has no throws clause, so it is a plain local parameter read.
    */
   public int getConnRetryCount();
   
   /**
    * Delay between connection retries.
    */
   public int getConnRetryDelay();
}
