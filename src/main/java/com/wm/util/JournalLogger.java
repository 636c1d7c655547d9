/*
 * Routes message codes to a shared JournalLogProducer: every log, logError, logDebugPlus and
 * similar overload ends in log(int,int,int,Object[]), which uses FacilityInfo.lookup on the
 * facility and hands that facility's bundle name and product id, with the code, severity and
 * arguments, to the producer. init must run first, because until it stores a producer the log
 * calls return silently and isLogEnabled answers false. init also reads watt.debug2.facList,
 * enables the listed facilities, installs one product-id filter per component on the
 * JournalLogHandler and sets the date format. Besides logging, the class keeps static registries
 * of application components, their facilities and exception bundles, and a cache of level change
 * listeners keyed by component code. It also formats resource-bundle messages, falling back to the
 * key when a message cannot be produced.
 */
package com.wm.util;

import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogProducer;
import com.wm.app.log.impl.sc.LevelTranslator;
import com.wm.app.log.impl.sc.SCLogConsumer;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.resources.UtilExceptionBundle;

import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * The system and customer logger. Used to provide an interface for all server,
 * service, and service packages using the Journal interface.
 */
public class JournalLogger {
    //----------------------------------------------------------------------
    // public constants.
	
	// severity levels
	public static final int CRITICAL = 0;
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 4;
	/**
	 * Severity numbers grow as messages get less severe, and logDebugPlus computes DEBUG + plus:
	 * plus 1 gives VERBOSE1 (5) and plus 10 gives VERBOSE10 (14).
	 */
	public static final int VERBOSE1 = 5;
	public static final int VERBOSE2 = 6;
	public static final int VERBOSE3 = 7;
	public static final int VERBOSE4 = 8;
	public static final int VERBOSE5 = 9;
	public static final int VERBOSE6 = 10;
	public static final int VERBOSE7 = 11;
	public static final int VERBOSE8 = 12;
	public static final int VERBOSE9 = 13;
	public static final int VERBOSE10 = 14;  // use as needed
        
    // facility constants

    public static final int FAC_DEBUG 		= 0;
    /**
     * Facility numbers are what callers pass as the facility argument, what FacilityInfo.lookup
     * and getComponentId receive, and what watt.debug2.facList lists as decimal strings. The
     * sequence has gaps (45, 58, 60, 67 and 69 are absent), so not every integer in the range
     * names a facility here.
     */
    public static final int FAC_LICENSE_MGR     = 1;
    public static final int FAC_LDAP		= 2;
    public static final int FAC_DATABASE_CON 	= 3;
    public static final int FAC_JDBC_CON        = 4;

    public static final int FAC_B2BSVC 	        = 5;
    public static final int FAC_SSL	 	= 6; 
    public static final int FAC_AUTHORIZATION   = 7;
    public static final int FAC_NIS 		= 8;
    public static final int FAC_CERTIFICATE  	= 9;

	public static final int FAC_OAUTH 			= 10;
    public static final int FAC_PROXY         	= 11;
    public static final int FAC_AUTHENTICATION = 12;
    public static final int FAC_CTHANDLER   	= 13;
    public static final int FAC_SERVERCORE		= 14;

    public static final int FAC_SRVMGR		= 15;
    public static final int FAC_CACHE		= 16;
    public static final int FAC_EHCACHE		= 17;
    public static final int FAC_UTIL	   	= 18;
    public static final int FAC_CACHEDISABLED	= 19;

    public static final int FAC_CACHESMISS	= 20;
    public static final int FAC_ILIVE		= 21;
    public static final int FAC_CODEGENERATOR	= 22;
    public static final int FAC_TEMPLATELOADER	= 23;
    public static final int FAC_USERMANAGER	= 24;

    public static final int FAC_INITIALIZATION	= 25;
    public static final int FAC_SERVICE        = 26;
    public static final int FAC_SERVERCONFIG	= 27;
    public static final int FAC_PACKAGE		= 28;
    public static final int FAC_PACKAGEREPL	= 29;

    public static final int FAC_NISUSERMGR	= 30;
    public static final int FAC_MANIFEST	= 31;
    public static final int FAC_STATEMGR	= 32;
    public static final int FAC_CLUSTER		= 33;
    public static final int FAC_ACL		= 34;
    
    public static final int FAC_LOG		= 35;    
    public static final int FAC_CONTEXT		= 36;
    public static final int FAC_TCONTEXT	= 37;    
    public static final int FAC_HTTPHDR		= 38; 
    public static final int FAC_HTTPREQ		= 39;    

    public static final int FAC_HTTPRSP		= 40;    
    public static final int FAC_HTTPCOOK	= 41;
    public static final int FAC_XMLPARSER	= 42;
    public static final int FAC_PARSESTREAM	= 43;
    public static final int FAC_RMTLSTN		= 44;

    public static final int FAC_HTTPLSTN		= 46;
    public static final int FAC_HTTPSLSTN    	= 47;
    public static final int FAC_SRVLOG		= 48;
    public static final int FAC_FLOWOP		= 49;
    public static final int FAC_FLOWMAP		= 50;
    public static final int FAC_PORTMGR		= 51;
    public static final int FAC_CONNECTHNDLR 	= 52;
    public static final int FAC_HTTPDISPATCH	= 53;
    public static final int FAC_HTTPDOCHNDLR 	= 54;
    public static final int FAC_JAVASERVICE   	= 55;
    public static final int FAC_MAILER		= 56;
    public static final int FAC_DEPLOYER	= 57;

