package com.wm.data;

/**
 * A document of ordered key/value pairs. Keys may repeat; values are any objects, often other
 * <code>IData</code> documents or arrays. All access goes through the cursors this interface
 * hands out.
 */
public interface IData {

	/** Returns a cursor positioned before the first entry (home). */
	public IDataCursor getCursor();

	/** Returns a cursor whose methods throw <code>DataException</code> and that may join a transaction. */
	public IDataSharedCursor getSharedCursor();

	/** Returns a cursor that can seek to an entry by its position and count the entries. */
	public IDataIndexCursor getIndexCursor();

	/** Returns a cursor that can go down into a nested <code>IData</code> value and back up. */
	public IDataTreeCursor getTreeCursor();

	/** Returns a cursor meant for lookups by key. */
	public IDataHashCursor getHashCursor();
}
