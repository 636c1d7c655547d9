/*
 * Client view of one remote repository session that forwards root-directory requests, commit,
 * rollback and logoff to a remote session proxy. Each operation maps errors the same way: a
 * connection-type failure makes the session reconnect and then throws
 * RepositoryConnFailedException without retrying, other repository errors pass through, and
 * anything else is wrapped. reconnect first asks the shared RemoteRepoServer whether it is alive
 * and re-runs its primary search if not. It then replaces the session proxy with a fresh one from
 * the server.
 */
package com.wm.app.repov4.client;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.RepositoryConnFailedException;
import com.wm.app.repov4.RepositoryConnectionException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.IRemoteRepoServerDirectory;
import com.wm.app.repov4.server.IRemoteRepoServerSession;
import com.wm.app.rt.RemoteObjectException;
import com.wm.io.comm.CommException;

import java.io.IOException;

public class RemoteRepoSession
    implements IRepoSession {

    /**
     * Remote session proxy; reconnect replaces it when the server had to reconnect.
     */
    private IRemoteRepoServerSession _session = null;
    private RemoteRepoServer _server = null;
    /**
     * Set by setRepository; RemoteRepoQueue reaches its session and stream checks through it, so
     * it must be set before queues of this session are used.
     */
    private Repository _repository = null;

    public void setRepository(Repository repo) {
        _repository = repo;
    }

    public Repository getRepository() {
        return _repository;
    }

    public RemoteRepoSession(
        IRemoteRepoServerSession session,
        RemoteRepoServer server)
        throws RepositoryException {
        _session = session;
        _server = server;
    }

    protected void finalize()
    throws IOException {
        _session = null;
        _server = null;
    }

    IRemoteRepoServerSession getSession() {
        return _session;
    }

    public IRepoDirectory getRootDirectory()
    throws RepositoryException {

        return getRootDirectory(false);
    }

    /**
     * The logon flag goes to the remote call, and the resulting root is wrapped together with this
     * session and the server.
     */
    public IRepoDirectory getRootDirectory(boolean logon)
    throws RepositoryException {

        IRepoDirectory v = null;
        try {
            v = new
                RemoteRepoDirectory(_session.getRemoteRootDirectory(logon),
                        _server,this);
        }
        catch (RepositoryConnectionException ex) {
            // After reconnecting, the request is not repeated; the caller sees
            // RepositoryConnFailedException and must retry.
            reconnect();
            throw new RepositoryConnFailedException(ex);
        }
        catch (RepositoryException ex) {
            throw ex;
        }
        catch (Exception ex) {
            if (ex instanceof CommException ||
                ex instanceof RemoteObjectException ) {
                reconnect();
                throw new RepositoryConnFailedException(ex);
            } else {
                throw new RepositoryException(ex);
            }
        }
        return v;
    }

    public void commit()
    throws RepositoryException {
        try {
            _session.commit();
        }
        catch (RepositoryConnectionException ex) {
            reconnect();
            throw new RepositoryConnFailedException(ex);
        }
        catch (RepositoryException ex) {
            throw ex;
        }
        catch (Exception ex) {
            if (ex instanceof CommException ||
                ex instanceof RemoteObjectException ) {
                reconnect();
                throw new RepositoryConnFailedException(ex);
            } else {
                throw new RepositoryException(ex);
            }
        }
    }

    public void rollback()
    throws RepositoryException {
        try {
            _session.rollback();
        }
        catch (RepositoryConnectionException ex) {
            reconnect();
            throw new RepositoryConnFailedException(ex);
        }
        catch (RepositoryException ex) {
            throw ex;
        }
        catch (Exception ex) {
            if (ex instanceof CommException ||
                ex instanceof RemoteObjectException ) {
                reconnect();
                throw new RepositoryConnFailedException(ex);
            } else {
                throw new RepositoryException(ex);
            }
        }
    }

    public void logoff()
    throws RepositoryException {
        try {
            _session.logoff();
        }
        catch (RepositoryConnectionException ex) {
            reconnect();
            throw new RepositoryConnFailedException(ex);
        }
        catch (RepositoryException ex) {
            throw ex;
        }
        catch (Exception ex) {
            if (ex instanceof CommException ||
                ex instanceof RemoteObjectException ) {
                reconnect();
                throw new RepositoryConnFailedException(ex);
            } else {
                throw new RepositoryException(ex);
            }
        }
    }

    /**
     * Restores a usable session after a connection failure; when the server still answers, it
     * returns at once and keeps the current session proxy.
     */
    void reconnect()
    throws RepositoryException {

        IRemoteRepoServerDirectory dir = null;

        try
        {
            // test the connection stubs
            try {
                if (_server.isAlive())
                {
                    return;
                } else {
                    _server.reconnect();
                }
            }
            catch(RepositoryConnectionException crex) {
                // isAlive reports comm failures as RepositoryConnectionException, so a server that
                // cannot be reached is reconnected here; other repository errors from isAlive
                // propagate.
                _server.reconnect();
            }

            // Reached only after a server reconnect, so the new session comes from the newly found
            // primary.
            _session =
                _server.getRemoteServer().getSession();
            // The root directory is opened with logon true and destroyed at once; nothing from it
            // is kept.
            dir = _session.getRemoteRootDirectory(true);
            dir.destroy();

        }
        catch(RepositoryException rexc)
        {
            if (dir != null)
                dir.destroy();
            throw rexc;
        }
        catch(Exception ex)
        {
            if (dir != null)
                dir.destroy();
            // Failures that are not repository errors are reported as
            // RepositoryConnFailedException.
            throw new RepositoryConnFailedException(ex);
        }
    } //END: reconnect
}