    public static final int FAC_SVCTHRD		= 59;
    public static final int FAC_RMTSVR		= 61;
    public static final int FAC_CORSVC		= 62;
    public static final int FAC_TRXJOB		= 63;
    public static final int FAC_NETSVC		= 64;
    public static final int FAC_OBI		= 65;
    public static final int FAC_VALHSH		= 66;

    public static final int FAC_EMAIL		= 68;
    public static final int FAC_LISTENER		= 70;
    public static final int FAC_FTPLSTN		= 71;

    public static final int FAC_REPORTER		= 72;
    public static final int FAC_GATEWAY_MGR		= 73;
    public static final int FAC_XTN_MGR		= 74;
    public static final int FAC_DB		= 75;
    public static final int FAC_CODER		= 76;
    public static final int FAC_WMUTIL		= 77;
    public static final int FAC_REVINV		= 79;
 
    public static final int FAC_CONAPI		= 80;
    public static final int FAC_NS			= 81;    
    public static final int FAC_XMLSCHEMA 			= 82;
    public static final int FAC_XQL 			= 83; 
    public static final int FAC_ACCESS  = 84;
    public static final int FAC_WMROOT  = 85;
    public static final int FAC_WMPUBLIC  = 86;
    public static final int FAC_WMWIN32  = 87;
	public static final int FAC_SOAP 			= 88;
    public static final int FAC_QUEUE	= 89;
	public static final int FAC_FLOW_SVC	= 90;
	public static final int FAC_ADMIN = 91;
	public static final int FAC_WSDL	= 92;
	public static final int FAC_ISM		= 93;
	public static final int FAC_REPOV4 = 94;
    public static final int FAC_AUDITLOG = 95;
    public static final int FAC_JDBCMGR = 96;
    public static final int FAC_BROKER_SYNC = 97;
    public static final int FAC_DISPATCHER = 98;
    public static final int FAC_BRKTRANSPORT = 99;
    public static final int FAC_WEBCONTAINER = 100;
    public static final int FAC_XREF = 105;
    public static final int FAC_JOINMANAGER = 106;
    public static final int FAC_BROKER_TYPE_CODER = 107;
    public static final int FAC_STATS = 109;

    /* ART MBeans */
    public static final int FAC_ART_MBEAN = 113;
    public static final int FAC_ART = 114;
    public static final int FAC_ART_LISTENER = 115;
    public static final int FAC_ART_NOTIFICATION = 116;
    public static final int FAC_ART_ADAPTERSVC = 117;
    public static final int FAC_ART_CONNECTION = 118;
    public static final int FAC_MONITOR = 119;
    public static final int FAC_MONITOR_DB = 120;
    public static final int FAC_SCC_TM = 121;
    public static final int FAC_JBOSS = 122;
    public static final int FAC_BAS_FSDATA = 123;
    public static final int FAC_XSD_MAPPER = 124;
    public static final int FAC_CONTROL = 125;
    public static final int FAC_SCC_CM = 126;
    public static final int FAC_BAS_TS = 127;
    public static final int FAC_IDR = 128;
    public static final int FAC_NET = 129;
    public static final int FAC_MAINFRAME = 130;
    public static final int FAC_DIAGNOSTIC = 131;
    public static final int FAC_VCS = 132;
    public static final int FAC_DOM = 133;
    public static final int FAC_JMS = 134;
    public static final int FAC_JNDI = 135;
    public static final int FAC_SCHED = 137;
    public static final int FAC_AP = 138;
    public static final int FAC_KEY_STORE = 139;
    
    // Designer key
    public static final int FAC_DESIGNER = 140;
    public static final int FAC_WSS = 141;
    public static final int FAC_LIFECYCLE = 142;
    
    public static final int FAC_XML_SEC = 144;
    public static final int FAC_QUIESCE = 145;
    public static final int FAC_GLOBALVARIABLES = 146;
    public static final int FAC_SFTP_CLIENT = 147;
    public static final int FAC_VALIDATIONS = 148;
    public static final int FAC_ENTERPRISE_GATEWAY_RULES = 149;
    
    // SPM facility
    public static final int FAC_SPM = 150;
    
    // facility for the CMP logger
    public static final int FAC_CMP = 151;
    
    // facility for the CORS logger
	public static final int FAC_CORS = 152;
	 
	//WmMessaging facility
	public static final int FAC_WM_MESSAGING = 153;
	
	public static final int FAC_PROTOBUF = 154;
	
	public static final int FAC_HOTDEPLOYMENT = 155;

    // log level codes
	public static final int LOGLEVEL_FATAL = 900;
	public static final int LOGLEVEL_ERROR = 901;
	public static final int LOGLEVEL_WARN = 902;
	public static final int LOGLEVEL_INFO = 903;
	public static final int LOGLEVEL_DEBUG = 904;
	public static final int LOGLEVEL_TRACE = 905;
	public static final int LOGLEVEL_OFF = 906;
	public static final int LOGLEVEL_UNKNOWN = 907;
	
