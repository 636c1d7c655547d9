/*
 * Lets a caller on a connection invoke the operations of an IRemoteRepoServerDirectory object by
 * name. Each incoming call is routed to one handler, which reads its arguments from the input
 * IData, calls the matching interface method on the target object and writes any result to the
 * output IData under "$ret". registerServer ties the interface to this class. The constructor
 * hands the connection to the base class and fills the name-to-handler table. The non-static
 * handlers read the inherited conn field when converting results: directory, data and queue
 * objects go through getRemoteID, other object and array results go through checkRemoteRef,
 * primitives are boxed, and void methods add nothing to the output.
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServerData;
import com.wm.app.repov4.server.IRemoteRepoServerDirectory;
import com.wm.app.repov4.server.IRemoteRepoServerQueue;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.rt.RemoteMethod;
import com.wm.app.rt.RemoteObjectServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.comm.Connection;

/**
 * Server-side skeleton that dispatches remote calls to an
 * IRemoteRepoServerDirectory implementation.
 */
public final class S_IRemoteRepoServerDirectory extends RemoteObjectServer {
    // register
    public static void registerServer() {
        // Pairs the interface class with this class through the inherited _register, using class
        // literals so both names follow any rename; it must run before a call for this interface
        // can reach the class.
        _register(IRemoteRepoServerDirectory.class,
                  S_IRemoteRepoServerDirectory.class);
    }

    // ctor
    public S_IRemoteRepoServerDirectory(Connection conn) {
        // The interface name is passed as a string literal, so unlike the class literal in
        // registerServer it does not follow a rename or move of the interface and must be kept
        // equal by hand; conn is stored by the base class and later read by every handler that
        // converts a result.
        super("com.wm.app.repov4.server.IRemoteRepoServerDirectory", conn);

        // methods
        addMethod("getValue0", new getValue0());
        // Each key is the interface method name plus the same numeric suffix carried by its
        // handler class and by its argument-name array in X_IRemoteRepoServerDirectory; keeping
        // the three in step is what lets a call find both its handler and its parameter keys.
        addMethod("get1", new get1());
        addMethod("next2", new next2());
        addMethod("destroy3", new destroy3());
        addMethod("containsKey4", new containsKey4());
        addMethod("getKey5", new getKey5());
        addMethod("delete6", new delete6());
        addMethod("insert7", new insert7());
        addMethod("createDirectory8", new createDirectory8());
        addMethod("rename9", new rename9());
        addMethod("update10", new update10());
        addMethod("createDirectories11", new createDirectories11());
        addMethod("createData12", new createData12());
        addMethod("createQueue13", new createQueue13());
        addMethod("createLink14", new createLink14());
        addMethod("deleteLink15", new deleteLink15());
        addMethod("isLink16", new isLink16());
        addMethod("getDirectory17", new getDirectory17());
        addMethod("getAllDirectories18", new getAllDirectories18());
        addMethod("getAllContainers19", new getAllContainers19());
        addMethod("getQueue20", new getQueue20());
        addMethod("getValueReference21", new getValueReference21());
        addMethod("getAllEntryKeys22", new getAllEntryKeys22());
        addMethod("getAllEntryElements23", new getAllEntryElements23());
        addMethod("hasMoreData24", new hasMoreData24());
        addMethod("getDirectoryClone25", new getDirectoryClone25());
        addMethod("getRepoKey26", new getRepoKey26());
        addMethod("incrementVersion27", new incrementVersion27());
        addMethod("getVersion28", new getVersion28());
        addMethod("getCurrentVersion29", new getCurrentVersion29());
        addMethod("getOldestVersion30", new getOldestVersion30());
        addMethod("getAsVersion31", new getAsVersion31());
        addMethod("getAsRelativeVersion32", new getAsRelativeVersion32());
        addMethod("deleteOldestVersion33", new deleteOldestVersion33());
        // A handler class added to this file without a line in this table is never registered by
        // this constructor, so it cannot be reached by name; a new interface method needs a
        // handler, a table entry and, if it takes parameters, an _args array, all sharing one
        // suffix.
        addMethod("inTransaction34", new inTransaction34());
    }

