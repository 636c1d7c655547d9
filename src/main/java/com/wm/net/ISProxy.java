/*
 * A java.net.Proxy that also carries a protocol, credentials, an FTP type, a SOCKS version and an
 * enabled flag, with its host and port read back from its socket address.
 */
package com.wm.net;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

public class ISProxy extends Proxy {
	
	private String protocol;
	
	private String username;
	
	private String password;
	
	private boolean enabled;
	
	private String ftpType;
	
	private String socksVersion;
	
	/**
	 * This constructor leaves every extra field null and enabled false.
	 */
	public ISProxy(Type type, SocketAddress sa) {
		super(type, sa);
		
	}
	
	public ISProxy(Type type, SocketAddress sa, String protocol, String username, String password, 
			String ftpType, String socksVersion, boolean enabled) {
		super(type, sa);
		this.protocol = protocol;
		this.username = username;
		this.password = password;
		this.enabled = enabled;
		this.ftpType = ftpType;
		this.socksVersion = socksVersion;
	}
	
	public String getSocksVersion() {
		return socksVersion;
	}

	public String getFTPType() {
		return ftpType;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Both address getters cast to InetSocketAddress, so any other address type throws
	 * ClassCastException.
	 */
	public String getHostName() {
		return ((InetSocketAddress)super.address()).getHostName();
	}
	
	public int getPort() {
		return ((InetSocketAddress)super.address()).getPort();
	}
}
