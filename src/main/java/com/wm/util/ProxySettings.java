package com.wm.util;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;

/**
 * The default HTTP proxy, kept in the system properties watt.net.proxyHost, watt.net.proxyPort,
 * watt.net.proxyUser and watt.net.proxyPass that the network classes read. Once a password
 * manager is set, the proxy password is kept there (under the handle watt.net.proxyPass)
 * instead of in the system properties.
 */
public class ProxySettings {

	private static final String HOST = "watt.net.proxyHost";
	private static final String PORT = "watt.net.proxyPort";
	private static final String USER = "watt.net.proxyUser";
	private static final String PASS = "watt.net.proxyPass";

	private static PasswordManager passMan = null;

	/**
	 * Sets the proxy from "host:port" or "host".
	 */
	public static void setProxy(String hostPort) {
		if (hostPort == null)
			return;
		// The last colon is taken as the port separator. For "[::1]:8080" it is the one after the
		// bracket, giving host "[::1]" and port "8080".
		int colon = hostPort.lastIndexOf(':');
		// a colon inside brackets belongs to an IPv6 address
		if (colon > 0 && hostPort.indexOf(']', colon) < 0) {
			// A colon at index 0, or one that has a ']' after it such as in "[::1]", leaves the
			// whole text as the host and the port property unchanged.
			System.setProperty(HOST, hostPort.substring(0, colon));
			System.setProperty(PORT, hostPort.substring(colon + 1));
		} else {
			System.setProperty(HOST, hostPort);
		}
	}

	/** Sets the user and password for the proxy. */
	public static synchronized void setProxyAuth(String user, String pass) {
		System.setProperty(USER, user != null ? user : "");
		// A null password is never stored in the manager. It goes to the properties below as an
		// empty string.
		if (passMan != null && pass != null) {
			try {
				passMan.storePassword(PASS, new WmSecureString(pass));
				// Removed only after a successful store, so the password is never lost and is not
				// kept in both places.
				System.getProperties().remove(PASS);
				return;
			} catch (PasswordManagerException e) {
				// keep the password in the system properties below
			}
		}
		// System.setProperty throws on a null value, so null becomes an empty string.
		System.setProperty(PASS, pass != null ? pass : "");
	}

	/**
	 * Returns the proxy password, from the password manager when one is set and holds it, else
	 * from the system properties.
	 * @return null when no password is set
	 */
	public static synchronized WmSecureString getHttpProxyPass() {
		if (passMan != null) {
			try {
				WmSecureString s = passMan.retrievePassword(PASS);
				// A null from the manager means it holds no password, so the properties are tried
				// next.
				if (s != null)
					return s;
			} catch (PasswordManagerException e) {
				// fall back to the system properties
			}
		}
		String p = System.getProperty(PASS);
		return p != null ? new WmSecureString(p) : null;
	}

	/**
	 * Sets the password manager; a password already in the system properties moves into it.
	 */
	public static synchronized void setPasswordManager(PasswordManager mgr) {
		passMan = mgr;
		String p = System.getProperty(PASS);
		// An empty password stays in the properties rather than being moved.
		if (mgr != null && p != null && p.length() > 0) {
			try {
				mgr.storePassword(PASS, new WmSecureString(p));
				System.getProperties().remove(PASS);
			} catch (PasswordManagerException e) {
				// leave it in the system properties
			}
		}
	}
}
