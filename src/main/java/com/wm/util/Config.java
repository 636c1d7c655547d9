package com.wm.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Common methods to be used by various session agents for configuration.
*/
public class Config  {

	/**
	* The timeout for sockets scheduled by the SessionAgents and spinoff processes.
	*/
	private static int timeout = 0;

	/**
	* The number of retries for network activities.
	*/		
	private static int retries = 0;

	/**
	* The default browser identification.
	*/		
	private static final String defaultUserAgent = "Mozilla/4.0 [en] (WinNT; I)";

    /** cookie support */
    public static boolean useCookies = true;

	/**
	* The default character encoding of the system output stream.
	*/
	private static String encoding;

	/**
	* The max number of redirects
	*/
	public static int maxRedirects = 5;
	
	static {
		// Asks a writer on System.out which charset it uses, because there is no simpler call for
		// that; the value is read once, at class load.
		try {
			encoding = new OutputStreamWriter(System.out).getEncoding();
		} catch (Exception e) {	
			System.err.println("Unable to obtain encoding from System. Using ISO8859_1.");
			encoding = "ISO8859_1";
		}
	}

	/**
	* The LocalHost address
	*/
	private static InetAddress localhost = null;

	/**
	* The end-of-line character appropriate to the host platform.
	*/
	public static String eol = System.getProperty("line.separator");

	/*
	* root of property names used by this class.
	*/
	private static String rootProp = "watt.";

	/*
	* List of certain <b>User-Agent</b> header values to look for in the HTTP header.
	* These will be used to determine if the client supports re-authentication with 401
	* response.
	*/
	private static ArrayList userAgentList = new ArrayList();

	/**
	* Process the properties defined by the session agent properties string.
	*/
	public static void processProperties() {
		// Each value read from system properties is written back through its setter, so the static
		// fields and the properties end up matching.
		setLocalHost(getProperty("watt.net.localhost"));
		// set user agent setting or use a browser identifier
		setUserAgent(getProperty(defaultUserAgent, "watt.net.userAgent"));
		// A value that is not numeric throws NumberFormatException here and the remaining settings
		// are skipped; getIntProperty is the variant that falls back to a default instead.
		setRetries(Integer.parseInt(getProperty(retries, "watt.net.retries")));
		setTimeout(Integer.parseInt(getProperty(timeout, "watt.net.timeout")));
		setMaxRedirects(Integer.parseInt(getProperty(maxRedirects, "watt.net.maxRedirects")));
		// The default is never null, so val is always set and useCookies is always written back.
		String val = getProperty(new Boolean(useCookies).toString(), "watt.net.useCookies");
		if (val != null) {
			setUseCookies(new Boolean(val).booleanValue());
		}
	}

	public static String[] processCmdLine(String args[]) {
		if (args == null)
			return null;

 		Properties props = System.getProperties();

		Vector v = new Vector();

		for (int i = 0; i < args.length; i++) {
			// This supports a webMethods style switch to load properties from a legacy config file
			if (args[i].equalsIgnoreCase("-config") && (args.length > i + 1)) {
				try {
					// A file that cannot be read is ignored; the stream opened here is never
					// closed.
					loadProperties(new FileInputStream(args[i + 1]));
				} catch (IOException ioe) {
				}
				// Skips the value already used so it is not read as the next switch.
				i ++;
			}

			// This supports a webMethods style switch to quiesce the server.
			else if (args[i].equalsIgnoreCase("-quiesce")) {
				String quiesceWattProperty = getProperty("watt.server.quiesce.mode");
				// An explicit "false" already in the properties overrides -quiesce.
				if (!"false".equals(quiesceWattProperty))
				{
					setProperty("watt.server.quiesce.mode", "true");
				}
			}

			// This supports a proxy switch to set the proxy
			else if (args[i].equalsIgnoreCase("-proxy") && (args.length > i + 1)) {
				ProxySettings.setProxy(args[i + 1]);
				i ++;
			}

			// This supports a webMethods style switch to set the http port
			else if (args[i].equalsIgnoreCase("-port") && (args.length > i + 1)) {
				setPort(args[i + 1], false);
				i ++;
			}

			// This supports a webMethods style switch to set the https port
			else if (args[i].equalsIgnoreCase("-secureport") && (args.length > i + 1)) {
				setPort(args[i + 1], true);
				i ++;
			}

			// This supports a webMethods style switch to set the http authorization
			else if (args[i].equalsIgnoreCase("-httpauth") && (args.length > i + 2)) {
				setHttpAuth(args[i + 1], args[i + 2]);
				i += 2;
			}

			// This supports a proxy switch to set the proxy authorization
			else if (args[i].equalsIgnoreCase("-proxyauth") && (args.length > i + 2)) {
				ProxySettings.setProxyAuth(args[i + 1], args[i + 2]);
				i += 2;
			}

			else
				v.addElement(args[i]);
		}

		// Returns only the arguments that matched no switch, keeping their order.
		String[] res = new String[v.size()];
		v.copyInto(res);
		return res;
	}

