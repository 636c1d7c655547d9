package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

public class ByteCoder extends BaseTypeCoder implements ISimpleTypeCoder {

	/**
	 * Determines whether this coder codes for a simple data type.
	 * 
	 * @return true
	 */
	public boolean isSimpleTypeCoder() {
		return true;
	}

	/**
	 * Determines whether this coder codes for a complex data type. (List,
	 * Hashtable, IData, etc.)
	 * 
	 * @return false
	 */
	public boolean isComplexTypeCoder() {
		return false;
	}

	/**
	 * Converts the specified Java object into a SOAP compatible encoded string
	 * representation of the data.
	 * 
	 * This method is called as part of the encoding process.
	 * 
	 * @param data
	 *            The Java object to be converted into a string.
	 */
	public String encode(Object data) {
		return (data.toString());
	}

	/**
	 * Converts the specified SOAP encoded string representation of a datum into
	 * its Java object counterpart.
	 * 
	 * This method is called as part of the decoding process.
	 * 
	 * @param data
	 *            The SOAP encoded string representation of a datum to be
	 *            converted into an object.
	 */

	public Object decode(String data) {
		// Null or blank input decodes to null; text outside -128..127 throws
		// NumberFormatException.
		if (data != null) {
			data = data.trim();
			if (data.length() > 0) {
				return (new Byte(data));
			}
		}
		return (null);
	}

	/**
	 * Gets the Java class of Java object that this coder encodes from and
	 * decodes to.
	 * 
	 * @return The java class.
	 */
	public Class getJavaClass() {
		return Byte.class;
	}
}
