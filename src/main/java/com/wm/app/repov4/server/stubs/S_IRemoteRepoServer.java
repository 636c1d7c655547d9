/*
 * Receives remote calls for a repository server and turns each one into a direct call on an
 * IRemoteRepoServer object. The constructor binds each wire key, such as "isAlive0", to a private
 * inner RemoteMethod. That method's invoke casts the target, reads at most one argument from the
 * input IData under a name taken from X_IRemoteRepoServer, calls the matching server method, and
 * writes any result into the output IData under "$ret". Primitive results are boxed. Strings and
 * connection objects go through checkRemoteRef, and the session and vendor properties go through
 * getRemoteID, both with the skeleton's conn. Void calls leave the output empty, and the input
 * cursor is released in a finally block however the call ends.
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServer;
import com.wm.app.repov4.server.IRemoteRepoServerSession;
import com.wm.app.repov4.util.RepoServerConn;
import com.wm.app.repov4.util.RepoServerConnections;
import com.wm.app.rt.RemoteMethod;
import com.wm.app.rt.RemoteObjectServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.comm.Connection;

/**
 * Server-side skeleton that unpacks remote calls and dispatches them to an IRemoteRepoServer.
 */
public final class S_IRemoteRepoServer extends RemoteObjectServer {
    /**
     * Pairs the IRemoteRepoServer interface class with this skeleton class through the inherited
     * static _register, so that this skeleton type is tied to that interface.
     */
    public static void registerServer() {
        _register(IRemoteRepoServer.class, S_IRemoteRepoServer.class);
    }

