package com.wm.util.event;

import com.wm.util.Cron;
import com.wm.util.CronJob;

/**
 * AsyncEventQueue implements an event queue which sends messages from one
 * high level queue to the subscribers asynchronously using a cron job.
 * @see EventQueue
 * @undocumented
 */

public class AsyncEventQueue extends EventQueue {

	final Cron cron;
	
	public AsyncEventQueue(Cron cron) {
		super();
		this.cron = cron;
	}
	
	/**
	 * send an event asynchronously to subscribers
	 * @param event event to send
	 */
	public void sendEvent(Event event)
	{
		// The subscriber enumeration is taken now but walked later on the cron thread, so changes
		// to the list before the job runs may show up during delivery.
		cron.scheduleTask(new CronJob("Event", new QueueMessenger(getSubscribers(), event), 0));
	}


}
