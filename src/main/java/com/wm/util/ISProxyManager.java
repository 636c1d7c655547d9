package com.wm.util;

import com.wm.net.ISProxySelector;
import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.security.WmSecureString;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/* ProxyManager ****************************************************************
 * This class manages proxy servers as specified in the config file. It maintains
 * a map of proxyAliases to gain rapid access to the proxy details.  In addition
 * there are several static accessor methods to check for the existence of HTTP
 * and FTP default proxies.
 */
public class ISProxyManager {

	/** Handle to the file holding all the information. */ 
	private static File configFile = null;
	/**
	 * Cached defaults per protocol, rebuilt by refreshProxies; null means no proxy of that
	 * protocol has isDefault "Y".
	 */
	private static ISProxyAlias defaultHTTP, defaultHTTPS, defaultFTP, defaultSOCKS;

	/**
	 * Must run before any other call: servers stays null until load(), and most lookups
	 * dereference it without a check.
	 */
	public static void init(File config) {
		configFile = config;
		load();
	}

	/** This holds the details of all proxies. */
	private static ValuesRegistry servers;
	/** This maintains all the proxy aliases that have been detected, for speed. */
	private static Map<String, ISProxyAlias> proxyMap = new HashMap<String, ISProxyAlias>();

	/** Constants for the keys in the value set for the detailed proxy information. */
	public static final String ALIAS = "proxyAlias";
	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String USER = "username";
	public static final String HANDLE = "handle";
	public static final String PROTOCOL = "protocol";
	public static final String FTP_TYPE = "ftpType";
	public static final String SOCKS_VERSION = "socksVersion";
	public static final String IS_DEFAULT = "isDefault";
	public static final String STATUS = "status";

	public static final String STATUS_ENABLED = "Enabled";
	public static final String STATUS_DISABLED = "Disabled";

	public static final String PASSWORD = "password";

	private static PasswordManager gPassMan = null;

	/**updates both the proxyMap and the map containing the important values.	*/
	private static void refreshProxies() {
		if (servers != null) {
			proxyMap.clear();
			// Cleared first so a deleted or demoted default does not survive the rebuild.
			defaultHTTP = defaultHTTPS = defaultFTP = defaultSOCKS = null;

			String[] aliases = getServerAliases();
			for (int i = 0; i < aliases.length; i++) {
				ISProxyAlias ps = new ISProxyAlias(getProxyDetails(aliases[i]));
				proxyMap.put(aliases[i], ps);

				// If several entries of one protocol are marked "Y", the last alias in iteration
				// order wins.
				if (ps.isDefault.equalsIgnoreCase("Y")) {
					if (ps.protocol.equalsIgnoreCase("HTTP"))
						defaultHTTP = ps;
					else if (ps.protocol.equalsIgnoreCase("HTTPS"))
						defaultHTTPS = ps;
					else if (ps.protocol.equalsIgnoreCase("FTP"))
						defaultFTP = ps;
					else if (ps.protocol.equalsIgnoreCase("SOCKS"))
						defaultSOCKS = ps;
				}
				ps = null;
			}
			// Runs after proxyMap and the defaults are complete, since the selector reads them
			// through this class.
			ISProxySelector.getDefault().loadProxies();
		}
	}

	private static void load() {
		servers = new ValuesRegistry(configFile);
		refreshProxies();
	}

	/**Initialize the reference to the PasswordManager and cache the passwords
	 * for the proxies*/
	public static void setPasswordManager(PasswordManager inMgr) {
		gPassMan = inMgr;
		try {
			// Failures are only logged, so a bad password store leaves the manager usable without
			// cached passwords.
			refreshPasswords();
		} catch (PasswordManagerException pme) {
			logExceptionMessage("ProxyManager.setPasswordManager()", pme);
		}
	}

	/** Deletes the entire proxy entry (including the password).  Note that
	 * if this server was the default server, this will mean there is no longer
	 * a default HTTP or FTP connection.
	 */
	public static void deleteProxyServer(String alias) {
		//
		// First we've got to get rid of the entry in the Password Manager
		//
		Values rsv = servers.getValues(alias);
		// The password is removed before the entry, because the handle is read from the entry's
		// values.
		cleanUpStoredPassword(rsv);
		//
		//Then we'll delete the ProxyServer
		//
		servers.removeWithWrite(EncUtil.normalize(alias));

		refreshProxies();
	}

