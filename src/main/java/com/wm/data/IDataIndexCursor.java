package com.wm.data;

/**
 * A cursor that also reaches an entry by its position.
 */
public interface IDataIndexCursor extends IDataCursor {

	/**
	 * Moves to the entry at this 0-based position.
	 * @return false when the position is out of range
	 */
	public boolean seek(int index);

	/** Returns the number of entries. */
	public int count();
}
