package com.wm.net;

import java.io.IOException;
import java.net.Socket;

/**
 * A provider of secure client sockets, loaded by class name.
 */
public interface SocketProviderIf {

	/** Prepares the provider's context. */
	public void setup();

	/** The random source of the provider's handshakes. */
	public Object newRandomGenerator();

	/**
	 * A client socket made by the provider, connected to the given host and port.
	 */
	public Socket newSocket(String host, int port) throws IOException;
}
