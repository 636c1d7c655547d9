package com.wm.util.lifecycle;

/**
 * A <code>LifecycleTimeoutEvent</code> is a LifecycleEvent that indicates
 * the execution time for the thread exceeded the allowed time.
 */
public class LifecycleTimeoutEvent extends LifecycleEvent {
	// fields
	private int listenerCount;
	private String nodeVerboseName;
	private boolean isGenerateExit;

	// constructors
	public LifecycleTimeoutEvent(String message, int listenerCount, String nodeVerboseName, boolean isGenerateExit) {
		super(message);
		// All values are kept as passed. listenerCount is a count taken by the caller and is not
		// refreshed from the handler.
		this.listenerCount = listenerCount;
		this.nodeVerboseName = nodeVerboseName;
		this.isGenerateExit = isGenerateExit;
	}

	// methods
	/**
	 * Gets the verbose name of the node associated with the thread running 
	 * the node that the event was raised against. 
	 * 
	 * @return The verbose name of the node associated with the
	 * 		thread running the node.
	 */
	public String getNodeVerboseName() {
		return(nodeVerboseName);
	}

	/**
	 * Gets the event type of this event. The type of this event is 
	 * <code>LifecycleEvent.TIMEOUT_EVENT</code>.
	 * 
	 * @return The event type of this event.
	 * @see LifecycleEvent#TIMEOUT_EVENT
	 */
	public int getEventType() {
		// Always TIMEOUT_EVENT (3) for this class.
		return(LifecycleEvent.TIMEOUT_EVENT);
	}
	
	/**
	 * Gets the number of listeners that should be notified about this 
	 * event.
	 * 
	 * @return The number of listeners to be notified.
	 */
	public int getListenerCount() {
		return(listenerCount);
	}

	/**
	 * Indicates whether the timeout should generate an exit.
	 * 
	 * @return <code>true</code> if the timeout process should generate an
	 * exit; <code>false</code> otherwise.
	 */
	public boolean isGenerateExit() {
		return(this.isGenerateExit);
	}
}