    /**
     * Builds one skeleton per connection and fills its method table. Each key is the inner class
     * name, which is the interface method name plus a position from 0 to 78. The suffix keeps keys
     * unique even where the interface overloads a name, as with stepUp and stepDown.
     */
    public S_IRemoteRepoServer(Connection connection) {
        // The literal spells out the same fully qualified name as the imported IRemoteRepoServer,
        // and the connection is handed to the superclass, which the inner classes later read back
        // as conn.
        super("com.wm.app.repov4.server.IRemoteRepoServer", connection);
        // Keys are plain strings looked up at call time, so the text passed here must match the
        // key the calling side sends exactly; "isAlive0" and "isAlive" would be different entries.
        this.addMethod("isAlive0", new isAlive0());
        this.addMethod("isPrimaryServer1", new isPrimaryServer1());
        this.addMethod("getServerState2", new getServerState2());
        this.addMethod("getServerConnInfo3", new getServerConnInfo3());
        this.addMethod("shutdownRepositoryServer4", new shutdownRepositoryServer4());
        this.addMethod("getRemoteServerVersion5", new getRemoteServerVersion5());
        this.addMethod("getPrimaryConnInfo6", new getPrimaryConnInfo6());
        this.addMethod("getSession7", new getSession7());
        this.addMethod("renegotiatePrimary8", new renegotiatePrimary8());
        this.addMethod("notifyRefreshCache9", new notifyRefreshCache9());
        this.addMethod("getClusterCache10", new getClusterCache10());
        this.addMethod("getConnThreadMin11", new getConnThreadMin11());
        this.addMethod("getConnThreadMax12", new getConnThreadMax12());
        this.addMethod("getConnRetryCount13", new getConnRetryCount13());
        this.addMethod("getConnRetryDelay14", new getConnRetryDelay14());
        this.addMethod("shutdown15", new shutdown15());
        this.addMethod("getStoreTypeParm16", new getStoreTypeParm16());
        this.addMethod("getMaxDataExtentsParm17", new getMaxDataExtentsParm17());
        this.addMethod("getMaxIndexExtentsParm18", new getMaxIndexExtentsParm18());
        this.addMethod("getDataThresholdParm19", new getDataThresholdParm19());
        this.addMethod("getIndexThresholdParm20", new getIndexThresholdParm20());
        this.addMethod("getDBNameParm21", new getDBNameParm21());
        this.addMethod("getDBGroupParm22", new getDBGroupParm22());
        this.addMethod("getLogGroupParm23", new getLogGroupParm23());
        this.addMethod("getLogSizeParm24", new getLogSizeParm24());
        this.addMethod("getDBSizeParm25", new getDBSizeParm25());
        this.addMethod("getAvgBlkSizeParm26", new getAvgBlkSizeParm26());
        this.addMethod("getEstNumEntriesParm27", new getEstNumEntriesParm27());
        this.addMethod("getJDBCDriverParm28", new getJDBCDriverParm28());
        this.addMethod("getJDBCUrlParm29", new getJDBCUrlParm29());
        this.addMethod("getJDBCUserParm30", new getJDBCUserParm30());
        this.addMethod("getJDBCSweeperIntervalParm31", new getJDBCSweeperIntervalParm31());
        this.addMethod("getJDBCSweeperAgeParm32", new getJDBCSweeperAgeParm32());
        this.addMethod("getJDBCSegmentSizeParm33", new getJDBCSegmentSizeParm33());
        this.addMethod("getJDBCMaxCacheParm34", new getJDBCMaxCacheParm34());
        this.addMethod("getJDBCErrorLogParm35", new getJDBCErrorLogParm35());
        this.addMethod("getJDBCMaxConnRetryParm36", new getJDBCMaxConnRetryParm36());
        this.addMethod("getJDBCConnRetryIntervalParm37", new getJDBCConnRetryIntervalParm37());
        this.addMethod("getJDBCVendorPropsParm38", new getJDBCVendorPropsParm38());
        this.addMethod("getConsistencyCheckParmParm39", new getConsistencyCheckParmParm39());
        this.addMethod("getAttemptRepairParmParm40", new getAttemptRepairParmParm40());
        this.addMethod("getAvailIndexCnt41", new getAvailIndexCnt41());
        this.addMethod("getAvailDataSpace42", new getAvailDataSpace42());
        this.addMethod("getCurrentDataExtents43", new getCurrentDataExtents43());
        this.addMethod("getCurrentIndexExtents44", new getCurrentIndexExtents44());
        this.addMethod("getSessionTimeoutParm45", new getSessionTimeoutParm45());
        this.addMethod("getRepoLogFileParm46", new getRepoLogFileParm46());
        this.addMethod("getPersistStoreParm47", new getPersistStoreParm47());
        this.addMethod("getModeParm48", new getModeParm48());
        this.addMethod("setRepoLogFile49", new setRepoLogFile49());
        this.addMethod("setSessionTimeoutParm50", new setSessionTimeoutParm50());
        this.addMethod("setMaxDataExtents51", new setMaxDataExtents51());
        this.addMethod("setMaxIndexExtents52", new setMaxIndexExtents52());
        this.addMethod("setDataThreshold53", new setDataThreshold53());
        this.addMethod("setIndexThreshold54", new setIndexThreshold54());
        this.addMethod("setJDBCConnRetryCount55", new setJDBCConnRetryCount55());
        this.addMethod("setJDBCConnRetryDelay56", new setJDBCConnRetryDelay56());
        this.addMethod("setJDBCSweeperInterval57", new setJDBCSweeperInterval57());
        this.addMethod("setJDBCSweeperAge58", new setJDBCSweeperAge58());
        this.addMethod("setPriority59", new setPriority59());
        this.addMethod("getMax60", new getMax60());
        this.addMethod("getMin61", new getMin61());
        this.addMethod("getActive62", new getActive62());
        this.addMethod("getStepSize63", new getStepSize63());
        this.addMethod("isSuspended64", new isSuspended64());
        this.addMethod("isActive65", new isActive65());
        this.addMethod("setMax66", new setMax66());
        this.addMethod("setMin67", new setMin67());
        this.addMethod("setStepSize68", new setStepSize68());
        this.addMethod("stepTo69", new stepTo69());
        this.addMethod("getPriority70", new getPriority70());
        this.addMethod("resume71", new resume71());
        this.addMethod("suspend72", new suspend72());
        this.addMethod("reset73", new reset73());
        // stepUp74 and stepUp75 both reach the overloaded stepUp: 74 is the form with no argument
        // and 75 the form with an int, so only the suffix tells the two apart on the wire.
        this.addMethod("stepUp74", new stepUp74());
        this.addMethod("stepUp75", new stepUp75());
        // The stepDown pair is in the opposite order to stepUp: stepDown76 carries the int
        // argument and stepDown77 is the form with no argument.
        this.addMethod("stepDown76", new stepDown76());
        this.addMethod("stepDown77", new stepDown77());
        this.addMethod("getIdentity78", new getIdentity78());
    }

