package com.wm.data;

import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;

/**
 * This class allows an IDataCursor to be accessed through
 * IDataSharedCursor interface
 * 
 */

public final class DataSharedCursorEmulator implements IDataSharedCursor {

	private static String BUNDLE = "com.wm.resources.CoreExcpMsgs";
	private static String MSG0029 = "BAC.0003.0029";

	private IDataCursor dc;

	/**
	 * Creates a <code>DataSharedCursorEmulator</code> object from
	 * an <code>IDataCursor</code>.
	 * 
	 * @param c The <code>IDataCursor</code> object with which to
	 *           create a <code>DataSharedCursorEmulator</code> object.
	 * @return The <code>DataSharedCursorEmulator</code> object.
	 */

	public static DataSharedCursorEmulator create(IDataCursor c) {
		return new DataSharedCursorEmulator(c);
	}

	private DataSharedCursorEmulator(IDataCursor dc) {
		this.dc = dc;
	}
	
	/**
	 * Resets the cursor to point to home, which is before the
	 * first field or the cursor.  The subsequent next() returns the
	 * first field of the data and getKey() returns null.
	 * 
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public void home() throws DataException {
		dc.home();
		// The check runs after the call so that an error the call records is thrown from this
		// method.
		errorCheck();
	}
	
	/**
	 * Gets the key for the parameter at the current cursor position.
	 * 
	 * @return The key for the parameter at the current cursor position.
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public String getKey() throws DataException {
		return errorCheck(dc.getKey());
	}
	
	/**
	 * Gets the value for the parameter at the current cursor position.
	 * 
	 * @return The value for the parameter at the current cursor position.
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public Object getValue() throws DataException {
		return errorCheck(dc.getValue());
	}
	
	/**
	 * Gets the value for the parameter at the current cursor position.
	 * 
	 * @return The value for the parameter at the current cursor position.
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public Object getValueReference() throws DataException {
		// The wrapped IDataCursor has no separate reference getter, so this returns the same
		// object as getValue.
		return errorCheck(dc.getValue());
	}

	/**
	 * Sets the key name for the current value.
	 * <P>
	 * If the cursor is in home position, a new value is created.
	 * 
	 * @param key The new value for this key.
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public void setKey(String key) throws DataException {
		dc.setKey(key);
		errorCheck();
	}

	/**
	 * Sets the value for the current key.
	 * <P>
	 * If the cursor is in home position, a new key is created.
	 * 
	 * @param valueObj The new value for the current key.
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public void setValue(Object valueObj) throws DataException {
		dc.setValue(valueObj);
		errorCheck();
	}

	/**
	 * Deletes the current key and value pair returning a success status.
	 * If the cursor is pointing at a key and value pair, then that
	 * pair is deleted and the cursor advances to the next key and
	 * value pair.  Otherwise the delete has no effect.
	 *
	 * @return <code>false</code> if there are no more items to be processed
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public boolean delete() throws DataException {
		return errorCheck(dc.delete());
	}

	/**
	 * Inserts a new key-value pair before the current key and value pair.
	 * <P>
	 * If the cursor is pointing at a key and value pair, then the key and value pair
	 * is inserted before that pair.  Otherwise the insert has no effect.
	 * 
	 * @param key The new key to be inserted.
	 * @param value The new value to be inserted.
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public void insertBefore(String key, Object value) throws DataException {
		dc.insertBefore(key, value);
		errorCheck();
	}

	/**
	 * Inserts a new key-value pair after the current key and value pair.
	 * <P>
	 * If the cursor is pointing at a key and value pair, then the 
	 * pair is inserted after that pair.  Otherwise the insert has 
	 * no effect. By default, the cursor is set at the newly inserted 
	 * pair.
	 * <P> 
	 * If the cursor is in the initial positon before the first element,
	 * the newly inserted pair is positioned to be the first element.
	 *  
	 * @param key The new key to be inserted.
	 * @param value The new value to be inserted.
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public void insertAfter(String key, Object value) throws DataException {
		dc.insertAfter(key, value);
		errorCheck();
	}

	/**
	 * Inserts a new key-value pair before the current key and value pair,
	 * returning newly inserted value if it is a document. If the value is 
	 * not specified the value is treated as though an object was specified.
	 * <P> 
	 * If the cursor is pointing at a key and value pair, then the 
	 * key and value pair is inserted before that pair.  Otherwise the 
	 * insert has no effect.  By default, the cursor is set at the newly 
	 * inserted pair.
	 * <P>
	 * If the cursor is in the initial positon before the first element,
	 * the newly inserted pair is positioned to be the first element.
	 * 
	 * @param key The new key to be inserted.
	 * @return the newly cretaed <code>IData</code> or null if not specified.
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public IData insertDataBefore(String key) throws DataException {
		return errorCheck(dc.insertDataBefore(key));
	}

	/**
	 * Inserts a new key-value pair after the current key and value pair,
	 * returning newly inserted value if it is a document. If the value is not
	 * specified the value is treated as though an object was specified.
	 * <P> 
	 * If the cursor is pointing at a key and value pair, then the 
	 * key-value pair is inserted after that pair.  Otherwise the insert 
	 * has no effect. By default, the cursor is set at the newly inserted 
	 * key-value pair.
	 * <P>
	 * If the cursor is in the initial positon before the first element,
	 * the newly inserted pair is positioned to be the first element.
	 * 
	 * @param key The new key to be inserted.
	 * @return the newly created <code>IData</code> or null if not specified.
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public IData insertDataAfter(String key) throws DataException {
		return errorCheck(dc.insertDataAfter(key));
	}

	/**
	 * Moves to the next key and value pair.
	 * 
	 * @return <code>false</code> if there are no more items to be processed
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public boolean next() throws DataException {
		return errorCheck(dc.next());
	}
	
	/**
	 * Moves to the previous key and value pair.
	 * 
	 * @return <code>false</code> if cursor is the first position in the pair list
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public boolean previous() throws DataException {
		return errorCheck(dc.previous());
	}
	
	/**
	 * Moves to the first key and value pair.
	 * 
	 * @return <code>false</code> if there are no pairs in this document
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public boolean first() throws DataException {
		return errorCheck(dc.first());
	}
	
	/**
	 * Moves to the last key and value pair.
	 * 
	 * @return <code>false</code> if there are no pairs in this document
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public boolean last() throws DataException {
		return errorCheck(dc.last());
	}

	/**
	 * Allows operations like Iterator's <code>hasNext()</code>.
	 * <P>
	 * Returns true if moving forward without the intervention of <code>first</code>, 
	 * moving backward, setting to home, modifying the fields, or creating another 
	 * cursor will succeed.
	 * <P>
	 * Returns false otherwise.
	 * 
	 * @return <code>true</code> if moving forward would succeed.
	 * @exception DataException If the error condition is DC_ERROR_THROW.
	 */

