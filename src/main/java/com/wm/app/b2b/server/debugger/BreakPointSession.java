package com.wm.app.b2b.server.debugger;

import com.wm.app.b2b.server.debugger.command.DebuggerCommand;
import com.wm.data.IData;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowState;

import java.io.Serializable;
import java.util.List;

/**
 * A debugging session: the breakpoints set by one client, their status and the pipeline held
 * while one is in progress, the stack of breakpoints being stepped through, and the flow states
 * of the stepped services. BreakPointManager creates and looks up sessions by id.
 */
public interface BreakPointSession extends Serializable {

    public BreakPointClientData getBreakPointClientData();

    public void breakPointActivated(BreakPoint bp);

    public String getSessionId();

    public DebuggerCommand execute(DebuggerCommand cmd) throws BreakPointNotFoundException, BreakPointException;

    public IData getPipeline(BreakPoint bp) throws BreakPointNotFoundException;

    public void setPipeline(BreakPoint bp, IData pipeline);

    public int getStatus(BreakPoint bp) throws BreakPointNotFoundException;

    public void setStatus(BreakPoint bp, int status) throws BreakPointNotFoundException;

    public boolean hasBreakPoint(BreakPoint bp);

    public void insertBreakPoint(BreakPoint bp, int status);

    public void insertBreakPoint(BreakPoint bp);

    public void insertEnabledBreakPoints(List<BreakPoint> breakPoints, boolean removeOld);

    public void insertBreakPoints(List<BreakPoint> breakPoints, int status, boolean removeOld);

    public BreakPoint removeBreakPoint(BreakPoint bp);

    public void removeBreakPoints(List<BreakPoint> breakPoints);

    public void removeAllBreakPoints();

    public void close();

    public void close(boolean flag);

    public BreakPointStack getCallStack();

    public void push(BreakPoint bp);

    public BreakPoint pop();

    public boolean isInMap();

    public FlowElement getCurrentFlowElement();

    public void setCurrentFlowElement(FlowElement fe);

    public long getCurrentLifecycleHandlerID();

    public void setCurrentLifecycleHandlerID(long id);

    public FlowState getFlowState(String stackId);

    public void insertFlowState(String stackId, FlowState state);

    public FlowState removeFlowState(String stackId);
}
