package com.wm.soap.coder;

/**
 * One attribute of an element that tells the decoder how to read it (xsi:type, href, id, ...):
 * the decoder's index of the attribute and its value.
 */
class WireMetaTag
{
	int tag;
	String value;

	WireMetaTag(int tag, String value)
	{
		// Both values are kept as given. Nothing checks that tag is an index the decoder knows.
		this.tag = tag;
		this.value = value;
	}
}
