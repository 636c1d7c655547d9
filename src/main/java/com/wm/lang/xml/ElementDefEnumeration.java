/*
 * Enumerates the ElementDef objects of a list up to the size it had when created, and returns null
 * instead of throwing past the end.
 */
package com.wm.lang.xml;

import com.wm.util.List;

import java.util.Enumeration;

class ElementDefEnumeration implements Enumeration
{
	List  list;
	int   index;
	int   size;

	ElementDefEnumeration(List  list)
	{
		this.list = list;
		this.size = list.size();
	}

	public boolean hasMoreElements()
	{
		return index < size;
	}

	public Object nextElement()
	{
		return index < size ?
			(ElementDef) list.elementAt(index++) : null;
	}
}