	public static final int LOG_MSG = 9999;
	public static final int LOG_EXCEPTION = 9998;

	// The component ID string to be used for all log4j loggers.
	public static final String LOGGER_ROOT_PREFIX = "IS";
	/**
	 * registerLevelChangeListener accepts this same word, in any letter case, even when no
	 * component of that name was registered.
	 */
	public static final String LOGGER_SERVER_PREFIX = "SERVER";
	public static final String LOGGER_SAG_PREFIX = "com.softwareag";
	
	/**
	 * Maps component code to description; stays null until the first registerComponent call
	 * creates it, and the first description stored for a code is kept.
	 */
	public static Hashtable<String, String> components = null;
	/**
	 * Maps component code to a table of facility code to description, filled by registerFacility
	 * only for components already present in components.
	 */
	public static Hashtable<String, Hashtable> comp_facs = null;
	/**
	 * Only the three-argument registerComponent writes here, and the first bundle name stored for
	 * a component wins.
	 */
	public static Hashtable<String, String> comp_bundles = null; //we need a mapping between components and their exception bundles for looking up the exceptions.
	
    /**
     * Written by init only when it receives a non-null directory, so a later init with null keeps
     * the earlier value.
     */
    public static File _configDir = null;
    /**
     * validateLogLevel returns this for a null or empty level name, and _level starts with it.
     */
    public static final String DEFAULT_LOGLEVEL = "INFO";

    //----------------------------------------------------------------------
    // private
    
	private static JournalLogProducer _logPro = null;

    /**
     * When this is null the filter work is skipped: enableFacilities and setLevel return at once
     * and getLevel reports 0.
     */
    private static JournalLogHandler _logHandler = null;

    /**
     * Holds the name "INFO" until setLevel or initFacilities overwrite it with the handler's
     * numeric level written as a decimal string.
     */
    private static String _level = DEFAULT_LOGLEVEL;

    /**
     * Null means no date stamp format is set, and getDateFormat then returns null.
     */
    private static DateFormat _dateFormat = null;

	/**
	 * Handed to FacilityInfo.setSettings; it stays null unless setSCLogConsumer is called first.
	 */
	private static SCLogConsumer _scLogConsumer = null;

	/**
	 * One IData per component code, holding the keys listener, oldCompLevel, facCodes and
	 * oldFacLevels, so registering a second listener for a code replaces the first.
	 */
	static Hashtable<String, IData> lvlChangeListenersCache = new Hashtable<String, IData>();

	
    /**
     * Initialize the issLogger.
     *
     */

    public static void init(JournalLogProducer logPro) {
	// With no handler, enableFacilities returns before installing filters and getLevel reports 0.
	init(logPro, null, null);
    }

     public static void init(JournalLogProducer logPro, JournalLogHandler logHandler, File configDir)  {
	 // Producer and handler are stored before initFacilities runs, because enableFacilities reads
	 // _logHandler and does nothing while it is null.
	 _logPro = logPro;
	 _logHandler = logHandler;
	 initFacilities();
	 // When the property is unset, getProperty yields null and any earlier date format is cleared.
	 setDateFormat(System.getProperty("watt.server.dateStampFmt"));
	 if (configDir != null) {
	     _configDir = configDir;
	 }
     }

	public static void setSCLogConsumer(SCLogConsumer logCon)  {
		// Call this before setSettings, since setSettings passes whatever consumer is stored at
		// that moment.
		_scLogConsumer = logCon;
	}

    /**
     * get the component string for the collection of facilities. This string
     * will be used with bundleingthe exception strings.
     *
     * @param facility
     *            first value is FAC_ constant defined in this class.
     * @return the string identifying the facilities collection helpful in
     *         bundling
     */
    public static String getComponentId(int facility) {
        // enableFacilities uses this id to group facility numbers so that each component gets one
        // product-id filter.
        return FacilityInfo.getComponentId(facility);
    }

    public static void log(int code, int facility, int severity, Object[] args) {
        // Before init there is no producer, so the message is dropped with no error.
        if (_logPro == null)
            return;
        // The bundle name and product id come from the facility's FacilityInfo. This method
        // applies no level check of its own and passes code and severity through unchanged.
        FacilityInfo f = FacilityInfo.lookup(facility);
        _logPro.logEntry(f.getBundleName(), f.getProductId(), facility, code, severity, null, args);
    }

	public static boolean isLogEnabled(int code, int facility, int severity) {
        // The code argument is not consulted; the answer depends only on product id, facility and
        // severity, exactly as in the two-argument overload.
        if (_logPro == null)
            return false;
        FacilityInfo f = FacilityInfo.lookup(facility);
        return _logPro.anyListeners(f.getProductId(), facility, severity);
    }

	 public static boolean isLogEnabled( int facility, int severity) {
        if (_logPro == null)
            return false;
        FacilityInfo f = FacilityInfo.lookup(facility);
        return _logPro.anyListeners(f.getProductId(), facility, severity);
    }

    public static void log(int code, int facility, int severity) {
        // The cast targets the array overload directly, so args reaches the producer as null
        // rather than as a one-element array holding null.
        log(code, facility, severity, (Object[]) null);
    }

    public static void log(int code, int facility, int severity, Object arg1) {
        // A null arg1 becomes the array {null}, not a null array.
        Object[] args = { arg1 };
        log(code, facility, severity, args);
    }

