/*
 * Acts as a client-side proxy for one directory held by a remote repository server. Each directory
 * operation checks local state and arguments, forwards the call to the remote directory handle
 * tagged with the server id, and wraps any remote container it gets back (directory, data, queue,
 * value reference) in a matching client proxy that shares the same server and session. Failures go
 * one of three ways through one repeated pattern: repository errors pass through unchanged,
 * connection-level failures trigger reconnect() and surface as RepositoryConnFailedException, and
 * anything else is wrapped in a RepositoryException. reconnect() rebuilds the remote handle by
 * reopening the session and finding this directory again from the root with the stored compound
 * key. The stream and test-and-set operations commit or roll back the session themselves and
 * refuse to run inside an active transaction.
 */
package com.wm.app.repov4.client;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepoQueue;
import com.wm.app.repov4.RepositoryConnFailedException;
import com.wm.app.repov4.RepositoryConnectionException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.RepositoryNoEntryException;
import com.wm.app.repov4.server.IRemoteRepoServerData;
import com.wm.app.repov4.server.IRemoteRepoServerDirectory;
import com.wm.app.repov4.server.IRemoteRepoServerQueue;
import com.wm.app.repov4.server.IRemoteRepoServerValueReference;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoUtil;
import com.wm.app.rt.RemoteObjectException;
import com.wm.data.IData;
import com.wm.io.comm.CommException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/*
 * RemoteRepoDirectory
 * 
 * This class implements the client-side "proxy" for a remote directory.
 * All requests are sent to the remote host.
 * 
 */
