package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * Holds a destination name and an optional message selector, and converts to and from IData under
 * the "destination" and "messageSelector" keys.
 */
public class DestinationFilterPair implements IDataPortable, ValuesCodable {

	public DestinationFilterPair() {
	}

	public DestinationFilterPair(String destinationName, String messageSelector) {
		this.destinationName = destinationName;
		this.messageSelector = messageSelector;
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

	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		// Both keys are always written, even when the field is null, so a round trip through
		// setFromData restores a null value as null.
		dc.insertAfter(KEY_DESTINATION, destinationName);
		dc.insertAfter(KEY_MSG_SELECTOR, messageSelector);
		dc.destroy();
		return data;
	}

	public void setFromData(IData data) {
		IDataCursor dc = data.getCursor();
		// A missing key leaves the field unchanged rather than clearing it, so setFromData merges
		// data into the current state.
		if (dc.first(KEY_DESTINATION))
			destinationName = (String) dc.getValue();
		if (dc.first(KEY_MSG_SELECTOR))
			messageSelector = (String) dc.getValue();
		dc.destroy();
	}

	public Values getValues() {
		return Values.use(getAsData());
	}

	public void setValues(Values vals) {
		// A null Values is ignored and leaves the object unchanged.
		if (vals != null)
			setFromData(vals.getIData());
	}

	protected String destinationName;
	protected String messageSelector;

	public static final String KEY_DESTINATION = "destination";
	public static final String KEY_MSG_SELECTOR = "messageSelector";
}
