/*
 * Turns each journal log entry into a globalized event and hands it to every consumer of the
 * owning SCLogManager. Entries that no consumer's filter passes return before any event is built.
 * The static facility_info must be set before the first logEntry or product-id lookup, because
 * both product-id lists are fetched from it on first use and cached in static fields shared by all
 * producers and by SCLogConsumer.
 */
package com.wm.app.log.impl.sc;

import com.softwareag.client.ServerInvokeState;
import com.webmethods.sc.logging.log4j.GlobalizedEvent;
import com.webmethods.sc.logging.log4j.GlobalizedEventFactory;
import com.wm.app.log.IFacilityInfo;
import com.wm.app.log.JournalLogProducer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * JournalLog producer that turns log entries into globalized events and
 * hands them to the consumers of its SCLogManager.
 */
public class SCLogProducer extends JournalLogProducer {
	
	/**
	 * DecimalFormat is not thread-safe, so formatFixed synchronizes on it; values pad to at least
	 * four digits, e.g. 7 gives "0007" while 12345 stays "12345".
	 */
	private static final DecimalFormat MAJOR_FMT = new DecimalFormat("0000");

	private static ArrayList<String> IS_PRODUCT_IDS = null ;
	private static ArrayList<String> COMP_PRODUCT_IDS = null;
	/**
	 * When true, events carry the tenant prefix from formatMsgPrefix under PROP_MSG_PREFIX, which
	 * GlobalizedEventISFormatter writes before the message text.
	 */
	private static boolean inILive = false;


	
	public static ClassLoader CLASS_LOADER = null;
	public static IFacilityInfo facility_info = null;
	
	public static final String PROP_MSG_PREFIX = "msg_prefix";
	public static final String PROP_MSG_SUFFIX = "msg_suffix";

	SCLogManager _logMan;
	public SCLogProducer(SCLogManager man) {
		super();
		_logMan = man;
		
	} // ctor

	@Override
	public void logEntry(String bundle, String prodId, int major, int minor, int level, String dfltTxt, Object[] parms,
			boolean lookupByMajor) {
		// product id lists are cached on first use
		if(IS_PRODUCT_IDS == null){
			IS_PRODUCT_IDS = facility_info.getISProductIDs();
		}
		if (COMP_PRODUCT_IDS == null){
			COMP_PRODUCT_IDS = facility_info.getBasisComponentProductIDs();		
		}

		// The filter check runs before any key or event is built, so filtered-out entries cost
		// only the product-id lookups above.
		if(_logMan.anyListeners(prodId, major, level) == false){
			return;
		}
		
		// format message Key 
		String msgKey = null;
		// Component products other than BAS get a three-part key, e.g. "XYZ", 3, 12 gives
		// "XYZ.0003.0012". For BAP an extra zero gives "BAP.0003.00012", whose five-character last
		// segment the IS formatter trims back to "0012".
		if (!"BAS".equals(prodId) && COMP_PRODUCT_IDS.contains(prodId)){
			msgKey = buildCompMessageKey(prodId,major,minor);
		} else if (lookupByMajor) {
			msgKey = buildMessageKey(major,minor);
		} else {
			// no 'product prefix' is generated, the key is the minor only
			msgKey = buildMessageKey(minor);
		}

        String majorStr = formatFixed(major);
        
        Map<String,String> props = new HashMap<String,String>();
        // With no current invoke state or no tenant id, formatMsgPrefix returns null and no prefix
        // property is stored.
        if (inILive){
        	String prefix = formatMsgPrefix();
        	if (prefix != null) {
        		props.put(PROP_MSG_PREFIX, prefix);
        	}
        }

	    GlobalizedEvent event = GlobalizedEventFactory.getInstance().create(
	    	CLASS_LOADER,bundle,msgKey,parms,prodId,majorStr,props
	    );
	    
	    String loggerName = null;
	    
	    // don't prefix IS log events with the product id
	    if (IS_PRODUCT_IDS.contains(prodId)){
	        loggerName = facility_info.getLoggerId(major);
	    }else{	
	    	loggerName = new StringBuilder(prodId).append(".").append(majorStr).toString();
	    } 
	    // Level codes above 10 map to TRACE and negative codes to OFF before the event reaches the
	    // consumers.
	    _logMan.notifyListeners(event, LevelTranslator.findLog4jLevel(level), loggerName);
		
	} // logEntry

	public static void setInILive(boolean b) {
		inILive = b;
	}

	// builds "[tenant:stage:user] " from the current invoke state, or null without a tenant
	private String formatMsgPrefix() {
		String str = null;		
        ServerInvokeState state = ServerInvokeState.getCurrentState();
        if ( state != null ) {
            String tenant = state.getTenantId();
            if ( tenant != null ) {
	            StringBuffer sb = new StringBuffer("[");
	            sb.append(tenant);
	            sb.append(':'); 
	            String stage = state.getStage();
	            if ( stage != null ) {
	            	sb.append(stage);
	            }
	            sb.append(':'); 
	            String user = state.getUserName();
	            if ( user != null ) {
	            	sb.append(user);
	            }
	            sb.append("] ");
	            str = sb.toString(); 
            }
        }
		return str;
	} // formatMsgPrefix

	/* 
     * allow 'producer' access without exposing log manager to JournalLog
     * consumer.
     */
	@Override
	public boolean anyListeners(String prodId, int major, int level){
		// Returns true as soon as one consumer's passesFilter accepts the product, major and
		// level.
		return _logMan.anyListeners(prodId, major, level);
	}
	
    private String buildMessageKey(int inMajor, int inMinor) {
        return String.valueOf(inMajor)+
               "."+
               String.valueOf(inMinor);
    } // buildMessageKey	

    private String buildCompMessageKey(String prodId, int inMajor, int inMinor) {
        return prodId+
        	   "."+
               formatFixed(inMajor)+
               "."+
               ("BAP".equals(prodId) ? "0" : "")+
               formatFixed(inMinor);
    } // buildCompMessageKey	

    private static String formatFixed(int value) {
        synchronized (MAJOR_FMT) {
            return MAJOR_FMT.format(value);
        }
    }

    private String buildMessageKey(int inMinor) {
        return String.valueOf(inMinor);
    } // buildMessageKey	  

	static ArrayList<String> getISProductIds() {
		// Same lazy fill as in logEntry, so filter setup in SCLogConsumer can run before any entry
		// is logged.
		if(IS_PRODUCT_IDS == null){
			IS_PRODUCT_IDS = facility_info.getISProductIDs();
		}
		return IS_PRODUCT_IDS;
	}

	static ArrayList<String> getCompProductIds() {
		if(COMP_PRODUCT_IDS == null){
			COMP_PRODUCT_IDS = facility_info.getBasisComponentProductIDs();
		}
		return COMP_PRODUCT_IDS;		
	}

}
