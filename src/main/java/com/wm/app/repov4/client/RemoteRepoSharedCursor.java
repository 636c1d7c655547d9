/*
 * Wraps a server-side shared cursor stub so that client code can walk and edit repository data
 * through IDataSharedCursor. Each operation checks local state and the session and stream,
 * forwards the call tagged with the server id, and refreshes the cached cursor key after any call
 * that can move the cursor. Failures are mapped the same way everywhere: connection-type errors
 * first trigger reconnect, deadlocks become DataDeadlockException, and everything else is wrapped
 * in a DataException. reconnect rebuilds _data and _cursor from the saved _dataKey and _cursorKey,
 * so those keys must track the live position. Transactions are refused, and after destroy every
 * operation that runs checkCursorState fails.
 */
package com.wm.app.repov4.client;

import com.wm.app.repov4.RepositoryConnFailedException;
import com.wm.app.repov4.RepositoryConnectionException;
import com.wm.app.repov4.RepositoryDeadlockException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.IRemoteRepoServerData;
import com.wm.app.repov4.server.IRemoteRepoServerDirectory;
import com.wm.app.repov4.server.IRemoteRepoServerSharedCursor;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoUtil;
import com.wm.app.rt.RemoteObjectException;
import com.wm.data.DataDeadlockException;
import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;
import com.wm.io.comm.CommException;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;

import java.io.IOException;

public class RemoteRepoSharedCursor implements IRepoDataSharedCursor, IRepoClientObject {
	/**
	 * Message ids for the resource bundle: 1200 for a cursor whose references are gone, 1201 and
	 * 1203 for failures during reconnect.
	 */
	private static String EXCP1200	= "BAR.0020.1200";
	private static String EXCP1201	= "BAR.0020.1201";
	private static String EXCP1203	= "BAR.0020.1203";

	/**
	 * Generic wrapper id used whenever a lower-level exception is rethrown as a DataException or
	 * DataDeadlockException.
	 */
	private static String WRAPID = "BAR.0002.0000";
	private static String BUNDLE = "com.wm.app.repov4.resources.RepoExcpMsgs";
	private static String EXCP1103 = "BAR.0019.1103";
	/**
	 * Literal message passed to the TransactionException that startTXN always throws.
	 */
	private static String EXCP1103MSG = "Illegal transaction state, IDataSharedCuror Transactions not supported";

	/**
	 * Server-side cursor stub; every navigation and edit goes through it, and reconnect replaces
	 * it.
	 */
	protected IRemoteRepoServerSharedCursor _cursor = null;
	protected IRemoteRepoServerData _data = null;
	/**
	 * Repository key of the cursor position, re-read after each moving call so reconnect can
	 * return the new cursor to the same entry.
	 */
	protected RepoCompoundKey _cursorKey = null;
	/**
	 * Key of the data node the cursor walks; reconnect uses its full key to look the node up again
	 * in the remote root directory.
	 */
	protected RepoCompoundKey _dataKey = null;

	/**
	 * Its getId() is sent with every remote cursor call.
	 */
	protected RemoteRepoServer _server = null;
	/**
	 * Supplies the repository for the session and stream checks, and is the object reconnect
	 * reconnects and commits.
	 */
	protected RemoteRepoSession _session = null;

	/**
	 * Both stubs are asked for their repository keys right away, so a null cursor or data argument
	 * fails here with a NullPointerException rather than later.
	 */
	public RemoteRepoSharedCursor(IRemoteRepoServerSharedCursor cursor, IRemoteRepoServerData data, RemoteRepoServer server, RemoteRepoSession session) {
		super();

		_cursor = cursor;
		_cursorKey = _cursor.getRepoKey();

		_data = data;
		_dataKey = _data.getRepoKey();

		_server = server;
		_session = session;
	}

	/**
	 * Drops all references held by this cursor.
	 */
	protected void finalize() throws IOException
	{
		// Only drops references; unlike destroy it does not call destroy on the server-side
		// cursor.
		_cursor = null;
		_cursorKey = null;

		_data = null;
		_dataKey = null;

		_server = null;
		_session = null;
	}
	/**
	 * Check the 4 private members are not null. Check Repo private member is not null, and the
	 * session, and the stream (optional)
	 *
	 * @param checkStream if the stream needs to be open.
	 * @throws DataException
	 */

