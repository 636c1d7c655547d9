package com.wm.app.repov4.client;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepoEventListener;
import com.wm.app.repov4.IRepoServer;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.ISecurityCredentials;
import com.wm.app.repov4.RepoClient;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.IRepoServerAdmin;
import com.wm.app.repov4.util.RepoUtil;

import java.io.IOException;

/**
 * Handles access to the IRepository public API facade. This is a very light
 * facade, accessing primarily the IRepoServer and IRepoDirectory interfaces for
 * runtime operations.
 * 
 */
public class Repository implements IRepository {
	private static String EXCP500 = "BAR.0015.0500";
	private static String EXCP500MSG = "Logon required";
	private static String EXCP505 = "BAR.0015.0505";
	private static String EXCP505MSG = "RepoStream object in use, RepoAPI calls not allowed";
	private static String EXCP515 = "BAR.0015.0515";
	private static String EXCP515MSG = "Active repository session, logon not allowed";
	private static String EXCP519 = "BAR.0015.0519";

	/**
	 * Server factory object.
	 */
	private RepoClient _factory = null;
	/**
	 * Server session management object.
	 */
	private IRepoSession _session = null;
	/**
	 * Server object
	 */
	private IRepoServer _server = null;
	private boolean _streamOpen = false;

	/**
	 * Public constructor designed for use with server factory.
	 * 
	 * @param factory
	 *            Factory used to produce server conections.
	 */
	public Repository(RepoClient factory) {
		_factory = factory;
	}

	/**
	 * Logs on to the repository identified by the specified URL and returns its
	 * root directory.
	 * 
	 * @param url
	 *            Directory URL.
	 * @param credentials
	 *            Credentials for caller's authentication.
	 * @return IRepoDirectory representing the caller's logon directory.
	 * @throws RepositoryException
	 *             on unable to logon.
	 */
	public IRepoDirectory logon(String url, ISecurityCredentials credentials)
			throws RepositoryException {

		// Only one logon is allowed per Repository object; logoff must clear the session first.
		if (_session != null) {
			throw new RepositoryException(EXCP515, null, EXCP515MSG);
		}

		RepoUtil.validateUrl(url);

		_server = _factory.getRepoServer(url);

		// Passing true marks this root-directory lookup as a logon, and the commit that follows
		// finalises that lookup.
		IRepoDirectory rdir = getRootDirectory(true);

		commit();

		return rdir;
	}

	/**
	 * Logs the caller off the repository.
	 * 
	 * @throws RepositoryException
	 *             on failure.
	 */
	public void logoff() throws RepositoryException {
		if (_session != null) {
			_session.logoff();
		}

		// Remote server connections are shared and reference counted; the connection is only
		// closed when the last user logs off.
		if (_server instanceof RemoteRepoServer) {
			int cnt = ((RemoteRepoServer) _server).decrUsage();
			if (cnt == 0 && (_factory != null)) {
				_factory.closeServerConn(_server);
			}
		}

		_session = null;
		_server = null;
		// Resetting the stream flag lets a later logon on this object proceed without the stream
		// lock still being set.
		_streamOpen = false;
	}

	/**
	 * Retrieves the root directory for the repositroy.
	 * 
	 * @return IRepoDirectory for root.
	 * @throws RepositoryException
	 *             on unable to retrieve.
	 */
	public IRepoDirectory getRootDirectory() throws RepositoryException {
		return getRootDirectory(false);
	}

	/**
	 * Retrieves the root directory for the repositroy.
	 * 
	 * @return IRepoDirectory for root.
	 * @throws RepositoryException
	 *             on unable to retrieve.
	 */
	private IRepoDirectory getRootDirectory(boolean logon)
			throws RepositoryException {
		// Ordinary API calls are refused while a stream is open on this repository.
		checkStream();

		if (_server == null) {
			throw new RepositoryException(EXCP500, null, EXCP500MSG);
		}

		// The session is created lazily and then reused until logoff.
		if (_session == null) {
			_session = _server.getSession();
		}

		IRepoDirectory rootDirectory = _session.getRootDirectory(logon);
		// The session is linked back to this Repository, which is the object whose stream flag
		// RepoStream sets and clears.
		_session.setRepository(this);

		return rootDirectory;
	}

