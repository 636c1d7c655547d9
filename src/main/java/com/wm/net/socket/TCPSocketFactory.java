/*
 * Opens plain TCP sockets through the JVM's default socket and server socket factories. The
 * variant taking a host name and context reads a "proxy" and a "connectTimeout" entry from the
 * context. It then either tunnels through SOCKS or connects directly, with a bounded wait when a
 * timeout is given; the other variants ignore their context. Handshake settings have no effect,
 * and properties are returned as given.
 */
package com.wm.net.socket;

import com.wm.net.ISProxy;
import com.wm.net.JSocksUtil;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

/**
 * TCP sockets
 *
 */
public class TCPSocketFactory implements ISocketFactory 
{
	private SocketFactory socketFactory = SocketFactory.getDefault();
	private ServerSocketFactory serverSocketFactory = ServerSocketFactory.getDefault();
	private Values context;
	
	public TCPSocketFactory(Values context)
	{
		this.context = context;
	}
	
	public Socket createSocket(InetAddress hostAddress, int port, Values context) throws IOException
	{
		return socketFactory.createSocket (hostAddress, port);
	}
	
	public Socket createSocket(String host, int port, Values context) throws IOException
	{
		if (this.context == null)
			this.context = context;
		// The context must be non-null here, and a "proxy" entry, when present, must be an ISProxy
		// or the cast fails.
		ISProxy proxy = (ISProxy)context.get( "proxy" );
		int connectTimeout = -1;

		// A missing, blank or non-numeric value leaves -1, meaning no timeout. "5000" gives a 5000
		// ms limit, and "0" is passed on to connect, which treats it as no limit.
		String timeout = context.getString("connectTimeout");
		if((timeout != null) && (timeout.trim().length() > 0))
		{
			try 
			{
				connectTimeout = Integer.parseInt(timeout);
			} 
			catch(NumberFormatException nfe) 
			{
				connectTimeout = -1;
			}
		}
		
		// Only SOCKS proxies are honoured here; a proxy of any other type falls through to a
		// direct connection.
		if(proxy != null && Proxy.Type.SOCKS == proxy.type())
			return createSocketViaSOCKS(host, port, proxy, connectTimeout);
		
		if( connectTimeout >= 0 )
			return createSocket(host, port, connectTimeout);
		else
			return createSocket(host, port);
	}
	
	public void setAutoHandshake(boolean autoHandshake)
	{
	}
	
	public Socket createSocket(String host, int port) throws IOException
	{
		return socketFactory.createSocket(host, port);
	}
	
	public Socket createSocket(String host, int port, int connectTimeout) throws IOException
	{
		// Created unconnected so that connect can be given the timeout. InetSocketAddress resolves
		// the host, and an unresolvable name makes connect throw UnknownHostException.
		Socket socket = socketFactory.createSocket();
		// need to 'connect' here to leverage the connectTimeout implications
		InetSocketAddress endpoint = new InetSocketAddress(host , port);
		socket.connect( endpoint, connectTimeout );
		return socket;
	}
	
	public Socket createSocket(InetAddress localAddress, int localPort, InetAddress remoteAddress,
		int remotePort, Values context) throws IOException
	{
		return socketFactory.createSocket(remoteAddress, remotePort, localAddress, localPort);
	}
	
	public ServerSocket createServerSocket(int port, int queueLength, InetAddress bindAddr, Values context)
		throws IOException
	{
		// Without a bind address, the server socket listens on all local addresses.
		if(bindAddr != null)
			return serverSocketFactory.createServerSocket( port, queueLength, bindAddr );
		else
			return serverSocketFactory.createServerSocket(port, queueLength);
	}
	
	public ServerSocket createServerSocket(int port, int queueLength, Values context)
		throws IOException
	{
		return serverSocketFactory.createServerSocket(port, queueLength);
	}
	
	public String getProtocol()
	{
		return "tcp";
	}
	
	public Values getProperties(Values input)
	{
		return input;
	}

	/* 
	 * leverages JSOCKS library for establishing connection via SOCKS
	 */
	private Socket createSocketViaSOCKS(String host, int port, ISProxy proxy, int connectTimeout) throws IOException
	{
		Socket socksSocket = JSocksUtil.createJSOCKSSocket(host, port, proxy);
		InetSocketAddress dest = new InetSocketAddress(host, port); 
		
		if( connectTimeout >= 0 ) {
			socksSocket.connect( dest, connectTimeout );
		}
		else {
			socksSocket.connect( dest );
		}
		
		return socksSocket;
	}
}
