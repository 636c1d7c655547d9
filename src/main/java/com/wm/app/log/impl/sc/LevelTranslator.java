package com.wm.app.log.impl.sc;

import java.util.HashMap;

import org.apache.log4j.Level;

/**
 * Translates between log4j and IS log levels, both from integer codes and strings.
 * primary translations are among the 'IS log level codes', the equivalent IS log 'level
 * strings' and finally log4j level instances.
 */
public final class LevelTranslator {
	
	// access to Level ~ level-string map
	private static HashMap<Level,String> LEVEL2STRING = null;
	static {
		// The tables are filled in static initializers, so they are populated before any lookup;
		// the maps are not modified afterward.
		initLevelToStringTable();
	}
	
	private static HashMap<Level,Integer> LEVEL2CODE = null;
	static {
		initLevelToCodeTable();
	}
	
	private static HashMap<Integer,Level> CODE2LEVEL = null;
	static {
		initCodeToLevelTable();
	}

	/* This class is used as a 'name space' and has only 
	 * static access points
	 */
	private LevelTranslator() 
	{
		super();
	} // ctor

	/* static methods */
	
	/**
	 * find log4j log level for IS log code
	 * @param inLevel
	 * @return the log4j level
	 */
	public static Level findLog4jLevel(int inLevel) {
		// Codes above 10 clamp to TRACE and negative codes to OFF, so only 0..10 reach the table.
		if (inLevel > 10) {
			return Level.TRACE;
		}
		if (inLevel < 0) {
			return Level.OFF;			
		}
		return CODE2LEVEL.get(inLevel);
	} // findLog4jLevel
	
	public static int findISLevelCode(Level inLevel) {
		// Throws NullPointerException for a level with no code, such as ALL or a custom level.
		return LEVEL2CODE.get(inLevel).intValue();
	} // findISLevelCode

	public static String findISLevelString(Level inLevel) {
		// Returns null for OFF, ALL or any level not mapped below.
		return LEVEL2STRING.get(inLevel);
	} // findISLevelString

	/* private service methods */	
	private synchronized static void initLevelToStringTable() {	
		LEVEL2STRING = new HashMap<Level,String>();
		LEVEL2STRING.put(Level.FATAL,"C");
		LEVEL2STRING.put(Level.ERROR,"E");
		LEVEL2STRING.put(Level.WARN,"W");
		LEVEL2STRING.put(Level.INFO,"I");
		LEVEL2STRING.put(Level.DEBUG,"D");
		LEVEL2STRING.put(Level.TRACE,"T");
	} // initLevelToStringTable
	
	private synchronized static void initCodeToLevelTable() {
		CODE2LEVEL = new HashMap<Integer,Level>();
		// Several IS codes share one log4j level, so this table is many-to-one. LEVEL2CODE maps
		// each level back to the highest code of its group (INFO to 4, DEBUG to 7, TRACE to 10).
		CODE2LEVEL.put(Integer.valueOf(0), Level.FATAL);
		CODE2LEVEL.put(Integer.valueOf(1), Level.ERROR);
		CODE2LEVEL.put(Integer.valueOf(2), Level.WARN);

		CODE2LEVEL.put(Integer.valueOf(3), Level.INFO);
		CODE2LEVEL.put(Integer.valueOf(4), Level.INFO);

		CODE2LEVEL.put(Integer.valueOf(5), Level.DEBUG);
		CODE2LEVEL.put(Integer.valueOf(6), Level.DEBUG);
		CODE2LEVEL.put(Integer.valueOf(7), Level.DEBUG);

		CODE2LEVEL.put(Integer.valueOf(8), Level.TRACE);
		CODE2LEVEL.put(Integer.valueOf(9), Level.TRACE);
		CODE2LEVEL.put(Integer.valueOf(10), Level.TRACE);
	} // initCodeToLevelTable

	private synchronized static void initLevelToCodeTable() {	
		LEVEL2CODE = new HashMap<Level,Integer>();
		LEVEL2CODE.put(Level.FATAL,Integer.valueOf(0));
		LEVEL2CODE.put(Level.ERROR,Integer.valueOf(1));
		LEVEL2CODE.put(Level.WARN,Integer.valueOf(2));
		LEVEL2CODE.put(Level.INFO,Integer.valueOf(4));
		LEVEL2CODE.put(Level.DEBUG,Integer.valueOf(7));
		LEVEL2CODE.put(Level.TRACE,Integer.valueOf(10));
		LEVEL2CODE.put(Level.OFF,Integer.valueOf(-1));
	} // initLevelToCodeTable


	
} // LevelTranslator