	/**
	 * Commits all operations in the object unit of work.
	 * 
	 * @throws RepositoryException
	 *             on failure.
	 */
	public void commit() throws RepositoryException {
		commit(false);
	}

	/**
	 * Commits all operations in the object unit of work.
	 * 
	 * @throws RepositoryException
	 *             on failure.
	 */
	void commit(boolean streaming) throws RepositoryException {
		// Streaming callers skip the stream check because they are the holders of the open stream;
		// a session is still required.
		if (!streaming) {
			checkStream();
		}

		checkSession();

		_session.commit();
	}

	/**
	 * Rollsback all operations in the object unit of work.
	 * 
	 * @throws RepositoryException
	 *             on failure.
	 */
	public void rollback() throws RepositoryException {
		rollback(false);
	}

	/**
	 * Rollsback all operations in the object unit of work.
	 * 
	 * @throws RepositoryException
	 *             on failure.
	 */
	void rollback(boolean streaming) throws RepositoryException {
		if (!streaming) {
			checkStream();
		}

		checkSession();

		_session.rollback();
	}

	/**
	 * Checks that a session is in existance.
	 * 
	 * @throws RepositoryException
	 *             on no session in existance.
	 */
	public void checkSession() throws RepositoryException {
		if (_session == null) {
			throw new RepositoryException(EXCP519, null, "Session not logged on");
		}
	}

	/**
	 * Registers the listener to monitor and act on the specified key.
	 * 
	 * @param key
	 *            URL representing the repository object to be monitored.
	 * @param action
	 *            integer defining the action that will cause the event to be
	 *            delivered.
	 * @param handler
	 *            repository event listener object reference, this is the
	 *            handler used on all relevant events for this registration.
	 * @throws RepositoryExcepion
	 *             on registration failure.
	 */
	public void registerEventListener(String key, int action,
			IRepoEventListener handler) throws RepositoryException {
		RepoUtil.validateRepoKey(key);

		RepoUtil.validateAction(action);

		// With no server connected, for example before logon or after logoff, registration
		// silently does nothing.
		if (_server != null) {
			_server.registerEventListener(key, action, handler);
		}
	}

	/**
	 * UnRegisters the listener to stop monitoring the specified key.
	 * 
	 * @param key
	 *            URL representing the repository object.
	 * @param action
	 *            integer defining the action associated with the registration.
	 * @param handler
	 *            repository event listener object reference, this is the
	 *            handler used on all relevant events for this UnRegister.
	 * @throws RepositoryExcepion
	 *             on UnRegister failure.
	 */
	public void unregisterEventListener(String key, int action,
			IRepoEventListener handler) throws RepositoryException {
		RepoUtil.validateRepoKey(key);

		RepoUtil.validateAction(action);

		if (_server != null) {
			_server.unregisterEventListener(key, action, handler);
		}
	}

	/**
	 * Returns the connected server as its admin interface.
	 * 
	 * @return server admin.
	 */
	public IRepoServerAdmin getRepoServerAdmin() throws RepositoryException {
		// This cast throws ClassCastException if the connected server does not implement the admin
		// interface, and returns null before logon.
		return (IRepoServerAdmin) _server;
	}

	/**
	 * Finalizer for a repository object. Releases object references to
	 * session, server and factory.
	 */
	protected void finalize() throws IOException {
		_factory = null;
		_session = null;
		_server = null;
		_streamOpen = false;
	}

	/**
	 * While this flag is set, checkStream rejects public commit, rollback and root-directory
	 * calls.
	 */
	void setStream(boolean streaming) throws RepositoryException {
		_streamOpen = streaming;
	}

	void checkStream() throws RepositoryException {
		if (_streamOpen) {
			throw new RepositoryException(EXCP505, null, EXCP505MSG);
		}
	}
}
