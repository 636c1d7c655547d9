package com.wm.app.repov4;

import com.wm.app.repov4.server.IRemoteRepoServer;
import com.wm.app.repov4.server.LocalRepoServer;
import com.wm.app.repov4.server.RemoteRepoServerImpl;

import java.util.Properties;

public class RepoServerFactory {

	/**
	 * Creates a Standalone RepoServer.
	 * 
	 * @param iis
	 *            IRepoDataInit implementation that provides the store data.
	 * @param prop
	 *            server properties.
	 * @return LocalRepoServer
	 * @throws RepositoryException
	 */
	public static IRepoServer createStdAloneServer(IRepoDataInit iis,
			Properties prop) throws RepositoryException {
		// The standalone server is returned as an IRepoServer, so it can be passed straight to
		// RepoClient for "local" logons.
		return new LocalRepoServer(iis, prop);
	}

	/**
	 * Creates a shared RepoServer.
	 * 
	 * @param iis
	 *            IRepoDataInit implementation that provides the store data.
	 * @param prop
	 *            server properties.
	 * @return IRemoteRepoServer
	 * @throws RepositoryException
	 */
	public static IRemoteRepoServer createSharedServer(IRepoDataInit iis,
			Properties prop) throws RepositoryException {
		// Unlike createStdAloneServer, this returns the remote server interface rather than
		// IRepoServer.
		return new RemoteRepoServerImpl(iis, prop);
	}
}
