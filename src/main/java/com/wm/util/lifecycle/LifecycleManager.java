/*
 * Holds process-wide switches for thread lifecycle handling, read once from system properties when
 * the class loads, plus a shared daemon Timer for timeouts. Callers get the handler for the
 * current thread, which is the thread itself when it implements LifecycleHandler and otherwise a
 * handler whose methods do nothing, and listener registration goes through that handler.
 */
package com.wm.util.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LifecycleManager {
	/**
	 * By default lifecycle and timeout support are on and thread interruption is off; property
	 * changes made after class loading are not seen.
	 */
	private static boolean isLifecycleSupported = Boolean.valueOf(System.getProperty("watt.server.threadKill.enabled", "true")).booleanValue();
	private static boolean isTimeoutSupported = Boolean.valueOf(System.getProperty("watt.server.threadKill.timeout.enabled", "true")).booleanValue();
	private static boolean isinterruptThreadEnabled = Boolean.valueOf(System.getProperty("watt.server.threadKill.interruptThread.enabled", "false")).booleanValue();
	private static Timer lifecycleTimer = null;
	static {
		// The timer is created at load only when both lifecycle and timeout support are on.
		if (isTimeoutSupported && isLifecycleSupported) {
			lifecycleTimer = new Timer(true); // create daemon timer
		}
	}

	// methods
	public static void close() {
		if (lifecycleTimer != null) {
			// Cancelling discards any scheduled tasks, and nulling the field lets getTimer build a
			// fresh daemon timer on its next call.
			lifecycleTimer.cancel();
			lifecycleTimer = null;
		}
	}

	public static Timer getTimer() {
		if (lifecycleTimer == null && isTimeoutSupported() && isLifecycleSupported()) {
			// create daemon timer
			lifecycleTimer = new Timer(true);
		}
		return lifecycleTimer;
	}

	public static boolean isTimeoutSupported() {
		// Timeouts count as supported only while lifecycle support is also on.
		return(isTimeoutSupported && isLifecycleSupported);
	}

	public static boolean isLifecycleSupported() {
		return (isLifecycleSupported);
	}

	public static boolean isInterruptThreadEnabled() {
		return (isinterruptThreadEnabled);
	}

	public static LifecycleHandler getLifecycleHandler() {
		if (isLifecycleSupported && Thread.currentThread() instanceof LifecycleHandler) {
			return (LifecycleHandler)Thread.currentThread();
		}
		// A new no-op handler is built on every call, so listeners registered from a thread that
		// is not a LifecycleHandler are dropped and unregistering them returns false; the inner
		// class needs an enclosing LifecycleManager instance.
		return (new LifecycleManager().new NullLifecycleHandler());
	}

	public static void registerLifecycleListener(LifecycleListener listener) {
		getLifecycleHandler().addListener(listener);
	}

	public static boolean unregisterLifecycleListener(LifecycleListener listener) {
		return(getLifecycleHandler().removeListener(listener));
	}

	private class NullLifecycleHandler implements LifecycleHandler {
		public void initLifecycle() {
		}

		public String getStatus() {
			return "";
		}

		public String getServiceName() {
			return "";
		}

		public void processEvent(LifecycleEvent e) {
		}

		public void addListener(LifecycleListener listener) {}

		public boolean removeListener(LifecycleListener listener) {
			return(false);
		}

		public List<LifecycleListener> getListeners() {
			return(new ArrayList<LifecycleListener>());
		}

		public boolean isKilled() {
			return(false);
		}

		public boolean canKill() {
			return(false);
		}

		public boolean isCancelled() {
			return(false);
		}

		public boolean canCancel() {
			return(false);
		}

		public void clear() {
			return;
		}

		public void setStartTime() {
			return;
		}
		
		public String getStartTime() {
			return "";
		}

		public String getProtocol() {
			return "";
		}
	}
}
