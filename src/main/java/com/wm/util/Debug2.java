/*
 * Gives static access to server tracing: configuration, rotation and facility calls are forwarded
 * to the shared dbg instance that Debug2 gets from its superclass Debug, while every log overload
 * passes its arguments to JournalLogger. Per-component Trace objects are kept in compMap under
 * upper-cased names. getSettings and setSettings send each request either to dbg or to the Trace
 * registered for the requested component. write appends a message plus dbg.sep to dbg.log, holding
 * a lock on that stream.
 */
package com.wm.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/*
 * Debug2 provides access to IS tracing APIs.
 */
public  class Debug2 extends Debug
{

	/**
	 * LOG_EXCEPTION is the message code that log(int, Throwable) passes to JournalLogger; the two
	 * compatibility constants below repeat these values.
	 */
	public static final int LOG_MSG = 9999;
	public static final int LOG_EXCEPTION = 9998;
	// Backwards compatability
	public static final int DEBUG_MSG = 9999;
	public static final int EXCEPTION_MSG = 9998; 
	public static final int START_MSG =  13;
	
	
	public static final String B2B_GROUP_SERVER = "B2B";
	public static final String B2B_COMP_CORE = "C";
	public static final String B2B_COMP_SERVER = "S";
	public static final String B2B_COMP_INTG = "I";
	public static final String B2B_COMP_PCKG = "P";
	public static final String B2B_COMP_ENTERPROSE = "E";
	
	
	
	


	/**
	 * 	This list of constants represent Server Facilities that are traced.
	 */
	public static final int FAC_LICENSE_MGR = 1;
	/**
	 * Facility numbers are not contiguous: 7, 45, 57 and 58 are unassigned, so code should not
	 * assume every value from 1 to 95 names a facility.
	 */
	public static final int FAC_LDAP= 2;
	public static final int FAC_DATABASE_CON= 3;
	public static final int FAC_JDBC_CON= 4;
	public static final int FAC_B2BSVC= 5;
	public static final int FAC_SSL = 6;
	public static final int FAC_NIS = 8;
	public static final int FAC_CERTIFICATE = 9;
	public static final int FAC_OAUTH = 10;
	public static final int FAC_PROXY = 11;
	public static final int FAC_AUTHENTICATION = 12;
	public static final int FAC_CTHANDLER = 13;
	public static final int FAC_SERVERCORE = 14;
	public static final int FAC_SRVMGR = 15;
	public static final int FAC_CACHE = 16;
	public static final int FAC_EHCACHE = 17;
	public static final int FAC_UTIL = 18;
	public static final int FAC_CACHEDISABLED = 19;
	public static final int FAC_CACHESMISS = 20;
	public static final int FAC_WIDLSRVMGR = 21;
	public static final int FAC_CODEGENERATOR = 22;
	public static final int FAC_TEMPLATELOADER = 23;
	public static final int FAC_USERMANAGER = 24;
	public static final int FAC_INITIALIZATION = 25;
	public static final int FAC_SERVICE = 26;
	public static final int FAC_SERVERCONFIG = 27;
	public static final int FAC_PACKAGE = 28;
	public static final int FAC_PACKAGEREPL = 29;
	public static final int FAC_NISUSERMGR = 30;
	public static final int FAC_MANIFEST = 31;
	public static final int FAC_STATEMGR = 32;
	public static final int FAC_CLUSTER = 33;
	public static final int FAC_ACL = 34;
	public static final int FAC_LOG = 35;
	public static final int FAC_CONTEXT = 36;
	public static final int FAC_TCONTEXT = 37;
	
    public static final int FAC_HTTPHDR = 38;
    public static final int FAC_HTTPREQ = 39;
    public static final int FAC_HTTPRSP = 40;
    public static final int FAC_HTTPCOOK = 41;
    public static final int FAC_XMLPARSER = 42;
    public static final int FAC_PARSESTREAM = 43;
	
