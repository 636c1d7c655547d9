package com.wm.msg;

import com.softwareag.g11n.util.iContext;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.util.LocalizedException;
import com.wm.util.Values;
import com.wm.util.resources.UtilExceptionBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * JoinCondition definition.
 * 
 */
public class JoinCondition implements ICondition {

	/**
	 * Creates a join condition.
	 */
	public JoinCondition() {
	}

	/**
	 * This constructor ignores all of its arguments and leaves every field at its default.
	 */
	private JoinCondition(int joinType, NSName service, String cName, String[] mesgTypes) {
	}

	/**
	 * Returns the type of this condition.
	 * 
	 * @return The string "join".
	 */
	public String getType() {
		return "join";
	}

	/**
	 * Returns the type of join.
	 * 
	 * @return AND(1), OR(3) or XOR(2)
	 */
	public int getJoinType() {
		return joinType;
	}

	/**
	 * Sets the type of join.
	 * 
	 * @param joinType
	 *            Type of join for these batch conditions. It can be one of the
	 *            following - AND(1), OR(3) or XOR(2). AND(1) - AND join type,
	 *            triggers the execution, if messages are received on all the specified
	 *            subscription entries XOR(2) - Exclusive OR join type, triggers the
	 *            execution, if a message comes from any one of the specified
	 *            subscription entries, but fails if a second message comes on another
	 *            subscription entry OR(3) - OR join type, triggers the execution if the
	 *            event comes from any one of the specified subscription entries.
	 * @exception LocalizedException
	 *                Thrown if the join type is not AND, OR or XOR.
	 */
	public void setJoinType(int joinType) throws Exception {
		// Accepts only 1, 2 or 3. Rejected values leave the current join type unchanged.
		if ((joinType != AND) && (joinType != OR) && (joinType != XOR))
			throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_JOIN_TYPE, "");
		this.joinType = joinType;
	}

	/**
	 * Returns the name of the condition
	 * 
	 * @return Name of the condition
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the condition
	 * 
	 * @param name
	 *            The name of the condition
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns a string array containing list of message-types of this condition
	 * 
	 * @return String array containing list of message types
	 */
	public String[] getDocumentArray() {
		String[] result;
		// Throws NullPointerException if no pairs were ever set, because the list starts as null.
		int size = this.mesgTypeFilterPairs.size();
		result = new String[size];
		MessageTypeFilterPair pair;
		for (int i = 0; i < size; i++) {
			pair = this.mesgTypeFilterPairs.get(i);
			result[i] = pair.getMessageType();
		}
		return result;
	}

	/**
	 * Returns a list of message types for this join condition
	 * 
	 * @return list of message type names.
	 */
	public List getMessageTypes() {
		return getSubscriptionEntries();
	}

	public List<String> getSubscriptionEntries() {

		// A new list is built on every call, so changing it does not affect the condition.
		List<String> l = new ArrayList<String>();

		Iterator<MessageTypeFilterPair> iter = this.mesgTypeFilterPairs.iterator();
		MessageTypeFilterPair pair;
		while (iter.hasNext()) {
			pair = iter.next();
			l.add(pair.getMessageType());
		}
		return l;
	}

	/***************************************************************************
	 * Evaluate an event to determine if it satisfies this condition.
	 * 
	 * @param mesg
	 *            The event to test.
	 * @return true if the event matches one of the message-type/filter pairs that this
	 *         condition is interested in receiving. If so, the event matches the
	 *         condition. Returns false otherwise.
	 **************************************************************************/
	public boolean isSatisfied(IMessage mesg) {
		return isSatisfied(mesg, null);
	}

	/***************************************************************************
	 * Evaluate an event to determine if it satisfies this condition.
	 * 
	 * @param mesg
	 *            The event to test.
	 * @param locale
	 *            The locale this method is called in
	 * @return true if the event matches one of the message-type/filter pairs that this
	 *         condition is interested in receiving. If so, the event matches the
	 *         condition. Returns false otherwise.
	 **************************************************************************/
	public boolean isSatisfied(IMessage mesg, java.util.Locale locale) {
		boolean result = false;
		// Only the first pair whose type equals the message type is checked, and its result is
		// final. For example, with pairs A(filter false) and A(no filter), a message of type A
		// returns false.
		Iterator<MessageTypeFilterPair> iter = this.mesgTypeFilterPairs.iterator();
		MessageTypeFilterPair pair;

		while (iter.hasNext()) {
			pair = iter.next();
			// A pair with a null message type throws NullPointerException here.
			if (pair.getMessageType().equals(mesg.getType())) {
				Filter filter = pair.getFilter();
				if (filter == null)
					result = true;
				else
					result = filter.selects(mesg, locale);

				break;
			}
		}

		return result;
	}

	/**
	 * Returns the Registered Service
	 * 
	 * @return Name of the service
	 */
	public NSName getServiceName() {
		return this.serviceName;
	}

	/**
	 * Sets the Name of the service to which this condition is related to.
	 * 
	 * @param name
	 *            Name of the service to be set on this condition.
	 */
	public void setServiceName(String name) {
		serviceName = NSName.create(name);
	}

	/**
	 * Returns the list of message type filter pairs for this condition
	 * 
	 * @return A list of com.wm.msg.MessageTypeFilterPair objects
	 */
	public List getMessageTypeFilterPairs() {
		return getSubscriptionEntryFilterPairs();
	}

	public List<MessageTypeFilterPair> getSubscriptionEntryFilterPairs() {
		// Returns the internal list itself, so callers that change it change this condition.
		return this.mesgTypeFilterPairs;
	}

	/**
	 * Sets the condition's message types and filters to the ones specified in the
	 * messageTypeFilterPairs List parameter, replacing the current list.
	 * 
	 * @param messageTypeFilterPairs
	 *            A List of com.wm.msg.MessageTypeFilterPair objects.
	 **************************************************************************/
	public void setMessageTypeFilterPairs(List messageTypeFilterPairs) {
		setSubscriptionEntryFilterPairs(messageTypeFilterPairs);
	}

	public void setSubscriptionEntryFilterPairs(List<MessageTypeFilterPair> messageTypeFilterPairs) {
		// Stores the caller's list by reference without copying it. updateReferences later calls
		// remove and add on it, so the list must be modifiable.
		this.mesgTypeFilterPairs = messageTypeFilterPairs;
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

		MessageTypeFilterPair mesgTypeFilterPair = null;
		for (int i = 0; i < this.mesgTypeFilterPairs.size(); i++) {
			mesgTypeFilterPair = this.mesgTypeFilterPairs.get(i);
			if (mesgTypeFilterPair != null) {
				// A pair is replaced rather than changed in place, keeping its filter and UM
				// filter, so other holders of the old pair still see the old type.
				if (oldName.equals(NSName.create(mesgTypeFilterPair.getMessageType()))) {
					String messageType = newName.toString();
					Filter filter = mesgTypeFilterPair.getFilter();
					String providerFilter = mesgTypeFilterPair.getUMFilter();
					mesgTypeFilterPair = new MessageTypeFilterPair(messageType, filter, providerFilter);
					// Removing and then inserting at index i keeps the list order and size
					// unchanged.
					this.mesgTypeFilterPairs.remove(i);
					this.mesgTypeFilterPairs.add(i, mesgTypeFilterPair);
				} else if (oldName.equals(this.serviceName)) {
					this.serviceName = newName;
				}
			} else if (oldName.equals(this.serviceName)) {
				this.serviceName = newName;
			}
		}
	}

	/**
	 * Get Values object from a condition
	 * 
	 * @return Values Values object that represents this join condition
	 */
	public Values getValues() {
		return Values.use(getAsData());
	}

	/**
	 * Set Values for a condition
	 * 
	 * @param vals
	 *            Values object that represents this join condition
	 */
	public void setValues(Values vals) {
		// Unlike DestinationFilterPair, a null Values throws here.
		setFromData(vals.getIData());
	}

	public void setFromData(IData data) {
		IDataCursor dc = data.getCursor();

		// A present pairs key replaces the whole list. A null array gives an empty list, and an
		// absent key keeps the current list.
		if (dc.first(KEY_MSG_TYPE_FILTER_PAIRS)) {
			this.mesgTypeFilterPairs = new ArrayList<MessageTypeFilterPair>();
			IData[] pairData = (IData[]) dc.getValue();
			if (pairData != null) {
				for (int i = 0; i < pairData.length; i++) {
					MessageTypeFilterPair pair = new MessageTypeFilterPair();
					pair.setFromData(pairData[i]);
					this.mesgTypeFilterPairs.add(pair);
				}
			}
		}
		if (dc.first(KEY_SERVICE_NAME))
			serviceName = NSName.create((String) dc.getValue());
		if (dc.first(KEY_CONDITION_NAME))
			name = (String) dc.getValue();
		if (dc.first(KEY_JOIN_TYPE)) {
			// The join type must be stored as an Integer. A null value throws
			// NullPointerException, and it bypasses the 1 to 3 check in setJoinType.
			Integer temp = (Integer) dc.getValue();
			this.joinType = temp.intValue();
		}
		dc.destroy();
	}

	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		// Throws NullPointerException if pairs were never set. A null entry in the list also
		// throws.
		IData[] pairData = new IData[this.mesgTypeFilterPairs.size()];
		MessageTypeFilterPair pair;
		for (int i = 0; i < mesgTypeFilterPairs.size(); i++) {
			pair = this.mesgTypeFilterPairs.get(i);
			pairData[i] = pair.getAsData();
		}
		dc.insertAfter(KEY_MSG_TYPE_FILTER_PAIRS, pairData);
		dc.insertAfter(KEY_SERVICE_NAME, this.serviceName != null ? this.serviceName.getFullName() : null);
		dc.insertAfter(KEY_CONDITION_NAME, name);
		Integer temp = new Integer(this.joinType);
		dc.insertAfter(KEY_JOIN_TYPE, temp);
		dc.destroy();
		return data;
	}

	@Override
	public iContext getIContextPolicy() {
		return new iContext();
	}

	// values for join type
	public static final int AND = 1;
	public static final int XOR = 2;
	public static final int OR = 3;

	protected int joinType;
	protected String name;
	protected NSName serviceName;
	protected List<MessageTypeFilterPair> mesgTypeFilterPairs;

	public static final String KEY_MSG_TYPE_FILTER_PAIRS = "messageTypeFilterPairs";
	public static final String KEY_SERVICE_NAME = "serviceName";
	public static final String KEY_CONDITION_NAME = "conditionName";
	public static final String KEY_JOIN_TYPE = "joinType";
	/**
	 * Defined but not read or written by this class.
	 */
	public static final String KEY_JOIN_TIMEOUT = "joinTimeout";

}
