package com.wm.util.lifecycle;

/**
 * Receives the events (timeout, kill, cancel) of the <code>LifecycleHandler</code> it is
 * registered with.
 */
public interface LifecycleListener {
}