	public static final int FAC_RMTLSTN= 44;
	public static final int FAC_HTTPLSTN= 46;
	public static final int FAC_HTTPSLSTN= 47;
	
	public static final int FAC_SRVLOG = 48;
	
	public static final int FAC_FLOWOP = 49;
	public static final int FAC_FLOWMAP = 50;
	public static final int FAC_PORTMGR = 51;
	public static final int FAC_CONNECTHNDLR = 52;
	public static final int FAC_HTTPDISPATCH = 53;
	public static final int FAC_HTTPDOCHNDLR = 54;
	public static final int FAC_JAVASERVICE = 55;
	public static final int FAC_MAILER= 56;
	public static final int FAC_SVCTHRD= 59;
	public static final int FAC_WEBTAP = 60;
	public static final int FAC_RMTSVR = 61;
	public static final int FAC_CORSVC = 62;
	public static final int FAC_TRXJOB = 63;
	public static final int FAC_NETSVC = 64;
	public static final int FAC_OBI = 65;
	public static final int FAC_VALHSH = 66;
	public static final int FAC_REPOSITORY = 67;	
	public static final int FAC_EMAIL = 68;
	public static final int FAC_CRON = 69;
	public static final int FAC_LISTENER = 70;
	public static final int FAC_FTPLSTN = 71;
	public static final int FAC_REPORTER = 72;
	public static final int FAC_GATEWAY_MGR = 73;
	public static final int FAC_XTN_MGR = 74;
	public static final int FAC_DB = 75;
	public static final int FAC_CODER = 76;
	public static final int FAC_WMUTIL = 77;
	public static final int FAC_PRXHDL = 78;
	public static final int FAC_REVINV = 79;
	public static final int FAC_CONAPI = 80;
	public static final int FAC_NS = 81;
	public static final int FAC_XMLSCHEMA = 82;
	public static final int FAC_XQL = 83;
        public static final int FAC_ACCESS = 84;  
	public static final int FAC_WMROOT = 85;  
	public static final int FAC_WMPUBLIC = 86;  
	public static final int FAC_WMWIN32 = 87;  
	public static final int FAC_SOAP = 88;  
	public static final int FAC_QUEUE = 89;  
	public static final int FAC_FLOW_SVC = 90; 
	public static final int FAC_ADMIN = 91;
	public static final int FAC_WSDL = 92; 
	public static final int FAC_ISM = 93;
    	public static final int FAC_REPOV4 = 94;
    public static final int FAC_AUDITLOG = 95;
         
	
	
	
	/**
	 * Both this value and SET_ALL_FACILITIES lie above the highest facility number, 95, so neither
	 * can be mistaken for a real facility.
	 */
	public static final int CLEAR_ALL_FACILITIES = 1000;
	
	
	public static final int SET_ALL_FACILITIES = 999;

	/**
	 * This and the other forwarders throw NullPointerException if dbg is still null; isEnabled is
	 * the only method here that checks for that.
	 */
	public static void scheduleLogRotate(){
		dbg.scheduleLogRotate();
	}
	
	public static void rotate(Object dest) {
	    dbg.rotate(dest);
	}

	public static void setLogOutputFormat(String outputFormat){
		dbg.setLogOutputFormat(outputFormat);
	}
	public static void setFacility(String facs){
		dbg.setFacility(facs);
	}
	public static void setFacility(int iFacility){
		dbg.setFacility(iFacility);
	}
	
	public static boolean isFacilitySet(int iFacility){
		return dbg.isFacilitySet(iFacility);
	}
	/**
	 * The int result is returned exactly as dbg computes it, with no translation here.
	 */
	public static int isLogEnabledForCode(int code, int fac){
		return dbg.isLogEnabledForCode(code,fac);
	}
	
	/**
	 * Overloads without a severity argument log at JournalLogger.DEBUG and apply no level
	 * translation.
	 */
	public static void log(int code, int facility) {
		JournalLogger.log(code, facility, JournalLogger.DEBUG);
	}
	
