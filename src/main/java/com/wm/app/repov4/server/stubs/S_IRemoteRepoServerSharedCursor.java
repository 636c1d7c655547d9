/*
 * Takes remote calls aimed at a shared repository cursor and forwards each one to the
 * IRemoteRepoServerSharedCursor object passed into invoke. The constructor registers one
 * RemoteMethod handler for each operation. Each handler name joins the interface method name with
 * a running index, so overloads such as next, previous, first and last each get their own entry.
 * Every handler works the same way: it casts the target and reads its arguments from the incoming
 * IData by names held in the X_IRemoteRepoServerSharedCursor argument tables. It then calls the
 * cursor and, when there is a result, writes it under "$ret" in the outgoing IData. registerServer
 * hands the interface class and this class to _register.
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServerData;
import com.wm.app.repov4.server.IRemoteRepoServerSharedCursor;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.rt.RemoteMethod;
import com.wm.app.rt.RemoteObjectServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.comm.Connection;

// ---------------------------------------------------------------------
// S_IRemoteRepoServerSharedCursor
// server-side stub handler
// ---------------------------------------------------------------------
public final class S_IRemoteRepoServerSharedCursor extends RemoteObjectServer {

    // --- register class map
    public static void registerServer() {
        // Passes the two Class objects to _register; no stub instance is created here, because
        // instances come only from the constructor below, which needs a Connection.
        _register(IRemoteRepoServerSharedCursor.class,
                  S_IRemoteRepoServerSharedCursor.class);
    }
    
    
    // --- constructor
    public S_IRemoteRepoServerSharedCursor(Connection inConnection) {
        // The interface name is a string literal rather than derived from the imported class, so
        // renaming or moving IRemoteRepoServerSharedCursor means editing this literal as well. The
        // handlers use a conn field that this class does not declare, so it comes from the
        // superclass.
        super("com.wm.app.repov4.server.IRemoteRepoServerSharedCursor", inConnection);
        // Registered names run from index 0 to 22, and the index alone keeps overloads apart:
        // next1 reads one string and next2 reads two, both calling next. Removing or reordering an
        // entry changes which name reaches which handler.
        addMethod("getValue0", new getValue0());
        addMethod("next1", new next1());
        addMethod("next2", new next2());
    	addMethod("destroy3", new destroy3());
    	addMethod("getKey4", new getKey4());
    	addMethod("previous5", new previous5());
    	addMethod("previous6", new previous6());
    	addMethod("delete7", new delete7());
    	addMethod("setValue8", new setValue8());
    	addMethod("insertAfter9", new insertAfter9());
    	addMethod("first10", new first10());
    	addMethod("first11", new first11());
    	// getCursorClone12 and getRepoKey22 read no arguments, destroy3 reads none either, and
    	// every other handler reads at least one string first.
    	addMethod("getCursorClone12", new getCursorClone12());
    	addMethod("getValueReference13", new getValueReference13());
    	addMethod("hasMoreData14", new hasMoreData14());
    	addMethod("home15", new home15());
    	addMethod("insertBefore16", new insertBefore16());
    	addMethod("insertDataAfter17", new insertDataAfter17());
    	addMethod("insertDataBefore18", new insertDataBefore18());
    	addMethod("last19", new last19());
    	addMethod("last20", new last20());
    	addMethod("setKey21", new setKey21());
    	addMethod("getRepoKey22", new getRepoKey22());
    }


    // ---------------------------------------------------------------------
    // getValue0
    // ---------------------------------------------------------------------
    private class getValue0 extends RemoteMethod {

        /**
         * Every invoke below follows the same shape, so a change to the packing or cleanup pattern
         * here has to be repeated in all of them.
         */
        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            // The cast throws ClassCastException if the dispatched object does not implement
            // IRemoteRepoServerSharedCursor; it runs before the input cursor is opened, so nothing
            // is left to destroy in that case.
            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            // The finally block destroys the input cursor even when reading an argument or the
            // cursor call throws. The output cursor odc is created and destroyed only on the path
            // where the call returns normally.
            try {
                // The key name for the argument is taken from position 0 of getValue0_args, so
                // this handler and that table must agree on argument order.
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.getValue0_args[0]);
                Object    ret = t.getValue(arg_a);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                // Object results go through checkRemoteRef with the connection before being
                // stored. Boolean results in the navigation handlers are inserted directly, and
                // remote-interface results use getRemoteID instead.
                odc.insertAfter("$ret", checkRemoteRef(conn, ret));
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // next1
    // ---------------------------------------------------------------------
    private class next1 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.next1_args[0]);
                // next with one string returns a boolean, which is autoboxed when passed to
                // insertAfter and stored under "$ret".
                boolean   ret = t.next(arg_a);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", ret);
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // next2
    // ---------------------------------------------------------------------
    private class next2 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                // Both names are read in the order of next2_args; swapping the two entries there
                // would swap arg_a and arg_b as seen by next.
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.next2_args[0]);
                String arg_b = _getString(c, X_IRemoteRepoServerSharedCursor.next2_args[1]);
                boolean   ret = t.next(arg_a, arg_b);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", ret);
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // destroy3
    // ---------------------------------------------------------------------
    private class destroy3 extends RemoteMethod {

        /**
         * destroy3 is the only handler that calls a cursor method with no arguments and no result.
         */
        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                // Nothing is read from the input and nothing is written to outData, yet the input
                // cursor is still opened and closed around the call.
                t.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // getKey4
    // ---------------------------------------------------------------------
    private class getKey4 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.getKey4_args[0]);
                // The String key from getKey is passed through checkRemoteRef like the Object
                // results, not inserted directly as the booleans are.
                String    ret = t.getKey(arg_a);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", checkRemoteRef(conn, ret));
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // previous5
    // ---------------------------------------------------------------------
    private class previous5 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                // previous5 and previous6 mirror next1 and next2: the lower index takes one string
                // and the higher index takes two.
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.previous5_args[0]);
                boolean   ret = t.previous(arg_a);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", ret);
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // previous6
    // ---------------------------------------------------------------------
    private class previous6 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.previous6_args[0]);
                String arg_b = _getString(c, X_IRemoteRepoServerSharedCursor.previous6_args[1]);
                // The two strings are passed to previous in the order given by previous6_args,
                // with arg_a first.
                boolean   ret = t.previous(arg_a, arg_b);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", ret);
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // delete7
    // ---------------------------------------------------------------------
    private class delete7 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.delete7_args[0]);
                // The boolean from delete is returned under "$ret" in the same way as the
                // navigation handlers.
                boolean   ret = t.delete(arg_a);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", ret);
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // setValue8
    // ---------------------------------------------------------------------
    private class setValue8 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.setValue8_args[0]);
                // The value arrives as an arbitrary object through _getObject and is passed on
                // without a check, so whatever type the caller sent reaches setValue unchanged.
                Object    arg_b = _getObject(c, X_IRemoteRepoServerSharedCursor.setValue8_args[1]);
                // setValue returns nothing, so no output cursor is opened and outData is left as
                // it came in.
                t.setValue(arg_a, arg_b);
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // insertAfter9
    // ---------------------------------------------------------------------
    private class insertAfter9 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.insertAfter9_args[0]);
                String    arg_b = _getString(c, X_IRemoteRepoServerSharedCursor.insertAfter9_args[1]);
                // Only the third slot is read with _getObject; the first two use _getString, so
                // only the value argument can carry a type other than String.
                Object    arg_c = _getObject(c, X_IRemoteRepoServerSharedCursor.insertAfter9_args[2]);
                // Like setValue8, this handler writes nothing back, so a caller gets no "$ret"
                // entry from it.
                t.insertAfter(arg_a, arg_b, arg_c);
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // first10
    // ---------------------------------------------------------------------
    private class first10 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.first10_args[0]);
                // first10 and first11 repeat the one-string and two-string pair seen in next and
                // previous, with the one-string overload at the lower index.
                boolean   ret = t.first(arg_a);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", ret);
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // first11
    // ---------------------------------------------------------------------
    private class first11 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.first11_args[0]);
                String arg_b = _getString(c, X_IRemoteRepoServerSharedCursor.first11_args[1]);
                // Argument order follows first11_args, with arg_a read before arg_b.
                boolean   ret = t.first(arg_a, arg_b);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", ret);
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // getCursorClone12
    // ---------------------------------------------------------------------
    private class getCursorClone12 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                // The clone is itself an IRemoteRepoServerSharedCursor, so the result goes through
                // RemoteObjectServer.getRemoteID with the connection rather than through
                // checkRemoteRef.
                IRemoteRepoServerSharedCursor ret = t.getCursorClone();
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", RemoteObjectServer.getRemoteID(conn, ret));
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // getValueReference13
    // ---------------------------------------------------------------------
    private class getValueReference13 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.getValueReference13_args[0]);
                // getValueReference returns a plain Object here, so it is packed through
                // checkRemoteRef like getValue0, not through getRemoteID as the clone is.
                Object    ret = t.getValueReference(arg_a);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", checkRemoteRef(conn, ret));
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // hasMoreData14
    // ---------------------------------------------------------------------
    private class hasMoreData14 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.hasMoreData14_args[0]);
                // hasMoreData takes one string and returns a boolean that is stored under "$ret"
                // without conversion beyond autoboxing.
                boolean   ret = t.hasMoreData(arg_a);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", ret);
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // home15
    // ---------------------------------------------------------------------
    private class home15 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.home15_args[0]);
                // home returns nothing, so this handler writes no "$ret" entry and opens no output
                // cursor.
                t.home(arg_a);
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // insertBefore16
    // ---------------------------------------------------------------------
    private class insertBefore16 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.insertBefore16_args[0]);
                String    arg_b = _getString(c, X_IRemoteRepoServerSharedCursor.insertBefore16_args[1]);
                // insertBefore16 reads its three arguments exactly as insertAfter9 does: two
                // strings and then an object from the third table slot.
                Object    arg_c = _getObject(c, X_IRemoteRepoServerSharedCursor.insertBefore16_args[2]);
                t.insertBefore(arg_a, arg_b, arg_c);
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // insertDataAfter17
    // ---------------------------------------------------------------------
    private class insertDataAfter17 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.insertDataAfter17_args[0]);
                String    arg_b = _getString(c, X_IRemoteRepoServerSharedCursor.insertDataAfter17_args[1]);
                // The IRemoteRepoServerData result is packed through getRemoteID, the same path
                // used for the clone in getCursorClone12.
                IRemoteRepoServerData ret = t.insertDataAfter(arg_a, arg_b);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", RemoteObjectServer.getRemoteID(conn, ret));
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // insertDataBefore18
    // ---------------------------------------------------------------------
    private class insertDataBefore18 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.insertDataBefore18_args[0]);
                String    arg_b = _getString(c, X_IRemoteRepoServerSharedCursor.insertDataBefore18_args[1]);
                // This handler matches insertDataAfter17 apart from the cursor method it calls and
                // the argument table it reads names from.
                IRemoteRepoServerData ret = t.insertDataBefore(arg_a, arg_b);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", RemoteObjectServer.getRemoteID(conn, ret));
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // last19
    // ---------------------------------------------------------------------
    private class last19 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.last19_args[0]);
                String arg_b = _getString(c, X_IRemoteRepoServerSharedCursor.last19_args[1]);
                // last19 takes two strings and last20 takes one, which reverses the order used by
                // next, previous and first, where the one-string overload has the lower index.
                boolean   ret = t.last(arg_a, arg_b);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", ret);
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // last20
    // ---------------------------------------------------------------------
    private class last20 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.last20_args[0]);
                // The single-string overload of last is reached through last20, not last19.
                boolean   ret = t.last(arg_a);
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", ret);
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // setKey21
    // ---------------------------------------------------------------------
    private class setKey21 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                String arg_a = _getString(c, X_IRemoteRepoServerSharedCursor.setKey21_args[0]);
                String arg_b = _getString(c, X_IRemoteRepoServerSharedCursor.setKey21_args[1]);
                // setKey returns nothing, so only the two string arguments are read and outData is
                // untouched.
                t.setKey(arg_a, arg_b);
            } finally {
                c.destroy();
            }

        }

    }
    
    // ---------------------------------------------------------------------
    // getRepoKey22
    // ---------------------------------------------------------------------
    private class getRepoKey22 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerSharedCursor t = (IRemoteRepoServerSharedCursor)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                // RepoCompoundKey is a class rather than one of the remote interfaces, and it goes
                // through checkRemoteRef like the Object and String results.
                RepoCompoundKey ret = t.getRepoKey();
                
                // pack outs
                IDataCursor odc = outData.getCursor();
                odc.insertAfter("$ret", checkRemoteRef(conn, ret));
                odc.destroy();
            } finally {
                c.destroy();
            }

        }

    }
}
