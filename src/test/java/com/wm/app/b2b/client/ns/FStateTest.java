/*
 * Each test puts a flow service on a fresh server through wm.server.ns:putNode and builds the same
 * flow locally with FlowRoot.createRoot. It then steps the flow with an FState bound to the
 * connected Context. The helpers build flow steps as Values: copy makes a MAPCOPY between two
 * pipeline fields, map wraps nodes in a MAP of a given mode, and step makes a standalone map.
 * invoke returns the next element, or null once the flow is done, so the tests loop on it. A child
 * FState works on its parent's pipeline.
 */
package com.wm.app.b2b.client.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.wm.app.b2b.client.Context;
import com.wm.data.IData;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowState;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.server.StandInServer;

/**
 * Stepping a flow service on the server with FState.
 */
public class FStateTest {

    private StandInServer server;
    private Context ctx;

    @Before
    public void connect() throws Exception {
        server = new StandInServer("dev", "secret");
        server.start(0);
        ctx = new Context();
        ctx.connect("127.0.0.1:" + server.getPort(), "dev", "secret");
    }

    @After
    public void disconnect() {
        ctx.disconnect();
        server.stop();
    }

    /**
     * Builds a MAPCOPY that copies the root-level pipeline field named by from into the one named
     * by to.
     */
    private static Values copy(String from, String to) {
        Values copy = new Values();
        copy.put("type", "MAPCOPY");
        copy.put("from", "/" + from + ";1;0");
        copy.put("to", "/" + to + ";1;0");
        return copy;
    }

    /**
     * The mode picks the kind of map, such as STANDALONE, INPUT, OUTPUT, INVOKEINPUT or
     * INVOKEOUTPUT, and nodes holds the given steps as an array.
     */
    private static Values map(String mode, Values... nodes) {
        Values map = new Values();
        map.put("type", "MAP");
        map.put("mode", mode);
        map.put("nodes", nodes);
        return map;
    }

    private static Values step(String from, String to) {
        return map("STANDALONE", copy(from, to));
    }

    /** Puts a flow service of these steps on the server and returns its flow. */
    private FlowRoot put(String name, Values... steps) throws Exception {
        // The ROOT holds the steps in order, and these are the top-level elements that paths such
        // as "/0" and "/1" address.
        Values flow = new Values();
        flow.put("type", "ROOT");
        flow.put("nodes", steps);
        Values node = new Values();
        node.put("node_nsName", name);
        node.put("node_pkg", "Default");
        node.put("node_type", "service");
        node.put("svc_type", "flow");
        node.put("svc_subtype", "default");
        node.put("flow", flow);
        // Stores the flow on the server in the Default package. The returned root is built from
        // the same Values, so its element paths match the ones the server steps through.
        ctx.invoke("wm.server.ns", "putNode", node);
        return FlowRoot.createRoot(flow);
    }

    private FState start(String name, FlowRoot root, Values pipe, FState parent) {
        return new FState(NSName.create(name), root, ctx.getNamespace(), pipe, parent, new ContextWrapper(ctx));
    }

    @Test
    public void stepsAFlowOnTheServer() throws Exception {
        FlowRoot root = put("demo.flows:copy", step("a", "b"), step("b", "c"));
        Values pipe = new Values();
        pipe.put("a", "hello");
        FState fs = start("demo.flows:copy", root, pipe, null);
        // the first step stops at the first map, before it runs
        FlowElement fe = fs.invoke();
        assertEquals(root.getNodes()[0].getPath(), fe.getPath());
        assertNull(Values.use(fs.getPipeline()).getString("b"));
        int steps = 1;
        // Caps the loop at 20 calls, so a flow that never finishes fails the test instead of
        // hanging; the two-map flow needs more than one call.
        while (fs.invoke() != null && steps < 20) {
            steps++;
        }
        assertNull(fs.getError());
        assertTrue(steps > 1);
        Values out = Values.use(fs.getPipeline());
        assertEquals("hello", out.getString("b"));
        assertEquals("hello", out.getString("c"));
    }