    /**
     * Liveness query with no argument; the boolean from isAlive travels back boxed as a Boolean
     * under "$ret".
     */
    private class isAlive0 extends RemoteMethod {
        private isAlive0() {
        }

        /**
         * The dispatcher supplies the exported object as an untyped target and gives one IData for
         * the arguments and one for the reply.
         */
        public void invoke(Object target, IData input, IData output) throws Exception {
            // A target that is not an IRemoteRepoServer fails here with ClassCastException, before
            // any cursor has been opened.
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            // The input cursor is opened even though this method reads no argument, so each invoke
            // in this class has the same open, try and destroy-in-finally shape.
            IDataCursor inputCursor = input.getCursor();

            try {
                boolean result = server.isAlive();
                IDataCursor outputCursor = output.getCursor();
                // IData holds objects, so the primitive boolean is wrapped before it is added
                // through the new output cursor under the reply key "$ret".
                outputCursor.insertAfter("$ret", new Boolean(result));
                // The output cursor exists only on the path where the server call returned
                // normally, and it is released as soon as the single entry is written.
                outputCursor.destroy();
            } finally {
                // Runs whether isAlive returns or throws, so a server exception leaves invoke
                // through its throws clause with the input cursor already released.
                inputCursor.destroy();
            }

        }
    }

