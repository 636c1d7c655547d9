package com.wm.util.event;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * EventQueue is a message queue that passes messages to all subscribers.
 * @undocumented
 */

public abstract class EventQueue implements IDataCodable {

	Vector subscribers = new Vector();
	int numSubscribers = 0;
	
	/**
	 * send an event object to subscribers
	 * @param event event to send
	 */
	public abstract void sendEvent(Event event);
	
	/**
	 * subscribe a subscriber to event queue
	 * @param subscriber the subscriber to subscribe
	 */
	public void subscribe(EventSubscriber subscriber)
	{
		// Duplicates are ignored, so the count only grows for a subscriber not already listed.
		if(!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
			numSubscribers++;
		}

	}
	
	/**
	 * unsubscribe a subscriber from event queue
	 * @param subID id of the subscriber to remove
	 */
	public void unsubscribe(int subID) {
		EventSubscriber es = getByID(subID);
		if (es != null) {
			unsubscribe(es);
		}
	}
	
	/**
	 * unsubscribe a subscriber to event queue
	 * @param subscriber the subscriber to unsubscribe
	 */
	public void unsubscribe(EventSubscriber subscriber) {
		if(subscribers.contains(subscriber)) {
			subscribers.remove(subscriber);
			numSubscribers--;
			// Keeps the count from going below zero.
			if (numSubscribers < 0) {
				numSubscribers = 0;
			}
		}
	}
	
	/**
	 * enable a subscriber from this event queue
	 * @param subID subscriber id to enable
	 * @param enable value to set
	 */
	public void enableSubscriber(int subID, boolean enable) {
		EventSubscriber es = getByID(subID);
		if (es != null) {
			es.enable(enable);
		}
	}
	
	/**
	 * Get the event subscriber by subscriber id.
	 * @param subID subscriber id to get
	 * @return	subscriber, null if none
	 */
	public EventSubscriber getByID(int subID)
	{
		EventSubscriber es;
		// Linear scan by ID; with several subscribers sharing an ID, the first one added wins.
		Enumeration e = getSubscribers();
		while(e.hasMoreElements())
		{
			es = (EventSubscriber)e.nextElement();
			if(es.getID() == subID) {
				return es;
			}
		}
		return null;
	}
	
	/**
	 * get the enumeration of all the subscribers 
	 * @return  enumeration of all subscribers.
	 */
	public Enumeration getSubscribers()
	{
		return subscribers.elements();
	}

	/**
	 * Gets the number of subscribers.
	 * @return	the number of subscribers
	 */
	public int getSubscriberCount()
	{
		// This is a separate counter, not subscribers.size(), and can differ from it after
		// setIData.
		return numSubscribers;
	}

	/**
	 * set the iData back into event queue
	 * @param idata iData to load into object
	 * @see com.wm.util.coder.IDataCodable
	 */
	public void setIData(IData idata) {
		IDataCursor idhc = idata.getCursor();
		// A missing "subscribers" key leaves the list null, so later subscribe or getSubscribers
		// calls throw.
		subscribers = idhc.first("subscribers") ? (Vector)idhc.getValue() : null;
		numSubscribers = idhc.first("numSubscribers") ? ((Integer)idhc.getValue()).intValue() : 0;
		idhc.destroy();
	}
	
	/**
	 * get the Event queue as an iData
	 * @return iData from the current event queue
	 * @see com.wm.util.coder.IDataCodable
	 */
	public IData getIData() {
		IData idata = IDataFactory.create();
		IDataCursor idc = idata.getCursor();
		List subs = new Vector(subscribers.size());
		int count = numSubscribers;
		// Locks the vector so subscribe and unsubscribe, which lock the same Vector, cannot change
		// it during the copy.
		synchronized (subscribers) {
			Enumeration e;
			EventSubscriber es;
			for (e=subscribers.elements(); e.hasMoreElements(); ) {
				es = (EventSubscriber)e.nextElement();
				// The saved count leaves out every non-persistent subscriber.
				if (!es.getPersist()) {
					// decrement the saved count, but don't add this
					// subscriber to the list being saved.
					count--;
				} else {
					subs.add(es);
				}
			}
		}
		idc.insertAfter("subscribers", subs);
		idc.insertAfter("numSubscribers", new Integer(count));
		idc.destroy();
		return idata;
	}
}