	/**
	 * Caller severities of 3 and above move up one level before reaching JournalLogger, while
	 * lower values pass through unchanged; for example 2 stays 2, 3 becomes 4 and 5 becomes 6.
	 */
	public static void log(int code, int facility, int severity) {		
		if (severity >= 3) { severity++; } // Translates to use new levels
		JournalLogger.log(code, facility, severity);
	}	
	
	/**
	 * No message code is given, so the generic LOG_EXCEPTION code goes with the throwable.
	 */
	public static void log(int facility, Throwable e) {
		JournalLogger.log(LOG_EXCEPTION, facility, JournalLogger.DEBUG, e);
	}
	
	public static void log(int code, int facility, Throwable e) {
		JournalLogger.log(code, facility, JournalLogger.DEBUG, e);
	}
	
	public static void log(int code, int facility, int severity, Throwable e) {		
		if (severity >= 3) { severity++; } // Translates to use new levels
		JournalLogger.log(code, facility, severity, e);
	}
	
	public static void log(int code, int facility, Object[] args) {
		JournalLogger.log(code, facility, JournalLogger.DEBUG, args);
	}
	
	public static void log(int code, int facility, int severity, Object[] args) {
		if (severity >= 3) { severity++; } // Translates to use new levels
		JournalLogger.log(code, facility, severity, args);
	}
	
	public static void log(int code, int facility, String arg1) {
		JournalLogger.log(code, facility, JournalLogger.DEBUG, arg1);
	}
	
	public static void log(int code, int facility, int severity, String arg1) {		
		if (severity >= 3) { severity++; } // Translates to use new levels
		JournalLogger.log(code, facility, severity, arg1);
	}
	
	public static void log(int code, int facility, String arg1, String arg2) {
		JournalLogger.log(code, facility, JournalLogger.DEBUG, arg1, arg2);
	}
	
	public static void log(int code, int facility, int severity, String arg1, String arg2) {
		if (severity >= 3) { severity++; } // Translates to use new levels
		JournalLogger.log(code, facility, severity, arg1, arg2);
	}
	
	/**
	 * The primitive is wrapped in a Long so it can be passed to JournalLogger as an object
	 * argument.
	 */
	public static void log(int code, int facility, long arg1) {
		JournalLogger.log(code, facility, JournalLogger.DEBUG, new Long(arg1));
	}

	public static void log(int code, int facility, int severity, long arg1) {
		if (severity >= 3) { severity++; } // Translates to use new levels
		JournalLogger.log(code, facility, severity, new Long(arg1));
	}
	
	public static void log(int code, int facility, long arg1, long arg2) {
		JournalLogger.log(code, facility, JournalLogger.DEBUG, new Long(arg1), new Long(arg2));
	}
	
	public static void log(int code, int facility, int severity, long arg1, long arg2) {
		if (severity >= 3) { severity++; } // Translates to use new levels
		JournalLogger.log(code, facility, severity, new Long(arg1), new Long(arg2));
	}
	
	public static void log(int code, int facility, Date arg1) {
		JournalLogger.log(code, facility, JournalLogger.DEBUG, arg1);
	}
	
	public static void log(int code, int facility, int severity, Date arg1) {
		if (severity >= 3) { severity++; } // Translates to use new levels
		JournalLogger.log(code, facility, severity, arg1);
	}	
	
	/**
	 * Exceptions thrown by dbg.Init propagate unchanged to the caller.
	 */
	public static void InitDebug2()
		throws FileNotFoundException, IOException
	{
		dbg.Init();
	}
	public static void registerBundle(B2BListResourceBundle bundle){
		dbg.registerBundle(bundle);
	}
	
	public static boolean isLogToConsole(){
		return dbg.isLogToConsole();
	}
	public static void setLogToConsole()
	{
		dbg.setLogToConsole();
	}