	/**
	* Sets the number of retries of things like sockets and other network entities, to be used by the connect manager.
	* @param retryVal the number of retries for network dependencies
	*/
	public static void setRetries(int retryVal)
	{
		retries = retryVal;
		setProperty("watt.net.retries", Integer.toString(retryVal));
	}

	/**
	* Sets the maximum number of redirects http streams
	* @param maxRedir the number of redirects http streams
	*/
	public static void setMaxRedirects(int maxRedir)
	{
		maxRedirects = maxRedir;
		setProperty("watt.net.maxRedirects", Integer.toString(maxRedir));
	}

	/**
	* Sets timeout for socket connections, to be used by the connect manager.
	* @param timeoutVal the timeout for opening network socket
	*/
	public static void setTimeout(int timeoutVal)
	{
		timeout = timeoutVal;
		setProperty("watt.net.timeout", Integer.toString(timeoutVal));
	}

	/**
	* Sets cookie support
	* @param acceptCookies if true, cookies should be stored & reused next time this user agent (host) is used
	*/
	public static void setUseCookies(boolean acceptCookies)
	{
		useCookies = acceptCookies;
		setProperty("watt.net.useCookies",new Boolean(acceptCookies).toString());
	}

	/**
	* Set the User-Agent string identifying us to remote hosts.
	* @param newAgent The new user agent string.
	* If null, user agent is unchanged.
	*/
	public static void setUserAgent(String newAgent)
	{
		if (newAgent != null)
			setProperty("watt.net.userAgent", newAgent);
	}

	private static void setHttpAuth(String user, String password)
	{
		setProperty("watt.net.httpUser", user);
		setProperty("watt.net.httpPass", password);
	}

	private static void setPort(String port, boolean secure)
	{
		if (secure)
			setProperty("watt.server.securePort", port);
		else
			setProperty("watt.server.port", port);
	}

	public static String getEncoding()
	{
		return encoding;
	}

	/**
	* Return the local host inet address, resolving and caching it on first use.
	* @returns the local IP address to bind to for all network dependencies.
	*/
	public static InetAddress getLocalHost() throws UnknownHostException {
		if (localhost == null) {
			localhost = InetAddress.getLocalHost();
			// Resolving the host's own address string yields an InetAddress keyed by IP, which is
			// then cached for later calls.
			localhost = InetAddress.getByName( localhost.getHostAddress() );
		}
		return localhost;
	}

	/**
	 * Sets the local host inet address.  If the hostname is null or "",
	 * the current local host address is left unchanged.
	 */
	public static void setLocalHost(String hostname) {
		if ((hostname == null) || (hostname.length() == 0))
			return;

		try {
			localhost = InetAddress.getByName(hostname);
			// Same normalization as getLocalHost; on failure the cached address stays as it was
			// and the error is journaled.
			localhost = InetAddress.getByName( localhost.getHostAddress() );
		} catch (Exception e) {
			String[] parms = {e.toString()};

			JournalLogger.log(1, JournalLogger.FAC_WMUTIL, JournalLogger.ERROR, parms);
		}
	}

