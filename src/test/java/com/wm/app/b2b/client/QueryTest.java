/*
 * Creates, reads back, lists and deletes a service node through Query on a fresh server. The steps
 * run in that order: put, clear the cache, read by name, list under the folder interface, delete,
 * then check the node is gone. Cleanup in finally disconnects before stopping the server.
 */
package com.wm.app.b2b.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;

import org.junit.Test;

import standin.server.StandInServer;

/**
 * Browsing and editing the server's namespace through Query (and NSQuery behind it).
 */
public class QueryTest {

    @Test
    public void putReadListDelete() throws Exception {
        StandInServer server = new StandInServer("dev", "secret");
        server.start(0);
        Context ctx = new Context();
        ctx.connect("127.0.0.1:" + server.getPort(), "dev", "secret");
        try {
            Query q = ctx.getQuery();
            NSPackage pkg = q.getPackage("Default");
            assertNotNull(pkg);

            NSName name = NSName.create("demo.tools:double");
            NSService svc = q.createService(pkg, name, NSServiceType.create("java", "default"));
            q.putNode(svc, false);
            q.clearCache();

            NSNode back = q.getNode(name);
            assertTrue(back instanceof NSService);
            assertEquals(name, back.getNSName());
            assertEquals("Default", back.getPackage().getName());

            // Lists the nodes under the interface "demo.tools" in the same package, with the third
            // argument passed as null. Exactly the one service created above is expected.
            NSNode[] list = q.getNodes(q.createInterface(pkg, NSName.create("demo.tools")), pkg, null);
            assertEquals(1, list.length);
            assertEquals(name, list[0].getNSName());

            assertTrue(q.nodeExists(name));
            q.deleteNode(back);
            assertFalse(q.nodeExists(name));
        } finally {
            ctx.disconnect();
            server.stop();
        }
    }
}
