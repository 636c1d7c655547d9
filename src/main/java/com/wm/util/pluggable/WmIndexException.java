package com.wm.util.pluggable;

import com.wm.util.LocalizedException;

/**
 * Thrown when an index is outside a WmIDataList.
 */
public class WmIndexException extends LocalizedException
{
	public WmIndexException(String s)
	{
		super(s);
	}

	/**
	 * For TABLE_INDEX the substitutions are the index and the item count, in that order.
	 */
	public WmIndexException(Class bundleClass, String bundleKey, String sourceID, Object[] someSubstitutions)
	{
		super(bundleClass, bundleKey, sourceID, someSubstitutions);
	}
}
