/*
 * Callback contract through which Trace hands each message passing a listener's category/level
 * filter to a sink.
 */
package com.wm.app.repov4.log;

public interface TraceListener
{

	/**
	 * Called with the dispatching Trace and the unformatted message object, possibly concurrently
	 * from several threads.
	 */
	public abstract void trace(Trace trace, Object obj);

}
