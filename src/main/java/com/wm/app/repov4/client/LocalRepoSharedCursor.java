/*
 * Adapts a server-side shared cursor to the IDataSharedCursor contract, running each navigation
 * and edit call under a new RepoLocalTxContext. Before each call, checkState confirms that the
 * cursor and session are present and asks the session's repository to check the session and,
 * unless the caller opts out, the stream. Incoming keys and values are validated through RepoUtil;
 * outgoing values pass through checkReturnObject, and nested IData results are wrapped in
 * LocalRepoData with the same session. Repository errors are rethrown as DataException, with
 * deadlocks kept apart as DataDeadlockException.
 */
package com.wm.app.repov4.client;

import com.wm.app.repov4.RepositoryDeadlockException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.IRepoServerSharedCursor;
import com.wm.app.repov4.util.RepoLocalTxContext;
import com.wm.app.repov4.util.RepoUtil;
import com.wm.data.DataDeadlockException;
import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;

public class LocalRepoSharedCursor implements IRepoDataSharedCursor, IRepoClientObject{

	// error messages
	private static String EXCP1200 = "BAR.0020.1200";
	private static String EXCP1200MSG = "SharedCursor: illegal state, cursor destroyed";
	/**
	 * Single error id used for every wrapped RepositoryException, always paired with BUNDLE as the
	 * message bundle.
	 */
	private static String WRAPID = "BAR.0002.0000";
	private static String BUNDLE = "com.wm.app.repov4.resources.RepoExcpMsgs";

	// transaction not supported error
	private static String EXCP1103 = "BAR.0019.1103";
	private static String EXCP1103MSG = "Illegal transaction state, IDataSharedCuror Transactions not supported";

	// the real cursor
	protected IRepoServerSharedCursor _cursor = null;

	/**
	 * Session that created this cursor; its repository supplies the session and stream checks, and
	 * sameSession compares against it by reference.
	 */
	private IRepoSession _session = null;
	
	// verify that the cursor is valid
	private void checkState() throws DataException
	{
		checkState(true);
	}
	
	/**
	 * A null cursor or session raises the 1200 "destroyed" error directly, while failed repository
	 * checks are wrapped under WRAPID. With checkStream false only the session is checked; the
	 * boolean overloads of getValue, setValue, insertAfter, first and last let callers choose
	 * this.
	 */
	private void checkState(boolean checkStream) throws DataException
	{
		if(_cursor == null || _session == null)
			throw new DataException(EXCP1200, BUNDLE, EXCP1200MSG);
		try {
			_session.getRepository().checkSession();
		} catch (RepositoryException e) {
			throw new DataException(WRAPID, BUNDLE, e);
		}
		
		if(checkStream)
		{
			try {
				_session.getRepository().checkStream();
			} catch (RepositoryException ex) {
				throw new DataException(WRAPID, BUNDLE, ex);
			}
		}
	}
	
	public LocalRepoSharedCursor(IRepoServerSharedCursor cursor, IRepoSession session)
	{
		_cursor = cursor;
		_session = session;
	}

	synchronized public Object getObject() {
		return _cursor;
	}

