/*
 * Forwards each IRemoteRepoServer call over a Connection to one remote object, named by oid, so a
 * caller can use the repository server as if it were a local object. Each method builds a request
 * IData that holds the oid under "$oid", a method tag under "$met" and the single argument if the
 * method has one. It sends the request with sendReceive to the
 * "com.wm.app.repov4.server.IRemoteRepoServer" service, checks the reply for an error, then
 * unpacks the return value. The conn and oid fields come from RemoteObjectClient, are set by the
 * constructor, and every method reads them. Failure handling falls into three groups: methods
 * declaring RepositoryException or ControlException let their own checked type through unchanged,
 * while the rest wrap every failure in RemoteObjectException.
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.IRemoteRepoServer;
import com.wm.app.repov4.server.IRemoteRepoServerSession;
import com.wm.app.repov4.util.RepoServerConn;
import com.wm.app.repov4.util.RepoServerConnections;
import com.wm.app.rt.RemoteObjectClient;
import com.wm.app.rt.RemoteObjectException;
import com.wm.control.ControlException;
import com.wm.data.IData;
import com.wm.util.comm.Connection;

/**
 * RemoteObjectClient supplies the helpers used throughout: _compose, _checkError, _getReturn and
 * _register, plus the conn and oid fields. Each "$met" tag is a method name followed by a running
 * number from 0 to 78, and each tag is unique. The overloads stepUp() and stepUp(int) differ on
 * the wire only by their tags stepUp74 and stepUp75, so two methods must never share a tag. The
 * service name string is repeated in every method and in finalize, so renaming it means changing
 * every occurrence.
 */
public final class C_IRemoteRepoServer extends RemoteObjectClient implements IRemoteRepoServer {

    /**
     * Runs when the garbage collector finalizes this proxy and sends the tag "$clear" for this
     * oid. It uses send with a null second argument rather than sendReceive, and reads no reply.
     */
    @Override
    protected void finalize() {
        // Every Throwable is caught and dropped, Errors included, so a closed or broken connection
        // at collection time produces no error from the finalizer.
        try {
            // The "$clear" request carries only the oid and the tag, with no argument pairs.
            conn.send("com.wm.app.repov4.server.IRemoteRepoServer", null, _compose(new Object[][]{ {"$oid", oid}, {"$met", "$clear"}}));
        } catch(Throwable tr) {}
    }

    /**
     * Static, and holds no state of its own. It only passes the interface and this class to
     * _register, which records the pairing in RemoteObjectClient.
     */
    public static void registerClient() {
        _register(IRemoteRepoServer.class, C_IRemoteRepoServer.class);
    }

    /**
     * conn and oid go to the superclass unchanged. Every request built in this class is sent on
     * that conn and names that oid, so one instance only ever addresses a single remote object.
     */
    public C_IRemoteRepoServer(Connection conn, String oid) {
        super(conn, oid);
    }

