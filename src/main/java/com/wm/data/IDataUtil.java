/*
 * Static helpers over IData documents and their cursors. Typed readers either read the cursor's
 * current entry or first seek a key. On a missing or mistyped value they return null, false or a
 * caller default instead of throwing. Writers seek the first entry with a key and either overwrite
 * it or append a new entry at the end. The whole-document helpers copy, append, merge and equals
 * open cursors on the documents themselves and destroy them, while the key-based helpers move the
 * caller's cursor and leave it open. Sorting goes through two private comparators that each read
 * one key from every element.
 */
package com.wm.data;

import com.wm.util.List;
import com.wm.util.coder.DeepCloneReferenceManager;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCodable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * IData helper functions.
 */
public class IDataUtil
{
	/**
	 * create
	 * @param data
	 * @return
	 */
	public static IData create(Object[][] data)
	{
		// Each row is a key/value pair. Column 0 must be a String key, or the cast throws
		// ClassCastException, and column 1 is the value. Further columns are ignored, so
		// {{"a",1},{"b",2}} yields one entry per row, a and b.
		IData nd = IDataFactory.create();
		IDataCursor idc = nd.getCursor();
			
		for(int i=0;i<data.length;i++)
			idc.insertAfter((String)data[i][0],data[i][1]);

		// Only the cursor is destroyed here; the returned document stays usable.
		idc.destroy();
		return nd;
	}
	/**
	 * getIData
	 * @param idc
	 * @return
	 */
	public static IData getIData(IDataCursor idc)
	{
		// Reads the entry the cursor is already on and does no seek, so the caller must position
		// the cursor first.
		Object o = idc.getValue();
		return (o instanceof IData) ? (IData)o : null;
	}		
	/**
	 * getString
	 * @param idc
	 * @return
	 */
	public static String getString(IDataCursor idc)
	{
		Object o = idc.getValue();
		// Non-String values are converted with toString, so an Integer 5 yields "5". Only a null
		// value yields null.
		if (o instanceof String)
			return (String)o;
	    else
			return (o == null) ? null : o.toString();
	}
	/**
	 * getStringArray
	 * @param idc
	 * @return
	 */
	public static String[] getStringArray(IDataCursor idc)
	{
		Object o = idc.getValue();
		// An array of another type, such as an Object[] holding Strings, gives null rather than a
		// converted copy.
		return (o instanceof String[]) ? (String[])o : null;
	}
	/**
	 * getStringTable
	 * @param idc
	 * @return
	 */
	public static String[][] getStringTable(IDataCursor idc)
	{
		Object o = idc.getValue();
		return (o instanceof String[][]) ? (String[][]) 
									o	: 
									(String[][])null;
	}		
	/**
	 * getBoolean
	 * @param idc
	 * @return
	 */
	public static boolean getBoolean(IDataCursor idc)
	{
        Object o = idc.getValue();
        // A Boolean is unboxed. A String goes through Boolean.valueOf, which is true only for
        // "true" in any letter case, so "yes" or "1" give false. Any other type, or null, gives
        // false.
        return (o instanceof Boolean) ? (Boolean)o : 
        										(o instanceof String) ?
        											                    Boolean.valueOf(o.toString()) :	//NOSONAR		
        											                    false;
    }
	/**
	 * getBoolean
	 * @param cursor
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(IDataCursor cursor,String key)
	{
		// A missing key, a null value or a value that is neither Boolean nor String all yield
		// false.
		return getBoolean(cursor,key,false);
	}
	/**
	 * getBoolean
	 * @param cursor
	 * @param key
	 * @param def
	 * @return
	 */
	public static boolean getBoolean(IDataCursor cursor,String key,boolean def)
	{
		Object value = get(cursor,key);

		if (value instanceof Boolean)
			return ((Boolean)value).booleanValue();
        
        if (value instanceof String){
			// Strings follow Boolean.valueOf and never fall back to def, so "TRUE" gives true and
			// "on" gives false even when def is true.
			return Boolean.valueOf(value.toString()).booleanValue();
        }

		return def;
	}
	/**
	 * getInt
	 * @param idc
	 * @param def
	 * @return
	 */
	public static int getInt(IDataCursor idc,int def)
	{
        Object o = idc.getValue();
		// Parses the value's toString form, so Integer 7 and "7" both give 7. Any exception, for
		// example from "7.5" or " 7", returns def.
		if (o == null) return def;
		try { return Integer.parseInt(o.toString());} catch(Exception e){return def;}
	}
	/**
	 * getInt
	 * @param idc
	 * @return
	 */
	public static int getInt(IDataCursor idc)
	{
		// With -1 as the default, a stored -1 and an unreadable value look the same to the caller.
		return getInt(idc,-1);
	}
	/**
	 * getStringTable
	 * @param cursor
	 * @param key
	 * @return
	 */
	public static String[][] getStringTable(IDataCursor cursor,String key)
	{
		Object value = get(cursor,key);
		
		return (value instanceof String[][]) ? (String[][]) 
												value	: 
												(String[][])null;
	}
	/**
	 * getObjectArray
	 * @param cursor
	 * @param key
	 * @return
	 */
	public static Object[] getObjectArray(IDataCursor cursor,String key)
	{
        Object value = get(cursor,key);
		// Any reference-type array matches, since String[] and IData[] are also Object[].
		// Primitive arrays such as byte[] give null.
		return (value instanceof Object[]) ? (Object[])value : null;
	}
	/**
	 * copy
	 * @param src
	 * @param dst
	 */
	public static void copy(IData src,IData dst)
	{
		// Null inputs and copying a document onto itself are silently ignored.
		if (src == null || dst == null || src == dst)
			return;

		IDataCursor srcC = src.getCursor();
		IDataCursor dstC = dst.getCursor();

		// The destination cursor starts on its first entry, so source entries go in after that
		// entry rather than at the end as in append. Existing keys are not replaced, so duplicate
		// keys can result.
		dstC.first();
		while(srcC.next())
			dstC.insertAfter(srcC.getKey(),srcC.getValue());
		
		srcC.destroy();
		dstC.destroy();
	}
	/**
	 * append
	 * @param src
	 * @param dst
	 */
	public static void append(IData src,IData dst)
	{
		if (src == null || dst == null || src == dst)
			return;

		IDataCursor srcC = src.getCursor();
		IDataCursor dstC = dst.getCursor();

		// Starting on the last entry puts every source entry after the existing ones. Keys already
		// in dst are kept, so a key present in both documents appears twice.
		dstC.last();
		while(srcC.next())
			dstC.insertAfter(srcC.getKey(),srcC.getValue());
		
		srcC.destroy();
		dstC.destroy();
	}
	/**
	 * merge
	 * @param src
	 * @param dst
	 */
	public static void merge(IData src,IData dst)
	{
		if (src == null || dst == null || src == dst)
			return;

		IDataCursor srcC = src.getCursor();

		// An empty source leaves dst untouched.
		if (srcC.hasMoreData() == false) // nothing to do
		{
			srcC.destroy();
			return;
		}

		IDataCursor dstC = dst.getCursor();

		// An empty destination has nothing to overwrite, so the merge reduces to an append.
		if (dstC.first() == false) // dst is empty
		{
			append(src,dst);
			dstC.destroy();
			return;
		}

		// Matched entries are deleted as they are used, so the work runs on a shallow clone and
		// src itself is not modified.
		IData srcClone = clone(src); // clone source to avoid destroying it
		String key;
		srcC = srcClone.getCursor();

		do
		{
			key = dstC.getKey();
			// For each dst key, the first remaining clone entry with that key supplies the new
			// value and is then removed, so a key repeated in dst consumes successive matches.
			// Example: dst {a=1,b=2} and src {b=9,c=3} set b to 9 and leave {c=3} in the clone,
			// and the final append gives {a=1,b=9,c=3}.
			if (srcC.first(key))
			{
				dstC.setValue(srcC.getValue());
				srcC.delete();
			}
		} while(dstC.next());

		dstC.destroy();
		srcC.destroy();
		// Only keys that were not found in dst remain in the clone, and they are added at the end.
		append(srcClone,dst);
	}
	/**
	 * clone
	 * @param src
	 * @return
	 */
	public static IData clone(IData src)
	{
		IData clone = null;
	
		// A Cloneable implementation is copied through its public clone method, found by
		// reflection. If that lookup or the call fails, null is returned and no fallback is tried.
		if (src instanceof Cloneable)
		{
			try
			{
				Method cloneMethod = src.getClass().getMethod("clone",(Class[])null);
				return (IData) cloneMethod.invoke(src,(Object[])null);
			}
			catch(Exception e)
			{
				return null;
			}
		}
		else
		{
			try
			{
				// Otherwise a public no-argument create method is invoked with a null receiver,
				// which works only if the method is static. Any failure falls back to the factory
				// default.
				Method create = src.getClass().getMethod("create",(Class[])null);
				clone = (IData) create.invoke(null,(Object[])null);
			}
			catch(Exception e)
			{
				clone = IDataFactory.create();
			}
		}

		// The copy is shallow: append inserts the source's value references, so nested documents
		// and arrays are shared with src.
		append(src,clone);
		return clone;
	}
	/**
	 * deepClone
	 * @param src
	 * @return
	 * @throws IOException
	 */
	public static IData deepClone(IData src) throws IOException
	{
		// This is only the initial capacity; the stream grows as needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		DeepCloneReferenceManager dcrm = new DeepCloneReferenceManager();
		IDataBinCoder coder = new IDataBinCoder(dcrm);
		// Unlike clone, the whole tree is encoded to bytes and decoded back, so nested values are
		// copied too. The reference manager given to the coder is cleaned up only after decoding
		// has finished.
		coder.encode(baos,src);
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		IData clone;
		clone = coder.decode(bais);
		dcrm.cleanup();
		return clone;
	}
	/**
	 * compareType use for sorting an array of IDatas by a key
	 */
	public static final int COMPARE_TYPE_COLLATION = 0;
	/**
	 * Only COLLATION and TIME are handled by sortIDataArrayByKey. NUMERIC and EQUALS reach its
	 * default branch, which returns null.
	 */
	public static final int COMPARE_TYPE_NUMERIC = 1;
	public static final int COMPARE_TYPE_EQUALS = 2;
	public static final int COMPARE_TYPE_TIME = 3;
	
