package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;

/**
 * Holds one attribute/value pair, stored in IData under the keys "key" and "val".
 */
public class Header implements IDataPortable {

	public Header() {
	}

	public Header(String attribute, String value) {
		this.attribute = attribute;
		this.value = value;
	}

	/**
	 * Return the attribute associated with the current property.
	 * 
	 * @return The attribute associated with the current Property.
	 */
	public String getAttribute() {
		return this.attribute;
	}

	/**
	 * Return the value associated with the current Property.
	 * 
	 * @return The value associated with the current Property.
	 */
	public String getValue() {
		return this.value;
	}

	public IData getAsData() {
		Object[][] o = {{KEY_KEY, attribute}, {KEY_VALUE, value}};
		return IDataFactory.create(o);
	}

	public void setFromData(IData data) {
		IDataCursor data_c = data.getCursor();
		// Both fields are overwritten on every call, so an absent key sets the field to whatever
		// IDataUtil.getString returns for a missing entry.
		attribute = IDataUtil.getString(data_c, KEY_KEY);
		value = IDataUtil.getString(data_c, KEY_VALUE);
	}

	/*
	 * Fields
	 */
	protected String attribute;
	protected String value;

	/**
	 * These keys are public and non-final, so any code can reassign them and change the key names
	 * used by every Header.
	 */
	public static String KEY_KEY = "key";
	public static String KEY_VALUE = "val";
}
