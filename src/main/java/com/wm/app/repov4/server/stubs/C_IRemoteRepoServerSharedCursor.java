/*
 * Client-side proxy for a shared repository cursor held on a remote server. Each call packs the
 * object ID, a wire method name and its arguments into an IData request, sends it with sendReceive
 * and blocks for the reply. The reply is checked for a server error and then decoded by _getReturn
 * into the Java return type. The conn and oid fields set by the constructor are used by every
 * call, and finalize sends a one-way "$clear" so the server can drop its object.
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServerData;
import com.wm.app.repov4.server.IRemoteRepoServerSharedCursor;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.data.IData;

/**
 * Wire method names carry a numeric suffix that keeps overloads apart: next(path) sends "next1"
 * and next(path, key) sends "next2". The receiving side picks its handler by this name, so
 * renaming or renumbering a name here must stay in step with that side's handler table.
 */
public final class C_IRemoteRepoServerSharedCursor extends com.wm.app.rt.RemoteObjectClient
  implements IRemoteRepoServerSharedCursor
{
  /**
   * Uses the one-way send rather than sendReceive, so garbage collection never waits for a reply.
   * Every Throwable is swallowed because an exception escaping finalize is ignored by the JVM
   * anyway.
   */
  protected void finalize() {
    // asks the server to release its side of this remote object
    try {
      conn.send("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        null, _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "$clear"},
      }));
    } catch (Throwable ex) {}
  }
  /**
   * Pairs IRemoteRepoServerSharedCursor with this proxy class through the base class's _register;
   * this class keeps no registry state of its own.
   */
  public static void registerClient() {
    _register(IRemoteRepoServerSharedCursor.class, C_IRemoteRepoServerSharedCursor.class);
  }
  /**
   * oid names the server-side cursor; every method below sends this same oid, so all calls act on
   * one remote cursor.
   */
  public C_IRemoteRepoServerSharedCursor(com.wm.util.comm.Connection conn, java.lang.String oid) {
    super(conn, oid);
  }
  /**
   * Returns the value at path as whatever _getReturn decodes, with a null type hint because the
   * result is a plain object, not a remote interface.
   */
  public Object getValue(java.lang.String path)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      // In the request map, "$oid" selects the server object and "$met" selects the handler; each
      // argument is keyed by the name at the same index in X_IRemoteRepoServerSharedCursor's
      // getValue0_args.
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "getValue0"},
        {X_IRemoteRepoServerSharedCursor.getValue0_args[0], path},
      }));
      // A reply that reports a server-side error yields a non-null exception here; throwing it
      // inside the try sends it through the same catch as transport failures.
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return _getReturn(reply, null);
      }
    }
    catch (Exception ex) {
      // A RepositoryException from the server reaches the caller unchanged. Any other Exception,
      // including failures from sendReceive, is wrapped in RemoteObjectException, which must be
      // unchecked since no method declares it.
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Moves the remote cursor forward at path and reports the server's boolean; the call is sent as
   * "next1" so it stays distinct from the two-argument overload.
   */
  public boolean next(java.lang.String path)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "next1"},
        {X_IRemoteRepoServerSharedCursor.next1_args[0], path},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        // The cast and unboxing expect a Boolean in the reply. A null makes unboxing throw
        // NullPointerException, and any other type throws ClassCastException; the catch wraps
        // either one in RemoteObjectException.
        return ((Boolean) _getReturn(reply)).booleanValue();
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Same move as next(path), but it also passes key and is sent as "next2". Arguments go out in
   * parameter order, with path at next2_args[0] and key at next2_args[1].
   */
  public boolean next(java.lang.String path, java.lang.String key)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "next2"},
        {X_IRemoteRepoServerSharedCursor.next2_args[0], path},
        {X_IRemoteRepoServerSharedCursor.next2_args[1], key},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return ((Boolean) _getReturn(reply)).booleanValue();
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Releases the remote cursor with a blocking round trip, unlike finalize. It declares no checked
   * exception, so every failure, including a RepositoryException reported by the server, reaches
   * the caller wrapped.
   */
  public void destroy()
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "destroy3"},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return;
      }
    }
    catch (Exception ex) {
      // There is no RepositoryException pass-through here because destroy's signature does not
      // allow one.
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * The decoded reply is cast to String; a result of any other type raises ClassCastException,
   * which is wrapped like any other failure.
   */
  public java.lang.String getKey(java.lang.String path)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "getKey4"},
        {X_IRemoteRepoServerSharedCursor.getKey4_args[0], path},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return (java.lang.String) _getReturn(reply, null);
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Mirror of next(path) that moves backward; it is sent as "previous5".
   */
  public boolean previous(java.lang.String path)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "previous5"},
        {X_IRemoteRepoServerSharedCursor.previous5_args[0], path},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return ((Boolean) _getReturn(reply)).booleanValue();
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Two-argument form sent as "previous6", with key at previous6_args[1].
   */
  public boolean previous(java.lang.String path, java.lang.String key)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "previous6"},
        {X_IRemoteRepoServerSharedCursor.previous6_args[0], path},
        {X_IRemoteRepoServerSharedCursor.previous6_args[1], key},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return ((Boolean) _getReturn(reply)).booleanValue();
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Returns the server's boolean for a delete at path. Nothing is cached on this side, so the
   * outcome is known only from that flag or a thrown exception.
   */
  public boolean delete(java.lang.String path)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "delete7"},
        {X_IRemoteRepoServerSharedCursor.delete7_args[0], path},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return ((Boolean) _getReturn(reply)).booleanValue();
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * value goes into the request map as it is, so it must be something _compose and the connection
   * can carry; only the error check is applied to the reply.
   */
  public void setValue(java.lang.String path, Object value)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "setValue8"},
        {X_IRemoteRepoServerSharedCursor.setValue8_args[0], path},
        {X_IRemoteRepoServerSharedCursor.setValue8_args[1], value},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return;
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Three arguments keyed by insertAfter9_args[0..2] in the order path, key, value; insertBefore
   * below has the same shape under "insertBefore16".
   */
  public void insertAfter(java.lang.String path, java.lang.String key, Object value)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "insertAfter9"},
        {X_IRemoteRepoServerSharedCursor.insertAfter9_args[0], path},
        {X_IRemoteRepoServerSharedCursor.insertAfter9_args[1], key},
        {X_IRemoteRepoServerSharedCursor.insertAfter9_args[2], value},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return;
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * first(path) and first(path, key) differ only by the key argument and by their wire names,
   * "first10" and "first11".
   */
  public boolean first(java.lang.String path)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "first10"},
        {X_IRemoteRepoServerSharedCursor.first10_args[0], path},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return ((Boolean) _getReturn(reply)).booleanValue();
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  public boolean first(java.lang.String path, java.lang.String key)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "first11"},
        {X_IRemoteRepoServerSharedCursor.first11_args[0], path},
        {X_IRemoteRepoServerSharedCursor.first11_args[1], key},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return ((Boolean) _getReturn(reply)).booleanValue();
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Passes IRemoteRepoServerSharedCursor.class to _getReturn, where plain values pass null,
   * because the result is itself a remote cursor object; the cast gives the caller that interface.
   */
  public IRemoteRepoServerSharedCursor getCursorClone()
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "getCursorClone12"},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return (IRemoteRepoServerSharedCursor) _getReturn(reply, IRemoteRepoServerSharedCursor.class);
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Uses a null type hint as getValue does, so the caller receives a bare Object and must cast it.
   */
  public Object getValueReference(java.lang.String path)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "getValueReference13"},
        {X_IRemoteRepoServerSharedCursor.getValueReference13_args[0], path},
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
  /**
   * Every call here costs one network round trip, so a loop that calls hasMoreData and then next
   * makes two requests per step.
   */
  public boolean hasMoreData(java.lang.String path)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "hasMoreData14"},
        {X_IRemoteRepoServerSharedCursor.hasMoreData14_args[0], path},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return ((Boolean) _getReturn(reply)).booleanValue();
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Repositions the remote cursor at path and returns nothing; the only outcome is either success
   * or a thrown exception.
   */
  public void home(java.lang.String path)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "home15"},
        {X_IRemoteRepoServerSharedCursor.home15_args[0], path},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return;
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  public void insertBefore(java.lang.String path, java.lang.String key, Object value)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "insertBefore16"},
        {X_IRemoteRepoServerSharedCursor.insertBefore16_args[0], path},
        {X_IRemoteRepoServerSharedCursor.insertBefore16_args[1], key},
        {X_IRemoteRepoServerSharedCursor.insertBefore16_args[2], value},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return;
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Returns the inserted data as an IRemoteRepoServerData, decoded through its interface class as
   * getCursorClone is; insertDataBefore does the same under "insertDataBefore18".
   */
  public IRemoteRepoServerData insertDataAfter(java.lang.String path, java.lang.String key)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "insertDataAfter17"},
        {X_IRemoteRepoServerSharedCursor.insertDataAfter17_args[0], path},
        {X_IRemoteRepoServerSharedCursor.insertDataAfter17_args[1], key},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return (IRemoteRepoServerData) _getReturn(reply, IRemoteRepoServerData.class);
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  public IRemoteRepoServerData insertDataBefore(java.lang.String path, java.lang.String key)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "insertDataBefore18"},
        {X_IRemoteRepoServerSharedCursor.insertDataBefore18_args[0], path},
        {X_IRemoteRepoServerSharedCursor.insertDataBefore18_args[1], key},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return (IRemoteRepoServerData) _getReturn(reply, IRemoteRepoServerData.class);
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Unlike the next, previous and first pairs, the two-argument last comes first and gets the
   * lower number, "last19", while last(path) is "last20". The name, not the argument count,
   * selects the server handler.
   */
  public boolean last(java.lang.String path, java.lang.String key)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "last19"},
        {X_IRemoteRepoServerSharedCursor.last19_args[0], path},
        {X_IRemoteRepoServerSharedCursor.last19_args[1], key},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return ((Boolean) _getReturn(reply)).booleanValue();
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  public boolean last(java.lang.String path)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "last20"},
        {X_IRemoteRepoServerSharedCursor.last20_args[0], path},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return ((Boolean) _getReturn(reply)).booleanValue();
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Sends path and key as setKey21_args[0] and setKey21_args[1]; the change is made only on the
   * server, and nothing is kept locally.
   */
  public void setKey(java.lang.String path, java.lang.String key)
    throws com.wm.app.repov4.RepositoryException
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "setKey21"},
        {X_IRemoteRepoServerSharedCursor.setKey21_args[0], path},
        {X_IRemoteRepoServerSharedCursor.setKey21_args[1], key},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return;
      }
    }
    catch (Exception ex) {
      if (ex instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException) ex;
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
  /**
   * Declares no checked exception, so, as in destroy, every failure is wrapped in
   * RemoteObjectException; the RepoCompoundKey is decoded with a null type hint.
   */
  public RepoCompoundKey getRepoKey()
  {
    try {
      IData reply = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor",
        _compose(new Object[][] {
        {"$oid", oid},
        {"$met", "getRepoKey22"},
      }));
      Exception ex = _checkError(reply);
      if (ex != null) {
        throw ex;
      } else {
        return (RepoCompoundKey) _getReturn(reply, null);
      }
    }
    catch (Exception ex) {
      throw new com.wm.app.rt.RemoteObjectException(ex);
    }
  }
}
