/*
 * Runs the messaging driver over HTTP against a StandInServer. Each call goes through a Connection
 * opened from HTTPConnectionParms' link parameters and wrapped in an HTTPConnection. The
 * connection must be marked link-ready before sendReceive. The test checks a service result, a
 * remote error, and a package query over the same connection, then disconnects before stopping the
 * server.
 */
package com.wm.driver.comm.b2b.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.wm.app.b2b.client.Query;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmSecurityContext;
import com.wm.util.Values;
import com.wm.util.comm.Connection;

import org.junit.Test;

import standin.server.StandInServer;

/**
 * The messaging driver over HTTP: HTTPConnection posts each message to /wm-message of the
 * stand-in server; a Query can browse the namespace through it.
 */
public class HTTPConnectionTest {

    @Test
    public void invokesThroughWmMessage() throws Exception {
        StandInServer server = new StandInServer("dev", "secret");
        server.start(0);
        // The address uses the port the server reports after start(0).
        HTTPConnectionParms parms = new HTTPConnectionParms("127.0.0.1:" + server.getPort());
        parms.setSecurityContext(new WmSecurityContext("dev", "secret"));
        Connection conn = new Connection(HTTPLinkFactory.create().openLink(parms.getLinkParameters()));
        HTTPConnection hc = new HTTPConnection(conn, parms);
        hc.setLinkReady();
        try {
            Values in = new Values();
            in.put("num1", "7");
            in.put("num2", "6");
            IData out = hc.sendReceive("pub.math:multiplyInts", null, in.getIData());
            // 7 times 6 comes back as the string "42" under "value".
            assertEquals("42", Values.use(out).getString("value"));
            try {
                hc.sendReceive("pub.math:noSuchService", null, in.getIData());
                fail("unknown service answered");
            } catch (ServiceException e) {
                // A failure on the server arrives as a ServiceException carrying the server's
                // message.
                assertEquals("Service pub.math:noSuchService not found", e.getMessage());
            }
            assertEquals("Default", new Query(hc).getAllPackages()[0].getName());
        } finally {
            // The client disconnects before the server stops.
            hc.disconnect();
            server.stop();
        }
    }
}
