package com.wm.soap.coder;

import com.wm.util.QName;

/**
 * The item type and dimension sizes of a SOAP-ENC:arrayType value; -1 stands for a size that is
 * not given.
 */
public class ArrayType
{
	private QName _itemType;
	private int[] _dimensions;

	public ArrayType(QName itemType, int[] dimensions)
	{
		_itemType = itemType;
		_dimensions = dimensions;
	}

	public QName getItemType()
	{
		return _itemType;
	}

	public int[] getDimensions()
	{
		return _dimensions;
	}

	/** True when a dimension is given as 0, so the array has no items. */
	public boolean isEmptyArray()
	{
		// A 0 in any dimension empties the whole array, e.g. {3,0} has no items. An unknown size
		// (-1) does not count as empty.
		for (int i = 0; i < _dimensions.length; i++)
		{
			if (_dimensions[i] == 0)
			{
				return true;
			}
		}
		return false;
	}

	/** The arrayType text, e.g. "xsd:int[2,3]" written with the item type's namespace. */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(_itemType);
		sb.append('[');
		for (int i = 0; i < _dimensions.length; i++)
		{
			if (i > 0)
			{
				sb.append(',');
			}
			// Unknown sizes are written as nothing, so {2,-1} gives "[2,]".
			if (_dimensions[i] >= 0)
			{
				sb.append(_dimensions[i]);
			}
		}
		sb.append(']');
		return sb.toString();
	}
}
