package com.wm.util.pluggable.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception messages of the com.wm.util.pluggable lists (facility 77, "com.wm.util").
 */
public class PluggableExceptionBundle extends B2BListResourceBundle
{
	/**
	 * Index out of range; {0} is the index, {1} the number of items.
	 */
	public static final String TABLE_INDEX = String.valueOf(9101);

	@Override
	public int getFacility()
	{
		return 77;
	}

	@Override
	public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * Keys are the code strings; the {0} and {1} places take the substitutions in order.
	 */
	static final Object[][] contents =
	{
		{ TABLE_INDEX, "Index {0} is out of range: the list has {1} items" },
	};
}