	public static void enableProxyServer(String alias) {
		ISProxyAlias ps = proxyMap.get(alias);
		if (ps != null) {
			ps.status = STATUS_ENABLED;
			servers.putWithWrite(EncUtil.normalize(alias), ps.getValues());
		}
		// Rereads the file even when the alias is unknown, so the cache is resynced with disk
		// either way.
		servers.readFromFile();
		refreshProxies();
	}

	public static void disableProxyServer(String alias) {
		ISProxyAlias ps = proxyMap.get(alias);
		if (ps != null) {
			ps.status = STATUS_DISABLED;
			servers.putWithWrite(EncUtil.normalize(alias), ps.getValues());
		}
		servers.readFromFile();
		refreshProxies();
	}

	public static void createProxyServer(String alias, Values in) {
		ISProxyAlias rs = new ISProxyAlias(in);
		// Keeps at most one default per protocol: a different alias that was default is demoted
		// and written back first.
		if (rs.isDefault.equalsIgnoreCase("Y")) {
			if (rs.protocol.equalsIgnoreCase("HTTP")) {
				// Compared ignoring case, so recreating the current default under another case
				// does not demote it.
				if ((defaultHTTP != null) && (!defaultHTTP.proxyAlias.equalsIgnoreCase(rs.proxyAlias))) {
					defaultHTTP.isDefault = "N";
					servers.putWithWrite(EncUtil.normalize(defaultHTTP.proxyAlias), defaultHTTP.getValues());
				}
			} else if (rs.protocol.equalsIgnoreCase("HTTPS")) {
				if ((defaultHTTPS != null) && (!defaultHTTPS.proxyAlias.equalsIgnoreCase(rs.proxyAlias))) {
					defaultHTTPS.isDefault = "N";
					servers.putWithWrite(EncUtil.normalize(defaultHTTPS.proxyAlias), defaultHTTPS.getValues());
				}
			} else if (rs.protocol.equalsIgnoreCase("FTP")) {
				if ((defaultFTP != null) && (!defaultFTP.proxyAlias.equalsIgnoreCase(rs.proxyAlias))) {
					defaultFTP.isDefault = "N";
					servers.putWithWrite(EncUtil.normalize(defaultFTP.proxyAlias), defaultFTP.getValues());
				}
			} else if (rs.protocol.equalsIgnoreCase("SOCKS")) {
				if ((defaultSOCKS != null) && (!defaultSOCKS.proxyAlias.equalsIgnoreCase(rs.proxyAlias))) {
					defaultSOCKS.isDefault = "N";
					servers.putWithWrite(EncUtil.normalize(defaultSOCKS.proxyAlias), defaultSOCKS.getValues());
				}
			}
		}
		// Written after any demotion so both changes are on disk before the reread.
		servers.putWithWrite(EncUtil.normalize(alias), rs.getValues());
		servers.readFromFile();
		refreshProxies();
	}

	/** Check to see if there is an enabled HTTP proxy at all */
	public static boolean isHTTPProxyConfigured() {
		// Only the protocol and an "Enabled" status count; whether the proxy is a default does not
		// matter.
		if(proxyMap!=null)
		{
			Set<String> keys = proxyMap.keySet();
			Iterator<String> iterator=keys.iterator();
			while(iterator.hasNext())
			{
				String key=iterator.next();
				ISProxyAlias p = proxyMap.get(key);
				if(p.protocol.equalsIgnoreCase("http")){
					if(p.status.equalsIgnoreCase("Enabled"))
						return true;
				}
			}
		}
		return false;
	}
	
	/** Check to see if there is an enabled HTTPS proxy at all */
	public static boolean isHTTPSProxyConfigured() {
		if(proxyMap!=null)
		{
			Set<String> keys = proxyMap.keySet();
			Iterator<String> iterator=keys.iterator();
			while(iterator.hasNext())
			{
				String key=iterator.next();
				ISProxyAlias p = proxyMap.get(key);
				if(p.protocol.equalsIgnoreCase("https")){
					if(p.status.equalsIgnoreCase("Enabled"))
						return true;
				}
			}
		}
		return false;
	}

	
	
	/**
	 * Exact, case-sensitive match against "Enabled", unlike isHTTPProxyConfigured, which ignores
	 * case.
	 */
	public static boolean isProxyEnabled(String alias) {
		ISProxyAlias ps = proxyMap.get(alias);
		if (ps != null)
			return ps.status.equals(STATUS_ENABLED);
		else
			return false;
	}
	
