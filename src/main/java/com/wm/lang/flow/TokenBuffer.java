package com.wm.lang.flow;

import com.wm.util.List;

/**
 * An ordered list of tokens with a cursor. Subclasses fill it with addToken while they scan
 * their text; parsers then walk it with getCurrent, next, advance and retreat. Past either
 * end the current token is null.
 */
public class TokenBuffer
{
	List tokens = new List();
	/**
	 * Stays between 0 and tokens.size(); size means past the end.
	 */
	int index = 0;

	public TokenBuffer()
	{
	}

	/** Appends a token at the end of the buffer. */
	public void addToken(ExpressionToken token)
	{
		tokens.addElement(token);
	}

	/** Returns the list of all tokens. */
	public List getTokens()
	{
		return tokens;
	}

	/** Returns the token at the cursor, or null past the end. */
	public ExpressionToken getCurrent()
	{
		if (index < 0 || index >= tokens.size())
			return null;
		return (ExpressionToken) tokens.elementAt(index);
	}

	/** Moves the cursor to the next token. */
	public void advance()
	{
		// Stops one past the last token, so a retreat from there lands on the last token.
		if (index < tokens.size())
			index++;
	}

	/** Moves the cursor to the next token and returns it, or null past the end. */
	public ExpressionToken next()
	{
		advance();
		return getCurrent();
	}

	/** Moves the cursor back by one token. */
	public void retreat()
	{
		// Never goes below 0; retreat at the first token keeps it there.
		if (index > 0)
			index--;
	}

	/** Reports a character that cannot start a token. */
	protected void throwCharacterException(String message, int ch) throws WattExpressionException
	{
		// Shows the character and its code; ch 35 reads as '#' (35).
		throw new WattExpressionException(message + ": '" + (char) ch + "' (" + ch + ")");
	}
}
