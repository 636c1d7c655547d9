/*
 * Writes numbered, formatted log lines for coded messages to the console, a file or a shared
 * server stream, filtered by a severity level and by a per-facility enable bitmask. A dictionary
 * file, or a MsgResources set, fills two maps keyed by facility number: one holds each facility's
 * name and description, the other holds a table from message code to severity and message pattern.
 * A log call checks the level and the facility bit, looks up the pattern and fills in its
 * arguments, then hands the text to WriteLog, which wraps it in the output pattern with code,
 * facility name, severity letter, hex message number, date stamp, group and component. Open log
 * files are kept in a class-wide table so rotate can close, rename or move, and reopen all of
 * them, and ArchiveJob runs rotate on a Cron schedule. Every constructor calls initMembers before
 * Init, because Init fills the maps, formats and bitset that initMembers creates.
 */
package com.wm.util;

import com.wm.util.sort.QuickSort;
import com.wm.util.xform.DateTimeDT;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

//--- <:IS-END-IMPORTS:>

//--- <:IS-START-SHARED:>

/**
    The Trace service logs runtime messages specific to custom code that
    originate from within the IS Runtime Server.
*/
public class Trace
{

    /**
     * <b>VERBOSE6 (10)</b><br> Logging severity level that is
     * intended for all statements and IS trace context.
     */
    public static final int VERBOSE6      = 10;
    
    /**
     * <b>VERBOSE5 (9)</b><br> Logging severity level that is
     * intended for all statements and IS context but no entry functions.
     */
    public static final int VERBOSE5      = 9;
    
    /**
     * <b>VERBOSE4 (8)</b><br> Logging severity level that is
     * intended for all statements and IS context for exit functions.
     */
    public static final int VERBOSE4      = 8;
    
    /**
     * <b>VERBOSE3 (7)</b><br> Logging severity level that is
     * intended for all statements but no IS trace context.
     */
    public static final int VERBOSE3      = 7;
    
    /**
     * <b>VERBOSE2 (6)</b><br> Logging severity level that is
     * intended for most non-performance impacting statements.
     */
    public static final int VERBOSE2      = 6;
    
    /** <b>VERBOSE (5)</b><br> All Important program flow statements which 
     * do not contain arguments or returned values */
    public static final int VERBOSE       = 5;
    
    /** <b>DEBUG (4)</b><br> All Program state and flow of control 
     * statements including key argument and return values
     */
    public static final int DEBUG         = 4;
    
    /** <b>WARNING (3)</b><br> Statements for abnormal and unexpected 
     * conditions with which the server can recover.<p>
     * Use for exceptions that are <b>NOT</b> application-generated.
     */
    public static final int WARNING       = 3;
    
    /** <b>ERROR (2) </b><br> Statements for unrecoverable errors and  
     * exceptions that cause a service to halt.
     * Use for application generated exceptions.
     */
    public static final int ERROR         = 2;
    
    /** <b>CRITICAL (1) </b><br> Statements for unrecoverable errors 
     * that cause the server to halt.<p>
     * The server cannot continue if any component
     * issues a statement at this level.
     */
    public static final int CRITICAL      = 1;
    
    /** <b>OFF (0)</b><br> Turn off logging level is an option that disables
     * logging
     */
    public static final int OFF           = 0;
    

    /** <b>ALL</b> option for use with <i>debug.Trace</i> methods. */
    public static final int ALL           = 1;
    

    /*-----------------------------------------------------------------------*
     * LOG ENABLE RESULTS
     *-----------------------------------------------------------------------*/

    /** Logging enabled successfully */
    public static final int             LOG_ENABLED             = 0;

    /** Logging disabled due to developer state */
    public static final int             LOG_DISABLED_FAC        = 1;

    /** Logging disabled because of log level */
    public static final int             LOG_DISABLED_LEV        = 2;

    /**
     * Minimum column width of the decimal number built by num(); for example message 42 gives "42)
     * " followed by three blanks, so the text after it lines up.
     */
    static final int          numWidth           = 5;
    static final int          padWidth           = 22;

    /**
     * hexNum pads the hex message number on the left with these zeros to six digits, so message
     * 255 is shown as "0000FF".
     */
    static final String       zeros              = "000000";
    /**
     * pad and num take prefixes of this run of blanks, so the padding they add can be at most its
     * length; asking for more makes substring throw.
     */
    static final String       space              = "                       ";
    /**
     * Facility text used when none is given, and the padding source for the function tag in
     * log(int, String, String), whose tag is therefore always six characters.
     */
    static final String       dash               = "------";

    /**
     * When this instance writes to the shared server stream and Debug2 is enabled, WriteLog
     * left-pads facility names shorter than this with dashes, so "AB" becomes "--AB".
     */
    static final int          facLength          = 4;
    
    /**
     * print(int, String) appends this after every line; print(String) does not.
     */
    static String             sep                = System.getProperty("line.separator");
    

    /**
     * getDateStamp falls back to this pattern when gDateFormat is null or formatting with it
     * fails, and Init uses it when watt.server.dateStampFmt is unset.
     */
    public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";
	/**
	 * Output pattern over WriteLog's eight arguments: {0} code, {1} facility name, {2} severity
	 * letter, {3} message, {4} hex message number, {5} date stamp, {6} group, {7} component; code
	 * 12 in facility SRV with text "started" and message number 10 gives "00000A
	 * [B2BUNKW.SRV.0012] started".
	 */
	public static String DEFAULT_LOG_FORMAT = "{4}  [{6}{7}.{1}.{0,number,0000}] {3}";

    /**
     * With this code the main log method skips the dictionary and writes Args[0] as the text; the
     * free-text log methods and dateMark also stamp their lines with it.
     */
    public static final int   LOG_MSG             = 9999;
    
    /**
     * Like LOG_MSG, but the main log method puts "Exception => " in front of Args[0]; the
     * Throwable overloads pass it with the exception's message.
     */
    public static final int   LOG_EXCEPTION       = 9998;

    /** Same as <i>LOG_MSG</i>. */
    public static final int   DEBUG_MSG           = LOG_MSG;
    /** Same as <i>LOG_EXCEPTION</i>. */
    public static final int   EXCEPTION_MSG       = LOG_EXCEPTION;

    /** <b>CLEAR_ALL_FACILITIES (1000)</b><br> Facility that disables 
     * logging for all facilities.
     */
    public static final int   CLEAR_ALL_FACILITIES = 1000;
    
    /** <b>SET_ALL_FACILITIES (999)</b><br> Facility that enables 
     * logging for all facilities.
     */
    public static final int   SET_ALL_FACILITIES  = 999;
    
    /**
     * <b>FAC_ENABLED</b><br> Internal Facility mask - that enables log
     * messages from all facilities specically for a very unlikely
     * scenario marked for logging.
     */
    public static final int   FAC_ENABLED         = 998;
    

    /*-----------------------------------------------------------------------*
     * CONSTANTS
     *-----------------------------------------------------------------------*/

    protected static final           String    DEFAULT_GROUP      = "B2B";
    /**
     * WriteLog puts these in place of a null group or component, and the five-argument WriteLog
     * always passes both.
     */
    protected static final           String    DEFAULT_COMPONENT  = "UNKW";

    /**
     * States of the line parser in ReadLogStringMap: a facility header returns SECTION_LOG_STR so
     * the following lines are read as code entries, the output marker selects the output-format
     * state, and SECTION_IGNORE skips lines until the next marker.
     */
    protected static final int        SECTION_FACILITY_STR = 1;
    protected static final int        SECTION_OUTPUT_FORMAT_STR = 2;
    protected static final int        SECTION_LOG_STR      = 3;
    protected static final int        SECTION_IGNORE       = 4;

    /**
     * Config keys that initMembers reads for the output pattern; the second is read only when the
     * first is absent, and the built-in pattern only when both are absent.
     */
    protected static       String     LOG_FORMAT           = "watt.server.serverLogFmt";
    protected static 	   String		LOG_FORMAT_DEPR		 = "watt.server.logFormat";

    /** SEVERITY strings as displayed in the WatTrace Output Format */
    protected static final String     SEVERITY_STRING []      =   {  /*0*/   "OFF ",
                                                                     /*1*/   "CRIT",
                                                                     /*2*/   "ERR ",
                                                                     /*3*/   "WARN",
                                                                     /*4*/   "DEBG",
                                                                     /*5*/   "VERB"
                                                                     };


    /*-----------------------------------------------------------------------*
     * MEMBERS
     *-----------------------------------------------------------------------*/


    /** Message Format for formatting the final log line */
    protected MessageFormat     gMsgFmt;

    /** Msg when SERVICE passes an undefined error code  */
    protected MessageFormat     gDefMsgFmt;

    /** Format for filling the arguments into a log string */
    protected MessageFormat     gArgMsgFmt;

    /** Open log files mapped to the Trace instance writing them */
    private static Hashtable    gOpenedFiles = new Hashtable();

    /**
     * Message resources; registerBundle forwards to it, and Init replaces it with one built from
     * gResPath and takes both maps from it when no dictionary file is given.
     */
    protected MsgResources      gMsgRes ;

    /**
     * Path handed to MsgResources by Init when no dictionary file is given; it is null for the
     * no-argument constructor.
     */
    protected String gResPath = null;
    
    // To access B2B Facility descriptions
    protected ResourceBundle gFacBundle = ResourceBundle.getBundle("com.wm.util.resources.FacilitiesBundle");    

    /**
     * Facility number to a Hashtable from message code to LogStringInfo (severity and pattern);
     * the main log method and isLogEnabledForCode look codes up here.
     */
    protected Map  gLogStringMap;
    /**
     * Facility number to FacilityInfo (name, description and optional group and component), filled
     * by facility headers, addFacility or MsgResources.
     */
    protected Map  gFacilityMap;
    /**
     * Bit i set means facility i is enabled; created with room for at least 128 bits, and its
     * size() bounds the loops in getFacility and setFacility and the range checks of addFacility
     * and addErrorCode.
     */
    protected BitSet            gLogFacility;

    /**
     * Text of the output pattern; gMsgFmt holds its compiled form. setLogOutputFormat updates
     * both, ReadLogStringMap changes only this text, and the server-stream setters change only
     * gMsgFmt.
     */
    protected String            gLogOutputFormat;

