package com.wm.util.event;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

/**
 * <code>EventSubscriber</code> is an abstract class that is the 
 * generic superclass for all event subscribers.
 * @undocumented
 * 
 */

public abstract class EventSubscriber implements IDataCodable {

	private static final int NOID = -1;

	private int id = NOID;
	private boolean enabled;
	private boolean persist = true;

	/**
	 *	Create an enabled subscriber
	 */
	public EventSubscriber() {
		this(true);
	}

	/**
	 *	Create a subscriber with the given enabled state
	 * @param  enabledState   the initial enabled state
	 */
	public EventSubscriber(boolean enabledState) {
		enabled = enabledState;
	}

	/**
	 * Method to process an event received by the subscriber.
	 * @param  event event to process
	 */
	public abstract boolean processEvent(Event event);

	/**
	 * Set the ID of the Subscriber
	 * @param  id id 
	 */
	public void setID(int id) {
		this.id = id;
	}

	/**
	 * Get the ID of the subscriber
	 * @return  returns the ID of the subscriber
	 */
	public int getID() {
		return id;
	}

	/**
	 * Check the enabled state of the subscriber.
	 * @return true iff subscriber is enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Enable the state of the subscriber
	 * @param  e enabled state of subscriber
	 */
	public void enable(boolean e) {
		enabled = e;
	}

	/**
	 * Set the persistence of the event subscriber.  Only persistent
	 * subscribers are included when the event queue is encoded.
	 * By default subscribers are persistent.
	 * @param persistent state to set
	 */
	public void setPersist(boolean persistent) {
		persist = persistent;
	}

	/**
	 * Get the persistence of the subscriber.
	 * @return true iff subscriber is persistent
	 */
	public boolean getPersist() {
		return persist;
	}

	/**
	 * Set the subscriber as an iData
	 * @param idata iData of the given object to load
	 * @see com.wm.util.coder.IDataCodable
	 */
	public void setIData(IData idata) {
		IDataCursor idhc = idata.getCursor();
		// A missing "gID" loads as 0, not the NOID value of -1 used for new subscribers.
		id = idhc.first("gID") ? ((Integer)idhc.getValue()).intValue() : 0;
		// Only the exact string "true" enables; a missing key or any other value loads as
		// disabled.
		enabled = idhc.first("Enabled") && ((String)idhc.getValue()).equals("true");
		idhc.destroy();
	}

	/**
	 * Get the subscriber as an iData
	 * @return the subscriber as an iData
	 * @see com.wm.util.coder.IDataCodable
	 */
	public IData getIData() {
		IData	idata = IDataFactory.create();
		IDataCursor idc = idata.getCursor();
		// Persist is not encoded, so a reloaded subscriber is persistent by default.
		idc.insertAfter("gID", id);
		idc.insertAfter("Enabled", isEnabled() ? "true" : "false");
		idc.destroy();
		return idata;
	}
}
