package com.wm.lang.widl;

import com.wm.util.Name;

/**
 * Splits a qualified name "prefix:local" of an object reference into its parts.
 */
public class ParseName
{
	/**
	 * Returns the prefix of a qualified name, or null when the name has no prefix.
	 */
	public static Name getPrefix(String qname)
	{
		int colon = qname.indexOf(':');
		// A leading colon (index 0) gives no prefix, while getLocalName still drops it: ":a" has
		// no prefix and the local name "a".
		return (colon > 0) ? Name.create(qname.substring(0, colon)) : null;
	}

	/**
	 * Returns the local part of a qualified name (the whole name when it has no prefix).
	 */
	public static Name getLocalName(String qname)
	{
		int colon = qname.indexOf(':');
		return Name.create((colon >= 0) ? qname.substring(colon + 1) : qname);
	}
}
