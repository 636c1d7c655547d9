package com.wm.util.lifecycle;

/**
 * An object representing an asynchronous event to be processed by a 
 * <code>LifecycleHandler</code> object.
 */
public abstract class LifecycleEvent {
	// fields
	/**
	 * The identification type for a <code>LifecycleEvent</code> object that
	 * represents an interrupt event.
	 */
	public static final int INTERRUPT_EVENT = 1;
	/**
	 * The identification type for a <code>LifecycleEvent</code> object that
	 * represents an abort event.
	 */
	public static final int KILL_EVENT = 2;
	/**
	 * The identification type for a <code>LifecycleEvent</code> object that
	 * represents a timeout event.
	 */
	public static final int TIMEOUT_EVENT = 3;
	protected String message;

	// constructor
	protected LifecycleEvent(String message) {
		// The message is stored as given, null included. Subclasses fix the type by overriding
		// getEventType.
		this.message = message;
	}

	// methods
	/**
	 * Gets the type of the event. One of:
	 * <li> INTERRUPT_EVENT
	 * <li> KILL_EVENT
	 * <li> TIMEOUT_EVENT
	 * 
	 * @return The type of the event.
	 */
	public abstract int getEventType();

	/**
	 * Gets the message describing the event.
	 * 
	 * @return The message describing the event.
	 */
	public String getMessage() {
		return (message);
	}
}
