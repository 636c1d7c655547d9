package com.wm.net;

import com.wm.util.Config;
import com.wm.util.ISProxyManager;
import com.wm.util.StringMatcher;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class is used to select the proxy for the application based on the
 * configured proxy servers. The main method used is 
 * {@link #select select}.
 *
 *
 */
public class ISProxySelector 
	extends ProxySelector {

	Map<String, ISProxy> configuredHTTPProxies = new HashMap<String, ISProxy>();
	
	Map<String, ISProxy> configuredHTTPSProxies = new HashMap<String, ISProxy>();
	
	Map<String, ISProxy> configuredFTPProxies = new HashMap<String, ISProxy>();
	
	Map<String, ISProxy> configuredSOCKSProxies = new HashMap<String, ISProxy>();
	
	ISProxy defaultHTTPProxy;
	
	ISProxy defaultHTTPSProxy;
	
	ISProxy defaultFTPProxy;
	
	ISProxy defaultSOCKSProxy;
	
	public static final String OVERRIDE_SYSTEM_PROXYSELCECTOR_PROP = "watt.net.overrideSystemProxyselector";

	public static final String USE_NON_DEFAULT_PROXIES = "watt.net.proxy.useNonDefaultProxies";

	/**
	 * Bypass entries are static and shared by every caller; setProxyBypassList swaps in whole new
	 * maps rather than editing these, so a concurrent bypassProxy sees either the old or the new
	 * list, never a half-built one.
	 */
	private static HashMap<String, String> bypassHosts = new HashMap<String, String>();

	private static HashMap<String, String> bypassWilcardHosts = new HashMap<String, String>();

	private ISProxySelector() 
	{
		loadProxies();
		
		// This entry is overwritten as soon as loadProxyBypassList runs, because
		// setProxyBypassList replaces the whole map; localhost stays bypassed only through the
		// property default or the configured list.
		bypassHosts.put("localhost", "localhost");
		// Load the bypass proxy list
		loadProxyBypassList();
		// With the property unset, this selector is built but not installed as the JVM-wide
		// ProxySelector; callers must then use getDefault() themselves.
		boolean override = Config.getBooleanProperty(false, OVERRIDE_SYSTEM_PROXYSELCECTOR_PROP);
		if (override) {
			ProxySelector.setDefault(this);
		}
	}
	
	/**
	 * Holder idiom: the instance, and so the proxy load and the optional JVM-wide registration,
	 * happens on the first getDefault() call, with class initialization guarding it against
	 * concurrent first calls.
	 */
	private static class ISProxySelectorInstanceHolder {
		private static final ISProxySelector instance = new ISProxySelector();
	}
	
	public static ISProxySelector getDefault()
	{
		return ISProxySelectorInstanceHolder.instance;
	}

	/**
	 * Set the proxy bypass list.
	 * 
	 * @param bypassList	The proxy bypass list
	 */
	public static final void setProxyBypassList(String bypassList) 
	{
		HashMap<String, String> hosts = new HashMap<String, String>();
		HashMap<String, String> wildcardHosts = new HashMap<String, String>();
		// Both comma and space are delimiters, so "a.com, b.com" and "a.com b.com" yield the same
		// two hosts, and empty tokens are skipped.
		StringTokenizer st = new StringTokenizer(bypassList, ", ");
		while (st.hasMoreTokens()) {
			String host = st.nextToken();
			host = host.toLowerCase();

			// Split the list into non-wildcard hosts and wildcard hosts
			if ( host.indexOf('*') >= 0) {
				wildcardHosts.put(host, host);
			}
			else {
				hosts.put(host,host);
			}
		}
		// The new maps are fully built before being published, so readers never see a partial
		// list.
		bypassHosts = hosts;
		bypassWilcardHosts = wildcardHosts;
	}
	
	/**
	 * Get the proxy bypass list from the watt.net.proxySkipList system property
	 * and store it
	 */
	public static final void loadProxyBypassList() 
	{
		// The "localhost" default means localhost is bypassed whenever the property is absent; the
		// null check below only matters if that default is removed.
		String bypassList = System.getProperty("watt.net.proxySkipList", "localhost");
		
		if ( bypassList != null ) {
			setProxyBypassList(bypassList);
		}
	}
	
	/**
	 * Should the proxy should be bypassed for this host
	 * 
	 * @param host
	 * @return boolean
	 */
	public static final boolean bypassProxy(String host) 
	{
		boolean bypass = false;
		
		// No host means bypass. Note that opening a file URL connection
		// will have a null host.
		if ( host == null	|| host.length() == 0 ) {
			bypass = true;
			return bypass;
		}

		// Entries were lowercased when stored, so the host is lowercased too for case-insensitive
		// matching.
		host = host.toLowerCase();
		
		// Does the host have a non-wildcard match?
		bypass = bypassHosts.containsKey(host);
		
		// If no non-wildcard match was found, check for a wildcard match
		if ( !bypass ) {
			//Iterate through entries using a StringMatcher
			Iterator wildcardHosts = bypassWilcardHosts.keySet().iterator();
			
			//Match each wilcard host with the current host
			while (wildcardHosts.hasNext()) {
				String wcHost = (String)wildcardHosts.next();
				bypass = new StringMatcher(wcHost).match(host);
				
				if (bypass) {
					break;
				}
			}
		}
		
		return bypass;
	}

	/**
	 * Load the available proxies. 
	 * 
	 * @precondition
	 * None.
	 * 
	 * @postcondition
	 * Available proxies have been loaded.
	 */
	public void loadProxies() {
		// Reloading rebuilds all maps and defaults from scratch, so a proxy removed from the
		// configuration disappears, and no default survives unless it is still marked default.
		configuredHTTPProxies.clear();
		configuredHTTPSProxies.clear();
		configuredFTPProxies.clear();
		configuredSOCKSProxies.clear();

		defaultHTTPProxy = null;
		defaultHTTPSProxy = null;
		defaultFTPProxy = null;
		defaultSOCKSProxy = null;

		Values proxies = ISProxyManager.getProxyServers();
		if ( proxies != null )
		{
			String aliases[] = proxies.getValueKeys();
			
			ISProxy proxy = null;
			
			if ( aliases != null )
			{
				for ( int i=0; i<aliases.length; i++ )
				{
					Values proxyDetail = (Values) proxies.get(aliases[i]);
					String protocol = (String) proxyDetail.get("protocol");
					String hostname = (String) proxyDetail.get("host");
					int port = getValidPort((Integer)proxyDetail.get("port"), protocol);
					InetSocketAddress socketAddress = InetSocketAddress.createUnresolved(hostname, port);
					String username = (String) proxyDetail.get("username");
					String handle = (String) proxyDetail.get("handle");
					String password = ISProxyManager.getProxyPassword(handle);
					// isDefault and status are read without a null check; an entry lacking either
					// makes this loop throw and stops the remaining proxies from loading.
					boolean isDefault = ((String) proxyDetail.get("isDefault")).equalsIgnoreCase("Y");
					boolean enabled = ((String) proxyDetail.get("status")).equalsIgnoreCase("Enabled");
					String ftpType = null;
					String socksVersion = null;
					if ( "ftp".equalsIgnoreCase(protocol) ) {
						ftpType = proxyDetail.getString("ftpType");
					}
					if ( "socks".equalsIgnoreCase(protocol) ) {
						socksVersion = proxyDetail.getString("socksVersion");
					}
					
					// HTTP, HTTPS and FTP proxies are all created with Proxy.Type.HTTP; only SOCKS
					// entries get Proxy.Type.SOCKS.
					if ( protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https") || protocol.equalsIgnoreCase("ftp") ) {
						proxy = new ISProxy(Proxy.Type.HTTP, socketAddress, protocol, username, password, ftpType, socksVersion, enabled);
					} else if ( protocol.equalsIgnoreCase("socks") ) {
						proxy = new ISProxy(Proxy.Type.SOCKS, socketAddress, protocol, username, password, ftpType, socksVersion, enabled);
					}
					
					
					// When several entries of one protocol are marked default, the last one in
					// alias order wins.
					if ( protocol.equalsIgnoreCase("http") ) {
						configuredHTTPProxies.put(aliases[i], proxy);
						if ( isDefault ) {
							defaultHTTPProxy = proxy; 
						}
					} else if ( protocol.equalsIgnoreCase("https") ) {
						configuredHTTPSProxies.put(aliases[i], proxy);
						if ( isDefault ) {
							defaultHTTPSProxy = proxy; 
						}
					} else if ( protocol.equalsIgnoreCase("ftp") ) {
						configuredFTPProxies.put(aliases[i], proxy);
						if ( isDefault ) {
							defaultFTPProxy = proxy; 
						}
					} else if ( proxy.getProtocol().equalsIgnoreCase("socks") ) {
						configuredSOCKSProxies.put(aliases[i], proxy);
						if ( isDefault ) {
							defaultSOCKSProxy = proxy; 
						}
					}
				}
			}
		}
	}
	
	/**
	 * Gets a valid value for port:
	 * 1. port if it is not null and is a valid integer
	 * 2. default port if port is null or invalid
	 * 
	 * @param port {@link java.lang.Integer} port value
	 * @param protocol {@link java.lang.String} HTTP/FTP/SOCKS protocol
	 * @return a valid port
	 */
	private int getValidPort(Integer port, String protocol) {
		// -1 is returned only for a protocol not listed below, with no port given.
		int validPort = -1;
		
		if ( port != null ) {
			try {
				// Unboxing an Integer cannot throw NumberFormatException, so a non-null port is
				// always used as given; the defaults apply only when port is null.
				validPort = Integer.valueOf(port);
			} catch (NumberFormatException nfe) {
				if ( protocol.equalsIgnoreCase("http") ) {
					validPort = 80;
				} else if ( protocol.equalsIgnoreCase("https") ) {
					validPort = 443;
				} else if ( protocol.equalsIgnoreCase("ftp") ) {
					validPort = 21;
				} else if ( protocol.equalsIgnoreCase("socks")) {
					validPort = 1080;
				}
			}
		} else {
			if ( protocol.equalsIgnoreCase("http") ) {
				validPort = 80;
			} else if ( protocol.equalsIgnoreCase("https") ) {
				validPort = 443;
			} else if ( protocol.equalsIgnoreCase("ftp") ) {
				validPort = 21;
			} else if ( protocol.equalsIgnoreCase("socks")) {
				validPort = 1080;
			}
		}
		return validPort;
	}
	
	/**
	 * Disabled proxies are skipped. HashMap order decides the order in which the enabled ones are
	 * added.
	 */
	private void addProxies(List<Proxy> proxies, Map<String, ISProxy> configuredProxies) {
		Iterator<ISProxy> iter = configuredProxies.values().iterator();
		while ( iter.hasNext() ) {
			ISProxy proxy = iter.next();
			if ( proxy.isEnabled() ) {
				proxies.add(proxy);
			}
		}
	}
	
	
	/**
	 * Method: select Select the proxy for the connection as per the following algorithm:
	 * 1. In bypass list, then NO_PROXY
	 * 2. Proxy system properties set for the scheme, then the proxy they describe
	 * 3. Otherwise the enabled default proxy for the scheme, or the other enabled
	 *    configured proxies, followed by the SOCKS proxies
	 * 4. NO_PROXY if the scheme is unknown or nothing was selected
	 *
	 * @param uri The destination uri.
	 * @return List<Proxy> A List of proxies for uri.
	 */
	public List<Proxy> select(URI uri) 
	{
		if (uri == null) {
			throw new IllegalArgumentException("URI can't be null.");
		}
		List<Proxy> selectedProxies = new ArrayList<Proxy>();
		// The bypass check runs before anything else, so bypassed hosts ignore both
		// system-property proxies and configured proxies.
		if ( bypassProxy(uri.getHost()) ) {
			selectedProxies.add(Proxy.NO_PROXY);
		} else {
			String protocol = uri.getScheme();
			// System properties for a scheme take priority over every configured proxy, including
			// the default.
			if( checkSystemProperties(protocol)) {
				readSystemProperties(selectedProxies, protocol);
				if(selectedProxies.size() > 0) {
					return selectedProxies; 
				} else {
					selectedProxies.add(Proxy.NO_PROXY);
				}
			}  else if( "http".equalsIgnoreCase(protocol) ) {
				// If default proxies are not available then use the rest of proxies
				select(uri, defaultHTTPProxy, configuredHTTPProxies, selectedProxies);
				// SOCKS proxies are added after the protocol-specific ones, so they come later in
				// the list.
				select(uri, defaultSOCKSProxy, configuredSOCKSProxies, selectedProxies);
			} else if( "https".equalsIgnoreCase(protocol) ) {
				select(uri, defaultHTTPSProxy, configuredHTTPSProxies, selectedProxies);
				select(uri, defaultSOCKSProxy, configuredSOCKSProxies, selectedProxies);
			} else if( "ftp".equalsIgnoreCase(protocol) ) {
				select(uri, defaultFTPProxy, configuredFTPProxies, selectedProxies);
				select(uri, defaultSOCKSProxy, configuredSOCKSProxies, selectedProxies);
			} else if ("sftp".equalsIgnoreCase(protocol)) {
				// sftp has no proxies of its own; it tries HTTP, then HTTPS, then SOCKS ones, in
				// that order.
				select(uri, defaultHTTPProxy, configuredHTTPProxies, selectedProxies);
				select(uri, defaultHTTPSProxy, configuredHTTPSProxies, selectedProxies);
				select(uri, defaultSOCKSProxy, configuredSOCKSProxies, selectedProxies);
			}else {
				selectedProxies.add(Proxy.NO_PROXY);
			}
				
		}
		// ProxySelector callers expect a non-empty list, so NO_PROXY is added when nothing was
		// found, e.g. every configured proxy disabled.
		if (selectedProxies.size() == 0) {
			selectedProxies.add(Proxy.NO_PROXY);
		}
		return selectedProxies;
	}

	/**
	 * @param uri
	 * @param defaultProxy
	 * @param configuredProxies
	 * @param selectedProxies
	 */
	private void select(URI uri, ISProxy defaultProxy, Map<String, ISProxy> configuredProxies, List<Proxy> selectedProxies) {
		// An enabled default is returned alone; the other configured proxies of that protocol are
		// not added after it.
		if( defaultProxy != null && defaultProxy.isEnabled() ) {
			selectedProxies.add(defaultProxy);
		} else {
			// The property is read on every call, so changing it takes effect without reloading
			// proxies.
			boolean useNonDefaultProxies = Config.getBooleanProperty(true, USE_NON_DEFAULT_PROXIES);;
			if ( !useNonDefaultProxies ) {
				// NO_PROXY may land between real proxies here; for http with no usable default, a
				// later SOCKS step can still add entries after it.
				selectedProxies.add(Proxy.NO_PROXY);
			} else {
				addProxies(selectedProxies, configuredProxies);
			}
		}
	}

	/**
	 * Returns boolean indicating if system properties should be considered
	 * @param protocol
	 * @return true if system properties should be considered, false otherwise.
	 */
	private boolean checkSystemProperties(String protocol) {
		// ftp is accepted here, but readSystemProperties reads no ftp properties, so ftp with
		// watt.net.ftpProxyHost set yields no proxy and select() returns NO_PROXY.
		if((protocol.equalsIgnoreCase("http") && System.getProperties().getProperty("watt.net.proxyHost") != null) ||
		   (protocol.equalsIgnoreCase("https") && System.getProperties().getProperty("watt.net.secureProxyHost") != null) ||
		   (protocol.equalsIgnoreCase("ftp") && System.getProperties().getProperty("watt.net.ftpProxyHost") != null)) {
			return true;
		}
		return false;
	}

	/**
	 * Read proxy details from the system properties. 
	 * Proxy with default values would be created based on the information obtained The information like hostname, username, password, port etc would be considered.
	 * protocol of proxy created would be set to the protocol passed in as argument
	 * @param proxyList
	 * @param protocol
	 */		
	private void readSystemProperties(List<Proxy> proxyList, String protocol) {
		String  pHost = null, pPort = null, pUser = null, pPass = null;
		
		if (protocol.equalsIgnoreCase("http")) {
			pHost = System.getProperty("watt.net.proxyHost");
			pPort = System.getProperty("watt.net.proxyPort");
			pUser = System.getProperty("watt.net.proxyUser");
			pPass = System.getProperty("watt.net.proxyPass");
		} else if (protocol.equalsIgnoreCase("https")) {
			pHost = System.getProperty("watt.net.secureProxyHost");
			pPort = System.getProperty("watt.net.secureProxyPort");
			pUser = System.getProperty("watt.net.secureProxyUser");
			pPass = System.getProperty("watt.net.secureProxyPass");
		}

		// A blank host is treated like an unset one and adds no proxy.
		if ( pHost != null && pHost.trim().length() > 0 ) {
			Integer port = null;
			try {
				// Integer.valueOf(null) also throws NumberFormatException, so an unset port takes
				// the same fallback path, e.g. http to 80.
				port = Integer.valueOf(pPort);
			} catch (NumberFormatException nfe) {
				// a missing or invalid port falls back to the protocol default
			}
			InetSocketAddress hostPort = InetSocketAddress.createUnresolved(pHost, getValidPort(port, protocol));
			// These proxies are always enabled and typed HTTP, and they carry no ftp type or SOCKS
			// version.
			ISProxy proxy = new ISProxy(Proxy.Type.HTTP, hostPort, protocol, pUser, pPass, null, null, true);
			proxyList.add(proxy);	
		}
	}
	
	/**
	 * Method: connectFailed
	 * 
	 * @param uri
	 * @param sa
	 * @param ioe
	 * Called when a proxy could not connect to the destination.
	 * Only the arguments are checked; nothing else is done here.
	 */
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe)  {
		if (uri == null || sa == null || ioe == null) {
			throw new IllegalArgumentException("Arguments can't be null.");
		}
	}
}
