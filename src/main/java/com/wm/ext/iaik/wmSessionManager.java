/*
 * Registers itself as IAIK's default SessionManager when the class loads, and keeps SSL sessions
 * for server-mode transports in a ConcurrentHashMap when caching is switched on. cacheSession
 * stores a timestamped wrapper under a key built by generateKey. getSession rebuilds the same key,
 * returns the session if it has not expired and its ID matches, and refreshes its access time. An
 * expired entry found on lookup is removed, and a daemon sweeper thread also removes expired
 * entries at a fixed interval. Settings come from system properties when the object is built; the
 * expiry time is static and shared by every instance.
 */
package com.wm.ext.iaik;

import iaik.security.ssl.SSLTransport;
import iaik.security.ssl.Session;
import iaik.security.ssl.SessionID;
import iaik.security.ssl.SessionManager;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class to provide access to the memory cache of SSL sessions.<br>
 * Expired sessions are periodically removed by a background sweeper thread.
 */
public class wmSessionManager extends SessionManager {
    static final String CACHE_CLIENT_SESSIONS_PROP = "watt.security.ssl.cacheClientSessions";
    static final String CLIENT_CACHE_SWEEPER_INTERVAL = "watt.security.ssl.cachedClientSessions.sweeperInterval";
    static final String SSL_SESSION_EXPIRY_DURATION =   "watt.security.ssl.cachedSessionExpiry"; // in seconds

    /**
     * Holds one wrapper per key from generateKey; the request path and the sweeper thread both
     * read and change it.
     */
    ConcurrentHashMap<String, wmSSLSessionWrapper> _localCachedSession;
    LocalCacheSessionExpiryMgr _localSessionExpiryMgr;

    /**
     * Milliseconds, because it goes straight to wait(); a value from CLIENT_CACHE_SWEEPER_INTERVAL
     * replaces it.
     */
    private long _interval = 10*60*1000; // 10 min by default

    /**
     * Seconds, default 1200 (20 minutes); static, so every instance and
     * wmSSLSessionWrapper.isExpired read the same value.
     */
    private static long _sessionExpiryTime = 20*60L;

    static boolean DEBUG = false;

    static {
        init();
    }

    public static final void init() {

        // Each init() call builds a new manager, and each manager starts its own sweeper thread
        // before it becomes the default.
        SessionManager.setDefault(new wmSessionManager());
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        DEBUG = Boolean
                .getBoolean("watt.security.ssl.wmSessionManager.debug");
    }

    /**
     * Creates a new wmSessionManager object and reads its configuration
     * from the system properties.
     */
    public wmSessionManager() {
        super();

        initProperties();
    }

    protected void initProperties() {
        DEBUG = Boolean.getBoolean("watt.security.ssl.wmSessionManager.debug");

        String sessionExpiryTimeprop = System.getProperty(SSL_SESSION_EXPIRY_DURATION);
        if (sessionExpiryTimeprop != null && sessionExpiryTimeprop.trim().length() != 0) {
            // A value that is not a whole number makes parseLong throw NumberFormatException; the
            // error leaves the constructor and, on the first call, the class's static initializer.
            _sessionExpiryTime = Long.parseLong(sessionExpiryTimeprop);
        }

        String s = System.getProperty(CACHE_CLIENT_SESSIONS_PROP);
        if ((s != null) && (s.trim().length() != 0)) {
            // Only "true", ignoring case, turns caching on; any other non-empty value sets it to
            // false.
            _cacheClientSessions = new Boolean(s).booleanValue();
        }

        if(DEBUG) {
            if(_cacheClientSessions){
                debug("SSL client session caching is enabled.");
            }else{
                debug("SSL client sessions caching is not enabled.");
            }
        }
        _localCachedSession = new ConcurrentHashMap<String, wmSSLSessionWrapper>();

        String LocalCacheSessionExpiryMgrWaitTime = System.getProperty(CLIENT_CACHE_SWEEPER_INTERVAL);

        // The map must exist before this call, because the sweeper thread started here iterates
        // over it.
        initLocalCacheSessionExpiryMgr();
        if ((LocalCacheSessionExpiryMgrWaitTime != null)
                && (LocalCacheSessionExpiryMgrWaitTime.trim().length() != 0)) {
            // The sweeper reads _interval again before each wait, so this value takes effect for
            // any wait that starts after this assignment.
            _interval = new Long(LocalCacheSessionExpiryMgrWaitTime).longValue();
        }
    }

