/*
 * Starts a StandInServer and connects a client Context to it, then registers pub.math:addInts as a
 * Java service through wm.server.ns putNode. It then renders a Reporter whose %invoke% blocks run
 * through the client's namespace. The second block names an unregistered service, so its %onerror%
 * branch prints errorService.
 */
package com.wm.util.template;

import static org.junit.Assert.assertEquals;

import com.wm.app.b2b.client.Context;
import com.wm.util.Values;

import org.junit.Test;

import standin.server.StandInServer;

public class ReporterInvokeTest {

    /** %invoke% calls a service through the client's namespace; an unknown one writes %onerror%. */
    @Test
    public void invokeThroughClientNamespace() throws Exception {
        StandInServer server = new StandInServer("dev", "secret");
        server.start(0);
        Context ctx = new Context();
        ctx.connect("127.0.0.1:" + server.getPort(), "dev", "secret");
        // The finally block disconnects and stops the server even when an assertion fails.
        try {
            ctx.invoke("wm.server.ns", "putNode", new Values(new Object[][] { { "node_nsName", "pub.math:addInts" },
                    { "node_pkg", "Default" }, { "node_type", "service" }, { "svc_type", "java" }, { "svc_subtype", "default" } }));
            Reporter r = new Reporter("%invoke pub.math:addInts%sum=%value value%%endinvoke% "
                    + "%invoke pub.math:nothing%x%onerror%failed %value errorService%%endinvoke%");
            r.setNamespace(ctx.getNamespace());
            Values in = new Values(new Object[][] { { "num1", "19" }, { "num2", "23" } });
            assertEquals("sum=42 failed pub.math:nothing", new String(r.reportIData(in), "UTF-8"));
        } finally {
            ctx.disconnect();
            server.stop();
        }
    }
}
