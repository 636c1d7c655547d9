package com.wm.app.log.impl.sc;

import com.webmethods.sc.logging.log4j.GlobalizedEvent;
import com.wm.app.log.JournalLogConsumer;
import com.wm.app.log.JournalLogListener;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import org.apache.log4j.Level;

/**
 * This class is modeled as the -consumer- of process log event data.
 * 
 * In addition this impl handles 'level' filter management
 * for the impl -specialized- SCLogConsumer instance.
 */
public class SCLogConsumer implements JournalLogConsumer {
	//	################  Instance Attributes
    SCLogManager _logMan;           // owning log manager    
    SCLogConsumer _nextConsumer = null; // not used    
    SCLogListener _listener = null;     // the registered listener
    /**
     * MAX_VALUE lets every level pass until a level is set.
     */
    int _filterLevel = Integer.MAX_VALUE;
	/**
	 * Monitoring filter data; passesFilter does not consult it.
	 */
	Hashtable<String,BitSet> _filterIds = null; // product id ~ bitmap of majors
    
	/**
	 * Keyed by product id or product id plus major number, e.g. "ABC12"; each value has bits set
	 * for the IS codes allowed.
	 */
	HashMap<String,BitSet> filters  =null;	
    boolean ISFilterSet = false;
    boolean MonFilterSet = false;
    
	    
	//	################  Public Methods    
    public void setListener(JournalLogListener l) {
    	// no-op cause LISTENER is SPECIAL for log subsystem
    } // setListener

    
    /*
     * The IS Server cartridge has a listener so expose a 'less generic' interface
     * convenient when neither the consumer nor listener have to access via their
     * 'parent interfaces' 
     */
    public void setListener(SCLogListener l) {
        _listener = l;
    } // setListener
    
    
    public void setFilterLevel(int level) {
        _filterLevel = level;
    }
    
    public int getFilterLevel() {
        return _filterLevel;
    }
        
    /*
     * There is a 'dynamic filter' associated with the IS logging facility, which 
     * OVERRIDES the statically programmed filter level. The base implementation 
     * will ALLOW the handling of this filter. Note that unlike the static level 
     * filter this feature does not REMOVE ALL prior set levels. This will allow
     * a little more control for usage to get around the 'can only set level for ROOT
     * logger.
     */

    public void setFilter(String loggerName, Level level) {
    	// Null levels and empty names are ignored silently.
    	if ( level == null || isEmpty(loggerName)) return;
    	if (filters==null){
    		filters = new HashMap<String,BitSet>();
    	}
        
        String key;
        int l = LevelTranslator.findISLevelCode(level);
        // Bits 0..l are set, so every code at or below the level's code passes. Example: WARN
        // (code 2) allows 0, 1 and 2.
        BitSet bit = new BitSet(11);
        for (int i = 0;i <=l;i++){
        	bit.set(i);
        }
        // "SERVER" applies one shared BitSet instance to every IS and component product id.
        if (loggerName.equals("SERVER")){
	        //we need to get all the log IDs
	        ArrayList <String> IsProds = SCLogProducer.getISProductIds();
	        for (String id : IsProds){
	        	key = id;
	        	filters.put(key,bit);
	        }
	        //we need to get all the log IDs
	        ArrayList <String> componentProd = SCLogProducer.getCompProductIds();
	        for (String id : componentProd){
	        	key = id;
	        	filters.put(key,bit);
	        }
        }else{
        	key = getFilterProdKey(loggerName);
    		filters.put(key,bit);
        }
        
    	if (!ISFilterSet){
        	ISFilterSet = true;
    	}
    } //setFilter
   
    public void removeFilter(String loggerName) {
    	if (isEmpty(loggerName) || filters ==null ){
    		return;
    	}
    	String key = null;
        
    	if (loggerName.equals("SERVER")){
	    	ArrayList <String> IsProds  = SCLogProducer.getISProductIds();
	    	for (String id : IsProds){
	    		filters.remove(id);
	    	}
	    	//we need to get all the log IDs
	        ArrayList <String> componentProd = SCLogProducer.getCompProductIds();
	        for (String id : componentProd){
	        	key = id;
	        	filters.remove(key);
	        }

    	}else{
    		String prodId = getFilterProdKey(loggerName);
    		filters.remove(prodId);
    	}
 	
    	// Dropping the last entry reverts passesFilter to the plain _filterLevel check.
    	if (filters.isEmpty()){
    		filters = null;
    		ISFilterSet = false;
    	}
    } //removeFilter
    
