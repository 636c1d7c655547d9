package com.wm.data;

/**
 * Moves over the entries of an {@link IData} document and reads or changes them. A new cursor is
 * at home, before the first entry, where <code>getKey</code> and <code>getValue</code> return null.
 * Errors are not thrown: a cursor may record them, to be read by <code>getLastError</code>.
 */
public interface IDataCursor {

	/** Sets how errors are reported; the cursors of this package ignore it. */
	public void setErrorMode(int mode);

	/** Returns the last recorded error, or null. */
	public DataException getLastError();

	/** Tells whether errors are recorded that were not read yet. */
	public boolean hasMoreErrors();

	/** Moves the cursor back before the first entry. */
	public void home();

	/**
	 * Returns the key of the current entry.
	 */
	public String getKey();

	public Object getValue();

	/**
	 * Changes the key of the current entry only.
	 */
	public void setKey(String key);

	/**
	 * Replaces the value of the current entry.
	 */
	public void setValue(Object value);

	/**
	 * Removes the current entry; the cursor moves to the next entry, or to the previous one
	 * when the last was removed.
	 * @return true when there was a next entry
	 */
	public boolean delete();

	/** Inserts an entry before the current one, or at the front from home, and moves onto it. */
	public void insertBefore(String key, Object value);

	/** Inserts an entry after the current one, or at the end from home, and moves onto it. */
	public void insertAfter(String key, Object value);

	/** Inserts a new empty document as by <code>insertBefore</code> and returns it. */
	public IData insertDataBefore(String key);

	/** Inserts a new empty document as by <code>insertAfter</code> and returns it. */
	public IData insertDataAfter(String key);

	/**
	 * Moves to the next entry. Returns false when there is none.
	 */
	public boolean next();

	/** Moves to the next entry with this key. */
	public boolean next(String key);

	/**
	 * Moves to the previous entry. Returns false when there is none.
	 */
	public boolean previous();

	/** Moves to the previous entry with this key. */
	public boolean previous(String key);

	/**
	 * Moves to the first entry. Returns false when the document is empty.
	 */
	public boolean first();

	/** Moves to the first entry with this key. */
	public boolean first(String key);

	/**
	 * Moves to the last entry. Returns false when the document is empty.
	 */
	public boolean last();

	/** Moves to the last entry with this key. */
	public boolean last(String key);

	/** Tells whether a <code>next()</code> would succeed. */
	public boolean hasMoreData();

	/** Releases the cursor; no other method may be called afterwards. */
	public void destroy();

	/** Returns a new cursor at the same position. */
	public IDataCursor getCursorClone();
}
