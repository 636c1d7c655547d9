/*
 * Drives one breakpoint session through insert, pipeline, push and pop, removal while in progress,
 * command execution and ending the session. A second test round-trips a list of breakpoints
 * through IData.
 */
package com.wm.app.b2b.server.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.app.b2b.server.debugger.command.DebuggerCommand;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Breakpoint sessions of the flow debugger. */
public class BreakPointSessionTest
{
	@Test
	public void sessionKeepsBreakPointsWhileInProgress() throws Exception
	{
		// Sessions are kept by id in BreakPointManager, so getSession returns the very object
		// createSession made.
		BreakPointSession session = BreakPointManager.createSession("s1", new BreakPointClientData());
		assertSame(session, BreakPointManager.getSession("s1"));

		BreakPoint bp = new BreakPoint("host1", 5555, "pkg:svc", "/0", true);
		session.insertBreakPoint(bp);
		// A new BreakPoint with the same host, port, service and path, built without the last
		// argument, finds the inserted one, and its status is 2.
		assertEquals(2, session.getStatus(new BreakPoint("host1", 5555, "pkg:svc", "/0")));

		IData pipe = IDataFactory.create();
		session.setPipeline(bp, pipe);
		session.push(bp);
		assertTrue(session.isInMap());
		// While bp is pushed, this removal only marks it and its status becomes 3. pop then
		// returns it with its pipeline gone, and only the second removal deletes it.
		session.removeBreakPoint(bp);           // in progress: only marked
		assertEquals(3, session.getStatus(bp));
		assertSame(bp, session.pop());
		assertNull(session.getPipeline(bp));
		session.removeBreakPoint(bp);
		assertFalse(session.hasBreakPoint(bp));
		try {
			session.getStatus(bp);
			fail();
		}
		catch (BreakPointNotFoundException expected) {
		}

		// Only getCommandType is supplied; the name "stepin" comes from that type, and execute
		// hands back the same command.
		DebuggerCommand stepIn = new DebuggerCommand() {
			public int getCommandType() { return STEP_IN; }
		};
		assertEquals("stepin", stepIn.getCommandName());
		assertSame(stepIn, session.execute(stepIn));

		BreakPointManager.endSession("s1");
		try {
			BreakPointManager.getSession("s1");
			fail();
		}
		catch (BreakPointSessionNotFoundException expected) {
		}
	}

	@Test
	public void breakPointsRoundTripThroughIData()
	{
		List<BreakPoint> list = Arrays.asList(new BreakPoint("h", 5555, "a:b", "/0"), new BreakPoint("h", 5556, "a:c", "/1/2"));
		// Two breakpoints that differ in port, service and path come back equal and in the same
		// order.
		assertEquals(list, BreakPoint.getBreakPoints(BreakPoint.getIData(list)));
	}
}
