package com.wm.app.repov4.comm;

import com.softwareag.net.IPAddressUtil;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.ILinkServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * This class is a basic ILinkServer implementation that utilizes the RepoSocketLink class.
 */
public class RepoSocketLinkServer implements ILinkServer {

    /** Repository Error/Exception message bundle */
    private static final String BUNDLE = "com.wm.app.repov4.resources.RepoExcpMsgs";

    /** Repository Error/Exception wrapper ID */
    private static final String WRAPID = "BAR.0002.0000";

    private static final String MSG1701 = "BAR.0006.1701";

    boolean done;
    ServerSocket server;

    /** Constructor
     * @param lp ILinkParameters
     * @throws CommException
     */
    public RepoSocketLinkServer(ILinkParameters lp) throws CommException {
      String url = lp.getURL();
      if (url.startsWith("repo:"))
        url = url.substring(5);

      String[] hostPortArr = IPAddressUtil.splitHostAndPortString(url);

      // When no port is split out, the whole remaining URL is parsed as the port. For example,
      // "repo:9000" binds port 9000 on all local addresses.
      if(hostPortArr[1] != null && ! hostPortArr[1].isEmpty()){
        String host     = hostPortArr[0];
        int port        = Integer.parseInt(hostPortArr[1]);

        // Backlog defaults to 200 when "socket.backlog" is absent.
        int backlog = Integer.parseInt(lp.getArg("socket.backlog","200"));
        setup(host, port, backlog);
      }
      else {
        setup(null, Integer.parseInt(url), Integer.parseInt(lp.getArg("socket.backlog","200")));
      }
    }

    /**
     * Sets up and initializes ServerSocket on the given host and port.
     * @param local the local host address.
     * @param port the port number.
     * @param backlog The maximum length of the queue. A backlog of 0 or less
     *                sets the maximum queue length to a platform specific default.
     * @throws CommException if an I/O error occurs when creating the socket.
     */
    private void setup(String local, int port, int backlog) throws CommException {
        try {
            // null or "*" binds all local addresses. Any other value is resolved as a host name or
            // address.
            if (local == null || local.equals("*"))
                server = new ServerSocket(port, backlog);
            else
                server = new ServerSocket(port, backlog, InetAddress.getByName(local));
        } catch (IOException e) {
            throw (CommException)new CommException(WRAPID, BUNDLE, e).fillInStackTrace();
        }
        done = false;
    } // end of setup

    /**
     * {@inheritDoc}
     */
    @Override
    public ILink accept(long timeout) throws CommException {
        // After close, accept fails with MSG1701 instead of touching the closed socket.
        if (done) {
            throw new CommException(MSG1701, BUNDLE);
        }
        // A negative timeout becomes 1 ms. A timeout of 0 is passed through, and setSoTimeout
        // treats 0 as waiting with no limit.
        if (timeout < 0) {
            timeout = 1L;
        }
        try {
            server.setSoTimeout((int) timeout);
            // An expired timeout raises SocketTimeoutException, an IOException, so it surfaces as
            // a CommException.
            return new RepoSocketLink(server.accept());
        } catch (IOException e) {
            throw (CommException)new CommException(WRAPID, BUNDLE, e).fillInStackTrace();
        }
    } // end of accept

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        try {
            // Closes only once. If close throws, done stays false.
            if (!done) {
                server.close();
                done = true;
            }
        } catch (IOException e) {
        }
    } // end of close
} // end of class
