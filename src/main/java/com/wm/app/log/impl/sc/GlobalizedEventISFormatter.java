package com.wm.app.log.impl.sc;

import com.webmethods.sc.logging.log4j.GlobalizedEvent;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Formats globalized events into Integration Server log lines of the form:
 *  
 *   <timestamp> [<component>.<key-part1>.<key-part2><level-char>] optional_prefix_msg <msg> optional_suffix_msg <nl>
 * 
 * Where-
 * 
 *   timestamp   - the message creation time, formatted with the configured timestamp format
 * 
 *   key parts   - the message key, filled out to its fully qualified form (see fillOutKey)
 * 
 *   level-char  - the IS level character of the log4j level, or '?' if no level is known
 * 
 *   The optional prefix and suffix are taken from the event's optional properties
 *   "msg_prefix" and "msg_suffix".
 * 
 *   nl          - the platform line separator
 */

final class GlobalizedEventISFormatter {
	
	private static final String NULL_EVENT_STR = "globalized IS event formatter found a NULL input event!";
	private static final String NULL_LEVEL_STR = "?";
 	
	/**
	 * Cached once at class load, so every formatted line ends with the separator of the JVM that
	 * loaded this class.
	 */
	private static final String NL_STR = System.getProperty("line.separator");

	
    /* 
     * SimpleDateFormat pattern for the timestamp, set via setTimestampFormat
     */
	private static String TIMESTAMP_FORMAT = null;

	/**
	 * Both segments of a dotted key are padded to this width.
	 */
	private static final int MAJOR_TARGET_LEN = 4;
	private static final int MINOR_TARGET_LEN = 4;
		
	// prevents instantiation
	private GlobalizedEventISFormatter() {
		super();
	}
	
	/**
	 * non-localized formatter for globalized events    
	 * @param inG8dEvent
	 * @return formatted string in default locale
	 */
	public static String format(GlobalizedEvent inG8dEvent) {
		return format(inG8dEvent,null,null);
	}

	/**
	 * overload providing access to formatter with specified locale
	 * 
	 * @param inG8dEvent
	 * @param inLocale
	 * @return formatted string in supplied locale
	 */
	public static String format(GlobalizedEvent inG8dEvent, Locale inLocale) {
		return format(inG8dEvent,null,inLocale);
	}

	/**
	 * overload providing access to formatter for log4j info
	 * @param inG8dEvent 
	 * @param inLog4jEvent
	 * @return log4j/g11d intermixxed string formatted in the default locale
	 */
	public static String format(
			GlobalizedEvent inG8dEvent,
			LoggingEvent inLog4jEvent) {
		return format(inG8dEvent,inLog4jEvent,null);
	}
	
	
	/**
	 * formats the event using the level of the log4j event and the given locale
	 * 
	 * @param inG8dEvent
	 * @param inLog4jEvent
	 * @param inLocale
	 * @return formatted log line
	 */
	public static String format(GlobalizedEvent inG8dEvent,
			                    LoggingEvent 	inLog4jEvent,
			                    Locale			inLocale
			                   ) {
		// A missing log4j event yields the '?' level character rather than failing.
		Level level = (inLog4jEvent == null ? null : inLog4jEvent.getLevel());
		
		// A level absent from LevelTranslator's table, such as OFF or ALL, gives a null here,
		// which StringBuilder appends as the text "null".
		String levelStr = 
			(level == null ? NULL_LEVEL_STR : LevelTranslator.findISLevelString(level));
		
		return fmt(inG8dEvent,levelStr,inLocale);
	} // format
	
	
	/**
	 * 
	 * @param inG8dEvent
	 * @param inLevelStr
	 * @param inLocale - may be (and often is) null
	 * @return target 'canned' string to be written to the log file
	 */
	private static String fmt(
			GlobalizedEvent inG8dEvent, // always required
            String inLevelStr, // always required
            Locale inLocale // optional
           ) {
		// A null event still yields a line, but without timestamp, key or line separator.
		StringBuilder buff = new StringBuilder();
		if (inG8dEvent == null) {
	        buff.append(NULL_EVENT_STR);
		}					
		else {
            // format timestamp
            SimpleDateFormat fmt = (inLocale == null ? 
            		new SimpleDateFormat(TIMESTAMP_FORMAT) :
            		new SimpleDateFormat(TIMESTAMP_FORMAT,inLocale)
            );
            buff.append(fmt.format(inG8dEvent.getCreateTime()));
            buff.append(" [");
            // The level character is appended directly after the key, e.g. "BAS.0001.0005" plus
            // "E" gives "BAS.0001.0005E".
            buff.append(fillOutKey(inG8dEvent.getMessageKey(),inG8dEvent));
            buff.append(inLevelStr);
            buff.append("] ");
            // if message prefix is present add it
            // if message suffix is present add as well
            Map<String,String> map = inG8dEvent.getOptionalProperties();
            // These names match SCLogProducer.PROP_MSG_PREFIX and PROP_MSG_SUFFIX and must change
            // together.
            String msgPrefix = (map == null ? null : map.get("msg_prefix"));
            String msgSuffix = (map == null ? null : map.get("msg_suffix"));
            if (msgPrefix != null) {
            	buff.append(msgPrefix);	
            }
            // A null locale is passed through, so the event chooses its own default.
            buff.append(inG8dEvent.getMessage(inLocale));
            if (msgSuffix != null) {
            	buff.append(msgSuffix);	
            }
            buff.append(NL_STR);
		}		
		return buff.toString();
	} // fmt

