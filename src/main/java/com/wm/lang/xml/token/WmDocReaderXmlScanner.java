package com.wm.lang.xml.token;

/**
 * Character-by-character state machine that finds the encoding name in a leading <?xml ...?>
 * declaration. process returns null while undecided, the name when found, or "" when the
 * declaration has none.
 */
public class WmDocReaderXmlScanner
{
    static private final int  STATE_INIT                 = 0;
    static private final int  STATE_LT                   = 1;
    static private final int  STATE_IN_DECL              = 2; // <?
    static private final int  STATE_IN_DECL_X            = 3; // <?x
    static private final int  STATE_IN_DECL_XM           = 4; // <?xm
    static private final int  STATE_IN_DECL_XML          = 5; // <?xml
    static private final int  STATE_IN_DECL_XML_WS       = 6; // <?xml....
    static private final int  STATE_IN_DECL_WORD_NOT_ENCODING = 7;//<?xml....whatEver
    static private final int  STATE_IN_DECL_E            = 8; // in decl, saw e
    static private final int  STATE_IN_DECL_EN           = 9; // in decl, saw en
    static private final int  STATE_IN_DECL_ENC          = 10;// in decl, saw enc
    static private final int  STATE_IN_DECL_ENCO         = 11;// in decl, saw enco
    static private final int  STATE_IN_DECL_ENCOD        = 12;// in decl, saw encod
    static private final int  STATE_IN_DECL_ENCODI       = 13;// in decl, saw encodi
    static private final int  STATE_IN_DECL_ENCODIN      = 14;// in decl, saw encodin
    static private final int  STATE_IN_DECL_ENCODING     = 15;// in decl, saw encoding
    static private final int  STATE_IN_DECL_ENCODING_EQ  = 16;// in decl, saw encoding=
    static private final int  STATE_IN_DECL_ENCODING_NAME = 17;// in decl, saw encoding=" or '
    static private final int  STATE_END_DECL             = 18;// done with declaration, look for final >
    static private final int  STATE_DONE                 = 19;// done w/ decl & encoding string
    /**
     * Reached when the text does not start with "<?xml"; the caller drops the scanner on this
     * state.
     */
    static private final int  STATE_NO_XML_DECL           = 20;// saw a > while still lookin4declaration, it won't be an xml doc
		
    /**
     * A name reaching 32 chars is cut off and returned at that length.
     */
    static private final int MAX_NAME_LENGTH = 32; // longest possible encoding name allowed

    private int           _state    = STATE_INIT;
    private char          _openQuote;
    private StringBuilder _name     = new StringBuilder();

    public boolean hasNoDeclarationLine()
    {
	return _state == STATE_NO_XML_DECL;
    }

    public void setState(char ch, char match, int stateOnMatch, int stateOnNoMatch)
    {
	_state = (ch==match) ? stateOnMatch : stateOnNoMatch;
    }

    /**
     * During "encoding" matching, a '?' means the declaration ended with no encoding; any other
     * mismatch gives up and returns "".
     */
    public void setEncodingState(char ch, char match, int stateOnMatch)
    {
	if (Character.toLowerCase(ch) == match)
	    _state = stateOnMatch;
	else if (ch == '?')
	    _state = STATE_END_DECL;
	else
	    _state = STATE_DONE;
    }

