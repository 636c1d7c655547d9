package com.wm.util.coder;

import com.wm.util.Values;

/**
 * An object that can be coded as a set of name/value pairs. The coders send
 * the Values returned by getValues in its place.
 */
public interface ValuesCodable
{
	/**
	 * Sent in the object's place; setValues is the matching hook that takes a Values back.
	 */
	public Values getValues();

	public void setValues(Values values);
}