    /**
     * Methods for server-side session caching configuration
     */
    protected boolean _cacheClientSessions = false;

    public void setCacheClientSessions(boolean flag) {
        if(DEBUG)
            debug("cache client sessions: " + flag);
        _cacheClientSessions = flag;
    }

    public boolean getCacheClientSessions() {
        return _cacheClientSessions;
    }


    public static long getSessionExpiryTime() {
        return _sessionExpiryTime;
    }

    /**
     * Caches the given Session.
     */
    public void cacheSession(SSLTransport socket, Session session) {
        if(socket == null){
            return;
        }
        // Sessions are stored only for server-mode transports, and only while the flag is true;
        // client mode or a false flag falls through to the debug message.
        if (!socket.getUseClientMode() && _cacheClientSessions) {

            String key = generateKey(socket, session.getID());
            if (key == null) {
                return;
            }
            if (DEBUG) debug("cacheSession->caching session : " + session.getID() + ", Key:" + key);
            wmSSLSessionWrapper sessionwrapper = new wmSSLSessionWrapper(session);
            // putIfAbsent keeps an existing entry for the same key, so caching again neither
            // replaces it nor resets its access time.
            _localCachedSession.putIfAbsent(key, sessionwrapper);
            return;
        }


        if(DEBUG)
            debug("cacheSession->client sessions caching is not enabled");
        return;
    }

