package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoRemoteTxContext;
import com.wm.app.repov4.util.RepoUtil;
import com.wm.app.rt.IRemoteObject;

import java.io.IOException;

/**
 * Remote wrapper around a shared cursor: every call records the calling thread for the length of
 * the call, turns the transaction id string into a RepoRemoteTxContext, and forwards to the
 * backing cursor.
 */
public class RemoteRepoServerSharedCursorImpl
	implements IRemoteRepoServerSharedCursor, IRepoServerObject, IRemoteObject {

	// -----------------------------------------------------------------------------
	// Instance Data
	// -----------------------------------------------------------------------------

	/* The IRepoServerSharedCursor instance that backs the remote cursor */
	private IRepoServerSharedCursor _cursor = null;

	/* Thread currently executing a call on this cursor, or null */
	private Thread _activeThread = null;

	// -----------------------------------------------------------------------------
	// Constructor Methods
	// -----------------------------------------------------------------------------

	/**
	 * Constructs a RemoteRepoServerSharedCursorImpl object
	 * @param cursor		backing IRepoServerSharedCursor
	 */
	public RemoteRepoServerSharedCursorImpl(IRepoServerSharedCursor cursor) {
		_cursor = cursor;
	}

	// -----------------------------------------------------------------------------
	// Private Methods
	// -----------------------------------------------------------------------------

	/**
	 * Sets the active thread.
	 */
	private void setActiveThread() {
		// Only one thread is recorded; if two calls overlap, the later call overwrites the earlier
		// thread and the first call to finish clears it for both.
		_activeThread = Thread.currentThread();
	}

	/**
	 * Clears the active thread.
	 */
	private void clearActiveThread() {
		_activeThread = null;
	}

	// -----------------------------------------------------------------------------
	// Public Interface Methods
	// -----------------------------------------------------------------------------

	/**
	 * Obtains the active thread.
	 * @return a Thread
	 */
	public Thread getActiveThread() {
		// Returns null whenever no call is in progress, so a non-null value means a forwarded call
		// has started and not yet returned or thrown.
		return _activeThread;
	}

	// -----------------------------------------------------------------------------
	// Interface IRepoServerSharedCursor methods
	// -----------------------------------------------------------------------------

	/**
	 * Releases the backing cursor.
	 */
	protected void finalize() throws IOException {
		// Only drops this wrapper's reference; the backing cursor is not destroyed here, which is
		// done only by destroy().
		_cursor = null;
	}

	/**
	 * Returns a RepoCompoundKey identifying the backing object in the
	 * repository.
	 * @return a RepoCompoundKey key.
	 */
	public RepoCompoundKey getRepoKey() {
		RepoCompoundKey key = null;

		setActiveThread();

		// The backing cursor is called with no try block; this call declares no checked exception.
		key = _cursor.getRepoKey();

		clearActiveThread();

		return key;
	}

	// -----------------------------------------------------------------------------
	// Interface IRemoteRepoServerSharedCursor Methods
	// -----------------------------------------------------------------------------

	/**
	 * Deletes the data at the current position.
	 * @param tc			transaction context to execute in
	 * @return				true if the data has been deleted.
	 * @exception 			RepositoryException thrown if the data
	 * 							could not be deleted.
	 */
	public boolean delete(String tc) throws RepositoryException {
		boolean rc = false;

		setActiveThread();

		try {
			// Each call builds a fresh RepoRemoteTxContext from the id, so no context is kept
			// between calls.
			rc = _cursor.delete(new RepoRemoteTxContext(tc));
		} catch (RepositoryException e) {
			// The thread is cleared before rethrowing so that a failed call does not leave this
			// cursor marked as busy; every forwarding method below repeats this pattern.
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return rc;
	}
	
	/**
	 * Destroy this cursor and associated resources.
	 */
	public void destroy() {
		setActiveThread();

		// Destroys the backing cursor while keeping the reference, so any later call on this
		// wrapper goes to a destroyed cursor.
		_cursor.destroy();

		clearActiveThread();
	}
	
	/**
	 * Set the cursor at the first data item with the given key.
	 * @param tc			transaction id
	 * @param key			a key identifying the data item.
	 * @return				true if successful.
	 * @exception 			RepositoryException thrown if the cursor
	 * 							position could not be changed.
	 */
	public boolean first(String tc, String key) throws RepositoryException {
		boolean rc = false;

		setActiveThread();

		try {
			rc = _cursor.first(new RepoRemoteTxContext(tc), key);
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return rc;
	}

	/**
	 * Set the cursor at its first position.  If there is no data,
	 * this method will return false.
	 * @param tc			transaction id
	 * @return				true if successful.
	 * @exception 			RepositoryException thrown if the cursor
	 * 							position could not be changed.
	 */
	public boolean first(String tc) throws RepositoryException {
		boolean rc = false;

		setActiveThread();

		try {
			rc = _cursor.first(new RepoRemoteTxContext(tc));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return rc;
	}

	/**
	 * Obtains a new IRemoteRepoServerSharedCursor whose cursor points to the
	 * same data as this cursor.
	 * @return an IRemoteRepoServerSharedCursor
	 * @exception 			RepositoryException thrown if the cursor
	 * 							could not be cloned.
	 */
	public IRemoteRepoServerSharedCursor getCursorClone()
		throws RepositoryException {
		RemoteRepoServerSharedCursorImpl cursor = null;

		setActiveThread();

		try {
			// The clone gets its own wrapper, with its own active-thread tracking, around the
			// cloned backing cursor.
			cursor = new RemoteRepoServerSharedCursorImpl(_cursor.getCursorClone());
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return cursor;
	}

	/**
	 * Obtains the key of the data item on which the cursor is currently
	 * positioned.
	 * @param tc			transaction id
	 * @return				a String
	 * @exception 			RepositoryException thrown if the key could
	 * 							not be retrieved.
	 */
	public String getKey(String tc) throws RepositoryException {
		String key = null;

		setActiveThread();

		try {
			key = _cursor.getKey(new RepoRemoteTxContext(tc));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return key;
	}

	/**
	 * Obtains the data item on which the cursor is currently positioned.
	 * @param tc			transaction id
	 * @return				an Object
	 * @exception 			RepositoryException thrown if the object could
	 * 							not be retrieved.
	 */
	public Object getValue(String tc) throws RepositoryException {
		Object obj = null;

		setActiveThread();

		try {
			// Let RepoUtil check the value before it is returned remotely.
			obj = RepoUtil.checkRemoteReturnObject(_cursor.getValue(new RepoRemoteTxContext(tc)));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return obj;
	}

	/**
	 * Obtains a reference to the data item on which the cursor is currently
	 * positioned.
	 * @param tc			transaction id
	 * @return				an Object
	 * @exception 			RepositoryException thrown if the object could
	 * 							not be retrieved.
	 */
	public Object getValueReference(String tc) throws RepositoryException {
		Object obj = null;

		setActiveThread();

		try {
			obj = _cursor.getValueReference(new RepoRemoteTxContext(tc));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return obj;
	}

	/**
	 * Helper method that indicates if the cursor can be moved forward
	 * by invoking next().
	 * @param tc			transaction id
	 * @return				true the cursor is not at the end of the
	 * 						data collection.
	 * @exception 			RepositoryException thrown if the status
	 * 							could not be determined.
	 */
	public boolean hasMoreData(String tc) throws RepositoryException {
		boolean rc = false;

		setActiveThread();

		try {
			rc = _cursor.hasMoreData(new RepoRemoteTxContext(tc));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return rc;
	}

	/**
	 * Sets the cursor to the home position, just before the first item.
	 * @param tc			transaction id
	 * @exception 			RepositoryException thrown if there was
	 * 							a problem moving the cursor.
	 */
	public void home(String tc) throws RepositoryException {
		setActiveThread();

		try {
			_cursor.home(new RepoRemoteTxContext(tc));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();
	}

	/**
	 * Inserts a data item after the current position.
	 * @param tc			transaction id
	 * @param key			a String
	 * @param value			an Object
	 * @exception 			RepositoryException thrown if the record
	 * 							could not be inserted.
	 */
	public void insertAfter(String tc, String key, Object value)
		throws RepositoryException {
		setActiveThread();

		try {
			// The value is checked by RepoUtil before it reaches the backing cursor; insertBefore
			// and setValue do the same.
			_cursor.insertAfter(new RepoRemoteTxContext(tc), key, RepoUtil.checkRemoteObj(value));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();
	}

	/**
	 * Inserts a data item before the current position.
	 * @param tc			transaction id
	 * @param key			a String
	 * @param value			an Object
	 * @exception 			RepositoryException thrown if the record
	 * 							could not be inserted.
	 */
	public void insertBefore(String tc, String key, Object value)
		throws RepositoryException {
		setActiveThread();

		try {
			_cursor.insertBefore(new RepoRemoteTxContext(tc), key, RepoUtil.checkRemoteObj(value));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();
	}

	/**
	 * Inserts an IData after the cursor's current position.  The inserted
	 * data is returned.
	 * @param tc			transaction id
	 * @param newkey		a key identifying the new data item.
	 * @return				an IRemoteRepoServerData
	 * @exception 			RepositoryException thrown if the IData
	 * 							could not be inserted.
	 */
	public IRemoteRepoServerData insertDataAfter(String tc, String newkey)
		throws RepositoryException {
		RemoteRepoServerDataImpl data = null;

		setActiveThread();

		try {
			// The new data item is wrapped for remote use; if the insert fails, no wrapper is
			// created and the exception propagates.
			data = new RemoteRepoServerDataImpl(_cursor.insertDataAfter(new RepoRemoteTxContext(tc), newkey));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return data;
	}

	/**
	 * Inserts an IData before the cursor's current position.  The inserted
	 * data is returned.
	 * @param tc			transaction id
	 * @param newkey		a key identifying the new data item.
	 * @return				an IRemoteRepoServerData
	 * @exception 			RepositoryException thrown if the IData
	 * 							could not be inserted.
	 */
	public IRemoteRepoServerData insertDataBefore(String tc, String newkey)
		throws RepositoryException {
		RemoteRepoServerDataImpl data = null;

		setActiveThread();

		try {
			data = new RemoteRepoServerDataImpl(_cursor.insertDataBefore(new RepoRemoteTxContext(tc), newkey));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return data;
	}

	/**
	 * Set the cursor at the last data item with the given key.
	 * @param tc			transaction id
	 * @param key			a key identifying the data item.
	 * @return				true if successful.
	 * @exception 			RepositoryException thrown if the cursor
	 * 							position could not be changed.
	 */
	public boolean last(String tc, String key) throws RepositoryException {
		boolean rc = false;

		setActiveThread();

		try {
			rc = _cursor.last(new RepoRemoteTxContext(tc), key);
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return rc;
	}

	/**
	 * Set the cursor at its last position.  If there is no data,
	 * this method will return false.
	 * @param tc			transaction id
	 * @return				true if successful.
	 * @exception 			RepositoryException thrown if the cursor
	 * 							position could not be changed.
	 */
	public boolean last(String tc) throws RepositoryException {
		boolean rc = false;

		setActiveThread();

		try {
			rc = _cursor.last(new RepoRemoteTxContext(tc));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return rc;
	}

	/**
	 * Move the cursor to the next data item with the given key.
	 * @param tc			transaction id
	 * @param key			a key identifying the data item.
	 * @return				true if successful.
	 * @exception 			RepositoryException thrown if the cursor
	 * 							position could not be changed.
	 */
	public boolean next(String tc, String key) throws RepositoryException {
		boolean rc = false;

		setActiveThread();

		try {
			rc = _cursor.next(new RepoRemoteTxContext(tc), key);
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return rc;
	}

	/**
	 * Move the cursor to the next data item.  False is returned
	 * if there is no subsequent item.
	 * @param tc			transaction id
	 * @return				true if successful.
	 * @exception 			RepositoryException thrown if the cursor
	 * 							position could not be changed.
	 */
	public boolean next(String tc) throws RepositoryException {
		boolean rc = false;

		setActiveThread();

		try {
			rc = _cursor.next(new RepoRemoteTxContext(tc));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return rc;
	}

	/**
	 * Move the cursor to the previous data item with the given key.
	 * @param tc			transaction id
	 * @param key			a key identifying the data item.
	 * @return				true if successful.
	 * @exception 			RepositoryException thrown if the cursor
	 * 							position could not be changed.
	 */
	public boolean previous(String tc, String key) throws RepositoryException {
		boolean rc = false;

		setActiveThread();

		try {
			rc = _cursor.previous(new RepoRemoteTxContext(tc), key);
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return rc;
	}

	/**
	 * Move the cursor to the previous data item.  False is returned
	 * if there is no preceding item.
	 * @param tc			transaction id
	 * @return				true if successful.
	 * @exception 			RepositoryException thrown if the cursor
	 * 							position could not be changed.
	 */
	public boolean previous(String tc) throws RepositoryException {
		boolean rc = false;

		setActiveThread();

		try {
			rc = _cursor.previous(new RepoRemoteTxContext(tc));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();

		return rc;
	}
   
	/**
	 * Changes the key of the current data item.
	 * @param tc			transaction id
	 * @param key			a String containing the new key
	 * @exception 			RepositoryException thrown if the key could
	 * 							not be changed.
	 */
	public void setKey(String tc, String key) throws RepositoryException {
		setActiveThread();

		try {
			_cursor.setKey(new RepoRemoteTxContext(tc), key);
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();
	}

	/**
	 * Changes the value (object) of the current data item.
	 * @param tc			transaction id
	 * @param value			an Object containing the new value
	 * @exception 			RepositoryException thrown if the value
	 * 							could not be changed.
	 */
	public void setValue(String tc, Object value) throws RepositoryException {
		setActiveThread();

		try {
			_cursor.setValue(new RepoRemoteTxContext(tc), RepoUtil.checkRemoteObj(value));
		} catch (RepositoryException e) {
			clearActiveThread();

			throw e;
		}

		clearActiveThread();
	}

	// -----------------------------------------------------------------------------
	// Interface IRepoServerObject methods
	// -----------------------------------------------------------------------------

	/**
	 * Returns the backing cursor.
	 * @return an Object
	 */
	public Object getObject() {
		return _cursor;
	};

	// -----------------------------------------------------------------------------
	// Interface IRemoteObject methods
	// -----------------------------------------------------------------------------

	/**
	 * Returns the object id of the backing cursor.
	 * @return a String
	 */
	public String getObjectId() {
		// The id comes from the backing cursor, so two wrappers on the same cursor report the same
		// id, unlike session and reference objects, which generate their own UUID.
		return _cursor.getObjectId();
	};

};
