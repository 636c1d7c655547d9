package com.wm.app.repov4.client;

import com.softwareag.net.IPAddressUtil;
import com.wm.app.repov4.IRepoServer;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoBasicData;
import com.wm.app.repov4.util.RepoServerConn;
import com.wm.app.repov4.util.RepoServerConnections;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/* Utility class that provides methods to access the servers configured in Resgistry.
 */
public class RepoClientConnectionMgr {

	/**
	 * Message key passed to RepositoryException when getServer cannot split a URL into a non-empty
	 * host and port.
	 */
	private static String  EXCP002="BAR.0015.0510";	//Invalid URL format specified.

	/**
	 * Stays null when servercount is 0 or absent, so getDefaultServer returns null and getServer
	 * skips the default-server check.
	 */
	private RepoServerConnections _servers = null;
	/**
	 * Created lazily on first request and shared by every caller; closeServerConn never closes it.
	 */
	private IRepoServer _defaultServer = null;

	// Keep track of the active servers. This is needed to handle
	// subsequent connections to the same server.
	private Map _activeServers = new Hashtable();

	RepoServerConnections getservers(){
		return _servers;
		}

	void setservers(RepoServerConnections servers){
		_servers = servers;
		}

	/* Constructor. Loads the server and thread pool data.
	 */
	public RepoClientConnectionMgr(Properties prop) throws RepositoryException {

		// Get the number of connections
    	int serverCnt = Integer.parseInt(prop.getProperty("servercount", "0"));

    	// Get the connection data
        IData value = RepoBasicData.create();
        // The outer record holds one nested record per server under the keys "server0", "server1"
        // and so on, plus a "servercount" entry.
        IDataCursor cursor = value.getCursor();
        IData v = null;
        IDataCursor c = null;
        // Indexes run from 0 to servercount-1, so servercount=2 reads server0.* and server1.*. A
        // missing hostname for an index in that range makes host null, and the equals call then
        // throws.
        for(int i =0; i<serverCnt; i++) {
            v = RepoBasicData.create();
            c = v.getCursor();
        	String host = prop.getProperty("server"+i+".hostname");
        	// "*" is mapped to "localhost" before the entry is stored, so later lookups compare
        	// against "localhost".
        	if (host.equals("*"))
        		host = "localhost";
            c.insertAfter("hostname", host );
            // Values are stored as the raw property strings; a missing port is stored as null and
            // the tuning settings default to the server's own defaults. No number parsing happens here.
            c.insertAfter("port", prop.getProperty("server"+i+".port"));
            c.insertAfter("connthreadmin", prop.getProperty("server"+i+".connthreadmin", "10") );
            c.insertAfter("connthreadmax", prop.getProperty("server"+i+".connthreadmax", "100") );
            c.insertAfter("backlog", prop.getProperty("server"+i+".connbacklog", "200") );
            c.insertAfter("retrycount", prop.getProperty("server"+i+".retrycount", "3") );
            c.insertAfter("retrydelay", prop.getProperty("server"+i+".retrydelay", "500") );
            cursor.insertAfter("server"+i, v);
            // Only the inner cursor is released here; the outer cursor stays open until every
            // server entry is added.
            c.destroy();
        }
        // servercount is placed ahead of the server entries and holds the parsed int, not the
        // property string.
        cursor.insertBefore("servercount", serverCnt);

        // With no servers configured, no connection table is built and there is no default server.
        if (serverCnt != 0)
			_servers = new RepoServerConnections(value);
		cursor.destroy();
	}

	/* Returns a server connection object
	 */
	public synchronized IRepoServer	getDefaultServer() throws RepositoryException {
		// The default server is only built once a server table exists, and at most once per
		// manager.
		if ( _defaultServer == null && _servers != null){
			_defaultServer = new RemoteRepoServer(this);
		}
		// Callers must handle null, which means no servers were configured.
		if(_defaultServer == null)
		{
			return null;
		}
		((RemoteRepoServer)_defaultServer).incrUsage();
		return _defaultServer;
	}

	/* Returns a server connection object for the given server URL.
	 */
	public synchronized IRepoServer	getServer(String url) throws RepositoryException {
		// Parse the URL and create a server connection object
        String u = url.trim();

		// Verify that the URL format is correct;
		String[] hostPortArr=IPAddressUtil.splitHostAndPortString(u);

		// Holds hostname, port and the thread pool and retry defaults of configured servers. It is
		// used both to match against the configured table and to build a new connection.
		IData v = RepoBasicData.create();
		IDataCursor c = v.getCursor();

		// Both host and port must be non-empty, so "host:" or a bare "host" is rejected with
		// EXCP002.
		if (hostPortArr[0] != null && !hostPortArr[0].isEmpty() && hostPortArr[1] != null && !hostPortArr[1].isEmpty() )
		{
			String host = hostPortArr[0];
			// A non-numeric port throws NumberFormatException here rather than
			// RepositoryException.
			Integer i = Integer.valueOf(hostPortArr[1]);

			c.insertBefore("hostname", host);
			c.insertBefore("port", i);
			c.insertBefore("connthreadmin", "10");
			c.insertBefore("connthreadmax", "100");
			c.insertBefore("retrycount", "3");
			c.insertBefore("retrydelay", "500");

			c.destroy();
		}
		else
		{
			// The message shows the untrimmed URL as the caller passed it.
			String[] p = {url};
			throw new RepositoryException(this.EXCP002, p, "Invalid URL \"{2}\" specified");
		}

		// Built before the default-server check because find() matches on host and port, not on
		// the URL text.
		RepoServerConn conn = new RepoServerConn(v);

		// Is this the default server? Then don't create a new
		// connection.
		if (_servers != null && _servers.find(conn) != null) 
		{
			// The requested URL is found in the server table. Find the corresponding 
			// default server connection and return it.
			if (_defaultServer == null)
				_defaultServer = new RemoteRepoServer(this);

			((RemoteRepoServer)_defaultServer).incrUsage();			
			// A URL that names a configured server always returns the shared default connection,
			// with its usage count raised.
			return  _defaultServer;
		}

		// Find the connection in the "active" server's list
		IRepoServer server = (IRepoServer)_activeServers.get(u);
		// The active map is keyed by the trimmed URL text, so "h:1" and "H:1" become separate
		// connections.
		if (server == null)
		{
			server = new RemoteRepoServer(this, conn);
			// Kept so repeated getServer calls reuse this connection until closeServerConn removes
			// it by this URL.
			((RemoteRepoServer)server).setUrl(u);
			_activeServers.put(u, server);
		}
		// Returned cached entries are shared between all callers that used the same URL, so the
		// usage count is raised for every caller.
		((RemoteRepoServer)server).incrUsage();
		return  server;
	}

	/* Closes a server connection
	 * If the connection is not the default connection, the connection will be closed.
	 * If the connection is the default connection, do nothing.
	 */
	public synchronized void closeServerConn(IRepoServer server){
		// The default server and null are ignored. Any other server is removed from the active map
		// and closed, even if other callers still hold it.
		if (_defaultServer !=  server && server != null) {
			// The default connection is managed by the BAR.
			// All other connections are managed by the user
			if( _activeServers != null && ((RemoteRepoServer)server).getUrl() != null) 
				_activeServers.remove(((RemoteRepoServer)server).getUrl());

			((RemoteRepoServer)server).close();
		}
		
	}

}
