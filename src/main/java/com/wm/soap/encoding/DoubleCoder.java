package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

public class DoubleCoder extends BaseTypeCoder implements ISimpleTypeCoder {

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
		if (data instanceof Double) {
			double f = ((Double) data).doubleValue();
			// Infinities use the XML Schema spellings INF and -INF; NaN already prints as "NaN"
			// through toString.
			if (f == Double.POSITIVE_INFINITY) {
				return ("INF");
			} else if (f == Double.NEGATIVE_INFINITY) {
				return ("-INF");
			}
		}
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
		if (data == null) {
			return (null);
		}
		data = data.trim();
		if (data.length() < 1) {
			return (null);
		}
		// The special spellings are matched without regard to case, so "inf" and "nan" are
		// accepted too; any other text is left to the Double parser.
		if (data.equalsIgnoreCase("-INF")) {
			return (new Double(Double.NEGATIVE_INFINITY));
		}
		if (data.equalsIgnoreCase("INF")) {
			return (new Double(Double.POSITIVE_INFINITY));
		}
		if (data.equalsIgnoreCase("NaN")) {
			return (new Double(Double.NaN));
		}
		return (new Double(data));
	}

	/**
	 * Gets the Java class of Java object that this coder encodes from and
	 * decodes to.
	 * 
	 * @return The java class.
	 */
	public Class getJavaClass() {
		return Double.class;
	}

	/**
	 * Test method exercises the coder functions.
	 * 
	 * @param args
	 *            The argument strings
	 */
	public static void main(String[] args) {
		DoubleCoder coder = new DoubleCoder();
		String[] tests = { "123", "234.456", "987654", "-56565", "8.765E12",
				"6.543e-4", "-2.11111E-8", "0", "-0", "0.000e0", "-0E-0",
				"INF", "-INF", "NaN", "    123.456   ", "\n789\t\n" };
		for (int i = 0; i < tests.length; i++) {
			try {
				Double f = (Double) coder.decode(tests[i]);
				String en = coder.encode(f);
				System.out.println(tests[i] + "\t decodes to:   " + f.toString() + " encodes to " + en);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