	private String getFilterProdKey(String loggerName){
    	String fac = null;
    	String prod = null;
    	String key = null;
    	int index;

    	if (loggerName.equals("SERVER")){
   			return loggerName;
    	}
    	
    	// Names containing "SERVER." are read as "SERVER.<prod>.<major>". Example:
    	// "SERVER.ABC.0012" gives "ABC12", because parseInt drops the leading zeros so the key
    	// matches prodId+major in passesFilter.
    	index = loggerName.indexOf("SERVER.");
		
    	if (index>=0){
    		index = loggerName.indexOf('.');
    		if (index > 0){
				// A name with only one dot is used as a product-wide key; a non-numeric major
				// makes parseInt throw NumberFormatException.
				int index1 = loggerName.indexOf('.',index+1);
				if (index1 < 0){
					key = loggerName.substring(index+1);
				}else{
					prod = loggerName.substring(index+1,index1);
					fac = loggerName.substring(index1+1);
					key = prod+Integer.parseInt(fac);
				}
    		}
    	}else{
    		index = loggerName.indexOf('.');
    		if (index > 0){
				prod = loggerName.substring(0,index);
				fac = loggerName.substring(index+1);
				key = prod+Integer.parseInt(fac);
    		}else{
    			// A name with no dot is used as a product-wide key.
    			key = loggerName;
    		}
    	}
    	return key;
    }
    
	public boolean passesFilter(String prodId, int major, int level) {
		if (!ISFilterSet){
			if (level > _filterLevel){
				return false;
			}else{
				return true;
			}
		}
		// A per-major filter takes precedence over a product-wide one, which takes precedence over
		// the level.
		BitSet bit = filters.get(prodId+major);	
		if (bit!=null){
			return bit.get(level);
		}
		bit = filters.get(prodId);
		if (bit!=null){
			return bit.get(level);
		}
		// if we did not find filter for this prod switch back on to level
		if (level > _filterLevel){
			return false;
		}else{
			return true;
		}
	}
    
    public void addFilterProductId(String prodId) {
        if (_filterIds == null)  _filterIds = new Hashtable<String,BitSet>();
        // An empty BitSet marks "all majors"; getFilterProductIds omits such products.
        _filterIds.put(prodId,new BitSet(0));
        MonFilterSet = true;
    }
    
    public void addFilterProductId(String prodId, int[] majors) {
    	BitSet bs = null;

    	if (_filterIds == null)  {
    		_filterIds = new Hashtable<String,BitSet>();
    	}else{
    		bs = _filterIds.get(prodId);
    	}
    	// An "all majors" entry is replaced, so adding majors narrows a product that previously
    	// matched every major.
    	if (bs == null || bs.length() == 0){
    		bs = new BitSet(64);
    	}
    	for(int i=0;i<majors.length;i++)   {
    		// A negative major throws IndexOutOfBoundsException.
    		bs.set(majors[i]);
    	}
    	_filterIds.put(prodId, bs);
    	MonFilterSet = true;
    }
    
    public void removeFilterProductId(String prodId) {
        if (_filterIds == null) return;
        _filterIds.remove(prodId);
        if (_filterIds.size()==0){
            _filterIds = null;
            MonFilterSet = false;
        }
    }
    
    /**
     * Returns null when no product ids are registered, never an empty table.
     */
    public Hashtable getFilterProductIds() {
        // Could just return _filterIds, but no, make a copy
    	Hashtable<String,int[]> ht = null;
        if (_filterIds != null) {
            ht = new Hashtable<String,int[]>();
            String k;
            BitSet bs;
            int[] ia;
            Enumeration en = _filterIds.keys();
            while (en.hasMoreElements()) {
                k = (String)en.nextElement();
                bs = _filterIds.get(k);
                if( bs.length() != 0 ) { // products without majors are skipped
                    int i,j=0;
                    // First pass counts the set bits to size the array; the second fills it in
                    // ascending order.
                    for(i =0; i< bs.length(); i++) {
                        if (bs.get(i))j++;
                    }
                    ia = new int[j];
                    i = 0;
                    j = 0;
                    while(i< bs.length()) {
                        if(bs.get(i)) ia[j++]=i;
                        i++;
                    }
                    ht.put(k,ia);
                }
            }
        }
        return ht;
    }
    
    public void failureNotify(Exception e) {
        _logMan.notifyFailure(e);
    }
    
    //	################  Non-Public Methods
    //	Creators
    SCLogConsumer(SCLogManager logMan) {
        // failures are reported through the owning SCLogManager
        _logMan = logMan;
        _filterLevel = Integer.MAX_VALUE;
    }
   
    // -- invoked by SCLogManager when a log entry (process) event is received 
    void notifyListener(GlobalizedEvent inEvent, Level inLevel, String inTarget) {
        if (_listener != null) {
        	_listener.processEntry(inEvent, inLevel, inTarget);
        }
    } // notifyListener

    /* 
     * Development (READ: 'only') accessor function 
     * ----------------------- below method is for test ONLY ------------------------
     */
    public void printFilterCache() {
        System.out.println("\n\nCurrent Filter level is "+ getFilterLevel());
        // Throws NullPointerException when no dynamic filters are set.
        printHashMap(filters);
    } // printFilterCache
    
    /*
     * PRIVATE 'INTERNAL SERVICE AID METHODS
     */
    /* Produce generically printable output of the key ~ value contents
     * of the map instance.
     */
    private static void printHashMap(final HashMap<String,BitSet> map) {
    	Set<String> set = map.keySet();
    	for (String key : set) {
    		System.out.print(key);
    		System.out.print(" = ");
    		System.out.println(map.get(key));
    	}
    } // printHashMap

    private boolean isEmpty(final String aString) {
    	return (aString == null || aString.length() == 0);
    } // isEmpty


} // SCLogConsumer
