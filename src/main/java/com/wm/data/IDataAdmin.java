package com.wm.data;

/**
 * Administrative access to an {@link IData} implementation.
 */
public interface IDataAdmin {

	/** Returns the number of entries. */
	public int size() throws DataException;
}
