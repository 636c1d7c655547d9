/*
 * Tests flow MAP steps. One test saves and reloads a flow and runs it, checking copy, delete and
 * set. Another expands pipeline and global variables in a set value, and two exercise the rules
 * that validate a MAP. The last checks a path index whose variable is absent. node() and run() are
 * shared helpers, and node() is also used by FlowInvokeTest.
 */
package com.wm.lang.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.GlobalVariables;
import com.wm.util.Values;

import org.junit.Test;

/** Load a flow from its values, save it back, and run its MAP step on a pipeline. */
public class FlowMapTest
{
	static Values node(Object[][] pairs)
	{
		return new Values(pairs);
	}

	@Test
	public void loadsSavesAndRunsAMap() throws Exception
	{
		// The copy writes "in" into "out" inside the record "doc". It comes before the delete, so
		// the value is copied before "in" is removed.
		Values copy = node(new Object[][] {{"type", "MAPCOPY"}, {"from", "/in;1;0"}, {"to", "/doc;2;0/out;1;0"}});
		Values drop = node(new Object[][] {{"type", "MAPDELETE"}, {"field", "/in;1;0"}});
		Values map = node(new Object[][] {{"type", "MAP"}, {"mode", "STANDALONE"}, {"nodes", new Values[] {copy, drop}}});
		FlowRoot root = new FlowRoot(node(new Object[][] {{"type", "ROOT"}, {"nodes", new Values[] {map}}}));

		FlowMapSet set = new FlowMapSet(node(new Object[][] {{"type", "MAPSET"}, {"field", "/greeting;1;0"}}));
		set.setInput("hello");
		// The set is added to the MAP at index 0, which gives it three children: copy, delete and
		// set.
		root.getNodeAt(0).addNode(set);

		// Saving with getAsData and loading again keeps all three children.
		FlowRoot loaded = new FlowRoot(root.getAsData());
		assertEquals(3, loaded.getNodeAt(0).getNodeCount());

		IData pipe = IDataFactory.create(new Object[][] {{"in", "x"}});
		new FlowState(loaded, null, pipe).invoke();
		IDataCursor c = pipe.getCursor();
		assertEquals("x", IDataUtil.getString(IDataUtil.getIData(c, "doc").getCursor(), "out"));
		assertEquals("hello", IDataUtil.getString(c, "greeting"));
		assertNull(IDataUtil.get(c, "in"));
		c.destroy();
	}

	@Test
	public void setValueExpandsPipelineAndGlobalVariables() throws Exception
	{
		// The global is removed again in the finally block so no later test sees it.
		GlobalVariables.getInstance().put("testRegion", "eu", false);
		try {
			// globalVariables "true" lets %...% in the value also read global variables, so
			// "%name% in %testRegion%" becomes "ann in eu".
			FlowMapSet set = new FlowMapSet(node(new Object[][] {{"type", "MAPSET"}, {"field", "/msg;1;0"}, {"globalVariables", "true"}}));
			set.setInput("%name% in %testRegion%");
			IData pipe = run(set, IDataFactory.create(new Object[][] {{"name", "ann"}}), null);
			assertEquals("ann in eu", IDataUtil.getString(pipe.getCursor(), "msg"));

			set.setInput("%name% in %testNowhere%");
			FlowState[] state = new FlowState[1];
			pipe = run(set, IDataFactory.create(new Object[][] {{"name", "ann"}}), state);
			// A variable found in neither place stays as literal text while the rest is expanded.
			// The run still writes "msg" and records a FlowException as its error.
			assertEquals("ann in %testNowhere%", IDataUtil.getString(pipe.getCursor(), "msg"));
			assertTrue(state[0].getError() instanceof FlowException);
		}
		finally {
			GlobalVariables.getInstance().remove("testRegion");
		}
	}

	/**
	 * Runs a single set step by wrapping it in a STANDALONE MAP under a ROOT. The given pipeline
	 * is changed in place and returned. When state is non-null, its slot 0 receives the FlowState
	 * so the caller can read the error.
	 */
	static IData run(FlowMapSet set, IData pipe, FlowState[] state)
	{
		Values map = node(new Object[][] {{"type", "MAP"}, {"mode", "STANDALONE"}, {"nodes", new Values[] {set.getValues()}}});
		FlowState run = new FlowState(new FlowRoot(node(new Object[][] {{"type", "ROOT"}, {"nodes", new Values[] {map}}})), null, pipe);
		run.invoke();
		if (state != null)
			state[0] = run;
		return pipe;
	}

	@Test
	public void mapValidatorRejectsASecondCopyToTheSameField()
	{
		Values a = node(new Object[][] {{"type", "MAPCOPY"}, {"from", "/a;1;0"}, {"to", "/t;1;0"}});
		FlowMap map = new FlowMap(node(new Object[][] {{"type", "MAP"}, {"mode", "STANDALONE"}, {"nodes", new Values[] {a}}}));
		FlowMapCopy second = new FlowMapCopy(node(new Object[][] {{"type", "MAPCOPY"}, {"from", "/b;1;0"}, {"to", "/t;1;0"}}));
		// A second copy to the same target /t is invalid, and addNode also leaves it out, so the
		// map keeps one child.
		assertFalse(map.isValid(second));
		map.addNode(second);
		assertEquals(1, map.getNodeCount());
	}

	@Test
	public void mapValidatorDropsAnInvalidFirstCopy()
	{
		Values bad = node(new Object[][] {{"type", "MAPCOPY"}, {"from", "/a;1;0"}, {"to", "/t;2;0"}});
		Values good = node(new Object[][] {{"type", "MAPCOPY"}, {"from", "/b;1;0"}, {"to", "/u;1;0"}});
		FlowMap map = new FlowMap(node(new Object[][] {{"type", "MAP"}, {"mode", "STANDALONE"}, {"nodes", new Values[] {bad, good}}}));
		// validate removes the copy from /a to /t;2;0 and keeps the other one, which moves to
		// index 0.
		new MapValidator(map).validate();
		assertEquals(1, map.getNodeCount());
		assertEquals("/u;1;0", ((FlowMapCopy) map.getNodeAt(0)).getMapTo());
	}

	@Test
	public void variableIndexWithoutItsVariableReachesNoElement()
	{
		IData pipe = IDataFactory.create(new Object[][] {{"items", new String[] {"p", "q"}}});
		// Because "i" is not in the pipeline, the path reaches no element. getNode returns null,
		// and putNode leaves "items" as it was.
		assertNull(IDataWmPathProcessor.getNode(pipe, "/items[%i%];1;1"));
		IDataWmPathProcessor.putNode(pipe, "x", "/items[%i%];1;1");
		assertArrayEquals(new String[] {"p", "q"}, IDataUtil.getStringArray(pipe.getCursor(), "items"));
	}
}
