/*
 * Client proxy for a remote value reference. Its single call, getObject, sends the held oid with
 * the method name "getObject0", checks the reply for a server error and returns the decoded
 * result. finalize sends a one-way "$clear" so the server can release its object, and it swallows
 * any Throwable.
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServerValueReference;
import com.wm.data.IData;

public final class C_IRemoteRepoServerValueReference extends com.wm.app.rt.RemoteObjectClient
  implements IRemoteRepoServerValueReference
{
  protected void finalize() {
    // asks the server to release its side of this remote object
    try {
      conn.send("com.wm.app.repov4.server.IRemoteRepoServerValueReference",
        null, _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "$clear"},
      }));
    } catch (Throwable ex) {}
  }
  public static void registerClient() {
    _register(IRemoteRepoServerValueReference.class, C_IRemoteRepoServerValueReference.class);
  }
  public C_IRemoteRepoServerValueReference(com.wm.util.comm.Connection conn, java.lang.String oid) {
    super(conn, oid);
  }
  /**
   * A RepositoryException from the server passes through unchanged; every other failure, including
   * transport errors, is wrapped in the unchecked RemoteObjectException.
   */
  public Object getObject()
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerValueReference",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "getObject0"},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return _getReturn(reply, null);
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
}