	synchronized public String getKey() throws DataException {
		try{
			checkState();
			return _cursor.getKey(new RepoLocalTxContext());
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public void setKey(String oldkey) throws DataException {
		try{
			checkState();
			// The key is validated only after the state check, so a destroyed cursor reports the
			// 1200 error even when the key is also invalid.
			RepoUtil.validateCursorKey(oldkey);
			_cursor.setKey(new RepoLocalTxContext(), oldkey);
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public Object getValue() throws DataException {
		return getValue(true);
	}
	
	/**
	 * This overload is not synchronized; the no-argument form holds the monitor and delegates here
	 * with checkStream true.
	 */
	public Object getValue(boolean checkStream) throws DataException {
		try{
			checkState(checkStream);
			Object value = _cursor.getValue(new RepoLocalTxContext());
			// The raw server value is passed through checkReturnObject with this session before it
			// reaches the caller.
			value = RepoUtil.checkReturnObject(value, null, _session);
			return value;
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public Object getValueReference() throws DataException {
		try{
			checkState();
			// Returns the server's value reference as is, without the checkReturnObject step that
			// getValue applies.
			return _cursor.getValueReference(new RepoLocalTxContext());
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public void setValue(Object value) throws DataException {
		setValue(value, true);
	}
	
	public void setValue(Object value, boolean checkStream) throws DataException {
		try{
			checkState(checkStream);
			// The server stores the object returned by validateObject, not the caller's original
			// reference.
			value = RepoUtil.validateObject(value);
			_cursor.setValue(new RepoLocalTxContext(), value);
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public void insertBefore(String newkey, Object value) throws DataException {
		try{
			checkState();
			RepoUtil.validateCursorKey(newkey);
			value = RepoUtil.validateObject(value);
			_cursor.insertBefore(new RepoLocalTxContext(), newkey, value);
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public IData insertDataBefore(String newkey) throws DataException {
		try{
			checkState();
			RepoUtil.validateCursorKey(newkey);
			// The child IData created on the server is wrapped in a LocalRepoData bound to the
			// same session, so its own operations go through that session's checks.
			return(new LocalRepoData(_cursor.insertDataBefore(new RepoLocalTxContext(), newkey), _session));
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}
	
	synchronized public void insertAfter(String newkey, Object value) throws DataException {
		insertAfter(newkey, value, true);
	}
	
	public void insertAfter(String newkey, Object value,
			boolean checkStream) throws DataException {
		try{
			checkState(checkStream);
			RepoUtil.validateCursorKey(newkey);
			value = RepoUtil.validateObject(value);
			_cursor.insertAfter(new RepoLocalTxContext(), newkey, value);
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public IData insertDataAfter(String newkey) throws DataException {
		try{
			checkState();
			RepoUtil.validateCursorKey(newkey);
			return(new LocalRepoData(_cursor.insertDataAfter(new RepoLocalTxContext(), newkey), _session));
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	/**
	 * Returns whatever boolean the server cursor reports for the removal.
	 */
	synchronized public boolean delete() throws DataException {
		try{
			checkState();
			return(_cursor.delete(new RepoLocalTxContext()));
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public boolean next() throws DataException {
		try{
			checkState();
			return(_cursor.next(new RepoLocalTxContext()));
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public boolean next(String oldkey) throws DataException {
		try{
			checkState();
			RepoUtil.validateCursorKey(oldkey);
			return(_cursor.next(new RepoLocalTxContext(), oldkey));
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public boolean first(String oldkey) throws DataException {
		return first(oldkey, true);
	}
	
	public boolean first(String oldkey, boolean checkStream) throws DataException {
		try{
			checkState(checkStream);
			RepoUtil.validateCursorKey(oldkey);
			return(_cursor.first(new RepoLocalTxContext(), oldkey));
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public boolean first() throws DataException {
		try{
			checkState();
			return(_cursor.first(new RepoLocalTxContext()));
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public boolean last(String oldkey) throws DataException {
		try{
			checkState();
			RepoUtil.validateCursorKey(oldkey);
			return(_cursor.last(new RepoLocalTxContext(), oldkey));
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public boolean last() throws DataException {
		return last(true);
	}
	
	public boolean last(boolean checkStream) throws DataException {
		try{
			checkState(checkStream);
			return(_cursor.last(new RepoLocalTxContext()));
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public boolean previous(String oldkey) throws DataException {
		try{
			checkState();
			RepoUtil.validateCursorKey(oldkey);
			return(_cursor.previous(new RepoLocalTxContext(), oldkey));
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public boolean previous() throws DataException {
		try{
			checkState();
			return(_cursor.previous(new RepoLocalTxContext()));
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public boolean hasMoreData() throws DataException {
		try{
			checkState();
			return(_cursor.hasMoreData(new RepoLocalTxContext()));
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	synchronized public void home() throws DataException {
		try{
			checkState();
			_cursor.home(new RepoLocalTxContext());
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	/**
	 * Reports no transaction support; startTXN always throws the 1103 error, and the three txn
	 * callbacks below do nothing.
	 */
	synchronized public boolean isTXNSupported() {
		return false;
	}
	synchronized public ITransaction startTXN() throws TransactionException {
		throw new TransactionException(EXCP1103, BUNDLE, EXCP1103MSG);
	}
	public void txnJoin(ITransaction txn) throws TransactionException {
	}
	public void txnAborted() {
	}
	public void txnCommitted() {
	}

	/**
	 * The clone gets its own wrapper around the server's cloned cursor and shares this session, so
	 * sameSession returns true for it with the same session object.
	 */
	synchronized public IDataSharedCursor getCursorClone() throws DataException {
		LocalRepoSharedCursor cursor = null;
		try{
			checkState();
			cursor = new LocalRepoSharedCursor(_cursor.getCursorClone(), _session);
			return cursor;
		}catch(RepositoryDeadlockException e){
			throw new DataDeadlockException(WRAPID,BUNDLE,e);
		}catch(RepositoryException e){
			throw new DataException(WRAPID,BUNDLE,e);
		}
	}

	/**
	 * The server call is skipped when the reference is null, and the reference itself is kept.
	 */
	synchronized public void destroy() {
		if(_cursor != null)
			_cursor.destroy();
	}
	
	/**
	 * Compares identity, not equals: only the exact session object passed at construction matches.
	 */
	public boolean sameSession(IRepoSession session)
	{
		return(session == _session);
	}
}
