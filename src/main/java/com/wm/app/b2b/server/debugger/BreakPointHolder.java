package com.wm.app.b2b.server.debugger;

import com.wm.data.IData;

import java.io.Serializable;

/**
 * A breakpoint of a session with its status and, while execution is stopped at it, the
 * pipeline. A null pipeline means the breakpoint is not in progress.
 */
public class BreakPointHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    private BreakPoint _breakPoint;
    private int _status;
    /**
     * This is null whenever no step is in progress, and set only while execution is stopped here.
     */
    private IData _pipeline;

    /**
     * A breakpoint made without a pipeline starts out not in progress.
     */
    public BreakPointHolder(BreakPoint bp, int status) {
        this(bp, status, null);
    }

    public BreakPointHolder(BreakPoint bp, int status, IData pipeline) {
        _breakPoint = bp;
        _status = status;
        _pipeline = pipeline;
    }

    public int getStatus() {
        return _status;
    }

    public void setStatus(int status) {
        _status = status;
    }

    public IData getPipeline() {
        return _pipeline;
    }

    /**
     * Passing null marks the breakpoint as no longer in progress.
     */
    public void setPipeline(IData pipeline) {
        _pipeline = pipeline;
    }
}
