package com.wm.util.data;

import com.wm.data.IData;
import com.wm.data.IDataUtil;

import java.util.Arrays;

/**
 * Compares values the way the data stores compare keys and contents: IData by
 * their entries, arrays element by element, other objects with equals.
 */
public final class Objects
{
	private Objects()
	{
	}

	/**
	 * Tells whether two values are equal; two nulls are equal.
	 */
	public static boolean compare(Object o1, Object o2)
	{
		if (o1 == o2)
			return true;
		if (o1 == null || o2 == null)
			return false;
		if (o1 instanceof IData && o2 instanceof IData)
			return dataCompare((IData) o1, (IData) o2);
		// byte[] is handled before Object[] because primitive arrays are not Object[]; other
		// primitive arrays, such as int[], fall through to equals and compare by reference.
		if (o1 instanceof byte[] && o2 instanceof byte[])
			return Arrays.equals((byte[]) o1, (byte[]) o2);
		// Elements go through compare, so nested IData and arrays compare by content; a String[]
		// and an Object[] with equal elements are equal.
		if (o1 instanceof Object[] && o2 instanceof Object[])
		{
			Object[] a1 = (Object[]) o1;
			Object[] a2 = (Object[]) o2;
			if (a1.length != a2.length)
				return false;
			for (int i = 0; i < a1.length; i++)
				if (!compare(a1[i], a2[i]))
					return false;
			return true;
		}
		return o1.equals(o2);
	}

	/**
	 * Tells whether two IData hold the same keys with equal values, in the same order.
	 */
	public static boolean dataCompare(IData d1, IData d2)
	{
		return IDataUtil.equals(d1, d2);
	}
}