	/**
	 * Returns false instead of throwing when dbg has not been set, so it can be called before
	 * initialization.
	 */
	public static  boolean isEnabled(){
	 return dbg != null && dbg.isEnabled();
	}
	
	public static String getLogOutputFormat(){
		return dbg.getLogOutputFormat();
	}
	
	public static void getSettings(Values serverSettings){
		dbg.getSettings(serverSettings);
	}

	
	/**
	 * An empty or missing component reads the server-wide settings and labels them "SERVER". A
	 * named one, for example "ftp", is looked up as "FTP". If nothing is registered under that
	 * name, serverSettings gets no trace settings but is still labelled "FTP". The labelled
	 * component is then added to the picker list built below.
	 */
	public static void getSettings(Values in, Values serverSettings){
		String component = in.getString("component");
		if (component == null || component.length() == 0 ){
			dbg.getSettings(serverSettings);
			serverSettings.put("component", "SERVER");
		}
		else {
			Trace trace = (Trace)compMap.get(component.toUpperCase());
			if (trace != null) {
				trace.getSettings(serverSettings);
			}
			serverSettings.put("component", component.toUpperCase());
		}
		// Builds one entry per registered component name. Only the entry matching the request,
		// ignoring case, is marked selected. A null component matches no entry, because
		// equalsIgnoreCase(null) returns false.
		List compList = new List();
		String keys[] = compMap.getValueKeys();

		Values v;
		for (int i=0;i<keys.length;i++) {
			v = new Values();

			v.put("dbgComp", keys[i]);
			if ( keys[i] .equalsIgnoreCase(component)) {
				v.put("selected","1");
			}

			compList.addElement(v);
		}
		// The list is copied into an array sized from the list's own count and stored under
		// "components".
		Values[] compVals = new Values[compList.size()];
		compList.copyInto(compVals);
		serverSettings.put("components", compVals);
	}
	
	/**
	 * Uses the same routing as getSettings: no component goes to dbg, and an unregistered name is
	 * silently ignored.
	 */
	public static void setSettings(Values in){
		String component = in.getString("component");
		if (component == null || component.length() == 0){
			dbg.setSettings(in);
		}
		else {
			Trace trace = (Trace)compMap.get(component.toUpperCase());
			if (trace != null) {
				trace.setSettings(in);
			}
		}
	}

	protected static void write(String msg)	{

		{


			// Console output and file output can use different encodings. A null encoding falls
			// back to the platform default through getBytes().
			try {
				String enc = null;
				if(dbg.isLogToConsole())
					enc = EncUtil.getLogEncoding();
				else
					enc = EncUtil.getLogFileEncoding();
				// Each message and its separator are written in one locked call on the shared
				// stream, so lines from concurrent writers do not interleave.
				synchronized(dbg.log) {

					if(enc == null)
						dbg.log.write(new String(msg+dbg.sep).getBytes());
					else
						dbg.log.write(new String(msg+dbg.sep).getBytes(enc));

				}

			}
			catch (IOException e) {
				// On any IOException the message goes to standard error without the separator.
				// This includes an unknown encoding name, since UnsupportedEncodingException is an
				// IOException.
				System.err.println(msg);
			}
		}

	}
	
	/**
	 * A null or empty name, or a null Trace, is ignored. The name is stored upper-cased so the
	 * upper-cased lookups in getSettings and setSettings find it.
	 */
	public static void registerComponent(String name, Trace tr) {
		
		if ( name != null && name.length() != 0 && tr != null ) {
			compMap.put(name.toUpperCase(), tr);
		}
		
	
	}


	/**
	 * The name is upper-cased here as well, so unregistering "ftp" removes the component
	 * registered as "FTP".
	 */
	public static void unRegisterComponent(String name){

		if( name != null && name.length() != 0 ) {
			compMap.remove(name.toUpperCase());
		}
		
	}
	
}
