/*
 * Wraps a java.util.Stack of breakpoints for the session's call stack; pop and peek throw
 * EmptyStackException when it is empty, so the session checks isEmpty first.
 */
package com.wm.app.b2b.server.debugger;

import java.io.Serializable;
import java.util.Stack;

public class BreakPointStack implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    
	private Stack<BreakPoint> _stack = new Stack<BreakPoint>();
	
	public void push(BreakPoint bp) {
		_stack.push(bp);
	}
	
	public BreakPoint pop() {
		return _stack.pop();
	}

	public BreakPoint peek() {
		return _stack.peek();
	}

	public void clear() {
		_stack.clear();
	}

	public boolean isEmpty() {
		return _stack.isEmpty();
	}

	public int size() {
		return _stack.size();
	}

	public Object clone() {
		BreakPointStack clone = new BreakPointStack();
		// The copied Stack shares its BreakPoint objects with the original.
		clone._stack = (Stack<BreakPoint>)_stack.clone();

		return clone;
	}

	/**
	 * Returns the live stack, so changes made through it affect this object.
	 */
	public Stack<BreakPoint> getStack() {
		return _stack;
	}
}
