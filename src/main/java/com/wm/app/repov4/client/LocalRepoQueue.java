/*
 * Client-side wrapper that forwards queue operations to a server queue object, running each
 * enqueue and dequeue under a new local transaction context. Before each of these calls,
 * checkState confirms that both the server queue and the session are set, then asks the session's
 * repository to verify the session and the stream. Outgoing values are replaced by their validated
 * form. Returned values pass through RepoUtil.checkReturnObject with this session. Every public
 * method is synchronized on the wrapper.
 */
package com.wm.app.repov4.client;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.IRepoServerQueue;
import com.wm.app.repov4.util.RepoLocalTxContext;
import com.wm.app.repov4.util.RepoTxContext;
import com.wm.app.repov4.util.RepoUtil;

public class LocalRepoQueue extends RepoQueue implements IRepoClientObject{

	// the real queue
	private IRepoServerQueue _queue = null;

	// error messages
	private static String EXCP1301 = "BAR.0021.1301";
	private static String EXCP1301MSG = "Queue: illegal state, queue destroyed";

	private IRepoSession _session = null;

	
	/**
	 * Throws the 1301 "destroyed" error when either reference is null; otherwise any failure comes
	 * from the repository's session or stream check.
	 */
	private void checkState() throws RepositoryException
	{
		if(_queue == null || _session == null)
			throw new RepositoryException(EXCP1301, null, EXCP1301MSG);
		_session.getRepository().checkSession();
		_session.getRepository().checkStream();
	}

	public LocalRepoQueue(IRepoServerQueue queue, IRepoSession session) throws RepositoryException {
		_queue = queue;
		_session = session;
	}
	
	synchronized public void enqueue(Object o) throws RepositoryException {
		RepoTxContext id = new RepoLocalTxContext();
		checkState();
		// The server receives the object returned by validateObject, not the caller's original
		// reference.
		o = RepoUtil.validateObject(o);
		_queue.enqueue(id, o);
	}

	synchronized public void enqueue(String key, Object o) throws RepositoryException {
		RepoTxContext id = new RepoLocalTxContext();
		checkState();
		o = RepoUtil.validateObject(o);
		_queue.enqueue(id, key, o);
	}

	synchronized public Object dequeue(long wait) throws RepositoryException {
		RepoTxContext id = new RepoLocalTxContext();
		checkState();
		// The raw server result is passed through checkReturnObject with this session before it
		// reaches the caller.
		return RepoUtil.checkReturnObject(_queue.dequeue(id, wait), null, _session);
	}

	synchronized public Object dequeue(String key, long wait) throws RepositoryException {
		RepoTxContext id = new RepoLocalTxContext();
		checkState();
		return RepoUtil.checkReturnObject(_queue.dequeue(id, key, wait), null, _session);
	}
	
	/**
	 * Destroy skips checkState and calls the server queue directly.
	 */
	synchronized public void destroy() {
		_queue.destroy();
	}

	synchronized public Object getObject() {
		return _queue;
	}
}
