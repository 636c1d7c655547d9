/*
 * Matches strings against a list of java.util.regex patterns compiled when set, accepting a string
 * that fully matches any one of them. Instances come only from the create factories.
 */
package com.wm.lang.schema.datatypev2;

import java.util.regex.Pattern;

public class JavaRegex extends PlugableRegex
{

	private String[] _strPatterns;
	private Pattern[] _patterns = null;
	
	public static JavaRegex create( String[] strPatterns )
	{
		return new JavaRegex(strPatterns);
	}

	public static JavaRegex create( String strPattern )
	{
		// A null single pattern gives no matcher at all rather than one that accepts everything.
		if( strPattern == null )
		{
			return null;
		}
		
		String[] strPatterns = new String[1];
		strPatterns[0] = strPattern;
		return new JavaRegex(strPatterns);
	}

	private JavaRegex( String[] strPatterns )
	{
		this();
		setPatterns(strPatterns);
	}

	private JavaRegex()
	{
	}

	/**
	 * Sets strPatterns for regex.
	 * @param strPatterns The strPatterns to set
	 */
	public void setPatterns(String[] strPatterns)
	{
		// A null array keeps whatever patterns were set before.
		if(strPatterns != null)
		{
			_patterns = new Pattern[strPatterns.length];
			_strPatterns = strPatterns;
			for(int i=0;i<_strPatterns.length;i++)
			{
				// Pattern.compile throws PatternSyntaxException for a malformed entry, and that
				// exception propagates out of setPatterns and create.
				_patterns[i] = Pattern.compile(_strPatterns[i]);
			}

		}
	}

	/**
	 * Returns the strPatterns.
	 * @return String[]
	 */
	public String[] getStrPatterns()
	{
		return _strPatterns;
	}

	/**
	 * matches string with stored strPatterns.
	 */
	public boolean match(String s)
	{
		// With no patterns set, every string is accepted.
		if(_strPatterns != null)
		{
			// An empty list accepts all strings, since the loop never runs.
			boolean valid = (_strPatterns.length == 0)?true:false;
			for(int i=0; i<_patterns.length; i++)
			{
				if(_patterns[i]==null) continue;
				
				if(_patterns[i].matcher(s).matches() == true)
				{
					valid = true;
					break;
				}
			}
			return valid;
		}
		return true;
	}
	
}
