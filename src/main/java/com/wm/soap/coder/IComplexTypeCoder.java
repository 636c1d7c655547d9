package com.wm.soap.coder;

import com.wm.data.IData;

/**
 * A coder for a value written as child elements.
 */
public interface IComplexTypeCoder extends ITypeCoder
{
	/** Builds the Java value from its decoded children. */
	Object createContainer(IData children);

	/** Splits the Java value into the children to encode. */
	IData breakup(Object data);
}