	private void checkCursorState() throws DataException
	{
		// The no-argument form always includes the stream check; only the overloads that take
		// checkStream can skip it.
		checkCursorState(true);
	}

	private void checkCursorState(boolean checkStream) throws DataException
	{
		// All four references are set by the constructor and cleared by destroy or finalize, so
		// any of them being null means the cursor is no longer usable and EXCP1200 is thrown.
		if (_cursor == null || _data == null || _server == null || _session == null)
			throw new DataException(EXCP1200, BUNDLE);
		try {
			// The session is always checked; a RepositoryException from either check is wrapped
			// under WRAPID.
			_session.getRepository().checkSession();
		} catch (RepositoryException e) {
			throw new DataException(WRAPID, BUNDLE, e);
		}
		// Only the stream check can be skipped, and only by callers of the checkStream overloads.
		if (checkStream) {
			try {
				_session.getRepository().checkStream();
			} catch (RepositoryException ex) {
				throw new DataException(WRAPID, BUNDLE, ex);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized String getKey() throws DataException
	{
		try {
			checkCursorState();
			// The key is fetched from the server on every call rather than read from the cached
			// _cursorKey.
			return _cursor.getKey(_server.getId());
		} catch (RepositoryConnectionException e) {
			// The catch order matters: a repository connection failure reconnects before
			// rethrowing, so the caller can retry on fresh stubs. A DataException, including one
			// from checkCursorState, is passed through without reconnecting. If reconnect itself
			// fails, its own DataException replaces the one built here.
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			// Transport failures arrive as plain exceptions, so they are picked out by type,
			// trigger reconnect as well, and are wrapped in RepositoryConnFailedException so that
			// callers see a connection failure as the cause.
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized void setKey(String oldkey) throws DataException
	{
		try {
			checkCursorState();
			// The key is validated on the client before the server call, so a key rejected here
			// never reaches the server and leaves the cursor unchanged.
			RepoUtil.validateCursorKey(oldkey);

			// After the server moves the cursor, the position key is re-read so a later reconnect
			// returns to this entry.
			_cursor.setKey(_server.getId(), oldkey);

			// update the repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Object getValue() throws DataException
	{
		// The lock on this object is taken here; getValue(boolean) is not synchronized itself, so
		// direct calls to it are not serialized with the other methods.
		return getValue(true);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * <b>RemoteRepoSharedCursor-specific</b><br>
	 * remote stub for checkStream
	 */
	public Object getValue(boolean checkStream) throws DataException
	{
		Object value = null;

		try {
			checkCursorState(checkStream);

			value = _cursor.getValue(_server.getId());

			// The raw remote result is passed through RepoUtil.checkReturnObject with this
			// cursor's server and session, and the converted object is what the caller receives.
			value = RepoUtil.checkReturnObject(value, _server, _session);
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}

		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Object getValueReference() throws DataException
	{
		try {
			checkCursorState();
			// Unlike getValue, the remote result is returned as received, without going through
			// checkReturnObject.
			return _cursor.getValueReference(_server.getId());
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized void setValue(Object value) throws DataException
	{
		// The lock is held here and the stream check is forced on; the two-argument form does
		// neither.
		setValue(value, true);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * <b>RemoteRepoSharedCursor-specific</b><br>
	 * remote stub for checkStream
	 */
	public void setValue(Object value, boolean checkStream) throws DataException
	{
		try {
			checkCursorState(checkStream);

			// validateObject may return a different object, and that returned object is what is
			// sent to the server.
			value = RepoUtil.validateObject(value);

			_cursor.setValue(_server.getId(), value);
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized void insertBefore(String newkey, Object value)
		throws DataException
	{
		try {
			checkCursorState();
			value = RepoUtil.validateObject(value);

			// Only the value is passed through validateObject; newkey is forwarded as given. The
			// key is refreshed afterwards because the insert can move the cursor.
			_cursor.insertBefore(_server.getId(), newkey, value);

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized IData insertDataBefore(String newkey)
		throws DataException
	{
		IData data = null;
		try {
			checkCursorState();

			// The returned server data stub is wrapped in a RemoteRepoData that shares this
			// cursor's server and session.
			data = new RemoteRepoData(_cursor.insertDataBefore(_server.getId(), newkey),
				_server, _session);

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}

		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized void insertAfter(String newkey, Object object)
		throws DataException
	{
		// Delegates with the stream check forced on, while holding this object's lock.
		insertAfter(newkey, object, true);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * <b>RemoteRepoSharedCursor-specific</b><br>
	 * remote stub for checkStream
	 */
	public void insertAfter(String newkey, Object value, boolean checkStream) throws DataException
	{
		try {
			checkCursorState(checkStream);
			value = RepoUtil.validateObject(value);

			// The same validate, forward and refresh sequence as insertBefore, with the stream
			// check optional.
			_cursor.insertAfter(_server.getId(), newkey, value);

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized IData insertDataAfter(String newkey)
		throws DataException
	{
		IData data = null;

		try {
			checkCursorState();

			// This mirrors insertDataBefore. The new child is wrapped with the same server and
			// session, and the cursor key is refreshed after the insert.
			data = new RemoteRepoData(_cursor.insertDataAfter(_server.getId(), newkey),
				_server, _session);

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}

		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean delete() throws DataException
	{
		boolean rc = false;
		try {
			checkCursorState();

			// The boolean comes straight from the server. The key is refreshed even when the
			// result is false, so reconnect follows wherever the delete left the cursor.
			rc = _cursor.delete(_server.getId());

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
		return rc;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean next() throws DataException
	{
		boolean rc = false;
		try {
			checkCursorState();

			// The key is re-read after every move, including a move that returns false.
			rc = _cursor.next(_server.getId());

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
		return rc;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean next(String oldkey) throws DataException
	{
		boolean rc = false;
		try {
			checkCursorState();
			RepoUtil.validateCursorKey(oldkey);

			// oldkey is validated on the client before the server uses it to find the next entry.
			rc = _cursor.next(_server.getId(), oldkey);

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
		return rc;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean first(String oldkey) throws DataException
	{
		// Delegates with the stream check forced on; first(String, boolean) is not synchronized on
		// its own.
		return first(oldkey, true);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * <b>RemoteRepoSharedCursor-specific</b><br>
	 * remote stub for checkStream
	 */
	public boolean first(String oldkey, boolean checkStream) throws DataException
	{
		boolean rc = false;
		try {
			checkCursorState(checkStream);
			RepoUtil.validateCursorKey(oldkey);

			// After the key is validated, the server positions the cursor, and the resulting key
			// is cached for reconnect.
			rc = _cursor.first(_server.getId(), oldkey);

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
		return rc;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean first() throws DataException
	{
		boolean rc = false;
		try {
			checkCursorState();

			// This form takes no key; the new position key is cached afterwards all the same.
			rc = _cursor.first(_server.getId());

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
		return rc;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean last(String oldkey) throws DataException
	{
		boolean rc = false;
		try {
			checkCursorState();
			RepoUtil.validateCursorKey(oldkey);

			// oldkey is validated before the server moves the cursor, and the resulting position
			// is cached.
			rc = _cursor.last(_server.getId(), oldkey);

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
		return rc;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean last() throws DataException
	{
		// Takes the lock and forces the stream check; last(boolean) does neither.
		return last(true);
	}
	/**
	 * {@inheritDoc}
	 * <p>
	 * <b>RemoteRepoSharedCursor-specific</b><br>
	 * remote stub for checkStream
	 */
	public boolean last(boolean checkStream) throws DataException
	{
		boolean rc = false;

		try {
			checkCursorState(checkStream);

			// Moves the cursor to the last entry on the server, then caches the new key.
			rc = _cursor.last(_server.getId());

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
		return rc;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean previous(String oldkey) throws DataException
	{
		boolean rc = false;
		try {
			checkCursorState();
			RepoUtil.validateCursorKey(oldkey);

			// oldkey is validated before the server steps the cursor backward, and the resulting
			// position is cached.
			rc = _cursor.previous(_server.getId(), oldkey);

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
		return rc;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean previous() throws DataException
	{
		boolean rc = false;

		try {
			checkCursorState();

			// Steps the cursor back one entry on the server, then caches the resulting key.
			rc = _cursor.previous(_server.getId());

			// update repokey
			_cursorKey = _cursor.getRepoKey();
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
		return rc;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean hasMoreData() throws DataException
	{
		try {
			checkCursorState();
			// The query does not move the cursor, so _cursorKey is left as it is.
			return _cursor.hasMoreData(_server.getId());
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized void home() throws DataException
	{
		try {
			checkCursorState();
			// The cursor goes home on the server. The cached key follows it, so reconnect skips
			// repositioning if the key has no entry.
			_cursor.home(_server.getId());

			// update repokey
			_cursorKey = _cursor.getRepoKey();

		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
	}

	/*************transaction methods from IDataCursor...**************/
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean isTXNSupported()
	{
		// Constant false; the transaction hooks below are empty, and startTXN refuses outright.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized ITransaction startTXN() throws com.wm.txn.TransactionException
	{
		// Always thrown, whatever the cursor state; no transaction is ever created.
		throw new com.wm.txn.TransactionException(EXCP1103, BUNDLE, EXCP1103MSG);
	}

	/**
	 * {@inheritDoc}
	 */
	public void txnJoin(ITransaction txn) throws com.wm.txn.TransactionException
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void txnAborted()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public void txnCommitted()
	{
	}

	/**
	***************************cursor methods ******************/
	/**
	 * {@inheritDoc}
	 */
	public synchronized Object getObject()
	{
		// Returns the server-side stub itself, which is null after destroy or finalize.
		return _cursor;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized IDataSharedCursor getCursorClone() throws DataException
	{
		IDataSharedCursor cursor = null;

		try {
			checkCursorState();

			// The clone gets its own server cursor and reads that cursor's key in the constructor,
			// so the two positions are tracked separately while the data stub, server and session
			// are shared.
			cursor = new RemoteRepoSharedCursor(_cursor.getCursorClone(), _data, _server, _session);
		} catch (RepositoryConnectionException e) {
			reconnect();
			throw new DataException(WRAPID, BUNDLE, e);
		} catch (RepositoryDeadlockException e) {
			throw new DataDeadlockException(WRAPID, BUNDLE, e);
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			if ((e instanceof CommException) || (e instanceof RemoteObjectException)) {
				reconnect();
				throw new DataException(WRAPID, BUNDLE, new RepositoryConnFailedException(e));
			}
			throw new DataException(WRAPID, BUNDLE, e);
		}
		return cursor;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized void destroy()
	{
		// The server cursor is released before the references are dropped. A second call finds
		// _cursor null and skips the remote destroy.
		if (_cursor != null)
			_cursor.destroy();

		_cursor = null;
		_cursorKey = null;

		_data = null;
		_dataKey = null;

		_server = null;
		_session = null;
	}
/// end IDataSharedCursor methods
	/**
	 * {@inheritDoc}
	 */
	public boolean sameSession(IRepoSession session)
	{
		// Compares references, not equality, so only the exact session object matches. After
		// destroy, a null argument also matches.
		return (session == _session);
	}

	/**
	 * Reconnects the session and fetches the remote data and its shared cursor again.
	 */
	private void reconnect() throws DataException
	{
		// The state check runs before the try block with the stream check on, so its DataException
		// escapes without the EXCP1203 wrapping.
		checkCursorState();
		try {
			// The session is reconnected before the root directory is requested, so the lookups
			// below go through the reconnected session.
			_session.reconnect();
			IRemoteRepoServerDirectory idir = null;
			idir = _session.getSession().getRemoteRootDirectory(false);
			// Without either saved key there is no way to find the node or the position again.
			// This exception is thrown inside the try block, so the caller sees it wrapped as the
			// cause of EXCP1203.
			if (idir == null || _dataKey == null || _cursorKey == null)
				throw new DataException(EXCP1201, BUNDLE);
			// The data stub is looked up again by the full key saved at construction, and the
			// result replaces the old stub.
			_data = (IRemoteRepoServerData)idir.get(_server.getId(), _dataKey.getFullKey());
			// The new shared cursor comes fresh from the data node, and the commit sends every
			// cursor of the session home, so it is then moved back to the entry held in
			// _cursorKey before the caller repeats the operation.
			_cursor = _data.getSharedCursor();
			_session.commit();
			// With no entry key saved, the cursor stays where the commit left it; otherwise first
			// moves it to that entry.
			if (_cursorKey.getKey() != null)
				_cursor.first(_server.getId(), _cursorKey.getKey());
		} catch (Exception e) {
			// Every failure after the state check, including the EXCP1201 case, leaves as EXCP1203
			// with the original exception as its cause.
			throw new DataException(EXCP1203, BUNDLE, e);
		}
	}

}