	public boolean hasMoreData() throws DataException {
		return errorCheck(dc.hasMoreData());
	}

	/**
	 * Destroys the cursor after which no other methods can be called.
	 */

	public void destroy() {
		// The null check makes a second destroy harmless; after destroy dc is null and every other
		// method would fail.
		if (dc != null)
			dc.destroy();
		dc = null;
	}

	/** Get a clone of this cursor. */
	public IDataSharedCursor getCursorClone() throws DataException {
		// The clone is wrapped before the check, so an error from getCursorClone still throws; the
		// check reads the original cursor, not the clone.
		return errorCheck(new DataSharedCursorEmulator(dc.getCursorClone()));
	}

	/**
	 * Moves to the first key-value pair which matches the key specified.
	 *
	 * @param key The key for which to search.
	 * @return <code>false</code> if there are no more items to be processed
	 * @exception DataException If the error condition is DC_ERROR_THROW.<BR>
	 * @see IDataCursor#first
	 */

	public boolean first(String key) throws DataException {
		return errorCheck(dc.first(key));
	}

	/**
	 * Moves to the last key-value pair which matches the key specified.
	 *
	 * @param key The key for which to search.
	 * @return <code>false</code> if there are no more items to be processed
	 * @exception DataException If the error condition is DC_ERROR_THROW.<BR>
	 * @see IDataCursor#last
	 */

