/*
 * Creates links for the repo transport: startLinkServer opens a listening RepoSocketLinkServer and
 * openLink connects a RepoSocketLink, both from the same ILinkParameters. The only parameter it
 * advertises is socket.backlog, which the server reads with a default of 200.
 */
package com.wm.app.repov4.comm;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkFactory;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.ILinkServer;

/**
 * This class is a basic ILinkFactory implementation that utilizes the
 * RepoSocketLinkServer and RepoSocketLink classes.
 */
public class RepoSocketLinkFactory implements ILinkFactory {

  public ILinkServer startLinkServer(ILinkParameters p)
    throws CommException {
    return new RepoSocketLinkServer(p);
  }

  public ILink openLink(ILinkParameters p) throws CommException {
    return new RepoSocketLink(p);
  }

  public String getDescription() {
    return "Basic raw TCP socket connection supporting few features.";
  }

  public String[][] getSupportedParameters() {
    return new String[][] {
      {
        "socket.backlog", "(server) sets the TCP socket accept backlog"
      }
    };
  }
}
