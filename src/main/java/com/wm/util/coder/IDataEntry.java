package com.wm.util.coder;

/**
 * One key/value entry of an IData as a coder reads it from the stream; the
 * decoder reuses one instance for all the entries of an IData.
 */
class IDataEntry
{
	/**
	 * One instance is overwritten for each entry read, so take key and value out before the next
	 * read.
	 */
	private String key;
	private Object value;

	IDataEntry()
	{
	}

	String getKey()
	{
		return key;
	}

	void setKey(String key)
	{
		this.key = key;
	}

	Object getValue()
	{
		return value;
	}

	void setValue(Object value)
	{
		this.value = value;
	}
}
