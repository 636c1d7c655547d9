package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryDeadlockException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.log.MessageObject;
import com.wm.app.repov4.util.RepoBasicData;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoJNDINameParser;
import com.wm.app.repov4.util.RepoMutex;
import com.wm.app.repov4.util.RepoNameParser;
import com.wm.app.repov4.util.RepoTxContext;
import com.wm.data.DataDeadlockException;
import com.wm.data.DataException;
import com.wm.data.DataNoActiveTxnException;
import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.ITransactionResource;
import com.wm.txn.TransactionException;

import java.io.IOException;

import javax.naming.NameParser;

public class RepoServerSharedCursor extends RepoServerCommon
		implements IRepoServerSharedCursor {

	/**
	 * Message keys used with BUNDLE for DataException and TransactionException; EXCP1200 is passed
	 * to RepositoryException together with literal text instead.
	 */
	private static String EXCP1200 = "BAR.0020.1200";
	private static String EXCP1204 = "BAR.0020.1204";
	private static String EXCP1205 = "BAR.0020.1205";
	private static String EXCP1100 = "BAR.0019.1100";
	private static String EXCP1104 = "BAR.0019.1104";
	private static String BUNDLE = "com.wm.app.repov4.resources.RepoExcpMsgs";

	/**
	 * Underlying cursor that every operation moves; the key-less navigation methods may swap it
	 * for a saved clone, and destroy nulls it.
	 */
	protected IDataSharedCursor _cursor = null;

	/**
	 * Node that supplied the cursor; the public constructor requires it to be a RepoServerData
	 * because it casts it to reach the IData.
	 */
	protected IRepoServerData _data = null;

	protected RepoServer _repoServer = null;

	/**
	 * Key of the entry the cursor is on, updated after successful moves, inserts and deletes and
	 * read when building events and log messages.
	 */
	protected RepoCompoundKey _repoKey = null;

	/**
	 * Snapshot of _repoKey taken by txnJoin, restored by txnAborted and cleared by txnCommitted.
	 */
	protected RepoCompoundKey _saveRepoKey = null;

	/**
	 * Takes only ACTIVE or DESTROYED here; destroy sets DESTROYED and checkCursorState, startTXN
	 * and txnJoin then refuse to work.
	 */
	private int _state = ACTIVE;

	// name parsers
	protected RepoNameParser _parser = new RepoNameParser();
	private NameParser _jndiParser = new RepoJNDINameParser();

	private static final int DESTROYED = 2;
	private static final int ACTIVE = 3;

	/**
	 * Locked inside checkCursorState for the caller's context, so each method that calls
	 * checkCursorState must unlock it on every return and throw path, including early returns.
	 */
	private RepoMutex _mutex = new RepoMutex();

	/**
	 * May be null; every increment is guarded and happens only after the operation has succeeded.
	 */
	private RepoServerStats _stats = null;

	/**
	 * Opens a new shared cursor on the node's IData, registers with the session and, if the
	 * session already has a transaction, adds itself as a resource and joins the raw cursor to
	 * that transaction.
	 */
	public RepoServerSharedCursor(IRepoServerData data, RepoCompoundKey key,
			RepoServerSession session, RepoServer repository) {

		_data = data;
		// Throws ClassCastException if data is not a RepoServerData.
		_cursor = ((RepoServerData) _data).getData().getSharedCursor(); // start
																		// our
																		// own
																		// copy
		_repoServer = repository;
		_repoKey = key;
		_session = session;
		_session.addCursor(this);
		_stats = _repoServer.getStatsEngine();

		_transaction = _session.getTransaction();
		if (_transaction != null) {
			((RepoServerTransaction) _transaction).addTxnResource(this);
			// A failure to join is ignored, so the cursor is still built and still listed as a
			// transaction resource.
			try {
				((RepoServerTransaction) _transaction).getTXN()
						.joinTXN(_cursor);
			} catch (Exception e) {
			}
		}

		// The trace message is built only when RepoServer reports a listener for 9, so the string
		// work is skipped otherwise.
		if (RepoServer.hasListener(9)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.constructor()";
			o[1] = "creating new cursor";
			o[2] = "key=" + _repoKey.toString() + ", object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009", o));
		}
	}

	/**
	 * Used by getCursorClone: copies the raw cursor position and shares the session, but unlike
	 * the public constructor it only adds itself as a resource of the source's transaction and
	 * does not call joinTXN.
	 */
	private RepoServerSharedCursor(RepoServerSharedCursor cursor) {

		_data = cursor.getData();
		try {
			// A DataException from cloning is swallowed here.
			_cursor = cursor.getCursor().getCursorClone();
		} catch (DataException e) {
		}
		_repoServer = cursor.getRepoServer();
		_repoKey = (RepoCompoundKey) cursor.getRepoKey().clone(); // take a
																	// clone so
																	// the keys
																	// move
																	// independently

		if (RepoServer.hasListener(9)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.constructor(cursor)";
			o[1] = "creating cursor clone";
			o[2] = "key=" + _repoKey.toString() + ", orig object id="
					+ Integer.toHexString((_cursor.hashCode())) + ", new object id="
					+ Integer.toHexString(hashCode());
			RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009", o));
		}
		_stats = _repoServer.getStatsEngine();
		_session = cursor.getSession();
		// The clone is registered with the session like any cursor, so it has its own entry to
		// remove when it is destroyed.
		_session.addCursor(this);

		_transaction = cursor.getTransaction(); // used only if cursor created
												// under transaction
		if (_transaction != null)
			((RepoServerTransaction) _transaction).addTxnResource(this);
	}

	@Override
	public Object getObject() {

		return _cursor;
	}

	IDataSharedCursor getCursor() {

		return _cursor;
	}

	@Override
	public RepoCompoundKey getRepoKey() {

		return _repoKey;
	}

	IRepoServerData getData() {

		return _data;
	}

	RepoServer getRepoServer() {

		return _repoServer;
	}

	/**
	 * Copies key text and position into the existing _repoKey and recomputes its full key; the
	 * underlying cursor is not moved and the mutex is not taken.
	 */
	public void resetRepoEntryKey(RepoCompoundKey key)
			throws RepositoryException {

		/* the current repo entry key must already exist, we simply reset it */
		_repoKey.setKey(key.getKey());
		_repoKey.setKeyPos(key.getKeyPos());
		_repoKey.resetFullKey();
	}

	/**
	 * Returns the underlying cursor's own key rather than _repoKey, and refuses a repo entry with
	 * EXCP1204.
	 */
	@Override
	public String getKey(RepoTxContext tc) throws RepositoryException {

		String key = null;

		try {
			// Takes the mutex; each catch below unlocks before it rethrows.
			checkCursorState(tc);

			key = _cursor.getKey();
			if (isRepoEntry(key)) {
				throw new RepositoryException(new DataException(EXCP1204, BUNDLE)); // invalid
																					// key
			}

		}
		catch (DataNoActiveTxnException dx) {
			// A lost transaction or a deadlock rolls back the whole session with rollback(true)
			// before the deadlock exception is raised.
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}
		catch (Exception e) {
			// Any other failure is wrapped here, including a refusal from checkCursorState or the
			// repo-entry check above, unless it is one of the two deadlock types.
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.getKey()";
			o[1] = "get key";
			o[2] = "key=" + key + ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		// The read is counted only on the success path, after every catch has had the chance to
		// throw.
		if (_stats != null)
			_stats.increment(RepoServerStats.READ);
		_mutex.unlock(tc);
		return key;
	}

	/**
	 * Renames the current entry to oldkey on the underlying cursor and in _repoKey, then fires
	 * CHANGE for the context and for the key; when _repoKey names a repo entry nothing is renamed,
	 * yet UPDATE is still counted.
	 */
	@Override
	public void setKey(RepoTxContext tc, String oldkey)
			throws RepositoryException {

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.setKey()";
			o[1] = "set key";
			o[2] = "oldkey=" + oldkey + ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			// Unlike getKey, the log above runs before checkCursorState, so it is written even
			// when the call is then refused.
			checkCursorState(tc);
			// cursor maintenace
			if (!isRepoEntry(_repoKey.getKey())) { // don't mess with repo entry
													// values
				_cursor.setKey(oldkey);
				_repoKey.setKey(oldkey);
				_session.fireEvent(createChangeEvent(_repoKey.getFullRawCtx(),
						RepoServerBase.CHANGE, oldkey, "setKey"));
				_session.fireEvent(createChangeEvent(_repoKey.getFullRawKey(),
						RepoServerBase.CHANGE, oldkey, "setKey"));
			}
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}
		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.UPDATE);
		_mutex.unlock(tc);
	}

	/**
	 * Runs two guarded phases under one lock: first it refuses a repo entry with EXCP1205, then it
	 * reads the value; the mutex is released once at the end or in whichever catch fires.
	 */
	@Override
	public Object getValue(RepoTxContext tc) throws RepositoryException {

		Object value = null;
		String key = null;

		try {
			checkCursorState(tc); // lock on tc set here

			key = _cursor.getKey();
			if (isRepoEntry(key)) {
				throw new RepositoryException(new DataException(EXCP1205, BUNDLE)); // invalid
																					// data
			}

		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}
		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		try {
			if (RepoServer.hasListener(10)) {
				String[] o = new String[3];
				o[0] = "RepoServerSharedCursor.getValue()";
				o[1] = "";
				o[2] = "key=" + _repoKey.getKey()
						+ ", cursor object id="
						+ Integer.toHexString((_cursor.hashCode()));
				RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
			}
			value = _cursor.getValue();
			// The caller receives whatever checkRemoteReturn yields for this key and server, which
			// need not be the raw cursor value.
			value = checkRemoteReturn(value, _repoKey, _repoServer);
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.READ);
		_mutex.unlock(tc);
		return value;
	}

	/**
	 * Unlike getValue, it tests the tracked _repoKey rather than the cursor's key, and for a repo
	 * entry it returns null instead of throwing.
	 */
	@Override
	public Object getValueReference(RepoTxContext tc)
			throws RepositoryException {

		Object value = null;

		try {
			checkCursorState(tc);

			if (RepoServer.hasListener(10)) {
				String[] o = new String[3];
				o[0] = "RepoServerSharedCursor.getValueReference()";
				o[1] = "";
				o[2] = "key=" + _repoKey.getKey()
						+ ", cursor object id="
						+ Integer.toHexString((_cursor.hashCode()));
				RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
			}

			// cursor maintenace
			if (!isRepoEntry(_repoKey.getKey())) // don't mess with repo entry
													// values
				value = _cursor.getValueReference();
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.READ);
		_mutex.unlock(tc);
		return value;
	}

	/**
	 * Stores the value after checkRemoteRef; the cursor does not move, so _repoKey is unchanged
	 * and supplies the raw key for both CHANGE events.
	 */
	@Override
	public void setValue(RepoTxContext tc, Object value)
			throws RepositoryException {

		Object obj = value;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.setValue()";
			o[1] = "";
			o[2] = "key=" + _repoKey.getKey() + ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);
			// checkRemoteRef may replace the value, and the replacement is what gets stored.
			obj = checkRemoteRef(obj);

			_cursor.setValue(obj);
			_session.fireEvent(createChangeEvent(_repoKey.getFullRawCtx(),
					RepoServerBase.CHANGE, _repoKey.getRawKey(), "setValue"));
			_session.fireEvent(createChangeEvent(_repoKey.getFullRawKey(),
					RepoServerBase.CHANGE, _repoKey.getRawKey(), "setValue"));
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.UPDATE);
		_mutex.unlock(tc);
	}

	/**
	 * Inserts before the current entry and then records newkey in _repoKey, treating the cursor as
	 * resting on the new entry; the context gets a CHANGE event and the new key an ADD event.
	 */
	@Override
	public void insertBefore(RepoTxContext tc, String newkey, Object value)
			throws RepositoryException {

		Object obj = value;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.insertBefore()";
			o[1] = "";
			o[2] = "current key=" + _repoKey.getKey() + ", key=" + newkey
					+ ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);
			obj = checkRemoteRef(obj);

			_cursor.insertBefore(newkey, obj);
			// The full key is reset after setKey and before the events read getFullRawCtx and
			// getFullRawKey.
			_repoKey.setKey(newkey);
			_repoKey.resetFullKey();
			_session.fireEvent(createChangeEvent(_repoKey.getFullRawCtx(),
					RepoServerBase.CHANGE, newkey, "insertBefore"));
			_session.fireEvent(createChangeEvent(_repoKey.getFullRawKey(),
					RepoServerBase.ADD, newkey, "insertBefore"));
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.INSERT);
		_mutex.unlock(tc);
	}

	/**
	 * Inserts an empty child IData under newkey, seeds it with an attributes entry and returns it
	 * wrapped as a RepoServerData built after the mutex is released.
	 */
	@Override
	public IRepoServerData insertDataBefore(RepoTxContext tc, String newkey)
			throws RepositoryException {

		IRepoServerData data = null;
		IData d = null;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.insertDataBefore()";
			o[1] = "";
			o[2] = "current key=" + _repoKey.getKey() + ", key=" + newkey
					+ ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);

			d = _cursor.insertDataBefore(newkey);

			// make sure we add a transaction resource to capture XA method calls
			IDataSharedCursor c = d.getSharedCursor();
			addToTransaction(c);
			// Each child created here starts with a "$$$REPO_IData_Attributes" entry holding
			// RepoBasicData.create().
			c.insertAfter("$$$REPO_IData_Attributes",
					RepoBasicData.create());
			// The temporary cursor is homed and destroyed before the key is updated, so only this
			// object's cursor stays open on the parent.
			c.home();
			c.destroy();

			_repoKey.setKey(newkey);
			_repoKey.resetFullKey();
			_session.fireEvent(createChangeEvent(_repoKey.getFullRawCtx(),
					RepoServerBase.CHANGE, newkey, "insertDataBefore"));
			_session.fireEvent(createChangeEvent(_repoKey.getFullRawKey(),
					RepoServerBase.ADD, newkey, "insertDataBefore"));
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.INSERT);
		_mutex.unlock(tc);

		// The returned node gets a clone of _repoKey, so later moves of this cursor do not change
		// the child's key.
		data = new RepoServerData(d, (RepoCompoundKey) _repoKey.clone(),
				_session, _repoServer);
		return data;
	}

	/**
	 * Same steps as insertBefore, with the new entry placed after the current one.
	 */
	@Override
	public void insertAfter(RepoTxContext tc, String newkey, Object value)
			throws RepositoryException {

		Object obj = value;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.insertAfter()";
			o[1] = "";
			o[2] = "current key=" + _repoKey.getKey() + ", key=" + newkey
					+ ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);
			obj = checkRemoteRef(obj);

			_cursor.insertAfter(newkey, obj);
			_repoKey.setKey(newkey);
			_repoKey.resetFullKey();
			_session.fireEvent(createChangeEvent(_repoKey.getFullRawCtx(),
					RepoServerBase.CHANGE, newkey, "insertAfter"));
			_session.fireEvent(createChangeEvent(_repoKey.getFullRawKey(),
					RepoServerBase.ADD, newkey, "insertAfter"));
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.INSERT);
		_mutex.unlock(tc);
	}

	/**
	 * Same steps as insertDataBefore, with the child placed after the current entry and seeded the
	 * same way.
	 */
	@Override
	public IRepoServerData insertDataAfter(RepoTxContext tc, String newkey)
			throws RepositoryException {

		IRepoServerData data = null;
		IData d = null;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.insertDataAfter()";
			o[1] = "";
			o[2] = "current key=" + _repoKey.getKey() + ", key=" + newkey
					+ ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);

			d = _cursor.insertDataAfter(newkey);

			// make sure we add a transaction resource to capture XA method calls
			IDataSharedCursor c = d.getSharedCursor();
			addToTransaction(c);
			c.insertAfter("$$$REPO_IData_Attributes",
					RepoBasicData.create());
			c.home();
			c.destroy();

			_repoKey.setKey(newkey);
			_repoKey.resetFullKey();
			_session.fireEvent(createChangeEvent(_repoKey.getFullRawCtx(),
					RepoServerBase.CHANGE, newkey, "insertDataAfter"));
			_session.fireEvent(createChangeEvent(_repoKey.getFullRawKey(),
					RepoServerBase.ADD, newkey, "insertDataAfter"));
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.INSERT);
		_mutex.unlock(tc);

		data = new RepoServerData(d, (RepoCompoundKey) _repoKey.clone(),
				_session, _repoServer);
		return data;
	}

	/**
	 * Deletes the current entry and reports whether the cursor then rests on a regular entry; if
	 * _repoKey names a repo entry, the cursor first steps forward, and it returns false without
	 * deleting anything when no next entry exists.
	 */
	@Override
	public boolean delete(RepoTxContext tc) throws RepositoryException {

		boolean rc = true;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.delete()";
			o[1] = "";
			o[2] = "key=" + _repoKey.getKey() + ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);

			// cursor maintenace
			if (isRepoEntry(_repoKey.getKey())) { // don't mess with repo entry
													// values
				if (_cursor.next() == false) {
					// This early return unlocks itself and counts no DELETE.
					_mutex.unlock(tc);
					return false;
				}
			}

			// Event keys are captured before the delete because _repoKey is overwritten with the
			// key the cursor lands on.
			String eventCtx = _repoKey.getFullRawCtx();
			String eventKey = _repoKey.getFullRawKey();
			String deleteKey = _repoKey.getRawKey();
			_cursor.delete();

			String k = null;
			try {
				// If getKey throws, k stays null, so rc becomes false and _repoKey is set to null.
				k = _cursor.getKey(); // to make sure we can reposition to the
										// next entry
			} catch (DataException e) {
			}

			// Example: with entries a, R, b and R a repo entry, deleting a leaves the cursor on R,
			// so rc is false even though b remains after it.
			if (k != null && isRepoEntry(k))
				rc = false; // cursor landed on a repo entry

			if (k == null)
				rc = false;

			_repoKey.setKey(k);
			_repoKey.resetFullKey();
			// The context gets CHANGE and the deleted key gets DELETE, both naming the raw key
			// captured before the delete.
			_session.fireEvent(createChangeEvent(eventCtx, RepoServerBase.CHANGE,
					deleteKey, "delete"));
			_session.fireEvent(createChangeEvent(eventKey, RepoServerBase.DELETE,
					deleteKey, "delete"));
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataException e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}
		if (_stats != null)
			_stats.increment(RepoServerStats.DELETE);
		_mutex.unlock(tc);
		return rc;
	}

	/**
	 * Moves forward and steps over one repo entry; saveCursor is a clone of the starting position,
	 * used only if every move fails and destroyed on all other paths.
	 */
	@Override
	public boolean next(RepoTxContext tc) throws RepositoryException {

		boolean rc = false;
		IDataSharedCursor saveCursor = null;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.next()";
			o[1] = "";
			o[2] = "current key=" + _repoKey.getKey() + ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);
			// The clone is taken after the lock, so it records the position this call starts from.
			saveCursor = _cursor.getCursorClone();

			// Example: with entries a, R, b and R a repo entry, a cursor on a lands on R, the
			// second next reaches b, rc is true and _repoKey becomes b.
			rc = _cursor.next();
			if (rc) {
				String key = null;
				try {
					key = _cursor.getKey();
				} catch (DataException e) {
				}

				// cursor maintenance
				if (isRepoEntry(key)) { // don't mess with repo entry values and
										// skip next()

					rc = _cursor.next();
					// The repo entry was the last reachable one, so the cursor steps back; if that
					// works, rc is still false and _repoKey takes whatever key getKey then
					// reports.
					if (rc == false) {
						rc = _cursor.previous();
						if (rc == false) {
							// Neither direction worked: the moved cursor is dropped and the clone
							// of the starting position becomes the cursor again.
							_cursor.destroy();
							_cursor = saveCursor;
							saveCursor = null;
							_mutex.unlock(tc);
							return false;
						}
						try {
							key = _cursor.getKey();
							rc = false;
						} catch (DataException ee) {
							// getKey failed after a move, so the clone is released, _repoKey keeps
							// its old value and false is returned, even though the cursor has
							// moved.
							saveCursor.destroy();
							_mutex.unlock(tc);
							return false;
						}
					}
					else {
						try {
							key = _cursor.getKey();
						} catch (DataException ee) {
							saveCursor.destroy();
							_mutex.unlock(tc);
							return false;
						}
					}
				}
				// Reached when the first move worked: _repoKey follows the key found, either the
				// entry next landed on or the entry reached around the repo entry.
				_repoKey.setKey(key);
				_repoKey.resetFullKey();
			}
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
		}
		catch (DataNoActiveTxnException dx) {
			// Every failure path releases the clone before unlocking and rethrowing.
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.OTHER);
		_mutex.unlock(tc);
		return rc;
	}

	/**
	 * Delegates the keyed search to the cursor and, on success, sets _repoKey to the search key;
	 * repo entries are not skipped here.
	 */
	@Override
	public boolean next(RepoTxContext tc, String oldkey)
			throws RepositoryException {

		boolean rc = false;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.next(key)";
			o[1] = "";
			o[2] = "current key=" + _repoKey.getKey() + ", next key=" + oldkey
					+ ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);

			rc = _cursor.next(oldkey);
			if (rc) {
				_repoKey.setKey(oldkey);
				_repoKey.resetFullKey(); // no assumptions are being made
											// regarding the search key structure
			}
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.OTHER);
		_mutex.unlock(tc);
		return rc;
	}

	/**
	 * Same pattern as next(tc, oldkey), using the cursor's first(oldkey).
	 */
	@Override
	public boolean first(RepoTxContext tc, String oldkey)
			throws RepositoryException {

		boolean rc = false;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.first(key)";
			o[1] = "";
			o[2] = "current key=" + _repoKey.getKey() + ", next key=" + oldkey
					+ ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);

			rc = _cursor.first(oldkey);

			if (rc) {
				_repoKey.setKey(oldkey);
				_repoKey.resetFullKey(); // no assumptions are being made
											// regarding the search key structure
			}
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.OTHER);
		_mutex.unlock(tc);
		return rc;
	}

	/**
	 * Moves to the first entry and, if it is a repo entry, steps forward once; only one repo entry
	 * is skipped.
	 */
	@Override
	public boolean first(RepoTxContext tc) throws RepositoryException {

		boolean rc = false;
		IDataSharedCursor saveCursor = null;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.first()";
			o[1] = "";
			o[2] = "current key=" + _repoKey.getKey() + ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);
			saveCursor = _cursor.getCursorClone();

			rc = _cursor.first();
			if (rc) {
				String key = null;
				try {
					key = _cursor.getKey();
				} catch (DataException e) {
				}

				// Example: with entries R, a, first lands on R, next reaches a, rc is true and
				// _repoKey becomes a; with only R present, the saved clone is restored and false
				// is returned.
				if (isRepoEntry(key)) { // don't mess with repo entry values and
										// skip next()

					rc = _cursor.next();
					if (rc == false) {
						_cursor.destroy();
						_cursor = saveCursor;
						saveCursor = null;
						_mutex.unlock(tc);
						return false;
					}
					try {
						key = _cursor.getKey();
					} catch (DataException ee) {
						// getKey failed after the skip, so the clone is released and false
						// returned, leaving the cursor moved and _repoKey unchanged.
						saveCursor.destroy();
						_mutex.unlock(tc);
						return false;
					}
				}
				_repoKey.setKey(key);
				_repoKey.resetFullKey();
			}
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.OTHER);
		_mutex.unlock(tc);
		return rc;
	}

	/**
	 * Same pattern as next(tc, oldkey), using the cursor's last(oldkey).
	 */
	@Override
	public boolean last(RepoTxContext tc, String oldkey)
			throws RepositoryException {

		boolean rc = false;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.last(key)";
			o[1] = "";
			o[2] = "current key=" + _repoKey.getKey() + ", next key=" + oldkey
					+ ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);

			rc = _cursor.last(oldkey);

			if (rc) {
				_repoKey.setKey(oldkey);
				_repoKey.resetFullKey(); // no assumptions are being made
											// regarding the search key structure
			}
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.OTHER);
		_mutex.unlock(tc);
		return rc;
	}

	/**
	 * Mirror of first(tc): moves to the last entry and, if it is a repo entry, steps back once,
	 * restoring the saved clone when no earlier entry exists.
	 */
	@Override
	public boolean last(RepoTxContext tc) throws RepositoryException {

		boolean rc = false;
		IDataSharedCursor saveCursor = null;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.last()";
			o[1] = "";
			o[2] = "current key=" + _repoKey.getKey() + ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);
			saveCursor = _cursor.getCursorClone();

			rc = _cursor.last();
			if (rc) {
				String key = null;
				try {
					key = _cursor.getKey();
				} catch (DataException e) {
				}

				// Example: with entries a, R, last lands on R, previous reaches a, rc is true and
				// _repoKey becomes a.
				if (isRepoEntry(key)) { // don't mess with repo entry values and
										// skip previous()
					rc = _cursor.previous();
					if (rc == false) {
						_cursor.destroy();
						_cursor = saveCursor;
						saveCursor = null;
						_mutex.unlock(tc);
						return false;
					}
					try {
						key = _cursor.getKey();
					} catch (DataException ee) {
						saveCursor.destroy();
						_mutex.unlock(tc);
						return false;
					}
				}
				_repoKey.setKey(key);
				_repoKey.resetFullKey();
			}
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.OTHER);
		_mutex.unlock(tc);
		return rc;
	}

	/**
	 * Same pattern as next(tc, oldkey), using the cursor's previous(oldkey).
	 */
	@Override
	public boolean previous(RepoTxContext tc, String oldkey)
			throws RepositoryException {

		boolean rc = false;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.previous(key)";
			o[1] = "";
			o[2] = "current key=" + _repoKey.getKey() + ", next key=" + oldkey
					+ ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);

			rc = _cursor.previous(oldkey);
			if (rc) {
				_repoKey.setKey(oldkey);
				_repoKey.resetFullKey(); // no assumptions are being made
											// regarding the search key structure
			}
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.OTHER);
		_mutex.unlock(tc);
		return rc;
	}

	/**
	 * Mirror of next(tc): steps back over one repo entry, tries forward when nothing precedes it
	 * and restores the saved clone when both moves fail.
	 */
	@Override
	public boolean previous(RepoTxContext tc) throws RepositoryException {

		boolean rc = false;
		IDataSharedCursor saveCursor = null;

		if (RepoServer.hasListener(10)) {
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.previous()";
			o[1] = "";
			o[2] = "current key=" + _repoKey.getKey() + ", cursor object id="
					+ Integer.toHexString((_cursor.hashCode()));
			RepoServer.log(new MessageObject(RepoServer.CAT, 10, "00009", o));
		}

		try {
			checkCursorState(tc);
			saveCursor = _cursor.getCursorClone();

			// Example: with entries a, R, b and R a repo entry, a cursor on b lands on R, the
			// second previous reaches a, rc is true and _repoKey becomes a.
			rc = _cursor.previous();
			if (rc) {
				String key = null;
				try {
					key = _cursor.getKey();
				} catch (DataException e) {
				}

				if (isRepoEntry(key)) { // don't mess with repo entry values and
										// skip previous()

					rc = _cursor.previous();
					if (rc == false) {
						// The repo entry was the first reachable one; if moving forward works, rc
						// stays false and _repoKey takes the key the cursor then reports.
						rc = _cursor.next();
						if (rc == false) {
							_cursor.destroy();
							_cursor = saveCursor;
							saveCursor = null;
							_mutex.unlock(tc);
							return false;
						}
						try {
							key = _cursor.getKey();
							rc = false;
						} catch (DataException ee) {
							saveCursor.destroy();
							_mutex.unlock(tc);
							return false;
						}
					}
					else {
						try {
							key = _cursor.getKey();
						} catch (DataException ee) {
							saveCursor.destroy();
							_mutex.unlock(tc);
							return false;
						}
					}
				}
				_repoKey.setKey(key);
				_repoKey.resetFullKey();
			}
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		}

		catch (Exception e) {
			_mutex.unlock(tc);
			if (saveCursor != null) {
				saveCursor.destroy();
				saveCursor = null;
			}
			throw new RepositoryException(e);
		}

		if (_stats != null)
			_stats.increment(RepoServerStats.OTHER);
		_mutex.unlock(tc);
		return rc;
	}

	/**
	 * Passes the cursor's answer through unchanged and counts the call as OTHER.
	 */
	@Override
	public boolean hasMoreData(RepoTxContext tc) throws RepositoryException {

		boolean rc = false;

		try {
			checkCursorState(tc);

			rc = _cursor.hasMoreData();
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataException e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}
		if (_stats != null)
			_stats.increment(RepoServerStats.OTHER);
		_mutex.unlock(tc);
		return rc;
	}

	/**
	 * Homes the underlying cursor without changing _repoKey, so the tracked key keeps its previous
	 * value.
	 */
	@Override
	public void home(RepoTxContext tc) throws RepositoryException {

		try {
			checkCursorState(tc);

			_cursor.home();
		}
		catch (DataNoActiveTxnException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataDeadlockException dx) {
			_mutex.unlock(tc);
			_session.rollback(true);
			throw new RepositoryDeadlockException(dx);
		} catch (DataException e) {
			_mutex.unlock(tc);
			throw new RepositoryException(e);
		}
		if (_stats != null)
			_stats.increment(RepoServerStats.OTHER);
		_mutex.unlock(tc);
	}

	@Override
	public boolean isTXNSupported() {

		return true;
	}

	/**
	 * Starts a transaction on the underlying cursor, wraps it in a RepoServerTransaction bound to
	 * this cursor and stores it; it takes no mutex and refuses a destroyed cursor.
	 */
	public RepoServerTransaction startTXN() throws TransactionException {

		if (_state != ACTIVE)
			throw new TransactionException(EXCP1104,
					BUNDLE); // already inactive

		_transaction = new RepoServerTransaction(_cursor.startTXN(), this);
		return (RepoServerTransaction) _transaction;
	}

	/**
	 * Joins a transaction only when ACTIVE and not already in one; txn must be a
	 * RepoServerTransaction or the cast fails.
	 */
	@Override
	public void txnJoin(ITransaction txn) throws TransactionException {

		if (_state != ACTIVE)
			throw new TransactionException(EXCP1104,
					BUNDLE); // already inactive

		if (inTransaction()) // cursor already in transaction
			throw new TransactionException(EXCP1100,
					BUNDLE);

		// The key snapshot is taken before the transaction is recorded, so txnAborted can bring
		// _repoKey back to its value at join time.
		_saveRepoKey = (RepoCompoundKey) _repoKey.clone();
		_transaction = (RepoServerTransaction) txn;
	}

	@Override
	public void txnCommitted() throws TransactionException {

		// On commit the current key stands, so the snapshot is simply dropped.
		_transaction = null;
		_saveRepoKey = null;
	}

	/**
	 * Restores only the tracked key; the underlying cursor is not repositioned by this method.
	 */
	@Override
	public void txnAborted() throws TransactionException {

		_transaction = null;

		// A destroyed cursor has no key left to restore, so only the transaction reference is
		// cleared.
		if (_state == DESTROYED) // cursor can't be fixed, just return
			return;

		if (_saveRepoKey != null) { // reset the key to its previous state
			_repoKey = _saveRepoKey;
			_saveRepoKey = null;
		}
	}

	public ITransactionResource getResource() {

		return this;
	}

	/**
	 * The clone gets its own underlying cursor and key copy and joins the same session; the caller
	 * owns it and must destroy it.
	 */
	@Override
	public IRepoServerSharedCursor getCursorClone() {

		return new RepoServerSharedCursor(this);
	}

	/**
	 * Callable without the mutex; after it runs, checkCursorState fails with EXCP1200 because
	 * _state is DESTROYED.
	 */
	@Override
	public void destroy() {

		if (RepoServer.hasListener(9)) {
			String k = null;
			String oid = null;
			// Null checks let the trace run even when destroy has already cleared these fields.
			if (_repoKey != null)
				k = _repoKey.toString();
			if (_cursor != null)
				oid = Integer.toHexString((_cursor.hashCode()));
			String[] o = new String[3];
			o[0] = "RepoServerSharedCursor.destroy()";
			o[1] = "destroying cursor";
			o[2] = "key=" + k + ", object id=" + oid;
			RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009", o));
		}

		if (_cursor != null)
			_cursor.destroy();

		_data = null;
		_cursor = null;
		_repoServer = null;
		_repoKey = null;
		_saveRepoKey = null;
		_state = DESTROYED;

		_parser = null;
		_jndiParser = null;

		if (_session != null)
			_session.removeCursor(getObjectId());
		_transaction = null;
	}

	/**
	 * Locks first, before any check can throw, which is why every caller unlocks in its catch
	 * blocks as well as on success.
	 */
	private void checkCursorState(RepoTxContext tc)
			throws RepositoryException {

		_mutex.lock(tc);
		if (_session != null)
			_session.checkSessionState();

		if (_state != ACTIVE) {
			throw new RepositoryException(EXCP1200, // illegal operation
					"SharedCursor: illegal state, cursor destroyed");
		}

		// Outside a transaction the cursor is enlisted with the session on every checked call;
		// inside one, it is already a resource of that transaction.
		if (!inTransaction()) // if we're transactional, we're already on the
								// transaction list, no need for this
			_session.addTransResource(this);
	}

	/**
	 * Runs when the cursor is collected without destroy having been called; it logs, homes the
	 * underlying cursor and then calls destroy.
	 */
	@Override
	protected void finalize() throws IOException {

		if (_state != DESTROYED) {
			if (RepoServer.hasListener(9)) {
				String k = null;
				if (_repoKey != null)
					k = _repoKey.toString();
				String[] o = new String[3];
				o[0] = "RepoServerDirectory.finalize()";
				o[1] = "without call to destroy()";
				o[2] = "directory key=" + k + ", object id="
						+ Integer.toHexString((_cursor.hashCode()));
				RepoServer.log(new MessageObject(RepoServer.CAT, 9, "00009", o));
			}

			try {
				if (_cursor != null) {
					_cursor.home(); // detach cursor from data for GC
				}
			} catch (DataException e) {
			}

			// Clearing _cursor first means destroy skips _cursor.destroy() and logs a null object
			// id.
			_cursor = null;
			destroy();

		}
	}
}