    // methods
    private class getValue0 extends RemoteMethod {
        /**
         * The cast of obj just below throws ClassCastException if the target is not a directory;
         * that, and any exception from the target method or from reading arguments, leaves invoke
         * unchanged because invoke declares throws Exception.
         */
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            // The input cursor is opened before the try, so the finally block always has a cursor
            // to release, including when argument reading or the target call throws.
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                // The key for each parameter is taken from getValue0_args at the parameter's
                // position, index 0 here for the single String that getValue receives.
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getValue0_args[0]);

                // invocation
                Object _ret_ = _this.getValue(firstArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                // The Object result is passed through checkRemoteRef with this object's
                // connection, and the value that call returns is stored under "$ret"; if getValue
                // throws, this line is never reached and out gets nothing.
                outCurs.insertAfter("$ret", checkRemoteRef(conn, _ret_));
                // The output cursor is a second cursor on out, released right after its single
                // insert, while the input cursor is released separately in the finally block.
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * Reads two String parameters from get1_args[0] and get1_args[1] in parameter order and passes
     * them to get; the Object result follows the same checkRemoteRef path as getValue0.
     */
    private class get1 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs, X_IRemoteRepoServerDirectory.get1_args[0]);
                String secondArg;
                secondArg = _getString(curs, X_IRemoteRepoServerDirectory.get1_args[1]);

                // invocation
                Object _ret_ = _this.get(firstArg,
                                         secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", checkRemoteRef(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * next takes one String and returns a primitive boolean, so the output step boxes it instead
     * of calling any connection-dependent conversion.
     */
    private class next2 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs, X_IRemoteRepoServerDirectory.next2_args[0]);

                // invocation
                boolean _ret_ = _this.next(firstArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                // For example, when next returns true the output holds a Boolean true under
                // "$ret"; a false result is still written, so "$ret" is present after every call
                // that does not throw.
                outCurs.insertAfter("$ret", new Boolean(_ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * destroy takes no parameters and returns nothing, yet an input cursor is still opened and
     * released; out is left untouched, so the only outcome a caller can observe is whether the
     * call threw.
     */
    private class destroy3 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                // invocation
                _this.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * containsKey receives two Strings read from containsKey4_args in order, and its primitive
     * boolean result is boxed before being stored under "$ret".
     */
    private class containsKey4 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.containsKey4_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.containsKey4_args[1]);

                // invocation
                boolean _ret_ = _this.containsKey(firstArg,
                                                  secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", new Boolean(_ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getKey returns a String, yet the result still passes through checkRemoteRef like every other
     * object result in this class; only primitive results skip that step.
     */
    private class getKey5 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs, X_IRemoteRepoServerDirectory.getKey5_args[0]);

                // invocation
                String _ret_ = _this.getKey(firstArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", checkRemoteRef(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * delete receives two Strings and is void, so no output cursor is opened and out gets no
     * "$ret" entry; an exception from delete leaves invoke after the input cursor is released.
     */
    private class delete6 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs, X_IRemoteRepoServerDirectory.delete6_args[0]);
                String secondArg;
                secondArg = _getString(curs, X_IRemoteRepoServerDirectory.delete6_args[1]);

                // invocation
                _this.delete(firstArg,
                             secondArg);
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * insert takes two Strings and an Object; the third value is read with _getObject rather than
     * _getString, so whatever object the input holds under that key reaches insert without any
     * type check here.
     */
    private class insert7 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs, X_IRemoteRepoServerDirectory.insert7_args[0]);
                String secondArg;
                secondArg = _getString(curs, X_IRemoteRepoServerDirectory.insert7_args[1]);
                Object thirdArg;
                // The third key comes from insert7_args[2]; the first two indexes name the two
                // String parameters read just above.
                thirdArg = _getObject(curs, X_IRemoteRepoServerDirectory.insert7_args[2]);

                // invocation
                _this.insert(firstArg,
                             secondArg,
                             thirdArg);
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * createDirectory receives two Strings and returns a directory; unlike the object results
     * elsewhere, the directory itself is never stored in out.
     */
    private class createDirectory8 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.createDirectory8_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.createDirectory8_args[1]);