    @Test
    public void stepsMapsAndChildFlowsOnTheServer() throws Exception {
        FlowRoot copy = put("demo.flows:copy", step("a", "b"), step("b", "c"));
        // An INVOKE of demo.flows:copy whose input map copies x to a and whose output map copies c
        // to y.
        Values invoke = new Values(new Object[][] {{"type", "INVOKE"}, {"service", "demo.flows:copy"},
                {"nodes", new Values[] {map("INPUT", copy("x", "a")), map("OUTPUT", copy("c", "y"))}}});
        // A MAPINVOKE of addInts: n is copied into both num1 and num2, and value comes back as
        // sum.
        Values add = new Values(new Object[][] {{"type", "MAPINVOKE"}, {"service", "pub.math:addInts"},
                {"nodes", new Values[] {map("INVOKEINPUT", copy("n", "num1"), copy("n", "num2")),
                        map("INVOKEOUTPUT", copy("value", "sum"))}}});
        FlowRoot root = put("demo.flows:outer", invoke, map("STANDALONE", add));
        FState fs = start("demo.flows:outer", root, new Values(new Object[][] {{"x", "hi"}, {"n", "21"}}), null);
        // The first invoke stops at the INVOKE step "/0".
        assertSame(root.getNode("/0"), fs.invoke());

        // the INVOKE's input map, its flow service stepped as a child flow, then its output map
        fs.invokeInputMap();
        assertEquals("hi", Values.use(fs.getPipeline()).getString("a"));
        // The child stepper gets the parent's pipeline and fs as its parent. Running it to null
        // carries "hi" from a through b to c, so the output map can then set y.
        FState child = start("demo.flows:copy", copy, Values.use(fs.getPipeline()), fs);
        while (child.invoke() != null) {
        }
        // After the output map, the next element is the MAP at "/1".
        assertSame(root.getNode("/1"), fs.invokeOutputMap());
        assertEquals("hi", Values.use(fs.getPipeline()).getString("y"));

        // the MAP a node at a time: up to its map invoke, the invoke's input map, the copy of its output
        assertSame(root.getNode("/1/0"), fs.invokeNextMap());
        // With n = 21, the invoke's input map sets num1 to "21".
        assertEquals("21", Values.use(fs.invokeCurrentInputMap()).getString("num1"));
        assertSame(root.getNode("/1"), fs.invokeCurrentOutputMap());

        // Changes n in the server-side pipeline, and the local pipeline reflects the new value
        // "5".
        fs.updateServerPipeline("put", "n", "5");
        assertEquals("5", Values.use(fs.getPipeline()).getString("n"));
        assertEquals(0, fs.getFlowMapErrors().length);
        assertNull(fs.getError());
        assertNull(child.getError());
    }

    @Test
    public void refusesAnUnknownOid() throws Exception {
        FlowRoot root = put("demo.flows:copy", step("a", "b"));
        FState fs = start("demo.flows:copy", root, new Values(), null);
        // Sets an oid the server does not know. Every later call should then fail with the same
        // error and return null, or leave the pipeline untouched.
        fs.oid = "nope";
        IData pipe = fs.getPipeline();
        fs.updateServerPipeline("put", "a", "x");
        // The refused update keeps the same pipeline object.
        assertSame(pipe, fs.getPipeline());
        fs.invokeInputMap();
        assertRefused(fs);
        assertNull(fs.invokeOutputMap());
        assertRefused(fs);
        assertNull(fs.invokeNextMap());
        assertRefused(fs);
        assertNull(fs.invokeCurrentInputMap());
        assertRefused(fs);
        assertNull(fs.invokeCurrentOutputMap());
        assertRefused(fs);
        assertNull(fs.getFlowMapErrors());
        assertRefused(fs);
        FState child = start("demo.flows:copy", root, new Values(), fs);
        // A child whose parent has the unknown oid also gets null from invoke, with the same
        // error.
        assertNull(child.invoke());
        assertRefused(child);
    }

    private static void assertRefused(FlowState fs) {
        String error = String.valueOf(fs.getError());
        assertTrue(error, error.contains("No flow is being stepped under $oid nope"));
        // Clears the error, so the next check sees only the error from the call just made.
        fs.clearError();
    }
}
