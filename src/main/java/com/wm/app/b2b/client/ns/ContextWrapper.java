package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

/**
 * Lets the client namespace call the server through either a Context or a messaging
 * WmConnection. Server failures come out as NSRuntimeException carrying the ServiceException,
 * since the Namespace methods that call here declare no checked exceptions.
 */
public class ContextWrapper
{
    private Context context;
    private WmConnection connection;

    public ContextWrapper(Context ctx) {
        context = ctx;
    }

    public ContextWrapper(WmConnection ctx) {
        connection = ctx;
    }

    /**
     * Calls go through this connection from now on.
     */
    public void setContext(WmConnection ctx) {
        // Clearing context makes invoke take the connection branch from now on.
        connection = ctx;
        context = null;
    }

    /**
     * Invoke a service with a single named input field.
     */
    public Values invoke(NSName svc, String name, Object val) {
        Values in = new Values();
        in.put(name, val);
        return invoke(svc, in);
    }

    public Values invoke(NSName svc, Values in) {
        // The full name is built from the two NSName halves; a null input becomes an empty
        // pipeline below.
        return invoke(svc.getInterfaceName().toString(), svc.getNodeName().toString(),
                      in == null ? null : in.getIData());
    }

    /**
     * Invoke a service.
     * @param ifc the interface, or the full name "ifc:svc" when svc is null
     * @param svc the service, or null
     * @param in the input, or null for none
     */
    public Values invoke(String ifc, String svc, IData in) {
        if (svc == null) {
            // This splits at the last colon: "a.b:c" gives ifc "a.b" and svc "c". A colon is
            // required; with none, i is -1 and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            int i = ifc.lastIndexOf(':');
            svc = ifc.substring(i + 1);
            ifc = ifc.substring(0, i);
        }
        // The server is always sent a pipeline, never null.
        if (in == null) {
            in = IDataFactory.create();
        }
        IData out;
        try {
            if (context != null) {
                out = context.invoke(ifc, svc, in);
            } else {
                out = connection.sendReceive(ifc + ':' + svc, null, in);
                // A server error carried in the connection's reply is raised here, so both paths
                // fail through the same catch below.
                Context.throwIfError(out);
            }
        } catch (ServiceException se) {
            // Namespace callers declare no checked exceptions, so the failure travels unchecked.
            throw new NSRuntimeException(se);
        }
        // A null reply becomes empty Values, so callers need no null check.
        return (out == null) ? new Values() : Values.use(out);
    }
}
