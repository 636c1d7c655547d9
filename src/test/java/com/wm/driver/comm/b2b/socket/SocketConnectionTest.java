/*
 * Runs the messaging driver over raw TCP against one StandInServer shared by the whole class. The
 * server starts before all tests and stops after them. connect() builds a SocketConnection with
 * the given password, and each test disconnects it in a finally block. One test checks a result
 * and a remote error, and the other checks that a wrong password is refused.
 */
package com.wm.driver.comm.b2b.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmSecurityContext;
import com.wm.util.Values;
import com.wm.util.comm.Connection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.StandInServer;

/**
 * The messaging driver over raw TCP: SocketConnection through a SocketLink to the stand-in
 * server, which listens with SocketLinkServer.
 */
public class SocketConnectionTest {

    static StandInServer server;
    static int port;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer("dev", "secret");
        server.start(0);
        // The socket listener gets its own port, separate from the HTTP port, and connect() uses
        // this one.
        port = server.startSocketListener(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Opening the link and marking it ready does not check the password, so a wrong password only
     * shows up on the first sendReceive.
     */
    private static SocketConnection connect(String pass) throws Exception {
        SocketConnectionParms parms = new SocketConnectionParms("127.0.0.1:" + port);
        parms.setSecurityContext(new WmSecurityContext("dev", pass));
        Connection conn = new Connection(SocketLinkFactory.create().openLink(parms.getLinkParameters()));
        SocketConnection sc = new SocketConnection(conn, parms);
        sc.setLinkReady();
        return sc;
    }

    @Test
    public void invokesAServiceAndReportsRemoteErrors() throws Exception {
        SocketConnection sc = connect("secret");
        try {
            Values in = new Values();
            in.put("num1", "40");
            in.put("num2", "2");
            IData out = sc.sendReceive("pub.math:multiplyInts", null, in.getIData());
            // 40 times 2 comes back as the string "80".
            assertEquals("80", Values.use(out).getString("value"));
            try {
                sc.sendReceive("pub.math:noSuchService", null, in.getIData());
                fail("unknown service answered");
            } catch (ServiceException e) {
                assertEquals("Service pub.math:noSuchService not found", e.getMessage());
            }
        } finally {
            sc.disconnect();
        }
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        SocketConnection sc = connect("wrong");
        try {
            sc.sendReceive("pub.math:addInts", null, new Values().getIData());
            fail("wrong password accepted");
        } catch (ServiceException e) {
            // The refusal comes as a ServiceException whose error type names the server's
            // AccessException class.
            assertEquals("com.wm.app.b2b.server.AccessException", e.getErrorType());
        } finally {
            sc.disconnect();
        }
    }
}