    /**
     * Sends "isAlive0" and returns the Boolean in the reply, unboxed. A RepositoryException that
     * _checkError finds in the reply is thrown inside the try and rethrown unchanged by the catch.
     * Any other exception is wrapped in RemoteObjectException: a transport failure from
     * sendReceive, a ClassCastException when the value is not a Boolean, or a NullPointerException
     * from unboxing a null value. So a false result always means the reply said false, never that
     * the call failed.
     */
    public boolean isAlive() throws RepositoryException {
        try {
            // Parameterless methods send exactly two pairs: the target oid and the method tag.
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "isAlive0"}});
            // The reply is read right here; there is no cache, so each call makes a fresh round
            // trip over conn.
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            // _checkError returns the Exception carried by the reply, or null when there is none.
            // Throwing it here sends a remote failure through the same catch as a local one.
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            // The cast and the unboxing come after the error check, so an error reply is never
            // mistaken for a value.
            return ((Boolean)_getReturn(_reply)).booleanValue();
        } catch (Exception e) {
            // The instanceof test keeps RepositoryException as the declared checked type.
            // RemoteObjectException must be unchecked, because methods further down throw it
            // without declaring any exception.
            if (e instanceof RepositoryException) {
                throw (RepositoryException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Same round trip as isAlive, with tag "isPrimaryServer1". The answer is fetched fresh from
     * the remote object on every call; nothing is stored in this proxy.
     */
    public boolean isPrimaryServer() throws RepositoryException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "isPrimaryServer1"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Boolean)_getReturn(_reply)).booleanValue();
        } catch (Exception e) {
            if (e instanceof RepositoryException) {
                throw (RepositoryException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Returns the remote Integer unboxed as received. There is no range check here, so any int the
     * reply holds reaches the caller.
     */
    public int getServerState() throws RepositoryException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getServerState2"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            if (e instanceof RepositoryException) {
                throw (RepositoryException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Object results use the two-argument _getReturn with null as the type, followed by a cast. A
     * value of another class fails the cast with ClassCastException, which the catch wraps in
     * RemoteObjectException. A null value passes the cast and is returned as null.
     */
    public RepoServerConn getServerConnInfo() throws RepositoryException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getServerConnInfo3"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (RepoServerConn)_getReturn(_reply, null);
        } catch (Exception e) {
            if (e instanceof RepositoryException) {
                throw (RepositoryException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Void methods still use sendReceive and still check the reply, so a remote
     * RepositoryException reaches the caller. Returning normally means only that the reply carried
     * no error. This method is distinct from shutdown(), which uses tag "shutdown15" and wraps
     * every failure.
     */
    public void shutdownRepositoryServer() throws RepositoryException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "shutdownRepositoryServer4"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof RepositoryException) {
                throw (RepositoryException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Tag "getRemoteServerVersion5". The Integer in the reply is unboxed, and a missing or
     * non-Integer value ends up as RemoteObjectException, not as a default number.
     */
    public int getRemoteServerVersion() throws RepositoryException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getRemoteServerVersion5"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            if (e instanceof RepositoryException) {
                throw (RepositoryException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Returns the reply value as a plain Object with no cast, so unlike the typed getters it
     * cannot fail with ClassCastException here. The caller must check the runtime type itself.
     */
    public Object getPrimaryConnInfo() throws RepositoryException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getPrimaryConnInfo6"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return _getReturn(_reply, null);
        } catch (Exception e) {
            if (e instanceof RepositoryException) {
                throw (RepositoryException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Passes IRemoteRepoServerSession.class to _getReturn in place of null; it is the only
     * RepositoryException method that does so. The result is then cast to that interface, and a
     * failed cast is wrapped like any other non-repository failure.
     */
    public IRemoteRepoServerSession getSession() throws RepositoryException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getSession7"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (IRemoteRepoServerSession)_getReturn(_reply, IRemoteRepoServerSession.class);
        } catch (Exception e) {
            if (e instanceof RepositoryException) {
                throw (RepositoryException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Takes and returns nothing. Its only visible outcome here is the exception, if any, that the
     * reply carries.
     */
    public void renegotiatePrimary() throws RepositoryException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "renegotiatePrimary8"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof RepositoryException) {
                throw (RepositoryException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Same pattern as renegotiatePrimary, with tag "notifyRefreshCache9".
     */
    public void notifyRefreshCache() throws RepositoryException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "notifyRefreshCache9"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof RepositoryException) {
                throw (RepositoryException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * The only RepositoryException method that takes an argument. The third pair's key is read
     * from index 0 of X_IRemoteRepoServer.getClusterCache10_args, so the key name lives in that
     * array and not in this class. Example: getClusterCache("c1") sends ($oid, oid), ($met,
     * "getClusterCache10") and (that key, "c1"), then casts the reply value to
     * RepoServerConnections.
     */
    public RepoServerConnections getClusterCache(java.lang.String clusterName) throws RepositoryException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getClusterCache10"}, {X_IRemoteRepoServer.getClusterCache10_args[0], clusterName}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (RepoServerConnections)_getReturn(_reply, null);
        } catch (Exception e) {
            if (e instanceof RepositoryException) {
                throw (RepositoryException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * From here through setJDBCSweeperAge, no checked exception is declared. The catch tests no
     * type and wraps every failure in RemoteObjectException, including an error the remote side
     * reported; the original exception is passed to that constructor. Callers cannot catch
     * RepositoryException from these methods.
     */
    public int getConnThreadMin() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getConnThreadMin11"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            // A reply with no value unboxes to a NullPointerException, which is caught and wrapped
            // like the rest.
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Tag "getConnThreadMax11" is not used; this method sends "getConnThreadMax12", one past
     * getConnThreadMin.
     */
    public int getConnThreadMax() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getConnThreadMax12"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getConnRetryCount13", unboxed with no range check.
     */
    public int getConnRetryCount() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getConnRetryCount13"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getConnRetryDelay14". The number is passed through unchanged; this
     * code applies no unit or scaling.
     */
    public int getConnRetryDelay() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getConnRetryDelay14"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Uses tag "shutdown15" and is separate from shutdownRepositoryServer. Any failure here
     * surfaces only as RemoteObjectException.
     */
    public void shutdown() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "shutdown15"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getters follow the getServerConnInfo pattern: a null type, then a cast, so a null
     * value comes back as null.
     */
    public java.lang.String getStoreTypeParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getStoreTypeParm16"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getMaxDataExtentsParm17". A matching setter, setMaxDataExtents,
     * appears further down.
     */
    public int getMaxDataExtentsParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getMaxDataExtentsParm17"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getMaxIndexExtentsParm18", paired with setMaxIndexExtents below.
     */
    public int getMaxIndexExtentsParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getMaxIndexExtentsParm18"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getDataThresholdParm19", paired with setDataThreshold below.
     */
    public int getDataThresholdParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getDataThresholdParm19"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getIndexThresholdParm20", paired with setIndexThreshold below.
     */
    public int getIndexThresholdParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getIndexThresholdParm20"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getter with tag "getDBNameParm21"; a null value is returned as null.
     */
    public java.lang.String getDBNameParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getDBNameParm21"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getter with tag "getDBGroupParm22".
     */
    public java.lang.String getDBGroupParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getDBGroupParm22"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getter with tag "getLogGroupParm23".
     */
    public java.lang.String getLogGroupParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getLogGroupParm23"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getLogSizeParm24".
     */
    public int getLogSizeParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getLogSizeParm24"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getDBSizeParm25".
     */
    public int getDBSizeParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getDBSizeParm25"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getAvgBlkSizeParm26".
     */
    public int getAvgBlkSizeParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getAvgBlkSizeParm26"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getEstNumEntriesParm27".
     */
    public int getEstNumEntriesParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getEstNumEntriesParm27"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getter with tag "getJDBCDriverParm28".
     */
    public java.lang.String getJDBCDriverParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getJDBCDriverParm28"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getter with tag "getJDBCUrlParm29". The value is returned exactly as the reply holds
     * it.
     */
    public java.lang.String getJDBCUrlParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getJDBCUrlParm29"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getter with tag "getJDBCUserParm30".
     */
    public java.lang.String getJDBCUserParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getJDBCUserParm30"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getJDBCSweeperIntervalParm31", paired with setJDBCSweeperInterval
     * below.
     */
    public int getJDBCSweeperIntervalParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getJDBCSweeperIntervalParm31"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getJDBCSweeperAgeParm32", paired with setJDBCSweeperAge below.
     */
    public int getJDBCSweeperAgeParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getJDBCSweeperAgeParm32"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getJDBCSegmentSizeParm33".
     */
    public int getJDBCSegmentSizeParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getJDBCSegmentSizeParm33"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getJDBCMaxCacheParm34".
     */
    public int getJDBCMaxCacheParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getJDBCMaxCacheParm34"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getter with tag "getJDBCErrorLogParm35".
     */
    public java.lang.String getJDBCErrorLogParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getJDBCErrorLogParm35"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getJDBCMaxConnRetryParm36".
     */
    public int getJDBCMaxConnRetryParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getJDBCMaxConnRetryParm36"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getJDBCConnRetryIntervalParm37".
     */
    public int getJDBCConnRetryIntervalParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getJDBCConnRetryIntervalParm37"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * One of two methods here, with getSession, that pass a class to _getReturn instead of null.
     * It asks for IData.class and then casts to IData.
     */
    public IData getJDBCVendorPropsParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getJDBCVendorPropsParm38"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (IData)_getReturn(_reply, IData.class);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getter with tag "getConsistencyCheckParmParm39"; the method name and the tag both
     * keep the doubled suffix.
     */
    public java.lang.String getConsistencyCheckParmParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getConsistencyCheckParmParm39"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boolean getter with tag 40. A null value raises NullPointerException on unboxing, which is
     * wrapped, so the method never quietly returns false for a missing value.
     */
    public boolean getAttemptRepairParmParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getAttemptRepairParmParm40"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Boolean)_getReturn(_reply)).booleanValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getAvailIndexCnt41".
     */
    public int getAvailIndexCnt() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getAvailIndexCnt41"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * The only method that reads a Long. The reply value must be a Long: an Integer there fails
     * the cast, even though its number would fit in a long, and the failure comes back as
     * RemoteObjectException.
     */
    public long getAvailDataSpace() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getAvailDataSpace42"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Long)_getReturn(_reply)).longValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getCurrentDataExtents43". Compare it with getMaxDataExtentsParm,
     * which is a separate round trip, so the two reads are not taken at the same moment.
     */
    public int getCurrentDataExtents() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getCurrentDataExtents43"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getCurrentIndexExtents44". Like the data extents pair, it is read
     * separately from getMaxIndexExtentsParm.
     */
    public int getCurrentIndexExtents() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getCurrentIndexExtents44"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getSessionTimeoutParm45", paired with setSessionTimeoutParm below.
     */
    public int getSessionTimeoutParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getSessionTimeoutParm45"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getter with tag "getRepoLogFileParm46", paired with setRepoLogFile below.
     */
    public java.lang.String getRepoLogFileParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getRepoLogFileParm46"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getter with tag "getPersistStoreParm47".
     */
    public java.lang.String getPersistStoreParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getPersistStoreParm47"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getter with tag "getModeParm48", the last parameterless getter before the setters.
     */
    public java.lang.String getModeParm() {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getModeParm48"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * The key for logFile comes from index 0 of X_IRemoteRepoServer.setRepoLogFile49_args. The
     * string is placed in the request unchanged, and this class does no path checks.
     */
    public void setRepoLogFile(java.lang.String logFile) {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setRepoLogFile49"}, {X_IRemoteRepoServer.setRepoLogFile49_args[0], logFile}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * The int is boxed with new Integer because the request array holds Objects. Example:
     * setSessionTimeoutParm(30) sends the tag "setSessionTimeoutParm50" and Integer 30 under the
     * key at setSessionTimeoutParm50_args[0]. Zero and negative values are sent as they are; this
     * code checks no range.
     */
    public void setSessionTimeoutParm(int timeout) {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setSessionTimeoutParm50"}, {X_IRemoteRepoServer.setSessionTimeoutParm50_args[0], new Integer(timeout)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boxes extents under the key at setMaxDataExtents51_args[0]. No check against
     * getCurrentDataExtents is made here.
     */
    public void setMaxDataExtents(int extents) {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setMaxDataExtents51"}, {X_IRemoteRepoServer.setMaxDataExtents51_args[0], new Integer(extents)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Same as setMaxDataExtents, but with tag 52 and its own key array.
     */
    public void setMaxIndexExtents(int extents) {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setMaxIndexExtents52"}, {X_IRemoteRepoServer.setMaxIndexExtents52_args[0], new Integer(extents)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boxes threshold under the key at setDataThreshold53_args[0] and sends it unchecked.
     */
    public void setDataThreshold(int threshold) {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setDataThreshold53"}, {X_IRemoteRepoServer.setDataThreshold53_args[0], new Integer(threshold)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boxes threshold under the key at setIndexThreshold54_args[0], with tag 54.
     */
    public void setIndexThreshold(int threshold) {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setIndexThreshold54"}, {X_IRemoteRepoServer.setIndexThreshold54_args[0], new Integer(threshold)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boxes count with tag "setJDBCConnRetryCount55". A negative count is sent as given.
     */
    public void setJDBCConnRetryCount(int count) {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setJDBCConnRetryCount55"}, {X_IRemoteRepoServer.setJDBCConnRetryCount55_args[0], new Integer(count)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boxes delay with tag "setJDBCConnRetryDelay56". The number is not scaled or converted here.
     */
    public void setJDBCConnRetryDelay(int delay) {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setJDBCConnRetryDelay56"}, {X_IRemoteRepoServer.setJDBCConnRetryDelay56_args[0], new Integer(delay)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boxes interval with tag "setJDBCSweeperInterval57".
     */
    public void setJDBCSweeperInterval(int interval) {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setJDBCSweeperInterval57"}, {X_IRemoteRepoServer.setJDBCSweeperInterval57_args[0], new Integer(interval)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            throw new RemoteObjectException(e);
        }
    }

    /**
     * The last method that declares no checked exception. Like the ones before it, it wraps every
     * failure in RemoteObjectException.
     */
    public void setJDBCSweeperAge(int age) {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setJDBCSweeperAge58"}, {X_IRemoteRepoServer.setJDBCSweeperAge58_args[0], new Integer(age)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            throw new RemoteObjectException(e);

        }
    }

    /**
     * From here to the end, methods declare ControlException. The catch lets a ControlException
     * through unchanged and wraps anything that is not one in RemoteObjectException, whatever the
     * remote side threw.
     */
    public void setPriority(int priority) throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setPriority59"}, {X_IRemoteRepoServer.setPriority59_args[0], new Integer(priority)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getMax60". ControlException from the reply reaches the caller
     * unwrapped.
     */
    public int getMax() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getMax60"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getMin61". Nothing here checks that it stays at or below getMax.
     */
    public int getMin() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getMin61"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getActive62".
     */
    public int getActive() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getActive62"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getStepSize63".
     */
    public int getStepSize() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getStepSize63"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boolean getter with tag "isSuspended64". A missing value becomes a wrapped
     * NullPointerException, not false.
     */
    public boolean isSuspended() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "isSuspended64"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Boolean)_getReturn(_reply)).booleanValue();
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boolean getter with tag "isActive65". It is a separate round trip from isSuspended, so the
     * two answers can come from different moments.
     */
    public boolean isActive() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "isActive65"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Boolean)_getReturn(_reply)).booleanValue();
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boxes max with tag "setMax66". Changing both bounds takes two calls, setMax and setMin.
     * Nothing here orders them or undoes the first request when the second fails.
     */
    public void setMax(int max) throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setMax66"}, {X_IRemoteRepoServer.setMax66_args[0], new Integer(max)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boxes min with tag "setMin67". There is no local check that min does not exceed max.
     */
    public void setMin(int min) throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setMin67"}, {X_IRemoteRepoServer.setMin67_args[0], new Integer(min)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boxes stepSize with tag "setStepSize68".
     */
    public void setStepSize(int stepSize) throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "setStepSize68"}, {X_IRemoteRepoServer.setStepSize68_args[0], new Integer(stepSize)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Boxes level with tag "stepTo69". The level is sent unchecked, whatever the current min and
     * max.
     */
    public void stepTo(int level) throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "stepTo69"}, {X_IRemoteRepoServer.stepTo69_args[0], new Integer(level)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * Integer getter with tag "getPriority70", paired with setPriority above.
     */
    public int getPriority() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getPriority70"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return ((Integer)_getReturn(_reply)).intValue();
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * No arguments and no result; tag "resume71".
     */
    public void resume() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "resume71"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * No arguments and no result; tag "suspend72".
     */
    public void suspend() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "suspend72"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * No arguments and no result; tag "reset73".
     */
    public void reset() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "reset73"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * The parameterless overload, tag "stepUp74". Only the tag tells the remote side which
     * overload was called.
     */
    public void stepUp() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "stepUp74"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * The int overload, tag "stepUp75". Example: stepUp(2) sends Integer 2 under the key at
     * stepUp75_args[0].
     */
    public void stepUp(int steps) throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "stepUp75"}, {X_IRemoteRepoServer.stepUp75_args[0], new Integer(steps)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * The int overload takes tag 76 here, while the parameterless stepDown takes 77. This is the
     * reverse of stepUp, where the parameterless form is 74, so the tag cannot be worked out from
     * the parameter list.
     */
    public void stepDown(int steps) throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "stepDown76"}, {X_IRemoteRepoServer.stepDown76_args[0], new Integer(steps)}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * The parameterless overload with tag "stepDown77". It carries no argument pair.
     */
    public void stepDown() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "stepDown77"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }

    /**
     * String getter with the highest tag, "getIdentity78". A null value is returned as null, and a
     * failed cast is wrapped in RemoteObjectException.
     */
    public java.lang.String getIdentity() throws ControlException {
        try {
            IData _request = _compose(new Object[][]{ {"$oid", oid}, {"$met", "getIdentity78"}});
            IData _reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServer", _request);
            Exception e = _checkError(_reply);
            if (e != null)
                throw e;
            return (java.lang.String)_getReturn(_reply, null);
        } catch (Exception e) {
            if (e instanceof ControlException) {
                throw (ControlException)e;
            }
            throw new RemoteObjectException(e);
        }
    }
}
