/*
 * Carries BasicMessage objects over one TCP socket, encoding each send and decoding each receive
 * with BinaryCodec and a fresh SimpleReferenceManager. The parameter constructor strips a repo:
 * prefix, parses host, port and optional retry and delay settings from the URL, then connects with
 * retries. The socket constructor wraps a socket that is already connected. Both end in setup,
 * which enables TCP_NODELAY and buffers both streams.
 */
package com.wm.app.repov4.comm;

import com.softwareag.net.IPAddressUtil;
import com.wm.data.IData;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;
import com.wm.util.codec.BinaryCodec;
import com.wm.util.codec.SimpleReferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is ILink Interface Implementation 
 */
public class RepoSocketLink implements ILink {

  public static final int AVAIL = 1;
  public static final int INUSE = 2;
  
  private static final String BUNDLE = "com.wm.app.repov4.resources.RepoExcpMsgs";
  private static final String WRAPID = "BAR.0002.0000";
  
  private Socket socket;
  private BufferedOutputStream out;
  private BufferedInputStream in;
  private ILinkParameters _linkParms;
  private ILinkListener _linkListener;
  
  /**
   * Static, so every instance shares this one monitor, which serves only as something to wait on
   * between connect attempts.
   */
  private static Object idlock = new Object();

  public RepoSocketLink(ILinkParameters lp) throws CommException {
    _linkParms=lp;

    try {
      String url = lp.getURL();
      // Example: repo:host:6000?retry=3;delay=500 becomes host:6000 as the address part and
      // ?retry=3;delay=500 as the suffix.
      if (url.startsWith("repo:"))
        url = url.substring(5);

      // Parse host/port params (vs socket params)
      int suffixIndex = url.indexOf('?');
      if (suffixIndex < 0) suffixIndex = url.length();
      String suffixString = url.substring(suffixIndex);
      url = url.substring(0, suffixIndex);
      String[] hostPortArr = IPAddressUtil.splitHostAndPortString(url);
      String host     = hostPortArr[0];
      int port        = Integer.parseInt(hostPortArr[1]);

      // Splitting on : ? ; = makes each setting name be followed by its value; unknown names are
      // skipped, while a non-numeric retry or delay value ends in a CommException from the outer
      // catch.
      StringTokenizer st = new StringTokenizer(suffixString, ":?;=");
      int retry = 0, delay = 0, attempt = 0;

      while (st.hasMoreTokens()) {
        String arg = st.nextToken();
        if (arg.equals("retry")) {
          retry = Integer.parseInt(st.nextToken());
        }
        if (arg.equals("delay")) {
          delay = Integer.parseInt(st.nextToken());
        }
      } 
      Socket socket = null;
      // With retry=2 up to three connects are tried and the third IOException is thrown; delay is
      // the wait in milliseconds between attempts, and zero retries at once.
      while (true) {
        try {
          socket = new Socket(host, port);
          break;
        } catch (IOException e) {
          if (++attempt > retry)
            throw new CommException(WRAPID, BUNDLE, e);
          if (delay > 0) {
            synchronized (idlock) {
              idlock.wait(delay);
            }
          }
        }
      }
      setup(socket);
    } catch (Exception e) {
      throw new CommException(WRAPID, BUNDLE, e);
    }
  }

  public RepoSocketLink(Socket s) throws CommException {
    setup(s);
  }

  private void setup(Socket s) throws CommException {
    try {
      this.socket = s;
      socket.setTcpNoDelay(true);
      in = new BufferedInputStream(socket.getInputStream());
      out = new BufferedOutputStream(socket.getOutputStream());
    } catch (Exception e) {
      throw new CommException(WRAPID, BUNDLE, e);
    }
  }

  public String toString() {
    return socket.getInetAddress() + " -> " + socket.getLocalPort();
  }

  /**
   * Synchronized so two threads cannot interleave the bytes of their encoded messages on the
   * shared stream, and the flush pushes each message out immediately.
   */
  public synchronized void send(String uuid, String cmd, Properties p,
    IData data) throws CommException {
    BasicMessage m = BasicMessage.createMessage(uuid, cmd, p, data);
    try {
      new BinaryCodec().encode(m, out, new SimpleReferenceManager());
      out.flush();
    } catch (Exception e) {
      throw new CommException("BAR.0006.1700", BUNDLE, e);
    }
  }

  public IMessage receive(boolean poll) throws CommException {
    try {
      // In poll mode returns null when no bytes are available yet, instead of blocking inside
      // decode.
      if (poll && in.available() == 0)
        return null;
      Object ie = new BinaryCodec().decode(in, new SimpleReferenceManager());
      return (IMessage)ie;
    } catch (Exception ie) {
      throw new CommException(WRAPID, BUNDLE, ie);
    }
  }

  /**
   * Closes the socket and only then calls linkDown on the listener; any exception is swallowed, so
   * if close throws the listener is not told.
   */
  public void disconnect() {
    try {
      socket.close();
      if (_linkListener != null)
        _linkListener.linkDown();
    } catch (Exception e) {
    }
  }

  public void setLinkListener(ILinkListener cl) {
    _linkListener = cl;
  }

  public ILinkParameters getLinkInfo() {
    return _linkParms;
  }  
}
