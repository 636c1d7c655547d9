package com.wm.lang.flow;

import static org.junit.Assert.*;

import org.junit.Test;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/** Run a flow's REPEAT step, which runs its children again while they succeed, up to its count. */
public class FlowRepeatTest
{
	@Test
	public void repeatsOnSuccessCountTimesMore() throws Exception
	{
		Values copy = FlowControlTest.node(new Object[][] {{"type", "MAPCOPY"}, {"from", "/$retries;1;0"}, {"to", "/last;1;0"}});
		Values map = FlowControlTest.node(new Object[][] {{"type", "MAP"}, {"mode", "STANDALONE"}, {"nodes", new Values[] {copy}}});
		// One run plus two repeats on success, three runs in all.
		Values repeat = FlowControlTest.node(new Object[][] {{"type", "RETRY"}, {"count", "2"}, {"repeat-on", "SUCCESS"},
			{"nodes", new Values[] {map}}});
		// The flow runs from its saved values, so count and repeat-on must survive getAsData.
		FlowRoot root = new FlowRoot(new FlowRoot(FlowControlTest.node(new Object[][] {{"type", "ROOT"},
			{"nodes", new Values[] {repeat}}})).getAsData());

		// Starts empty, so $retries can only come from the step itself.
		IData pipe = IDataFactory.create();
		FlowState state = new FlowState(root, null, pipe);
		state.invoke();
		assertNull(state.getError());
		IDataCursor c = pipe.getCursor();
		// the third run sees the second repeat; the counter leaves the pipeline with the step
		assertEquals("2", IDataUtil.getString(c, "last"));
		assertNull(IDataUtil.get(c, "$retries"));
		c.destroy();
	}
}