                // invocation
                IRemoteRepoServerDirectory _ret_ = _this.createDirectory(firstArg,
                                                                         secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                // The new directory is passed to getRemoteID with this connection, and what goes
                // under "$ret" is that call's return value, not the directory object.
                outCurs.insertAfter("$ret", getRemoteID(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * rename takes three String parameters, read from rename9_args indexes 0, 1 and 2 in that
     * order, and returns nothing, so out is left unchanged.
     */
    private class rename9 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs, X_IRemoteRepoServerDirectory.rename9_args[0]);
                String secondArg;
                secondArg = _getString(curs, X_IRemoteRepoServerDirectory.rename9_args[1]);
                String thirdArg;
                thirdArg = _getString(curs, X_IRemoteRepoServerDirectory.rename9_args[2]);

                // invocation
                _this.rename(firstArg,
                             secondArg,
                             thirdArg);
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * update has the same shape as insert7: two Strings and a third value read with _getObject,
     * passed through to update unchecked; nothing is written to out.
     */
    private class update10 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.update10_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.update10_args[1]);
                Object thirdArg;
                thirdArg = _getObject(curs,
                               X_IRemoteRepoServerDirectory.update10_args[2]);

                // invocation
                _this.update(firstArg,
                             secondArg,
                             thirdArg);
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * createDirectories receives two Strings and its directory result takes the getRemoteID path,
     * the same as createDirectory8.
     */
    private class createDirectories11 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.createDirectories11_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.createDirectories11_args[1]);

                // invocation
                IRemoteRepoServerDirectory _ret_ = _this.createDirectories(firstArg,
                                                                           secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", getRemoteID(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * createData returns an IRemoteRepoServerData, so the getRemoteID path handles data objects as
     * well as directories.
     */
    private class createData12 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs, X_IRemoteRepoServerDirectory.createData12_args[0]);
                String secondArg;
                secondArg = _getString(curs, X_IRemoteRepoServerDirectory.createData12_args[1]);

                // invocation
                IRemoteRepoServerData _ret_ = _this.createData(firstArg,
                                                               secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                // As in the other create handlers, what goes under "$ret" is the value getRemoteID
                // returns for the data object on this connection.
                outCurs.insertAfter("$ret", getRemoteID(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * createQueue receives two Strings and returns an IRemoteRepoServerQueue, which also goes
     * through getRemoteID rather than checkRemoteRef.
     */
    private class createQueue13 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs, X_IRemoteRepoServerDirectory.createQueue13_args[0]);
                String secondArg;
                secondArg = _getString(curs, X_IRemoteRepoServerDirectory.createQueue13_args[1]);

                // invocation
                IRemoteRepoServerQueue _ret_ = _this.createQueue(firstArg,
                                                                 secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", getRemoteID(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * createLink takes three Strings from createLink14_args in parameter order and returns
     * nothing, so only an exception tells the caller it failed.
     */
    private class createLink14 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs, X_IRemoteRepoServerDirectory.createLink14_args[0]);
                String secondArg;
                secondArg = _getString(curs, X_IRemoteRepoServerDirectory.createLink14_args[1]);
                String thirdArg;
                thirdArg = _getString(curs, X_IRemoteRepoServerDirectory.createLink14_args[2]);

                // invocation
                _this.createLink(firstArg,
                                 secondArg,
                                 thirdArg);
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * deleteLink receives two Strings and is void; like the other void handlers it opens no output
     * cursor.
     */
    private class deleteLink15 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs, X_IRemoteRepoServerDirectory.deleteLink15_args[0]);
                String secondArg;
                secondArg = _getString(curs, X_IRemoteRepoServerDirectory.deleteLink15_args[1]);

                // invocation
                _this.deleteLink(firstArg,
                                 secondArg);
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * isLink receives two Strings and its boolean result is boxed as a Boolean under "$ret", as in
     * containsKey4.
     */
    private class isLink16 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs, X_IRemoteRepoServerDirectory.isLink16_args[0]);
                String secondArg;
                secondArg = _getString(curs, X_IRemoteRepoServerDirectory.isLink16_args[1]);

