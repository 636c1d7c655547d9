/*
 * Matches strings against Perl5 patterns compiled with the Oro library, accepting a string that
 * matches any one of them. match borrows a PatternMatcher from the thread's pool and hands it back
 * before returning.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.schema.PatternMatcherPool;
import com.wm.lang.schema.PooledPatternMatcher;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;

public class PerlRegex extends PlugableRegex
{

	public String[]    _strPatterns;
	public Pattern[]    _patterns = null;
	
	public static PerlRegex create( String[] strPatterns )
	{
		return new PerlRegex(strPatterns);
	}

	public static PerlRegex create( String strPattern )
	{
		if( strPattern == null )
		{
			return null;
		}
		
		String[] strPatterns = new String[1];
		strPatterns[0] = strPattern;
		return new PerlRegex(strPatterns);
	}

	private PerlRegex( String[] strPatterns )
	{
		this();
		setPatterns(strPatterns);
	}

	private PerlRegex()
	{
	}

	/**
	 * Sets strPatterns for regex.
	 * @param strPatterns The strPatterns to set
	 */
	public void setPatterns(String[] strPatterns)
	{
		// A null array keeps the earlier patterns; empty strings are never compiled and keep a
		// null slot.
		if (strPatterns != null)
		{
			_patterns = new Pattern[strPatterns.length];
			_strPatterns = strPatterns;
			for (int i = 0; i < strPatterns.length; i++)
			{
				//compile only non-empty patterns; malformed ones are left null
				if (strPatterns[i].length() > 0)
				{
					try
					{
						PatternCompiler compiler = new Perl5Compiler();
						// Every pattern is compiled with the same fixed option flag.
						_patterns[i] = compiler.compile(strPatterns[i], 32768);
					}
					catch (MalformedPatternException mpe)
					{
						_patterns[i] = null;
					}
				}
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
		if(_patterns != null)
		{
			// An empty array accepts everything, but slots left null are skipped. Example:
			// patterns {""} give one null slot, valid stays false, and every string is rejected.
			boolean valid = (_patterns.length == 0)?true:false;
	
			// The pooled matcher must go back through poolReturn, which runs after the loop on
			// both the match and no-match paths.
			PooledPatternMatcher ppm = (PooledPatternMatcher) PatternMatcherPool.current().allocate();
			PatternMatcher matcher = ppm.getPatternMatcher();
			
			for(int i=0; i<_patterns.length; i++)
			{
				if(_patterns[i]==null) continue;
				
				if(matcher.matches(s,_patterns[i]) == true)
				{
					valid = true;
					break;
				}
			}
			ppm.poolReturn();
			return valid;
		}
		return true;
	}
	
}
