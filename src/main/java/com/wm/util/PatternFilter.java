/*
 * Filters file names against StringMatcher patterns in the order they were added. The first match
 * returns the mode flag, and no match returns its opposite, so accepting mode keeps only matching
 * names while rejecting mode drops them.
 */
package com.wm.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

public class PatternFilter implements FilenameFilter {
	boolean accept = true;
	Vector patterns = null;
	
	public void setAccepting() {
		accept = true;	
	}
	public void setRejecting() {
		accept = false;	
	}
	public void addPattern(String pat) {
		if (patterns == null) {
			patterns = new Vector();
		}
		patterns.addElement(new StringMatcher(pat));	
	}
	public boolean accept(File dir, String name) {
		// With no patterns added, every name passes in either mode.
		if (patterns == null) {
			return true;	
		}	
		for (int i = 0; i < patterns.size(); i++) {
			StringMatcher pat = (StringMatcher)patterns.elementAt(i);	
			if (pat.match(name)) {
				return accept;
			}
		}
		return !accept;
	}
}