	/**
	 * direction use for sorting an array of IDatas by a key
	 */
	public static final int DIRECTION_ASCENDING = 0;
	public static final int DIRECTION_DESCENDING = 1;

	/**
	 * sortIDataArrayByKey  using a java.util.Arrays.sort() method
	 * @param dataArray
	 * @param key
	 * @param compareType
	 * @param pattern
	 * @param reverse
	 * @return
	 */
	public static IData[] sortIDataArrayByKey(IData[] dataArray, String key, int compareType, String pattern, boolean reverse)
	{
		// The array is sorted in place and the same reference is returned. A null array or key, or
		// an unhandled compare type, returns null, and in the last case the array is left
		// unsorted.
		if (dataArray == null || key == null)
			return (null);
		switch (compareType)
		{
			case COMPARE_TYPE_TIME:
			{
				// Without a pattern, times are read as month/day/year on a 12-hour clock with an
				// AM/PM marker.
				String timePattern = (pattern == null) ? "MM/dd/yyyy hh:mm:ss a" : pattern;
				SimpleDateFormat dateFormat = new SimpleDateFormat(timePattern);
				TimeComparator tc = new TimeComparator(dateFormat, key);
				// Elements without the key sort last in ascending order. A value that parses under
				// neither format throws a RuntimeException out of the sort.
				Arrays.sort(dataArray, tc);
				break;
			}
			case COMPARE_TYPE_COLLATION: //same as String
			{
				// Collation here is plain String.compareTo, which is case-sensitive and orders by
				// character code, so "B" sorts before "a". Elements without the key sort last.
				StringComparator sc = new StringComparator(key);
				Arrays.sort(dataArray, sc);
				break;
			}
			default:
			{
				// other compare types are not supported
				return (null);
			}
		}
		// Descending order comes from reversing the ascending result, so records without the key
		// then come first. Example with length 5: halfLen is 2, positions 0 and 4 swap, then 1 and
		// 3, and the middle element stays put.
		if (reverse == true)
		{
			int halfLen = dataArray.length/2;
			int len = dataArray.length;
			IData temp = null;
			for (int i = 0; i < halfLen; i++)
			{
				temp = dataArray[i];
				dataArray[i] = dataArray[len-1-i];
				dataArray[len-1-i] = temp;
			}
		}
		return (dataArray);
	}
	/**
	 * sortIDataArrayByKey
	 * @param dataArray
	 * @param key
	 * @param compareType
	 * @param reverse
	 * @return
	 */
	public static IData[] sortIDataArrayByKey(IData[] dataArray, String key, int compareType, boolean reverse)
	{
		// The time pattern comes from this system property. When the property is unset, the null
		// pattern selects the default format in the overload above.
		String pattern = System.getProperty("watt.server.dateStampFmt");
		return (sortIDataArrayByKey(dataArray, key, compareType, pattern, reverse));
	}
	/**
	 * equals
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean equals(IData d1, IData d2)
	{
		// Two nulls are equal, but one null and one document are not.
		if (d1 == null || d2 == null)
			return d1 == d2;

		boolean ret = true;

		IDataCursor c1 = d1.getCursor();
		IDataCursor c2 = d2.getCursor();

		// Both documents are walked in step, so equal documents must hold the same keys in the
		// same order. The same entries in a different order compare unequal.
		boolean b1 = c1.next();
		boolean b2 = c2.next();

		while(b1)
		{
			if (b2 == false)
			{
				ret = false;
				break;
			}

			String k1 = c1.getKey();
			String k2 = c2.getKey();

			if (k2 == null || k1.equals(k2) == false)
			{
				ret = false;
				break;
			}

			Object o1 = c1.getValue();
			Object o2 = c2.getValue();

			// A null value matches only a null value at the same position.
			if (o1 == null || o2 == null)
			{
				if (o1 != o2)
				{
					ret = false;
					break;
				}

				b1 = c1.next();
				b2 = c2.next();
				continue;
			}

			// Non-null values go through _equals, which recurses into arrays, vectors and nested
			// documents.
			if (_equals(o1,o2) == false)
			{
				ret = false;
			}
			else
			{
				b1 = c1.next();
				b2 = c2.next();

				// If one cursor runs out while the other still has entries, the documents differ
				// in length. The loop then either ends on b1 or breaks on its next pass because b2
				// is false.
				if (b1 != b2)
					ret = false;

				continue;
			}

			break;
		}

		// Catches d2 having extra entries after d1 is exhausted, as with d1 {a=1} and d2
		// {a=1,b=2}.
		if (b2)
			ret = false;

		c1.destroy();
		c2.destroy();

		return ret;
	}
	/**
	 * _equals
	 * @param o1
	 * @param o2
	 * @return
	 */
	private static boolean _equals(Object o1,Object o2)
	{
		if (o1 == null || o2 == null)
			return o1 == o2;

		// Two-dimensional arrays are compared row by row, and each pair of rows must have equal
		// lengths. This branch comes before the Object[] branch because an Object[][] is also an
		// Object[].
		if (o1 instanceof Object[][])
		{
			if (o2 instanceof Object[][] == false)
				return false;
			Object[][] oo1 = (Object[][])o1;
			Object[][] oo2 = (Object[][])o2;

			if (oo1.length != oo2.length)
				return false;

			if (oo1.length != oo2.length)
				return false;

			for(int j=0;j<oo1.length;j++)
			{
				if (oo1[j].length != oo2[j].length)
					return false;

				for(int i=0;i<oo1[j].length;i++)
				{
					if (_equals(oo1[j][i],oo2[j][i]) == false)
						return false;
				}
			}

			return true;
		}

		if (o1 instanceof Object[])
		{
			if (o2 instanceof Object[] == false)
				return false;
			Object[] oo1 = (Object[]) o1;
			Object[] oo2 = (Object[]) o2;

			if (oo1.length != oo2.length)
				return false;

			for(int i=0;i<oo1.length;i++)
			{
				if (_equals(oo1[i],oo2[i]) == false)
					return false;
			}

			return true;
		}

		// An IData can equal an IDataCodable or IDataPortable whose IData form holds the same
		// entries, so a document and a wrapped equivalent compare equal.
		if (o1 instanceof IData)
		{
			if (o2 instanceof IDataCodable)
				return equals((IData)o1,((IDataCodable)o2).getIData());
			if (o2 instanceof IDataPortable)
				return equals((IData)o1,((IDataPortable)o2).getAsData());
			if (o2 instanceof IData)
				return equals((IData)o1,(IData)o2);
			return false;
		}

		// Vectors are compared element by element in order after a size check. The size check
		// makes the two parallel enumerations end together.
		if (o1 instanceof Vector)
		{
			if (o2 instanceof Vector == false)
				return false;

			Vector v1 = (Vector)o1;
			Vector v2 = (Vector)o2;

			if (v1.size() != v2.size())
				return false;

			Enumeration e1 = v1.elements();
			Enumeration e2 = v2.elements();

			while(e1.hasMoreElements())
			{
				if (_equals(e1.nextElement(),e2.nextElement()) == false)
					return false;
			}

			return true;
		}

		// The List branch follows the same size-then-element order as the Vector branch.
		if (o1 instanceof List)
		{
			if (o2 instanceof List == false)
				return false;
			List v1 = (List)o1;
			List v2 = (List)o2;

			if (v1.size() != v2.size())
				return false;

			Enumeration e1 = v1.elements();
			Enumeration e2 = v2.elements();

			while(e1.hasMoreElements())
			{
				if (_equals(e1.nextElement(),e2.nextElement()) == false)
					return false;
			}

			return true;
		}

		// The IData form of each wrapper is compared. This mirrors the IData branch, so the result
		// is the same whichever of the three document kinds comes first.
		if (o1 instanceof IDataCodable)
		{
			if (o2 instanceof IData)
				return equals(((IDataCodable)o1).getIData(),(IData)o2);
			if (o2 instanceof IDataPortable)
				return equals(((IDataCodable)o1).getIData(),((IDataPortable)o2).getAsData());
			if (o2 instanceof IDataCodable ==false)
				return false;
			return equals(((IDataCodable)o1).getIData(),((IDataCodable)o2).getIData());
		}

		if (o1 instanceof IDataPortable)
		{
			if (o2 instanceof IData)
				return equals(((IDataPortable)o1).getAsData(),(IData)o2);
			if (o2 instanceof IDataCodable)
				return equals(((IDataPortable)o1).getAsData(),((IDataCodable)o2).getIData());
			if (o2 instanceof IDataPortable == false)
				return false;
			return equals(((IDataPortable)o1).getAsData(),((IDataPortable)o2).getAsData());
		}

		// Primitive byte and int arrays are not Object[], so they get their own element-wise
		// loops. Other primitive arrays fall through to equals, which compares arrays by identity.
		if (o1 instanceof byte[] && o2 instanceof byte[])
		{
			byte[] b1 = (byte[])o1;
			byte[] b2 = (byte[])o2;

			if (b1.length != b2.length)
				return false;

			for(int i=0;i<b1.length;i++)
			{
				if (b1[i] != b2[i])
					return false;
			}

			return true;
		}

		if (o1 instanceof int[] && o2 instanceof int[])
		{
			int[] b1 = (int[])o1;
			int[] b2 = (int[])o2;

			if (b1.length != b2.length)
				return false;

			for(int i=0;i<b1.length;i++)
			{
				if (b1[i] != b2[i])
					return false;
			}

			return true;
		}

		// Everything else uses the first value's equals, as with two equal Strings or Integers.
		return o1.equals(o2);
	}
	/**
	 * put
	 * @param cursor
	 * @param key
	 * @param value
	 */
	public static void put(IDataCursor cursor,String key,Object value)
	{
		// Only the first entry with the key is replaced; later duplicates keep their values.
		if (cursor.first(key))
			cursor.setValue(value);
		else
		{
			// New keys go at the end of the document.
			cursor.last();
			cursor.insertAfter(key,value);
		}
	}
	/**
	 * putInt
	 * @param cursor
	 * @param key
	 * @param value
	 */
	public static void putInt(IDataCursor cursor,String key,int value)
	{
		// The int is stored as its decimal String, so 42 becomes "42", and getInt parses it back.
		put(cursor,key,Integer.toString(value));
	}
	/**
	 * get
	 * @param cursor
	 * @param key
	 * @return
	 */
	public static Object get(IDataCursor cursor,String key)
	{
		// A missing key and a key holding null both give null. The cursor is left on the found
		// entry, or wherever first left it.
		return cursor.first(key) ? cursor.getValue() : null;
	}
	/**
	 * getString
	 * @param cursor
	 * @param key
	 * @return
	 */
	public static String getString(IDataCursor cursor,String key)
	{
        Object value = get(cursor,key);
        
		if (value instanceof String)
			return (String)value;
		else
			return (value == null) ? null : value.toString();
	}
	/**
	 * getNonEmptyString
	 * @param cursor
	 * @param key
	 * @return
	 */
	public static String getNonEmptyString(IDataCursor cursor,String key)
    {
        String value = getString(cursor,key);
        
        // An empty string is treated like a missing key, so "" gives null.
        return (value == null || value.length() == 0) ? null : value;
    }
    /**
     * getStringArray
     * @param cursor
     * @param key
     * @return
     */
    public static String[] getStringArray(IDataCursor cursor,String key)
    {
        Object value = get(cursor,key);
        
        return (value instanceof String[]) ? (String[])value : null;
    }
    /**
     * getIData
     * @param cursor
     * @param key
     * @return
     */
    public static IData getIData(IDataCursor cursor,String key)
	{
            Object value = get(cursor,key);
			return (value instanceof IData) ? (IData)value : null;
	}
    /**
     * getIDataArray
     * @param cursor
     * @param key
     * @return
     */
    public static IData[] getIDataArray(IDataCursor cursor,String key)
	{
		Object value = get(cursor,key);

		return ((value instanceof IData[]) ? (IData[])value : null);
	}
	/**
	 * getInt
	 * @param cursor
	 * @param key
	 * @param def
	 * @return
	 */
	public static int getInt(IDataCursor cursor,String key,int def)
	{
        Object value = get(cursor,key);
		if (value == null) return def;
		// Only NumberFormatException is caught here. A value such as "12abc", or "3000000000"
		// which is beyond int range, gives def.
		try { return Integer.parseInt(value.toString());} catch(NumberFormatException e){return def;}
	}
	/**
	 * getLong
	 * @param cursor
	 * @param key
	 * @param def
	 * @return
	 */
	public static long getLong(IDataCursor cursor,String key,long def)
	{
        Object value = get(cursor,key);
		if (value == null) return def;
		// Follows the same rules as getInt but with long range, so "3000000000" parses.
		try { return Long.parseLong(value.toString());} catch(NumberFormatException e){return def;}
	}
	/**
	 * remove
	 * @param cursor
	 * @param key
	 */
	public static void remove(IDataCursor cursor,String key)
	{
		// Removes only the first entry with the key; an absent key is ignored.
		if (cursor.first(key))
			cursor.delete();
	}
	/**
	 * size
	 * @param cursor
	 * @return
	 */
	public static int size(IDataCursor cursor)
	{
		int count = 0;
	
		// Counts by walking from the first entry, which leaves the caller's cursor at the end. An
		// empty document gives 0.
		if (cursor.first())
		{
			do
			{
				++count;
			} while(cursor.next());
		}
		
		return count;
	}
	/**
	 * contains
	 * @param cursor
	 * @param value
	 * @return
	 */
	public static boolean contains(IDataCursor cursor,Object value)
	{
		if (cursor.first())
		{
			do {
				Object cursorValue = cursor.getValue();
				// Matches with the argument's equals, not _equals, so an array value matches only
				// the same array instance. A null argument finds a null value.
				if ((value != null && value.equals(cursorValue)) 
				  || (value == null && cursorValue == null))
				{
					return true;
				}
			} while (cursor.next());
		}
		
		return false;
	}  
	static final boolean debug = false;
	static final boolean debugEquals = false;	
	/**
	 * nested class - StringComparator implementing java.util.Comparator
	 */
	private static class StringComparator implements Comparator
	{
		/**
		 * The key whose value orders the elements; it is fixed for the comparator's lifetime.
		 */
		String compareKey = null;
		
