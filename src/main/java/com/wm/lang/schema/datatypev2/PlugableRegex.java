/*
 * Picks a regex implementation for a selector value: 0 consults a configuration switch, 1 gives no
 * matcher, and 2 forces the java.util.regex version. Subclasses supply setting patterns, reading
 * them back and matching.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.util.Config;

public abstract class PlugableRegex implements Datatype2Keys
{
	public static final String WATT_CORE_DATATYPE_USEJAVAREGEX="watt.core.datatype.usejavaregex";
	
	/**
	 * Only 0 and 2 return a matcher; 1 and any other value return null.
	 */
	public static PlugableRegex create(int parameter,String[] strPatterns)
	{
		if(parameter==0)
		{
			String useJavaRegex = Config.getProperty("false", WATT_CORE_DATATYPE_USEJAVAREGEX);
			// Only the text true, in any case, selects JavaRegex; any other value uses PerlRegex.
			if( useJavaRegex.equalsIgnoreCase("true"))
				return JavaRegex.create(strPatterns);
			else
				return PerlRegex.create(strPatterns);
		}
		else if(parameter==1)
		{
			return null;
		}
		else if(parameter==2)
		{
			return JavaRegex.create(strPatterns);
		}
		return null;		
	}

	/**
	 * Same selection for one pattern; the concrete factories return null when that pattern is
	 * null.
	 */
	public static PlugableRegex create(int parameter,String strPattern)
	{
		if(parameter==0)
		{
			String useJavaRegex = Config.getProperty("false", WATT_CORE_DATATYPE_USEJAVAREGEX);
			if( useJavaRegex.equalsIgnoreCase("true"))
				return JavaRegex.create(strPattern);
			else
				return PerlRegex.create(strPattern);
		}
		else if(parameter==1)
		{
			return null;
		}
		else if(parameter==2)
		{
			return JavaRegex.create(strPattern);
		}
		return null;		
	}

	
	public abstract void setPatterns(String[] patt);
	public abstract String[] getStrPatterns();
	public abstract boolean match(String s);
	
}
