package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.StringDT;

public class CharacterCoder extends BaseTypeCoder implements ISimpleTypeCoder {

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
		// The character is HTML-escaped, so characters such as '<' and '&' come out as entities.
		return StringDT.HTMLEncode(data.toString());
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
		// Only the first character is kept, so "ab" decodes to 'a'; empty input throws
		// StringIndexOutOfBoundsException.
		return new Character(data.charAt(0));
	}

	/**
	 * Gets the Java class of Java object that this coder encodes from and
	 * decodes to.
	 * 
	 * @return The java class.
	 */
	public Class getJavaClass() {
		return Character.class;
	}
}
