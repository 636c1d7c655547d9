package com.wm.util.lifecycle;

/**
 * Receives the events (timeout, kill, cancel) of the <code>LifecycleHandler</code> it is
 * registered with.
 */
public interface LifecycleListener {

	/**
	 * Called with each event of the handler.
	 * @param e the event
	 */
	public void update(LifecycleEvent e);
}
