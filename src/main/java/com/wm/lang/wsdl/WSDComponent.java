package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the parts of the WSD model (definitions, services, ports, bindings, port types,
 * operations, messages, parts, signatures and extension elements). A component is known by its
 * QName when hasQName() is true, else by its name.
 */
public abstract class WSDComponent implements WSDLKeys
{
	private String _comment;

	public abstract QName getQName();

	public abstract String getName();

	public abstract boolean hasQName();

	/** One of the component type constants of WSDLKeys. */
	public abstract int getComponentType();

	public void setComment(String comment)
	{
		_comment = comment;
	}

	/**
	 * The components keyed by QName, or by name for those that have none; null entries are left
	 * out, and a null array gives null.
	 */
	protected static Hashtable toHashtable(WSDComponent[] ca)
	{
		if (ca == null)
		{
			return null;
		}
		Hashtable hash = new Hashtable();
		for (int i = 0; i < ca.length; i++)
		{
			if (ca[i] == null)
			{
				continue;
			}
			Object key = ca[i].getQName();
			// A component whose QName is null, or that is not known by QName, is keyed by its
			// name.
			if (key == null || !ca[i].hasQName())
			{
				key = ca[i].getName();
			}
			// A component with neither a QName nor a name is left out.
			if (key != null)
			{
				// A later component with the same key replaces the earlier one.
				hash.put(key, ca[i]);
			}
		}
		return hash;
	}

	/** The non-null entries in order; a null array gives null. */
	protected static Vector toVector(Object[] oa)
	{
		if (oa == null)
		{
			return null;
		}
		Vector vec = new Vector();
		for (int i = 0; i < oa.length; i++)
		{
			if (oa[i] != null)
			{
				vec.addElement(oa[i]);
			}
		}
		return vec;
	}

	/** Copies the values of the table into the array, in the table's order. */
	protected static void hashCopyInto(Hashtable hash, Object[] oa)
	{
		// Hashtable order is not the insertion order. The array must hold at least hash.size()
		// entries, or this throws ArrayIndexOutOfBoundsException.
		Enumeration elements = hash.elements();
		int i = 0;
		while (elements.hasMoreElements())
		{
			oa[i++] = elements.nextElement();
		}
	}
}
