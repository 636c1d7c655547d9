package com.wm.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * The Java types an object field can be restricted to, by their wrapper type code, in the
 * order NSField numbers them: 0 unknown, 1 Boolean, 2 Byte, 3 Character, 4 Double, 5 Float,
 * 6 Integer, 7 Long, 8 Short, 9 Date, 10 byte[], 11 BigDecimal, 12 BigInteger, 13 XOPObject.
 */
public class JavaWrapperType {

	/**
	 * Names and classes are parallel tables indexed by wrapper type code. A type added to one must
	 * go into the other at the same index.
	 */
	private static final String[] names = {
		"UNKNOWN",
		"java.lang.Boolean",
		"java.lang.Byte",
		"java.lang.Character",
		"java.lang.Double",
		"java.lang.Float",
		"java.lang.Integer",
		"java.lang.Long",
		"java.lang.Short",
		"java.util.Date",
		"byte []",
		"java.math.BigDecimal",
		"java.math.BigInteger",
		"com.wm.util.XOPObject"
	};

	private static final Class[] classes = {
		Object.class,
		Boolean.class,
		Byte.class,
		Character.class,
		Double.class,
		Float.class,
		Integer.class,
		Long.class,
		Short.class,
		Date.class,
		byte[].class,
		BigDecimal.class,
		BigInteger.class,
		XOPObject.class
	};

	/** The type names, indexed by wrapper type code. */
	public static String[] getNames() {
		// Returns a copy, so a caller cannot change the shared table.
		return names.clone();
	}

	/** The classes, indexed by wrapper type code; code 0 (unknown) has Object. */
	public static Class[] getClasses() {
		return classes.clone();
	}

	/** The class of a wrapper type code; Object for an unknown code. */
	public static Class getClazz(int code) {
		// Code 0, negative codes and codes past the table all give Object.
		return code > 0 && code < classes.length ? classes[code] : Object.class;
	}
}
