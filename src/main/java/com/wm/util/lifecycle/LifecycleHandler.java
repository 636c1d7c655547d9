package com.wm.util.lifecycle;

import java.util.List;

/**
 * The lifecycle of a unit of work (usually the thread that runs it): its state, the
 * listeners told of its events, and whether it may be killed or cancelled.
 * <code>LifecycleManager.getLifecycleHandler()</code> returns the current thread when it
 * implements this interface.
 */
public interface LifecycleHandler {

	/** Resets the lifecycle before a new unit of work starts. */
	public void initLifecycle();

	public String getStatus();

	public String getServiceName();

	/** Hands an event to the listeners. */
	public void processEvent(LifecycleEvent e);

	public void addListener(LifecycleListener listener);

	public boolean removeListener(LifecycleListener listener);

	public List<LifecycleListener> getListeners();

	public boolean isKilled();

	public boolean canKill();

	public boolean isCancelled();

	public boolean canCancel();

	/** Drops the listeners and the state of the finished unit of work. */
	public void clear();

	public void setStartTime();

	public String getStartTime();

	public String getProtocol();
}
