package com.wm.net.resources;

import java.util.ListResourceBundle;

/**
 *<p>Messages for listener administration. This bundle has no getFacility.
 */
public class ListenerBundle extends ListResourceBundle {

	/** Thrown in addListener() when factoryKey is null */
	public static final String ADDLISTENER_1	= "0";

	/** Thrown in addListener() when package name is null and listener 
	 * factory doesn't exist and default listener factory is not defined in 
	 * Listener.properties file */
	public static final String ADDLISTENER_2	= "1";
	
	/** Thrown in addListener() when package name is null and listener 
	 * factory doesn't exist and package name isn't defined in 
	 * Listener.properties file */
	public static final String ADDLISTENER_3	= "2";
	
	/** Thrown in addListener() when there is any other exception thrown */
	public static final String ADDLISTENER_4	= "3";

	/**Listener added, with a warning that access to its port is restricted*/
	public static final String ADDLISTENER_5	= "4";
	
	/** Thrown in deleteListener() when listenerKey is null */
	public static final String DELETELISTENER_1	= "5";
	
	/** Thrown in deleteListener() when package name is null and listener 
	 * factory doesn't exist and package name isn't defined in 
	 * Listener.properties file */
	public static final String DELETELISTENER_2	= "6";
	
	/** Thrown in deleteListener() if listener object is null for the 
	 * listener key passed */
	public static final String DELETELISTENER_3	= "7";

	/** Thrown in deleteListener() when the listener key matches with the primary 
	 * listener key */
	public static final String DELETELISTENER_4	= "8";
	
	/** Deleted listener successfully */
	public static final String DELETELISTENER_5	= "9";
	
	/** Thrown in deleteListener() when there is any other exception thrown */
	public static final String DELETELISTENER_6	= "10";

	/** Thrown in disableListener() when listener key is null */
	public static final String DISABLELISTENER_1	= "11";

	/** Thrown in disableListener() when package name is not specified in 
	 * the old dynamic listener cacheing */	
	public static final String DISABLELISTENER_2	= "12";

	/** Thrown in disableListener() when listener object is null for the 
	 * specified key */
	public static final String DISABLELISTENER_3	= "13";

	/** Thrown in disableListener() when the listener key matches with the 
	 * primary listener key */
	public static final String DISABLELISTENER_4	= "14";

	/** Thrown in disableListener() when listener is disabled successfully */
	public static final String DISABLELISTENER_5	= "15";

	/** Thrown in disableListener() catch block (when there is any exception thrown) */
	public static final String DISABLELISTENER_6	= "16";
	
	/** Thrown in enableListener() when listener key is null */
	public static final String ENABLELISTENER_1	= "17";

	/** Thrown in enableListener() when package name is not specified in 
	 * old dynamic listener cacheing */	
	public static final String ENABLELISTENER_2	= "18";
	
	/** Thrown in enableListener() when listener object is null for the 
	 * listener key passed */
	public static final String ENABLELISTENER_3	= "19";

	/** Thrown in enableListener() when listener is enabled successfully */
	public static final String ENABLELISTENER_4	= "20";

	/** Thrown in enableListener() catch block (Exception thrown) */
	public static final String ENABLELISTENER_5	= "21";

	/** Thrown in getListener() when factory key is null or is an empty string */
	public static final String GETLISTENER_1	= "22";

	/** Thrown in getListener when package name is null or is an empty string */
	public static final String GETLISTENER_2	= "23";
	
	/** Thrown in getListener() when requested listener type is not defined in 
	 * the old dynamic listener cacheing */	
	public static final String GETLISTENER_3	= "24";
	
	/** Thrown in updateListener() when listener key is null */
	public static final String UPDATELISTENER_1	= "25";
	
	/** Thrown in updateListener() when package name is null and listener 
	 * factory doesn't exist and package name isn't defined in 
	 * Listener.properties file */
	public static final String UPDATELISTENER_2	= "26"; 

	/** Thrown in updateListener() when factory is not acquired for 
	 * listener object specified by listener key */
	public static final String UPDATELISTENER_3	= "27"; 

	/** Thrown while updating an existing listener */
	public static final String UPDATELISTENER_4	= "28";
	
	/** Thrown while updating an existing listener */
	public static final String UPDATELISTENER_5	= "29";
	
	/** Thrown update listener success */
	public static final String UPDATELISTENER_6	= "30";
	
	/** Thrown update listener failed */
	public static final String UPDATELISTENER_7	= "31";
	
	/** Thrown when attempting to set an invalid primary listener */
	public static final String SETPRIMARYLISTENER_1	= "32";
	
	/** Thrown when setting a primary listener */
	public static final String SETPRIMARYLISTENER_2	= "33";
	
	/**
	 * Keys from here on were added after the documented ones; each value must stay unique, because
	 * a repeated key string would let one message overwrite another in the bundle.
	 */
	public static final String ADDLISTENER_6	= "34";
	
	/**
	 * Its message takes the host or port of the diagnostic listener already defined, and only one
	 * such port may exist.
	 */
	public static final String ADDLISTENER_7	= "35";
	
	/**
	 * The CNTLLISTENER keys cover errors from setting listener controls: delay, thread count and
	 * maximum connections.
	 */
	public static final String CNTLLISTENER_1	= "36";
	
	public static final String CNTLLISTENER_2	= "37";
	
	public static final String CNTLLISTENER_3	= "38";
	
	/**
	 * Thread count and maximum connections each have a "must be specified" key and a separate key
	 * for a value of zero.
	 */
	public static final String CNTLLISTENER_4	= "39";
	
	public static final String CNTLLISTENER_5	= "40";

	public static final String CNTLLISTENER_6	= "41";
	
	public static final String CNTLLISTENER_7	= "42";

