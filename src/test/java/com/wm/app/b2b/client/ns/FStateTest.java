package com.wm.app.b2b.client.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.app.b2b.client.Context;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import org.junit.Test;

import standin.server.StandInServer;

/**
 * Stepping a flow service on the server with FState.
 */
public class FStateTest {

    private static Values step(String from, String to) {
        Values copy = new Values();
        copy.put("type", "MAPCOPY");
        copy.put("from", "/" + from + ";1;0");
        copy.put("to", "/" + to + ";1;0");
        Values map = new Values();
        map.put("type", "MAP");
        map.put("mode", "STANDALONE");
        map.put("nodes", new Values[] {copy});
        return map;
    }

    @Test
    public void stepsAFlowOnTheServer() throws Exception {
        StandInServer server = new StandInServer("dev", "secret");
        server.start(0);
        Context ctx = new Context();
        ctx.connect("127.0.0.1:" + server.getPort(), "dev", "secret");
        try {
            Values flow = new Values();
            flow.put("type", "ROOT");
            flow.put("nodes", new Values[] {step("a", "b"), step("b", "c")});
            NSName name = NSName.create("demo.flows:copy");
            Values node = new Values();
            node.put("node_nsName", name.getFullName());
            node.put("node_pkg", "Default");
            node.put("node_type", "service");
            node.put("svc_type", "flow");
            node.put("svc_subtype", "default");
            node.put("flow", flow);
            ctx.invoke("wm.server.ns", "putNode", node);

            FlowRoot root = FlowRoot.createRoot(flow);
            Values pipe = new Values();
            pipe.put("a", "hello");
            FState fs = new FState(name, root, ctx.getNamespace(), pipe, new ContextWrapper(ctx));
            // the first step stops at the first map, before it runs
            FlowElement fe = fs.invoke();
            assertEquals(root.getNodes()[0].getPath(), fe.getPath());
            assertNull(Values.use(fs.getPipeline()).getString("b"));
            int steps = 1;
            while (fs.invoke() != null && steps < 20) {
                steps++;
            }
            assertNull(fs.getError());
            assertTrue(steps > 1);
            Values out = Values.use(fs.getPipeline());
            assertEquals("hello", out.getString("b"));
            assertEquals("hello", out.getString("c"));
        } finally {
            ctx.disconnect();
            server.stop();
        }
    }
}
