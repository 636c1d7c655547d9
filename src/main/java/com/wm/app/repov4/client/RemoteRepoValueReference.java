package com.wm.app.repov4.client;

import com.wm.app.repov4.server.IRemoteRepoServerValueReference;

import java.io.IOException;

/**
 * Holds the remote proxy of a value reference together with its server.
 */
public class RemoteRepoValueReference {
	protected IRemoteRepoServerValueReference _ref = null;
	protected RemoteRepoServer _server = null;

	public RemoteRepoValueReference(IRemoteRepoServerValueReference ref, RemoteRepoServer server) {
		super();
		_ref = ref;
		_server = server;
	}

	public Object getObject() { return _ref; }

	/**
	 * Clearing the field releases nothing on the server.
	 */
	protected void finalize() throws IOException {
		_ref = null;
	}

}
