package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A datatype node stored with the internal type "reference": its datatype
 * refers to a type defined elsewhere, which it resolves when used.
 */
public class NSDatatypeRef extends NSDatatype
{
	NSDatatypeRef(Namespace ns, IData is)
	{
		super(ns, is);
		// Set after the super call, so this value holds whatever the superclass constructor set.
		_internalType = DATATYPE_REFERENCE;
	}

	NSDatatypeRef(Namespace ns, Values is)
	{
		super(ns, is);
		_internalType = DATATYPE_REFERENCE;
	}

	public boolean isProxy()
	{
		// Reports true for every reference datatype.
		return true;
	}
}
