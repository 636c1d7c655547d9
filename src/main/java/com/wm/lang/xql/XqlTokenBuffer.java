package com.wm.lang.xql;

import com.wm.lang.flow.CharacterBuffer;
import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.FloatToken;
import com.wm.lang.flow.IntegerToken;
import com.wm.lang.flow.StringToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.util.Enumeration;

/**
 * Splits an XQL expression into tokens in the constructor, so a built buffer always holds the
 * complete token list or construction threw.
 */
final class XqlTokenBuffer extends TokenBuffer
{
	static final String MSG_FLOAT_DOT_ERROR = "Floating point numbers must begin with a digit";

	static final int TEXT_ESCAPE_CHAR = '\\';

	//OK	------------------------------------------
	//OK	token type constants
	//OK	------------------------------------------

	static final int TOKEN_ALL			= 100;
	static final int TOKEN_ANY			= 101;
	static final int TOKEN_AT           = 102;
	static final int TOKEN_COMMA		= 103;
	static final int TOKEN_NAME			= 104;
	static final int TOKEN_WILDCARD		= 105;
	static final int TOKEN_TO           = 106;

	static final int TOKEN_DOT			= 200;
	static final int TOKEN_FLOAT		= 201;
	static final int TOKEN_INTEGER		= 202;
	static final int TOKEN_TEXT			= 203;

	static final int TOKEN_OR			= 301;
	static final int TOKEN_AND			= 302;
	static final int TOKEN_NOT			= 303;
	static final int TOKEN_UNION		= 304;
	static final int TOKEN_INTERSECT	= 305;

	static final int TOKEN_BANG			= 306;
	static final int TOKEN_SLASH		= 307;
	static final int TOKEN_SLASH_SLASH	= 308;
	static final int TOKEN_L_PAREN		= 309;
	static final int TOKEN_R_PAREN		= 310;
	static final int TOKEN_L_BRACKET	= 311;
	static final int TOKEN_R_BRACKET	= 312;
	static final int TOKEN_COLON        = 313;

	/**
	 * TOKEN_1ST_COMP and TOKEN_LAST_COMP bound the comparison range 400..411; a new comparison
	 * type must stay inside it or range checks on them will miss it.
	 */
	static final int TOKEN_1ST_COMP		= 400;
	static final int TOKEN_EQ			= 400;
	static final int TOKEN_NE			= 401;
	static final int TOKEN_LT			= 402;
	static final int TOKEN_LE			= 403;
	static final int TOKEN_GT			= 404;
	static final int TOKEN_GE			= 405;
	static final int TOKEN_IEQ			= 406;
	static final int TOKEN_INE			= 407;
	static final int TOKEN_ILT			= 408;
	static final int TOKEN_ILE			= 409;
	static final int TOKEN_IGT			= 410;
	static final int TOKEN_IGE			= 411;
	static final int TOKEN_LAST_COMP	= 411;

