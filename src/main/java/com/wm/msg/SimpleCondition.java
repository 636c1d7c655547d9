package com.wm.msg;

import com.softwareag.g11n.util.iContext;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * SimpleCondition definition.
 * 
 */
public class SimpleCondition implements ICondition {

	@Override
	public boolean isSatisfied(IMessage msg) {
		return isSatisfied(msg, null);
	}

	@Override
	public boolean isSatisfied(IMessage msg, Locale locale) {
		// A null pair matches nothing. Otherwise the type must be equal, and the filter must
		// select the message when one is set.
		if (mesgTypeFilterPair != null) {
			//
			// A message is said to be satisfied by a Simple condition
			// if it matches all of the following elements:
			// 1. document type
			// 2. content filter, if one is set
			//

			return mesgTypeFilterPair.getFilter() != null ? mesgTypeFilterPair.getMessageType().equals(msg.getType())
					&& mesgTypeFilterPair.getFilter().selects(msg, locale) : mesgTypeFilterPair.getMessageType().equals(msg.getType());
		}
		return false;

	}

	public String getName() {
		return conditionName;
	}

	public void setName(String name) {
		this.conditionName = name;
	}

	/**
	 * Returns the type of this condition.
	 * 
	 * @return The string "simple".
	 */
	public String getType() {
		return "simple";
	}

	/**
	 * Resolves the service name for the given message. Currently always returns the
	 * configured service name.
	 * 
	 * @return The service name after the resolution.
	 * @param msg
	 *            The message for which the service name is resolved.
	 */
	public NSName resolveServiceName(IMessage msg) {
		return serviceName;
	}

	/**
	 * Returns a list of message types for this condition
	 * 
	 * @return list of message type names.
	 */
	public List getMessageTypes() {
		return getSubscriptionEntries();
	}

	public List<String> getSubscriptionEntries() {
		// Holds at most one entry because this condition holds at most one pair.
		List<String> l = new ArrayList<String>(1);

		if (mesgTypeFilterPair != null)
			l.add(mesgTypeFilterPair.getMessageType());

		return l;
	}

	/**
	 * Returns the Name of the Service
	 * 
	 * @return Name of the Service configured on this condition.
	 */
	public NSName getServiceName() {
		return this.serviceName;
	}

	/**
	 * Sets the Name of the service, to which this condition is related to.
	 * 
	 * @param name
	 *            Name of the service to be set on this condition.
	 */
	public void setServiceName(String name) {
		serviceName = NSName.create(name);
	}

	public List getMessageTypeFilterPairs() {
		return getSubscriptionEntryFilterPairs();
	}

	/**
	 * Returns a List of MessageTypeFilterPair objects.
	 * 
	 * @return A List of com.wm.msg.MessageTypeFilterPair objects
	 **************************************************************************/
	public List<MessageTypeFilterPair> getSubscriptionEntryFilterPairs() {
		// that is the maximum pairs a simple can contain
		List<MessageTypeFilterPair> l = new ArrayList<MessageTypeFilterPair>(1);

		if (mesgTypeFilterPair != null)
			l.add(mesgTypeFilterPair);

		return l;
	}

	/**
	 * Sets the condition's message type/filter pair to the first one in the
	 * newMessageTypeFilterPair List parameter.
	 * 
	 * @param newMessageTypeFilterPair
	 *            A List of com.wm.msg.MessageTypeFilterPair objects.
	 **************************************************************************/
	public void setMessageTypeFilterPairs(List newMessageTypeFilterPair) {
		setSubscriptionEntryFilterPairs(newMessageTypeFilterPair);
	}

	public void setSubscriptionEntryFilterPairs(List<MessageTypeFilterPair> newMessageTypeFilterPair) {
		// Only the first element is kept and the rest are ignored. An empty list throws
		// NoSuchElementException.
		Iterator<MessageTypeFilterPair> iter = newMessageTypeFilterPair.iterator();
		this.mesgTypeFilterPair = iter.next();
	}

	/**
	 * update if old references have changed with the new
	 * 
	 * @param oldName
	 *            the old reference name
	 * @param newName
	 *            the new name, which with which, the old one has changed
	 */
	public void updateReferences(NSName oldName, NSName newName) {
		String messageType;
		Filter filter;
		String providerFilter;

		if (this.mesgTypeFilterPair != null) {
			// A pair with a null message type throws here.
			if (oldName.equals(NSName.create(mesgTypeFilterPair.getMessageType()))) {
				messageType = newName.toString();
				filter = this.mesgTypeFilterPair.getFilter();
				providerFilter = this.mesgTypeFilterPair.getUMFilter();
				// The pair is replaced rather than changed, keeping its filter and UM filter, so
				// the service name is not checked in this branch.
				this.mesgTypeFilterPair = new MessageTypeFilterPair(messageType, filter, providerFilter);
			} else if (oldName.equals(this.serviceName)) {
				this.serviceName = newName;
			}
		} else if (oldName.equals(this.serviceName)) {
			this.serviceName = newName;
		}
	}

	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		// The pair is nested as a Values object, and the key is always present, with a null value
		// when there is no pair.
		if (mesgTypeFilterPair != null)
			dc.insertAfter(SimpleCondition.KEY_MSG_TYPE_FILTER_PAIR, mesgTypeFilterPair.getValues());
		else
			dc.insertAfter(SimpleCondition.KEY_MSG_TYPE_FILTER_PAIR, null);
		dc.insertAfter(SimpleCondition.KEY_SERVICE_NAME, serviceName == null ? null : serviceName.getFullName());
		dc.insertAfter(SimpleCondition.KEY_CONDITION_NAME, conditionName);
		dc.destroy();
		return data;
	}

	@Override
	public void setFromData(IData data) {
		IDataCursor dc = data.getCursor();
		// An explicit null under the key clears the pair. An absent key keeps the current pair.
		if (dc.first(KEY_MSG_TYPE_FILTER_PAIR)) {
			if (dc.getValue() != null) {
				mesgTypeFilterPair = new MessageTypeFilterPair();
				// The stored value must be an IData. The Values written by getAsData is passed as
				// one here.
				mesgTypeFilterPair.setFromData((IData) dc.getValue());
			} else
				mesgTypeFilterPair = null;
		}
		if (dc.first(KEY_SERVICE_NAME))
			serviceName = NSName.create((String) dc.getValue());
		if (dc.first(KEY_CONDITION_NAME))
			conditionName = (String) dc.getValue();
		dc.destroy();
	}

	public Values getValues() {
		return Values.use(getAsData());
	}

	public void setValues(Values vals) {
		// A null Values throws here, unlike in MessageTypeFilterPair.
		setFromData(vals.getIData());
	}

	public static final String KEY_MSG_TYPE_FILTER_PAIR = "messageTypeFilterPair";
	public static final String KEY_SERVICE_NAME = "serviceName";
	public static final String KEY_CONDITION_NAME = "conditionName";

	/**
	 * Data fields
	 * 
	 */
	protected String conditionName;
	protected MessageTypeFilterPair mesgTypeFilterPair;
	protected NSName serviceName;

	@Override
	public iContext getIContextPolicy() {
		return new iContext();
	}

}
