/*
 * Connects a client to a cluster of repository servers and keeps that connection usable.
 * Construction registers the client stubs, then searches the configured server list (one given
 * entry, or the connection manager's cluster list) for the primary server. The search hops from
 * any secondary to the primary it reports and retries the whole pass after a delay. Once a primary
 * answers, its cluster cache is merged with the configured list and kept, so reconnect can repeat
 * the search later. A single socket link is shared and replaced on every lookup. Listener
 * registrations are recorded locally and replayed after each reconnect, and getId gives each
 * calling thread a stable generated id for remote calls.
 */
package com.wm.app.repov4.client;

import com.softwareag.net.IPAddressUtil;
import com.wm.app.repov4.IRepoEventListener;
import com.wm.app.repov4.IRepoServer;
import com.wm.app.repov4.RepositoryConnFailedException;
import com.wm.app.repov4.RepositoryConnectionException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.comm.RepoConnection;
import com.wm.app.repov4.comm.RepoSocketLinkFactory;
import com.wm.app.repov4.server.IRemoteRepoServer;
import com.wm.app.repov4.server.IRemoteRepoServerDirectory;
import com.wm.app.repov4.server.IRemoteRepoServerSession;
import com.wm.app.repov4.server.RepoServerBase;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServer;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServerData;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServerDirectory;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServerQueue;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServerSession;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServerSharedCursor;
import com.wm.app.repov4.server.stubs.C_IRemoteRepoServerValueReference;
import com.wm.app.repov4.util.RepoBasicData;
import com.wm.app.repov4.util.RepoServerConn;
import com.wm.app.repov4.util.RepoServerConnections;
import com.wm.app.rt.RemoteObjectException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.io.comm.CommException;
import com.wm.util.comm.LinkParameters;
import com.wm.util.text.UUID;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RemoteRepoServer
    extends RepoServerBase
    implements IRepoServer {

    private static String EXCP001 = "BAR.0018.0900";
    private static String EXCP002 = "BAR.0018.0901";
    private static String EXCP004 = "BAR.0016.0603";
    private static String EXCP005 = "BAR.0018.0904";

    /**
     * Proxy for the primary server found by the last search; reconnect replaces it.
     */
    private IRemoteRepoServer _remoteServer = null;
    /**
     * reconnect clears this; refreshRootDirectory returns null while it is null.
     */
    private IRemoteRepoServerSession _remoteSession = null;
    private RepoClientConnectionMgr _connMgr = null;

    /**
     * The one link to a server; lookupServer disconnects and replaces it, and sets it to null when
     * a lookup fails.
     */
    private RepoConnection _remoteLink = null;
    /**
     * Cluster list used by reconnect; the constructor sets it to the configured list and
     * refreshClusterInfo replaces it with the merged list.
     */
    private RepoServerConnections _repoServers = null;
    /**
     * Maps a thread hash code, as a string, to the id generated for it; entries are removed only
     * by close.
     */
    private Map<String, String> _clientIds = new Hashtable<String, String>();

    /**
     * Guards _clientIds in getId. close sets both to null, so getId must not run after close.
     */
    private Object _syncObject = new Object();

    /**
     * Usage count kept by incrUsage and decrUsage; it never goes below zero.
     */
    private int _usageCnt = 0;

    private String _url = null;
    
    /**
     * Registrations to replay after reconnect; compound reads and updates lock on the list itself.
     */
    private List<RegisterEventCache> _registerEventCache = new Vector<RegisterEventCache>();

    @Override
    protected void finalize() throws IOException {
        close();
    }

    IRemoteRepoServer getRemoteServer() {
        return _remoteServer;
    }

    /**
     * Disconnects the link and drops every reference, leaving the object unusable; finalize also
     * calls it.
     */
    void close() {

        if (_remoteLink != null)
            _remoteLink.disconnect();

        if (_remoteServer != null)
            _remoteServer = null;

        _remoteLink = null;
        _remoteServer = null;
        _repoServers = null;
        _clientIds.clear();
        _clientIds = null;
        _connMgr = null;
        _syncObject = null;
    }

    void setUrl(String url) {
        _url = url;
    }

    RepoConnection getConnection() {
        return _remoteLink;
    }

    String getUrl() {
        return _url;
    }

    /**
     * Returns the same id for every call from threads with the same hash code: a thread's first
     * call generates a UUID and stores it, and its later calls find and return that stored value.
     */
    String getId() {
        String tid = null;
        synchronized(_syncObject) {
            String tname =  Integer.toString(Thread.currentThread().hashCode());
            tid = _clientIds.get(tname);
            if (tid == null) {
                tid = UUID.generate();
                _clientIds.put(tname, tid);
            }
        }
        return tid;
    }

    public synchronized void incrUsage() {
        _usageCnt++;
    }

    /**
     * Returns the count after the decrement, so a count of 1 becomes 0 and 0 is returned; at 0 it
     * stays 0.
     */
    public synchronized int decrUsage() {
        if (_usageCnt > 0)
            _usageCnt--;
        return _usageCnt;
    }

    public RemoteRepoServer(RepoClientConnectionMgr connMgr) 
    throws RepositoryException {
    	this(connMgr, null);
    }

    /**
     * With conn given, only that server is tried; with conn null, the connection manager's list is
     * searched. Any failure, including a failed primary search, is rethrown as
     * RepositoryConnectionException.
     */
    public RemoteRepoServer(RepoClientConnectionMgr connMgr,RepoServerConn conn)
    throws RepositoryException {

        RepoServerConnections servers = null;

        try {
            // Register the client-side stubs for the remote repository interfaces
            C_IRemoteRepoServer.registerClient();
            C_IRemoteRepoServerData.registerClient();
            C_IRemoteRepoServerDirectory.registerClient();
            C_IRemoteRepoServerQueue.registerClient();
            C_IRemoteRepoServerSharedCursor.registerClient();
            C_IRemoteRepoServerSession.registerClient();
            C_IRemoteRepoServerValueReference.registerClient();

            _connMgr = connMgr;
            
            // Single Server Init
            if (conn != null){
            	servers = new RepoServerConnections();
            	servers.add(conn);
            }
            // Cluster Init
            else {
                servers = _connMgr.getservers();
            }
            _repoServers = servers; 
            // initRemoteServerConn also rewrites _repoServers with the merged cluster list and
            // removes already-known servers from the list passed in.
            _remoteServer = initRemoteServerConn(servers);
        }
        catch (Exception e) {
            throw new RepositoryConnectionException(e);
        }
    }

    /**
     * Each call opens a new remote session on the current primary and wraps it together with this
     * server.
     */
    public IRepoSession getSession()
    throws RepositoryException {
        return new RemoteRepoSession(_remoteServer.getSession(),this);
    }

    /**
     * Being synchronized, it holds this object's lock for the whole search, including the sleeps
     * between retry passes.
     */
    private synchronized IRemoteRepoServer initRemoteServerConn(RepoServerConnections servers)
    throws RepositoryException
    {
        IRemoteRepoServer server = null;

        server = findPrimaryServer(servers);
        
        // Reached when no pass threw yet no primary was found, for example when every list entry
        // comes back null.
        if (null == server){
            throw new RepositoryConnFailedException(EXCP001, null,
                "Secondary server could not find primary repository server");        	
        }
        else {
            refreshClusterInfo(server,servers);
        }

        return server;
    }

    private IRemoteRepoServer findPrimaryServer(RepoServerConnections servers)
    throws RepositoryException
    {
        IRemoteRepoServer remoteRepository = null;
        RepoServerConn current = null;
        boolean done = true;
        Exception except = null;
        int i;

        current = servers.getConnInfo(0);
        // If the list is empty, getConnInfo(0) has nothing to return. Retry defaults to 3; an entry
        // configured with retrycount 0 never runs the loop, and the null it returns is an error.
        int retry = current.getRetry();
        // Retry count and delay for the whole search come from the first entry only, even when
        // other entries carry different values.
        int delay = current.getDelay();
        
        current = null;
        for (int j=0; j < retry; j++) {
        	i = 0;
	        while (i < servers.size()) {
	        	try{
	                // done is reset for each entry, so only a primary found at this entry stops
	                // the list scan.
	                done = false;
	                remoteRepository = null;
	                current = servers.getConnInfo(i);
	                if (current != null) {
	                	do {
				            // lookupServer never returns null, so this loop ends only at the break
				            // below or by an exception.
				            remoteRepository = lookupServer(current);
				            if (remoteRepository != null) {
				                if (remoteRepository.isPrimaryServer()) {
				                    done = true;
				                    except = null;
				                    break;
				                }
				                else {
			
				                	/**
					                *	Need to be smart here as the config may or may not have put the
				                    * 	secondaries first.  The below logic will take care of that by
				                    *	hopping (or looking up) primary condition does not hold.  A worst
				                    *	case scenario could be all secondaries are listed first, then the
				                    *	primary at the bottom of the list.  In that situation this loop
				                    *	will continue until the list is exhausted then the retry logic
				                    *	will kick in.
				                    */
					                IData reply = (IData)remoteRepository.getPrimaryConnInfo();
					                // The secondary's reply names the primary, and the next loop
					                // pass looks that server up, replacing the shared link.
					                current = new RepoServerConn(reply);
			                    }
			                }
	                	} while(remoteRepository != null);		            
				        // If done by now, we found the primary, move on
	                } // END IF current != null
				    if (done) break;
	        	} // END TRY
	            catch(Exception e){
	            	// The failure is remembered and the scan moves to the next entry; a later
	            	// entry that reaches the primary clears it.
	            	except = e;
	            } // END CATCH
	            i++;
	        } // END WHILE i < servers.size()

	        // Means retry loop worked
	        if (except == null)
	        	break;
	        
            // if exception we assume connectivity issue and wait for delay 
            else {
	        	// wait before continuing to retry
	        	synchronized(this){
		        	try {
		        		// Sleeps while holding this object's monitor, so the lock taken by the
		        		// synchronized initRemoteServerConn is kept during the delay. An interrupt
		        		// just shortens the wait.
		        		Thread.sleep(delay);
		        	}
		            catch (InterruptedException ee) {
		            	// This is ok
		            } // END CATCH
	        	} // END SYNCHRONIZED
	        } // END IF except == null
        } // END FOR retry
        
        // Reached only when the last pass also failed. With retry 3, delay 1000 and every entry
        // unreachable, three passes run with a 1000 ms sleep after each one, the last included,
        // and the last exception's message becomes the parameter.
        if (except != null) {
            String[] p = {except.getMessage()};
            throw new RepositoryConnFailedException(
                    EXCP002, p, "Exception: could not find a primary repository server: {2}");        	
        }
        
        return remoteRepository;
    }

    /**
     * Merges the primary's cluster view with the configured list: configured A, B, C and cached A,
     * B leave C in cfgservers, so A, B, C is saved. cfgservers is modified in place.
     */
    private void refreshClusterInfo(IRemoteRepoServer server,RepoServerConnections cfgservers)
    throws RepositoryException {

        RepoServerConnections servers = null;
        RepoServerConn conn = null;
        int i;

        try {
            // The cluster cache is requested under this thread's id.
            servers = server.getClusterCache(getId());

            // Remove any servers from servers from this (client) that are contained in servers (from server)
            for (i=0; i < servers.size(); i++) {
                conn = servers.getConnInfo(i);
                cfgservers.remove(conn.getHostname(),conn.getPort());
            }
            
            /* What would be left in cfgservers at this point are servers previously
             * unknown to the repository which we can add in order to support
             * dynamic enlarging of the cluster */
            
            for (i=0; i < cfgservers.size(); i++) {
                   servers.add(cfgservers.getConnInfo(i));
            }   

            // Save the cluster connection info
            _repoServers = servers;
        }
        catch(RepositoryException e) {
            throw e;
        } 
        catch(Exception e)
        {
            throw new RepositoryException(e);
        } //END CATCH  
    } //END: refreshClusterInfo

    /**
     * Opens a fresh link to one server, reads its refid and returns a proxy for it. Any failure
     * leaves _remoteLink null; repository errors pass through and others are wrapped.
     */
    private IRemoteRepoServer lookupServer(RepoServerConn conn) 
    throws RepositoryException {

        IRemoteRepoServer remoteRepository = null;
        String url = null;

        try {
            // attempt to create and connect to connection socket
            url =  "repo:";
            String hostportStr = "";
            // A null or empty hostname and a port of 0 or less are left out of the address,
            // leaving only the retry and delay parameters.
            if (conn.getHostname() != null && conn.getHostname().length() > 0) {
                hostportStr = conn.getHostname();
            }
            if (conn.getPort() > 0){
            	hostportStr = IPAddressUtil.concatHostAndPortString(hostportStr, conn.getPort());
            }
            url = url + hostportStr + "?retry=" + conn.getRetry() + ";delay=" + conn.getDelay();
            
            // The previous link is closed first, so after a hop only the link to the server looked
            // up last stays open; errors from the disconnect are ignored.
            if (_remoteLink != null) {
                try {
                    _remoteLink.disconnect();
                }
                catch (Exception e) {
                    // This is OK; nothing to do here
                }
                _remoteLink = null;
            }
    
            LinkParameters lp = new LinkParameters(url);
            _remoteLink = new RepoConnection(conn, new RepoSocketLinkFactory().openLink(lp));
    
            // get the ephemeral refid
            IData data = RepoBasicData.create();
            // The reply must carry a refid; without it the lookup fails with a connection-failed
            // error.
            IData reply = _remoteLink.sendReceive("repo:getrefid",data);
    
            IDataCursor cursor = reply.getCursor();
            if (!cursor.first("refid")) {
                throw new RepositoryConnFailedException(EXCP004, null,
                    "Internal Error, connection to repository server failed, missing remote refid");
    
            }
            // The refid is set on the link with this server as owner, and the proxy is built over
            // the same link and refid.
            String remoteRef = (String)cursor.getValue();
            // set the refid on the repository connection
            _remoteLink.setRefId(remoteRef,this);
            // set up the remote server connection
            remoteRepository = new C_IRemoteRepoServer(_remoteLink,remoteRef);
            
            // A version request makes one remote round trip, so a proxy that cannot answer fails
            // here rather than in the caller.
            remoteRepository.getRemoteServerVersion();
            // Success
            return remoteRepository;
        }
        catch(RepositoryException e) {
            _remoteLink = null;
            throw e;
        } 
        catch(Exception e)
        {
            _remoteLink = null;
            throw new RepositoryException(e);
        } //END CATCH  
    } //END: lookupServer
    
    /**
     * Maps comm-layer and remote-object failures to RepositoryConnectionException, which
     * RemoteRepoSession.reconnect treats as a reason to reconnect this server.
     */
    synchronized boolean isAlive()
    throws RepositoryException {

        boolean rc = false;

        try {
            rc = _remoteServer.isAlive();
        } catch (Exception e) {
            if (e instanceof RepositoryException)
                throw (RepositoryException)e;
            else if (e instanceof CommException || e instanceof RemoteObjectException )
                throw new RepositoryConnectionException(e);
            else
                throw new RepositoryException(e);
        }
        return rc;
    }

    /**
     * Repeats the primary search over the saved cluster list, then replays the cached listener
     * registrations. Every failure, including a failed search, becomes
     * RepositoryConnectionException.
     */
    synchronized void reconnect()
    throws RepositoryException {

        if (_repoServers == null)
            throw new RepositoryConnectionException(EXCP005, null,
                "Internal Error, reconnect failed, no remote server cluster connection information available");

        try {

            // From here on refreshRootDirectory returns null.
            _remoteSession = null;

            _remoteServer = initRemoteServerConn(_repoServers);

            // Replay runs only after _remoteServer and the link point at the new primary.
            reregisterEvents();
        }
        catch (Exception e) {
            throw new RepositoryConnectionException(e);
        }
    }

    synchronized IRemoteRepoServerDirectory
    refreshRootDirectory()
    throws RepositoryException {
        IRemoteRepoServerDirectory dir = null;

        if (_remoteSession != null) {
            dir = _remoteSession.getRemoteRootDirectory(false);
        }
        return dir;
    }


    // BELOW IS TO SUPPORT RepoServerBase (drops down local event handling)

    @Override
    public void registerEventListener(String key, int action,
        IRepoEventListener handler) throws RepositoryException {
    	// Public registrations are also cached so reconnect can replay them.
    	_registerEventListener(key, action, handler, true);
    } //END: registerEventListener

    /**
     * Registers locally first, then caches unless replaying, then tells the server. If the remote
     * call fails, the local registration and the cache entry remain, and the next reconnect
     * replays them.
     */
    private void _registerEventListener(String key, int action,
        IRepoEventListener handler, boolean addtocache) throws RepositoryException {
        IDataCursor cursor = null;
        
        super.registerEventListener(key, action, handler);
        if (addtocache)
        	addToCache(new RegisterEventCache(key, action, handler));

        try {
            IData data = RepoBasicData.create();

            cursor = data.getCursor();
            // The request carries the key as path, together with the action code.
            cursor.insertAfter("path",key);
            cursor.insertAfter("action",action);
            cursor.destroy();

            _remoteLink.sendReceive("repo:register",data);
        }
        catch(Exception e) {
            if (cursor != null)
                cursor.destroy();
            throw new RepositoryException(e);
        }

    } //END: registerEventListener (listener)

    @Override
    public void unregisterEventListener(String key, int action,
        IRepoEventListener handler) throws RepositoryException {
        IDataCursor cursor = null;
        // Local removal and cache removal happen before the remote call, so they stay in effect
        // even if the server request fails.
        super.unregisterEventListener(key, action, handler);
    	removeFromCache(new RegisterEventCache(key, action, handler));

        try {
            IData data = RepoBasicData.create();

            cursor = data.getCursor();
            cursor.insertAfter("path",key);
            cursor.insertAfter("action",action);
            cursor.destroy();

            _remoteLink.sendReceive("repo:unregister",data);

        }
        catch(Exception e) {
           	if (cursor != null)
           		cursor.destroy();
            throw new RepositoryException(e);
        }
    } //END: unregisterEventListener (listener)
    
    /**
     * An equal registration that is already cached is not added again, so repeated registrations
     * are replayed once.
     */
    private void addToCache(RegisterEventCache c){
    	synchronized(_registerEventCache){
    		// Add to cache if it's not already in.
        	if (inCache(c)==null)
        		_registerEventCache.add(c);
    	}
    }
    
    private void removeFromCache(RegisterEventCache c) {
    	synchronized(_registerEventCache){
    		// Vector.remove compares with Object.equals, which RegisterEventCache overloads rather
    		// than overrides, so the stored instance found here is removed instead of c.
    		RegisterEventCache rec = inCache(c);
        	if (rec != null)
        		_registerEventCache.remove(rec);
    	}
    }
    
    /**
     * Callers hold the cache lock. Returns the stored entry equal to c, or null when none matches.
     */
    private RegisterEventCache inCache(RegisterEventCache c){
    	RegisterEventCache rec = null;
		int size = _registerEventCache.size();
    	for (int i=0; i<size; i++){
    		rec = _registerEventCache.get(i);
    		if (rec.equals(c))
    			break;
    		else
    			rec = null; 
    	}
    	return rec;
    }
            
    /**
     * Replays under the cache lock with caching off, so the list is not changed while it is
     * walked; the first failure stops the replay and propagates.
     */
    private void reregisterEvents() throws RepositoryException{
    	synchronized(_registerEventCache){
        	RegisterEventCache rec = null;
    		int size = _registerEventCache.size();
        	for (int i=0; i<size; i++){
        		rec = _registerEventCache.get(i);
        		_registerEventListener(rec.getKey(), rec.getAction(), rec.getListener(), false);         		
        	}
    	}
    }
    
    /**
     * One listener registration: key, action code and listener.
     */
    class RegisterEventCache {
    	
    	private String _key;
        private int _action;
    	private IRepoEventListener _listener;

    	public RegisterEventCache(String key, int action, IRepoEventListener listener){
    		_key = key;
    		_action = action;
    		_listener = listener;
    	}
    	
    	String getKey(){
    		return _key;
    	}
    	
    	int getAction(){
    		return _action;
    	}
    	
    	IRepoEventListener getListener(){
    		return _listener;
    	}
    	
    	/**
    	 * Keys match by value with null equal to null, actions match by value and listeners match
    	 * by reference, so the same key and action with two distinct listener objects are not
    	 * equal.
    	 */
    	public boolean equals(RegisterEventCache cache){
    		boolean ret = false;
    		String k = cache.getKey();
    		int a = cache.getAction();
    		IRepoEventListener lis = cache.getListener();
    		
    		ret =
    			(((k == null && _key == null) || (k != null && _key != null && k.equals(_key)))
    			&& a == _action
    			&& lis == _listener);
    		return ret;
    	}
    	
    }
 //END Register Event Cache Class
}