	public boolean last(String key) throws DataException {
		return errorCheck(dc.last(key));
	}


	/**
	 * Moves to the next key-value pair which matches the key specified.
	 *
	 * @param key The key for which to search.
	 * @return <code>false</code> if there are no more items to be processed
	 * @exception DataException If the error condition is DC_ERROR_THROW.<BR>
	 * @see IDataCursor#next
	 */

	public boolean next(String key) throws DataException {
		return errorCheck(dc.next(key));
	}

	/**
	 * Moves to the previous key-value pair which matches the key specified.
	 *
	 * @param key The key for which to search.
	 * @return <code>false</code> if there are no more items to be processed
	 * @exception DataException If the error condition is DC_ERROR_THROW.<BR>
	 * @see IDataCursor#previous
	 */

	public boolean previous(String key) throws DataException {
		return errorCheck(dc.previous(key));
	}

	/**
	 * Indicates if this <code>IDataCursor</code> supports Transactional
	 * Semantics.
	 * 
	 * @return <code>true</code> if Transactions are supported, <code>false</code>
	 *             otherwise.
	 */

	public boolean isTXNSupported() {
		// The emulator never supports transactions; startTXN and txnJoin always throw.
		return false;
	}

	/**
	 * Transactions are not supported by this emulator.
	 * 
	 * @return Never returns normally.
	 * @exception TransactionException Always.
	 */

	public ITransaction startTXN() throws TransactionException {
		// Always throws, with the transactions-unsupported message id.
		throw new TransactionException(MSG0029, BUNDLE);
	}

	/**
	 * Transactions are not supported by this emulator.
	 * 
	 * @param transaction The <code>ITransaction</code> to join.
	 * @exception TransactionException Always.
	 */

	public void txnJoin(ITransaction transaction) throws TransactionException {
		throw new TransactionException(MSG0029, BUNDLE);
	}

	/**
	 * Invoked by the transaction manager when this transaction is aborted.
	 */

	public void txnAborted() {
	}

	/**
	 * Invoked by the transaction manager when this transaction is committed.
	 */

	public void txnCommitted() {
	}

	/**
	 * Compare two keys.
	 */

	private boolean keyMatch(IDataCursor cc, String key) {
		// Two null keys count as a match; a null key never matches a non-null one.
		String k = cc.getKey();
		return key == null && k == null || key != null && k != null && key.equals(k);
	}

	/**
	 * Check for errors.
	 */

	private boolean errorCheck(boolean ret) throws DataException {
		// Errors are read from the wrapped cursor after each call; any pending error is thrown, so
		// callers see exceptions instead of having to poll hasMoreErrors.
		if (dc.hasMoreErrors()) {
			throw dc.getLastError(); // Will not return
		}
		return ret;
	}

	/**
	 * Check for errors.
	 */

	private IDataSharedCursor errorCheck(IDataSharedCursor ret) throws DataException {
		if (dc.hasMoreErrors()) {
			throw dc.getLastError(); // Will not return
		}
		return ret;
	}

	/**
	 * Check for errors.
	 */

	private IData errorCheck(IData ret) throws DataException {
		if (dc.hasMoreErrors()) {
			throw dc.getLastError(); // Will not return
		}
		return ret;
	}

	/**
	 * Check for errors.
	 */

	private String errorCheck(String ret) throws DataException {
		if (dc.hasMoreErrors()) {
			throw dc.getLastError(); // Will not return
		}
		return ret;
	}

	/**
	 * Check for errors.
	 */

	private Object errorCheck(Object ret) throws DataException {
		if (dc.hasMoreErrors()) {
			throw dc.getLastError(); // Will not return
		}
		return ret;
	}

	/**
	 * Check for errors.
	 */

	private void errorCheck() throws DataException {
		if (dc.hasMoreErrors()) {
			throw dc.getLastError(); // Will not return
		}
	}

}