public class RemoteRepoDirectory extends RepoDirectory
						  implements IRepoClientObject {

	/**
	 * Error ids paired with message templates; the String[] passed alongside an id supplies the
	 * values for numbered placeholders such as {2} and {3}.
	 */
	private static String EXCP016 = "BAR.0010.0016";
	private static String EXCP016MSG = "Directory: illegal state, directory may have been destroyed";
	private static String EXCP025 = "BAR.0010.0025";
	private static String EXCP025MSG = "Directory: reconnect attempt failed";
	private static String EXCP031 = "BAR.0010.0031";
	private static String EXCP031MSG = "Directory: illegal transaction state, {2} not allowed in active transaction";
	private static String EXCP032 = "BAR.0010.0032";
	/**
	 * Has no message template of its own; testAndSet passes it together with the underlying
	 * exception as cause.
	 */
	private static String EXCP033 = "BAR.0010.0033";
	private static String EXCP033MSG = "Directory: testAndSet failed for entry {2} - Invalid Entry Type {3}";
	private static String EXCP034 = "BAR.0010.0034";
	private static String EXCP034MSG = "Directory: key \"{2}\" is not a repository stream";
	private static String EXCP035 = "BAR.0010.0035";
	private static String EXCP035MSG = "Directory: internal error, unknown repository container type, {2}";

	/**
	 * Remote handle that every call is forwarded to; reconnect() replaces it, and destroy() or
	 * finalize() sets it to null.
	 */
	protected IRemoteRepoServerDirectory _directory = null;
	protected RemoteRepoServer			 _server 	= null;
	/**
	 * Compound key read from the remote directory at construction; reconnect() uses its ctx key to
	 * find this directory again under a fresh root.
	 */
	protected RepoCompoundKey			 _repoKey 	= null;
	/**
	 * Passed to every child proxy this class creates, so they all reconnect, commit and roll back
	 * through the same session.
	 */
	protected RemoteRepoSession			 _session 	= null;


	/**
	 * The remote directory must not be null, because its repo key is read right away.
	 */
	public RemoteRepoDirectory(IRemoteRepoServerDirectory directory,
							RemoteRepoServer 		   server,
							RemoteRepoSession 		   session) {
		
		_directory = directory;
		_server = server;
		_repoKey = _directory.getRepoKey();
		_session = session;
	}

	/**
	 * Only drops the local references; unlike destroy(), it does not call destroy on the remote
	 * handle.
	 */
	protected void finalize() throws IOException {
		_directory = null;	
		_server = null;
		_repoKey = null;
		_session = null;
	}

	/**
	 * Throws EXCP016 if any reference is null, which is the state left by destroy() or finalize().
	 * It then has the repository validate the session and, unless checkStream is false, the stream
	 * state. reconnect() passes false, so its own check skips the stream test.
	 */
	private void checkDirectoryState(boolean checkStream) throws RepositoryException {
		if ((_directory == null) ||
			(_server == null) 	 ||
			(_repoKey == null) 	 ||
			(_session == null))
			throw new RepositoryException(EXCP016,null,EXCP016MSG);
		
		_session.getRepository().checkSession();
		if (checkStream) _session.getRepository().checkStream();
	}

	private void checkDirectoryState() throws RepositoryException {
		checkDirectoryState(true);
	}

	/*
	 * Repository directory interface - 
	 * See the comments for similarly named methods in 
	 * RepoDirectory for a description of the functionality.
	 */
	public synchronized Object get(String key) throws RepositoryException {
		// The public entry point always includes the stream check.
		return get(key, true);
	}
	
	/**
	 * Package-private variant that lets a caller skip the stream check. It takes no lock itself,
	 * so only callers that already synchronize get mutual exclusion. The remote result goes
	 * through RepoUtil.checkReturnObject with this server and session before it is returned.
	 */
	Object get(String key, boolean checkStream) throws RepositoryException {
		Object obj = null;
		
		checkDirectoryState(checkStream);
		RepoUtil.validateRepoKey(key);
		try {
			obj = _directory.get(_server.getId(), key);
			obj = RepoUtil.checkReturnObject(obj, _server, _session);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			// Transport failures (CommException, RemoteObjectException) get the same
			// reconnect-then-fail handling; any other exception is only wrapped. Every forwarding
			// method below repeats this three-way handling.
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return obj;
	}	


	public synchronized Object getValueReference(String key) throws RepositoryException {
		Object obj = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			// The remote reference is cast and wrapped in a client proxy bound only to the server;
			// unlike data or directory proxies, it is not given the session.
			obj = new RemoteRepoValueReference((IRemoteRepoServerValueReference)_directory.getValueReference(_server.getId(),
																										  key),
											   _server);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return obj;
	}	

	public synchronized void insert(String key, Object value) throws RepositoryException {
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		// The value returned by RepoUtil.validateObject is what gets sent, not the original
		// argument.
		value = RepoUtil.validateObject(value);
		try {
			_directory.insert(_server.getId(), key, value);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
	}

	public synchronized void put(String key, Object value) throws RepositoryException {
		checkDirectoryState();		
		RepoUtil.validateRepoKey(key);
		value = RepoUtil.validateObject(value);
		try {
			String id = _server.getId();
			// Two separate remote calls: an existing key is updated and a missing one is inserted,
			// so put accepts either case.
			if (_directory.containsKey(id,key)) {
				_directory.update(id, key, value);
			} else {
				_directory.insert(id, key, value);
			} 
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
	}

	public synchronized void update(String key, Object value) throws RepositoryException {
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		value = RepoUtil.validateObject(value);
		try {
			_directory.update(_server.getId(), key, value);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
	}


	public synchronized InputStream getRepoInputStream(String key) throws RepositoryException {
		Object obj = null;
		IRepoData indata = null;
		InputStream is = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		
		try {
			
			// Refused inside an active transaction because this method commits or rolls back the
			// session itself. The catch below checks for the EXCP031 id, so this refusal does not
			// roll back the caller's transaction.
			if (_directory.inTransaction()) {
				String[] p = {"getRepoInputStream"};
				throw new RepositoryException(EXCP031,p,EXCP031MSG);
			}	
			
			obj = _directory.get(_server.getId(), key);
			obj = RepoUtil.checkReturnObject(obj, _server, _session);
			// Only a data container can back a stream; anything else rolls the session back and
			// fails with EXCP034 naming the key.
			if (!(obj instanceof RemoteRepoData)) {
				_session.rollback();
				String[] p = {key};
				throw new RepositoryException(EXCP034,p,EXCP034MSG);			
			}
			indata = (RemoteRepoData)obj;
			is = new RepoInputStream(key, indata, this, _session);
			// The stream flag is set and the session committed only after the stream object has
			// been built.
			_session.getRepository().setStream(true);
			_session.commit();
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			// Every repository failure except the transaction refusal clears the stream flag and
			// rolls back the session before rethrowing.
			if (!re.getId().equals(EXCP031)) {
				_session.getRepository().setStream(false);
				_session.rollback();
			}
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return is;
		
	}	

	public synchronized OutputStream getRepoOutputStream(String key) throws RepositoryException {
		Object obj = null;
		OutputStream os = null;
		IRepoData outdata = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);

		try {
			// Same transaction refusal as getRepoInputStream, named with this method.
			if (_directory.inTransaction()) {
				String[] p = {"getRepoOutputStream"};
				throw new RepositoryException(EXCP031,p,EXCP031MSG);
			}	
			
			obj = _directory.get(_server.getId(), key);
			obj = RepoUtil.checkReturnObject(obj, _server, _session);
			if (!(obj instanceof RemoteRepoData)) {
				_session.rollback();
				String[] p = {key};
				throw new RepositoryException(EXCP034,p,EXCP034MSG);			
			}
			outdata = (RemoteRepoData)obj;
			// Built with true and 0; createRepoOutputStream passes false here and wraps a newly
			// created data container instead of an existing entry.
			os = new RepoOutputStream(key, outdata, this, _session, true, 0);
			_session.getRepository().setStream(true);
			_session.commit();
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			// Unlike getRepoInputStream, this path rolls back without clearing the stream flag.
			if (!re.getId().equals(EXCP031)) _session.rollback();
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return os;
		
	}	

	public synchronized OutputStream createRepoOutputStream(String key) 
										throws RepositoryException {

		OutputStream os = null;
		IRepoData outdata = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);

		try {
			
			if (_directory.inTransaction()) {
				String[] p = {"createRepoOutputStream"};
				throw new RepositoryException(EXCP031,p,EXCP031MSG);
			}	
			
			// The data entry is created remotely under key, so no type check is needed here,
			// unlike getRepoOutputStream.
			outdata = new RemoteRepoData(_directory.createData(_server.getId(), key), _server, _session);
			
			os = new RepoOutputStream(key, outdata, this, _session, false, 0);
			
			_session.getRepository().setStream(true);
			_session.commit();
			
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			// As in getRepoOutputStream, rolls back on every repository failure except the
			// transaction refusal, and leaves the stream flag as it is.
			if (!re.getId().equals(EXCP031)) _session.rollback();
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return os;
	}	


	/**
	 * Compares the stored string with test and, on a match, stores set, committing or rolling back
	 * the session itself; returns false only when a stored string differs from test.
	 */
	public synchronized boolean testAndSet(String key, String test, String set) 
											throws RepositoryException {

		Object tester = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);

		try {
		
			if (_directory.inTransaction()) {
				String[] p = {"testAndSet"};
				throw new RepositoryException(EXCP031,p,EXCP031MSG);
			}

			try {
				try { 				
					tester = _directory.get(_server.getId(), key);
				} catch (RepositoryNoEntryException rnee) {
					if (test == null) {
						_directory.insert(_server.getId(), key,set);
						_session.commit();
						return true;
					} else {
						throw rnee;
					}
				}
				
				// Only string values can be compared; any other stored type fails with EXCP033,
				// which gives the key and the class name.
				if (!(tester instanceof String)) {
					String[] p = {key, tester.getClass().getName()};
					throw new RepositoryException(EXCP033,p,EXCP033MSG); 
				} 
				// Example: stored "idle", test "idle", set "busy" updates the entry and returns
				// true; stored "idle", test "busy" rolls back and returns false. A null test
				// against an existing string never matches.
				if (!tester.equals(test)) {
					_session.rollback();
					return false;
				}
				_directory.update(_server.getId(), key, set);
				_session.commit();
			} catch (Exception ex) {
				_session.rollback();
				if (ex instanceof RepositoryException) {
					throw (RepositoryException)ex;
				} else {
					String[] p = {key};
					throw new RepositoryException(EXCP032,p,ex);
				}
			}
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
				
		// Reached only after a matching value was updated and committed.
		return true;
	}


	public synchronized void rename(String key, String newKey) throws RepositoryException {
		checkDirectoryState();		
		// Both keys are validated locally before the single remote call.
		RepoUtil.validateRepoKey(key);
		RepoUtil.validateRepoKey(newKey);
		try {
			_directory.rename(_server.getId(), key, newKey);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
	}


	public synchronized void delete(String key) throws RepositoryException {
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			_directory.delete(_server.getId(), key);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
	}


	public synchronized IRepoDirectory createDirectories(String key) throws RepositoryException {
		IRepoDirectory dir = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			// Returns a new proxy for the directory the remote side created at key, sharing this
			// server and session.
			dir = new RemoteRepoDirectory(_directory.createDirectories(_server.getId(),key),
											_server,
											_session);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}

		return dir;
	}


	public synchronized IRepoDirectory createDirectory(String key) throws RepositoryException {
		IRepoDirectory dir = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			// Same wrapping as createDirectories, with the remote createDirectory call.
			dir = new RemoteRepoDirectory(_directory.createDirectory(_server.getId(),key),
											_server, _session);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return dir;
	}


	public synchronized IData createData(String key) throws RepositoryException {
		IData data = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			// The remote data container comes back wrapped in a proxy bound to this server and
			// session.
			data = new RemoteRepoData(_directory.createData(_server.getId(), key), _server, _session);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return data;
	}


	public synchronized IRepoQueue createQueue(String key) throws RepositoryException {
		IRepoQueue queue = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			// The new remote queue is wrapped in a proxy sharing this server and session.
			queue = new RemoteRepoQueue(_directory.createQueue(_server.getId(),key), _server, _session);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return queue;
	}

	public synchronized void createLink(String symkey, String realkey) throws RepositoryException {
		checkDirectoryState();
		// Both the link key and the key it points to must pass validation.
		RepoUtil.validateRepoKey(symkey);
		RepoUtil.validateRepoKey(realkey);
		try {
			_directory.createLink(_server.getId(), symkey, realkey);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
	}

	public synchronized void deleteLink(String symkey) throws RepositoryException {
		checkDirectoryState();
		RepoUtil.validateRepoKey(symkey);
		try {
			_directory.deleteLink(_server.getId(), symkey);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
	}

	public synchronized boolean isLink(String symkey) throws RepositoryException {
		boolean rc = false;
		checkDirectoryState();
		RepoUtil.validateRepoKey(symkey);
		try {
			// The answer comes from the remote side; no local bookkeeping of links exists here.
			rc = _directory.isLink(_server.getId(), symkey);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		return rc;
	}


	public synchronized IRepoDirectory getDirectory(String key) throws RepositoryException {
		IRepoDirectory dir = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			// Each call builds a new proxy, so two lookups of one key give two distinct proxy
			// objects.
			dir = new RemoteRepoDirectory(_directory.getDirectory(_server.getId(), key), _server, _session);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return dir;
	}


	public synchronized IRepoDirectory[] getAllDirectories() throws RepositoryException {
		IRepoDirectory[] dirs = null;
		IRemoteRepoServerDirectory[] rdirs = null;
		
		checkDirectoryState();
		try {
			// Each remote directory is wrapped in its own proxy; an empty remote array gives an
			// empty result.
			rdirs = _directory.getAllDirectories(_server.getId());
			dirs = new IRepoDirectory[rdirs.length];
			for (int i=0; i<rdirs.length; i++)
				dirs[i] = new RemoteRepoDirectory(rdirs[i], _server, _session);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return dirs;
	}

	public synchronized Object[] getAllContainers() throws RepositoryException {
		Object[] objs = null;
		Object[] containers = null;

		checkDirectoryState();
	
		try {
			// Each remote container is wrapped in the proxy that matches its runtime type. An
			// unrecognised type aborts the whole call with EXCP035, and any proxies already built
			// are discarded.
			objs = _directory.getAllContainers(_server.getId());
			containers = new Object[objs.length];
			for (int i=0; i<objs.length; i++) {
				if (objs[i] instanceof IRemoteRepoServerDirectory) {
					containers[i] = new RemoteRepoDirectory((IRemoteRepoServerDirectory)objs[i],
											  	   _server,
											  	   _session);
				} else if (objs[i] instanceof IRemoteRepoServerData) {
					containers[i] = new RemoteRepoData((IRemoteRepoServerData)objs[i],
										   	   _server,
										   	   _session);
				} else if (objs[i] instanceof IRemoteRepoServerQueue) {
					containers[i] = new RemoteRepoQueue((IRemoteRepoServerQueue)objs[i],
											_server,
											_session);
				} else {
					throw new RepositoryException(EXCP035,null,EXCP035MSG);
				}					
			} 
	
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
	
		return containers;
	}

	public synchronized IRepoQueue getQueue(String key) throws RepositoryException {
		IRepoQueue queue = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			queue = new RemoteRepoQueue(_directory.getQueue(_server.getId(), key), _server, _session);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return queue;
	}


	public synchronized boolean containsKey(String key) throws RepositoryException {
		boolean rc = false;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			// A pure query; unlike put, it does not change the entry.
			rc = _directory.containsKey(_server.getId(), key);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return rc;
	}


	public synchronized Enumeration keys() throws RepositoryException{
		checkDirectoryState();		
		// Enumerates a remote clone of the directory, not the live handle. getDirectoryClone is
		// called outside any try block, so its failures propagate unchanged and do not trigger a
		// reconnect.
		return new RepositoryKeyEnumerator(_server.getId(), _directory.getDirectoryClone());
	}

	public synchronized Enumeration elements() throws RepositoryException{
		checkDirectoryState();		
		// Same as keys(), but the enumerator returns values wrapped through checkReturnObject.
		return new RepositoryValueEnumerator(_server.getId(), _directory.getDirectoryClone());
	}



	public synchronized String[] getAllEntryKeys() throws RepositoryException {
		String[] keys = null;
		
		checkDirectoryState();
		try {
			// Fetches all keys in one remote call, whereas keys() makes a remote call per element.
			keys = _directory.getAllEntryKeys(_server.getId());
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return keys;
	}


	public synchronized Object[] getAllEntryElements() throws RepositoryException {		
		Object[] elements = null;
		
		checkDirectoryState();
		
		try {
			// Elements are returned as the remote side sent them; unlike get and the value
			// enumerator, they are not passed through checkReturnObject.
			elements = _directory.getAllEntryElements(_server.getId());
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return elements;
	}

	/**
	 * Not guarded by checkDirectoryState, so it can run more than once; after the first call the
	 * null check skips the remote destroy, and every checked method then fails with EXCP016.
	 */
	public synchronized void destroy() {
		if (_directory != null) _directory.destroy();
		_directory = null;
		_server = null;
		_repoKey = null;
		_session = null;
	}

	/**
	 * Runs inside the caller's synchronized method. The session is reopened first, then a new root
	 * directory is fetched and used to find this directory again, so the proxy keeps working after
	 * a connection loss.
	 */
	private void reconnect() throws RepositoryException {
		IRemoteRepoServerDirectory ictx = null;
		
		checkDirectoryState(false);
		
		
		try {
			_session.reconnect();
			
			ictx = _session.getSession().getRemoteRootDirectory(false);
			
			// A null root is reported as EXCP025; the catch below then wraps that exception in a
			// new RepositoryConnFailedException.
			if (ictx == null)
				throw new RepositoryConnFailedException(EXCP025,null,EXCP025MSG);
			
			if (_repoKey != null) {
				// The directory is looked up from the fresh root by its stored ctx key, and the
				// temporary root handle is destroyed once the lookup returns.
				_directory = ictx.getDirectory(_server.getId(),
									 		   _repoKey.getCtxKey());				
				ictx.destroy();
			} else {
				_directory = ictx;
			} 
			// Commits the session work done by the lookup.
			_session.commit();
		} catch (Exception e) {
			// Every failure in the reconnect steps is wrapped in a new
			// RepositoryConnFailedException.
			throw new RepositoryConnFailedException(e);
		}
	}


	/**
	 * Exposes the raw remote handle: null after destroy(), and a different object after a
	 * reconnect.
	 */
	public synchronized Object getObject() {
		return _directory;
	}


	public synchronized Object incrementVersion(String key) throws RepositoryException {
		Object obj = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			obj = _directory.incrementVersion(_server.getId(), key);
			// The returned object goes through checkReturnObject, as in get.
			obj = RepoUtil.checkReturnObject(obj, _server, _session);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return obj;
	}	

	public synchronized int getVersion(String key) throws RepositoryException {
		// The -1 starting value is overwritten on success; every failure path throws instead of
		// returning it.
		int version = -1;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			version = _directory.getVersion(_server.getId(), key);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return version;
	}	

	public synchronized int getCurrentVersion(String key) throws RepositoryException {
		int version = -1;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			version = _directory.getCurrentVersion(_server.getId(), key);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return version;
	}	

	public synchronized int getOldestVersion(String key) throws RepositoryException {
		int version = -1;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			version = _directory.getOldestVersion(_server.getId(), key);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return version;
	}	

	public synchronized Object getAsVersion(String key, int version) throws RepositoryException {
		Object obj = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		// Absolute versions are checked by validateVersion, while getAsRelativeVersion uses
		// validateRelativeVersion; each runs before the remote call.
		RepoUtil.validateVersion(version);
		try {
			obj = _directory.getAsVersion(_server.getId(), key, version);
			obj = RepoUtil.checkReturnObject(obj, _server, _session);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return obj;
	}	

	public synchronized Object getAsRelativeVersion(String key, int version) throws RepositoryException {
		Object obj = null;
		
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		// The relative version is validated locally before it is sent.
		RepoUtil.validateRelativeVersion(version);
		try {
			obj = _directory.getAsRelativeVersion(_server.getId(), key, version);
			obj = RepoUtil.checkReturnObject(obj, _server, _session);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
		
		return obj;
	}	

	public synchronized void deleteOldestVersion(String key) throws RepositoryException {
		checkDirectoryState();
		RepoUtil.validateRepoKey(key);
		try {
			// Only the key is validated locally; which version counts as oldest is decided
			// remotely.
			_directory.deleteOldestVersion(_server.getId(), key);
		} catch (RepositoryConnectionException rce) {
			reconnect();
			throw new RepositoryConnFailedException(rce);
		} catch (RepositoryException re) {
			throw re;
		} catch (Exception e) {
			if ((e instanceof CommException) ||
					(e instanceof RemoteObjectException)) {
				reconnect();
				throw new RepositoryConnFailedException(e);
			} else {
				throw new RepositoryException(e);
			}
		}
	}	



	/*
	 * Inner classes for the enumeration to deal with RepositoryExceptions
	 */
	abstract class RepositoryEnumerator implements Enumeration {
		
		/**
		 * _next is the remote cursor, destroyed and set to null once it is exhausted; _rc records
		 * whether the cursor has an element to read; _firstTime delays the first positioning until
		 * hasMoreElements is called.
		 */
		IRemoteRepoServerDirectory _next 	= null;
		String					   _id 		= null;
		boolean					   _firstTime 	= true;
		boolean					   _rc 		= false;
							
		RepositoryEnumerator(String id, IRemoteRepoServerDirectory next) {
			_next = next;
			_id = id;
		}

		/**
		 * The first call asks hasMoreData and then calls next once; later calls reuse the _rc that
		 * nextElement set. When _rc is false, the remote cursor is destroyed a single time. A
		 * RepositoryException is swallowed and leaves _rc with the last value it received, and a
		 * failure on the first call leaves _firstTime set, so a later call retries.
		 */
		public boolean hasMoreElements() {
			try {
				if (_firstTime) {
					_rc = _next.hasMoreData(_id);
					if (_rc) _rc = _next.next(_id);
					_firstTime = false;
				} 
			
				if (!_rc && _next != null) {
					_next.destroy();
					_next = null;
				}
			} catch (RepositoryException re) {
				/* do nothing */
			}
			return _rc;
		}

		public abstract Object getValue();

		/**
		 * hasMoreElements must be called first: _rc starts false, so an initial nextElement throws
		 * NoSuchElementException. It reads the current value and then advances; a failure while
		 * advancing ends the enumeration instead of propagating. Example with two entries:
		 * hasMoreElements returns true, nextElement returns the first and advances, nextElement
		 * returns the second while next returns false, and then hasMoreElements destroys the
		 * cursor and returns false.
		 */
		public Object nextElement() {
			Object res = null;  
			if ((_next == null) || !_rc) throw new NoSuchElementException();
			res = getValue();
			try {
				_rc = _next.next(_id);
			} catch (RepositoryException re) {
				_rc = false;
			}
			return res;
		}
	}


	class RepositoryKeyEnumerator extends RepositoryEnumerator {

		RepositoryKeyEnumerator(String id, IRemoteRepoServerDirectory next) {
			super(id, next);
		}

		/**
		 * A failed read yields null instead of an exception, so a key enumeration can produce null
		 * elements.
		 */
		public Object getValue() {
			Object obj = null;
			try {
				obj = _next.getKey(_id);
			} catch (RepositoryException re) {
				/* do nothing */
			}
			return obj;
		}
	}


	class RepositoryValueEnumerator extends RepositoryEnumerator {

		RepositoryValueEnumerator(String id, IRemoteRepoServerDirectory next) {
			super(id, next);
		}

		/**
		 * Uses the enclosing directory's _server and _session to wrap the value as get does; a
		 * failed read yields null.
		 */
		public Object getValue() {
			Object obj = null;
			try {
				obj = _next.getValue(_id);				
				obj = RepoUtil.checkReturnObject(obj, _server, _session);
			} catch (RepositoryException re) {
				/* do nothing */
			}
			return obj;
		}
	}
}
