package com.wm.soap.coder;

import com.wm.util.Name;

/**
 * An open tag of the encoder and the namespace it declared, which goes out of scope with it.
 */
class TagInfo
{
	String tag;
	/**
	 * Null until the encoder declares a namespace on this tag. It is dropped when the tag closes.
	 */
	Name declaredNamespace;

	TagInfo(String tag)
	{
		this.tag = tag;
	}
}
