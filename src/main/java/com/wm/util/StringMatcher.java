package com.wm.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Matches a String against a pattern in which questionmark and asterisk are used as wildcards. The asterisk matches
 * any number of characters. The questionmark matches exactly one character. The percent sign matches one whitespace
 * delimited word. The backslash can be used to escape special characters.
 * 
 * When tokens are allowed, two more special characters are recognized:
 * $ matches and captures the next whitespace delimited token.
 * & matches and captures all characters up to the literal text that follows it in the pattern.
 * Any part of the string left after the pattern has been matched is captured as well.
 * The captured tokens, separated by spaces, can be retrieved with getTokens(String).
 */
public class StringMatcher implements Serializable
{
	/**
	 * the original pattern (not used).
	 */
	private String						pattern;
	/**
	 * the literal text to compare against when the pattern contains no special characters.
	 */
	private String						explicit				= null;
	/**
	 * true if the pattern contains special characters.
	 */
	boolean								isPattern				= false;
	/**
	 * the components of the pattern.
	 */
	private int[]						components;
	/**
	 * the substrings of the pattern.
	 */
	private String[]					substrings;
	/**
	 * true if $ and & are treated as token markers.
	 */
	private boolean						allowTokens				= false;
	/**
	 * ignore string case.
	 */
	private boolean						ignoreCase				= false;
	/**
	 * the matched tokens as a string.
	 */
	private StringBuffer				tokenString;
	/**
	 * multi-character wildcard
	 */
	private final static int			MULTI_WILDCARD			= 1;
	/**
	 * single-character wildcard
	 */
	private final static int			SINGLE_WILDCARD			= 2;
	/** space delimited single token (space delimited)
	 */
	private final static int			TOKEN					= 3;
	/** all characters up to the next literal substring of the pattern.
	 */
	private final static int			DELIMTOKEN				= 4;
	/**
	 * a substring that must match literal.
	 */
	private final static int			SUBSTRING				= 5;
	
	/**
	 * a space delimited word that is matched but not captured
	 */
	private final static int			WORD					= 6;

	/**
	 * @param pattern
	 */
	public StringMatcher(String pattern)
	{
		parsePattern(pattern);
	}

	/**
	 * Enhanced constructor.
	 * 
	 * @param pattern
	 * @param allowTokens  if true, $ in the pattern can be used to match the
	 * next token ($ must be escaped and substituted if it was actually to be matched against).
	 */
	public StringMatcher(String pattern, boolean allowTokens)
	{
		this.allowTokens = allowTokens;
		parsePattern(pattern);
	}

	/**
	 * set the string matcher to ignore case (defaults to no).
	 * @param newValue
	 */
	public void setIgnoreCase(boolean newValue)
	{
		ignoreCase = newValue;
	}

	/**
	 * Return if the string matches the pattern (all patterns must match the entire string when used via this class).
	 * 
	 * The default style is to match exact and be case sensitive. When tokens are allowed, the captured tokens are
	 * collected and can be retrieved with getTokens(String).
	 * @param s
	 * @return true if the string matches the pattern
	 */
	public boolean match(String s)
	{
		// A pattern without special characters is compared as a whole here, and tokenString is not
		// rebuilt.
		if (explicit != null) return ignoreCase ? explicit.equalsIgnoreCase(s) : explicit.equals(s);
		// A null pattern leaves both explicit and components null, so such a matcher never
		// matches, not even a null string.
		if (s == null || components == null) return false;

		// match each component
		tokenString = new StringBuffer();
		return match(s, 0, 0, false);
	}

