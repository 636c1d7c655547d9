/*
 * Builds a flow from Values nodes and runs it with FlowState. The flow has a LOOP over an array, a
 * BRANCH on a pipeline value, an EXIT, and a step placed after the exit. set() builds the labelled
 * steps that the branch chooses between and that follow the exit.
 */
package com.wm.lang.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

import org.junit.Test;

/** Run a flow of loop, branch and exit steps. */
public class FlowControlTest
{
	static Values node(Object[][] pairs)
	{
		return new Values(pairs);
	}

	/**
	 * Wraps one MAPSET, which writes value to field, in a STANDALONE MAP inside a labelled
	 * SEQUENCE. For example, set("a", "/picked;1;0", "A") is the case that BRANCH runs when the
	 * switch value is "a".
	 */
	static Values set(String label, String field, String value)
	{
		FlowMapSet set = new FlowMapSet(node(new Object[][] {{"type", "MAPSET"}, {"field", field}}));
		set.setInput(value);
		Values map = node(new Object[][] {{"type", "MAP"}, {"mode", "STANDALONE"}, {"nodes", new Values[] {set.getValues()}}});
		return node(new Object[][] {{"type", "SEQUENCE"}, {"label", label}, {"nodes", new Values[] {map}}});
	}

	@Test
	public void runsLoopBranchAndExit() throws Exception
	{
		// Inside the loop, /items and /outs name the current element, so each pass copies one item
		// across and the loop collects the results.
		Values copy = node(new Object[][] {{"type", "MAPCOPY"}, {"from", "/items;1;0"}, {"to", "/outs;1;0"}});
		Values loop = node(new Object[][] {{"type", "LOOP"}, {"in-array", "/items;1;1"}, {"out-array", "/outs;1;1"},
			{"nodes", new Values[] {node(new Object[][] {{"type", "MAP"}, {"mode", "STANDALONE"}, {"nodes", new Values[] {copy}}})}}});
		// With kind "a" the "a" case runs, and $default would run for any other value.
		Values branch = node(new Object[][] {{"type", "BRANCH"}, {"switch", "/kind;1;0"},
			{"nodes", new Values[] {set("a", "/picked;1;0", "A"), set("$default", "/picked;1;0", "other")}}});
		// EXIT from $flow with SUCCESS stops the whole flow, so the "after" step never runs and
		// "after" stays out of the pipeline.
		Values exit = node(new Object[][] {{"type", "EXIT"}, {"from", "$flow"}, {"signal", "SUCCESS"}});
		FlowRoot root = new FlowRoot(node(new Object[][] {{"type", "ROOT"},
			{"nodes", new Values[] {loop, branch, exit, set("after", "/after;1;0", "yes")}}}));

		IData pipe = IDataFactory.create(new Object[][] {{"items", new String[] {"p", "q"}}, {"kind", "a"}});
		FlowState state = new FlowState(root, null, pipe);
		state.invoke();
		IDataCursor c = pipe.getCursor();
		assertArrayEquals(new String[] {"p", "q"}, IDataUtil.getStringArray(c, "outs"));
		assertEquals("A", IDataUtil.getString(c, "picked"));
		assertNull(IDataUtil.get(c, "after"));
		c.destroy();
	}
}
