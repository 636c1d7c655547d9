package com.wm.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * a string parser
 */
public class StringParser
{
	private String					s;
	private String					dCh;
	private String					qCh;
	private List					tokens;
	private Enumeration				enumvar;
	/**
	 * Starts at 50 characters and is doubled by addTokChar when full.
	 */
	char[]							curToken	= new char[50];
	int								tokPos		= 0;

	/** append a character to the current token buffer */	
	public void addTokChar(char ch)
	{
		if(tokPos >= curToken.length)
		{
			char[] newTok = new char[curToken.length * 2];
			System.arraycopy(curToken,0,newTok,0,curToken.length);
			curToken = newTok;
		}
		curToken[tokPos++] = ch;
	}
	
	/** get the current token from the token buffer as a string */
	public String getTokString()
	{
		return new String(curToken,0,tokPos);
	}

	/** delimiter and quote are single characters */		
	public StringParser(String s, char delimCh, char quoteCh)
	{
		parse(s, new Character(delimCh).toString(), new Character(quoteCh).toString(), true);
	}

	/** delimiter and quote are strings of characters. Last boolean parameter indicates if the quote characters should be included with the token.*/		
	public StringParser(String s, String delimCh, String quoteCh, boolean inclQuoteCh)
	{
		parse(s, delimCh, quoteCh, inclQuoteCh);
	}

	/**
	 * split the string into tokens at the delimiter characters, keeping quoted text together.
	 * 
	 * @param s
	 * @param delimCh
	 * @param quoteCh
	 * @param inclQuoteCh
	 */
	private void parse(String s, String delimCh, String quoteCh, boolean inclQuoteCh)
	{
		this.s = s;
		this.dCh = delimCh;
		this.qCh = quoteCh;
		tokens = new List();
		boolean inLiteral = false;
		char quoteChar = '\0';
		for(int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			// The closing test comes first so the same character can both open and close a quote;
			// other quote characters inside a quoted part are kept as text.
			if((ch == quoteChar)) // closing quote
			{
				inLiteral = false;
				quoteChar = '\0';
				if(inclQuoteCh) addTokChar(ch);
			}
			else if((quoteChar == '\0') && (qCh.indexOf(ch) != -1)) // opening quote
			{
				inLiteral = true;
				quoteChar = ch;
				if(inclQuoteCh) addTokChar(ch);
			}
			else if(dCh.indexOf(ch) != -1) // delimiter
			{
				// A delimiter at index 0 yields no token, but later consecutive delimiters yield
				// empty tokens: ",a,,b" gives "a", "", "b".
				if(i > 0)
				{
					if(inLiteral)
					{
						addTokChar(ch);
					}
					else
					{
						tokens.addElement(getTokString());
						tokPos = 0;
					}

				}
			}
			else if(ch == '\\')
			{ // escape next character...
				// The backslash is consumed only before a quote character or, outside quotes,
				// before a delimiter; otherwise it is kept as text.
				if((i < (s.length() - 1))
					&& ((!inLiteral && (dCh.indexOf(s.charAt(i + 1)) >= 0)) || (qCh.indexOf(s.charAt(i + 1)) >= 0)))
				{
					i++;
					addTokChar(s.charAt(i));
				}
				else
					addTokChar(ch);
			}
			else
			{
				addTokChar(ch);
			}
		}
		// A trailing delimiter therefore adds no empty token.
		if(tokPos > 0) tokens.addElement(getTokString());
		// The enumeration is created once, so hasMoreTokens and nextToken walk the tokens only one
		// time.
		enumvar = tokens.elements();
	}

	/** return all tokens as an array of strings */
	public String[] getTokens()
	{
		String[] a = new String[tokens.size()];
		tokens.copyInto(a);
		return a;
	}

	/** count the number of tokens parsed. */
	public int countTokens()
	{
		return tokens.size();
	}

	/** return if there are more tokens to iterate over */		
	public boolean hasMoreTokens()
	{
		return enumvar.hasMoreElements();
	}

	/** return the next token */
	public String nextToken() throws NoSuchElementException
	{
		return (String) enumvar.nextElement();
	}
}
