/*
 * Server-side dispatcher for IRemoteRepoServerData. The constructor registers one handler per wire
 * method name, and each handler casts the target object, calls the matching method and writes the
 * result under "$ret" in the output IData. A client selects a handler by putting
 * "getSharedCursor0" or "getRepoKey1" in "$met".
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServerData;
import com.wm.app.repov4.server.IRemoteRepoServerSharedCursor;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.rt.RemoteObjectServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

public final class S_IRemoteRepoServerData extends com.wm.app.rt.RemoteObjectServer
{
  public static void registerServer() {
    _register(IRemoteRepoServerData.class, S_IRemoteRepoServerData.class);
  }
  public S_IRemoteRepoServerData(com.wm.util.comm.Connection conn) {
    super("com.wm.app.repov4.server.IRemoteRepoServerData", conn);
    addMethod("getSharedCursor0", new getSharedCursor0());
    addMethod("getRepoKey1", new getRepoKey1());
  }
  private class getSharedCursor0 extends com.wm.app.rt.RemoteMethod {
    public void invoke(Object obj, IData in, IData out)
      throws Exception
    {
      IRemoteRepoServerData t = (IRemoteRepoServerData) obj;
      IDataCursor c = in.getCursor();
      // The input cursor is destroyed in finally, so it is released even when the target method
      // throws.
      try {
        IRemoteRepoServerSharedCursor ret = t.getSharedCursor();
        IDataCursor odc = out.getCursor();
        // The cursor object is not placed in the reply directly; getRemoteID turns it into an
        // identifier on this connection that the client can address in later requests.
        odc.insertAfter("$ret",RemoteObjectServer.getRemoteID(conn, ret));
        odc.destroy();
      }
      finally {c.destroy();}
    }
  }
  private class getRepoKey1 extends com.wm.app.rt.RemoteMethod {
    public void invoke(Object obj, IData in, IData out)
      throws Exception
    {
      IRemoteRepoServerData t = (IRemoteRepoServerData) obj;
      IDataCursor c = in.getCursor();
      try {
        RepoCompoundKey ret = t.getRepoKey();
        IDataCursor odc = out.getCursor();
        odc.insertAfter("$ret",checkRemoteRef(conn, ret));
        odc.destroy();
      }
      finally {c.destroy();}
    }
  }
}
