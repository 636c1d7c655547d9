package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.Base64;

/**
 * Maps byte[] to base64 text and decodes base64 text back to byte[].
 */
public class Base64Coder extends BaseTypeCoder implements ISimpleTypeCoder {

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
		// Strings and other objects are passed through unchanged, without base64 encoding; only
		// byte[] is encoded.
		if (data instanceof String) {
			return "\n" + (String)data + "\n";
		} else if (data instanceof byte[]) {
			byte[] enc = Base64.encode((byte[]) data);
			String s = new String(enc);
			return "\n" + s + "\n";
		} else {
			return "\n" + data.toString() + "\n";
		}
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
		// Trimming drops the newlines that encode wraps around the text.
		return Base64.decode(data.trim().getBytes());
	}

	/**
	 * Gets the Java class of Java object that this coder encodes from and
	 * decodes to.
	 * 
	 * @return The java class.
	 */
	public Class getJavaClass() {
		return byte[].class;
	}
}
