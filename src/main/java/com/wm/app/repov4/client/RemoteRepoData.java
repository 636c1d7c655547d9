/*
 * Client-side IData proxy for a document held on a remote repository server. It keeps the
 * document's compound key so that, when getting a shared cursor fails with a connection or
 * communication error, it can reconnect the session, look the document up again from the remote
 * root directory and retry, with three attempts in all. Plain cursors are emulated on top of the
 * shared cursor; index, tree and hash cursors are not provided and throw.
 */
package com.wm.app.repov4.client;

import com.wm.app.repov4.RepositoryConnectionException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.IRemoteRepoServerData;
import com.wm.app.repov4.server.IRemoteRepoServerDirectory;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.rt.RemoteObjectException;
import com.wm.data.DataCursorEmulator;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.io.comm.CommException;
import com.wm.util.BasisRuntimeException;

import java.io.IOException;

public class RemoteRepoData implements IRepoData, IRepoClientObject {
	// not implemented error
	private static String EXCP1401 = "BAR.0001.1401";

	// error messages
	private static String EXCP1400 = "BAR.0022.1400";
	private static String EXCP1400MSG = "Data: illegal state, IData destroyed";

	// the real data
	protected IRemoteRepoServerData _data = null;

	protected RemoteRepoServer _server = null;

	protected RemoteRepoSession _session = null;

	protected RepoCompoundKey _dataKey = null;

	public RemoteRepoData(IRemoteRepoServerData data, RemoteRepoServer server, RemoteRepoSession session) {
		_data = data;
		// The key is read once here, and reconnect later uses it to fetch the document again.
		_dataKey = _data.getRepoKey();
		_server = server;
		_session = session;
	}

	private void checkState(boolean checkStream) throws RepositoryException {
		if (_data == null || _session == null)
			throw new RepositoryException(EXCP1400, null, EXCP1400MSG);
		_session.getRepository().checkSession();
		if (checkStream) {
			_session.getRepository().checkStream();
		}
	}

	public Object getObject() {
		return _data;
	}

	synchronized public IDataSharedCursor getSharedCursor() {
		return getSharedCursor(true);
	}

	/**
	 * Any other exception, or three failed attempts, ends the loop with null returned. For
	 * example, two connection failures followed by a success call reconnect twice and return the
	 * cursor on the third pass.
	 */
	public IRepoDataSharedCursor getSharedCursor(boolean checkStream) {
		RemoteRepoSharedCursor c = null;
		int retryCnt = 0;
		do {
			try {
				checkState(checkStream);
				c = new RemoteRepoSharedCursor(_data.getSharedCursor(), _data, _server, _session);
				break;
			} catch (RepositoryConnectionException e) {
				reconnect();
				retryCnt++;
			} catch (Exception e) {
				// only communication failures are retried
				if ((e instanceof CommException || e instanceof RemoteObjectException) == false) {
					break;
				}
				reconnect();
				retryCnt++;
			}
		} while (retryCnt < 3);
		return c;
	}

	/**
	 * Every failure is swallowed, so a failed reconnect leaves _data as it was and the caller's
	 * loop just tries again. Only the session is checked here, not the stream.
	 */
	private void reconnect() {
		try {
			checkState(false);
			_session.reconnect();
			// Get our server-side document
			IRemoteRepoServerDirectory idir = null;
			idir = _session.getSession().getRemoteRootDirectory(false);
			// Without a directory or a key the document cannot be found again, so the existing
			// _data reference is kept.
			if (idir == null || _dataKey == null) {
				return;
			}

			_data = (IRemoteRepoServerData) idir.get(_server.getId(), _dataKey.getFullKey());

			// Commit the changes
			_session.commit();
		} catch (Exception e) {
		}
	}

	public IDataCursor getCursor() {
		// The emulator is built over getSharedCursor's result, which is null when every attempt
		// failed.
		return DataCursorEmulator.create(getSharedCursor());
	}

	public IDataIndexCursor getIndexCursor() {
		// Throws an unchecked exception with error 1401 and the cursor type name as its single
		// argument.
		throw new BasisRuntimeException(EXCP1401, new String[] { "IDataIndexCursor" });
	}

	public IDataTreeCursor getTreeCursor() {
		throw new BasisRuntimeException(EXCP1401, new String[] { "IDataTreeCursor" });
	}

	public IDataHashCursor getHashCursor() {
		throw new BasisRuntimeException(EXCP1401, new String[] { "IDataHashCursor" });
	}

	protected void finalize() throws IOException {
		_data = null;
		_session = null;
	}
}