    public static void log(int code, int facility, int severity, Object arg1, Object arg2) {
        Object[] args = { arg1, arg2 };
        log(code, facility, severity, args);
    }

    public static void log(int code, int facility) {
        // Without a severity the default is ERROR, the same as logError.
        log(code, facility, ERROR, (Object[]) null);
    }

    public static void log(int code, int facility, Object[] args) {
        log(code, facility, ERROR, args);
    }

    /**
     * A call such as log(code, facility, 5) with an int literal binds to log(int,int,int) and
     * treats 5 as a severity; an Integer argument reaches this overload only if it is already an
     * object.
     */
    public static void log(int code, int facility, Object arg1) {
        Object[] args = { arg1 };
        log(code, facility, ERROR, args);
    }

    /**
     * Likewise log(code, facility, 3, "x") binds to the severity overload, giving severity 3, not
     * two arguments.
     */
    public static void log(int code, int facility, Object arg1, Object arg2) {
        Object[] args = { arg1, arg2 };
        log(code, facility, ERROR, args);
    }

    public static void logCritical(int code, int facility) {
        // The logCritical, logError, logWarning, logInfo and logDebug families differ only in the
        // fixed severity they pass on.
        log(code, facility, CRITICAL, (Object[]) null);
    }

    public static void logCritical(int code, int facility, Object[] args) {
        log(code, facility, CRITICAL, args);
    }

    public static void logCritical(int code, int facility, Object arg1) {
        Object[] args = { arg1 };
        log(code, facility, CRITICAL, args);
    }

    public static void logCritical(int code, int facility, Object arg1, Object arg2) {
        Object[] args = { arg1, arg2 };
        log(code, facility, CRITICAL, args);
    }

    public static void logError(int code, int facility) {
        log(code, facility, ERROR, (Object[]) null);
    }

    public static void logError(int code, int facility, Object[] args) {
        log(code, facility, ERROR, args);
    }

    public static void logError(int code, int facility, Object arg1) {
        Object[] args = { arg1 };
        log(code, facility, ERROR, args);
    }

    public static void logError(int code, int facility, Object arg1, Object arg2) {
        Object[] args = { arg1, arg2 };
        log(code, facility, ERROR, args);
    }

    public static void logWarning(int code, int facility) {
        log(code, facility, WARNING, (Object[]) null);
    }

    public static void logWarning(int code, int facility, Object[] args) {
        log(code, facility, WARNING, args);
    }

    public static void logWarning(int code, int facility, Object arg1) {
        Object[] args = { arg1 };
        log(code, facility, WARNING, args);
    }

    public static void logWarning(int code, int facility, Object arg1, Object arg2) {
        Object[] args = { arg1, arg2 };
        log(code, facility, WARNING, args);
    }

    public static void logInfo(int code, int facility) {
        log(code, facility, INFO, (Object[]) null);
    }

    public static void logInfo(int code, int facility, Object[] args) {
        log(code, facility, INFO, args);
    }

    public static void logInfo(int code, int facility, Object arg1) {
        Object[] args = { arg1 };
        log(code, facility, INFO, args);
    }

    public static void logInfo(int code, int facility, Object arg1, Object arg2) {
        Object[] args = { arg1, arg2 };
        log(code, facility, INFO, args);
    }

    public static void logDebug(int code, int facility) {
        log(code, facility, DEBUG, (Object[]) null);
    }

    public static void logDebug(int code, int facility, Object[] args) {
        log(code, facility, DEBUG, args);
    }

    public static void logDebug(int code, int facility, Object arg1) {
        Object[] args = { arg1 };
        log(code, facility, DEBUG, args);
    }

    public static void logDebug(int code, int facility, Object arg1, Object arg2) {
        Object[] args = { arg1, arg2 };
        log(code, facility, DEBUG, args);
    }

    public static void logDebugPlus(int code, int facility) {
        // Without a plus value the severity is VERBOSE1, that is DEBUG + 1.
        log(code, facility, VERBOSE1, (Object[]) null);
    }

    public static void logDebugPlus(int plus, int code, int facility) {
        // plus is added to DEBUG with no range check: 0 gives DEBUG (4), 10 gives VERBOSE10 (14),
        // and larger values pass through as severities beyond the defined constants.
        log(code, facility, DEBUG + plus, (Object[]) null);
    }

	 public static void logDebugPlus(int code, int facility, Object[] args ) {
	     log(code, facility, VERBOSE1, args);
	 }

	 public static void logDebugPlus(int plus, int code, int facility, Object[] args) {
	     log(code, facility, DEBUG + plus, args);
	 }
	 
    /**
     * logDebugPlus(2, 10, 5) with three int literals binds to the (plus, code, facility) overload,
     * not to this one with 5 as the argument.
     */
    public static void logDebugPlus( int code, int facility, Object arg1 ) {
        Object[] args = { arg1 };
        log(code, facility, VERBOSE1, args);
    }

    public static void logDebugPlus( int plus, int code, int facility, Object arg1 ) {
        Object[] args = { arg1 };
        log(code, facility, DEBUG+plus, args);
    }

    public static void logDebugPlus(int plus, int code, int facility, Object arg1, Object arg2) {
        Object[] args = { arg1, arg2 };
        log(code, facility, DEBUG+plus, args);
    }

