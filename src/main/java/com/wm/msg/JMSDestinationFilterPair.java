package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;

/**
 * Destination and selector pair for JMS, extended with a destination type and durable subscriber
 * settings that apply only to topics.
 */
public class JMSDestinationFilterPair implements IDataPortable {

	public JMSDestinationFilterPair() {
	}

	public JMSDestinationFilterPair(IData data) {
		setFromData(data);
	}

	/**
	 * Get the name of the destination where messages will be received from.
	 * 
	 * @return The name of the destination
	 */
	public String getDestinationName() {
		return destinationName;
	}

	/**
	 * Set the name of the destination where messages will be received from.
	 * 
	 * @param destinationName
	 *            The name of the destination
	 */
	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	/**
	 * Set the String containing message header value criteria to restrict the messages
	 * received from the destination.
	 * 
	 * @param messageSelector
	 *            The String containing message header value criteria
	 */
	public void setMesageSelector(String messageSelector) {
		this.messageSelector = messageSelector;
	}

	/**
	 * Get the String containing message header value criteria to restrict the messages
	 * received from the destination.
	 * 
	 * @return The String containing message header value criteria used to restrict
	 *         messages.
	 */
	public String getMesageSelector() {
		return this.messageSelector;
	}

	/**
	 * Set the durable subscriber name. This value is only applicable when the
	 * destinationType is set to DESTINATION_TYPE_TOPIC. This parameter specifies the name
	 * of the durable consumer used by the broker to retrieve messages stored for this
	 * consumer. Messages are retained on the broker by a durable consumer even if no
	 * consumer application is running. The default is no durable subscriber, for
	 * non-durable subscribers.
	 * 
	 * @param name
	 *            The durable subscriber name
	 */
	public void setDurableSubscriberName(String name) {
		this.durableSubscriberName = name;
	}

	/**
	 * Get the durable subscriber name. This value is only applicable when the
	 * destinationType is set to DESTINATION_TYPE_TOPIC. This parameter specifies the name
	 * of the durable consumer used by the broker to retrieve messages stored for this
	 * consumer. Messages are retained on the broker by a durable consumer even if no
	 * consumer application is running. The default is no durable subscriber, for
	 * non-durable subscribers.
	 * 
	 * @return The durable subscriber name
	 */
	public String getDurableSubscriberName() {
		return durableSubscriberName;
	}

	/**
	 * Set the type of destination. Must be either DESTINATION_TYPE_QUEUE or
	 * DESTINATION_TYPE_TOPIC.
	 * 
	 * @param type
	 *            The type of destination
	 */
	public void setDestinationType(int type) {
		destinationType = type;
	}

	/**
	 * Get the type of destination. Will be either DESTINATION_TYPE_QUEUE or
	 * DESTINATION_TYPE_TOPIC.
	 * 
	 * @return The type of destination
	 */
	public int getDestinationType() {
		return destinationType;
	}

	/**
	 * Set the value indicating whether or not messages published by the connections
	 * associated with the same destination name should not be delivered. This parameter
	 * is used only when destination type is set to DESTINATION_TYPE_TOPIC.
	 * 
	 * @param value
	 *            true if messages published by the connections associated with the same
	 *            destination name should not be delivered; false, otherwise
	 */
	public void setDurableSubscriberNoLocal(boolean value) {
		this.durableSubscriberNoLocal = value;
	}

	/**
	 * Get the value indicating whether or not messages published by the connections
	 * associated with the same destination name should not be delivered. This parameter
	 * is used only when destination type is set to DESTINATION_TYPE_TOPIC.
	 * 
	 * @return true if messages published by the connections associated with the same
	 *         destination name should not be delivered; false, otherwise
	 */
	public boolean getDurableSubscriberNoLocal() {
		return durableSubscriberNoLocal;
	}

	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		dc.insertAfter(KEY_DESTINATION, destinationName);
		dc.insertAfter(KEY_MSG_SELECTOR, messageSelector);
		dc.insertAfter(KEY_DESTINATION_TYPE, destinationType);
		// The durable subscriber keys are written only for non-queue types, so any value other
		// than 0, not just TOPIC, includes them.
		if (destinationType != DESTINATION_TYPE_QUEUE) {
			dc.insertAfter(KEY_DURABLE_SUBSCRIBER_NAME, durableSubscriberName);
			dc.insertAfter(KEY_DURABLE_SUBSCRIBER_NOLOCAL, durableSubscriberNoLocal);
		}
		dc.destroy();
		return data;
	}

	/**
	 * Destination, selector and subscriber name merge, keeping current values when the key is
	 * absent, but the type and noLocal flag are always reset and default to QUEUE and false.
	 */
	public void setFromData(IData data) {
		IDataCursor dc = data.getCursor();
		if (dc.first(KEY_DESTINATION))
			destinationName = (String) dc.getValue();
		if (dc.first(KEY_MSG_SELECTOR))
			messageSelector = (String) dc.getValue();
		if (dc.first(KEY_DURABLE_SUBSCRIBER_NAME))
			durableSubscriberName = (String) dc.getValue();
		// This reads the destination type after the durable subscriber name, so a stored name is
		// restored even when the type is QUEUE.
		destinationType = IDataUtil.getInt(dc, KEY_DESTINATION_TYPE, DESTINATION_TYPE_QUEUE);
		durableSubscriberNoLocal = IDataUtil.getBoolean(dc, KEY_DURABLE_SUBSCRIBER_NOLOCAL, false);
		dc.destroy();
	}

	protected String destinationName;
	protected String messageSelector;
	protected int destinationType;
	protected String durableSubscriberName;
	protected boolean durableSubscriberNoLocal = false;

	public static final String KEY_DESTINATION = "destination";
	public static final String KEY_MSG_SELECTOR = "messageSelector";
	public static final String KEY_DESTINATION_TYPE = "destinationType";
	public static final String KEY_DURABLE_SUBSCRIBER_NAME = "durableSubscriberName";
	public static final String KEY_DURABLE_SUBSCRIBER_NOLOCAL = "durableSubscriberNoLocal";

	// values for the destination type
	public static final int DESTINATION_TYPE_QUEUE = 0;
	public static final int DESTINATION_TYPE_TOPIC = 1;

	/**
	 * Copies the object by converting it to IData and back. The String fields are shared, and the
	 * copy is separate from the original only after the object has gone through that conversion.
	 */
	public JMSDestinationFilterPair deepClone() {
		return new JMSDestinationFilterPair(getAsData());
	}
}