    /**
	 * Returns the current user directory.
	 */
	public static String getUserDir() {
		return System.getProperty("user.dir");
	}

	/**
	 * Gets the file separator used by this platform.
	 * @return the file separator used by this platform.
	 */
	public static String getFileSeparator() {
		return System.getProperty("file.separator");
	}

	/**
	* Returns the SessionAgent timeout value.
	*/
	public static int timeout() {
		return timeout;
	}

	/**
	* Returns the retry value used by all SessionAgents.
	*/
	public static int retries() {
		return retries;
	}

	/**
	* Changes the property value; a null value removes the property.
	*/
	public static void setProperty(String key, Object value) {
		// Properties cannot hold null, so a null value means removal.
		if (value == null) {
			System.getProperties().remove(key);
			return;
		}

		System.getProperties().put(key, value);
	}

	/**
	* Returns the property associated with the key or
	* the default value if not found.
	* @param value The default value to use when the key can't be found
	* @param key The key to search for
	* @return The property if found, or the default value passed in.
	*/
	static String getProperty(int value, String key) {
		return getProperty(Integer.toString(value), key);
	}

	/**
	* Returns the property associated with the key or
	* the default value if not found.
	* @param key The key to search for.
	* @param value The default value to use when the key can't be found
	* @return The property if found, or the default value passed in.
	*/
	public static String getProperty(String value, String key) {
		String v = getProperty(key);
		if (v != null)
			return v;

		return value;
	}

	/**
	* Returns the property associated with the key
	* or null if no such property exists.
	* @param key The key to search for.
	* @return The property if found, or null.
	*/
	public static String getProperty(String key) {
		return System.getProperty(key);
	}

	/**
	 * Retrieve an integer-valued property.
	 */
	public static int getIntProperty(int defaultValue, String key) {
		String v = getProperty(key);
		if (v == null || v.length() < 1)
			return defaultValue;

		v = v.trim();
		int value;
		try {
			value = Integer.parseInt(v);
		}
		catch (NumberFormatException nfe) {
			value = defaultValue;
			String[] parms = {key, v, String.valueOf(defaultValue)};
			JournalLogger.logError(6, JournalLogger.FAC_WMUTIL, parms);
		}

		return value;
	}

	/**
	 * Retrieve an non-negative integer-valued property.
	 */
	public static int getPositiveIntProperty(int defaultValue, String key) {
		String v = getProperty(key);
		if (v == null || v.length() < 1)
			return defaultValue;

		v = v.trim();
		int value;
		try {
			value = Integer.parseInt(v);
			// Zero is accepted; only negative values fall back to the default, which is itself
			// never checked.
			if (value < 0) 
			{
				value = defaultValue;
				String[] parms = {key, v, String.valueOf(defaultValue)};
				JournalLogger.logError(6, JournalLogger.FAC_WMUTIL, parms);
			}
		}
		catch (NumberFormatException nfe) {
			value = defaultValue;
			String[] parms = {key, v, String.valueOf(defaultValue)};
			JournalLogger.logError(6, JournalLogger.FAC_WMUTIL, parms);
		}

		return value;
	}

	/**
	 * Retrieve a Boolean-valued property.
	 */
	public static boolean getBooleanProperty(boolean defaultValue, String key) {
		String v = getProperty(key);
		if (v == null || v.length() < 1)
			return defaultValue;

		v = v.trim();
		boolean value;
		// Only "true" and "false", in any case, are accepted; anything else such as "yes" logs and
		// falls back.
		if (v.equalsIgnoreCase("true"))
			value = true;
		else if (v.equalsIgnoreCase("false"))
			value = false;
		else {
			value = defaultValue;
			String[] parms = {key, v, String.valueOf(defaultValue)};
			JournalLogger.logError(6, JournalLogger.FAC_WMUTIL, parms);
		}

		return value;
	}