	/**
	 * Exact match on "Y", while refreshProxies accepts "y" as well.
	 */
	public static boolean isDefaultProxy(String alias) {
		ISProxyAlias ps = proxyMap.get(alias);
		if (ps != null)
			return ps.isDefault.equals("Y");
		else
			return false;
	}	


	public static String getPasswordHandle(String alias) {
		ISProxyAlias ps = proxyMap.get(alias);
		if (ps != null)
			return ps.handle;
		else
			return null;
	}



	
	/**
	 * A null handle returns null without consulting the password manager.
	 */
	public static String getProxyPassword(String handle) {
		if (handle == null)
			return null;
		WmSecureString securePasswd = retrievePassword(handle);
		if (securePasswd != null)
			return securePasswd.toString();
		else
			return null;
	}

	public static boolean aliasExists(String alias) {
		return proxyMap.containsKey(alias);
	}

	public static String getProxyHost(String alias) {
		ISProxyAlias ps = proxyMap.get(alias);
		if (ps != null)
			return ps.host;
		else
			return null;
	}

	/**
	 * Returns the port as text, for example 8080 becomes "8080".
	 */
	public static String getProxyPort(String alias) {
		ISProxyAlias ps = proxyMap.get(alias);
		if (ps != null)
			return new Integer(ps.port).toString();
		else
			return null;
	}

	public static String getProxyFTPType(String alias) {
		ISProxyAlias ps = proxyMap.get(alias);
		if (ps != null)
			return ps.ftpType;
		else
			return null;
	}
	
	public static String getProxySocksVersion(String alias) {
		ISProxyAlias ps = proxyMap.get(alias);
		if (ps != null)
			return ps.socksVersion;
		else
			return null;
	}	

	public static String getProxyProtocol(String alias) {
		ISProxyAlias ps = proxyMap.get(alias);
		if (ps != null)
			return ps.protocol;
		else
			return null;
	}

	public static String getProxyUser(String alias) {
		ISProxyAlias ps = proxyMap.get(alias);
		if (ps != null)
			return ps.username;
		else
			return null;
	}

	/** Get the server aliases */
	public static final String[] getServerAliases() {
		// Copies into a fresh Values so the key array comes from a snapshot and not from the live
		// registry.
		Values tmp = new Values();
		tmp.copyFrom(servers);
		return tmp.getValueKeys();
	}

	public static Values getProxyDetails(String alias) {
		return servers.getValues(alias);
	}

	public static Values getProxyServers() {
		return servers;
	}

	/** Get the alias of the default HTTP proxy server, if there is one. Otherwise
	 * if there is no default proxy server, this will return null.
	 */
	public static String getDefaultHTTPProxyAlias() {
		return (defaultHTTP == null) ? null : defaultHTTP.proxyAlias;
	}

	/** Get the alias of the default HTTPS proxy server, if there is one. Otherwise
	 * if there is no default proxy server, this will return null.
	 */
	public static String getDefaultHTTPSProxyAlias() {
		return (defaultHTTPS == null) ? null : defaultHTTPS.proxyAlias;
	}	
	
	
	/** Get the alias of the default FTP proxy server, if there is one. Otherwise
	 * if there is no default proxy server, this will return null.
	 */
	public static String getDefaultFTPProxyAlias() {
		return (defaultFTP == null) ? null : defaultFTP.proxyAlias;
	}
	
	/** Get the alias of the default SOCKS proxy server, if there is one. Otherwise
	 * if there is no default proxy server, this will return null.
	 */
	public static String getDefaultSOCKSProxyAlias() {
		return (defaultSOCKS == null) ? null : defaultSOCKS.proxyAlias;
	}	
	
	
	/** Returns true if there is a default HTTP proxy server. */
	public static boolean isHTTPDefaultConfigured() {
		return (defaultHTTP != null);
	}

	/** And returns true if there is a default FTP proxy server. */
	public static boolean isFTPDefaultConfigured() {
		return (defaultFTP != null);
	}
	
	/** And returns true if there is a default SOCKS proxy server. */
	public static boolean isSOCKSDefaultConfigured() {
		return (defaultSOCKS != null);
	}	
	
	/** And returns true if there is a default HTTPS proxy server. */
	public static boolean isHTTPSDefaultConfigured() {
		return (defaultHTTPS != null);
	}
	
