package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * Pairs a message type with an optional content Filter and an optional Universal Messaging filter
 * string.
 */
public class MessageTypeFilterPair implements IDataPortable, ValuesCodable {

	public MessageTypeFilterPair() {
	}

	public MessageTypeFilterPair(String messageType, Filter filter, String umFilter) {
		this.messageType = messageType;
		this.filter = filter;
		this.umFilter = umFilter;
	}

	public MessageTypeFilterPair(String messageType, Filter filter) {
		this.messageType = messageType;
		this.filter = filter;
		this.umFilter = null;
	}

	/**
	 * Return the message type associated with this object.
	 * 
	 * @return The message type.
	 */
	public String getMessageType() {
		return messageType;
	}

	/**
	 * Set the message type for this message.
	 * 
	 * @param messageType
	 *            Message type.
	 */
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * Return the Filter associated with this object.
	 * 
	 * @return The Filter object.
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Set the Filter for this message.
	 * 
	 * @param filter
	 *            Filter object.
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/**
	 * Return the Universal Messaging filter associated with this object.
	 * 
	 * @return The Universal Messaging Filter string.
	 */
	public String getUMFilter() {
		return umFilter;
	}

	/**
	 * Set the Universal Messaging Filter.
	 * 
	 * @param umFilter
	 *            String for a UM filter expression.
	 */
	public void setUMFilter(String umFilter) {
		this.umFilter = umFilter;
	}

	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		// type
		dc.insertAfter(KEY_MSG_TYPE, messageType);
		// filter
		String filterString = filter != null ? filter.getSource() : null;
		dc.insertAfter(KEY_FILTER, filterString);
		// UM filter
		if (umFilter != null && umFilter.length() > 0)
			dc.insertAfter(KEY_UM_FILTER, umFilter);
		dc.destroy();
		return data;
	}

	public void setFromData(IData data) {
		IDataCursor dc = data.getCursor();

		if (dc.first(KEY_MSG_TYPE))
			messageType = (String) dc.getValue();
		String filterString = null;
		if (dc.first(KEY_FILTER))
			filterString = (String) dc.getValue();

		// A Filter is always created, even from a null source, so after setFromData getFilter is
		// never null.
		filter = new Filter(filterString);

		if (dc.first(KEY_UM_FILTER)) {
			umFilter = (String) dc.getValue();
		}
		// process old providerFilter if umFilter is non-existant
		else if (dc.first("providerFilter")) {
			umFilter = (String) dc.getValue();
		}

		dc.destroy();
	}

	public Values getValues() {
		return Values.use(getAsData());
	}

	public void setValues(Values vals) {
		if (vals != null)
			setFromData(vals.getIData());
	}

	/*
	 * Fields
	 */
	protected String messageType;
	protected Filter filter;
	protected String umFilter;

	public static final String KEY_MSG_TYPE = "messageType";
	public static final String KEY_FILTER = "filter";
	public static final String KEY_UM_FILTER = "umFilter";
}