    public static boolean isLogEnabledCritical( int code, int facility ) {
        // Each isLogEnabled variant pins the severity and delegates, so all answer false before
        // init.
        return isLogEnabled(code, facility, CRITICAL );
    }
    
	public static boolean isLogEnabledError( int code, int facility ) {
        return isLogEnabled(code, facility, ERROR );
    }

	public static boolean isLogEnabledWarning( int code, int facility ) {
        return isLogEnabled(code, facility, WARNING );
    }

	public static boolean isLogEnabledDebug( int code, int facility ) {
        return isLogEnabled(code, facility, DEBUG );
    }

	public static boolean isLogEnabledDebugPlus( int plus, int code, int facility ) {
        // Uses the same DEBUG + plus arithmetic as logDebugPlus, so matching plus values query the
        // severity that logDebugPlus would log at.
        return isLogEnabled(code, facility, DEBUG + plus );
    }

    public static int getLevel() {
		int ret;
		// With no handler the result is 0, which equals CRITICAL.
		if( _logHandler == null ) {
			ret = 0;
		} else {
			ret = _logHandler.getFilterLevel();
		}
		return ret;
    }

    //
    //----------------------------------------------------------------------
    // settings
    //
    public static void setSettings(Values in) {
	// Only an explicitly present key changes the format; when it is absent the current format
	// stays, unlike init, which clears it.
	String datefmt = (String) in.get("watt.server.dateStampFmt");
	if (datefmt != null) {
	    setDateFormat(datefmt);
	}

        // All other settings go to FacilityInfo together with the consumer, which may be null.
        FacilityInfo.setSettings(in, _scLogConsumer);
    }

    public static void getSettings(Values in, Values serverSettings, Locale locale) {
        // Only serverSettings and locale are used; the in argument is not read.
        FacilityInfo.getSettings(serverSettings, locale);
    }

   /**
    * enable all facilities
     */
    public static void enableAllFacilities() {
    	FacilityInfo.enableAllFacilities();
    }

  
 /**
     * Enables the given facility codes and installs product id filters for them.
     * A single code '999' enables all facilities; invalid or non-numeric codes are ignored.
     * The list is stored in watt.debug2.facList.
     */
    private static void enableFacilities(String[] saFacs) {
	// With no handler nothing happens: FacilityInfo enable state is untouched and
	// watt.debug2.facList is not rewritten.
	if (_logHandler == null) return;
	// Collects facility numbers per component id so one addFilterProductId call per component can
	// carry all of that component's facilities.
	Hashtable<String, Vector> h = new Hashtable<String, Vector>();
	// Exactly one token "999" means all facilities; a list such as "999 3" instead takes the
	// per-facility path, where 999 counts only if isValidCode accepts it.
	if (saFacs.length == 1 && saFacs[0].equals("999")) {
	    // all facilities enabled
	    FacilityInfo.enableAllFacilities();
	    removeISFilters();
	    addISFilters();
	    // This early return skips the watt.debug2.facList rewrite below.
	    return;
	} else {
	    // Everything is disabled first so that only the listed valid facilities end up enabled.
	    FacilityInfo.disableAllFacilities();
	    for (int i=0; i<saFacs.length; i++) {
		try {
		    // A non-numeric token such as "x" throws NumberFormatException and is skipped by the
		    // empty catch.
		    int fac = Integer.parseInt(saFacs[i]);
		    if (FacilityInfo.isValidCode(fac)) {
			FacilityInfo.enableFacility(fac);
			String compId = getComponentId(fac);
			Vector v = h.get(compId);
			if (v == null) {
			    v = new Vector<Integer>();
			    h.put(compId, v);
			}
			v.add(new Integer(fac));
		    }
		} catch (NumberFormatException nx) {
		}
	    }
	}
	// Earlier IS filters are removed before the new ones are added, so facilities from a previous
	// list do not stay active. For example, tokens 3 and 4 produce one filter for each component
	// id they map to, each carrying that component's facility numbers.
	removeISFilters();
	for (Enumeration<String> enumvar = h.keys(); enumvar.hasMoreElements();) {
	    String compId = enumvar.nextElement();
	    Vector v = h.get(compId);
	    int size = v.size();
	    int[] ia = new int[size];
	    for (int i=0; i<size; i++) {
		ia[i] = ((Integer) v.elementAt(i)).intValue();
	    }
	    _logHandler.addFilterProductId(compId, ia);
	}
	// The placeholder filter is added only for an empty token array; a list whose tokens are all
	// invalid, such as {"x"}, leaves no IS filter at all.
	if (saFacs.length == 0) {
	    addDummyISFilter();
	}

	// update watt.debug2.facList with current settings
	StringBuffer sb = new StringBuffer();
	// All original tokens are written back, invalid ones included, separated by spaces with a
	// trailing space: {"3","x"} is stored as "3 x ".
	for (int i=0; i<saFacs.length; i++) {
		sb.append(saFacs[i]);
		sb.append(" ");
	}
	Config.setProperty("watt.debug2.facList", sb.toString());
    }

