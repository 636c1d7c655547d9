package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.math.BigInteger;

public class BigIntegerCoder extends BaseTypeCoder implements ISimpleTypeCoder {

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
		// Null or blank input decodes to null; a decimal point or any non-digit text throws
		// NumberFormatException.
		if (data != null) {
			data = data.trim();
			if (data.length() > 0) {
				return (new BigInteger(data));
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
		return BigInteger.class;
	}

	/**
	 * Test method exercises the coder functions.
	 * 
	 * @param args
	 *            The argument strings
	 */
	public static void main(String[] args) {
		BigIntegerCoder coder = new BigIntegerCoder();
		String[] tests = { "123", "234", "987654", "-56565", "1234567890",
				"12345678901234567890", "123456789012345678901234567890" };
		for (int i = 0; i < tests.length; i++) {
			try {
				BigInteger f = (BigInteger) coder.decode(tests[i]);
				String en = coder.encode(f);
				System.out.println(tests[i] + "\t decodes to:   " + f.toString() + " encodes to " + en);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
