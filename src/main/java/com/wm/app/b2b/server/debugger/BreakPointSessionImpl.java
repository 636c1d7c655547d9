/*
 * Holds one debugger session's state: a holder per breakpoint with its status and captured
 * pipeline, a call stack of breakpoints pushed by callers, flow states by stack id, and the
 * current flow element and lifecycle handler id. Breakpoints are matched by BreakPoint equality,
 * so host, port, service and path identify a holder. On removal, a breakpoint whose holder still
 * has a pipeline is given status 3 rather than dropped; pop clears that pipeline, after which a
 * later removal drops the holder.
 */
package com.wm.app.b2b.server.debugger;

import com.wm.app.b2b.server.debugger.command.DebuggerCommand;
import com.wm.data.IData;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BreakPointSessionImpl implements BreakPointSession {

    private static final long serialVersionUID = 1L;
    private String _id;
	/**
	 * Keyed by BreakPoint equality, so any object with the same location finds the same holder.
	 */
	private Map<BreakPoint, BreakPointHolder> _holders;
	private Map<String, FlowState> _flowStates;

    private BreakPointStack _callStack;

	private BreakPointClientData _clientData;
	
	// current traversal info
	private FlowElement _flowElement;
	/**
	 * Stays -1 until a handler id is set.
	 */
	private long _lifeCycleHandlerID = -1;
	
	public BreakPointSessionImpl(String id, BreakPointClientData clientData) {
		_id = id;
		_holders = new HashMap<BreakPoint, BreakPointHolder>();
        _callStack = new BreakPointStack();
        _clientData = clientData;
        _flowStates = new HashMap<String, FlowState>();
	}

	public BreakPointClientData getBreakPointClientData() {
		return _clientData;
	}

	public void breakPointActivated(BreakPoint bp) {
	}

	public String getSessionId() {
		return _id;
    }

	/**
	 * Turns both a null breakpoint and an unknown one into BreakPointNotFoundException, so callers
	 * handle a single case.
	 */
	private BreakPointHolder getBreakPointHolder(BreakPoint bp) throws BreakPointNotFoundException {
		if(bp == null) {
			throw new BreakPointNotFoundException(null);
		} 

		BreakPointHolder holder = _holders.get(bp);

		if(holder == null) {
			throw new BreakPointNotFoundException(bp);
		} 
		
		return holder;
	}

	/* (non-Javadoc)
	 * @see com.wm.app.b2b.server.debugger.BreakPointSession#execute(com.wm.app.b2b.server.debugger.command.DebuggerCommand)
	 */
	public DebuggerCommand execute(DebuggerCommand cmd) throws BreakPointNotFoundException, BreakPointException {
		// Returns the command unchanged and touches no state.
		return cmd;
	}

	public IData getPipeline(BreakPoint bp) throws BreakPointNotFoundException {
		BreakPointHolder holder = getBreakPointHolder(bp);

		return holder.getPipeline();
	}

	public void setPipeline(BreakPoint bp, IData pipeline) {
		BreakPointHolder holder = _holders.get(bp);

		if(holder == null) {
			// A pipeline for an unknown breakpoint creates a holder with status 0.
			holder = new BreakPointHolder(bp, 0, pipeline);
			_holders.put(bp, holder);
		}

		holder.setPipeline(pipeline);
	}

	public int getStatus(BreakPoint bp) throws BreakPointNotFoundException {
		BreakPointHolder holder = getBreakPointHolder(bp);

		return holder.getStatus();
	}

	public void setStatus(BreakPoint bp, int status) throws BreakPointNotFoundException {
		BreakPointHolder holder = getBreakPointHolder(bp);

		holder.setStatus(status);
    }

	public boolean hasBreakPoint(BreakPoint bp){
        boolean found = true;
        
        try {
			getBreakPointHolder(bp);
		} catch (BreakPointNotFoundException ex) {
            found = false;
		}

        return found;
    }
    
	/**
	 * An existing holder only changes status and keeps its pipeline.
	 */
	public void insertBreakPoint(BreakPoint bp, int status) {
		if(this.hasBreakPoint(bp)) {
			try {
				setStatus(bp, status);
			} catch (BreakPointNotFoundException ex) {
			}
		} else {
			BreakPointHolder holder = new BreakPointHolder(bp, status);
			_holders.put(bp, holder);
		}
	}

	public void insertBreakPoint(BreakPoint bp) {
		this.insertBreakPoint(bp, 2);
	}

	public void insertEnabledBreakPoints(List<BreakPoint> breakPoints, boolean removeOld) {
		this.insertBreakPoints(breakPoints, 1, removeOld);
	}

	public void insertBreakPoints(List<BreakPoint> breakPoints, int status, boolean removeOld) {
		// Clearing happens before the null check, so removeOld with a null or empty list still
		// clears the old breakpoints.
		if(removeOld)
			this.removeAllBreakPoints();
		
		if((breakPoints == null) || (breakPoints.isEmpty()))
			return;

		int size = breakPoints.size();

		for(int i=0; i<size; i++) {
			BreakPoint bp = breakPoints.get(i);
			this.insertBreakPoint(bp, status);
		}
	}

	/**
	 * Unknown breakpoints are ignored, and the argument is returned either way.
	 */
	public BreakPoint removeBreakPoint(BreakPoint bp) {
		try {
			// check if the breakpoint is in progress
			if(this.getPipeline(bp) != null) {
				// A holder that still has a pipeline is kept and given status 3 instead of being
				// removed.
				setStatus(bp, 3);
			}
			else
				_holders.remove(bp);
		} catch (BreakPointNotFoundException ex) {
		}
		
		return bp;
	}

	public void removeBreakPoints(List<BreakPoint> breakPoints) {
		for(BreakPoint bpi : breakPoints)
			this.removeBreakPoint(bpi);
	}

	public void removeAllBreakPoints() {
		// Keys are collected first and removed after the loop, because removing from a HashMap
		// while iterating its key set throws ConcurrentModificationException.
		Iterator<BreakPoint> iter = _holders.keySet().iterator();
		List<BreakPoint> listOfKeysToRemove = new ArrayList<BreakPoint>();

		while(iter.hasNext()) {
			BreakPoint bp = iter.next();
			BreakPointHolder holder = _holders.get(bp);

			if(holder != null && holder.getPipeline() == null) {
				listOfKeysToRemove.add(bp);
			} else if(holder != null) {
				holder.setStatus(3);
			}
		}

		// now let's clean up the holders map
		for(BreakPoint bp : listOfKeysToRemove) {
			_holders.remove(bp);
		}
	}

	/**
	 * Flow states and the traversal fields are not cleared here.
	 */
	public void close() {
		if(_holders != null)
			_holders.clear();

		if(_callStack != null)
			_callStack.clear();
	}

	/**
	 * The flag is ignored.
	 */
	public void close(boolean flag) {
		this.close();
	}

    public BreakPointStack getCallStack() {
        return this._callStack;
    }

    public void push(BreakPoint bp) {
        _callStack.push(bp);
    }

    public BreakPoint pop() {
		if(!_callStack.isEmpty()) { 
			// Clearing the popped breakpoint's pipeline lets the next removeBreakPoint or
			// removeAllBreakPoints drop a status-3 holder.
			BreakPoint bp = _callStack.pop();
			
			if(bp != null) {
				BreakPointHolder holder = this._holders.get(bp);

				if(holder != null)
					holder.setPipeline(null);

				return bp;
			}
		}
		
		return null;
    }

    public boolean isInMap() {
		// Reports the map flag of the breakpoint on top of the stack, and false when the stack is
		// empty.
		if(!_callStack.isEmpty()) {
			BreakPoint bp = _callStack.peek();
			return bp.isMap();
		}
		
		return false;
    }

	// traversal state
	public FlowElement getCurrentFlowElement() {
		return _flowElement;
	}

	public void setCurrentFlowElement(FlowElement fe) {
		_flowElement = fe;
	}

	public long getCurrentLifecycleHandlerID() {
		return _lifeCycleHandlerID;
	}

	public void setCurrentLifecycleHandlerID(long id) {
		_lifeCycleHandlerID = id;
	}

	public FlowState getFlowState(String stackId) {
		return _flowStates.get(stackId);
	}

	public void insertFlowState(String stackId, FlowState state) {
		_flowStates.put(stackId, state);
	}

	public FlowState removeFlowState(String stackId) {
		return _flowStates.remove(stackId);
	}
}
