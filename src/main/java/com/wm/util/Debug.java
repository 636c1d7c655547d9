package com.wm.util;

import java.io.OutputStream;

/**
 * Application-wide debug output and trace facility. A <code>Debug</code> level
 * has been enumerated and can be used to control runtime debug output.
 * Log messages are passed on to the journal logger.
 *
 * @see JournalLogger
 */
public class Debug {

   public static final int VERBOSE6 = 10;
   public static final int VERBOSE5 = 9;
   public static final int VERBOSE4 = 8;
   public static final int VERBOSE3 = 7;
   public static final int VERBOSE2 = 6;
   public static final int VERBOSE = 5;
   public static final int DEBUG = 4;
   public static final int WARNING = 3;
   public static final int ERROR = 2;
   public static final int CRITICAL = 1;
    /** Prevent all debug output */
   public static final int OFF = 0;
   /**
    * ALL has the same value as CRITICAL.
    */
   public static final int ALL = 1;

    /** Component code representing the server itself. */
   public static final String DBG_COMP_SERVER = "SERVER";

   /**
    * This single trace is shared by all the static methods here and is registered in compMap under
    * the server component code.
    */
   public static Trace dbg = new Trace("com.wm.resources");

    /** The keys are component code names with values being the Trace representing the subsystem. */
   protected static Values     compMap  = new Values();
   static {
      compMap.put(DBG_COMP_SERVER, dbg);
   }

    /**
     * Set the log stream for debugging output.
     * @param stream the output destination for the log facility
     */
   public static void setLogStream(OutputStream stream) {
       dbg.setLogStream(stream);
   }

    /**
     * Gets the stream used to send debug output.
     * @return the current debugging output stream
     */
    public static OutputStream getLogStream() {
        return dbg.getLogStream();
    }
    /**
     * Returns the file used to capture the log.
     * @return the current debugging output file
     */
    public static String getLogFile() {
        return dbg.getLogFile();
    }
    /**
     * Set the log file.
     * @param file the file to set as the output destination for the log facility
     */
    public static void setLogFile(String file) {
        dbg.setLogFile(file);
    }

    /**
     * Set the debugging level by name.
     * @param lvl a <code>String</code> representing the debugging level
     */
   public static void setLevel(String lvl) {
       dbg.setLevel(lvl);
   }

    /**
     * Set the debugging level. Debugging levels can be set using the debug
     * level enumerations defined in this class
     * @param lvl the int representing the debug level
     */
   public static void setLevel(int lvl) {
       dbg.setLevel(lvl);
   }
    /**
     * Gets the current debugging level.
     * @return the current debugging level
     */
   public static int getLevel() {
       return dbg.getLevel();
   }

   /**
    * Writes a date mark to the log.
    */
    public static void dateMark() {
        dbg.dateMark();
    }

   /**
    * Translates a debug level into the level used for the journal log.
    * Levels from DEBUG upwards are kept, lower levels are reduced by one,
    * but never below OFF.
    */
   public static int getAdjustedLevel(int level) {
        // DEBUG and the levels above it pass through unchanged; for instance WARNING 3 becomes 2,
        // CRITICAL 1 becomes 0, and OFF stays 0.
        if (level >= DEBUG) {
            return level;
        }
        int adjustedLevel = level - 1;
        if (adjustedLevel < OFF) {
            return OFF;
        }
        return adjustedLevel;
   }


    /**
     * Log a debug message through the journal logger.
     * @param lvl the debugging level for the message
     * @param msg the debugging message
     */
    public static void log(int lvl, String msg) {
        // use Journal logger, levels below DEBUG are reduced by one
        JournalLogger.log(JournalLogger.LOG_MSG,JournalLogger.FAC_DEBUG,getAdjustedLevel(lvl), msg);
    }
    /**
     * Log a debug message through the journal logger.
     * @param lvl the debugging level for the message
     * @param e the Throwable associated with the message
     * @param msg the debugging message
     */
    public static void log(int lvl, Throwable e, String msg) {
        JournalLogger.log(JournalLogger.LOG_MSG,JournalLogger.FAC_DEBUG,getAdjustedLevel(lvl), e,msg);
    }
    /**
     * Log a debug message through the journal logger.
     * @param lvl the debugging level for the message
     * @param func the function or method this message is for
     * @param msg the debugging message
     */
    public static void log(int lvl, String func, String msg) {
        JournalLogger.log(JournalLogger.LOG_MSG,JournalLogger.FAC_DEBUG,getAdjustedLevel(lvl), func+": "+msg);
    }

    /**
     * Waits the given time.
     * @param millis the wait time in milliseconds
     */
    public static void wait(int millis) {
        // Delegates to the trace's wait, not Object.wait, so no monitor on the class is needed.
        dbg.wait(millis);
    }
    /**
     * Waits for the enter key.
     */
    public static void waitForEnter() {
        dbg.waitForEnter();
    }
    /**
     * Prints the current stack trace
     */
    public static void printStackTrace() {
        dbg.printStackTrace();
    }
}