                // invocation
                boolean _ret_ = _this.isLink(firstArg,
                                             secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", new Boolean(_ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getDirectory receives two Strings, and the single directory it returns takes the getRemoteID
     * path like the create handlers.
     */
    private class getDirectory17 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getDirectory17_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getDirectory17_args[1]);

                // invocation
                IRemoteRepoServerDirectory _ret_ = _this.getDirectory(firstArg,
                                                                      secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", getRemoteID(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getAllDirectories receives one String and returns an array of directories.
     */
    private class getAllDirectories18 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getAllDirectories18_args[0]);

                // invocation
                IRemoteRepoServerDirectory[] _ret_ = _this.getAllDirectories(firstArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                // The array goes through checkRemoteRef, not getRemoteID, so directories returned
                // here take a different conversion path from the single directory returned by
                // getDirectory17; a change to one path leaves the other as it is.
                outCurs.insertAfter("$ret", checkRemoteRef(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getAllContainers receives one String and returns Object[]; the whole array is passed to
     * checkRemoteRef as a single value and stored under "$ret".
     */
    private class getAllContainers19 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getAllContainers19_args[0]);

                // invocation
                Object[] _ret_ = _this.getAllContainers(firstArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", checkRemoteRef(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getQueue receives two Strings and its queue result is passed to getRemoteID, matching
     * createQueue13.
     */
    private class getQueue20 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getQueue20_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getQueue20_args[1]);

                // invocation
                IRemoteRepoServerQueue _ret_ = _this.getQueue(firstArg,
                                                              secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", getRemoteID(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getValueReference receives two Strings and its Object result goes through checkRemoteRef,
     * the same path as getValue0 and get1.
     */
    private class getValueReference21 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getValueReference21_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getValueReference21_args[1]);

                // invocation
                Object _ret_ = _this.getValueReference(firstArg,
                                                       secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", checkRemoteRef(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getAllEntryKeys receives one String and returns String[], which is stored under "$ret" only
     * after passing through checkRemoteRef.
     */
    private class getAllEntryKeys22 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getAllEntryKeys22_args[0]);

                // invocation
                String[] _ret_ = _this.getAllEntryKeys(firstArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", checkRemoteRef(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getAllEntryElements receives one String and returns Object[], handled exactly like
     * getAllContainers19.
     */
    private class getAllEntryElements23 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getAllEntryElements23_args[0]);

                // invocation
                Object[] _ret_ = _this.getAllEntryElements(firstArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", checkRemoteRef(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * hasMoreData receives one String and returns a boolean that is boxed before storage, as in
     * next2.
     */
    private class hasMoreData24 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.hasMoreData24_args[0]);

                // invocation
                boolean _ret_ = _this.hasMoreData(firstArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", new Boolean(_ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getDirectoryClone takes no parameters, so the input cursor is opened only to be released;
     * its directory result takes the getRemoteID path.
     */
    private class getDirectoryClone25 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                // invocation
                IRemoteRepoServerDirectory _ret_ = _this.getDirectoryClone();

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", getRemoteID(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getRepoKey takes no parameters and returns a RepoCompoundKey, which goes through
     * checkRemoteRef, unlike the interface-typed results passed to getRemoteID.
     */
    private class getRepoKey26 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                // invocation
                RepoCompoundKey _ret_ = _this.getRepoKey();

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", checkRemoteRef(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * incrementVersion receives two Strings and returns an Object, which goes through
     * checkRemoteRef rather than being boxed like the int results of the version getters below.
     */
    private class incrementVersion27 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.incrementVersion27_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.incrementVersion27_args[1]);

                // invocation
                Object _ret_ = _this.incrementVersion(firstArg,
                                                      secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", checkRemoteRef(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getVersion receives two Strings and returns a primitive int.
     */
    private class getVersion28 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getVersion28_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getVersion28_args[1]);

                // invocation
                int _ret_ = _this.getVersion(firstArg,
                                             secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                // The int is boxed as an Integer; for example, a result of 5 is stored as Integer
                // 5 under "$ret", with no connection-dependent conversion.
                outCurs.insertAfter("$ret", new Integer(_ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getCurrentVersion receives two Strings and its int result is boxed as an Integer, as in
     * getVersion28.
     */
    private class getCurrentVersion29 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getCurrentVersion29_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getCurrentVersion29_args[1]);

                // invocation
                int _ret_ = _this.getCurrentVersion(firstArg,
                                                    secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", new Integer(_ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getOldestVersion receives two Strings and returns an int that is boxed the same way as the
     * other version getters.
     */
    private class getOldestVersion30 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getOldestVersion30_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getOldestVersion30_args[1]);

                // invocation
                int _ret_ = _this.getOldestVersion(firstArg,
                                                   secondArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", new Integer(_ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getAsVersion takes two Strings and an int; its Object result goes through checkRemoteRef.
     */
    private class getAsVersion31 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getAsVersion31_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getAsVersion31_args[1]);
                int thirdArg;
                // The third parameter is read with _getint as a primitive int; for example, an
                // input holding 2 under getAsVersion31_args[2] leads to getAsVersion(first,
                // second, 2).
                thirdArg = _getint(curs,
                            X_IRemoteRepoServerDirectory.getAsVersion31_args[2]);

                // invocation
                Object _ret_ = _this.getAsVersion(firstArg,
                                                  secondArg,
                                                  thirdArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", checkRemoteRef(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * getAsRelativeVersion has the same parameter shape as getAsVersion31: two Strings and an int.
     */
    private class getAsRelativeVersion32 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getAsRelativeVersion32_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.getAsRelativeVersion32_args[1]);
                int thirdArg;
                // The int is read with _getint from getAsRelativeVersion32_args[2], and this
                // handler passes it on as is with no range check.
                thirdArg = _getint(curs,
                            X_IRemoteRepoServerDirectory.getAsRelativeVersion32_args[2]);

                // invocation
                Object _ret_ = _this.getAsRelativeVersion(firstArg,
                                                          secondArg,
                                                          thirdArg);

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", checkRemoteRef(conn, _ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * deleteOldestVersion receives two Strings and is void, so out gets no "$ret" entry and
     * failure shows only as an exception.
     */
    private class deleteOldestVersion33 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                String firstArg;
                firstArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.deleteOldestVersion33_args[0]);
                String secondArg;
                secondArg = _getString(curs,
                               X_IRemoteRepoServerDirectory.deleteOldestVersion33_args[1]);

                // invocation
                _this.deleteOldestVersion(firstArg,
                                          secondArg);
            } finally {
                curs.destroy();
            }
        }
    }

    /**
     * inTransaction takes no parameters and returns a boolean; the input cursor is still opened
     * and released, and the result is boxed as a Boolean under "$ret".
     */
    private class inTransaction34 extends RemoteMethod {
        @Override
        public void invoke(Object obj, IData in, IData out) throws Exception {
            // inputs
            IRemoteRepoServerDirectory _this = (IRemoteRepoServerDirectory) obj;
            IDataCursor curs = in.getCursor();
            try {
                // invocation
                boolean _ret_ = _this.inTransaction();

                // outputs
                IDataCursor outCurs = out.getCursor();
                outCurs.insertAfter("$ret", new Boolean(_ret_));
                outCurs.destroy();
            } finally {
                curs.destroy();
            }
        }
    }

}
