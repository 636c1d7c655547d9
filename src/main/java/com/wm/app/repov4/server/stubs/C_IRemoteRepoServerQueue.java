/*
 * Proxy for a remote queue: each method sends one request with the object id, a method tag and its
 * arguments over the connection, then waits for the reply. Overloads get distinct tags (enqueue0
 * and enqueue1, dequeue3 and dequeue4). Argument names come from the X_IRemoteRepoServerQueue
 * arrays, so each tag and the order of its arguments must stay aligned with that class. Errors in
 * a reply are rethrown, with RepositoryException kept as is and others wrapped in
 * RemoteObjectException.
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServerQueue;
import com.wm.app.rt.RemoteObjectClient;
import com.wm.app.rt.RemoteObjectException;
import com.wm.data.IData;
import com.wm.util.comm.Connection;

public final class C_IRemoteRepoServerQueue
extends RemoteObjectClient
implements IRemoteRepoServerQueue
{
    /**
     * The one-way "$clear" send ignores every Throwable, so a closed connection cannot make
     * finalization throw.
     */
    protected void finalize() {
        try { conn.send("com.wm.app.repov4.server.IRemoteRepoServerQueue", null, _compose(new Object[][] { { "$oid", oid }, { "$met", "$clear" } })); } catch (Throwable t) {}
    }


    public static void registerClient() {
        _register(com.wm.app.repov4.server.IRemoteRepoServerQueue.class, com.wm.app.repov4.server.stubs.C_IRemoteRepoServerQueue.class);
    }


    public C_IRemoteRepoServerQueue(Connection conn, String oid) {
        super(conn, oid);
    }


    public void enqueue(String queueName, String key, Object value)
    throws com.wm.app.repov4.RepositoryException {
        try {
            // queueName, key and value go under the names at indexes 0, 1 and 2 of enqueue0_args.
            // Reordering either side would send values under the wrong names.
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerQueue", _compose(new Object[][] { { "$oid", oid }, { "$met", "enqueue0" }, { X_IRemoteRepoServerQueue.enqueue0_args[0], queueName }, { X_IRemoteRepoServerQueue.enqueue0_args[1], key }, { X_IRemoteRepoServerQueue.enqueue0_args[2], value } }));
            // A reported error is thrown inside the try so that the catch decides whether it
            // passes through unchanged or is wrapped.
            Exception ex = _checkError(reply);
            if (ex != null)
                throw ex;

            return;
        }
        catch (Exception ex) {
            if (ex instanceof com.wm.app.repov4.RepositoryException)
                throw (com.wm.app.repov4.RepositoryException)ex;
            throw new RemoteObjectException(ex);
        }
    }


    public void enqueue(String queueName, Object value)
    throws com.wm.app.repov4.RepositoryException {
        try {
            // This is the keyless overload, so it uses tag enqueue1 and the names at indexes 0 and
            // 1 of enqueue1_args.
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerQueue", _compose(new Object[][] { { "$oid", oid }, { "$met", "enqueue1" }, { X_IRemoteRepoServerQueue.enqueue1_args[0], queueName }, { X_IRemoteRepoServerQueue.enqueue1_args[1], value } }));
            Exception ex = _checkError(reply);
            if (ex != null)
                throw ex;

            return;
        }
        catch (Exception ex) {
            if (ex instanceof com.wm.app.repov4.RepositoryException)
                throw (com.wm.app.repov4.RepositoryException)ex;
            throw new RemoteObjectException(ex);
        }
    }


    public void destroy()
    {
        try {
            // destroy sends only the id and tag, with no arguments.
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerQueue", _compose(new Object[][] { { "$oid", oid }, { "$met", "destroy2" } }));
            Exception ex = _checkError(reply);
            if (ex != null)
                throw ex;

            return;
        }
        catch (Exception ex) {
            // destroy declares no checked exception, so even a RepositoryException from the reply
            // reaches the caller wrapped in RemoteObjectException.
            throw new RemoteObjectException(ex);
        }
    }


    public Object dequeue(String queueName, String key, long timeout)
    throws com.wm.app.repov4.RepositoryException {
        try {
            // The primitive timeout is boxed into a Long because the request is built from Object
            // pairs.
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerQueue", _compose(new Object[][] { { "$oid", oid }, { "$met", "dequeue3" }, { X_IRemoteRepoServerQueue.dequeue3_args[0], queueName }, { X_IRemoteRepoServerQueue.dequeue3_args[1], key }, { X_IRemoteRepoServerQueue.dequeue3_args[2], new Long(timeout) } }));
            Exception ex = _checkError(reply);
            if (ex != null)
                throw ex;

            // The dequeued value comes back untyped, because _getReturn is given no expected
            // class.
            return _getReturn(reply, null);
        }
        catch (Exception ex) {
            if (ex instanceof com.wm.app.repov4.RepositoryException)
                throw (com.wm.app.repov4.RepositoryException)ex;
            throw new RemoteObjectException(ex);
        }
    }


    public Object dequeue(String queueName, long timeout)
    throws com.wm.app.repov4.RepositoryException {
        try {
            // The keyless dequeue uses tag dequeue4, with the queue name and boxed timeout at
            // indexes 0 and 1 of dequeue4_args.
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerQueue", _compose(new Object[][] { { "$oid", oid }, { "$met", "dequeue4" }, { X_IRemoteRepoServerQueue.dequeue4_args[0], queueName }, { X_IRemoteRepoServerQueue.dequeue4_args[1], new Long(timeout) } }));
            Exception ex = _checkError(reply);
            if (ex != null)
                throw ex;

            return _getReturn(reply, null);
        }
        catch (Exception ex) {
            if (ex instanceof com.wm.app.repov4.RepositoryException)
                throw (com.wm.app.repov4.RepositoryException)ex;
            throw new RemoteObjectException(ex);
        }
    }


    public com.wm.app.repov4.util.RepoCompoundKey getRepoKey()
    {
        try {
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerQueue", _compose(new Object[][] { { "$oid", oid }, { "$met", "getRepoKey5" } }));
            Exception ex = _checkError(reply);
            if (ex != null)
                throw ex;

            return (com.wm.app.repov4.util.RepoCompoundKey)_getReturn(reply, null);
        }
        catch (Exception ex) {
            // Like destroy, getRepoKey wraps every failure, because it declares no checked
            // exception.
            throw new RemoteObjectException(ex);
        }
    }
}