    /**
     * Dictionary line markers set in Init: a first token that starts with gCommentLine ("#" by
     * default) skips the line, gOutputLine ("%") sets the output pattern, and gFormatLine ("$")
     * opens a facility header.
     */
    protected String            gCommentLine;
    
    /**
     * Date pattern handed to DateTimeDT by getDateStamp, read from watt.server.dateStampFmt in
     * Init.
     */
    protected String            gDateFormat;
    
    protected String            gOutputLine;

    protected String            gFormatLine;

    /**
     * Init reads this from watt.debug2.maxlogsize with default 5000000, and gCheckFullRate from
     * watt.debug2.checkfullrate with default 8.
     */
    protected long              gMaxLogSize ;

    protected int               gCheckFullRate ;

    protected boolean           gWriteMsgOnly ;

    /**
     * Dictionary path Init settles on after trying the locale file and the English file.
     */
    protected String            gLogStringFileName;

    /**
     * False while a constructor runs and set true only as Init's last step, so it stays false when
     * Init throws, because the constructors swallow those exceptions.
     */
    protected boolean           gEnabled ;
    
    /**
     * setLogFile sets this to true when the file it opens did not exist beforehand.
     */
    protected boolean           gOutFileCreated ;

    protected boolean gLogToConsole = false;
    /**
     * Facility whose code entries the dictionary parser is filling; ProcessFacilityLine sets it
     * from a valid header and resets it to 0 when a header cannot be parsed.
     */
    protected int gCurrentFac = 0;
    
    /**
     * Severity threshold: a message whose severity number is greater than this is dropped, so
     * level 4 passes severities 1 to 4 and level 0 passes only 0 or below.
     */
    public int level;

    /**
     * Path of the open log file, or null while writing to a console stream.
     */
    protected String      logFile;
    /**
     * Current output stream; it starts as System.out and is replaced through setLogStream.
     */
    protected OutputStream log;
    /**
     * Count of lines written through this instance's own stream; it is shown in hex in every line,
     * and rotate sets it back to 0.
     */
    protected int         msgnum;
    /**
     * Non-null once scheduleLogRotate has created the scheduler, which makes later calls return at
     * once.
     */
    protected Cron		gArchiveScheduler;
    /**
     * Chooses the built-in output pattern in initMembers when neither output-format key is
     * configured.
     */
    protected boolean gI18NLogging = true;
    
    /**
     * True only while setLogFile holds a file stream open.
     */
    protected boolean logToFile = false;
    /**
     * Default group and component for WriteLog; a facility's own FacilityInfo values take
     * precedence in the main log method.
     */
    protected String gProdGroup = null;
    protected String gProdComponent = null;

    //--- <:IS-END-SHARED:>

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: Trace
    // ---------------------------------------------------------------------------------
    public Trace (String resPath)
    {
       //--- <:IS-START-TRUE-Constructor:>

		gResPath = resPath;
		
		// Any of the caught exceptions still leaves a constructed instance, but with gEnabled
		// false and whatever fields were set before the failure.
		try 
		{
			gEnabled = false;
			// Must come first: Init reads and fills the maps, bitset and formats that initMembers
			// creates.
			initMembers ();
			// The no-argument Init reads system properties and, having no dictionary file, loads
			// messages through MsgResources built from gResPath.
			Init();
		}
		catch (NegativeArraySizeException e) {}
		catch (IllegalArgumentException e) {}
		catch (FileNotFoundException e) {}
		catch (IOException e) {}       
        
       //--- <:IS-END-TRUE-Constructor:>
    }

