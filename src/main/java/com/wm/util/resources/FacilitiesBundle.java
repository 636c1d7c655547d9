/*
 * Maps facility codes, given as decimal strings, to readable subsystem names through the standard
 * ListResourceBundle lookup. getContents hands back the static contents table, and the base class
 * builds its key-to-value lookup from it. Callers must pass the key as a String, for example "77",
 * which yields "com.wm.util". Keys from 900 to 907 share the table but name levels from Fatal down
 * to Off and Unknown rather than subsystems. So one bundle answers both kinds of lookup.
 */
package com.wm.util.resources;

import java.util.ListResourceBundle;

/**
 * Only contents and getContents are defined here, so every other ResourceBundle behaviour,
 * including key enumeration and parent fallback, comes from ListResourceBundle.
 */
public class FacilitiesBundle extends ListResourceBundle
{
	/**
	 *  <P>Overrides getContents() in ListResourceBundle.
	 *  <P>Must be public for availability by reflection.
	 */
	public Object[][] getContents()
	{
		// Returns the shared static array itself rather than a copy. Any change made to it before
		// the first lookup would therefore be seen by the bundle.
		return contents;
	}

	/**
	 * Each row is a key and its text. Row order does not affect lookup, which is why "14" can
	 * follow "18" and "128" can follow "130". Codes are not contiguous, so 5, 19 and 20 have no
	 * entry, and asking for an absent key throws MissingResourceException. The trailing comma
	 * inside rows such as { "28", "Packages", } is legal Java and still gives a two-element row.
	 * Key "77" is the facility that UtilExceptionBundle reports from getFacility.
	 */
	static final Object[][] contents = {
	{ "0", "General Debugging" },
	{ "1", "License Manager" },
	{ "2", "LDAP Connection"},
	{ "3", "Database Connection Manager"},
	{ "4", "JDBC Connection" },
	{ "6", "Server SSL Interface" },
	{ "7", "Authorization"},
	{ "8", "NIS Connection"},
	{ "9", "Certificate"},
	{"10", "OAuth"},	
	{ "11", "Proxies"},
	{ "12", "Authentication"},
	{ "13", "Content Handler"},
	{ "15", "Service Manager"},
	{ "16", "Service Caching"},
	{ "17", "Ehcache"},
	{ "18", "Utility classes"},
	{ "14", "Server"},
	{ "21", "webMethods Cloud"},
	{ "22", "Code Generation"},
	{ "24", "User Manager"},
	{ "25", "Server Initialization" },
	{ "26", "Services"},
	{ "27", "Server Configuration" },
	{ "28", "Packages", },
	{ "29", "Package Replicator", },
	{ "32", "State Manager", },
	{ "33", "Cluster Manager", },
	{ "35", "Server Log Rotation", },
	{ "36", "Client Context", },
	{ "37", "Guaranteed Delivery Context", },
	{ "38", "HTTP Header", },
	{ "39", "HTTP Request", },
	{ "40", "HTTP Response", },
	{ "41", "HTTP Cookie", },
	{ "42", "XML Parser", },
	{ "43", "XML Parse Stream", },
	{ "44", "Remote Listener", },
	{ "46", "HTTP Listener", },
	{ "47", "HTTPS Listener", },
	{ "48", "Misc. Server Error Messages", },
	{ "49", "Flow Operation", },
	{ "50", "Flow Map", },
	{ "51", "Port Manager", },
	{ "52", "Connect Handler", },
	{ "53", "HTTP Dispatch", },
	{ "54", "HTTP Document Handler", },
	{ "55", "Java Services", },
	{ "56", "Mailer", },
	{ "57", "Deployer", },
	{ "59", "Service Thread", },
	{ "61", "Remote Servers", },
	{ "62", "Core Services", },
	{ "63", "Transaction Job Manager", },
	{ "64", "Network Services", },
	{ "65", "OBI", },
	{ "66", "Persistent Values Hash", },
	{ "68", "Email Listener", },
	{ "70", "Listeners", },
	{ "71", "FTP Listener", },
	{ "72", "Reporter", },
	{ "73", "WmPartners Gateway Manager", },
	{ "74", "WmPartners XTN Manager", },
	{ "75", "WmDB", },
	{ "76", "Coders", },
	{ "77", "com.wm.util", },
	{ "79", "Enterprise Gateway", },
	{ "80", "Asynchronous Connection API", },
	{ "81", "Namespace", },
	{ "82", "XML Schema", },
	{ "83", "XQL", },
	{ "84", "Server Access", },
	{ "85", "WmRoot Package", },
	{ "86", "WmPublic Package", },
	{ "87", "WmWin32 Package", },
	{ "88", "SOAP", },
	{ "89", "Queues", },
	{ "90", "pub Flow Services", },
	{ "91", "WmRoot Admin Services", },
	{ "92", "Web Services", },
	{ "93", "ISM Monitoring", },
	{ "94", "Repository V4", },
	{ "95", "Audit Log Manager", },
	{ "96", "JDBC Connection Manager" },
	{ "97", "Broker Document Type Synchronizer", },
	{ "98", "Dispatcher", },
	{ "99", "Broker Transport Layer", },
	{"100", "Web Container", },
	{"105", "Cross-referencing and Latching", },
	{"106", "Join Manager", },
	{"107", "Broker Type Converter", },
	{"109", "Server Statistics", },
	{"113", "Adapter Runtime (Managed Object)", },
	{"114", "Adapter Runtime", },
	{"115", "Adapter Runtime (Listener)", },
	{"116", "Adapter Runtime (Notification)", },
	{"117", "Adapter Runtime (Adapter Service)", },
	{"118", "Adapter Runtime (Connection)", },
	{"119", "Monitor", },
	{"120", "Monitor (Database Layer)", },
	{"121", "Adapter Runtime (SCC Transaction Manager)", },
	{"122", "J2EE", },
	{"123", "Basis FSData", },
	{"125", "Supervisory Control Mechanism", },
	{"126", "Adapter Runtime (SCC Connection Manager)", },
	{"127", "Basis Transient Store", },
	{"129", ".NET Package" },
	{"130", "Mainframe Package" },
	{"128", "Exactly Once Processor", },
	{"131", "Diagnostic Port", },
	{"132", "Version Control System", },
	{"133", "DOM Implementation", },
	{"134", "JMS Subsystem", },
	{"135", "JNDI Client Configuration", },
	{"137", "User Task Scheduler", },
	{"138", "Asset Publisher", },
	{"139", "Keystore", },
	{"140", "Designer", },
	{"141", "Web Service stack", },
	{"142", "Thread Kill", },
	{"144", "XML Security Services", },
	{"145", "Quiesce Mode", },
	{"147", "SFTP Client", },	
	{"149", "Enterprise Gateway Rules" },
    {"150", "SPM" },	
    {"151", "Monitoring (CMP)" },  
    {"152", "CORS" }, 
    {"153", "Dispatcher (Universal Messaging)" }, 
    {"154", "Protocol Buffer Encoding (Universal Messaging)" }, 
    {"155", "Hot Deployment" }, 
	

	{"900", "Fatal" },
	{"901", "Error" },
	{"902", "Warn" },
	{"903", "Info" },
	{"904", "Debug" },
	{"905", "Trace" },
	{"906", "Off" },
	{"907", "Unknown" },

	// END OF MATERIAL TO LOCALIZE
};
}
