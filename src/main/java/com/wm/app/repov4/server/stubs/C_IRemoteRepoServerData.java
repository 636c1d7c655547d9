/*
 * Proxy for a remote data object: each call sends the object id and a numbered method tag over the
 * connection under the interface name, then turns the reply into a return value or an exception.
 * registerClient pairs the interface with this class, and finalize asks the remote side to clear
 * the object.
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServerData;
import com.wm.app.rt.RemoteObjectClient;
import com.wm.app.rt.RemoteObjectException;
import com.wm.data.IData;
import com.wm.util.comm.Connection;

public final class C_IRemoteRepoServerData
extends RemoteObjectClient
implements IRemoteRepoServerData
{
    /**
     * The one-way send swallows every Throwable, so a dead connection cannot make finalization
     * throw.
     */
    protected void finalize() {
        try { conn.send("com.wm.app.repov4.server.IRemoteRepoServerData", null, _compose(new Object[][] { { "$oid", oid }, { "$met", "$clear" } })); } catch (Throwable t) {}
    }


    public static void registerClient() {
        _register(com.wm.app.repov4.server.IRemoteRepoServerData.class, com.wm.app.repov4.server.stubs.C_IRemoteRepoServerData.class);
    }


    public C_IRemoteRepoServerData(Connection conn, String oid) {
        super(conn, oid);
    }


    public com.wm.app.repov4.server.IRemoteRepoServerSharedCursor getSharedCursor()
    throws com.wm.app.repov4.RepositoryException {
        try {
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerData", _compose(new Object[][] { { "$oid", oid }, { "$met", "getSharedCursor0" } }));
            // An error in the reply is thrown here so the catch below sorts it:
            // RepositoryException passes through unchanged, and anything else is wrapped.
            Exception ex = _checkError(reply);
            if (ex != null)
                throw ex;

            // Unlike getRepoKey, this call hands the expected interface type to _getReturn.
            return (com.wm.app.repov4.server.IRemoteRepoServerSharedCursor)_getReturn(reply, com.wm.app.repov4.server.IRemoteRepoServerSharedCursor.class);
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
            IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerData", _compose(new Object[][] { { "$oid", oid }, { "$met", "getRepoKey1" } }));
            Exception ex = _checkError(reply);
            if (ex != null)
                throw ex;

            return (com.wm.app.repov4.util.RepoCompoundKey)_getReturn(reply, null);
        }
        catch (Exception ex) {
            // No checked exception is declared, so every failure, including a RepositoryException,
            // leaves as RemoteObjectException, which must therefore be unchecked.
            throw new RemoteObjectException(ex);
        }
    }
}
