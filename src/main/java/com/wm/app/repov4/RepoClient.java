package com.wm.app.repov4;

import com.wm.app.repov4.client.RepoClientConnectionMgr;
import com.wm.app.repov4.client.Repository;

import java.util.Properties;

/**
 * Repository Client. NOTE: If a stdaloneServer is supplied, this API will bind directly to the LocalRepoServer. The methods of this API matches the API's of the Remote/Stdalone
 * Repository Servers, so they will be treated exactly the same.
 * 
 */
public class RepoClient {

    /**
     * Message id raised when a logon URL cannot be resolved to any server.
     */
    private static String EXCP001 = "BAR.0015.0510";

    /**
     * Message id raised when neither a default remote server nor a standalone server exists.
     */
    private static String EXCP002 = "BAR.0015.0511";

    IRepoServer _localServer = null;

    Properties _prop = null;

    RepoClientConnectionMgr _serverMgr = null;

    public RepoClient(Properties prop) throws RepositoryException {
        this(null, prop);
    }

    /**
     * The connection manager is built even when a standalone server is given, because non-"local"
     * URLs and the default lookup still go through it.
     */
    public RepoClient(IRepoServer stdaloneserver, Properties prop) throws RepositoryException {
        _localServer = stdaloneserver;
        _prop = prop;
        _serverMgr = new RepoClientConnectionMgr(prop);
    }

    /**
     * Returns a repository bound to this RepoClient.
     * 
     * @return A repository bound to this RepoClient.
     * @throws RepositoryException
     */
    public IRepository create() throws RepositoryException {
        return new Repository(this);
    }

    /**
     * Returns a handle to a RepoServer
     * 
     * @param logonURL A host name, host address, or the string "local" indicating the calling JVM
     */
    public IRepoServer getRepoServer(String logonURL) throws RepositoryException {
        // if we were not given a server URL to look for, look for the default
        if ((logonURL == null) || ((logonURL != null) && (logonURL.length() == 0))) {
            // A null or empty URL means use the default server.
            return (getDefaultServer());
        }

        // if a URL was given and it matches "local" and a stdalone server is active, use it
        if ((logonURL != null) && isLocalConnect(logonURL) && (_localServer != null)) {
            // "local" with no standalone server falls through every branch to the invalid-URL
            // error.
            return (_localServer);
        }

        // if a URL was given and it doesn't match "local", look for that server
        if ((logonURL != null) && !isLocalConnect(logonURL)) {
            // Any URL other than "local", compared case-insensitively, is handed to the connection
            // manager.
            return (_serverMgr.getServer(logonURL));
        }

        // no options, an error occurred
        String[] parms = { logonURL };
        throw new RepositoryException(EXCP001, parms, "Invalid logon URL \"{2}\" specified");
    }

    /**
     * Determines if the specified URL is the string "local"
     */
    private boolean isLocalConnect(String logonURL) {
        return ((logonURL.equalsIgnoreCase("local")) ? true : false);
    }

    /**
     * returns the default server. If the default does not exist a RepositoryException will be thrown.
     * 
     * @throws RepositoryException
     */
    private IRepoServer getDefaultServer() throws RepositoryException {
        // A default from the connection manager takes precedence over the standalone server.
        IRepoServer server = _serverMgr.getDefaultServer();
        if (server != null) {
            return server;
        }

        if (_localServer != null) {
            return _localServer;
        }

        throw new RepositoryException(EXCP002, null, "No default server specified");
    }

    public void closeServerConn(IRepoServer server) {
        _serverMgr.closeServerConn(server);
    }
}