    private static void addISFilters() {
        // A null product-id list adds nothing; otherwise each IS product id gets a filter with no
        // facility array.
        ArrayList prodIDs = new FacilityInfo().getISProductIDs();
        if (prodIDs != null) {
            for (Iterator i = prodIDs.iterator(); i.hasNext(); ) {
                _logHandler.addFilterProductId((String)i.next());
            }
        }
    }

    private static void removeISFilters() {
        ArrayList prodIDs = new FacilityInfo().getISProductIDs();
	// Only filters whose product id is in the IS list are removed; filters for other product ids
	// stay installed.
	Hashtable h = _logHandler.getFilterProductIds();
	if (h != null) {
	    for (Enumeration en=h.keys(); en.hasMoreElements(); ) {
		String s = (String) en.nextElement();
		if (prodIDs.contains(s)) {
		    _logHandler.removeFilterProductId(s);
		}
	    }
	}
    }

    private static void removeAllFilters() {
	// Unlike removeISFilters, this drops every product-id filter whatever its product id.
	Hashtable h = _logHandler.getFilterProductIds();
	if (h != null) {
	    for (Enumeration en=h.keys(); en.hasMoreElements(); ) {
		String s = (String) en.nextElement();
		_logHandler.removeFilterProductId(s);
	    }
	}
    }

    // placeholder IS product id filter, used when no facility is enabled
    private static void addDummyISFilter() {
	// The array holds 0 (CRITICAL) in the position where enableFacilities passes facility numbers.
	_logHandler.addFilterProductId("ISS", new int[] { CRITICAL });
    }

    public static void setLevel(int level) {
	// With no handler, neither the filter level nor _level changes.
	if (_logHandler == null) return;
	_logHandler.setFilterLevel(level);
	_level = Integer.toString(level);
    }


	// translates a numeric level or a log4j level name into an IS level code
	public static int getLogLevel(String optDebug) {
		int level;
		try {
			// A numeric string is returned as is with no range check, so "7" gives 7.
			level = Integer.parseInt(optDebug);
		} catch (NumberFormatException nx) {
			// Integer.parseInt(null) also throws NumberFormatException, so null and "" reach
			// validateLogLevel and become "INFO". A name such as "warning" becomes "WARN".
			optDebug = validateLogLevel(optDebug);
			if (optDebug == null) {
				// An unknown name such as "loud" falls back to the watt.debug.level property,
				// itself validated, and then to "INFO" if that is unknown too.
				optDebug = System.getProperty("watt.debug.level", Level.INFO.toString());
				optDebug = validateLogLevel(optDebug);
				if (optDebug == null) optDebug = "INFO";
			}
			Level lvl = Level.toLevel(optDebug);
			// log4j turns the validated name into a Level, and LevelTranslator maps it to the IS
			// level code.
			level = LevelTranslator.findISLevelCode(lvl);
		} 

		return level;
	}

        private static void initFacilities() {
	    Vector<String> v = new Vector<String>();
	    // Facility descriptions are initialised before enableFacilities enables facilities in
	    // FacilityInfo.
	    FacilityInfo.initFacilityDescriptions();
	    String facs = System.getProperty("watt.debug2.facList", "");
	    // Tokens are split on commas and spaces, so "3, 4 17" gives {"3","4","17"}, and an empty
	    // property gives an empty array, which leads to the placeholder filter.
	    for (StringTokenizer st=new StringTokenizer(facs, ", ");
	      st.hasMoreElements(); ) {
		String tok = (String) st.nextElement();
		v.add(tok);
	    }
	    String[] sa = new String[v.size()];
	    for (int i=0; i<sa.length; i++) {
		sa[i] = v.elementAt(i);
	    }
	    enableFacilities(sa);
	    if (_logHandler != null) {
		// _level is synced to the filter level the handler holds after facilities are set up.
		_level = Integer.toString(_logHandler.getFilterLevel());
	    }


	}

	private static void setDateFormat(String sdf) {
        if (sdf == null) {
            _dateFormat = null;
        } else {
            // SimpleDateFormat throws IllegalArgumentException for a malformed pattern, and it
            // propagates out of init or setSettings.
            _dateFormat = new SimpleDateFormat(sdf);
        }
	}

	public static DateFormat getDateFormat() {
	    return _dateFormat;
	}

	/**
	 * Return a string resource from a specified resource bundle.
	 *
	 * @param bundle The resource bundle (e.g. com.wm.util.resources.ISRBLabels)
	 * @param facility The facility [FAC_], first part of the key
	 * @param code The message code (e.g. 11 for message 11)
	 * @param params An array of Objects which will replace {0}, {1}, etc
	 * @return A string of the resource in the requested locale, or the key if it cannot be found
	 */

	public static String getString(ResourceBundle bundle, int facility, int code, Object[] params) {
		StringBuffer key = new StringBuffer();
		// The key is facility, a dot, then code: facility 26 with code 11 gives "26.11".
		key.append(facility).append('.').append(code);

		return getString(bundle, key.toString(), params);
	}

	/**
	 * Return a string resource from a specified resource bundle.
	 *
	 * @param bundle The resource bundle (e.g. com.wm.util.resources.ISRBLabels)
	 * @param key The key to index into the properties file
	 * @param params An array of Objects which will replace {0}, {1}, etc
	 * @return A string of the resource in the requested locale, or the key if it cannot be found
	 */

