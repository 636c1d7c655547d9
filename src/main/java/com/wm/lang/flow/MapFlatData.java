package com.wm.lang.flow;

/**
 * The values found at one level of a WmPath, flattened over all the parents they come from,
 * together with the size of each level of the path (how many items each parent holds).
 */
public class MapFlatData
{
	Object[] data;
	/**
	 * One entry per level of the path; the array passed in is kept, not copied, so setSize writes
	 * into the caller's array.
	 */
	int[] sizes;

	public MapFlatData(Object[] data, int[] sizes)
	{
		this.data = data;
		this.sizes = sizes;
	}

	public Object[] getData()
	{
		return data;
	}

	public int[] getSizes()
	{
		return sizes;
	}

	/**
	 * Sets the size of the given level.
	 */
	public void setSize(int size, int level)
	{
		// level must lie within sizes.
		sizes[level] = size;
	}
}
