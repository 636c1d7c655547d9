package com.wm.net;

import java.net.Socket;
import java.net.UnknownHostException;

import socks.Socks4Proxy;
import socks.Socks5Proxy;
import socks.SocksException;
import socks.SocksSocket;
import socks.UserPasswordAuthentication;

/**
 * A Helper class to create SocksSocket for the passed hostname, port.
 *
 */

public class JSocksUtil {

	/**
	 * Creates a SocksSocket.
	 * @param destHost
	 * @param destPort
	 * @param isProxy
	 * @return the socket, or null if the SOCKS version is neither 4 nor 5
	 * @throws UnknownHostException
	 * @throws SocksException
	 */
	public static Socket createJSOCKSSocket( String destHost, int destPort, ISProxy isProxy) throws UnknownHostException, SocksException {
		SocksSocket socksSocket = null;
		String socksVersion = isProxy.getSocksVersion();
		// getSocksVersion() must be non-null here; a missing version throws NullPointerException
		// rather than returning null.
		if ( socksVersion.equals("4") ) {
			// SOCKS4 is given an empty user id, and any username and password on the proxy are not
			// used for it.
			Socks4Proxy socks4Proxy = new Socks4Proxy(isProxy.getHostName(), isProxy.getPort(), "");
			socksSocket = new SocksSocket(socks4Proxy, destHost, destPort);
		} else if ( socksVersion.equals("5") ) {
			Socks5Proxy socks5proxy = new Socks5Proxy(isProxy.getHostName(), isProxy.getPort());
			if ( isProxy.getUsername() != null ) {
				UserPasswordAuthentication  auth = new UserPasswordAuthentication(isProxy.getUsername(), isProxy.getPassword());
				// Method 2 is SOCKS5 username/password authentication; it is registered only when
				// a username is set.
				socks5proxy.setAuthenticationMethod(2, auth);
			}
			
			socksSocket = new SocksSocket(socks5proxy, destHost, destPort);
		} 
				
		return socksSocket;
	}
}
