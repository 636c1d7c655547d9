/*
 * Wraps a remote queue proxy so client code can enqueue and dequeue objects, and each remote call
 * carries the calling thread's id from the owning RemoteRepoServer. Each operation first confirms
 * that the wrapper has not been destroyed and that the owning repository's session, and normally
 * its stream, are valid. A connection-type failure makes the wrapper reconnect the session and
 * fetch the queue proxy again by its full key from a fresh root directory. It then throws
 * RepositoryConnFailedException, so the failed call is never retried here. The public operations
 * are synchronized on the instance, and reconnect runs only inside them, so swapping _queue never
 * overlaps an operation.
 */
package com.wm.app.repov4.client;

import com.wm.app.repov4.RepositoryConnFailedException;
import com.wm.app.repov4.RepositoryConnectionException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.IRemoteRepoServerDirectory;
import com.wm.app.repov4.server.IRemoteRepoServerQueue;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoUtil;
import com.wm.app.rt.RemoteObjectException;
import com.wm.io.comm.CommException;

import java.io.IOException;

public class RemoteRepoQueue
    extends RepoQueue
    implements IRepoClientObject {

    private static String EXCP001 = "BAR.0021.1300";
    private static String EXCP002 = "BAR.0021.1301";

    /**
     * Remote proxy that every operation uses; destroy and a failed reconnect set it to null, after
     * which checkQueueState rejects every call.
     */
    protected IRemoteRepoServerQueue _queue = null;

    /**
     * Key read from the proxy at construction; reconnect uses its full key to find the same queue
     * again.
     */
    protected RepoCompoundKey _repoKey = null;
    protected RemoteRepoServer _server = null;
    protected RemoteRepoSession _session = null;

    public RemoteRepoQueue(IRemoteRepoServerQueue queue, RemoteRepoServer server, RemoteRepoSession session)
    throws RepositoryException {
        _queue = queue;
        _repoKey = _queue.getRepoKey();
        _server = server;
        _session = session;
    }

    protected void finalize()
    throws IOException {
        _queue = null;
        _repoKey = null;
        _server = null;
        _session = null;
    }

    void checkQueueState() throws RepositoryException {
        checkQueueState(true);
    }

    /**
     * reconnect passes false, so there only the session is checked and the stream check is
     * skipped. A null field here means destroy ran or a reconnect failed.
     */
    void checkQueueState(boolean checkStream) throws RepositoryException {

        if (_queue == null || _server == null ||
            _repoKey == null || _session == null ) {
            throw new RepositoryException(EXCP002, null, "Queue: illegal state, queue destroyed");
        }
        _session.getRepository().checkSession();
        if (checkStream)
            _session.getRepository().checkStream();
        
    }

    /**
     * Returns the raw proxy, or null once destroyed or after a failed reconnect.
     */
    public synchronized Object getObject() {
        return _queue;
    }

    public synchronized void enqueue(Object o) throws RepositoryException {

        checkQueueState();

        try {
        	String id = _server.getId();
        	// The value actually sent is whatever RepoUtil.validateObject returns, which need not
        	// be the caller's object.
        	o = RepoUtil.validateObject(o);
            _queue.enqueue(id,o);
        }
        catch (RepositoryConnectionException ex) {
            // The enqueue is not retried after reconnecting; if reconnect itself fails, its
            // exception is thrown instead of this one.
            reconnect();
            throw new RepositoryConnFailedException(ex);
        }
        catch (RepositoryException ex) {
            // Other repository errors pass through unchanged and do not trigger a reconnect.
            throw ex;
        }
        catch (Exception ex) {
            // Failures from the comm or remote-object layer are treated like a lost connection;
            // anything else is wrapped.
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
     * Same flow as the single-argument enqueue, with the key forwarded to the remote queue.
     */
    public synchronized void enqueue(String key, Object o) throws RepositoryException {

        checkQueueState();

        try {
        	String id = _server.getId();
        	o = RepoUtil.validateObject(o);
            _queue.enqueue(id,key,o);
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
     * The wait value goes unchanged to the remote dequeue, and the reply is run through
     * RepoUtil.checkReturnObject with this wrapper's server and session before it is returned.
     */
    public synchronized Object dequeue(long wait) throws RepositoryException {
        Object obj = null;

        checkQueueState();
        try {
            String id = _server.getId();
            obj = _queue.dequeue(id,wait);

            obj = RepoUtil.checkReturnObject(obj, _server, _session);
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
        return obj;
    }

    /**
     * Destroys the remote queue if a proxy is still held, then clears every field; if the remote
     * destroy throws, the fields are left as they were. A second call finds _queue null and only
     * clears the fields.
     */
    public synchronized void destroy() throws RepositoryException {

        if (_queue != null)
            _queue.destroy();

        _queue = null;
        _repoKey = null;
        _server = null;
        _session = null;
    }

    public synchronized Object dequeue(String key, long wait) throws RepositoryException {
        Object obj = null;

        checkQueueState();
        try {
            String id = _server.getId();
            obj = _queue.dequeue(id, key, wait);

            obj = RepoUtil.checkReturnObject(obj, _server, _session);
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
        return obj;
    }

    private void reconnect() throws RepositoryException {

        IRemoteRepoServerDirectory idir = null;

        checkQueueState(false);

        try {
            // The session reconnects first so that its remote session is current before the root
            // directory is requested without logon.
            _session.reconnect();
            idir = _session.getSession().getRemoteRootDirectory(false);
            if (idir == null) {
                throw new RepositoryConnFailedException(EXCP001, null,
                    "Queue: reconnect attempt failed");
            } else {
                if (_repoKey == null) {
                    _queue = null;
                    throw new RepositoryConnFailedException(EXCP001, null,
                        "Queue: reconnect attempt failed");
                }
                // The queue is looked up again under this thread's id and the stored full key, and
                // the session then commits.
                _queue =
                    idir.getQueue(_server.getId(),_repoKey.getFullKey());
                _session.commit();
            }
        }
        catch (RepositoryException ex) {
            // Any failure leaves _queue null, so every later call on this wrapper fails in
            // checkQueueState with the illegal-state error.
            _queue = null;
            throw ex;
        }
        catch (Exception ex) {
            _queue = null;
            throw new RepositoryException(ex);
        }
    }

}