	/**
	 * Matches s from curIndex (substring index) against the components from i (components index)
	 * on; wildcard is true right after a '*'.
	 */
	private boolean match(String s, int i, int curIndex, boolean wildcard)
	{
		int sLength = s.length();
		// The loop ends early when curIndex passes sLength, which only '?' can cause; the final
		// check then fails because curIndex lies beyond the string.
		for(;(curIndex <= sLength) && (i < components.length);i++)
		{
			switch(components[i])
			{
				case MULTI_WILDCARD:
				{
					// '*' consumes nothing itself; it only lets the next literal be searched
					// forward. A '*' at the end makes any remainder acceptable.
					wildcard = true;
					break;
				}
				case SINGLE_WILDCARD:
				{
					wildcard = false;
					curIndex++;
					break;
				}
				case TOKEN:
				{
					boolean gotToken = false;
					// Leading spaces are skipped; Character.isSpaceChar does not count tabs or
					// line breaks as spaces.
					while((curIndex < sLength)
						&& Character.isSpaceChar(s.charAt(curIndex)))
					{
						curIndex++;
					}
					while((curIndex < sLength)
						&& !Character.isSpaceChar(s.charAt(curIndex)))
					{
						if(!gotToken)
						{
							gotToken = true;
							// Captured tokens are joined with a single space.
							if(tokenString.length() != 0) tokenString.append(' ');
						}
						tokenString.append(s.charAt(curIndex));
						curIndex++;
					}
					if(!gotToken) 
						return false;
					break;
				}
				case DELIMTOKEN:
				{
					boolean gotToken = false;
					while((curIndex < sLength)
						&& Character.isSpaceChar(s.charAt(curIndex)))
					{
						curIndex++;
					}

					// Captures up to where the next literal component starts; if & is last or
					// not followed by a literal, it takes the rest of the string. Spaces before
					// the literal stay in the token: "&=$" on "key = v" yields "key  v".
					while((curIndex < sLength)
						&& (i == components.length - 1 || substrings[i+1] == null || (!s.regionMatches(ignoreCase,curIndex,substrings[i+1],0,substrings[i+1].length()))))
					{
						if(!gotToken)
						{
							gotToken = true;
							if(tokenString.length() != 0) tokenString.append(' ');
						}
						tokenString.append(s.charAt(curIndex));
						curIndex++;
					}
					if(!gotToken) 
						return false;
					break;
				}
				case SUBSTRING:
				{
					if(wildcard)
					{
						// Each occurrence after curIndex is tried until the rest of the pattern
						// matches; when a '*' follows, only the first is tried, as a later one
						// cannot do better.
						int len = substrings[i].length(), mark = tokenString.length();
						for(int k = curIndex; k + len <= sLength; k++)
						{
							if(!s.regionMatches(ignoreCase, k, substrings[i], 0, len)) continue;
							if(match(s, i + 1, k + len, false)) return true;
							tokenString.setLength(mark);
							if(i + 1 < components.length && components[i + 1] == MULTI_WILDCARD) break;
						}
						return false;
					}
					else
					{
						// The bound is checked first because substring would throw past the end of
						// s.
						if(curIndex + substrings[i].length() > sLength)
							return false;
						String subs = s.substring(curIndex,curIndex+substrings[i].length());
						if((!ignoreCase && !substrings[i].equals(subs))
							|| (ignoreCase && !substrings[i].equalsIgnoreCase(subs)))
						{
							return false;
						}
						curIndex += substrings[i].length();
					}
					break;
				}
				case WORD:
				{
					boolean gotWord = false;
					while((curIndex < sLength)
						&& Character.isSpaceChar(s.charAt(curIndex)))
					{
						curIndex++;
					}
					while((curIndex < sLength)
						&& !Character.isSpaceChar(s.charAt(curIndex)))
					{
						if(!gotWord)
						{
							gotWord = true;
						}
						curIndex++;
					}
					if(!gotWord) 
						return false;
					break;
				}
			}
		}
		// with tokens allowed, any unmatched remainder of the string is captured too
		if(allowTokens && !wildcard && curIndex < sLength)
		{
			if(tokenString.length() != 0 && !s.regionMatches(curIndex," ",0,1))
				tokenString.append(' ');
			tokenString.append(s.substring(curIndex));
		}
		// With tokens allowed any leftover is accepted, so the pattern only needs to match a
		// prefix of s.
		return ((i == components.length) && (wildcard || (curIndex == sLength) || (allowTokens && (curIndex < sLength))));
	}

	/**
	 * get the matched sub-strings.
	 * @param s
	 * @return the matched sub-strings or null if the string does not match.
	 */
	public String getTokens(String s)
	{
		// match rebuilds tokenString, so the result reflects this call only; concurrent calls on
		// one instance share that buffer.
		if(allowTokens && s != null && this.match(s))
		{
			if(tokenString != null) 
				return tokenString.toString();
			else
				return explicit;
		}
		return null;
	}

	/**
	 * split the pattern string into its components.
	 * @param pattern
	 */
	private void parsePattern(String pattern)
	{
		if(pattern == null) return;

		Vector v = new Vector();
		StringBuffer tmp = new StringBuffer();
		int len = pattern.length();
		char ch;
		int i;
		for(i = 0; i < len; i++)
		{
			switch(ch = pattern.charAt(i))
			{
				case '*' :
				{
					if(tmp.length() > 0) v.addElement(tmp.toString());
					v.addElement(Integer.valueOf(MULTI_WILDCARD));
					tmp = new StringBuffer(len);
					isPattern = true;
					break;
				}
				case '%' :
				{
					if(tmp.length() > 0) v.addElement(tmp.toString());
					v.addElement(Integer.valueOf(WORD));
					tmp = new StringBuffer(len);
					isPattern = true;
					break;
				}
				case '$' :
				{
					if(!allowTokens)
					{
						tmp.append(pattern.charAt(i));
					}
					else
					{
						if(tmp.length() > 0) v.addElement(tmp.toString());
						v.addElement(Integer.valueOf(TOKEN));
						tmp = new StringBuffer(len);
					}
					// '$' and '&' set isPattern even when kept as literal text, so "a$b" is
					// compared through components, honoring ignoreCase, instead of through
					// explicit.
					isPattern = true;
					break;
				}
				case '&' :
				{
					if(!allowTokens)
					{
						tmp.append(pattern.charAt(i));
					}
					else
					{
						if(tmp.length() > 0) v.addElement(tmp.toString());
						v.addElement(Integer.valueOf(DELIMTOKEN));
						tmp = new StringBuffer(len);
					}
					isPattern = true;
					break;
				}
				case '?' :
				{
					if(tmp.length() > 0) v.addElement(tmp.toString());
					v.addElement(Integer.valueOf(SINGLE_WILDCARD));
					tmp = new StringBuffer(len);
					isPattern = true;
					break;
				}

				case '\\' :
				{
					// escape the next character
					if(++i != len) tmp.append(pattern.charAt(i));
					break;
				}
				default :
				{
					tmp.append(pattern.charAt(i));
					break;
				}
			}
		}
		// trailing literal text
		if(tmp.length() > 0) v.addElement(tmp.toString());
		// An empty pattern produces zero components, which match only "", or any string when
		// tokens are allowed.
		if((v.size() == 1) && (!isPattern))
		{
			explicit = v.elementAt(0).toString();
		}
		else
		{
			Enumeration enumvar = v.elements();
			components = new int[v.size()];
			substrings = new String[v.size()];
			i = 0;
			while(enumvar.hasMoreElements())
			{
				Object o = enumvar.nextElement();
				// substrings runs parallel to components and holds null for non-literal entries;
				// the & case relies on that null.
				if(o instanceof String)
				{
					components[i] = SUBSTRING;
					substrings[i] = (String)o;
					i++;
				}
				else
				{
					components[i] = ((Integer)o).intValue();
					substrings[i] = null;
					i++;
				}
			}
		}
	}
}
