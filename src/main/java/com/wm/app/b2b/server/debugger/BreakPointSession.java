package com.wm.app.b2b.server.debugger;

import com.wm.app.b2b.server.debugger.command.DebuggerCommand;
import com.wm.data.IData;

import java.io.Serializable;

/**
 * A debugging session: the breakpoints set by one client, their status and the pipeline held
 * while one is in progress, the stack of breakpoints being stepped through, and the flow states
 * of the stepped services. BreakPointManager creates and looks up sessions by id.
 */
public interface BreakPointSession extends Serializable {

    /**
     * Throws BreakPointNotFoundException when the command names a breakpoint the session lacks.
     */
    public DebuggerCommand execute(DebuggerCommand cmd) throws BreakPointNotFoundException, BreakPointException;

    public IData getPipeline(BreakPoint bp) throws BreakPointNotFoundException;

    public void setPipeline(BreakPoint bp, IData pipeline);

    public int getStatus(BreakPoint bp) throws BreakPointNotFoundException;

    public boolean hasBreakPoint(BreakPoint bp);

    public void insertBreakPoint(BreakPoint bp);

    public BreakPoint removeBreakPoint(BreakPoint bp);

    /**
     * push and pop keep the stack of breakpoints being stepped through; pop gives back the most
     * recently pushed one.
     */
    public void push(BreakPoint bp);

    public BreakPoint pop();

    public boolean isInMap();
}
