package com.wm.util.lifecycle;

import java.util.List;

/**
 * The lifecycle of a unit of work (usually the thread that runs it): its state, the
 * listeners told of its events, and whether it was killed.
 * <code>LifecycleManager.getLifecycleHandler()</code> returns the current thread when it
 * implements this interface.
 */
public interface LifecycleHandler {

	/** Resets the lifecycle before a new unit of work starts. */
	public void initLifecycle();

	/** Hands an event to the listeners. */
	public void processEvent(LifecycleEvent e);

	/**
	 * Listeners added here are the ones processEvent hands events to.
	 */
	public void addListener(LifecycleListener listener);

	public boolean removeListener(LifecycleListener listener);

	public List<LifecycleListener> getListeners();

	public boolean isKilled();

	/** Drops the listeners and the state of the finished unit of work. */
	public void clear();
}