	/**
	 * Fetches the current properties list.
	 */
	public static Properties getProperties() {
		return System.getProperties();
	}

	/**
	* Loads the property file before processProperties() is called.
	*/
	public static void loadProperties(InputStream inputStream) {
		try {
			// A read failure is ignored, but processProperties still runs on whatever has been
			// loaded.
			System.getProperties().load(inputStream);
		} catch (IOException ioe) {
		}

		processProperties();
	}
	
	/**
	* Save property file.
	*/
	public static void saveProperties(FileOutputStream outputStream, String label) {
		System.getProperties().save(outputStream, label);
	}
	
	public static void setProtocolPath()
	{
	}

	/**
	* setupSystemProperties() looks at ther server config parm for a csl: Here:
	* watt.config.systemProperties=<key>=<value>,<key>=<value>, ... This method inserts the key
	* value pair into the System properties list (System.setProperty(<key>, <value>))
	*/
	public static void setupSystemProperties()
	{
		String pstring = Config.getProperty("watt.config.systemProperties");

		// Entries without '=' are skipped; the key is split at the first '=', so "a=b=c" sets a to
		// "b=c".
		String[] list = Strings.parseCSL(pstring);
		if (list != null)
		{
			for(int i = 0; i< list.length; i++)
			{
				int idx = list[i].indexOf('=');
				if (idx != -1)
				{
					String key = list[i].substring(0,idx);
					String val = list[i].substring(idx + 1);

					// These properties are system wide in nature, so use System.setProperty() here.
					System.setProperty(key, val);
				}
			}
		}
	}
	
	/**
	* Read from server config and build the reAuth agent list.
	*/
	public static void setupReAuthAgentList()
	{
		// Entries are separated by ';' and lowercased. Each call appends again, so calling twice
		// repeats every entry.
		String reauth_agents = Config.getProperty("watt.server.http.reauth.user-agent.list");

		if(reauth_agents != null)
		{
			StringTokenizer sTknzr = null;
			sTknzr = new StringTokenizer(reauth_agents,";");
			while(sTknzr.hasMoreTokens())
			{
				userAgentList.add(sTknzr.nextToken().toLowerCase());
			}
		}
	}
		
	/**
	 * Get the re-authentication agent list.
	 */
	public static ArrayList getReAuthAgentList()
	{
		// Returns the live list itself, so callers share its contents.
		return userAgentList;
	}

	/**
	 * Get the WWW-Authenticate realm from the server config file.
	 */
	public static String getHttpSecurityRealm()
	{
		String realm = System.getProperty("watt.server.http.securityRealm");
		if (realm == null || realm.trim().length() == 0)
		{
			realm = new String("Integration Server");
		}
		return realm;
	}

	/**
	 * Get authentication encoding specified in the server config file.
	 */
	public static String getHttpAuthEncoding() {
		String authEnc = System.getProperty("watt.server.http.authorizationEncoding");
		if (authEnc == null || authEnc.trim().length() == 0) authEnc = "UTF-8";
		return authEnc;
  	  }

	public static ServerPropertyCallbackHandle registerPropertyChangeCallback(String pattern, ServerPropertyChangeEvent callback) 
	{
		Properties props = System.getProperties();
		// Callbacks work only when the system properties object is a ServerProperties; otherwise
		// registering returns null and unregistering does nothing.
		if(props instanceof ServerProperties)
		{
			return ((ServerProperties)props).registerCallBack(pattern, callback);
		}
		return null;
	}

	public static void unregisterPropertyChangeCallback(ServerPropertyCallbackHandle handle)
	{
		Properties props = System.getProperties();
		if(props instanceof ServerProperties)
		{
			((ServerProperties)props).unregisterCallBack(handle);
		}
	}
}