    /**
     * SessionManager interface implementation: retrieves a session
     */
    public Session getSession(SSLTransport socket, Object sessionID) {
        Session result;
        String debugMsg;
        debugMsg = "Remote client:" + socket.getRemotePeerId() + ", Timestamp:"+ new Date(System.currentTimeMillis());
        try {
            // getDeclaredMethod searches only the socket's runtime class, not its superclasses;
            // any failure to find or invoke the method is printed, and the lookup goes ahead
            // anyway.
            Method method = ((Object) socket).getClass().getDeclaredMethod("a", String.class);
            method.setAccessible(true);
            method.invoke(socket, debugMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = _getSession(socket, sessionID);
        if(DEBUG)
            debug("getSession->returning session : " + ((result == null) ? "<null>" : result.getID()));
        return result;
    }

    /**
     * The key is the remote peer id, plus the session id on the server side when that id is
     * non-empty. A null peer gives a null key, which the callers skip, as a ConcurrentHashMap
     * refuses null keys.
     */
    private String generateKey(SSLTransport socket, Object sessionID) {
        Object peerId = socket.getRemotePeerId();
        if (peerId == null) {
            return null;
        }

        // Example: a peer id P and a non-empty session id S give the key P followed by
        // S.toString(). Client mode, a null id or an empty id give P alone.
        String key = "" + peerId;
        if (!socket.getUseClientMode()) {
            if (sessionID != null) {
                // The cast expects a SessionID; any other object throws ClassCastException.
                SessionID id = (SessionID) sessionID;
                if (id.getID().length == 0) {
                    // id is empty. Not a sessionID
                } else {
                    key = peerId + id.toString();
                }
            }
        }


        return key;
    }


    private Session _getSession(SSLTransport socket, Object sessionID) {
        if(socket == null){
            return null;
        }

        if (!_cacheClientSessions) {
            if(DEBUG)
                debug("getSession->client sessions caching is not enabled");
            return null;
        }

        String key = generateKey(socket, sessionID);
        if (key == null) {
            return null;
        }
        if (DEBUG) debug("getSession->retrieving session : " + key);
        wmSSLSessionWrapper sessionWrapper = _localCachedSession.get(key);

        Session s;
        if (sessionWrapper != null) {
            s = sessionWrapper.getSession();
            // A null or expired session falls to the else branch, which removes the entry under
            // this key.
            if (s != null && !sessionWrapper.isExpired()) {
                // In client mode the key is the peer alone, so whatever is stored under it is
                // returned without an ID check.
                if(socket.getUseClientMode()){
                    sessionWrapper.resetLastAccessedTime();
                    return s;
                } else {
                    // In server mode the stored ID must equal the requested one; if it does not,
                    // null is returned and the entry stays.
                    if(s.getID().equals(sessionID)){
                        sessionWrapper.resetLastAccessedTime();
                        return s;
                     }
                 }



                }else{
                // Delete session
                wmSSLSessionWrapper sessionwrapper = _localCachedSession.remove(key);
                if (DEBUG) {
                    if (sessionwrapper != null) {
                        debug("removeSession->deleted session with id : " + sessionID);
                    } else {
                        debug("removeSession->delete session did not find any session with id : " + sessionID);
                    }
                }
            }
        }
        return null;
    }

    private void initLocalCacheSessionExpiryMgr() {
        _localSessionExpiryMgr = new LocalCacheSessionExpiryMgr();
        // A daemon thread, so the sweeper does not keep the JVM alive.
        _localSessionExpiryMgr.setDaemon(true);
        _localSessionExpiryMgr.start();
    }

    /**
     * Thread class to periodically evict expired sessions
     */
    class LocalCacheSessionExpiryMgr extends Thread {
        public LocalCacheSessionExpiryMgr() {
        }

        public void run() {
            while (true) {
                try {
                    try {
                        synchronized (this) {
                            // Waits on the thread's own monitor for _interval ms between passes;
                            // an interrupt ends the loop and the thread.
                            wait(_interval);
                        }
                    } catch (InterruptedException ie) {
                        break;
                    }
                    removeExpiredSessionsFromLocalCache();
                } catch (Throwable t) {
                    // Any other Throwable from a pass is printed and the loop goes on, so one
                    // failing pass does not stop later sweeps.
                    t.printStackTrace();
                    if (DEBUG) {
                        debug("LocalCacheSessionExpiryMgr> encountered exception : " + t.getMessage() + "; logged the exception but continuing to execute.");
                    }
                }
            }
        }

    }

    /**
     * Writes a timestamped line tagged wmSessionManager to standard output.
     */
    static final void debug(String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append(new Timestamp(System.currentTimeMillis()).toString());
        sb.append(" : ");
        sb.append("wmSessionManager> ");
        sb.append(msg);

        System.out.println(sb.toString());
    }

    /**
     * Invalidates each cached session, then clears the whole map.
     */
    public void invalidateSessions() {
        Iterator<String> iterator = _localCachedSession.keySet().iterator();
        while (iterator.hasNext()) {
            wmSSLSessionWrapper sessionwrapper = _localCachedSession.get(iterator.next());
            Session s = sessionwrapper.getSession();
            s.invalidate();
            if (DEBUG) {
                debug("invalidateSessions->invalidated session with id : " + s.getID());
            }
        }
        _localCachedSession.clear();
    }

    private void removeExpiredSessionsFromLocalCache() {
        // Reads the debug property again on every pass, so debug output can be switched on or off
        // while the server runs.
        DEBUG = Boolean.getBoolean("watt.security.ssl.wmSessionManager.debug");
        if (DEBUG) {
            debug("Sweeper removing expired sessions");
        }
        Iterator<String> iterator = _localCachedSession.keySet().iterator();
        while (iterator.hasNext()) {
            String key = null;
            try {
                key = iterator.next();
                wmSSLSessionWrapper sessionwrapper = _localCachedSession.get(key);
                if (sessionwrapper != null) {
                    if (sessionwrapper.isExpired() ) {
                        // Removing through the key-set iterator removes the mapping from the map;
                        // the ConcurrentHashMap iterator allows puts from other threads while it
                        // runs.
                        iterator.remove();
                        if (DEBUG) {
                            debug("removeExpiredSessionsFromLocalCache->deleted session with id : " + key);
                        }
                    }
                }
            } catch (NoSuchElementException nse) {
                // Ignore
            }
        }
    }
}
