package com.wm.util.pluggable;

import com.wm.data.IData;

/**
 * A list of IData items behind another type (such as Table); the flow and
 * validation code work on its items.
 */
public interface WmIDataList
{
	/**
	 * Returns the items as an array, in list order.
	 */
	public IData[] getItems();

	/**
	 * Replaces the items, in order, by the given ones.
	 */
	public void putItems(IData[] items);

	/**
	 * Throws WmIndexException when idx is outside the list.
	 */
	public IData getItemAt(int idx) throws WmIndexException;

	/**
	 * Sets the item at the index.
	 */
	public void putItemAt(IData item, int idx) throws WmIndexException;
}
