/*
 * Starts one server on a free port for the whole class, then drives Context through a login and
 * through invocation in three styles: IData by folder and service name, Values by NSName, and a
 * background InvokeThread. Further tests cover an XML-encoded session, a refused login and an
 * error raised on the server. Each test connects its own Context and disconnects in finally, so a
 * failed assertion still ends the session, and the shared server is stopped once after all tests.
 */
package com.wm.app.b2b.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.StandInServer;

/**
 * Logging in to the stand-in server with Context and invoking services.
 */
public class ContextTest {

    static StandInServer server;
    static String address;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer("dev", "secret");
        // Port 0 lets the server take any free port, which getPort then reads back to build the
        // address.
        server.start(0);
        address = "127.0.0.1:" + server.getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void connectInvokeDisconnect() throws Exception {
        Context ctx = new Context();
        ctx.connect(address, "dev", "secret");
        assertTrue(ctx.isConnected());
        try {
            IData in = IDataFactory.create();
            IDataUtil.put(in.getCursor(), "num1", "19");
            IDataUtil.put(in.getCursor(), "num2", "23");
            // 19 + 23 comes back as the string "42" under "value".
            IData out = ctx.invoke("pub.math", "addInts", in);
            assertEquals("42", IDataUtil.getString(out.getCursor(), "value"));

            Values vin = new Values();
            vin.put("num1", "2.5");
            vin.put("num2", "4");
            // Uses the same session with Values and an NSName in "folder:service" form, and 2.5 *
            // 4 is rendered as "10.0".
            Values vout = ctx.invoke(NSName.create("pub.math:multiplyFloats"), vin);
            assertEquals("10.0", vout.getString("value"));

            // Runs the call on an InvokeThread and reads the result from getData, where 2.5 - 4
            // gives "-1.5".
            InvokeThread t = ctx.invokeThreaded("pub.math", "subtractFloats", vin);
            assertEquals("-1.5", t.getData().getString("value"));
        } finally {
            ctx.disconnect();
        }
        assertFalse(ctx.isConnected());
    }

    @Test
    public void xmlEncodingStaysXml() throws Exception {
        // Built with the RPC_XML encoding, and the same services still answer: 9 / 3 gives "3".
        Context ctx = new Context(BaseContext.RPC_XML);
        ctx.connect(address, "dev", "secret");
        try {
            Values in = new Values();
            in.put("num1", "9");
            in.put("num2", "3");
            assertEquals("3", ctx.invoke("pub.math", "divideInts", in).getString("value"));
        } finally {
            ctx.disconnect();
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Context ctx = new Context();
        try {
            ctx.connect(address, "dev", "guess");
            fail("connected with a wrong password");
        } catch (AccessException e) {
            assertFalse(ctx.isConnected());
        }
    }

    @Test
    public void unknownServiceGivesTheServerError() throws Exception {
        Context ctx = new Context();
        ctx.connect(address, "dev", "secret");
        try {
            ctx.invoke("pub.math", "noSuchService", new Values());
            fail("unknown service answered");
        } catch (ServiceException e) {
            // The server's message and error type are both carried into the client's
            // ServiceException.
            assertEquals("Service pub.math:noSuchService not found", e.getMessage());
            assertEquals("com.wm.app.b2b.server.ServiceException", e.getErrorType());
        } finally {
            ctx.disconnect();
        }
    }
}
