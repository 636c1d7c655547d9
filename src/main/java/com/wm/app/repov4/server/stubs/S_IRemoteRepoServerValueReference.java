/*
 * Takes remote calls aimed at an IRemoteRepoServerValueReference and forwards them to the target
 * object passed into invoke. registerServer hands the interface and this class to _register. The
 * constructor registers a single handler, getObject0, which calls getObject and stores the result,
 * passed through checkRemoteRef, under "$ret".
 */
package com.wm.app.repov4.server.stubs;

import com.wm.app.repov4.server.IRemoteRepoServerValueReference;
import com.wm.app.rt.RemoteMethod;
import com.wm.app.rt.RemoteObjectServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.comm.Connection;

// ---------------------------------------------------------------------
// S_IRemoteRepoServerValueReference
// server-side stub handler
// ---------------------------------------------------------------------
public final class S_IRemoteRepoServerValueReference extends RemoteObjectServer {

    // --- register class map
    public static void registerServer() {
        _register(IRemoteRepoServerValueReference.class,
                  S_IRemoteRepoServerValueReference.class);
    }
    
    
    // --- constructor
    public S_IRemoteRepoServerValueReference(Connection inConnection) {
        super("com.wm.app.repov4.server.IRemoteRepoServerValueReference", inConnection);
        addMethod("getObject0", new getObject0());
    }


    // ---------------------------------------------------------------------
    // getObject0
    // ---------------------------------------------------------------------
    private class getObject0 extends RemoteMethod {

        @Override
        public void invoke(Object inObject, IData inData, IData outData) throws Exception {

            IRemoteRepoServerValueReference t = (IRemoteRepoServerValueReference)inObject;

            // unpack arguments
            IDataCursor c = inData.getCursor();
            try {
                // getObject takes no arguments, yet the input cursor is still opened and destroyed
                // in finally, matching the handler shape used by the shared-cursor stub.
                Object ret = t.getObject();
                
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
