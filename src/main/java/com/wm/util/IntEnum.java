package com.wm.util;

import java.util.HashMap;

/**
 * A two-way table between the names and the int codes of an enumeration, used to read and
 * write codes by name.
 */
public class IntEnum {

	private final HashMap<String, Integer> byName = new HashMap<String, Integer>();
	private final HashMap<Integer, String> byValue = new HashMap<Integer, String>();

	/**
	 * @param base the first code of the enumeration, as the declaring class numbers them; the
	 *            table itself takes any code
	 */
	public IntEnum(int base) {
	}

	/**
	 * Adds a name for a code. A code with several names is written with the first one.
	 */
	public synchronized void addInt(String name, int value) {
		// A name added again reads back as its newest code.
		byName.put(name, Integer.valueOf(value));
		// Only the first name given for a code is kept for writing. Later names still read back to
		// the code.
		if (!byValue.containsKey(Integer.valueOf(value)))
			byValue.put(Integer.valueOf(value), name);
	}

	/** Returns the code of a name, or dflt when the name is null or unknown. */
	public synchronized int getInt(String name, int dflt) {
		if (name == null)
			return dflt;
		Integer v = byName.get(name);
		return v != null ? v.intValue() : dflt;
	}

	/** Returns the name of a code, or dflt when the code has none. */
	public synchronized String getString(int value, String dflt) {
		// Any code can be looked up, whether or not it was ever added.
		String s = byValue.get(Integer.valueOf(value));
		return s != null ? s : dflt;
	}
}