	public static String getString(ResourceBundle bundle, String key, Object[] params) {
        
		try 
		{
			// A null bundle yields the key itself.
			if (bundle == null) return key;

			String msg = null;
			try 
			{
				msg = bundle.getString(key);
			} 
			catch (MissingResourceException mre) 
			{
				return key;
			}

			if (msg == null) 
			{
				return key;
			}

			// Without params the raw text comes back, so placeholders like {0} and single quotes
			// stay untouched; with params, MessageFormat quoting rules apply.
			if (params == null) return msg;

		MessageFormat mf = new MessageFormat(msg);
		mf.applyPattern(msg);
		// For example the pattern "File {0} missing" with params {"a.txt"} gives "File a.txt
		// missing".
		return mf.format(params).toString();
		}
		
		catch (Exception e)
		{
				// Any other failure, such as a malformed pattern or a non-string resource value
				// raising ClassCastException, also yields the key.
				return key;
		}
	
	}
	/**
	 * register a component code
	 *
	 * This method registers an application component.
	 *
	 * @param componentCode, component string, for example "apbml".
	 * @return 1 if registered ok; 0 if already registered.
	 */
	public static int registerComponent(String componentCode, String componentDescription)
	{
		// The table is created lazily. A duplicate code returns 0 and keeps the first description,
		// and a null code makes Hashtable throw NullPointerException.
		if (components == null)
			components  = new Hashtable();

		if (components.get(componentCode) == null)
		{
			components.put(componentCode, componentDescription);
			return 1;
		}
		else
			return 0;
	}

	/**
	 * Registers a component together with its exception bundle.
	 *
	 * @param facilitiesBundle Fully qualified name of the exception bundle being registered.
	 * @return 1 if the bundle was registered; 0 if a bundle was already registered for the component.
	 */
	public static int registerComponent(String componentCode, String componentDescription, String facilitiesBundle)
	{
		if (components == null)
			components  = new Hashtable();

		// The description is stored only if absent, but the return value reflects the bundle
		// alone, so a component first registered through the two-argument overload still gets its
		// bundle here and returns 1.
		if (components.get(componentCode) == null)
		{
			components.put(componentCode, componentDescription);
		}

		if (comp_bundles == null)
			comp_bundles = new Hashtable();

		if (comp_bundles.get(componentCode) == null)
		{
			// Hashtable rejects null values, so a null facilitiesBundle throws
			// NullPointerException here.
			comp_bundles.put(componentCode, facilitiesBundle);
			return 1;
		}
		else
			return 0;
	}

	public static void registerLevelChangeListener(String componentCode, ILogLevelChangeListener lsnr, boolean notifyNow)
	throws IllegalArgumentException
	{

		// If getStringFromBundle cannot load the text, the exception carries a null message.
		if (componentCode == null)
		{
			//for getting error message from resource file which is little overhead. It will be loaded only for invalid/null component codes
			throw new IllegalArgumentException(getStringFromBundle(UtilExceptionBundle.LVLCHNG_COMP_CODE_NULL));
		}

		if (lsnr == null)
		{
			throw new IllegalArgumentException(getStringFromBundle(UtilExceptionBundle.LVLCHNG_LISTENER_NULL));
		}

		// SERVER is accepted for instance level listeners
		if ( (components != null && components.get(componentCode) != null)  || ("SERVER".equalsIgnoreCase(componentCode)) )
		{
			IData data = IDataFactory.create(4);
			ValuesEmulator.put(data, "listener", lsnr);
			// Current levels are read before the cache entry is stored, so if
			// populateNotifyCurrentLevels throws, for example because the code is absent from the
			// FacilityInfo settings, nothing is cached. This applies to "SERVER" as well.
			populateNotifyCurrentLevels(componentCode, data, notifyNow, lsnr);
			// A later registration for the same code replaces this entry.
			lvlChangeListenersCache.put(componentCode, data);
		}
		else
		{
			throw new IllegalArgumentException(getStringFromBundle(UtilExceptionBundle.LVLCHNG_COMP_CODE_INVALID));
		}
	}


	public static int getISLevel(String levelString)
	{
		// Null or empty input gives -1, a value outside the IS codes that getLogLevel can produce.
		if (levelString == null || levelString.length() == 0)
			return -1;
        String inLevel = levelString;
        // log4j knows WARN, not WARNING
        if("Warning".equalsIgnoreCase(levelString))
        	inLevel = "Warn";
		// log4j's Level.toLevel falls back to DEBUG for names it does not recognise, so a name
		// like "loud" maps to the IS code for DEBUG.
		return LevelTranslator.findISLevelCode(Level.toLevel(inLevel));
	}

