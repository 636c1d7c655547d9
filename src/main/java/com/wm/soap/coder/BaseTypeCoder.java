package com.wm.soap.coder;

import java.lang.reflect.Array;

/**
 * Base of the type coders: the array logic common to all of them.
 */
public abstract class BaseTypeCoder implements ITypeCoder
{
	public abstract Class getJavaClass();

	/**
	 * Returns an array of getJavaClass() with the given sizes. An unknown size (-1) gives an empty
	 * dimension; null is returned when the array cannot be made.
	 */
	public Object createArray(int[] dimensions)
	{
		if (dimensions == null || dimensions.length == 0)
		{
			return null;
		}
		Class clazz = getJavaClass();
		// Primitive classes still get an Object array, e.g. int gives Object[] rather than int[].
		if (clazz == null || clazz.isPrimitive())
		{
			clazz = Object.class;
		}
		int[] dims = new int[dimensions.length];
		for (int i = 0; i < dims.length; i++)
		{
			// An unknown size -1 becomes 0, so {-1,3} gives a 0 by 3 array.
			dims[i] = dimensions[i] < 0 ? 0 : dimensions[i];
		}
		try
		{
			return Array.newInstance(clazz, dims);
		}
		catch (IllegalArgumentException iae)
		{
			return null;
		}
	}

	public String toString()
	{
		return getClass().getName();
	}
}