		StringComparator(String key)
		{
			compareKey = key;
		}
		@SuppressWarnings("synthetic-access")
		@Override
        public int compare(Object o1, Object o2)
		{
			String str1 = getComparable(o1);
			String str2 = getComparable(o2);
		
		    // Reference equality covers the case where both strings are null, so two keyless
		    // elements tie. A null sorts after any string.
		    if (str1 == str2)
		    {
				return (0);
			}
			else if(str1 == null)
			{
				return (+1);
			}
			else if(str2 == null)
			{
				return (-1);
			}
			else
			{
				return (str1.compareTo(str2));
			}
		}
		
		private String getComparable(Object obj)
		{
			IData idata = null;
			IDataCursor idc;
			String str = null;
			if (obj instanceof IData)
			{
				idata = (IData)obj;
				idc = idata.getCursor();
			    // Non-String values are compared by their toString text, so numbers stored as
			    // Integers sort as text, with 10 before 9.
			    str = idc.first(this.compareKey) ? IDataUtil.getString(idc) : null;
			}
			else
			{
				// Elements that are not IData make the sort throw ClassCastException.
				throw(new ClassCastException("Invalid Object type"));	
			}
			
			return (str);
		}
		
	}  
	/**
	 * nested class - TimeComparator implementing java.util.Comparator
	 */
	private static class TimeComparator implements Comparator
	{
		/**
		 * Every element's value is parsed with this format first, and the fallback pattern is
		 * tried only if that fails.
		 */
		SimpleDateFormat sdf = null;
		String compareKey = null;
			
