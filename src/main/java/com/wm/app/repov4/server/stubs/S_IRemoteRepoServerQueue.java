/*
 * Serves calls to a remote queue object. The constructor registers one handler per interface
 * method, each under a name ending in an index. Each handler casts the target to
 * IRemoteRepoServerQueue and reads its arguments from the input IData, using the key names in the
 * argument arrays of X_IRemoteRepoServerQueue. It then calls the matching queue method and, when
 * that method returns a value, writes it to the output IData under "$ret". Every handler destroys
 * its input cursor in a finally block.
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServerQueue;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.rt.RemoteMethod;
import com.wm.app.rt.RemoteObjectServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.comm.Connection;

public final class S_IRemoteRepoServerQueue extends RemoteObjectServer {

  /**
   * Pairs the queue interface with this stub class through the inherited _register.
   */
  public static void registerServer() {
    _register(IRemoteRepoServerQueue.class, S_IRemoteRepoServerQueue.class);
  }

  public S_IRemoteRepoServerQueue(Connection conn) {
    super("com.wm.app.repov4.server.IRemoteRepoServerQueue", conn);
    // The index suffix gives each overload its own key, so the two enqueue forms (0 and 1) and the
    // two dequeue forms (3 and 4) do not collide.
    addMethod("enqueue0", new enqueue0());
    addMethod("enqueue1", new enqueue1());
    addMethod("destroy2", new destroy2());
    addMethod("dequeue3", new dequeue3());
    addMethod("dequeue4", new dequeue4());
    addMethod("getRepoKey5", new getRepoKey5());
  }

  private class enqueue0 extends RemoteMethod {

    public void invoke(Object obj, IData in, IData out) throws Exception {
      IRemoteRepoServerQueue t = (IRemoteRepoServerQueue)obj;
      IDataCursor c = in.getCursor();
      try {
        // Positions 0 to 2 of enqueue0_args name the three parameters of the three-argument
        // enqueue, in order.
        String arg_a = _getString(c, X_IRemoteRepoServerQueue.enqueue0_args[0]);
        String arg_b = _getString(c, X_IRemoteRepoServerQueue.enqueue0_args[1]);
        // The payload is read as an untyped Object through the outer instance's _getObject, not as
        // a String.
        Object arg_c = S_IRemoteRepoServerQueue.this._getObject(c, X_IRemoteRepoServerQueue.enqueue0_args[2]);
        t.enqueue(arg_a, arg_b, arg_c);
      }
      finally {
        // Runs even when enqueue throws, so the input cursor is released on failure too.
        c.destroy();
      }
    }
  }

  private class enqueue1 extends RemoteMethod {

    public void invoke(Object obj, IData in, IData out) throws Exception {
      IRemoteRepoServerQueue t = (IRemoteRepoServerQueue)obj;
      IDataCursor c = in.getCursor();
      try {
        String arg_a = _getString(c, X_IRemoteRepoServerQueue.enqueue1_args[0]);
        Object arg_b = S_IRemoteRepoServerQueue.this._getObject(c, X_IRemoteRepoServerQueue.enqueue1_args[1]);
        // Calls the two-argument enqueue overload; like enqueue0, it writes nothing to out.
        t.enqueue(arg_a, arg_b);
      }
      finally {
        c.destroy();
      }
    }
  }

  private class destroy2 extends RemoteMethod {

    public void invoke(Object obj, IData in, IData out) throws Exception {
      IRemoteRepoServerQueue t = (IRemoteRepoServerQueue)obj;
      IDataCursor c = in.getCursor();
      try {
        // Takes no arguments, but still opens and closes an input cursor like the other handlers.
        t.destroy();
      }
      finally {
        c.destroy();
      }
    }
  }

  private class dequeue3 extends RemoteMethod {

    public void invoke(Object obj, IData in, IData out) throws Exception {
      IRemoteRepoServerQueue t = (IRemoteRepoServerQueue)obj;
      IDataCursor c = in.getCursor();
      try {
        String arg_a = _getString(c, X_IRemoteRepoServerQueue.dequeue3_args[0]);
        String arg_b = _getString(c, X_IRemoteRepoServerQueue.dequeue3_args[1]);
        // The third argument is read as a primitive long through _getlong.
        long arg_c = _getlong(c, X_IRemoteRepoServerQueue.dequeue3_args[2]);
        Object ret = t.dequeue(arg_a, arg_b, arg_c);
        IDataCursor odc = out.getCursor();
        // The result goes through checkRemoteRef with this server's connection before being stored
        // under "$ret", the key the reply is read from.
        odc.insertAfter("$ret", S_IRemoteRepoServerQueue.this.checkRemoteRef(S_IRemoteRepoServerQueue.this.conn, ret));
        odc.destroy();
      }
      finally {
        c.destroy();
      }
    }
  }

  private class dequeue4 extends RemoteMethod {

    public void invoke(Object obj, IData in, IData out) throws Exception {
      IRemoteRepoServerQueue t = (IRemoteRepoServerQueue)obj;
      IDataCursor c = in.getCursor();
      try {
        String arg_a = _getString(c, X_IRemoteRepoServerQueue.dequeue4_args[0]);
        long arg_b = _getlong(c, X_IRemoteRepoServerQueue.dequeue4_args[1]);
        // Calls the two-argument dequeue overload, whose second argument is also a long.
        Object ret = t.dequeue(arg_a, arg_b);
        IDataCursor odc = out.getCursor();
        odc.insertAfter("$ret", S_IRemoteRepoServerQueue.this.checkRemoteRef(S_IRemoteRepoServerQueue.this.conn, ret));
        odc.destroy();
      }
      finally {
        c.destroy();
      }
    }
  }

  private class getRepoKey5 extends RemoteMethod {

    public void invoke(Object obj, IData in, IData out) throws Exception {
      IRemoteRepoServerQueue t = (IRemoteRepoServerQueue)obj;
      IDataCursor c = in.getCursor();
      try {
        // Takes no arguments; the RepoCompoundKey result goes through the same checkRemoteRef path
        // as the dequeue results.
        RepoCompoundKey ret = t.getRepoKey();
        IDataCursor odc = out.getCursor();
        odc.insertAfter("$ret", S_IRemoteRepoServerQueue.this.checkRemoteRef(S_IRemoteRepoServerQueue.this.conn, ret));
        odc.destroy();
      }
      finally {
        c.destroy();
      }
    }
  }
}