    // ---------------------------------------------------------------------------------
    // Method: Trace
    // ---------------------------------------------------------------------------------
    protected Trace ()
    {
       //--- <:IS-START-SHARED-Constructor:>

        this (null);
        
       //--- <:IS-END-SHARED-Constructor:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: Trace
    // ---------------------------------------------------------------------------------
    public Trace (String dictionaryFile, String outputFile, Properties props)
    {
       //--- <:IS-START-TRUE-Constructor:>
        
      	try {
			gEnabled = false;
			initMembers   ();
			// With a dictionary file, Init parses it into the maps; with an output file, it opens
			// that file for appending and writes a date mark.
			Init (dictionaryFile, outputFile, props);
		}
		catch (NegativeArraySizeException e) {}
		catch (IllegalArgumentException e) {}
		catch (FileNotFoundException e) {}
		catch (IOException e) {}        
        
       //--- <:IS-END-TRUE-Constructor:>
    }


    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: Trace
    // ---------------------------------------------------------------------------------
    public Trace (String dictionaryFile, String outputFile)
    {
       //--- <:IS-START-TRUE-Constructor:>
        
       this (dictionaryFile, outputFile, null);
        
       //--- <:IS-END-TRUE-Constructor:>
    }


    /*-----------------------------------------------------------------------*
     * MEMBERS used by the Output and Logging Logic
     *-----------------------------------------------------------------------*/
    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: initMembers
    // ---------------------------------------------------------------------------------
    private final void initMembers ()
    throws  NegativeArraySizeException, IllegalArgumentException
    {
       //--- <:IS-START-PRIVATE-initMembers:>
		if (Config.getProperty("true","watt.server.I18NLogging").equalsIgnoreCase ("false"))
		{
			// Only the text "false", in any case, turns I18N logging off; this changes the
			// built-in output pattern chosen below.
			gI18NLogging = false;
		}

        gArchiveScheduler = null;
        // Default threshold: only CRITICAL and ERROR messages pass until setLevel raises it.
        level = ERROR;

        logFile = null;

        // Output starts on standard out until setLogFile or setLogStream replaces it.
        log = System.out;

        msgnum = 0;

        gMsgRes = new MsgResources();

        // At least 128 facility bits, all clear until Init calls setFacility.
        gLogFacility = new BitSet (128);

        // Small tables that ReadLogStringMap or addFacility fill later; Init replaces both with
        // the MsgResources maps when there is no dictionary file.
        gLogStringMap = new Hashtable (3,0.8f);                                   // get the strings corresponding to each facility

        gFacilityMap =  new Hashtable (3,0.8f);

        // watt.server.serverLogFmt wins over the older watt.server.logFormat.
        if (Config.getProperty(LOG_FORMAT) != null)
        {
          gLogOutputFormat = Config.getProperty(LOG_FORMAT);
        }   
        else if (Config.getProperty(LOG_FORMAT_DEPR) != null)
	  	{
	  		gLogOutputFormat = Config.getProperty(LOG_FORMAT_DEPR);	
	  	}  
        else
        {
        	if (true == gI18NLogging)
        	{
          		gLogOutputFormat = DEFAULT_LOG_FORMAT;		
        	}
        	else
        	{
        		// Pattern without group and component: hex number, facility, four-digit code,
        		// severity letter, message; code 12 in SRV at ERROR with number 10 gives "00000A
        		// SRV0012E  failed" after WriteLog trims the leading blank.
        		gLogOutputFormat = " {4}  {1}{0,number,0000}{2}  {3}";
        	}
        }

        gWriteMsgOnly = false;

        gOutFileCreated = false ;

        // A pattern MessageFormat rejects throws IllegalArgumentException here, which the
        // constructors swallow, leaving gEnabled false.
        gMsgFmt = new MessageFormat (gLogOutputFormat);

        // Placeholder patterns; log and WriteDefaultLog apply a real pattern under a lock before
        // each use.
        gArgMsgFmt = new MessageFormat ("%0");

        gDefMsgFmt = new MessageFormat ("%0");       
        
       //--- <:IS-END-PRIVATE-initMembers:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: rotate
    // ---------------------------------------------------------------------------------
    public void rotate (Object dest)
    {
       //--- <:IS-START-TRUE-rotate:>
       Trace tr;
		// Acts on every file in the class-wide table, not just this instance's; holding the table
		// lock keeps setLogFile and finalize from changing the table during the walk.
		try 
		{		
 			synchronized(gOpenedFiles){
				for (Enumeration enumFiles = gOpenedFiles.elements(); enumFiles.hasMoreElements();)
				{
					tr = (Trace)enumFiles.nextElement();
					synchronized (tr){
						String fileName = null;
						// Console streams are skipped; only file-backed instances are closed,
						// renamed and reopened.
						if(tr.getLogStream() != System.out &&
							tr.getLogStream() != System.err){
							tr.getLogStream().close();
							File current = new File(tr.getLogFile());
							fileName = current.getName();
							// File.getName already drops the directory; the two loops below keep
							// only the text after the last "/" and then after the last "\\".
							if(fileName.indexOf("/") > -1){
								StringTokenizer st = new StringTokenizer(current.getName(), "/");
								while(st.hasMoreElements())
									fileName = st.nextToken();
							}
							if(fileName.indexOf("\\") > -1){
								StringTokenizer st = new StringTokenizer(current.getName(), "\\");
								while(st.hasMoreElements())
									fileName = st.nextToken();
							}
							if(fileName != null){
								// A File destination is a directory, and the log is moved into it
								// under the same name; ArchiveJob's move strategy passes such a
								// directory.
								if(dest instanceof File){
									current.renameTo(new File((File)dest, fileName));
								}else{
									// Any other destination is a tag placed before the extension
									// in the same directory: with tag abc, server.log becomes
									// server.abc.log, while trace becomes trace.abc and .log
									// becomes .log.abc because a dot at index 0 does not count as
									// an extension.
									String cpath = current.getCanonicalPath();
									int inx = cpath.lastIndexOf(File.separator);
									String ppath = cpath.substring(0,inx);
									inx = fileName.lastIndexOf(".");
									if(inx > 0) {
										String nam = fileName.substring(0,inx);
										String ext = fileName.substring(inx + 1);
										
										current.renameTo(new File(new File(ppath),nam+"."+dest+"."+ext));
									}else{
										current.renameTo(new File(new File(ppath),fileName+"."+dest));
									}
									
								}
								
							}
							msgnum = 0;
							// Reopening the same path creates a new file after a successful
							// rename, or appends to the old one when the rename failed; setLogFile
							// also registers the instance again and writes a date mark line.
							tr.setLogFile(tr.getLogFile());
						}
					}
				}
			}	
		}
		catch (Exception e) {}       
        
       //--- <:IS-END-TRUE-rotate:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: getOutFileCreated
    // ---------------------------------------------------------------------------------
    protected boolean getOutFileCreated ()
    {
       boolean
              retVal ;
       //--- <:IS-START-PROTECTED-getOutFileCreated:>

       retVal = gOutFileCreated;
        
       //--- <:IS-END-PROTECTED-getOutFileCreated:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setOutFileCreated
    // ---------------------------------------------------------------------------------
    protected void setOutFileCreated (boolean val)
    {
       //--- <:IS-START-PROTECTED-setOutFileCreated:>

      gOutFileCreated = val;
        
       //--- <:IS-END-PROTECTED-setOutFileCreated:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: getWriteMsgOnly
    // ---------------------------------------------------------------------------------
    public boolean getWriteMsgOnly ()
    {
       boolean
              retVal ;
       //--- <:IS-START-TRUE-getWriteMsgOnly:>
       
       retVal = gWriteMsgOnly;
        
       //--- <:IS-END-TRUE-getWriteMsgOnly:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setWriteMsgOnly
    // ---------------------------------------------------------------------------------
    public void setWriteMsgOnly (boolean val)
    {
       //--- <:IS-START-TRUE-setWriteMsgOnly:>

      gWriteMsgOnly = val;
        
       //--- <:IS-END-TRUE-setWriteMsgOnly:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setLogOutputFormat
    // ---------------------------------------------------------------------------------
    public void setLogOutputFormat (String outputFormat)
    {
       //--- <:IS-START-TRUE-setLogOutputFormat:>
       
		try 
		{
			synchronized (gLogOutputFormat)
			{

				// A null pattern is ignored; a pattern MessageFormat rejects is swallowed by the
				// catch after gLogOutputFormat has already taken the new text.
				if (outputFormat != null)
				{
					gLogOutputFormat = outputFormat;
				
					synchronized (gMsgFmt)
					{
						gMsgFmt.applyPattern (gLogOutputFormat);
					}
				}
			}
		} 
		catch (Exception e) {}
        
       //--- <:IS-END-TRUE-setLogOutputFormat:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: getLogOutputFormat
    // ---------------------------------------------------------------------------------
    public String getLogOutputFormat ()
    {
       String
              retVal ;
       //--- <:IS-START-TRUE-getLogOutputFormat:>

		synchronized (this.gLogOutputFormat)
		{
			retVal = this.gLogOutputFormat;
		}
        
       //--- <:IS-END-TRUE-getLogOutputFormat:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: getFacility
    // ---------------------------------------------------------------------------------
    private Values[] getFacility ()
    {
       Values
              retVal[] ;
       //--- <:IS-START-PRIVATE-getFacility:>

		try
		{
			// Takes the facility-map lock and then the bitset lock; any other code that takes both
			// must use this order.
			synchronized (gFacilityMap) 
			{
				synchronized (gLogFacility) 
				{
					List		facs = new List ();
					
					// Visits every facility number below the bitset size and makes one Values row
					// for each number that has a FacilityInfo with a non-null name.
					for (int i = 0 ; i < gLogFacility.size() ; i++)
					{
						// The int is boxed to Integer, which matches the Integer keys stored by
						// ProcessFacilityLine and addFacility.
						FacilityInfo			facinfo = (FacilityInfo) gFacilityMap.get(i);
					
						if (facinfo != null)
						{
							String facilityMsg = facinfo.facilityStr;
							String facilityDesc = facinfo.facilityDesc;
							
							if(facilityMsg != null)
							{
								Values			v = new Values();
							
			 					v.put ("Fac", facilityMsg);

			 					// The description comes from FacilityInfo when it is non-empty,
			 					// else from the facilities bundle keyed by the decimal facility
			 					// number, else "".
			 					if (facilityDesc != null && facilityDesc.length() != 0)
			 					{
									v.put ("FacDesc", facilityDesc);   	//B2B provides the facility description
			 					}
			 					else
			 					{
									String value;
									
									try
									{
										value = gFacBundle.getString(String.valueOf(i));
									}
									catch (MissingResourceException mre)
									{
										value = "";
									}
									v.put ("FacDesc", value);				// get the facility description from the resource bundle
			 					}
			 					v.put ("Value", Integer.valueOf (i));

								// Only enabled facilities get the "Selected" entry; disabled ones
								// lack the key.
								if (isFacilitySet (i))
									v.put ("Selected", Integer.valueOf (1));
							
								v.setSortKey ("Fac");
								facs.addElement(v);
							}
						}
					}
					
					retVal = new Values[facs.size()];
					
					facs.copyInto (retVal);
					
					// Rows are sorted by facility name, the sort key set on each row.
					QuickSort.sort (retVal);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure yields null, which getSettings stores as the facility list.
			retVal = null;
		}
        
       //--- <:IS-END-PRIVATE-getFacility:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setFacility
    // ---------------------------------------------------------------------------------
    public void setFacility (String facs)
    {
       //--- <:IS-START-TRUE-setFacility:>
       
		try 
		{
			// Numbers separated by commas or blanks: "3, 7,12" enables 3, 7 and 12, while a token
			// that is not a number ends the loop and keeps the facilities set before it.
			StringTokenizer st = new StringTokenizer (facs, ", ");
	
			while (st.hasMoreElements())
			{
				String tok = (String)st.nextElement();
	
				setFacility (Integer.parseInt(tok));
			}
		} 
		catch (Exception e) {}   
        
       //--- <:IS-END-TRUE-setFacility:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setFacility
    // ---------------------------------------------------------------------------------
    public void setFacility (int iFacility)
    {
       //--- <:IS-START-TRUE-setFacility:>
       
		try 
		{
			synchronized (gLogFacility) 
			{
				// A copy of the current bits, needed by the CLEAR_ALL_FACILITIES branch.
				BitSet			tempBS  = (BitSet)gLogFacility.clone ();
		
				switch (iFacility) 
				{
					case SET_ALL_FACILITIES :
						// Sets bits 0 through size()-1, which enables every facility the table can
						// hold.
						for (int i = 0 ; i < gLogFacility.size() ; i++)
						{
							gLogFacility.set(i);
						}
					break;
			
					case CLEAR_ALL_FACILITIES:
						// xor with a copy of itself clears every bit
						gLogFacility.xor (tempBS);
					break;
			
					default:
						// Any other number sets one bit; a negative number throws
						// IndexOutOfBoundsException, which is swallowed, and a number at or above
						// the size makes the bitset grow.
						gLogFacility.set(iFacility);
					break;
				}
			}
		} 
		catch (IndexOutOfBoundsException e) {}   
        
       //--- <:IS-END-TRUE-setFacility:>
    }

    // ---------------------------------------------------------------------------------
    // Method: isFacilitySet
    // ---------------------------------------------------------------------------------
    public boolean isFacilitySet (int iFacility)
    {
       boolean
              retVal ;
       //--- <:IS-START-SHARED-isFacilitySet:>
		try 
		{
			// FAC_ENABLED always passes, which lets dateMark and the free-text log methods ignore
			// the mask; a negative number reports false through the catch.
			retVal = (iFacility == FAC_ENABLED ) || gLogFacility.get(iFacility);
		} 
		catch (IndexOutOfBoundsException e) 
		{
			retVal = false;
		}
        
       //--- <:IS-END-SHARED-isFacilitySet:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setProductGroup
    // ---------------------------------------------------------------------------------
    public void setProductGroup (String pgroup)
    {
       //--- <:IS-START-TRUE-setProductGroup:>
		gProdGroup = pgroup;        
       //--- <:IS-END-TRUE-setProductGroup:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setProductComponent
    // ---------------------------------------------------------------------------------
    public void setProductComponent (String pcomp)
    {
       //--- <:IS-START-TRUE-setProductComponent:>
    	gProdComponent = pcomp;        
       //--- <:IS-END-TRUE-setProductComponent:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: registerBundle
    // ---------------------------------------------------------------------------------
    public void registerBundle (B2BListResourceBundle rb)
    {
       //--- <:IS-START-TRUE-registerBundle:>
		gMsgRes.registerBundle (rb);        
       //--- <:IS-END-TRUE-registerBundle:>
    }


    // ---------------------------------------------------------------------------------
    // Method: setFacBundle
    // ---------------------------------------------------------------------------------
    public void setFacBundle (String baseName)
    {
       //--- <:IS-START-SHARED-setFacBundle:>
    	gFacBundle = ResourceBundle.getBundle(baseName);          
       //--- <:IS-END-SHARED-setFacBundle:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: isLogEnabledForCode
    // ---------------------------------------------------------------------------------
    public int isLogEnabledForCode (int code, int fac)
    {
       int
              retVal ;
       //--- <:IS-START-TRUE-isLogEnabledForCode:>
       
       	LogStringInfo			LogInfo = null;
	
		try
		{
			Map map;
			
			// LOG_DISABLED_FAC is returned first for a disabled facility; otherwise the result is
			// LOG_ENABLED only when the code is in the facility's table with a severity within the
			// level.
			if (isFacilitySet (fac) == false)
			{
				return LOG_DISABLED_FAC;
			}
			
			map = (Hashtable)gLogStringMap.get(fac);
			
			if (map != null)
			{
				LogInfo = (LogStringInfo)map.get(code);
			}
		}
		catch (Exception e)
		{
			LogInfo = null;
		}
	
		// An unknown code, a facility with no table, or a lookup failure also gives
		// LOG_DISABLED_LEV.
		retVal =  ((LogInfo != null) && (LogInfo.gSeverity <= getLevel())) ?
						 LOG_ENABLED : 
						 LOG_DISABLED_LEV;
        
       //--- <:IS-END-TRUE-isLogEnabledForCode:>

       return retVal ;
    }
    
    // ---------------------------------------------------------------------------------
    // Method: ReadLogStringMap
    // Input:  String
    // ---------------------------------------------------------------------------------
    protected void ReadLogStringMap (String LogStringFileName )
       throws FileNotFoundException,
                         IOException
    {
       //--- <:IS-START-SHARED-ReadLogStringMap:>
        
           gLogStringMap.clear( );
           gFacilityMap.clear( );

           // Both maps were emptied before this check, so a null name leaves the instance with no
           // facilities or codes.
           if (LogStringFileName == null)
           {
              throw new FileNotFoundException( );
           }

           // read the log string file and initialize the relevant data structures
           int      section    =   SECTION_IGNORE ;
           InputStreamReader		isr;

		// The file is read in the encoding that EncUtil reports for files.
		isr = new InputStreamReader(new FileInputStream(LogStringFileName), EncUtil.getFileEncoding ());
		   BufferedReader in = new BufferedReader(isr);
           String str;
           // Example: "$ 12 SRV Server events" opens facility 12 named SRV with that description,
           // "100 3 Started {0}" then stores code 100 at severity 3, "# note" is skipped, and "%
           // {4} {3}" sets the output pattern.
           while ((str = in.readLine()) != null)
           {
              StringTokenizer stok = new StringTokenizer (str);
              String strTok;

              try
              {
                 // Blank or all-whitespace lines are skipped.
                 strTok = stok.nextToken();
              }
              catch (NoSuchElementException e)
              {
                 continue;
              }
              // if line is commented ignore
              if (strTok.compareTo (gCommentLine) != 0 && !strTok.startsWith(gCommentLine))
              {
                 // get the first token and see if it is any of the define values
                 if (strTok.compareTo(gOutputLine) == 0 || strTok.startsWith(gOutputLine))
                    section = SECTION_OUTPUT_FORMAT_STR ;

                 if (strTok.compareTo(gFormatLine) == 0 || strTok.startsWith(gFormatLine))
                    section = SECTION_FACILITY_STR ;

                 // A marker line is handled by the section it has just opened, so the rest of the
                 // header is parsed at once.
                 switch (section)
                 {
                 case SECTION_FACILITY_STR:
                    // A good header returns SECTION_LOG_STR so later lines become code entries for
                    // that facility; a bad one returns SECTION_IGNORE until the next marker.
                    section = ProcessFacilityLine (stok);
                    break;

                 case SECTION_OUTPUT_FORMAT_STR:
                    {
                       // Keeps the rest of the line after the first token, trimmed; this state
                       // stays in effect, so later plain lines overwrite the pattern the same way
                       // until another marker.
                       gLogOutputFormat = stok.nextToken ("\n\r");
                       gLogOutputFormat = gLogOutputFormat.trim( );
                    }
                    break;

                 case SECTION_LOG_STR:
                    {
                       ProcessLogStringLine( stok, strTok );
                    }
                    break;
                 case SECTION_IGNORE:
                 default:
                    {
                       // ignore line
                    }
                    break;
                 }
              }
           }
           in.close( );

       //--- <:IS-END-SHARED-ReadLogStringMap:>
    }

    // ---------------------------------------------------------------------------------
    // Method: ProcessLogStringLine
    // Input:  StringTokenizer, String
    // ---------------------------------------------------------------------------------
    protected void ProcessLogStringLine (StringTokenizer stok,
                                                        String strTok )
    {
       //--- <:IS-START-SHARED-ProcessLogStringLine:>

		LogStringInfo     LogInfo;
	
		Integer code;

		try
		{
			// The first token must be a decimal code; any other line, such as stray text, is
			// dropped.
			code = Integer.valueOf(strTok);
		}
		catch (NumberFormatException e)
		{
			return;
		}
	
		// A line holding a code but no further token makes nextToken throw NoSuchElementException.
		// Such a line is ignored.
		try
		{
			strTok = stok.nextToken();
		}
		catch (NoSuchElementException e)
		{
			return;
		}
	
		Integer severity;

		try
		{
			// The second token must be a decimal severity, otherwise the line is dropped.
			severity = Integer.valueOf(strTok);
		}
		catch (NumberFormatException e)
		{
			return;
		}
	
		LogInfo = new LogStringInfo();
	
		LogInfo.gSeverity = severity;
		// A line holding a code and severity but no text gets an empty text.
		LogInfo.gLogString = stok.hasMoreTokens() ? stok.nextToken("\n\r").trim() : "";
	
		try
		{	
			Map map;
			
			Integer i = Integer.valueOf(gCurrentFac);
			// Entries go into the table of the facility named by the last good header; when that
			// facility has no table, the entry is dropped.
			map = (Hashtable)gLogStringMap.get(i);

			if (map != null)
			{
				// A repeated code in the same facility replaces the earlier entry.
				map.put(code, LogInfo);
			}
		}
		catch(Exception e) {}        

       //--- <:IS-END-SHARED-ProcessLogStringLine:>
    }

    // ---------------------------------------------------------------------------------
    // Method: ProcessFacilityLine
    // Input:  StringTokenizer
    // ---------------------------------------------------------------------------------
    protected int ProcessFacilityLine (StringTokenizer stok )
    {
       int
              retVal ;
       //--- <:IS-START-SHARED-ProcessFacilityLine:>
       
		String		strTok;
		
		try 
		{
			strTok = stok.nextToken();
		}
		catch (NoSuchElementException e)
		{
			// A header with no number after the marker resets the current facility and skips the
			// lines that follow.
			gCurrentFac = 0;
			return SECTION_IGNORE;
		}
	
		// get the facility identifying number
		//
		Integer	code;

		try 
		{
			code = Integer.valueOf (strTok);
		}
		catch (NumberFormatException e)
		{
			gCurrentFac = 0;
			return SECTION_IGNORE;
		}
	
		// get the Facility string
		String facilityStr = null;

		// The name is the next single token; the description is the rest of the line, untrimmed,
		// and either one may be null.
		if (stok.hasMoreTokens())
			facilityStr = stok.nextToken();

		String facilityDesc = null;
		
		if (stok.hasMoreTokens())
			facilityDesc = stok.nextToken("\n\r");
		
		FacilityInfo			facinfo = new FacilityInfo(facilityStr, facilityDesc);
	
		// A repeated facility number replaces its name and description but keeps its code table,
		// so entries from an earlier block stay.
		gFacilityMap.put(code, facinfo);
	
		if (gLogStringMap.get(code) == null)
		{
			try
			{
				Map map;

				map = new Hashtable(10); // assume 10 error codes per facility

				gLogStringMap.put(code, map);
			}
			catch (Exception e)
			{
				return SECTION_IGNORE;
			}
		}

		// The Integer is unboxed; ProcessLogStringLine uses this facility for the entries that
		// follow.
		gCurrentFac = code;

		retVal = SECTION_LOG_STR;
        
       //--- <:IS-END-SHARED-ProcessFacilityLine:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Method: WriteDefaultLog
    // Input:  int, int, int, Object []
    // ---------------------------------------------------------------------------------
    private void WriteDefaultLog (int code,
                                                  int facility,
                                                  int severity,
                                                  Object Args [])
    {
       //--- <:IS-START-PRIVATE-WriteDefaultLog:>

	 // for undefined Error Codes and Facilities utilize this method to write to the log

	 String errorMsg = "Error Code: " + code + ". " + "Facility: " +
	                    facility +  ". " + "Severity: " + severity;
	
	 // Header line naming code, facility and severity; severity 0, which the short log overloads
	 // pass, is written at VERBOSE3, so the header appears only when the level is 7 or higher.
	 WriteLog( code, (severity==0 ? VERBOSE3 : severity), facility, dash, errorMsg);
	
	 // need to know how many args we have and iterate the format
	 if ((Args == null)!=true &&
	 						 (Args.length > 0))
	 {
		try
		{
			StringBuffer msg = new StringBuffer();

			// One placeholder per argument: two arguments give " Arg 0: {0}  Arg 1: {1} ", which
			// formats with "x" and "y" and is trimmed to "Arg 0: x  Arg 1: y".
			for (int i = 0 ; i < Args.length ; i++)
			{
				String s = " Arg " + i + ": " + "{" + i + "} ";

				msg.append (s);

			}

			String errMsg = null;
			int i;

			synchronized (gDefMsgFmt)
			{
				gDefMsgFmt.applyPattern (msg.toString());

				errMsg = gDefMsgFmt.format(Args).trim();

				// Severity 0 maps to DEBUG here, so at levels 4 to 6 the argument line is written
				// without the header line above.
				i = (severity==0 ? DEBUG : severity); //Get the last severity for logging
			}

			// Log this message
			WriteLog( code, i, facility, dash, errMsg);
		} 
		catch (Exception e){}
	}        
        
       //--- <:IS-END-PRIVATE-WriteDefaultLog:>
    }

	// ----------------------------------------------------------------------------------
	protected void WriteLog(int   	code, 
							int   	severity, 
							int   	facility, 
							String	facilityMsg, 
							String	msg)
	{
		// Uses the default group and component for callers that have no facility information.
		WriteLog(code, severity, facility, facilityMsg, msg, DEFAULT_GROUP, DEFAULT_COMPONENT);
	}


    // ---------------------------------------------------------------------------------
    // Method: WriteLog
    // Input:  int, int, int, String, String, String, String
    // ---------------------------------------------------------------------------------
    protected void WriteLog (int   code, 
                                               int   severity, 
                                               int   facility, 
                                               String facilityMsg, 
                                               String msg,
                                               String group,
                                               String component)
    {
   		// The level is checked here too, because dateMark, WriteDefaultLog and the free-text log
   		// methods call WriteLog directly.
   		if (severity > getLevel())
   		{
			return;
   		}

		String      		errMsg	=	null;
		Integer				IntCode =	null;
		Integer				IntSev  =	null;
		      
		try
		{
			IntCode = Integer.valueOf(code);
			IntSev  = Integer.valueOf(severity);
			String			dateStamp;
	        
			dateStamp = getDateStamp();
			String facMsg = facilityMsg;
			// A null facility name is shown as dashes.
			if(facilityMsg == null)
			{
				facMsg = dash;
			}
			if (group == null) group = DEFAULT_GROUP;
			if (component == null) component = DEFAULT_COMPONENT;

			// Padding applies only when this instance shares the Debug2 server stream and Debug2
			// is enabled; names of four or more characters are unchanged.
			if(Debug2.isEnabled() && isLogToServerStream())
			{
				if (facMsg.length() < facLength)
					facMsg = dash.substring(0,facLength-facMsg.length()) + facMsg;
			}

			// The array positions are the {0} to {7} indices of the output pattern; a severity
			// outside 0 to 10 has no severity text, so substring throws here and the catch builds
			// the line instead.
			Object Args[] = {IntCode,  														// code
							 facMsg,  														// facility
							 getSeverityAsStr(severity).substring(0,1),  					// severity
							 (msg == null ? " " : msg),  									// arg1 argumentstring passed in log call
														 	hexNum(),  						// message number, in HEX
														 dateStamp,  						// system date and time
														 group,	 						// product group
														 component	 					// product capability/component
														};

			// gMsgFmt is shared and may be re-patterned by other callers
			synchronized (gMsgFmt)
			{
				errMsg = gMsgFmt.format (Args).trim();
			}

		}  // end try
		catch(Exception e)
		{
			// Plain fallback line: severity -1 passes the level check but has no text, giving for
			// example "Code: 12 Facility: SRV Severity: -1 started".
			errMsg = "Code: " + IntCode.toString () + " Facility: " +
						 facilityMsg  + " Severity: " +
						 IntSev.toString()  + " " + msg;
		}

		// Now log the message
		print(severity, errMsg);

		// The counter goes up after each line, so a line's hex number is the count of lines
		// written before it.
		incrementMsgNum (  );

       //--- <:IS-END-PROTECTED-WriteLog:>
    }

    /*-----------------------------------------------------------------------*
     * LOG methods
     *-----------------------------------------------------------------------*/

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility)
    {
       //--- <:IS-START-TRUE-log:>
       
    	log(code, facility, OFF);
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, int severity)
    {
       //--- <:IS-START-TRUE-log:>
           Object args[] = null;

           // A null argument array makes the main log method write the dictionary text without
           // formatting.
           log( code, facility, severity, args );        
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int facility, Throwable e)
    {
       //--- <:IS-START-TRUE-log:>
           log( facility, OFF, e);        
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int facility, int severity, Throwable e)
    {
       //--- <:IS-START-TRUE-log:>
           log( Trace.LOG_EXCEPTION, facility, severity, e);
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, int severity, Throwable e)
    {
       //--- <:IS-START-TRUE-log:>
           log( code, facility, severity, e.getMessage() );

          // The trace goes to System.err, which setLogStream points at the log stream; it is
          // printed for severity 0 when the level is above VERBOSE, or when the severity is within
          // the level, so severity 3 at level 4 prints it. A null exception message becomes the
          // text "null".
          if ((severity == 0 && getLevel() > VERBOSE) ||
              ((severity > 0) && (getLevel() >= severity)) )
          {
              e.printStackTrace();
          }
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, Object Args [])
    {
       //--- <:IS-START-TRUE-log:>
           log( code, facility, OFF, Args );        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, int severity, Object Args [])
    {
       //--- <:IS-START-TRUE-log:>
       
		// quick check of severity and local disable flag
		if (severity > getLevel())
		{
			// Early exit on the caller's severity; 0, the value the short overloads pass, always
			// gets past this check.
			return;
		}

		// A disabled facility writes nothing, not even the default line.
		if (isFacilitySet (facility))
		{
			String facilityMsg = null;
			String facilityProdComp = gProdComponent;
			String facilityProdGroup = gProdGroup;
			LogStringInfo logStrInfo = null;
			
			try
			{
				Map map;
				
				Integer i = Integer.valueOf(facility);
				FacilityInfo  facinfo = (FacilityInfo)gFacilityMap.get(i);
			
				// A facility without FacilityInfo makes this dereference throw, and the catch then
				// sends the call to WriteDefaultLog.
				facilityMsg = facinfo.facilityStr;
				// A facility's own group and component take the place of the instance defaults.
				if (facinfo.facilityGroup != null) facilityProdGroup = facinfo.facilityGroup;
				if (facinfo.facilityComp != null) facilityProdComp = facinfo.facilityComp;
				
				// These two codes skip the dictionary: Args[0] becomes the text, and a severity of
				// 0 or below becomes VERBOSE3.
				if (code == LOG_EXCEPTION || code == LOG_MSG)
				{
					logStrInfo = new LogStringInfo();

					if (code == LOG_EXCEPTION)
					{
						logStrInfo.gLogString = "Exception => ";
					}
					else
					{
						logStrInfo.gLogString = "";
					}

					// Args[0] must be a String, and null Args sends the call to WriteDefaultLog
					// through the catch. Args is non-null, so this text is later applied as a
					// MessageFormat pattern: a single quote in it disappears, and an unbalanced
					// brace leads to the empty VERBOSE6 line.
					logStrInfo.gLogString += (String)Args[0];
					logStrInfo.gSeverity  =  ((severity <= 0) 
											 ? VERBOSE3 
											 : severity);
				}
				else
				{
					map = (Hashtable)gLogStringMap.get(i);
					
					if (map != null)
					{
						i = Integer.valueOf(code);
						// An unknown code gives null; when a caller severity is set, the copy
						// below then throws and the catch also yields null, so both cases reach
						// WriteDefaultLog.
						logStrInfo	= (LogStringInfo)map.get(i);
						
						//Change severity if severity is set is log call
						if (severity > 0)
						{
							// A copy keeps the override to this call: code 100 stored at severity
							// 3 but logged with 5 is written at 5 and stays 3 in the table.
							LogStringInfo callInfo = new LogStringInfo();
							callInfo.gLogString = logStrInfo.gLogString;
							callInfo.gSeverity = severity;
							logStrInfo = callInfo;
						}
					}
					else
					{
						logStrInfo = null;
					}
				}
			}
			catch (Exception e)
			{
				logStrInfo = null;
			}

			if (logStrInfo == null)
			{
				WriteDefaultLog( code, facility, severity, Args );
			}
			else
			{
				// Second level check with the effective severity: a call with severity 0 passes
				// the first check, and then the dictionary severity decides.
				if (logStrInfo.gSeverity > getLevel())
				{
					return;
				}

				if (Args == null)
				{
					WriteLog( code, logStrInfo.gSeverity, facility, facilityMsg, logStrInfo.gLogString, facilityProdGroup, facilityProdComp);
				}
				else
				{
					try
					{
						String errMsg;
					
						synchronized (gArgMsgFmt)
						{
							// The pattern is applied and used under one lock because gArgMsgFmt is
							// shared by all callers; "Started {0}" with {"8080"} gives "Started
							// 8080".
							gArgMsgFmt.applyPattern (logStrInfo.gLogString);
							errMsg = gArgMsgFmt.format(Args).trim();
						}
					
						WriteLog (code, logStrInfo.gSeverity, facility, facilityMsg, errMsg, facilityProdGroup, facilityProdComp);
					}
					catch (Exception e)
					{
					   // A pattern and argument mismatch writes an empty message at VERBOSE6 with
					   // empty facility text and the default group and component.
					   WriteLog (code, VERBOSE6, facility, "", "");
					}
				}
			}

			return;
		}
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, String arg1)
    {
       //--- <:IS-START-TRUE-log:>
       
		log (code, facility, OFF, arg1);
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, int severity, String arg1)
    {
       //--- <:IS-START-TRUE-log:>
       String     Arg1;
              
		// A null argument is logged as the text "null".
		Arg1    = ((arg1 == null) ? "null" : arg1);
		Object args[] = {Arg1};
  
		log (code, facility, severity, args);         
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, String arg1, String arg2)
    {
       //--- <:IS-START-TRUE-log:>

		log (code, facility, OFF, arg1, arg2);         
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, int severity, String arg1, String arg2)
    {
       //--- <:IS-START-TRUE-log:>
       String     Arg1;
       String     Arg2;
              
		Arg1  = ( (arg1 == null) ? "null" : arg1 );
		Arg2  = ( (arg2 == null) ? "null" : arg2 );
    
		Object args[] = {Arg1, Arg2};
		    
		log (code, facility, severity, args);         
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, long arg1)
    {
       //--- <:IS-START-TRUE-log:>
    	log (code, facility, OFF, arg1);         
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, int severity, long arg1)
    {
       //--- <:IS-START-TRUE-log:>
       
		Object args[] = { Long.toString(arg1) };
	
		// Numbers arrive as decimal text, so the dictionary pattern needs a plain {0}; a
		// {0,number} element cannot format a String and leads to the empty VERBOSE6 line.
		log (code, facility, severity, args);         
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, long arg1, long arg2)
    {
       //--- <:IS-START-TRUE-log:>

		log (code, facility, OFF, arg1, arg2);         
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, int severity, long arg1, long arg2)
    {
       //--- <:IS-START-TRUE-log:>

		Object args[] = { Long.toString(arg1), Long.toString(arg2) };
		log (code, facility, severity, args);         
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, Date arg1)
    {
       //--- <:IS-START-TRUE-log:>
    	log (code, facility, OFF, arg1);         
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int code, int facility, int severity, Date arg1)
    {
       //--- <:IS-START-TRUE-log:>
       Date       Arg1;
	           
		// A null date is replaced by the current time.
		Arg1  = (arg1 == null) ? new Date() : arg1;
		Object args[] = { Arg1.toString() };

		log (code, facility, severity, args);         
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: getSettings
    // ---------------------------------------------------------------------------------
    public void getSettings (Values serverSettings)
    {
       //--- <:IS-START-TRUE-getSettings:>

		try
		{
			// Each setting is stored in its own try, so a failure in one leaves the other in
			// place.
			serverSettings.put("Facs", getFacility());
		}
		catch (Exception e) {}
		
		try
		{
			serverSettings.put("DebugLevel", getLevel());
		} 
		catch (Exception e) {}    
        
       //--- <:IS-END-TRUE-getSettings:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setSettings
    // ---------------------------------------------------------------------------------
    public void setSettings (Values in)
    {
       //--- <:IS-START-TRUE-setSettings:>

		String[]           facs;
		String             logSettings;
		String             component;
		StringBuffer       prop = new StringBuffer();
		
		component = in.getString ("component");
		
		boolean isServer = true;
		
		if (component != null)
		{
			// Only the SERVER component, in any case, also saves the facility list to
			// watt.debug2.facList; with no component given the call is treated as SERVER.
			isServer = component.equalsIgnoreCase ("SERVER");
		} 
	
		// A facilityList array wins; a single facility value is used only when the array is
		// absent.
		facs = (String[]) in.get ("facilityList");
		
		if (facs == null)
		{
			String fac = in.getString("facility");
			if (fac != null)
			{
				facs = new String[1];
				facs[0] = fac;
			}
		}
	
		if (facs != null)
		{
			int    facility;
		
			// Clearing first makes the given list replace the enabled set instead of adding to it.
			setFacility (Trace.CLEAR_ALL_FACILITIES);
		
			for (int i = 0 ; i < facs.length ; i++)
			{
				try
				{
					// The saved list keeps every entry, including ones that fail to parse and are
					// not enabled: {"3","x","7"} saves "3, x, 7" and enables 3 and 7.
					if (prop.length() == 0)
					{
						prop.append(facs[i]);
					}
					else
					{
						prop.append (", " + facs[i]);
					}
					facility = Integer.parseInt (facs[i]);
            	
					setFacility (facility);
				}
				catch(Exception e) {}
			}
			if (isServer)
			{
				Config.setProperty ("watt.debug2.facList", prop.toString());
			}
		}         
      else
		{       
			// With no facility given, a non-empty setLogSettings value turns every facility off
			// and, for the server, saves an empty list.
			logSettings = (String) in.get ("setLogSettings");
       	
			if (logSettings != null && logSettings.length() > 0)
			{
				setFacility (Trace.CLEAR_ALL_FACILITIES);
				if (isServer)
				{
					Config.setProperty ("watt.debug2.facList", "");
				}
			}
		}  
               
		// A level that is not a number is ignored and the current level stays.
		String level = (String) in.get ("watt.debug.level");
		
    	if (level != null)
    	{
    		try 
    		{
    			setLevel(Integer.parseInt (level));
    		}
    		catch (Exception e) {}
    	}       
        
       //--- <:IS-END-TRUE-setSettings:>
    }


    // ---------------------------------------------------------------------------------
    // Method: Init
    // Input:  String, String, Properties
    // ---------------------------------------------------------------------------------
    public final void Init (String dictionaryFile,
                                                String outputFile,
                                                Properties traceProps)
       throws FileNotFoundException,
                         IOException
    {
       //--- <:IS-START-SHARED-Init:>
		Properties props = traceProps == null ? new Properties() : traceProps;
		
		// Dictionary markers with their defaults; the properties given here decide the markers for
		// the whole parse.
		gCommentLine = props.getProperty ("watt.debug2.commentLine" , "#");
		gFormatLine = props.getProperty ("watt.debug2.formatLine" , "$");
		gOutputLine = props.getProperty ("watt.debug2.outputLine" , "%");
		gDateFormat = props.getProperty("watt.server.dateStampFmt", DEFAULT_DATE_FORMAT);

		String loc_lang;
		try
		{
			// The language comes from watt.debug.locale, then from the default locale; any failure
			// falls back to English.
			loc_lang = props.getProperty("watt.debug.locale");
			if(loc_lang == null || loc_lang.length()==0) 
			{
				loc_lang = Locale.getDefault().getLanguage();
			}
		}
		catch(Exception e) 
		{
			loc_lang = Locale.ENGLISH.getLanguage();
		}
		if(dictionaryFile != null && dictionaryFile.length() != 0) 
		{
			// Tries dictionary_<lang>.txt, then dictionary_en.txt, then the name as given: base
			// logstr with language de tries logstr_de.txt, logstr_en.txt and then logstr.
			gLogStringFileName = dictionaryFile + "_" + loc_lang + ".txt";

			File f = new File (gLogStringFileName);

			if(!f.exists()) 
			{
				gLogStringFileName = dictionaryFile  + "_en.txt";
			}

			f = new File (gLogStringFileName);

			if (!f.exists()) 
			{
				gLogStringFileName = dictionaryFile; //If English file not present default will be dictionary file
			}
		} 
		else 
		{
			// Base name from watt.debug2.logstringfile, default lib/logstr, tried with the
			// language suffix and then with _en.
			String dictionary = props.getProperty("watt.debug2.logstringfile" , "lib" + File.separator + "logstr");
			gLogStringFileName = dictionary + "_" + loc_lang + ".txt";

			File f = new File (gLogStringFileName);

			if(!f.exists()) 
			{
				gLogStringFileName = dictionary + "_en.txt";
			}
		}
		
		try
		{
			// If either number is malformed, both go back to their defaults, even the one that
			// parsed.
			gCheckFullRate =  Integer.parseInt(props.getProperty("watt.debug2.checkfullrate", "8"));
			gMaxLogSize = Long.parseLong(props.getProperty("watt.debug2.maxlogsize", "5000000")) ;
		}
		catch (NumberFormatException e)
		{
			gCheckFullRate = 8;
			gMaxLogSize = 5000000 ;
		}
	
		if (dictionaryFile != null && dictionaryFile.length() != 0)
		{
			try
			{
				// A missing file leaves the maps empty, because ReadLogStringMap clears them
				// first, and construction goes on; other I/O errors propagate.
				ReadLogStringMap (gLogStringFileName);
			}
			catch (FileNotFoundException e)
			{
				// a missing dictionary file is ignored
			}
			catch (IOException e)
			{
				throw e;
			}
		}
		else
		{
			// Without a dictionary file, both maps are replaced by the ones MsgResources returns,
			// so entries added earlier through addFacility are not kept.
			gMsgRes = new MsgResources(gResPath);
			gLogStringMap	=	gMsgRes.getLogStringMap ();
			gFacilityMap	=	gMsgRes.getFacilityMap ();
		}

		if (outputFile != null && outputFile.length() > 0)
		{
			// The file is opened after the maps are loaded; setLogFile writes a date mark to it.
			setLogFile(outputFile);
		}
	
		// Facilities are cleared and then enabled from watt.debug2.facList, whose default "999"
		// enables all of them.
		setFacility(Trace.CLEAR_ALL_FACILITIES);
		String facList = props.getProperty ("watt.debug2.facList", Integer.toString (Trace.SET_ALL_FACILITIES));

		if (facList != null)
		{
			setFacility(facList);
		}
		else
		{
			setFacility(Trace.SET_ALL_FACILITIES);
		}
		// Set only after every step above has succeeded.
		gEnabled = true;        
       //--- <:IS-END-SHARED-Init:>
    }

    // ---------------------------------------------------------------------------------
    // Method: Init
    // ---------------------------------------------------------------------------------
    public final void Init ()
       throws FileNotFoundException,
                         IOException
    {
       //--- <:IS-START-SHARED-Init:>
        Init( null, null, System.getProperties());
       //--- <:IS-END-SHARED-Init:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: addFacility
    // ---------------------------------------------------------------------------------
    public void addFacility (int facility, String facilityString)
       throws IllegalArgumentException,
                         Exception
    {
       //--- <:IS-START-TRUE-addFacility:>

		if (facility < 1 || facility > gLogFacility.size())
		{
			// Facilities 1 to the bitset size are accepted; the bit itself is not set, so the
			// facility still needs setFacility before it logs.
			throw new IllegalArgumentException();
		}

		synchronized(gFacilityMap)
		{
			// facilityString must not be null, because trim would throw.
			FacilityInfo  facinfo = new FacilityInfo(facilityString.trim(), null);
            
			gFacilityMap.put(facility, facinfo);
		}

		try
		{
			Map map;
			map = new Hashtable(10); // assume 10 error codes per facility

			synchronized(gLogStringMap)
			{
				// Replaces any existing code table for this number with an empty one, so its codes
				// are dropped, unlike a repeated header in the dictionary file.
				gLogStringMap.put(facility, map);
			}
		}
		catch(Exception e)
		{
			throw e;
		}        
        
       //--- <:IS-END-TRUE-addFacility:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: addErrorCode
    // ---------------------------------------------------------------------------------
    public void addErrorCode (int facility,
                                             int errorCode,
                                             int severity,
                                             String formatMessage)
       throws IllegalArgumentException,
                         Exception
    {
       //--- <:IS-START-TRUE-addErrorCode:>
      
		if (errorCode < 0 || severity < 0 || facility < 1 || facility > gLogFacility.size())
		{
			// Codes and severities must be zero or more, and the facility must be in the same
			// range as in addFacility.
			throw new IllegalArgumentException();
		}

		Map facMap = null;

		synchronized(gLogStringMap)
		{
			facMap = (Hashtable)gLogStringMap.get(facility);

			if (facMap == null)
			{
				// A facility must first have a table, from a header, addFacility or MsgResources.
				throw new Exception("No Such Facility");
			}

			LogStringInfo LogInfo = new LogStringInfo();
			
			LogInfo.gSeverity = severity;
			LogInfo.gLogString = formatMessage;
			// A repeated code replaces the earlier pattern and severity.
			facMap.put(errorCode, LogInfo);
		}         
        
       //--- <:IS-END-TRUE-addErrorCode:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: finalize
    // ---------------------------------------------------------------------------------
    protected void finalize ()
    {
       //--- <:IS-START-TRUE-finalize:>
		try
		{
			// Removes the table entry keyed by this instance's path so rotate no longer reopens
			// that file; any exception is swallowed.
			synchronized (gOpenedFiles)
			{
				// Remove this trace instance
				gOpenedFiles.remove(getLogFile());
			}
			
			super.finalize();
		}
		catch (Throwable t) {}        
        
       //--- <:IS-END-TRUE-finalize:>
    }

    // ---------------------------------------------------------------------------------
    // Method: getSeverityAsStr
    // Input:  int
    // ---------------------------------------------------------------------------------
    protected String getSeverityAsStr (int severity)
    {
       // Severities 5 to 10 share "VERB", so 8 gives "VERB" and 2 gives "ERR "; values outside 0
       // to 10 give null.
       String
              retVal ;
       //--- <:IS-START-SHARED-getSeverityAsStr:>
       
		retVal = (severity <0 || severity > 10) ? 
						 null : 
						 SEVERITY_STRING[(severity > 5) ? 5: severity];        
        
       //--- <:IS-END-SHARED-getSeverityAsStr:>

       return retVal ;
    }

    /*-----------------------------------------------------------------------*
     * METHODS for messages and logging datetimes and strings.
     *-----------------------------------------------------------------------*/

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setLogStream
    // ---------------------------------------------------------------------------------
    public void setLogStream (OutputStream stream)
    {
       //--- <:IS-START-TRUE-setLogStream:>
		try
		{
			// The old stream is closed unless it is standard out or standard error.
			if (log != System.out && log != System.err)
			{
				log.close();
			}
		
			// Standard error is redirected into the new stream, so stack traces printed by the
			// Throwable log methods end up in the log.
			System.setErr (new PrintStream (stream));
		}
		catch(Exception e) {}
	
		// Assigned even when closing or redirecting failed.
		log = stream;        
        
       //--- <:IS-END-TRUE-setLogStream:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: getLogStream
    // ---------------------------------------------------------------------------------
    public OutputStream getLogStream ()
    {
       OutputStream
              retVal ;
       //--- <:IS-START-TRUE-getLogStream:>
       
       retVal = log;
        
       //--- <:IS-END-TRUE-getLogStream:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: getLogFile
    // ---------------------------------------------------------------------------------
    public String getLogFile ()
    {
       String
              retVal ;
       //--- <:IS-START-TRUE-getLogFile:>
       
       retVal = logFile;        
        
       //--- <:IS-END-TRUE-getLogFile:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setLogFile
    // ---------------------------------------------------------------------------------
    public void setLogFile (String file)
    {
       //--- <:IS-START-TRUE-setLogFile:>
		logFile = file;
		
		// null, "none" in any case, and "-" all select standard out and leave file logging off.
		if (logFile == null)
		{
			logToFile = false;
			setLogStream (System.out);
		}
		else if (file.equalsIgnoreCase ("none") || file.equals("-"))
		{
			logToFile = false;
			setLogStream (System.out);
		}
		else
		{
			try
			{
				File f = new File (file);

				// Records whether the file is new before opening it creates the file.
				gOutFileCreated = !f.exists();

				// Opened in append mode, so an existing log keeps its content.
				setLogStream (new FileOutputStream (file, true));
				logToFile = true;
				// Each open writes a date mark line, including every reopen done by rotate.
				writeInitLine();
				
				synchronized(gOpenedFiles)
				{
					// Registered under its path so rotate and finalize can find it; a second
					// instance on the same path replaces the first one's entry.
					gOpenedFiles.put(getLogFile(), this);
				}
			} 
			catch(Exception e) 
			{
				// If the file cannot be opened, output goes back to standard out and logFile is
				// cleared.
				logFile = null;
				logToFile = false;
				setLogStream (System.out);
    	    }
        }        
        
       //--- <:IS-END-TRUE-setLogFile:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: isLogToConsole
    // ---------------------------------------------------------------------------------
    public boolean isLogToConsole ()
    {
       boolean
              retVal ;
       //--- <:IS-START-TRUE-isLogToConsole:>
       
       retVal = (log != null) && (log == System.out || log == System.err);
        
       //--- <:IS-END-TRUE-isLogToConsole:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setLogToConsole
    // ---------------------------------------------------------------------------------
    public void setLogToConsole ()
    {
       //--- <:IS-START-TRUE-setLogToConsole:>
       
		setLogStream(System.out);        // setLogStream tracks err stream, too

		// When standard out is also the server stream, the server's output pattern is applied.
		if (isLogToServerStream () == true)
		{
			synchronized (gMsgFmt)
			{
				gMsgFmt.applyPattern (Debug2.getLogOutputFormat ());
			}
		}        
        
       //--- <:IS-END-TRUE-setLogToConsole:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: isLogToServerStream
    // ---------------------------------------------------------------------------------
    public boolean isLogToServerStream ()
    {
       // True only when this instance holds the very stream object of Debug2.dbg; print, getMsgNum
       // and incrementMsgNum then hand the work to Debug2 when it is enabled.
       boolean
              retVal ;
       //--- <:IS-START-TRUE-isLogToServerStream:>
       
       retVal = (log != null) && (log == Debug2.dbg.log);        
        
       //--- <:IS-END-TRUE-isLogToServerStream:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setLogToServerStream
    // ---------------------------------------------------------------------------------
    public void setLogToServerStream ()
    {
       //--- <:IS-START-TRUE-setLogToServerStream:>
       
		setLogStream(Debug2.dbg.log);
	
		synchronized (gMsgFmt)
		{
			// The compiled format takes the server's pattern, while gLogOutputFormat keeps the old
			// text.
			gMsgFmt.applyPattern (Debug2.getLogOutputFormat ());
		}        
        
       //--- <:IS-END-TRUE-setLogToServerStream:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: getDateStamp
    // ---------------------------------------------------------------------------------
    public String getDateStamp ()
    {
       String
              retVal ;
       //--- <:IS-START-TRUE-getDateStamp:>
       
    	try 
    	{
			// A failure with the configured pattern falls back to the default pattern.
			if (gDateFormat != null)
			{
				retVal = DateTimeDT.currentDate (gDateFormat, null);
			}
			else
			{
				retVal = DateTimeDT.currentDate (DEFAULT_DATE_FORMAT, null);
			}
		} 
		catch (Exception e)
		{
			retVal = DateTimeDT.currentDate (DEFAULT_DATE_FORMAT, null);
		}
            	        
       //--- <:IS-END-TRUE-getDateStamp:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setLevel
    // ---------------------------------------------------------------------------------
    public synchronized void setLevel (String lvl)
    {
       //--- <:IS-START-TRUE-setLevel:>
       
       try 
       {
			// Text that is not a number leaves the level unchanged.
			level = Integer.valueOf(lvl);
       }
       catch (NumberFormatException e) {}        
       
       //--- <:IS-END-TRUE-setLevel:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: setLevel
    // ---------------------------------------------------------------------------------
    public synchronized void setLevel (int lvl)
    {
       //--- <:IS-START-TRUE-setLevel:>
       
		level = lvl;  
        
       //--- <:IS-END-TRUE-setLevel:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: getLevel
    // ---------------------------------------------------------------------------------
    public int getLevel ()
    {
       int
              retVal ;
       //--- <:IS-START-TRUE-getLevel:>       
       
       retVal = level;        
        
       //--- <:IS-END-TRUE-getLevel:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: dateMark
    // ---------------------------------------------------------------------------------
    public void dateMark ()
    {
       //--- <:IS-START-TRUE-dateMark:>
		String outFormat = getLogOutputFormat();
		// Temporary pattern with hex number, facility and message only, so the mark reads like
		// "00000A  -----------  <date stamp>".
		setLogOutputFormat("{4}  {1}  {3}");
	
		try 
		{
			// CRITICAL with FAC_ENABLED writes the mark at every level of 1 or higher, whatever
			// the facility mask.
			WriteLog(LOG_MSG, CRITICAL, FAC_ENABLED, "-----------", getDateStamp());
		}
		catch (Exception e) {}
	
		// The previous pattern comes back even when writing the mark failed.
		setLogOutputFormat(outFormat);        
        
       //--- <:IS-END-TRUE-dateMark:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int lvl, String msg)
    {
       //--- <:IS-START-TRUE-log:>
       
		try
		{
			// Free-text line without a dictionary lookup; only the level decides whether it is
			// written.
			WriteLog(LOG_MSG, lvl, FAC_ENABLED, dash, msg );
		}
		catch(Exception e) {}        
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int lvl, Throwable e, String msg)
    {
       //--- <:IS-START-TRUE-log:>
		try
		{
			WriteLog(LOG_MSG, lvl, FAC_ENABLED, dash, msg);

			// The trace depends on the level being above VERBOSE (6 or more), not on lvl; a null
			// exception throws here and is swallowed after the line has been written.
			if (getLevel() > VERBOSE)
			{
				e.printStackTrace();
			}
		}
		catch(Exception ee) {}        
        
       //--- <:IS-END-TRUE-log:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: log
    // ---------------------------------------------------------------------------------
    public void log (int lvl, String func, String msg)
    {
       //--- <:IS-START-TRUE-log:>
    	
		try
		{
			String   pad  = dash;
			// The tag is func padded with dashes to six characters, cut to six and upper-cased:
			// "init" gives "INIT--" and "processOrder" gives "PROCES".
			int      l   = (func.length() < pad.length()) ? (pad.length() - func.length()) : 0;
        
			String    fac = func + pad.substring(0, l);

			WriteLog(LOG_MSG, lvl, FAC_ENABLED, fac.substring(0, dash.length()).toUpperCase(), msg);
		}
		catch(Exception e) {}        
        
       //--- <:IS-END-TRUE-log:>
    }

    /*-----------------------------------------------------------------------*
     * PRIVATE OUTPUT FORMATTING METHODS
     *-----------------------------------------------------------------------*/

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: print
    // ---------------------------------------------------------------------------------
    protected void print(String msg)
    {
       //--- <:IS-START-TRUE-print:>
		String		enc;
		// Console streams use the log encoding and files use the log-file encoding; it is chosen
		// before taking the lock.
		enc = (isLogToConsole() ? EncUtil.getLogEncoding () : EncUtil.getLogFileEncoding ()); // init outside the sync
		try {
			synchronized (log)		{
				if (enc == null)	{
					// A null encoding means the platform default; no line separator is added here.
					log.write(msg.getBytes());
				} else {
					// this is the encoded stream
					log.write(msg.getBytes(enc)); 
				}
			}
		} catch (IOException e) {	// default debug stream
			// A failed write is echoed to System.err instead.
			System.err.println(msg);
		}
        
       //--- <:IS-END-TRUE-print:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: print
    // ---------------------------------------------------------------------------------
    protected void print(int lvl, String msg)
    {
       //--- <:IS-START-TRUE-print:>
       
		if (Debug2.isEnabled() && isLogToServerStream () == true)
		{
			// With Debug2 enabled and the stream shared, Debug2 writes the line itself, separator
			// included.
			Debug2.write(msg);
		}
		else
		{
			String		enc;
			enc = (isLogToConsole() ? EncUtil.getLogEncoding () : EncUtil.getLogFileEncoding ()); // init outside the sync
			try
			{
				synchronized (log)
				{
					if (enc == null)
					{
						// The line separator is appended before encoding so the line and its
						// ending are written in one call.
						log.write((msg+sep).getBytes());
					}
					else
					{
						// this is the encoded stream
						log.write((msg+sep).getBytes(enc)); 
					}
				}
			}
			catch (IOException e)
			{	// default debug stream
				System.err.println(msg);
			}
		}        
        
       //--- <:IS-END-TRUE-print:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: pad
    // ---------------------------------------------------------------------------------
    protected String pad (String msg, int width)
    {
       String
              retVal ;
       //--- <:IS-START-TRUE-pad:>       

		int    l = msg.length();
        
		// Short text is padded with blanks to the width, so ("ab", 5) gives "ab   "; longer text
		// is cut to width-3 plus "...", so ("abcdefgh", 6) gives "abc...".
		if (l <= width) 
		{
            retVal = msg + space.substring(0, width - l);
		}
		else
		{
        	 retVal = msg.substring(0, width - 3) + "...";
		}        
        
       //--- <:IS-END-TRUE-pad:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: proc
    // ---------------------------------------------------------------------------------
    protected String proc(String msg)
    {
       // NUL characters become '_', and null becomes "".
       String
              retVal ;
       //--- <:IS-START-TRUE-proc:>

		retVal = (msg == null) ? "" : msg.replace('\000', '_');        
        
       //--- <:IS-END-TRUE-proc:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: num
    // ---------------------------------------------------------------------------------
    protected String num()
    {
       String
              retVal ;
       //--- <:IS-START-TRUE-num:>
       
		String ns = Integer.toString(getMsgNum ());

		// Padding is added only for numbers shorter than numWidth; longer ones get none.
		int      l = (ns.length() < numWidth) ? (numWidth - ns.length()) : 0;

		retVal = ns + ") " + space.substring(0, l);        
        
       //--- <:IS-END-TRUE-num:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: hexNum
    // ---------------------------------------------------------------------------------
    protected String hexNum()
    {
       String
              retVal ;
       //--- <:IS-START-TRUE-hexNum:>
       
		String ns = Integer.toHexString(getMsgNum ()).toUpperCase();
		// Numbers with more than six hex digits get no padding, so 0x1234567 is shown with all
		// seven digits.
		int		l = (ns.length() < zeros.length()) ? (zeros.length() - ns.length()) : 0;

		retVal = zeros.substring(0, l) + ns;

       //--- <:IS-END-TRUE-hexNum:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: incrementMsgNum
    // ---------------------------------------------------------------------------------
    protected synchronized void incrementMsgNum ()
    {
       //--- <:IS-START-TRUE-incrementMsgNum:>
		if (Debug2.isEnabled() && isLogToServerStream () == true)
		{
			// While sharing the Debug2 stream, lines are counted on the shared Debug2 instance, so
			// every Trace writing there numbers lines in one sequence.
			Debug2.dbg.msgnum++;
		}
		else
		{
			msgnum++;
		}        
        
       //--- <:IS-END-TRUE-incrementMsgNum:>
    }

    /*-----------------------------------------------------------------------*
     * FUNCTION for WatTrace
     *-----------------------------------------------------------------------*/

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: isEnabled
    // ---------------------------------------------------------------------------------
    public boolean isEnabled ()
    {
       boolean
              retVal ;
       //--- <:IS-START-TRUE-isEnabled:>
       
       retVal = gEnabled;
        
       //--- <:IS-END-TRUE-isEnabled:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: getMsgNum
    // ---------------------------------------------------------------------------------
    protected int getMsgNum ()
    {
       //--- <:IS-START-TRUE-getMsgNum:>
       int		msgNumber;

		// Reads the same counter that incrementMsgNum advances, so hexNum and num show the shared
		// count on the server stream.
		if (Debug2.isEnabled() && isLogToServerStream () == true)
		{
			msgNumber = Debug2.dbg.msgnum;
		}
		else
		{
			msgNumber = msgnum;
		}
        return msgNumber;        
        
       //--- <:IS-END-TRUE-getMsgNum:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: wait
    // ---------------------------------------------------------------------------------
    public void wait (int millis)
    {
       //--- <:IS-START-TRUE-wait:>
		long startMillis = System.currentTimeMillis();
		// Spins on the clock without sleeping, keeping a CPU busy; wait(500) returns after at
		// least 500 ms, and zero or a negative value returns at once. Its int parameter makes it a
		// separate overload of Object.wait(long), so it takes no monitor.
		long endMillis = startMillis + millis;

		while (System.currentTimeMillis() < endMillis)
		{
			// busy-wait until the time has passed
		}        
        
       //--- <:IS-END-TRUE-wait:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: waitForEnter
    // ---------------------------------------------------------------------------------
    public void waitForEnter()
    {
       //--- <:IS-START-TRUE-waitForEnter:>
       try
       {
			//to go to start of next line
			
			while (System.in.available() != 0)
			{
				// Drops input that is already waiting, so an earlier keystroke does not end the
				// wait.
				System.in.read ();
			}
            
			// Blocks until at least one byte or end of input arrives.
			System.in.read();
				
        
			//to consume the leftovers
        	
			while (System.in.available() != 0)
			{
				// Drops the rest of the typed line so it is not read by the next caller.
				System.in.read ();
			}
		}
		catch (IOException x ) {}         
			
       
       
       //--- <:IS-END-TRUE-waitForEnter:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: printStackTrace
    // ---------------------------------------------------------------------------------
    public void printStackTrace ()
    {
       //--- <:IS-START-TRUE-printStackTrace:>
       Exception e = new Exception() ;
            // A new Exception records the caller's stack, which goes to System.err and so, after
            // setLogStream, into the log stream.
            e.printStackTrace();        
       //--- <:IS-END-TRUE-printStackTrace:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: scheduleLogRotate
    // ---------------------------------------------------------------------------------
    public void scheduleLogRotate ()
    {
       //--- <:IS-START-TRUE-scheduleLogRotate:>
		if (gArchiveScheduler != null)
		{
			return;		// already scheduled
		}
		try
		{
			// One scheduler for this instance; the job below runs ArchiveJob, which rotates every
			// open log file.
			gArchiveScheduler = new Cron(2, 2, "Trace File Archive Daemon");
			// The first run comes after getTimeUntilFirstRecycle milliseconds and later runs every
			// getInterval milliseconds.
			CronJob job = new CronJob("Trace File Archive Job", new ArchiveJob(this), 
									  System.currentTimeMillis() + getTimeUntilFirstRecycle (),
									  getInterval ());
			gArchiveScheduler.scheduleTask(job);
		}
		catch (Exception e){}        
        
       //--- <:IS-END-TRUE-scheduleLogRotate:>
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: getTimeUntilFirstRecycle
    // ---------------------------------------------------------------------------------
    public static long getTimeUntilFirstRecycle ()
    {
       long
              retVal ;
       //--- <:IS-START-TRUE-getTimeUntilFirstRecycle:>      
		GregorianCalendar now = new GregorianCalendar();
		// Minutes left to midnight, ignoring seconds: at 22:15, hours is 1 and minutes is 45, so
		// 105 minutes or 6,300,000 ms; at 00:00 it is the full 24 hours.
		int hours = (24 - now.get (Calendar.HOUR_OF_DAY) - 1);
		int minutes = (60 - now.get (Calendar.MINUTE));
		int tillTomorrow = (hours * 60 + minutes) * 60 * 1000;
		// watt.server.logRotateFirstInterval, in milliseconds, replaces the computed delay; a
		// value that is not a number is ignored.
		String test = Config.getProperty("watt.server.logRotateFirstInterval");
		int testinterval  = 0;
		if (test != null)
		{
			try
			{
				testinterval = Integer.valueOf(test);
				tillTomorrow = testinterval;
			}
			catch (NumberFormatException e) {}
		}
		retVal = tillTomorrow;        
        
       //--- <:IS-END-TRUE-getTimeUntilFirstRecycle:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Class: Trace
    // Method: getInterval
    // ---------------------------------------------------------------------------------
    public static long getInterval ()
    {
       long
              retVal ;
       //--- <:IS-START-TRUE-getInterval:>
       
		long interval = 24L * 60L * 60L * 1000L;		// a day in millis.
		// watt.server.statsLogRotateInterval, in milliseconds, replaces the one-day period; it is
		// parsed as an int, so a value above Integer.MAX_VALUE or not a number keeps the day.
		String test = Config.getProperty("watt.server.statsLogRotateInterval");
		long testinterval = 0;
		
		if (test != null)
		{
			try
			{
				testinterval = Integer.valueOf(test).intValue();
				interval = testinterval;
			}
			catch (NumberFormatException e){}
		}
		
		retVal = interval;        
        
       //--- <:IS-END-TRUE-getInterval:>

       return retVal ;
    }

    // ---------------------------------------------------------------------------------
    // Method: writeInitLine
    // ---------------------------------------------------------------------------------
    protected void writeInitLine ()
    {
       //--- <:IS-START-SHARED-writeInitLine:>
		dateMark();        
       //--- <:IS-END-SHARED-writeInitLine:>
    }
    //--- <:IS-START-LAST-ELEMENT:>

    class ArchiveJob implements Runnable
	{
		/**
		 * Instance whose rotate method the job calls; rotate then acts on every registered file,
		 * not only this instance's.
		 */
		Trace trace;
		
		public ArchiveJob (Trace t)
		{
			trace = t;
		}

		private String getPadNum(int num)
		{
			// Pads date parts to two digits, so 7 becomes "07", as used in directory and tag
			// names.
			if (num < 10)
			{
				return "0" + num;
			}
			else
			{
				return Integer.toString(num);
			}
		}

		public File moveLog()
		{
			Calendar cal = Calendar.getInstance();
			// Builds <log dir>/daily/<year>/<MM>/<DD>/<HH>_<mm> from the current time and creates
			// it; a log path without a directory has a null parent, and the tree is then relative
			// to the working directory.
			String parentDir = (new File(trace.getLogFile())).getParent();
			File dest = new File(parentDir,
						"daily" + File.separator +
						cal.get(Calendar.YEAR) + File.separator +
						getPadNum(cal.get(Calendar.MONTH) + 1) + File.separator +
						getPadNum(cal.get(Calendar.DATE)) + File.separator +
						getPadNum(cal.get(Calendar.HOUR_OF_DAY)) + "_" +
						getPadNum(cal.get(Calendar.MINUTE)));
			dest.mkdirs();
			return dest;
		}
		   public String renameLog()
		   {
			   Calendar cal = Calendar.getInstance();
			   // Year, month, day, hour and minute joined without separators, twelve digits for a
			   // four-digit year; rotate places this tag before the file extension.
			   return cal.get(Calendar.YEAR) +
							 getPadNum(cal.get(Calendar.MONTH) + 1) +
							 getPadNum(cal.get(Calendar.DATE)) +
							 getPadNum(cal.get(Calendar.HOUR_OF_DAY)) +
							 getPadNum(cal.get(Calendar.MINUTE));
		   }
		   
		   
		public void run()
		{
			try
			{
				// watt.server.logRotate chooses the strategy: "rename" tags files in place, "move"
				// puts them in the dated directory, and any other value does nothing.
				String logrotate = Config.getProperty("rename", "watt.server.logRotate");
				if (logrotate.equalsIgnoreCase ("rename"))
				{
					String rotationid = renameLog();
					// rotate closes, renames and reopens every open log file, so one scheduled job
					// rotates the files of all instances.
					trace.rotate(rotationid);
				}
				else if (logrotate.equalsIgnoreCase("move"))
				{
					File archiveLoc = moveLog();
					trace.rotate(archiveLoc);
				}
			}
			catch(Exception e){}
		}
	}
}
