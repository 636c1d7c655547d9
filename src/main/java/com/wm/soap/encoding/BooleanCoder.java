package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

public class BooleanCoder extends BaseTypeCoder implements ISimpleTypeCoder {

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
		// Null input throws; only surrounding whitespace is removed before matching.
		data = data.trim();
		// "1" is true; any other text goes to new Boolean(String), which is true only for "true"
		// in any case, so "0", "" and "123" are false.
		if (data.equals("1")) {
			return (new Boolean(true)); // 1 == true in SOAP
		} else {
			return (new Boolean(data));
		}
	}

	/**
	 * Gets the Java class of Java object that this coder encodes from and
	 * decodes to.
	 * 
	 * @return The java class.
	 */
	public Class getJavaClass() {
		return Boolean.class;
	}

	/**
	 * Test method exercises the coder functions.
	 * 
	 * @param args
	 *            The argument strings
	 */
	public static void main(String[] args) {
		BooleanCoder coder = new BooleanCoder();
		String[] tests = { "true", "false", "1", "0", "", "crap", "TRUE",
				"FALSE", "tRuE", "fAlSe", "123", "00000", "   true  ", "  \t  \n true \t \n" };
		for (int i = 0; i < tests.length; i++) {
			try {
				Object o = coder.decode(tests[i]);
				String en = coder.encode(o);
				System.out.println(tests[i] + "  decodes to " + o.toString() + "  encodes to " + en);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
