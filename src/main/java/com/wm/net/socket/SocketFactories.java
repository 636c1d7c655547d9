/*
 * Picks an ISocketFactory for a protocol and uses it to open client and server sockets described
 * by URLs. convertProtocol maps https and ftps to the secure path and every other scheme to TCP.
 * getFactory then builds a TCPSocketFactory, or a secure factory chosen by the context's useJSSE
 * flag. The URL helpers resolve the host, replace a missing port with the scheme's default, and
 * hand the address, port and context to the chosen factory.
 */
package com.wm.net.socket;

import com.wm.ext.iaik.IaikSecureSocket;
import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

public class SocketFactories 
{

	/**
	 * Helper method that returns a factory that supports TCP and SSL
	 */
	public static synchronized ISocketFactory getFactory(String protocol, Values context) {
		// Stays null when anything in the try throws, for example a null protocol or a failing
		// factory constructor; the Throwable is printed and null is returned rather than thrown.
		ISocketFactory fac = null;
		
		try {
			// Use JSSE only if the caller asks for it in the context.
			boolean useJSSE = false;
			if (context != null) {
				// The match ignores case, so "true", "TRUE" or "yes" turn JSSE on; a missing entry
				// or any other text leaves it off.
				String useJSSEstring = context.getString("useJSSE");
				if ("true".equalsIgnoreCase(useJSSEstring) || "yes".equalsIgnoreCase(useJSSEstring))
					useJSSE = true;
			}

			if (convertProtocol(protocol).equals("tcp"))
				fac = new TCPSocketFactory(context);
			else if (useJSSE)
				fac = new JSSESecureSocketFactory(context);
			else
				fac = new IaikSecureSocket(context);
		} 
		// catch all errors and exceptions
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return fac;
	}
	
	/**
	 * create a socket for the specified URL
	 *
	 * @see ISocketFactory
	 */
	public static Socket createSocket(URL url, Values context) throws IOException {
		ISocketFactory factory = getFactory(url.getProtocol(), context);
		InetAddress inetAddress = InetAddress.getByName(url.getHost());

		if (inetAddress==null)
			throw new UnknownHostException(url.toString());

		// URL.getPort() is -1 when the URL names no port, so the scheme's default port is used.
		int port = url.getPort();
		return factory.createSocket(inetAddress, port==-1?url.getDefaultPort():port, context);
	}
	
	public static Socket createSocket(URL url) throws IOException {
		return createSocket(url, new Values());
	}
	
	public static Socket createSocket(URL remote, URL local, Values context) throws IOException {
		ISocketFactory factory = getFactory(convertProtocol(remote.getProtocol()), context);
		InetAddress inetAddress = InetAddress.getByName(remote.getHost());

		if (inetAddress==null)
			throw new UnknownHostException(remote.toString());

		int remotePort = remote.getPort()==-1?remote.getDefaultPort():remote.getPort();
		if(local != null && local.getHost() != null) {
			int localPort = local.getPort();
			// A local URL port of -1 becomes 0, which lets the system pick a free local port while
			// the socket binds to the local URL's host address.
			return factory.createSocket(InetAddress.getByName(local.getHost()), localPort==-1?0:localPort, inetAddress , remotePort, context);
		}

		return factory.createSocket(inetAddress, remotePort, context);		
	}
	
	public static Socket createSocket(URL remote, URL local) throws IOException {
		return createSocket(remote, local, new Values());
	}
	
	public static ServerSocket createServerSocket(URL url, int backlog, Values context) throws IOException
	{
		return createServerSocket(url, backlog, context, null);
	}
	
	public static ServerSocket createServerSocket(URL url, int backlog, Values context, InetAddress bindaddr) throws IOException
	{
		ISocketFactory factory = getFactory(convertProtocol(url.getProtocol()), context);
		if(factory == null)
			throw new RuntimeException("socket factory is not available for protocol - " + url.getProtocol());
		
		InetAddress address = null;
		// An explicit bind address takes precedence over the URL host as the address to listen on.
		if(bindaddr == null)
			address = InetAddress.getByName(url.getHost());
		else
			address = bindaddr;
		
		return factory.createServerSocket(url.getPort()==-1?url.getDefaultPort():url.getPort(), backlog, address, context);
	}
	
	/**
	 * Convert from user visible protocol to one that the factory will understand
	 */
	public static String convertProtocol(String protocol)
	{
		String p = "tcp";
		
		// The comparison ignores case, so "HTTPS" also maps to ssl, while http, ftp or any other
		// scheme stays tcp.
		if (protocol.equalsIgnoreCase("https") || protocol.equalsIgnoreCase("ftps"))
			p = "ssl";
		
		return p;
	}
}