	public static final String CNTLLISTENER_8	= "43";
	
	/**
	 * This and the next key are warnings for proxy and registration listeners whose paired port is
	 * not defined; {0} is the listener and {1} the port.
	 */
	public static final String ADDLISTENER_8	= "44";	
	
	public static final String ADDLISTENER_9	= "45";	
	
	/**
	 * Used when a gateway configuration lacks an internal registration listener.
	 */
	public static final String REVINVOKE_1		= "46";
	
	/**
	 * ADDSECPROVIDER_1 takes the provider name and the exception, ADDSECPROVIDER_2 only the name,
	 * and ADDSECPROVIDER_3 no arguments.
	 */
	public static final String ADDSECPROVIDER_1	= "47";
	
	public static final String ADDSECPROVIDER_2	= "48";
	
	public static final String ADDSECPROVIDER_3	= "49";
	
	/**
	 * These two are not message keys and have no row in contents; they are plain string prefixes,
	 * so looking them up in this bundle finds no message.
	 */
	public static final String ALIAS_KEYSTORE	= "Alias.KeyStore.";
	
	public static final String KEYSTORE			= "KeyStore.";
	
	/**
	 * Takes the next free number after 49; new keys must keep avoiding values already used above.
	 */
	public static final String TRUST_STORE_ALIAS_EMPTY = "50";
	
	
	/**
	 * The same text may appear under several keys, for example the "No listener key specified."
	 * rows, so each calling method keeps its own code. ADDLISTENER_5 uses {0} for both the
	 * listener and the port, so one argument fills both places.
	 */
	static final Object[][] contents = {
		{ADDLISTENER_1,		"Factory key must be provided."},
		{ADDLISTENER_2,		"A package name must be provided."},
		{ADDLISTENER_3,		"No factory defined with the specified key."},
		{ADDLISTENER_4,		"Failed to add new listener: {0}"},
		{ADDLISTENER_5,		"{0} added successfully.  Warning: Access to port {0} is currently restricted.  You must edit Access Mode before the port will be usable."},
		{DELETELISTENER_1,	"No listener key specified."},
		{DELETELISTENER_2,	"No package name provided."},
		{DELETELISTENER_3,	"No listener defined with the specified key."},
		{DELETELISTENER_4,  "Primary listener cannot be deleted."},
		{DELETELISTENER_5,	"{0} successfully deleted."},
		{DELETELISTENER_6,	"{0} could not be deleted due to the following error: {1}"},
		{DISABLELISTENER_1,	"No listener key specified."},
		{DISABLELISTENER_2,	"No package name specified."},
		{DISABLELISTENER_3,	"No listener defined with the specified key."},
		{DISABLELISTENER_4,	"Primary listener cannot be disabled."},
		{DISABLELISTENER_5,	"{0} disabled."},
		{DISABLELISTENER_6,	"Failed to disable {0}: {1}"},
		{ENABLELISTENER_1,	"No listener key specified."},
		{ENABLELISTENER_2,	"No package name provided."},
		{ENABLELISTENER_3,	"No listener defined with the specified key."},
		{ENABLELISTENER_4,	"{0} enabled."},
		{ENABLELISTENER_5,	"Failed to start {0}: {1}"},
		{GETLISTENER_1,		"Listener key must be provided."},
		{GETLISTENER_2,		"Package name must be provided."},
		{GETLISTENER_3,		"No listener defined for specified key."},
		{UPDATELISTENER_1,	"Listener key must be provided."},
		{UPDATELISTENER_2,	"A package name must be provided."},
		{UPDATELISTENER_3,	"No listener defined with the specified key: {0}"},
		{UPDATELISTENER_4,	"Factory key must be provided."},
		{UPDATELISTENER_5,	"No factory defined with the specified key."},
		{UPDATELISTENER_6,	"Listener successfully updated."},
		{UPDATELISTENER_7,	"Failed to update listener: {0}"},
		{SETPRIMARYLISTENER_1,	"Invalid listener provided, primary listener not changed."},
		{SETPRIMARYLISTENER_2,	"Primary listener changed to {0}"},
		{ADDLISTENER_6,	"{0} added successfully."},
		{ADDLISTENER_7,	"Only one diagnostic port can be defined. There is already a diagnostic port on {0}."},
		{CNTLLISTENER_1,	"This Listener type is not a controllable object"},
		{CNTLLISTENER_2,	"Invalid numeric value {0}"},
		{CNTLLISTENER_3,	"Exception: {0}"},
		{CNTLLISTENER_4,	"A value for listener delay must be specified."},
		{CNTLLISTENER_5,	"A value for the number of threads must be specified."},
		{CNTLLISTENER_6,	"The value for the number of threads can not be set to zero."},
		{CNTLLISTENER_7,	"A value for maximum number of connections must be specified."},
		{CNTLLISTENER_8,	"The value for maximum number of connections can not be set to zero."},
		{ADDLISTENER_8,		"Warning: proxy listener {0} registration port {1} has not been defined."},
		{ADDLISTENER_9,		"Warning: registration listener {0} proxy port {1} has not been defined."},
		{REVINVOKE_1,		"Gateway configuration must include internal registration listener."},
		{ADDSECPROVIDER_1,	"Unable to add Security Provider:{0}. Exception:{1}."},
		{ADDSECPROVIDER_2,	"Successfully added Security Provider:{0}."},
		{ADDSECPROVIDER_3,	"Unable to add Security Provider, please specify the name of the Security Provider class."},
		{TRUST_STORE_ALIAS_EMPTY,	"TrustStore alias is empty."}
	};

	/**
	 * Returns the shared static array itself, not a copy.
	 */
	protected Object[][] getContents() {
		return contents;
	}
}
