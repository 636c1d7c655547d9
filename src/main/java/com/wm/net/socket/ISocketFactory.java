/*
 * Defines how sockets are created for one transport. Most client and server socket methods take a
 * Values context of per-call settings. Implementations also report their protocol name, accept an
 * auto-handshake switch and return properties derived from an input Values.
 */
package com.wm.net.socket;

import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public interface ISocketFactory 
{
	public Socket createSocket(String host, int port) throws IOException;
	public Socket createSocket(InetAddress hostAddress, int port, Values context) throws IOException;
	public Socket createSocket(String host, int port, Values context) throws IOException;
	public Socket createSocket(InetAddress localAddress, int localPort, InetAddress remoteAddress, int remotePort, Values context) throws IOException;
	public ServerSocket createServerSocket(int port, int backlog, Values context) throws IOException;
	public ServerSocket createServerSocket(int port, int backlog, InetAddress bindaddr, Values context) throws IOException;
	/**
	 * Implementations without a handshake step may ignore this; the TCP factory does nothing here.
	 */
	public void setAutoHandshake(boolean on);
	public String getProtocol();
	// Connects to the given host name and port, applying the given connect timeout.
	public Socket createSocket(String host, int port, int connectTimeout) throws IOException;	
	public Values getProperties(Values input);
}