    /**
     * Same shape as isAlive0 with no argument and a Boolean reply, forwarding to isPrimaryServer.
     */
    private class isPrimaryServer1 extends RemoteMethod {
        private isPrimaryServer1() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                boolean result = server.isPrimaryServer();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Boolean(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Sends back the server state int as an Integer; the meaning of each state number comes from
     * the server object, not from this class.
     */
    private class getServerState2 extends RemoteMethod {
        private getServerState2() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getServerState();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Returns the server's own connection description, which is an object rather than a primitive.
     */
    private class getServerConnInfo3 extends RemoteMethod {
        private getServerConnInfo3() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                RepoServerConn result = server.getServerConnInfo();
                IDataCursor outputCursor = output.getCursor();
                // The RepoServerConn is not inserted directly. It goes through the inherited
                // checkRemoteRef together with the enclosing skeleton's conn, reached through
                // S_IRemoteRepoServer.this because the inner class is not static, and whatever
                // that returns becomes "$ret".
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Void remote call with no argument, forwarding to shutdownRepositoryServer.
     */
    private class shutdownRepositoryServer4 extends RemoteMethod {
        private shutdownRepositoryServer4() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                // Nothing is written to output, so the caller gets no "$ret" entry; returning
                // without an exception is the only signal of success.
                server.shutdownRepositoryServer();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Version query; the int returned by getRemoteServerVersion is boxed as an Integer and not
     * changed in any other way.
     */
    private class getRemoteServerVersion5 extends RemoteMethod {
        private getRemoteServerVersion5() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getRemoteServerVersion();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * The server declares this result only as Object, so the skeleton does not narrow it and hands
     * it straight to checkRemoteRef.
     */
    private class getPrimaryConnInfo6 extends RemoteMethod {
        private getPrimaryConnInfo6() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                Object result = server.getPrimaryConnInfo();
                IDataCursor outputCursor = output.getCursor();
                // Same conversion as getServerConnInfo3, using the conn of the outer skeleton that
                // received this call.
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Hands back a session object created by the server.
     */
    private class getSession7 extends RemoteMethod {
        private getSession7() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                IRemoteRepoServerSession result = server.getSession();
                IDataCursor outputCursor = output.getCursor();
                // The session goes through the static RemoteObjectServer.getRemoteID rather than
                // checkRemoteRef, and the value that call produces, not the session object itself,
                // is stored under "$ret".
                outputCursor.insertAfter("$ret", RemoteObjectServer.getRemoteID(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Void call with no argument that forwards to renegotiatePrimary; the output IData is left as
     * it came in.
     */
    private class renegotiatePrimary8 extends RemoteMethod {
        private renegotiatePrimary8() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                server.renegotiatePrimary();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Void call with no argument that forwards to notifyRefreshCache and writes no reply entry.
     */
    private class notifyRefreshCache9 extends RemoteMethod {
        private notifyRefreshCache9() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                server.notifyRefreshCache();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * The first handler that reads an argument: one String that selects which cluster cache the
     * server returns.
     */
    private class getClusterCache10 extends RemoteMethod {
        private getClusterCache10() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                // The argument's key is element 0 of X_IRemoteRepoServer.getClusterCache10_args,
                // so the sending side must store the value under that same name. _getString reads
                // it through the input cursor, which is why the cursor is opened before the try.
                String argument = _getString(inputCursor, X_IRemoteRepoServer.getClusterCache10_args[0]);
                // The extracted String goes to the server unchanged; this class adds no check on
                // its content.
                RepoServerConnections result = server.getClusterCache(argument);
                IDataCursor outputCursor = output.getCursor();
                // The RepoServerConnections result is wrapped through checkRemoteRef with conn,
                // like the other object results.
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter with no argument, forwarding to getConnThreadMin and boxing the value as an
     * Integer.
     */
    private class getConnThreadMin11 extends RemoteMethod {
        private getConnThreadMin11() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getConnThreadMin();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Counterpart of getConnThreadMin11, forwarding to getConnThreadMax. The two values are
     * fetched by separate calls, so they are not read together.
     */
    private class getConnThreadMax12 extends RemoteMethod {
        private getConnThreadMax12() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getConnThreadMax();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the connection retry count, sent back as an Integer under "$ret".
     */
    private class getConnRetryCount13 extends RemoteMethod {
        private getConnRetryCount13() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getConnRetryCount();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the connection retry delay. The unit is whatever the server reports; nothing
     * is converted here.
     */
    private class getConnRetryDelay14 extends RemoteMethod {
        private getConnRetryDelay14() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getConnRetryDelay();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Separate key and separate server method from shutdownRepositoryServer4, even though both are
     * void calls with no argument.
     */
    private class shutdown15 extends RemoteMethod {
        private shutdown15() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                // Only shutdown is invoked; the skeleton's own method table and connection are not
                // touched by this call.
                server.shutdown();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter. Unlike int results, even a plain String is passed through checkRemoteRef with
     * conn before it is stored.
     */
    private class getStoreTypeParm16 extends RemoteMethod {
        private getStoreTypeParm16() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getStoreTypeParm();
                IDataCursor outputCursor = output.getCursor();
                // Whatever checkRemoteRef returns for the String is what the caller receives as
                // "$ret".
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the configured maximum data extents, boxed into an Integer.
     */
    private class getMaxDataExtentsParm17 extends RemoteMethod {
        private getMaxDataExtentsParm17() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getMaxDataExtentsParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the configured maximum index extents; same shape as getMaxDataExtentsParm17.
     */
    private class getMaxIndexExtentsParm18 extends RemoteMethod {
        private getMaxIndexExtentsParm18() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getMaxIndexExtentsParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the data threshold setting, read back without change.
     */
    private class getDataThresholdParm19 extends RemoteMethod {
        private getDataThresholdParm19() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getDataThresholdParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the index threshold setting, paired with setIndexThreshold54 further down.
     */
    private class getIndexThresholdParm20 extends RemoteMethod {
        private getIndexThresholdParm20() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getIndexThresholdParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter for the database name setting, converted through checkRemoteRef.
     */
    private class getDBNameParm21 extends RemoteMethod {
        private getDBNameParm21() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getDBNameParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter for the database group setting; same conversion as getDBNameParm21.
     */
    private class getDBGroupParm22 extends RemoteMethod {
        private getDBGroupParm22() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getDBGroupParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter for the log group setting, returned through checkRemoteRef and conn.
     */
    private class getLogGroupParm23 extends RemoteMethod {
        private getLogGroupParm23() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getLogGroupParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the log size setting, boxed into an Integer.
     */
    private class getLogSizeParm24 extends RemoteMethod {
        private getLogSizeParm24() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getLogSizeParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the database size setting, boxed into an Integer.
     */
    private class getDBSizeParm25 extends RemoteMethod {
        private getDBSizeParm25() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getDBSizeParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the average block size setting, boxed into an Integer.
     */
    private class getAvgBlkSizeParm26 extends RemoteMethod {
        private getAvgBlkSizeParm26() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getAvgBlkSizeParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the estimated number of entries setting, boxed into an Integer.
     */
    private class getEstNumEntriesParm27 extends RemoteMethod {
        private getEstNumEntriesParm27() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getEstNumEntriesParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter for the JDBC driver setting, passed through checkRemoteRef.
     */
    private class getJDBCDriverParm28 extends RemoteMethod {
        private getJDBCDriverParm28() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getJDBCDriverParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter for the JDBC URL setting, passed through checkRemoteRef.
     */
    private class getJDBCUrlParm29 extends RemoteMethod {
        private getJDBCUrlParm29() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getJDBCUrlParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter for the JDBC user setting, passed through checkRemoteRef.
     */
    private class getJDBCUserParm30 extends RemoteMethod {
        private getJDBCUserParm30() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getJDBCUserParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the JDBC sweeper interval, paired with setJDBCSweeperInterval57.
     */
    private class getJDBCSweeperIntervalParm31 extends RemoteMethod {
        private getJDBCSweeperIntervalParm31() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getJDBCSweeperIntervalParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the JDBC sweeper age, paired with setJDBCSweeperAge58.
     */
    private class getJDBCSweeperAgeParm32 extends RemoteMethod {
        private getJDBCSweeperAgeParm32() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getJDBCSweeperAgeParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the JDBC segment size setting, boxed into an Integer.
     */
    private class getJDBCSegmentSizeParm33 extends RemoteMethod {
        private getJDBCSegmentSizeParm33() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getJDBCSegmentSizeParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the JDBC maximum cache setting, boxed into an Integer.
     */
    private class getJDBCMaxCacheParm34 extends RemoteMethod {
        private getJDBCMaxCacheParm34() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getJDBCMaxCacheParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter for the JDBC error log setting, passed through checkRemoteRef.
     */
    private class getJDBCErrorLogParm35 extends RemoteMethod {
        private getJDBCErrorLogParm35() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getJDBCErrorLogParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the JDBC maximum connection retry setting, boxed into an Integer.
     */
    private class getJDBCMaxConnRetryParm36 extends RemoteMethod {
        private getJDBCMaxConnRetryParm36() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getJDBCMaxConnRetryParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the JDBC connection retry interval, boxed into an Integer.
     */
    private class getJDBCConnRetryIntervalParm37 extends RemoteMethod {
        private getJDBCConnRetryIntervalParm37() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getJDBCConnRetryIntervalParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * The only handler whose result is itself an IData, a set of vendor properties.
     */
    private class getJDBCVendorPropsParm38 extends RemoteMethod {
        private getJDBCVendorPropsParm38() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                IData result = server.getJDBCVendorPropsParm();
                IDataCursor outputCursor = output.getCursor();
                // Like the session in getSession7, this IData goes through getRemoteID with conn
                // rather than checkRemoteRef, so the caller receives the value that call returns.
                outputCursor.insertAfter("$ret", RemoteObjectServer.getRemoteID(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter that forwards to getConsistencyCheckParmParm, name as declared, and converts
     * the value through checkRemoteRef.
     */
    private class getConsistencyCheckParmParm39 extends RemoteMethod {
        private getConsistencyCheckParmParm39() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getConsistencyCheckParmParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Boolean getter forwarding to getAttemptRepairParmParm; the primitive is boxed as a Boolean
     * rather than run through checkRemoteRef.
     */
    private class getAttemptRepairParmParm40 extends RemoteMethod {
        private getAttemptRepairParmParm40() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                boolean result = server.getAttemptRepairParmParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Boolean(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the available index count, read live from the server on each call.
     */
    private class getAvailIndexCnt41 extends RemoteMethod {
        private getAvailIndexCnt41() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getAvailIndexCnt();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * The only handler that returns a long. It is boxed as a Long so the full 64-bit range
     * survives: 5,000,000,000 fits here but would overflow an Integer.
     */
    private class getAvailDataSpace42 extends RemoteMethod {
        private getAvailDataSpace42() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                long result = server.getAvailDataSpace();
                IDataCursor outputCursor = output.getCursor();
                // Changing this to new Integer would need a narrowing cast and would lose values
                // above 2,147,483,647.
                outputCursor.insertAfter("$ret", new Long(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the current number of data extents, boxed into an Integer.
     */
    private class getCurrentDataExtents43 extends RemoteMethod {
        private getCurrentDataExtents43() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getCurrentDataExtents();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the current number of index extents, boxed into an Integer.
     */
    private class getCurrentIndexExtents44 extends RemoteMethod {
        private getCurrentIndexExtents44() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getCurrentIndexExtents();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter for the session timeout setting, paired with setSessionTimeoutParm50.
     */
    private class getSessionTimeoutParm45 extends RemoteMethod {
        private getSessionTimeoutParm45() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getSessionTimeoutParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter for the repository log file setting, paired with setRepoLogFile49.
     */
    private class getRepoLogFileParm46 extends RemoteMethod {
        private getRepoLogFileParm46() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getRepoLogFileParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter for the persistent store setting, passed through checkRemoteRef.
     */
    private class getPersistStoreParm47 extends RemoteMethod {
        private getPersistStoreParm47() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getPersistStoreParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter for the mode setting, passed through checkRemoteRef.
     */
    private class getModeParm48 extends RemoteMethod {
        private getModeParm48() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getModeParm();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Setter that takes one String argument and returns nothing, so no output entry is written.
     */
    private class setRepoLogFile49 extends RemoteMethod {
        private setRepoLogFile49() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                // The value is looked up under X_IRemoteRepoServer.setRepoLogFile49_args[0], the
                // same kind of name table getClusterCache10 uses.
                String argument = _getString(inputCursor, X_IRemoteRepoServer.setRepoLogFile49_args[0]);
                server.setRepoLogFile(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * The first of the int setters: one int argument, read with _getint and passed straight to the
     * server.
     */
    private class setSessionTimeoutParm50 extends RemoteMethod {
        private setSessionTimeoutParm50() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                // _getint reads the entry named by setSessionTimeoutParm50_args[0] from the input
                // cursor and hands back a primitive int.
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setSessionTimeoutParm50_args[0]);
                server.setSessionTimeoutParm(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int setter for maximum data extents; the value is forwarded unchecked, so any range rule is
     * left to the server.
     */
    private class setMaxDataExtents51 extends RemoteMethod {
        private setMaxDataExtents51() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setMaxDataExtents51_args[0]);
                server.setMaxDataExtents(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int setter for maximum index extents, using the name in setMaxIndexExtents52_args[0].
     */
    private class setMaxIndexExtents52 extends RemoteMethod {
        private setMaxIndexExtents52() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setMaxIndexExtents52_args[0]);
                server.setMaxIndexExtents(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int setter for the data threshold; nothing here compares it with getDataThresholdParm19 or
     * any other value.
     */
    private class setDataThreshold53 extends RemoteMethod {
        private setDataThreshold53() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setDataThreshold53_args[0]);
                server.setDataThreshold(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int setter for the index threshold, read under setIndexThreshold54_args[0].
     */
    private class setIndexThreshold54 extends RemoteMethod {
        private setIndexThreshold54() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setIndexThreshold54_args[0]);
                server.setIndexThreshold(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int setter for the JDBC connection retry count, passed unchanged to setJDBCConnRetryCount.
     */
    private class setJDBCConnRetryCount55 extends RemoteMethod {
        private setJDBCConnRetryCount55() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setJDBCConnRetryCount55_args[0]);
                server.setJDBCConnRetryCount(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int setter for the JDBC connection retry delay, passed unchanged to setJDBCConnRetryDelay.
     */
    private class setJDBCConnRetryDelay56 extends RemoteMethod {
        private setJDBCConnRetryDelay56() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setJDBCConnRetryDelay56_args[0]);
                server.setJDBCConnRetryDelay(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int setter for the JDBC sweeper interval, paired with getJDBCSweeperIntervalParm31.
     */
    private class setJDBCSweeperInterval57 extends RemoteMethod {
        private setJDBCSweeperInterval57() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setJDBCSweeperInterval57_args[0]);
                server.setJDBCSweeperInterval(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int setter for the JDBC sweeper age, paired with getJDBCSweeperAgeParm32.
     */
    private class setJDBCSweeperAge58 extends RemoteMethod {
        private setJDBCSweeperAge58() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setJDBCSweeperAge58_args[0]);
                server.setJDBCSweeperAge(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int setter for priority, paired with getPriority70 further down.
     */
    private class setPriority59 extends RemoteMethod {
        private setPriority59() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setPriority59_args[0]);
                server.setPriority(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter forwarding to getMax, paired with setMax66.
     */
    private class getMax60 extends RemoteMethod {
        private getMax60() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getMax();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter forwarding to getMin, paired with setMin67.
     */
    private class getMin61 extends RemoteMethod {
        private getMin61() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getMin();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter forwarding to getActive, boxed into an Integer.
     */
    private class getActive62 extends RemoteMethod {
        private getActive62() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getActive();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter forwarding to getStepSize, paired with setStepSize68.
     */
    private class getStepSize63 extends RemoteMethod {
        private getStepSize63() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getStepSize();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Boolean getter forwarding to isSuspended; the state changes through suspend72 and resume71.
     */
    private class isSuspended64 extends RemoteMethod {
        private isSuspended64() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                boolean result = server.isSuspended();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Boolean(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Boolean getter forwarding to isActive, boxed into a Boolean.
     */
    private class isActive65 extends RemoteMethod {
        private isActive65() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                boolean result = server.isActive();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Boolean(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int setter forwarding to setMax; no check against the value setMin67 last sent is made here.
     */
    private class setMax66 extends RemoteMethod {
        private setMax66() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setMax66_args[0]);
                server.setMax(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int setter forwarding to setMin, with the argument name from setMin67_args[0].
     */
    private class setMin67 extends RemoteMethod {
        private setMin67() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setMin67_args[0]);
                server.setMin(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int setter forwarding to setStepSize, which the server may use in the stepUp and stepDown
     * calls below.
     */
    private class setStepSize68 extends RemoteMethod {
        private setStepSize68() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.setStepSize68_args[0]);
                server.setStepSize(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Takes one int target and forwards it to stepTo without returning anything.
     */
    private class stepTo69 extends RemoteMethod {
        private stepTo69() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.stepTo69_args[0]);
                server.stepTo(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Int getter forwarding to getPriority, the read side of setPriority59.
     */
    private class getPriority70 extends RemoteMethod {
        private getPriority70() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int result = server.getPriority();
                IDataCursor outputCursor = output.getCursor();
                outputCursor.insertAfter("$ret", new Integer(result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Void call with no argument forwarding to resume; the output stays empty.
     */
    private class resume71 extends RemoteMethod {
        private resume71() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                server.resume();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Void call with no argument forwarding to suspend; the output stays empty.
     */
    private class suspend72 extends RemoteMethod {
        private suspend72() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                server.suspend();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * Void call with no argument forwarding to reset; the output stays empty.
     */
    private class reset73 extends RemoteMethod {
        private reset73() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                server.reset();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * stepUp with no argument. The int overload is stepUp75, so a call sent to this key never
     * reads the input IData.
     */
    private class stepUp74 extends RemoteMethod {
        private stepUp74() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                server.stepUp();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * stepUp with an int argument read under stepUp75_args[0]; it shares its server method name
     * with stepUp74.
     */
    private class stepUp75 extends RemoteMethod {
        private stepUp75() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.stepUp75_args[0]);
                server.stepUp(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * stepDown with an int argument. Unlike the stepUp pair, the lower suffix here is the form
     * that takes the argument.
     */
    private class stepDown76 extends RemoteMethod {
        private stepDown76() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                int argument = _getint(inputCursor, X_IRemoteRepoServer.stepDown76_args[0]);
                server.stepDown(argument);
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * stepDown with no argument, the no-argument partner of stepDown76.
     */
    private class stepDown77 extends RemoteMethod {
        private stepDown77() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                server.stepDown();
            } finally {
                inputCursor.destroy();
            }

        }
    }

    /**
     * String getter forwarding to getIdentity, the last entry in the method table.
     */
    private class getIdentity78 extends RemoteMethod {
        private getIdentity78() {
        }

        public void invoke(Object target, IData input, IData output) throws Exception {
            IRemoteRepoServer server = (IRemoteRepoServer)target;
            IDataCursor inputCursor = input.getCursor();

            try {
                String result = server.getIdentity();
                IDataCursor outputCursor = output.getCursor();
                // Like every String result in this class, the identity passes through
                // checkRemoteRef with conn before it becomes "$ret".
                outputCursor.insertAfter("$ret", S_IRemoteRepoServer.this.checkRemoteRef(S_IRemoteRepoServer.this.conn, result));
                outputCursor.destroy();
            } finally {
                inputCursor.destroy();
            }

        }
    }
}
