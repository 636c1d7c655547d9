package com.wm.driver.comm.b2b.socket;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkFactory;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.ILinkServer;
import com.wm.util.comm.LinkParameters;

/**
 * The SocketLinkFactory implements the openLink method that returns a connection
 * using the socket protocol over TCP.
 */
public final
class SocketLinkFactory implements ILinkFactory {
  /**
   * The protocolFactory instance.
   */
  private static SocketLinkFactory instance = new SocketLinkFactory();

  /**
   * Private so that create() is the only way to get the instance.
   */
  private SocketLinkFactory(){
  };
  /**
   * Returns the shared factory instance.
   * @return the protocolFactory.
   */
  public static SocketLinkFactory create(){
      return instance;
  }

  /**
   * Factory method for creating a link server.
   * @param p Link addressing information.
   */
  @Override
  public ILinkServer startLinkServer(ILinkParameters p) throws CommException {
      // The cast fails with ClassCastException unless the parameters are LinkParameters.
      return new SocketLinkServer((LinkParameters)p);
  }

  /**
   * Factory method for creating a Link.
   * @param p Link addressing information.
   */
  @Override
  public ILink openLink(ILinkParameters p)
      throws CommException
  {
      // Opens a blocking connection with no connect timeout, using the single-argument
      // constructor.
      return new SocketLink((LinkParameters)p);
  }
  /**
   * Return a description of the protocol.
   */
  @Override
  public String getDescription() {
      return "Basic raw TCP socket connection supporting few features.";
  }
  /**
   * Return the lists of supported parameters.
   * @return String[][]
   */
  @Override
  public String[][] getSupportedParameters() {
      // Each row pairs a parameter name with its description.
      return new String[][] {
          {"socket.backlog","(server) sets the TCP socket accept backlog"}
      };
  }
}