		TimeComparator(SimpleDateFormat format, String key)
		{
			this.sdf = format;
			this.compareKey = key;
		}
			
		@SuppressWarnings("synthetic-access")
		@Override
        public int compare(Object o1, Object o2)
		{
			// Comparing with < and > instead of subtracting avoids long overflow when one side is
			// Long.MAX_VALUE.
			long time1 = getDateMillis(o1);
			long time2 = getDateMillis(o2);
			
			if (time1 < time2)
				return (-1);

			if (time1 > time2)
				return (1);
				
			return (0);
		}
			
		private long getDateMillis(Object obj)
		{
			long dateMillis = 0L;
			IData idata = null;
			IDataCursor idc;
			if (obj instanceof IData)
			{
				idata = (IData)obj;
				idc = idata.getCursor();
				String sdate = null;
				sdate = idc.first(compareKey) ? IDataUtil.getString(idc) : null;
				if (sdate == null)
				{
					// Long.MAX_VALUE is greater than any parsed time, so keyless records go last
					// in ascending order.
					return Long.MAX_VALUE;	// put the null-time records at the end
				}
				else
				{
					Date d = null;
					try
					{
						d = this.sdf.parse(sdate);
						dateMillis = d.getTime();
					} catch(ParseException pex)
					{
						try
						{
							// fall back to a timestamp-with-zone format
							SimpleDateFormat fallback = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z", Locale.getDefault());
							// The fallback pattern reads 24-hour time with milliseconds and a zone
							// name, using the default locale. It is built anew on each failure.
							d = fallback.parse(sdate);
							dateMillis = d.getTime();
						} catch(ParseException x)
						{		
							// A value that neither format can read aborts the sort with a
							// RuntimeException carrying the parse message.
							throw(new RuntimeException(x.getLocalizedMessage()));
						}
					} // catch
				} //else
				idc.destroy();
			} // instance of IData
			else
			{
				throw(new ClassCastException("Invalid Object type"));
			}
			
			return (dateMillis);
		}
			
	}  	

}
