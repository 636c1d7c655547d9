/*
 * Serves calls to a remote repository session object. The constructor registers five handlers by
 * indexed name, and each casts the target to IRemoteRepoServerSession and calls the matching
 * method. Only getRemoteRootDirectory reads an argument. Only it and isLoggedOn write a result,
 * under "$ret".
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServerDirectory;
import com.wm.app.repov4.server.IRemoteRepoServerSession;
import com.wm.app.rt.RemoteMethod;
import com.wm.app.rt.RemoteObjectServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.comm.Connection;

public final class S_IRemoteRepoServerSession extends RemoteObjectServer {

  public static void registerServer() {
    _register(IRemoteRepoServerSession.class, S_IRemoteRepoServerSession.class);
  }

  public S_IRemoteRepoServerSession(Connection conn) {
    super("com.wm.app.repov4.server.IRemoteRepoServerSession", conn);
    addMethod("getRemoteRootDirectory0", new getRemoteRootDirectory0());
    addMethod("commit1", new commit1());
    addMethod("rollback2", new rollback2());
    addMethod("logoff3", new logoff3());
    addMethod("isLoggedOn4", new isLoggedOn4());
  }

  private class getRemoteRootDirectory0 extends RemoteMethod {

    public void invoke(Object obj, IData in, IData out) throws Exception {
      IRemoteRepoServerSession t = (IRemoteRepoServerSession)obj;
      IDataCursor c = in.getCursor();
      try {
        // The single boolean argument is read from the first entry of the
        // getRemoteRootDirectory0_args name array.
        boolean arg_a = _getboolean(c, X_IRemoteRepoServerSession.getRemoteRootDirectory0_args[0]);
        IRemoteRepoServerDirectory ret = t.getRemoteRootDirectory(arg_a);
        IDataCursor odc = out.getCursor();
        // The returned directory is converted with the static getRemoteID on this connection,
        // unlike the queue stub, which uses checkRemoteRef.
        odc.insertAfter("$ret", RemoteObjectServer.getRemoteID(S_IRemoteRepoServerSession.this.conn, ret));
        odc.destroy();
      }
      finally {
        c.destroy();
      }
    }
  }

  private class commit1 extends RemoteMethod {

    public void invoke(Object obj, IData in, IData out) throws Exception {
      IRemoteRepoServerSession t = (IRemoteRepoServerSession)obj;
      IDataCursor c = in.getCursor();
      try {
        // commit, rollback and logoff all take no arguments and write nothing to out. Each still
        // opens an input cursor and destroys it in finally.
        t.commit();
      }
      finally {
        c.destroy();
      }
    }
  }

  private class rollback2 extends RemoteMethod {

    public void invoke(Object obj, IData in, IData out) throws Exception {
      IRemoteRepoServerSession t = (IRemoteRepoServerSession)obj;
      IDataCursor c = in.getCursor();
      try {
        t.rollback();
      }
      finally {
        c.destroy();
      }
    }
  }

  private class logoff3 extends RemoteMethod {

    public void invoke(Object obj, IData in, IData out) throws Exception {
      IRemoteRepoServerSession t = (IRemoteRepoServerSession)obj;
      IDataCursor c = in.getCursor();
      try {
        t.logoff();
      }
      finally {
        c.destroy();
      }
    }
  }

  private class isLoggedOn4 extends RemoteMethod {

    public void invoke(Object obj, IData in, IData out) throws Exception {
      IRemoteRepoServerSession t = (IRemoteRepoServerSession)obj;
      IDataCursor c = in.getCursor();
      try {
        boolean ret = t.isLoggedOn();
        IDataCursor odc = out.getCursor();
        // The primitive result is boxed as a Boolean before it is inserted into the output.
        odc.insertAfter("$ret", new Boolean(ret));
        odc.destroy();
      }
      finally {
        c.destroy();
      }
    }
  }
}
