/*
 * Runs a flow whose single INVOKE step calls a service on a StandInServer. The server's namespace
 * first gets a node for the service. The flow is then rebuilt from its data form and run with the
 * client Context's namespace, so the service name is resolved there. The test checks the result,
 * then disconnects and stops the server in a finally block.
 */
package com.wm.lang.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wm.app.b2b.client.Context;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

import org.junit.Test;

import standin.server.StandInServer;

/** A flow's INVOKE step resolves its service through the client's namespace (NSQuery) and runs it on the server. */
public class FlowInvokeTest
{
	@Test
	public void invokesAServiceThroughTheClientNamespace() throws Exception
	{
		StandInServer server = new StandInServer("dev", "secret");
		server.start(0);
		Context ctx = new Context();
		ctx.connect("127.0.0.1:" + server.getPort(), "dev", "secret");
		try {
			// the server's namespace lists the service the flow calls
			Values node = new Values(new Object[][] {{"node_nsName", "pub.math:addInts"}, {"node_pkg", "Default"},
					{"node_type", "service"}, {"svc_type", "java"}, {"svc_subtype", "default"}});
			ctx.invoke("wm.server.ns", "putNode", node);

			Values invoke = FlowMapTest.node(new Object[][] {{"type", "INVOKE"}, {"service", "pub.math:addInts"}});
			FlowRoot root = new FlowRoot(FlowMapTest.node(new Object[][] {{"type", "ROOT"}, {"nodes", new Values[] {invoke}}}));
			// The flow that runs is the one rebuilt from getAsData, not the one built by hand.
			FlowRoot loaded = new FlowRoot(root.getAsData());

			IData pipe = IDataFactory.create(new Object[][] {{"num1", "19"}, {"num2", "23"}});
			// Passing the Context's namespace is what lets the INVOKE step find pub.math:addInts.
			FlowState state = new FlowState(loaded, ctx.getNamespace(), pipe);
			state.invoke();
			assertNull(state.getError());
			IDataCursor c = pipe.getCursor();
			// 19 plus 23 gives "42", and the inputs stay in the pipeline beside the result.
			assertEquals("42", IDataUtil.getString(c, "value"));
			assertEquals("19", IDataUtil.getString(c, "num1"));
			c.destroy();
		} finally {
			ctx.disconnect();
			server.stop();
		}
	}
}