	//OK	------------------------------------------
	//OK	instance data
	//OK	------------------------------------------
	CharacterBuffer buf;

//OK	------------------------------------------------
//OK	PUBLIC CONSTRUCTOR:
//OK		XqlTokenBuffer
//OK	------------------------------------------------
	public
	XqlTokenBuffer(
		String expression )
	throws WattExpressionException
	{
		buf = new CharacterBuffer( expression );

	// Each branch must leave the buffer past what it consumed, or this loop never ends;
	// single-char readers that peek with next() rely on that peek as the advance.
	getToken:
		for ( int ch; ( ch = buf.getCurrent() ) != -1; ) {
			switch ( ch ) {

				case ' ':
				case '\r':
				case '\n':
				case '\t':
					buf.advance();
					continue getToken;

				// A leading minus always starts a number, so "-" followed by a non-digit is
				// treated as a malformed number rather than an operator.
				case '-':
					readNumberToken();
					continue getToken;

				case ',':
					readToken( TOKEN_COMMA );
					continue getToken;

			//	STEP	GET A NAME OR NUMBER OR AN OPERATOR OR AN UNRECOGNIZED CHARACTER
			//	--------------------------------

				default:

					//	get a name-like token
					if ( isXmlNameStartChar( ch ) ) {
						readNameToken();
						continue getToken;
					}

					//	or something of a numerical nature
					if ( Character.isDigit( ( char ) ch ) ) {
						readNumberToken();
						continue getToken;
					}

					//	or just give up
					throwCharacterException(
						"Character not valid in XQL",
						ch );
					// Not reached, since throwCharacterException is expected to throw; the
					// continue only satisfies the loop shape.
					continue getToken;

				//	get a slash or slash-slash token
				case '/':
					readSlashToken();
					continue getToken;

				//	grab the name of an operator
				case '$':
					readOperatorToken();
					continue getToken;

				//	expect a quoted string
				case '\'':
				case '"':
					readTextToken();
					continue getToken;

				//	test for ! or !=
				case '!':
					readBangOrNeToken();
					continue getToken;

				case '.':
					readDotToken();
					continue getToken;

				case '*':
					readToken( TOKEN_WILDCARD );
					continue getToken;

				//	handle tokens that stand alone with no modifications
				case '(': readToken( TOKEN_L_PAREN );  continue getToken;
				case ')': readToken( TOKEN_R_PAREN );  continue getToken;
				case '[': readToken( TOKEN_L_BRACKET); continue getToken;
				case ']': readToken( TOKEN_R_BRACKET); continue getToken;
				case '|': readToken( TOKEN_UNION );    continue getToken;
				case 64: readToken( TOKEN_AT );        continue getToken;
				case ':': readToken( TOKEN_COLON);     continue getToken;

				//	comparison operators
				case '=': readToken( TOKEN_EQ );       continue getToken;
				case '>': readGtOrGeToken();           continue getToken;
				case '<': readLtOrLeToken();           continue getToken;
			}
		}
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		isXmlNameStartChar
//OK	------------------------------------------------
	static boolean
	isXmlNameStartChar( int ch )
	{
		//	just letters and underscores
		return Character.isLetter( ( char ) ch ) || ch == '_';
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		isXmlNameChar
//OK	------------------------------------------------
	static boolean
	isXmlNameChar( int ch )
	{
		//	just letters or digits or underscores or dots or hyphens
		return Character.isLetterOrDigit( ( char ) ch ) ||
			   ch == '.' || ch == '-' || ch == '_';
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		isXqlNameStartChar
//OK	------------------------------------------------
	static boolean
	isXqlNameStartChar( int ch )
	{
		return isXmlNameStartChar( ch );
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		isXqlNameChar
//OK	------------------------------------------------
	static boolean
	isXqlNameChar( int ch )
	{
		return isXmlNameChar( ch );
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		isWhitespace
//OK	------------------------------------------------
	boolean
	isWhitespace( int ch )
	{
		return ch == ' '  || ch == '\n' ||
			   ch == '\r' || ch == '\t';
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		throwInvalidOperatorException
//OK	------------------------------------------------
	void
	throwInvalidOperatorException()
	throws WattExpressionException
	{
		// Moves the buffer to the closing dollar so the selection in the error covers the whole
		// operator text.
		buf.advanceTo( '$' );
		throw new WattExpressionException(
			XqlExceptionBundle.class,
			XqlExceptionBundle.TB_UNRECOGNIZED_OPERATOR,
			"",
			buf.getSelection( 0 ) );
	}

//OK ------------------------------------------------
//OK METHOD:	toString
//OK ------------------------------------------------
	public String
	toString()
	{
		StringBuffer sb = new StringBuffer();
		List    tokens = getTokens();
		// An empty expression prints as a marker instead of an empty string so it is visible in
		// logs.
		if ( tokens.isEmpty() ) {
			return "#EMPTY#";
		} else {
			for ( Enumeration e = tokens.elements(); e.hasMoreElements(); ) {
				ExpressionToken token = ( ExpressionToken ) e.nextElement();
				sb.append( toString( token ) ).append(' ');
			}
			return sb.toString();
		}
	}

//OK	------------------------------------------------
//OK	STATIC METHOD:
//OK		toString
//OK	------------------------------------------------
	static String
	toString( ExpressionToken token )
	{
		String s;

		try {
			switch ( token.getType() ) {
				//	operators
				case TOKEN_OR:      s = "$or$";        break;
				case TOKEN_AND:     s = "$and$";       break;
				case TOKEN_NOT:     s = "$not$";       break;
				case TOKEN_UNION:   s = "$union$";     break;
				case TOKEN_INTERSECT:     s = "$intersect$";  break;
				case TOKEN_ANY:     s = "$any$";       break;
				case TOKEN_ALL:     s = "$all$";       break;
				case TOKEN_TO:      s = "$to$";        break;
				case TOKEN_EQ:      s = "=";           break;
				case TOKEN_NE:      s = "!=";          break;
				case TOKEN_LT:      s = "<";           break;
				case TOKEN_LE:      s = "<=";          break;
				case TOKEN_GT:      s = ">";           break;
				case TOKEN_GE:      s = ">=";          break;
				case TOKEN_IEQ:     s = "$ieq$";       break;
				case TOKEN_INE:     s = "$ine$";       break;
				case TOKEN_ILT:     s = "$ilt$";       break;
				case TOKEN_ILE:     s = "$ile$";       break;
				case TOKEN_IGT:     s = "$igt$";       break;
				case TOKEN_IGE:     s = "$ige$";       break;

				//	singular tokens
				case TOKEN_BANG:    s = "!";           break;
				case TOKEN_SLASH:   s = "/";           break;
				case TOKEN_SLASH_SLASH: s = "//";      break;
				case TOKEN_L_PAREN: s = "(";           break;
				case TOKEN_R_PAREN: s = ")";           break;
				case TOKEN_L_BRACKET:s = "[";          break;
				case TOKEN_R_BRACKET:s = "]";          break;
				case TOKEN_COMMA:   s = ",";           break;
				case TOKEN_AT:      s = "@";           break;
				case TOKEN_COLON:   s = ":";           break;

				//	multi-character tokens
				case TOKEN_NAME:    s = token.getString();              break;
				case TOKEN_TEXT:    s = "\"" + token.getString() + "\"";break;
				case TOKEN_FLOAT:   s = String.valueOf( token.getFloat() ); break;
				case TOKEN_INTEGER: s = String.valueOf( token.getInteger() ); break;

				//	wildcards
				case TOKEN_WILDCARD:s = "*";           break;
				case TOKEN_DOT:     s = ".";           break;

				//	unknown token type
				default:
					s = "#UNKNOWN(" + token.getType() + ")#"; break;
			}
		} catch ( WattExpressionException x ) {
			// Reading a token's value can fail, so the type is still reported alongside the
			// message.
			s = "#EXCEPTION(\"" + x.getMessage() + "\", " + token.getType() + ")#";
		}
		return s;
	}

//OK	------------------------------------------------
//OK	STATIC METHOD:
//OK		stringToOperatorToken
//OK	------------------------------------------------
	static int
	stringToOperatorToken( String opName )
	{
		// -1 means no known operator; names match case-insensitively, so "$And$" and "$AND$" give
		// the same token.
		int    opType = -1;

		//OK	get the operator name and convert it to a token type
		if ( opName.equalsIgnoreCase( "OR" ) ) {
			opType = TOKEN_OR;

		} else
		if ( opName.equalsIgnoreCase( "AND" ) ) {
			opType = TOKEN_AND;

		} else
		if ( opName.equalsIgnoreCase( "NOT" ) ) {
			opType = TOKEN_NOT;

		} else
		if ( opName.equalsIgnoreCase( "UNION" ) ) {
			opType = TOKEN_UNION;

		} else
		if ( opName.equalsIgnoreCase( "INTERSECT" ) ) {
			opType = TOKEN_INTERSECT;

		} else
		if ( opName.equalsIgnoreCase( "ANY" ) ) {
			opType = TOKEN_ANY;

		} else
		if ( opName.equalsIgnoreCase( "ALL" ) ) {
			opType = TOKEN_ALL;

		} else
		if ( opName.equalsIgnoreCase( "EQ" ) ) {
			opType = TOKEN_EQ;

		} else
		if ( opName.equalsIgnoreCase( "NE" ) ) {
			opType = TOKEN_NE;

		} else
		if ( opName.equalsIgnoreCase( "LT" ) ) {
			opType = TOKEN_LT;

		} else
		if ( opName.equalsIgnoreCase( "LE" ) ) {
			opType = TOKEN_LE;

		} else
		if ( opName.equalsIgnoreCase( "GT" ) ) {
			opType = TOKEN_GT;

		} else
		if ( opName.equalsIgnoreCase( "GE" ) ) {
			opType = TOKEN_GE;

		} else
		if ( opName.equalsIgnoreCase( "IEQ" ) ) {
			opType = TOKEN_IEQ;

		} else
		if ( opName.equalsIgnoreCase( "INE" ) ) {
			opType = TOKEN_INE;

		} else
		if ( opName.equalsIgnoreCase( "ILT" ) ) {
			opType = TOKEN_ILT;

		} else
		if ( opName.equalsIgnoreCase( "ILE" ) ) {
			opType = TOKEN_ILE;

		} else
		if ( opName.equalsIgnoreCase( "IGT" ) ) {
			opType = TOKEN_IGT;

		} else
		if ( opName.equalsIgnoreCase( "IGE" ) ) {
			opType = TOKEN_IGE;

		} else
		if ( opName.equalsIgnoreCase( "TO" ) ) {
			opType = TOKEN_TO;
		}
		return opType;
	}

//OK	------------------------------------------------
//OK	STATIC METHOD:
//OK		isValidName
//OK	------------------------------------------------
	static boolean
	isValidName(
		String  name )
	{
		//OK	make sure first char is valid
		if ( isXqlNameStartChar( name.charAt( 0 ) ) ) {

			//OK	now check the remaining chars
			int ch;
			for ( int i = 1, iLen = name.length(); i < iLen; i ++ ) {
				if ( !isXqlNameChar( ch = name.charAt( i ) ) ) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		readBangOrNeToken
//OK	------------------------------------------------
	void
	readBangOrNeToken()
	{
		// next() both peeks and consumes one char; advance() is only needed when the second char
		// belongs to this token.
		if ( buf.next() == '=' ) {
			addToken( new ExpressionToken( TOKEN_NE ) );
			buf.advance();
		} else {
			addToken( new ExpressionToken( TOKEN_BANG ) );
		}
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		readDotToken
//OK	------------------------------------------------
	void
	readDotToken()
	throws WattExpressionException
	{
		// A dot followed by a digit, as in ".5", is refused; floats must be written with a leading
		// digit, like "0.5".
		if ( Character.isDigit( ( char ) buf.next() ) ) {
			throw new WattExpressionException(
				XqlExceptionBundle.class,
				XqlExceptionBundle.MSG_FLOAT_DOT_ERROR,
				"" );
		}
		addToken( new ExpressionToken( TOKEN_DOT ) );
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		readToken
//OK	------------------------------------------------
	void
	readToken(
		int type )
	{
		addToken( new ExpressionToken( type ) );
		buf.advance();
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		readGtOrGeToken
//OK	------------------------------------------------
	void
	readGtOrGeToken()
	{
		if ( buf.next() == '=' ) {
			addToken( new ExpressionToken( TOKEN_GE ) );
			buf.advance();
		} else {
			addToken( new ExpressionToken( TOKEN_GT ) );
		}
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		readLtOrLeToken
//OK	------------------------------------------------
	void
	readLtOrLeToken()
	{
		if ( buf.next() == '=' ) {
			addToken( new ExpressionToken( TOKEN_LE ) );
			buf.advance();
		} else {
			addToken( new ExpressionToken( TOKEN_LT ) );
		}
	}

// ------------------------------------------------
// METHOD:
// 		readNameToken
// ------------------------------------------------
	void
	readNameToken()
	{
		//	grab the whole name
		buf.mark();

		// The first char was already accepted as a name start; dots and hyphens are allowed after
		// it, so "a.b-c" is one name.
		for ( int ch = buf.next(); ch != -1; ) {
			if ( isXmlNameChar( ch ) ) {
				ch = buf.next();
			} else {
				break;
			}
		}
		addToken( new StringToken( TOKEN_NAME, buf.getSelection( -1 ) ) );
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		readNumberToken
//OK	------------------------------------------------
	void
	readNumberToken()
	throws WattExpressionException
	{
		int ch = buf.getCurrent();

		//OK	advance to the first digit
		//OK		Note that numbers may not start with a dot.
		//OK
		buf.mark();

		// Skips a leading sign up to the first digit; the mark keeps the sign in the selection, so
		// "-12" parses as -12.
		while ( ch != -1 && !Character.isDigit( ( char ) ch ) ) {
			if ( ch == '.' ) {
				throw new WattExpressionException(
					XqlExceptionBundle.class,
					XqlExceptionBundle.MSG_FLOAT_DOT_ERROR,
					"" );
			}
			ch = buf.next();
		}

		//OK	find out whether or not this is a float or an integer,
		//OK		and stop when the number has ended.
		//OK
		boolean isFloat = false;

		// Any dot, exponent or sign after the first digit marks a float; e.g. "1e-3" becomes float
		// 0.001, while "12" stays an integer.
		for ( boolean done = false; !done; ) {
			ch = buf.next();
			switch ( ch ) {
				case '.':
				case 'e':
				case 'E':
				// A minus or plus after digits is absorbed into the number, so "5-3" is read as
				// one float and fails to parse.
				case '-':
				case '+':
					isFloat = true;
					break;
				default:
					if ( !Character.isDigit( ( char ) ch ) ) {
						done = true;
					}
			}
		}
		String numberString = buf.getSelection( -1 );

		//OK	convert the string to a number and return it, or
		//OK		catch a number-format exception and throw an
		//OK		expression exception instead.
		//OK
		try {
			if ( isFloat ) {
				addToken( new FloatToken(TOKEN_FLOAT,Float.parseFloat( numberString ) ) );
			} else {
				addToken( new IntegerToken(TOKEN_INTEGER,Integer.parseInt( numberString ) ) );
			}
		} catch ( NumberFormatException x ) {
			throw new WattExpressionException(
				XqlExceptionBundle.class,
				XqlExceptionBundle.TB_INVALID_NUMBER,
				"",
				numberString );
		}
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		readOperatorToken
//OK	------------------------------------------------
	void
	readOperatorToken()
	throws WattExpressionException
	{
		//	skip the dollar
		int ch = buf.next();
		buf.mark();

		//	first char must be a letter or underscore
		int opType;
		// The operator name starts after the dollar, so the mark excludes it; "$or$" selects "or".
		if ( !isXqlNameStartChar( ch ) ) {
			throwInvalidOperatorException();
		}

		//	get the rest of the letters
		ch = buf.next();
		while ( ch != -1 ) {
			if ( isXqlNameChar( ch ) ) {
				ch = buf.next();
			} else {
				break;
			}
		}

		//	next char must be dollar sign
		if ( ch != '$' ) {
			// End of input and any non-name char both fail here, so an unterminated operator is
			// reported the same way.
			throwInvalidOperatorException();
		}

		String opName = buf.getSelection( -1 );
		opType = stringToOperatorToken( opName );

		//	make sure operator is valid
		if ( opType == -1 ) {
			throwInvalidOperatorException();
		}

		//OK	create and add operator token
		addToken( new ExpressionToken( opType ) );

		//	skip the dollar
		buf.advance();
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		readSlashToken
//OK	------------------------------------------------
	void
	readSlashToken()
	{
		//	pattern: '/' or '//'
		if ( buf.next() == '/' ) {
			addToken( new ExpressionToken( TOKEN_SLASH_SLASH ) );
			buf.advance();
		} else {
			addToken( new ExpressionToken( TOKEN_SLASH ) );
		}
	}

//OK	------------------------------------------------
//OK	METHOD:
//OK		readTextToken
//OK	------------------------------------------------
	void
	readTextToken()
	throws WattExpressionException
	{
		int quoteChar = buf.getCurrent();

		//	look for an escaped end-quote
		int  ch = buf.next();
		boolean hasEscapedQuote = false;

		// Two adjacent quotes give an empty text token without marking a selection.
		if ( ch == quoteChar ) {
			addToken( new StringToken( TOKEN_TEXT, "" ) );
		} else {
			buf.mark();

		findEndOfText:
			for ( ; ch != -1; ) {
				if ( ch == TEXT_ESCAPE_CHAR ) {
					if ( buf.next() == quoteChar ) {
						hasEscapedQuote = true;
					}
				} else
				if ( ch == quoteChar ) {
					break findEndOfText;
				}
				ch = buf.next();
			}

			// Running out of input means no terminal quote; the error shows the quote char and the
			// text read so far.
			if ( ch == -1 ) {
				Character c = new Character( ( char ) quoteChar );
				String[] sArray = { c.toString(), buf.getSelection( 0 ) };
				throw new WattExpressionException(
					XqlExceptionBundle.class,
					XqlExceptionBundle.TB_MISSING_TERMINAL_QUOTE,
					"",
					sArray );
			}

			//	replace escaped quotes with plain quotes
			if ( !hasEscapedQuote ) {
				String text = buf.getSelection( -1 );
				addToken( new StringToken( TOKEN_TEXT, text ) );
			} else {
				StringBuffer sb = new StringBuffer();
				int iLast = 0;
				String text = buf.getSelection( -1 );
				// Each backslash-quote pair becomes a single quote; e.g. with quote ' the text
				// a\'b becomes a'b.
				for ( int i = 0, iLen = text.length(); i < iLen; ) {
					if ( text.charAt( i++ ) != TEXT_ESCAPE_CHAR ) {
						continue;
					}
					if ( text.charAt( i++ ) != quoteChar ) {
						continue;
					}
					if ( iLast != i ) {
						sb.append( text.substring( iLast, i - 2 ) + ( char ) quoteChar );
					} else {
						sb.append( ( char ) quoteChar );
					}
					iLast = i;
				}
				sb.append( text.substring( iLast ) );
				addToken( new StringToken( TOKEN_TEXT, sb.toString() ) );
			}
		}

		//	go to next character after terminal quote
		buf.advance();
	}
}
