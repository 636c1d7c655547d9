/*
 * Holds one of four numeric lifecycle states for an entry and rejects only a change from dirty to
 * clean.
 */
package com.wm.driver.data.fs;

import com.wm.util.BasisRuntimeException;

final class InfoState 
{
	static final int NEW = 0;
	static final int CLEAN = 1;
	static final int DIRTY = 2;
	static final int LOGGED = 3;

	/**
	 * A new instance starts CLEAN, not NEW.
	 */
	int state = CLEAN;

	public InfoState() {}

	public int get()
	{
		return state;
	}

	/**
	 * Only DIRTY to CLEAN throws a BasisRuntimeException, and it names both states; every other
	 * change is accepted, including a change to an unknown number.
	 */
	public void change(int newstate)
	{
		switch(newstate)
		{
		case CLEAN:
			if (this.state == DIRTY) illegal(newstate);
			break;
		}
		state = newstate;
	}

	public boolean matches(int match)
	{
		return match == state;
	}

	/**
	 * Assigns the state without the transition check that change applies.
	 */
	public void set(int newstate)
	{
		state = newstate;
	}

	private void illegal(int newstate) {
		throw new BasisRuntimeException("BAF.0001.0076", "com.wm.driver.data.fs.resources.FSDataExcpMsgs", new String[] { n(state), n(newstate) });
	}

	private String n(int state)
	{
		switch(state)
		{
		case NEW: return "new";
		case CLEAN: return "clean";
		case DIRTY: return "dirty";
		case LOGGED: return "logged";
		default: return "<unknown>";
		}
	}

	/**
	 * Gives a one-letter form for compact dumps, such as "D" for DIRTY.
	 */
	public String toString()
	{
		switch(state)
		{
		case NEW: return "N";
		case CLEAN: return "C";
		case DIRTY: return "D";
		case LOGGED: return "L";
		default: return "?";
		}
	}
}