    public static void setTimestampFormat(String timestampFormat) {
    	TIMESTAMP_FORMAT = timestampFormat;
    } // setTimestampFormat

    
    /*
     * each entry represents left pad needed for a size  
     * e.g. pads[0] == "" ->size zero ->no paddded string needed
     * e.g. pads[3] == "000" ->size three ->paddded string is three leading 0's needed
     */
	private static final String[] PADS = {"","0","00","000","0000"};
	
	
	/**
	 * 
	 * Massage various 'raw' key styles into fully qualified form:
	 *    1. no period: the key is prefixed with the component and subcomponent ids
	 *    2. one period: both segments are padded and prefixed with the component id
	 *    3. two periods: the key is returned as is, except that a last segment longer
	 *       than 4 characters loses its first character
	 *    
	 *    Note: all padding is 0. (leading zeros) to make a segment 4 digits long
	 *    Naturally no padding is needed if the length is already 4
	 *    
	 * @param inMsgKey
	 * @param inG8dEvent
	 * @return the filled out key, or inMsgKey if either input is null
	 */
	private static String fillOutKey(String inMsgKey, GlobalizedEvent inG8dEvent) {
        // first assert good inputs
        if (inMsgKey == null || inG8dEvent == null) {
        	return inMsgKey; // just pass thru
        }
        
        // expand component id with product
        String compId = inG8dEvent.getComponentId()+".";        
        // Used only if no branch below replaces it; every branch does, so this value is never
        // returned.
        String returnStr = compId+inMsgKey;
        
        int keyLen = inMsgKey.length();
        
        int dotNdx = inMsgKey.indexOf('.');
        // With no first dot, this searches from index 0 and also returns -1.
        int secondDot = inMsgKey.indexOf('.',dotNdx+1); 
        StringBuilder buff = new StringBuilder();
        int paddingNeeded = 0;
        // make sure actually have at least one '.'
        if (dotNdx >= 0) {
        	if (secondDot >= 0) {
        		// keyLen - secondDot - 1 is the last segment's length, so a last segment longer than
        		// 4 characters is trimmed here. Example: "X.0001.12345" (length 12, second dot at 6)
        		// gives 5 > 4, becoming "X.0001.2345". The component id is not prepended in this branch.
        		if ((keyLen - secondDot - 1) > 4) {
        			// last segment is longer than 4, drop its first character
    				String key = inMsgKey.substring(secondDot);
                    return inMsgKey.substring(0,secondDot)+'.'+key.substring(2);

        		}
        		else {
        			// already fully qualified
        			return inMsgKey;        			
        		}
        	}
        	// substring from 0 -> dotNdx  (exclusive of dot) is first seg -require it be 4 long 
        	paddingNeeded = MAJOR_TARGET_LEN - dotNdx;
            if (paddingNeeded > 0 && paddingNeeded < 4) {
            	buff.append(PADS[paddingNeeded]);
            }	
            buff.append(inMsgKey.substring(0,dotNdx));
            buff.append(".");
            // substring from dot to end is 2nd segment-also exclusive of dot  
            dotNdx++;
        	paddingNeeded = MINOR_TARGET_LEN - (keyLen - dotNdx);
            if (paddingNeeded > 0 && paddingNeeded < 4) {
            	buff.append(PADS[paddingNeeded]);
            }	
            buff.append(inMsgKey.substring(dotNdx));

        	// OK have full fill on the 2 segments so return it all
            returnStr = compId+buff.toString();
        }
        else {
        	/* 
        	 * there is no period segment separation
        	 * Pad out key to 4, then prepend subcomponent id
        	 *  
        	 */
        	buff.append(inG8dEvent.getSubcomponentId());
            buff.append(".");
            // dotNdx becomes 0, so the whole key is the 2nd segment
            dotNdx++;
        	paddingNeeded = MINOR_TARGET_LEN - keyLen;
            if (paddingNeeded > 0 && paddingNeeded < 4) {
            	buff.append(PADS[paddingNeeded]);
            }	
            buff.append(inMsgKey.substring(dotNdx));
            // OK have full fill on the 2 segments so return it all
            returnStr = compId+buff.toString();
        } // if no dot segment 
        
        return returnStr;
	} // fillOutKey
	

		
} // GlobalizedEventISFormatter