	/**
	 * Rereads each cached handle and writes it back only when storePassword finds it missing or
	 * different.
	 */
	private static void refreshPasswords() throws PasswordManagerException {
		if (servers != null) {
			//
			// Iterate over values stored in our proxymap to get the
			// handles
			// then ask the password manager for the passwords.
			//
			Set<String> keySet = proxyMap.keySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				String alias = iter.next();
				ISProxyAlias ps = proxyMap.get(alias);
				WmSecureString secStr = retrievePassword(ps.handle);
				if (secStr != null) {
					storePassword(ps.handle, secStr);
				}
			}
		}
	}


	/**Check to see if we've got the password for this alias. If we don't then return null.
	 * */
	private static WmSecureString retrievePassword(String inHandle) {
		WmSecureString returnPass = null;
		if (gPassMan == null) {
			// Without a password manager every lookup just logs and returns null.
			JournalLogger.logInfo(5, JournalLogger.FAC_WMUTIL, "ISProxyManager." + "retrievePassword");
		} else {
			try {
				returnPass = gPassMan.retrievePassword(inHandle);
			} catch (PasswordManagerException pme) {
				logExceptionMessage("ISProxyManager." + "retrievePassword(" + inHandle + ")", pme);
			}
		}
		return returnPass;
	}

	/**Stores the password in the password manager if none is stored yet
	 * for the handle, or if it differs from the stored one.
	 * */
	private static void storePassword(String inHandle, WmSecureString inPass) throws PasswordManagerException {
		if (gPassMan == null) {
			JournalLogger.logInfo(5, JournalLogger.FAC_WMUTIL, "ISProxyManager." + "storePassword");
		} else {
			// A null stored value means nothing is held yet, so the given password is stored as
			// new.
			WmSecureString tempPw = gPassMan.retrievePassword(inHandle);
			if (tempPw == null) {
				gPassMan.storePassword(inHandle, inPass);
			} else {
				// Only if we are given a non-null password in the
				// params to this method and it doesn't match us then
				// replace
				if (inPass != null && !inPass.equals(tempPw)) {
					// A replacement reuses the handle's existing encryption code, so the stored
					// encoding does not change.
					String encCode = gPassMan.retrieveEncryptionCode(inHandle);
					gPassMan.storePassword(inHandle, inPass, encCode);
				}
			}
		}
	}

	/**
	 * Assumes setPasswordManager has run; a null manager or handle fails inside the try and is
	 * only logged.
	 */
	private static void cleanUpStoredPassword(Values inVals) {
		String handle = inVals.getString(HANDLE);
		try {
			gPassMan.removePassword(handle);
		} catch (Exception e) {
			JournalLogger.logWarning(9998, JournalLogger.FAC_WMUTIL, handle);
		}
	}

	/**
	 * One proxy entry, converted to and from the Values stored in the config file under its
	 * normalized alias.
	 */
	static class ISProxyAlias implements ValuesCodable {
		String proxyAlias;
		String host;
		int port;
		String username;
		String handle;
		String protocol;
		String ftpType;
		String socksVersion;
		String isDefault;
		String status;

		/** Construct a Proxy Server instance from a set of values. */
		public ISProxyAlias(Values in) {
			super();
			setValues(in);
		}

		/* (non-Javadoc)
		 * @see com.wm.util.coder.ValuesCodable#getValueKeys()
		 */
		public String[] getValueKeys() {
			// The key order here does not matter; getValues decides which keys are actually
			// written.
			return new String[] { ALIAS, HOST, PORT, USER, HANDLE, PROTOCOL, FTP_TYPE, IS_DEFAULT, STATUS, SOCKS_VERSION };
		}

		/* (non-Javadoc)
		 * @see com.wm.util.coder.ValuesCodable#setValues(com.wm.data.Values)
		 */
		public void setValues(Values v) {
			proxyAlias = EncUtil.normalize(v.getString(ALIAS));
			host = v.getString(HOST);
			port = v.getInt(PORT);
			protocol = v.getString(PROTOCOL);
			// protocol must be non-null; ftpType and socksVersion stay null for other protocols.
			if (protocol.equalsIgnoreCase("FTP"))
				ftpType = v.getString(FTP_TYPE);
			if (protocol.equalsIgnoreCase("SOCKS"))
				socksVersion = v.getString(SOCKS_VERSION);
			
			
			// if user name and password are given, overwrite stored password
			username = EncUtil.normalize(v.getNonEmptyString(USER));
			String inPass = v.getString(PASSWORD);
			// A new password is stored only when both the user name and the password are
			// non-blank; otherwise the existing handle is kept.
			if (username != null && inPass != null && username.trim().length() != 0 && inPass.trim().length() != 0) {
				// The handle depends on protocol, so protocol has to be set before this line.
				handle = passwordHandleForAlias(proxyAlias);
				initPassword(handle, inPass);
			} else {
				handle = v.getString(HANDLE);
			}

			isDefault = v.getString(IS_DEFAULT);
			status = v.getString(STATUS);
			// A missing or blank status defaults to enabled.
			if (status == null || status.trim().length() == 0)
				status = STATUS_ENABLED;
		}

		/* (non-Javadoc)
		 * @see com.wm.util.coder.ValuesCodable#getValues()
		 */
		public Values getValues() {

			// An entry without a handle is written with no user name either, so a user without a
			// password is not kept.
			if (handle == null) {
				Object[][] o = { { ALIAS, proxyAlias }, { HOST, host }, { PORT, new Integer(port)}, { PROTOCOL, protocol },
						{ FTP_TYPE, ftpType }, { SOCKS_VERSION, socksVersion }, { IS_DEFAULT, isDefault }, { STATUS, status }};
				return new Values(o);
			} else {
				Object[][] o = { { ALIAS, proxyAlias }, { HOST, host }, { PORT, new Integer(port)}, { USER, username },
						{ HANDLE, handle }, { PROTOCOL, protocol }, { FTP_TYPE, ftpType }, { SOCKS_VERSION, socksVersion },
						{ IS_DEFAULT, isDefault }, { STATUS, status } };
				return new Values(o);
			}
		}

		private void initPassword(String inHandle, String inPw) {
			// First check to see if that's what's there already and if so then
			// don't bother with the change
			try {
				WmSecureString oldSecPw = gPassMan.retrievePassword(inHandle);
				// Skips a write when the stored password already matches the new one.
				if (oldSecPw == null || !(inPw.equals(oldSecPw.toString()))) {
					gPassMan.storePassword(inHandle, new WmSecureString(inPw));
				}
			} catch (Exception e) {
				JournalLogger.logWarning(9998, JournalLogger.FAC_WMUTIL, inHandle);
			}
		}

		/**
		 * For example, an http alias "p1" gets "wm.is.admin.proxy.http.p1"; an unknown protocol
		 * gets null.
		 */
		private String passwordHandleForAlias(String inAlias) {
			if (protocol.equalsIgnoreCase("http")) {
				return PASS_HANDLE_PREFIX + HTTP_HANDLE_SUFFIX + "." + inAlias;
			} else if (protocol.equalsIgnoreCase("https")) {
				return PASS_HANDLE_PREFIX + SECURE_HANDLE_SUFFIX + "." + inAlias;
			} else if (protocol.equalsIgnoreCase("ftp")) {
				return PASS_HANDLE_PREFIX + FTP_HANDLE_SUFFIX + "." + inAlias;
			} else if (protocol.equalsIgnoreCase("socks")) {
				return PASS_HANDLE_PREFIX + SOCKS_HANDLE_SUFFIX + "." + inAlias;
			} 
			else
				return null;
		}
	}

	private static final String PASS_HANDLE_PREFIX = "wm.is.admin.proxy.";
	private static final String HTTP_HANDLE_SUFFIX = "http";
	private static final String SECURE_HANDLE_SUFFIX = "secureHttp";
	private static final String FTP_HANDLE_SUFFIX = "ftp";
	private static final String SOCKS_HANDLE_SUFFIX = "socks";	
	
	private static final String HTTP_PASS_HANDLE = PASS_HANDLE_PREFIX + HTTP_HANDLE_SUFFIX;
	private static final String SECURE_PASS_HANDLE = PASS_HANDLE_PREFIX + SECURE_HANDLE_SUFFIX;
	private static final String FTP_PASS_HANDLE = PASS_HANDLE_PREFIX + FTP_HANDLE_SUFFIX;
	private static final String SOCKS_PASS_HANDLE = PASS_HANDLE_PREFIX + SOCKS_HANDLE_SUFFIX;

	/**Centralize the logging of exceptions through this method**/
	private static void logExceptionMessage(String inSource, Throwable inExc) {
		String[] msgParams = { inSource, inExc.getClass().getName(), inExc.getMessage() };
		JournalLogger.logError(4, JournalLogger.FAC_WMUTIL, msgParams);
	}

}
