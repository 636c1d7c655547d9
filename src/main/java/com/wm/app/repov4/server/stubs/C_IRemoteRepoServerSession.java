/*
 * Proxy for a remote repository session: root-directory lookup, commit, rollback, logoff and a
 * logged-on check each become one synchronous request on the connection, tagged with the object id
 * and a numbered method name. Replies carrying an error are rethrown, with RepositoryException
 * kept and all other exceptions wrapped in RemoteObjectException. registerClient pairs the
 * interface with this class, and finalize asks the remote side to clear the object.
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServerSession;
import com.wm.app.rt.RemoteObjectClient;
import com.wm.app.rt.RemoteObjectException;
import com.wm.data.IData;
import com.wm.util.comm.Connection;

public final class C_IRemoteRepoServerSession
extends RemoteObjectClient
implements IRemoteRepoServerSession
{
    protected void finalize() {
        // The one-way send swallows any Throwable, so finalization never throws from here.
        try { conn.send("com.wm.app.repov4.server.IRemoteRepoServerSession", null, _compose(new Object[][] { { "$oid", oid }, { "$met", "$clear" } })); } catch (Throwable t) {}
    }


    public static void registerClient() {
        _register(com.wm.app.repov4.server.IRemoteRepoServerSession.class, com.wm.app.repov4.server.stubs.C_IRemoteRepoServerSession.class);
    }


    public C_IRemoteRepoServerSession(Connection conn, String oid) {
        super(conn, oid);
    }


    public com.wm.app.repov4.server.IRemoteRepoServerDirectory getRemoteRootDirectory(boolean flag)
    throws com.wm.app.repov4.RepositoryException {
        try {
            // flag is boxed to Boolean to fit the Object pairs and is sent under the first name in
            // getRemoteRootDirectory0_args.
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSession", _compose(new Object[][] { { "$oid", oid }, { "$met", "getRemoteRootDirectory0" }, { X_IRemoteRepoServerSession.getRemoteRootDirectory0_args[0], new Boolean(flag) } }));
            Exception ex = _checkError(reply);
            if (ex != null)
                throw ex;

            // The directory proxy comes back through _getReturn, which is given the
            // IRemoteRepoServerDirectory class.
            return (com.wm.app.repov4.server.IRemoteRepoServerDirectory)_getReturn(reply, com.wm.app.repov4.server.IRemoteRepoServerDirectory.class);
        }
        catch (Exception ex) {
            if (ex instanceof com.wm.app.repov4.RepositoryException)
                throw (com.wm.app.repov4.RepositoryException)ex;
            throw new RemoteObjectException(ex);
        }
    }


    public void commit()
    throws com.wm.app.repov4.RepositoryException {
        try {
            // commit and rollback carry no arguments and differ only in their method tag.
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSession", _compose(new Object[][] { { "$oid", oid }, { "$met", "commit1" } }));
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


    public void rollback()
    throws com.wm.app.repov4.RepositoryException {
        try {
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSession", _compose(new Object[][] { { "$oid", oid }, { "$met", "rollback2" } }));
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


    public void logoff()
    throws com.wm.app.repov4.RepositoryException {
        try {
            // logoff changes no local state: the stub keeps its id and connection.
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSession", _compose(new Object[][] { { "$oid", oid }, { "$met", "logoff3" } }));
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


    public boolean isLoggedOn()
    throws com.wm.app.repov4.RepositoryException {
        try {
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSession", _compose(new Object[][] { { "$oid", oid }, { "$met", "isLoggedOn4" } }));
            Exception ex = _checkError(reply);
            if (ex != null)
                throw ex;

            // The one-argument _getReturn yields the reply value, which is cast to Boolean and
            // unboxed. A missing or non-Boolean value raises a runtime exception inside the try,
            // so it reaches the caller as RemoteObjectException.
            return ((Boolean)_getReturn(reply)).booleanValue();
        }
        catch (Exception ex) {
            if (ex instanceof com.wm.app.repov4.RepositoryException)
                throw (com.wm.app.repov4.RepositoryException)ex;
            throw new RemoteObjectException(ex);
        }
    }
}