	public static void populateNotifyCurrentLevels(String compCode, IData data, boolean notifyNow, ILogLevelChangeListener listener)
	{

		// A fresh snapshot of all settings is built in the default locale on each call; nothing is
		// reused between registrations.
		Values currentData = new Values();
		// populate all the current settings
		FacilityInfo.getSettings(currentData, Locale.getDefault());

		Values[] allComps = (Values[]) currentData.get("Components");

		// find the data of the requested component
		Values componentData = null;
		// Component codes are compared ignoring case, and the first match wins.
		for (int i = 0; i < allComps.length; i++)
		{
			if (compCode.equalsIgnoreCase((String) allComps[i].get("CompCode")))
			{
				componentData = allComps[i];
				break;
			}
		}

		if (componentData == null)
		{
			// No matching component means an IllegalArgumentException, even when the caller
			// already accepted the code.
			throw new IllegalArgumentException(getStringFromBundle(UtilExceptionBundle.LVLCHNG_COMP_CODE_INVALID));
		}

		String compLevel = (String) componentData.get("Threshold");
		Values[] faclist = (Values[]) componentData.get("Facs");
		// facs and levels are parallel arrays: index i holds the same facility's code and
		// threshold.
		String[] facs = new String[faclist.length];
		String[] levels = new String[faclist.length];
		Values v = null;
		for (int i = 0; i < faclist.length; i++)
		{
			v = faclist[i];
			facs[i] = (String) v.get("FacCode");
			levels[i] = (String) v.get("Threshold");
		}

		// These keys record the thresholds in effect at registration time in the cached IData.
		ValuesEmulator.put(data, "oldCompLevel", compLevel);
		ValuesEmulator.put(data, "facCodes", facs);
		ValuesEmulator.put(data, "oldFacLevels", levels);

		//notify the level change to the listener immediately if notifyNow is true
		if (notifyNow)
		{
			int[] facs1 = new int[facs.length];
			for (int i = 0; i < facs1.length; i++)
				facs1[i] = Integer.parseInt(facs[i]);

			// The same arrays and threshold are passed as both the old and the new values, so the
			// first notification reports the current levels with no difference between them.
			listener.logLevelChanged(facs1, levels, levels, compLevel, compLevel);
		}
	}

	protected static Hashtable<String, IData> getLevelChangeListeners()
	{
		// This is the live table, not a copy, so changes through it alter registrations directly.
		return lvlChangeListenersCache;
	}

	public static void unRegisterLevelChangeListener(String componentCode)
	{
		// An unknown code throws IllegalArgumentException, and a null code makes Hashtable throw
		// NullPointerException.
		if (lvlChangeListenersCache.get(componentCode) == null)
		{
			throw new IllegalArgumentException(getStringFromBundle(UtilExceptionBundle.LVLCHNG_COMP_CODE_INVALID));
		}
		else
		{
			lvlChangeListenersCache.remove(componentCode);
		}
	}

	protected static String getStringFromBundle(String key)
	{
		try
		{
			// The bundle is looked up on each call, and any failure, such as a missing bundle or
			// key, returns null instead of throwing.
			ResourceBundle bundle = ResourceBundle.getBundle("com.wm.util.resources.UtilExceptionBundle");
			return bundle.getString(key);
		}
		catch (Exception e)
		{
			return null;
		}
	}


	/**
	 * register a facility. The facility must be part
	 * of a component code which is equivalent to a product code or an application for all practical purposes.
	 *
	 * @param componentCode, component string, for example "apbml".
	 * @param facCode partial msg code, for example, ie "1000".
	 * @param facDescription description of the facility
	 * @return 1 if registered ok; 0 if the component is not registered.
	 */
	public static int registerFacility(String componentCode, String facCode, String facDescription)
	{
		// The component must already be in components; otherwise 0 is returned and nothing is
		// stored. The same facCode registered twice keeps the later description.
		if (components != null && components.get(componentCode) != null)
		{
			if (comp_facs == null)
			{
				comp_facs = new Hashtable();
			}

			Hashtable facs = comp_facs.get(componentCode);
			if (facs == null)
			{
				facs = new Hashtable();
				facs.put(facCode, facDescription);
				comp_facs.put(componentCode, facs);
			}
			else
			{
				facs.put(facCode, facDescription);
				comp_facs.put(componentCode, facs);
			}
			return 1;
		}
		else
		{
			//The component must be registered before registering facilities. If a component with the specified component
			//code does not exist, we will not register the facility
			return 0;
		}
	}

	public static Hashtable getComponents()
	{
		// These getters return the live tables, which are null until the first matching
		// registration.
		return components;
	}

	/**
	 * Method getComponentFacilities.
	 * @return Hashtable
	 */
	public static Hashtable getComponentFacilities()
	{
		return comp_facs;
	}
	public static Hashtable getComponentBundles()
	{
		return comp_bundles;
	}

	/**
	 * This method validates an IS Log4j level to return
	 * a valid level. 
	 * 
	 * @param logLevel string name for Log4j level
	 * @return the upper-case level if valid; WARN for WARNING; INFO if null or empty; otherwise null
	 *
	 */
	static String validateLogLevel(String logLevel) {
		// If watt.debug.level has not been set, use the default INFO.
		if (logLevel == null || logLevel.length() == 0)
			return DEFAULT_LOGLEVEL;
		else {
			// Matching ignores case: "Trace" gives "TRACE", "warning" gives "WARN", and "verbose"
			// gives null.
			logLevel = logLevel.toUpperCase();
			if (logLevel.equals("OFF") ||logLevel.equals("FATAL") ||
			  logLevel.equals("ERROR") ||logLevel.equals("WARN") || 
			  logLevel.equals("INFO") || logLevel.equals("DEBUG") ||
			  logLevel.equals("TRACE"))
				return logLevel;
			else if (logLevel.equals("WARNING"))
				return "WARN";
			else 
				return null;
		}
	}
}
