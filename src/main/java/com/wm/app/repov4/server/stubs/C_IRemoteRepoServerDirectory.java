/*
 * Client-side proxy that turns each call on the repository directory interface into a request
 * message sent over a connection, then turns the reply back into a return value or an exception.
 * Every method follows the same sequence: _compose builds an IData from key/value pairs holding
 * the remote object id ($oid), a method key ($met) and the arguments under names taken from
 * X_IRemoteRepoServerDirectory; conn.sendReceive sends it addressed by the interface name;
 * _checkError pulls out any reported failure; _getReturn pulls out the result. The inherited conn
 * and oid fields, set once by the constructor, are the only state the methods read. finalize
 * releases the remote object with a one-way $clear message that has no reply.
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServerDirectory;
import com.wm.app.rt.RemoteObjectException;
import com.wm.data.IData;

/**
 * Inherits the conn and oid fields and the _compose, _checkError, _getReturn and _register helpers
 * from RemoteObjectClient, and implements the interface whose fully qualified name is also the
 * address string passed in every send and sendReceive below.
 */
public final class C_IRemoteRepoServerDirectory
    extends com.wm.app.rt.RemoteObjectClient
    implements com.wm.app.repov4.server.IRemoteRepoServerDirectory
{

    /**
     * Pairs the interface Class with this stub Class through the inherited _register; it touches
     * no instance state, so it can run before any stub is constructed.
     */
    public static void registerClient() {
        _register(IRemoteRepoServerDirectory.class, C_IRemoteRepoServerDirectory.class);
    }

	/**
	 * Runs when the garbage collector finalizes this stub, and asks the remote side to clear the
	 * object named by oid, using the $clear method key instead of one of the numbered keys the
	 * other methods use.
	 */
	@Override
    protected void finalize() {
        try {
            // Uses send with a null second argument instead of sendReceive, so no reply is read or
            // checked; the catch takes any Throwable, including a failure from a closed
            // connection, so finalization itself never raises an error.
            conn.send("com.wm.app.repov4.server.IRemoteRepoServerDirectory", null, _compose(new Object[][] { { "$oid", oid }, { "$met", "$clear" } }));
        } catch (Throwable tr) {
            // releasing the remote object is best effort
        }
    }

    /**
     * Binds the stub to one connection and one remote object id; the base class keeps them as the
     * conn and oid fields that every request below reads, so all calls through one stub name the
     * same remote object.
     */
    public C_IRemoteRepoServerDirectory(com.wm.util.comm.Connection conn, String oid) {
        super(conn, oid);
    }

    // getValue0:{string} -> {object}
    @Override
    public Object getValue(String arg0) throws com.wm.app.repov4.RepositoryException {
        // The method key is the interface method name plus a distinct number, getValue0 here, and
        // the single argument goes under the key name at index 0 of getValue0_args, so the key
        // array's order must match the parameter order.
        try {
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getValue0" }, { X_IRemoteRepoServerDirectory.getValue0_args[0], arg0 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            // _checkError yields the failure carried by the reply, or null when the call
            // succeeded; throwing it inside the try routes it through the same catch as failures
            // raised by _compose or sendReceive, so error mapping happens in one place.
            if (e != null) throw e;
            // Passing null as the second argument gives no expected interface type, unlike the
            // methods that return directories, data or queues, which pass a Class.
            return _getReturn(_res, null);
        } catch (Exception e) {
            // A RepositoryException, whether reported by the reply or raised locally, is rethrown
            // unchanged to match the declared throws clause; any other exception, checked or
            // unchecked, is wrapped in RemoteObjectException.
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // get1:{string}{string} -> {object}
    @Override
    public Object get(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two arguments are placed under get1_args[0] and get1_args[1] in call order; swapping
            // the entries in that key array would swap arg0 and arg1 as seen by the receiving
            // side.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "get1" }, { X_IRemoteRepoServerDirectory.get1_args[0], arg0 }, { X_IRemoteRepoServerDirectory.get1_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Returns whatever Object _getReturn yields with a null type, with no cast, so a null
            // result reaches the caller as null.
            return _getReturn(_res, null);
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // next2:{string} -> {boolean}
    @Override
    public boolean next(String arg0) throws com.wm.app.repov4.RepositoryException {
        try {
            // Same single-argument layout as getValue, under the next2 key.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "next2" }, { X_IRemoteRepoServerDirectory.next2_args[0], arg0 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // The one-argument _getReturn yields an Object that is cast to Boolean and unboxed; a
            // null result raises NullPointerException and a non-Boolean raises ClassCastException,
            // and the catch below turns either into RemoteObjectException.
            return ((Boolean)_getReturn(_res)).booleanValue();
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // destroy3 {void} 
    @Override
    public void destroy() {
        try {
            // Sends only $oid and $met, with no arguments; unlike finalize, it waits for the reply
            // and checks it for an error.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "destroy3" } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
        } catch (Exception e) {
            // destroy declares no checked exception, so every failure, even a RepositoryException
            // reported by the reply, is wrapped in RemoteObjectException, which therefore has to
            // be an unchecked exception for this to compile.
            throw new RemoteObjectException(e);
        }
    }

    // containsKey4:{string}{string} -> {boolean}
    @Override
    public boolean containsKey(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two string arguments under containsKey4_args[0] and [1]; the boolean result is
            // unboxed below the same way as in next.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "containsKey4" }, { X_IRemoteRepoServerDirectory.containsKey4_args[0], arg0 }, { X_IRemoteRepoServerDirectory.containsKey4_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // A null or non-Boolean result becomes a RemoteObjectException through the catch, not
            // a false return.
            return ((Boolean)_getReturn(_res)).booleanValue();
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getKey5:{string} -> {string}
    @Override
    public String getKey(String arg0) throws com.wm.app.repov4.RepositoryException {
        try {
            // Single-argument request under getKey5_args[0].
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getKey5" }, { X_IRemoteRepoServerDirectory.getKey5_args[0], arg0 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // The result is cast to String; a null value passes through the cast as null, while a
            // value of another type fails the cast and is wrapped in RemoteObjectException.
            return (String)(_getReturn(_res, null));
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // delete6:{string}{string} -> {void}
    @Override
    public void delete(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Void methods still do a full round trip and check the reply, so a failed delete
            // surfaces as an exception instead of being lost.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "delete6" }, { X_IRemoteRepoServerDirectory.delete6_args[0], arg0 }, { X_IRemoteRepoServerDirectory.delete6_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            // With no return value, the method ends here on success; only the error check makes
            // the reply matter.
            if (e != null) throw e;
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // insert7:{string}{string}{object} -> {void}
    @Override
    public void insert(String arg0, String arg1, Object arg2) throws com.wm.app.repov4.RepositoryException {
        try {
            // The Object argument arg2 is placed into the pairs as given, under insert7_args[2];
            // how it is encoded on the wire is left to _compose and the connection.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "insert7" }, { X_IRemoteRepoServerDirectory.insert7_args[0], arg0 }, { X_IRemoteRepoServerDirectory.insert7_args[1], arg1 }, { X_IRemoteRepoServerDirectory.insert7_args[2], arg2 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // createDirectory8:{string}{string} -> {com.wm.app.repov4.server.IRemoteRepoServerDirectory}
    @Override
    public com.wm.app.repov4.server.IRemoteRepoServerDirectory createDirectory(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two string arguments select the new directory, sent under createDirectory8_args[0]
            // and [1].
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "createDirectory8" }, { X_IRemoteRepoServerDirectory.createDirectory8_args[0], arg0 }, { X_IRemoteRepoServerDirectory.createDirectory8_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Passes the IRemoteRepoServerDirectory Class to _getReturn and casts the result to
            // that interface; a result of another type fails the cast and is wrapped in
            // RemoteObjectException.
            return (com.wm.app.repov4.server.IRemoteRepoServerDirectory)(_getReturn(_res, com.wm.app.repov4.server.IRemoteRepoServerDirectory.class));
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // rename9:{string}{string}{string} -> {void}
    @Override
    public void rename(String arg0, String arg1, String arg2) throws com.wm.app.repov4.RepositoryException {
        try {
            // Three string arguments, in order, under rename9_args[0] through [2]; no result is
            // read from the reply beyond the error check.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "rename9" }, { X_IRemoteRepoServerDirectory.rename9_args[0], arg0 }, { X_IRemoteRepoServerDirectory.rename9_args[1], arg1 }, { X_IRemoteRepoServerDirectory.rename9_args[2], arg2 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // update10:{string}{string}{object} -> {void}
    @Override
    public void update(String arg0, String arg1, Object arg2) throws com.wm.app.repov4.RepositoryException {
        try {
            // Same three-part layout as insert, with a value object as arg2, but under the
            // update10 key, so the two calls differ on the wire only in $met and in the key names
            // from their own arrays.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "update10" }, { X_IRemoteRepoServerDirectory.update10_args[0], arg0 }, { X_IRemoteRepoServerDirectory.update10_args[1], arg1 }, { X_IRemoteRepoServerDirectory.update10_args[2], arg2 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // createDirectories11:{string}{string} -> {com.wm.app.repov4.server.IRemoteRepoServerDirectory}
    @Override
    public com.wm.app.repov4.server.IRemoteRepoServerDirectory createDirectories(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Same request shape as createDirectory but under createDirectories11 and its own
            // argument key names.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "createDirectories11" }, { X_IRemoteRepoServerDirectory.createDirectories11_args[0], arg0 }, { X_IRemoteRepoServerDirectory.createDirectories11_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // The reply's result is typed as a directory interface exactly as in createDirectory.
            return (com.wm.app.repov4.server.IRemoteRepoServerDirectory)(_getReturn(_res, com.wm.app.repov4.server.IRemoteRepoServerDirectory.class));
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // createData12:{string}{string} -> {com.wm.app.repov4.server.IRemoteRepoServerData}
    @Override
    public com.wm.app.repov4.server.IRemoteRepoServerData createData(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two string arguments under createData12_args.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "createData12" }, { X_IRemoteRepoServerDirectory.createData12_args[0], arg0 }, { X_IRemoteRepoServerDirectory.createData12_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Unlike the directory factories, hands IRemoteRepoServerData.class to _getReturn and
            // casts to that interface, so the expected type follows the declared return type.
            return (com.wm.app.repov4.server.IRemoteRepoServerData)(_getReturn(_res, com.wm.app.repov4.server.IRemoteRepoServerData.class));
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // createQueue13:{string}{string} -> {com.wm.app.repov4.server.IRemoteRepoServerQueue}
    @Override
    public com.wm.app.repov4.server.IRemoteRepoServerQueue createQueue(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two string arguments under createQueue13_args.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "createQueue13" }, { X_IRemoteRepoServerDirectory.createQueue13_args[0], arg0 }, { X_IRemoteRepoServerDirectory.createQueue13_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Hands IRemoteRepoServerQueue.class to _getReturn and casts to the queue interface.
            return (com.wm.app.repov4.server.IRemoteRepoServerQueue)(_getReturn(_res, com.wm.app.repov4.server.IRemoteRepoServerQueue.class));
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // createLink14:{string}{string}{string} -> {void}
    @Override
    public void createLink(String arg0, String arg1, String arg2) throws com.wm.app.repov4.RepositoryException {
        try {
            // Three string arguments under createLink14_args[0] through [2]; void, so only the
            // error check is done.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "createLink14" }, { X_IRemoteRepoServerDirectory.createLink14_args[0], arg0 }, { X_IRemoteRepoServerDirectory.createLink14_args[1], arg1 }, { X_IRemoteRepoServerDirectory.createLink14_args[2], arg2 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // deleteLink15:{string}{string} -> {void}
    @Override
    public void deleteLink(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two string arguments under deleteLink15_args; void, with the reply checked only for
            // an error.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "deleteLink15" }, { X_IRemoteRepoServerDirectory.deleteLink15_args[0], arg0 }, { X_IRemoteRepoServerDirectory.deleteLink15_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // isLink16:{string}{string} -> {boolean}
    @Override
    public boolean isLink(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two string arguments under isLink16_args.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "isLink16" }, { X_IRemoteRepoServerDirectory.isLink16_args[0], arg0 }, { X_IRemoteRepoServerDirectory.isLink16_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Unboxes the Boolean result; a missing result raises NullPointerException, which the
            // catch wraps.
            return ((Boolean)_getReturn(_res)).booleanValue();
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getDirectory17:{string}{string} -> {com.wm.app.repov4.server.IRemoteRepoServerDirectory}
    @Override
    public com.wm.app.repov4.server.IRemoteRepoServerDirectory getDirectory(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two string arguments under getDirectory17_args.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getDirectory17" }, { X_IRemoteRepoServerDirectory.getDirectory17_args[0], arg0 }, { X_IRemoteRepoServerDirectory.getDirectory17_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Typed as a directory interface in the same way as createDirectory.
            return (com.wm.app.repov4.server.IRemoteRepoServerDirectory)(_getReturn(_res, com.wm.app.repov4.server.IRemoteRepoServerDirectory.class));
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getAllDirectories18:{string} -> {com.wm.app.repov4.server.IRemoteRepoServerDirectory[]}
    @Override
    public com.wm.app.repov4.server.IRemoteRepoServerDirectory[] getAllDirectories(String arg0) throws com.wm.app.repov4.RepositoryException {
        try {
            // Single argument under getAllDirectories18_args[0].
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getAllDirectories18" }, { X_IRemoteRepoServerDirectory.getAllDirectories18_args[0], arg0 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Unlike the single-directory methods, no Class is given to _getReturn; the cast to
            // IRemoteRepoServerDirectory[] checks the array's runtime type, so an Object[] result
            // would fail and be wrapped, while a null array passes through.
            return (com.wm.app.repov4.server.IRemoteRepoServerDirectory[])(_getReturn(_res, null));
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getAllContainers19:{string} -> {java.lang.Object[]}
    @Override
    public Object[] getAllContainers(String arg0) throws com.wm.app.repov4.RepositoryException {
        try {
            // Single argument under getAllContainers19_args[0].
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getAllContainers19" }, { X_IRemoteRepoServerDirectory.getAllContainers19_args[0], arg0 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Cast to Object[] accepts an array of any reference element type, so the caller must
            // inspect each element's class.
            return (Object[])(_getReturn(_res, null));
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getQueue20:{string}{string} -> {com.wm.app.repov4.server.IRemoteRepoServerQueue}
    @Override
    public com.wm.app.repov4.server.IRemoteRepoServerQueue getQueue(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two string arguments under getQueue20_args.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getQueue20" }, { X_IRemoteRepoServerDirectory.getQueue20_args[0], arg0 }, { X_IRemoteRepoServerDirectory.getQueue20_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Typed as a queue interface, matching createQueue.
            return (com.wm.app.repov4.server.IRemoteRepoServerQueue)(_getReturn(_res, com.wm.app.repov4.server.IRemoteRepoServerQueue.class));
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getValueReference21:{string}{string} -> {object}
    @Override
    public Object getValueReference(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two string arguments under getValueReference21_args.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getValueReference21" }, { X_IRemoteRepoServerDirectory.getValueReference21_args[0], arg0 }, { X_IRemoteRepoServerDirectory.getValueReference21_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Returned as a plain Object with a null type, the same as getValue.
            return _getReturn(_res, null);
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getAllEntryKeys22:{string} -> {string[]}
    @Override
    public String[] getAllEntryKeys(String arg0) throws com.wm.app.repov4.RepositoryException {
        try {
            // Single argument under getAllEntryKeys22_args[0].
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getAllEntryKeys22" }, { X_IRemoteRepoServerDirectory.getAllEntryKeys22_args[0], arg0 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Cast to String[]; an array of another runtime type fails the cast and becomes a
            // RemoteObjectException.
            return (String[])(_getReturn(_res, null));
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getAllEntryElements23:{string} -> {java.lang.Object[]}
    @Override
    public Object[] getAllEntryElements(String arg0) throws com.wm.app.repov4.RepositoryException {
        try {
            // Single argument under getAllEntryElements23_args[0].
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getAllEntryElements23" }, { X_IRemoteRepoServerDirectory.getAllEntryElements23_args[0], arg0 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Cast to Object[], with a null array passed through unchanged.
            return (Object[])(_getReturn(_res, null));
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // hasMoreData24:{string} -> {boolean}
    @Override
    public boolean hasMoreData(String arg0) throws com.wm.app.repov4.RepositoryException {
        try {
            // Single argument under hasMoreData24_args[0].
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "hasMoreData24" }, { X_IRemoteRepoServerDirectory.hasMoreData24_args[0], arg0 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Unboxes the Boolean result as in next, so a missing value becomes a wrapped
            // NullPointerException, not false.
            return ((Boolean)_getReturn(_res)).booleanValue();
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getDirectoryClone25 {com.wm.app.repov4.server.IRemoteRepoServerDirectory} 
    @Override
    public com.wm.app.repov4.server.IRemoteRepoServerDirectory getDirectoryClone() throws com.wm.app.repov4.RepositoryException {
        try {
            // Sends only $oid and $met; there are no arguments to look up in the
            // X_IRemoteRepoServerDirectory key arrays.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getDirectoryClone25" } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Typed as a directory interface, as in getDirectory.
            return (com.wm.app.repov4.server.IRemoteRepoServerDirectory)(_getReturn(_res, com.wm.app.repov4.server.IRemoteRepoServerDirectory.class));
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getRepoKey26 {com.wm.app.repov4.util.RepoCompoundKey} 
    @Override
    public com.wm.app.repov4.util.RepoCompoundKey getRepoKey() {
        try {
            // No arguments; only the object id and method key are sent.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getRepoKey26" } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Null type and a cast to RepoCompoundKey; a result of another type fails the cast.
            return (com.wm.app.repov4.util.RepoCompoundKey)(_getReturn(_res, null));
        } catch (Exception e) {
            // Like destroy, declares no checked exception, so even a RepositoryException reported
            // by the reply reaches the caller wrapped in RemoteObjectException.
            throw new RemoteObjectException(e);
        }
    }

    // incrementVersion27:{string}{string} -> {java.lang.Object}
    @Override
    public Object incrementVersion(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two string arguments under incrementVersion27_args.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "incrementVersion27" }, { X_IRemoteRepoServerDirectory.incrementVersion27_args[0], arg0 }, { X_IRemoteRepoServerDirectory.incrementVersion27_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Returns the result as a plain Object, with no type check.
            return _getReturn(_res, null);
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getVersion28:{string}{string} -> {int}
    @Override
    public int getVersion(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two string arguments under getVersion28_args.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getVersion28" }, { X_IRemoteRepoServerDirectory.getVersion28_args[0], arg0 }, { X_IRemoteRepoServerDirectory.getVersion28_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            // Cast to Integer and unboxed; a null result raises NullPointerException and a
            // non-Integer raises ClassCastException, both wrapped by the catch instead of yielding
            // 0.
            return ((Integer)_getReturn(_res)).intValue();
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getCurrentVersion29:{string}{string} -> {int}
    @Override
    public int getCurrentVersion(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Same layout and Integer unboxing as getVersion, under the getCurrentVersion29 key.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getCurrentVersion29" }, { X_IRemoteRepoServerDirectory.getCurrentVersion29_args[0], arg0 }, { X_IRemoteRepoServerDirectory.getCurrentVersion29_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            return ((Integer)_getReturn(_res)).intValue();
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getOldestVersion30:{string}{string} -> {int}
    @Override
    public int getOldestVersion(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Same layout and Integer unboxing as getVersion, under the getOldestVersion30 key.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getOldestVersion30" }, { X_IRemoteRepoServerDirectory.getOldestVersion30_args[0], arg0 }, { X_IRemoteRepoServerDirectory.getOldestVersion30_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            return ((Integer)_getReturn(_res)).intValue();
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getAsVersion31:{string}{string}{int} -> {java.lang.Object}
    @Override
    public Object getAsVersion(String arg0, String arg1, int arg2) throws com.wm.app.repov4.RepositoryException {
        try {
            // The int arg2 is boxed into an Integer because the pairs hold Objects; for example
            // arg2 = 3 is sent as Integer 3 under getAsVersion31_args[2], after the two string
            // arguments.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getAsVersion31" }, { X_IRemoteRepoServerDirectory.getAsVersion31_args[0], arg0 }, { X_IRemoteRepoServerDirectory.getAsVersion31_args[1], arg1 }, { X_IRemoteRepoServerDirectory.getAsVersion31_args[2], new Integer(arg2) } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            return _getReturn(_res, null);
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // getAsRelativeVersion32:{string}{string}{int} -> {java.lang.Object}
    @Override
    public Object getAsRelativeVersion(String arg0, String arg1, int arg2) throws com.wm.app.repov4.RepositoryException {
        try {
            // Boxes arg2 the same way under getAsRelativeVersion32_args[2]; the client checks no
            // range, so a negative or zero value is sent unchanged.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "getAsRelativeVersion32" }, { X_IRemoteRepoServerDirectory.getAsRelativeVersion32_args[0], arg0 }, { X_IRemoteRepoServerDirectory.getAsRelativeVersion32_args[1], arg1 }, { X_IRemoteRepoServerDirectory.getAsRelativeVersion32_args[2], new Integer(arg2) } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            return _getReturn(_res, null);
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // deleteOldestVersion33:{string}{string} -> {void}
    @Override
    public void deleteOldestVersion(String arg0, String arg1) throws com.wm.app.repov4.RepositoryException {
        try {
            // Two string arguments under deleteOldestVersion33_args; void, with the reply checked
            // only for an error.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "deleteOldestVersion33" }, { X_IRemoteRepoServerDirectory.deleteOldestVersion33_args[0], arg0 }, { X_IRemoteRepoServerDirectory.deleteOldestVersion33_args[1], arg1 } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

    // inTransaction34 {boolean} 
    @Override
    public boolean inTransaction() throws com.wm.app.repov4.RepositoryException {
        try {
            // No arguments; the reply's Boolean result is unboxed, so a null or non-Boolean value
            // ends in RemoteObjectException instead of a false return.
            IData _args = _compose(new Object[][] { { "$oid", oid }, { "$met", "inTransaction34" } });
            IData _res = conn.sendReceive("com.wm.app.repov4.server.IRemoteRepoServerDirectory", _args);
            Exception e = _checkError(_res);
            if (e != null) throw e;
            return ((Boolean)_getReturn(_res)).booleanValue();
        } catch (Exception e) {
            if (e instanceof com.wm.app.repov4.RepositoryException) throw (com.wm.app.repov4.RepositoryException)e;
            else throw new RemoteObjectException(e);
        }
    }

}
