package com.wm.util;

import java.util.Comparator;

public class VersionComparator implements Comparator {

	public static boolean DEBUG =true;
    /** Compares 2 versions of the form 1.2.3.4 in order from left to right.
     * For example, 1.2.3.4 comes before 1.3.10.
     * The special component "*" comes before any other component it is compared against.
     * 
     * @return 0 if versions are equal, negative if a is less than b and positive if b is less than a.
     */
    public int compare (Object o1, Object o2) {

    	// Non-String arguments compare as 1, so such objects are always ordered after.
    	int cmp = 1;
        
    	if (o1 instanceof String && o2 instanceof String) {
    		
        	String a = (String) o1;
            String b = (String) o2;
            
            // Equal strings are 0; a null or empty version sorts first.
            if (a==b || (a!=null && b!=null && a.equals(b))) { 
            	cmp = 0;
            }
            	
            else if (a==null || a.length()==0)
            	cmp = -1;
            	
            else if (b==null || b.length()==0)
            	cmp = 1;
            	
            else {
	        	String[] anums = a.split("\\.");
	        	String[] bnums = b.split("\\.");
	        	
	    		cmp = compare(anums, bnums, 0);
            }
    	} 
    	
    	return cmp;
    }

    /** Compares 2 sets of version numbers, named components, such that [1,2,3] is 1.2.3
     * @param aComponents
     * @param bComponents
     * @param index the component number to compare
     * @return 0 if versions are equal, negative if a is less than b and positive if b is less than a.
     * But see class description for special handling of version numbers 
     */
    public static int compare(String[] aComponents, String[] bComponents, int index) {
    	int cmp;
    	
        // Running out of components in both arrays means equal; a shorter version sorts first, so
        // 1.2 precedes 1.2.0.
        if (   (aComponents==null || index>=aComponents.length)
             && (bComponents==null || index>=bComponents.length)
           ) {
        	cmp = 0;
        	
    	} else if(index >= aComponents.length 
        		|| index >= bComponents.length) {
    		
    		if (index >= aComponents.length) {
    			cmp = -1;
    		} else {
    			cmp = 1;
    		}
    		
    	} else {
        	
        	String acomp = aComponents[index];
        	String bcomp = bComponents[index];
        	
        	if (acomp.equals(bcomp)) {
        		cmp = compare(aComponents, bComponents, index + 1);
        	} else if (acomp.equals("*")) {
        		cmp = -1;
        	} else if (bcomp.equals("*")) {
        		cmp = 1;
        	} else {
        		// Non-numeric components map to Integer.MIN_VALUE and sort before all numbers, and
        		// equal each other.
        		int aCompInt = toInt(acomp);
                int bCompInt = toInt(bcomp);
                
        		cmp = Integer.compare(aCompInt, bCompInt);
        	}
        	
        }
        
        return cmp;
	}

    /** Converts a string to an int. If it fails to convert to an int, Integer.MIN_VALUE is returned.
     */
    protected static int toInt(String s) {
    
    	try {
            return Integer.valueOf(s);
        } catch (NumberFormatException nfe) {
            return Integer.MIN_VALUE;
        }
    }

}
