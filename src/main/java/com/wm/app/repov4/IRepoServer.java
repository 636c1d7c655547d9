package com.wm.app.repov4;

import com.wm.app.repov4.client.IRepoClientServer;

/**
 * A handle to a repository server.
 */
public interface IRepoServer extends IRepoClientServer {

}
