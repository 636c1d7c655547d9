/*
 * Session wrapper that passes commit, rollback and logoff straight to a server session, and wraps
 * the root directory it gets in a LocalRepoDirectory bound to this session. The constructor does
 * not set the Repository. It must be supplied through setRepository before getRepository is used,
 * for example by the state checks of queues and cursors.
 */
package com.wm.app.repov4.client;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.IRepoServerSession;

public class LocalRepoSession implements IRepoSession {

	// the real session
	private IRepoServerSession _session = null;

	private Repository _repository = null;
	
	public LocalRepoSession(IRepoServerSession session) throws RepositoryException {
        _session = session;
    }
	
	public IRepoDirectory getRootDirectory() throws RepositoryException {
		return getRootDirectory(false);
	}

	/**
	 * Each call builds a new LocalRepoDirectory around the server's root directory, tied to this
	 * session.
	 */
	public IRepoDirectory getRootDirectory(boolean logon) throws RepositoryException {
        return new LocalRepoDirectory(_session.getRootDirectory(logon), this);
    }
	
	public void commit() throws RepositoryException {
        _session.commit();
    }

	public void rollback() throws RepositoryException {
        _session.rollback();
    }

	public void logoff() throws RepositoryException {
        _session.logoff();
    }
	
	public void setRepository(Repository repo)
	{
		_repository = repo;
	}

	public Repository getRepository()
	{
		return _repository;
	}
}
