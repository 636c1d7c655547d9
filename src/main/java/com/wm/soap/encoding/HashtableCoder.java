/*
 * Converts between a Hashtable and an IData structure of named children. breakup copies each table
 * entry into a new IData, and createContainer copies each cursor key and value back into a new
 * Hashtable. The main method round-trips a small sample table through both methods.
 */
package com.wm.soap.encoding;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.IComplexTypeCoder;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A <code>HashtableCoder</code>  converts between Hashtables
 * and Structures.
 */

public class HashtableCoder extends BaseTypeCoder implements IComplexTypeCoder
{
	public static final String IDATA_ITEM_KEY       = "item";

	public boolean isSimpleTypeCoder()
	{
		return false;
	}

	public boolean isComplexTypeCoder()
	{
		return true;
	}

	public Object createContainer(IData children)
	{
		Hashtable hash = new Hashtable();
		IDataCursor cursor = children.getCursor();
		while(cursor.next()){
			// Hashtable rejects null keys and values, so a child with a null value throws here; a
			// repeated key keeps only its last value.
			hash.put(cursor.getKey(), cursor.getValue());
		}
		return(hash);
	}

	public IData breakup(Object data)
	{
		Hashtable hash = (Hashtable)data;
		IData idata = IDataFactory.create();
		IDataCursor idc = idata.getCursor();
		idc.last();

		// Entries are added in the order the Hashtable enumerates its keys, which need not match
		// the order they were put in.
		Enumeration keys = hash.keys();
		while(keys.hasMoreElements())
		{
			// Keys must be Strings; a key of any other type fails this cast with a
			// ClassCastException.
			String key = (String) keys.nextElement();
			Object val = hash.get(key);
			idc.insertAfter(key,val);
		}
		return(idata);
	}

	public Class getJavaClass()
	{
		return Hashtable.class;
	}

	public static void main(String[] args)
	{
		HashtableCoder coder = new HashtableCoder();

		Hashtable v = new Hashtable();
		v.put("foo", "bar");
		v.put("now is the time", "for all good men");
		v.put("onetwentythree", new Integer(123));

		System.out.println("Starting with " + v.toString());

		IData i = coder.breakup(v);
		System.out.println("breakup to " + i.toString());

		Hashtable v2 = (Hashtable)coder.createContainer(i);
		System.out.println("Ending with " + v2.toString());
	}

}
