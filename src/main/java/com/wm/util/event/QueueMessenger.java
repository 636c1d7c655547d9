package com.wm.util.event;

import java.util.Enumeration;

/**
 * QueueMessenger is a runnable class that pushes messages from an event queue
 * to subscribers.
 * @undocumented
 */
class QueueMessenger implements Runnable {
	
	Enumeration subscribers;
	Event event;
	
	public QueueMessenger(Enumeration subscribers, Event event)
	{
		this.subscribers = subscribers;
		this.event = event;
	}
	
	public void run()
	{
		// A null enumeration means no delivery at all.
		if (subscribers == null){
			return;
		}
		while(subscribers.hasMoreElements()) {
			EventSubscriber s = (EventSubscriber)subscribers.nextElement();
            if (s != null) {
			    // The boolean result is ignored, and a subscriber's exception ends delivery to the
			    // rest. Subscribers are called whether or not they are enabled.
			    s.processEvent(event);
            }
		}
	}
}