    public String process(char c)
    {
        switch (_state)
	{
	    case STATE_INIT:
		// Any text before the first '<' is skipped; a '>' first means this is no XML declaration.
		if (c == '<')
		    _state = STATE_LT;
		else if (c == '>')
		    _state = STATE_NO_XML_DECL;
		break;
	    case STATE_LT:
		setState(c,'?',STATE_IN_DECL,STATE_NO_XML_DECL); // < must be followed by ?
		break;
	    case STATE_IN_DECL:
		setState(Character.toLowerCase(c),'x',STATE_IN_DECL_X,STATE_NO_XML_DECL); // <? must be followed by x
		break;
	    case STATE_IN_DECL_X:
		setState(Character.toLowerCase(c),'m',STATE_IN_DECL_XM,STATE_NO_XML_DECL); // <?x must be followed by m
		break;
	    case STATE_IN_DECL_XM:
		setState(Character.toLowerCase(c),'l',STATE_IN_DECL_XML,STATE_NO_XML_DECL); // <?xm must be followed by l
		break;
	    case STATE_IN_DECL_XML:
		// A char other than whitespace after "<?xml" gives up at once with "" instead of marking
		// the text as not XML.
		_state = (Character.isWhitespace(c)) ? STATE_IN_DECL_XML_WS : STATE_DONE; // <?xml must be followed by ws
		break;
	    case STATE_IN_DECL_XML_WS:
		if (Character.toLowerCase(c)=='e')
		    _state = STATE_IN_DECL_E;
		else if (Character.isWhitespace(c))
		    _state = STATE_IN_DECL_XML_WS; // stay here until whitespace ends
		else if (c=='?')
		    _state = STATE_END_DECL; // no encoding property, we're done
		else
		    _state = STATE_IN_DECL_WORD_NOT_ENCODING; // some other word, skip it
		break;
	    case STATE_IN_DECL_WORD_NOT_ENCODING:
		if (Character.isWhitespace(c))
		    _state = STATE_IN_DECL_XML_WS; // word ended, look at the next one
		else if (c=='?')
		    _state = STATE_END_DECL;
		break;
	    case STATE_IN_DECL_E:
		setEncodingState(c,'n',STATE_IN_DECL_EN);
		break;
	    case STATE_IN_DECL_EN:
		setEncodingState(c,'c',STATE_IN_DECL_ENC);
		break;
	    case STATE_IN_DECL_ENC:
		setEncodingState(c,'o',STATE_IN_DECL_ENCO);
		break;
	    case STATE_IN_DECL_ENCO:
		setEncodingState(c,'d',STATE_IN_DECL_ENCOD);
		break;
	    case STATE_IN_DECL_ENCOD:
		setEncodingState(c,'i',STATE_IN_DECL_ENCODI);
		break;
	    case STATE_IN_DECL_ENCODI:
		setEncodingState(c,'n',STATE_IN_DECL_ENCODIN);
		break;
	    case STATE_IN_DECL_ENCODIN:
		setEncodingState(c,'g',STATE_IN_DECL_ENCODING);
		break;
	    case STATE_IN_DECL_ENCODING:
		if (Character.isWhitespace(c))
		    _state = STATE_IN_DECL_ENCODING;
		else
		    setEncodingState(c,'=',STATE_IN_DECL_ENCODING_EQ);
		break;
	    case STATE_IN_DECL_ENCODING_EQ:
		if (Character.isWhitespace(c))
		    _state = STATE_IN_DECL_ENCODING_EQ;
		else if (c=='"' || c=='\'')
		{
		    _openQuote = c;
		    _name.setLength(0);
		    _state = STATE_IN_DECL_ENCODING_NAME;
		}
		else if (c=='?')
		    _state = STATE_END_DECL;
		else
		    _state = STATE_DONE;
		break;
	    case STATE_IN_DECL_ENCODING_NAME:
		// The name stops at whitespace, a quote, '?' or '>' as well as at the matching quote.
		if (Character.isWhitespace(c) || c==_openQuote || c=='?' || c=='>')
		    _state = STATE_DONE;
		else 
		    _name.append(c);

		// check for something too long and override state
                if (_name.length() == MAX_NAME_LENGTH)
                    _state = STATE_DONE;
		break;
	    case STATE_END_DECL:
		// a > or ? ends the declaration
		if (c=='>' || c=='?')
		    _state = STATE_DONE;
		break;
	}

	// return something only once we are done
	String ret=null;
	// STATE_DONE stays set, so each later call returns "" again; the caller stops scanning after
	// the first result.
	if (_state == STATE_DONE)
	{
	    if (_name.length()>0)
	    {
		ret = _name.toString();
		_name.setLength(0);
	    }
	    else
	    {
		ret = ""; // document doesn't specify encoding
	    }
	}
	return ret;
    }
}
