/*
 * Represents one element declaration of a DTD: its qualified name, a linked list of attribute
 * definitions, and a content specification kept as raw text until it is first needed. The first
 * call to getContentType, getContentParticle, getFlattenedModel or containsPCDATA parses that text
 * by recursive descent. The parse uses charIndex as a shared cursor and collects nameCount and the
 * pcdata flags across nested groups, then clears the text so parsing happens once. append writes
 * the declaration back as <!ELEMENT> and <!ATTLIST> text.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.lang.xml.token.WMTokenSource;
import com.wm.util.Name;

import java.util.Enumeration;

public class ElementDef 
{
	// class constants
	// content types
	public static final int CONTENT_EMPTY     = 0;
	public static final int CONTENT_ANY       = 1;
	public static final int CONTENT_PARTICLES = 2;
	// tokens
	static final String TERM_ANY      = "ANY";
	static final String TERM_EMPTY    = "EMPTY";
	static final String TERM_PCDATA   = "PCDATA";
	// states
	static final int GOT_NOTHING    = 0;
	static final int GOT_NAME       = 1;
	static final int GOT_MULTIPLIER = 2;
	static final int GOT_DELIMITER  = 3;
	static final int GOT_GROUP      = 4;


	// instance members
	boolean       isDeclared;
	boolean				dupsRemoved;
	// XmlName contains namespace prefix and local name
	XmlName 			name;
	AttributeDef  firstAttributeDef;
	AttributeDef	lastAttributeDef;
	int           contentType;
	ContentParticle cp;
	ElementDef      next;

	// field and methods used only by parser when reading contentspec
	String  contentspec;
	/**
	 * Cursor into contentspec. nameCount counts element names plus #PCDATA, and pcdataDisallowed
	 * is set by anything mixed content may not contain: nested groups, multipliers inside a group,
	 * or ','.
	 */
	int     charIndex;
	int     nameCount = 0;
	boolean pcdataDisallowed = false;
	boolean pcdataFound = false;

	ElementDef(Name nsPrefix,Name localName)
	{
		this.name = new XmlName( nsPrefix,localName);
	}

	ElementDef(Name nsPrefix,Name localName, String contentspec)
	{
		this.name = new XmlName( nsPrefix,localName);
		setContentspec(contentspec);
	}

	public XmlName getName()
	{
		return name;
	}

	public Name getNSPrefix()
	{
		return name.nsPrefix;
	}

	public Name getLocalName()
	{
		return name.localName;
	}

	/**
	 * Returns the first attribute definition, removing later duplicate
	 * definitions of the same attribute on the first call.
	 */
	public AttributeDef getFirstAttributeDef()
	{
		// Runs once and removes any later entry whose local name and prefix are the same
		// references as an earlier one. For a, b, a' the inner walk keeps b and unlinks a' by
		// pointing b past it.
		if ( dupsRemoved == false )
		{
			AttributeDef lookingFor = firstAttributeDef;
			AttributeDef lookingAt;
			AttributeDef previous;
			while ( lookingFor != null )
			{
				lookingAt = lookingFor.next;
				previous = lookingFor;
				while ( lookingAt != null )
				{
					if ( lookingAt.getLocalName() == lookingFor.getLocalName() && lookingAt.getNSPrefix() == lookingFor.getNSPrefix() )
					{
						previous.setNext( lookingAt.getNext() );
					}
					else
					{
						previous = lookingAt;
					}
					lookingAt = lookingAt.getNext();
				}
				lookingFor = lookingFor.getNext();


			}
			dupsRemoved = true;
		}
		return firstAttributeDef;
	}

	public int getContentType() throws WMDocumentException
	{
		// Without a content spec, for example for an element seen only in an ATTLIST, contentType
		// stays 0 (CONTENT_EMPTY) and cp stays null.
		if ( contentspec != null )
		{
			parseContentspec();
		}
		return contentType;
	}

	public ContentParticle getContentParticle() throws WMDocumentException
	{
		if ( contentspec != null )
		{
			parseContentspec();
		}
		return cp;
	}

	public ContentParticle getFlattenedModel() throws WMDocumentException
	{
		if ( contentspec != null )
		{
			parseContentspec();
		}
		return cp.getFlattenedModel();
	}

	public Enumeration getAttributeDefs()
	{
		AttributeDef first = getFirstAttributeDef();
		return first != null ? new AttributeDefEnumeration( first) : null;
	}

	public void append( StringBuffer sb) throws WMDocumentException
	{
		sb.append("<!ELEMENT ");
		sb.append(name);
		sb.append(' ');
		int type = getContentType();
		switch ( type )
		{
		case CONTENT_EMPTY:
			sb.append(TERM_EMPTY);
			break;

		case CONTENT_ANY:
			sb.append(TERM_ANY);
			break;

		case CONTENT_PARTICLES:
			cp.appendString(sb);
			break;
		}
		sb.append(" >\n");

		// Reads the attribute list as it stands; duplicates are gone only if getFirstAttributeDef
		// has already run.
		if ( firstAttributeDef != null )
		{
			sb.append("<!ATTLIST ");
			sb.append(this.name );
			// iterate over alldefs
			for ( AttributeDef attDef = firstAttributeDef ; attDef != null ; attDef = attDef.getNext() )
			{
				sb.append( "\n    ");
				// append single def
				attDef.append(sb);
			}
			sb.append(" >\n");
		}
	}


	/**
	 * Writes the same element line as append, but uses the flattened model and writes no attribute
	 * list.
	 */
	void appendFlattened( StringBuffer sb) throws WMDocumentException
	{

		sb.append("<!ELEMENT ");
		sb.append(name);
		sb.append(' ');
		int type = getContentType();
		switch ( type )
		{
		case CONTENT_EMPTY:
			sb.append(TERM_EMPTY);
			break;

		case CONTENT_ANY:
			sb.append(TERM_ANY);
			break;

		case CONTENT_PARTICLES:
			ContentParticle flat = getFlattenedModel();
			flat.appendString(sb);
			break;
		}
		sb.append(" >\n");
	}


	/**
	 * Appends a whole chain of new definitions after lastAttributeDef and moves lastAttributeDef
	 * to the chain's last node, so the tail pointer must stay valid whenever firstAttributeDef is
	 * non-null.
	 */
	void addAttributes( AttributeDef firstNewAttDef)
	{
		if ( firstNewAttDef != null )
		{
			if ( firstAttributeDef == null )
			{
				firstAttributeDef = firstNewAttDef;
			}
			else
			{
				lastAttributeDef.next = firstNewAttDef;
			}
			// go to last of the new defs
			while ( firstNewAttDef.next != null )
			{
				firstNewAttDef = firstNewAttDef.next;
			}
			lastAttributeDef = firstNewAttDef;
		}
	}

	void setContentspec( String contentspec)
	{
		this.contentspec = contentspec;
	}

	void parseContentspec() throws WMDocumentException
	{
		skipSpaces();

		// A spec starting with '(' is a content model; anything else must be exactly EMPTY or ANY.
		int next = contentspec.charAt( charIndex);
		if ( next == '(' )
		{
			cp = parseContentParticle();

			if ( pcdataFound && pcdataDisallowed )
			{
				contentspecError("contentspec does not conform to mixed content grammar");
			}

			if ( nameCount == 0)
			{
				contentspecError("contentspec must contain at least one name or #PCDATA");
			}

			// The particle parse leaves charIndex on the closing ')'. Stepping past it reads an
			// optional multiplier; in (a,b)* the '*' makes the whole sequence optional and
			// repeatable.
			charIndex++;
			if ( charIndex < contentspec.length() )
			{
				next = contentspec.charAt( charIndex);

				// Mixed content with names, such as (#PCDATA|x), must end with '*', while
				// (#PCDATA) alone needs nothing.
				if ( pcdataFound && nameCount > 1 && next != '*')
				{
					contentspecError("contentspec for mixed content must end with '*'");
				}

				assignMultiplicity( cp, next);
			}
			contentType = CONTENT_PARTICLES;
		}
		else
		{
			String typeStr = getNameToken();
			if ( typeStr == null )
			{
				contentspecError("no contentspec supplied");
			}
			else if ( typeStr.equals(TERM_EMPTY) )
			{
				contentType = CONTENT_EMPTY;
			}
			else if ( typeStr.equals(TERM_ANY) )
			{
				contentType = CONTENT_ANY;
			}
			else
			{
				contentspecError("contentspec must begin with EMPTY, ANY, or '('");
			}
			skipSpaces();
			// Trailing spaces are skipped first, so 'EMPTY ' passes but 'EMPTY x' fails.
			if ( charIndex < contentspec.length() )
			{
				contentspecError("nothing may follow EMPTY or ANY in contentspec");
			}
		}
		contentspec = null;
	}

	/**
	 * Entered with charIndex on an opening '(' and returns with it on the matching ')'. last
	 * records the previous item, which decides what may come next. delimiter remembers the first
	 * '|' or ',' so the two cannot be mixed, and two delimiters in a row are rejected. Reaching
	 * the end of the text sets next to -1, ends the loop and is reported as incomplete.
	 */
	ContentParticle parseContentParticle() throws WMDocumentException
	{
		int            delimiter = 0 ;
		int            last = GOT_NOTHING;
		String         nameStr = null;

		charIndex++;
		skipSpaces();

		int next = contentspec.charAt(charIndex) ;

		ContentParticleSet currentCP = new ContentParticleSet();
		ContentParticle    nestedCP = null;

		// loop until matching group close paren
		while ( next != ')' && next != -1 )
		{
			switch ( next )
			{

			case '#':
				charIndex++;
				nameStr = getNameToken();
				// #PCDATA must be the first item of its group.
				if ( last != GOT_NOTHING || nameStr == null ||
					! nameStr.equals(TERM_PCDATA) )
				{
					contentspecError("# is not allowed except in term #PCDATA");
				}
				pcdataFound = true;
				nameCount++;
				last = GOT_NAME;
				break;

			// nested content particle
			case '(' :
				if ( last != GOT_NOTHING && last != GOT_DELIMITER )
				{
					contentspecError("'(' is not valid here");
				}
				// The recursion either leaves charIndex on ')' or has already thrown as
				// incomplete.
				nestedCP = parseContentParticle();
				if ( contentspec.charAt(charIndex) == ')' )
				{
					currentCP.addChild( nestedCP);
				}
				else
				{
					contentspecError("'(' has no matching ')'");
				}
				charIndex++;

				pcdataDisallowed = true;
				last = GOT_GROUP;
				break;

			case '?' :
			case '+' :
			case '*' :
				charIndex++;
				if ( last != GOT_NAME && last != GOT_GROUP )
				{
					contentspecError("'" + (char) next + "' is not valid here");
				}

				// The multiplier applies to the name or group just parsed, held in nestedCP.
				assignMultiplicity( nestedCP, next);

				pcdataDisallowed = true;
				last = GOT_MULTIPLIER;
				break;

			case '|' :
			case ',' :
				charIndex++;
				if ( delimiter != 0 && next != delimiter || last == GOT_DELIMITER )
				{
					contentspecError( "cannot mix '|' and ',' in same content particle");
				}
				delimiter = next ;
				if ( next == ',' )
				{
					pcdataDisallowed = true;
				}
				last = GOT_DELIMITER;
				break;

			default:
				if ( last != GOT_NOTHING && last != GOT_DELIMITER )
				{
					contentspecError("'|' or ',' is required here");
				}
				if ( WMTokenSource.isNameStartChar( next) == false ||
					(nameStr = getNameToken()) == null )
				{
					contentspecError("not a valid element type name");
				}
				nestedCP = new ContentParticleName( new XmlName(nameStr));
				currentCP.addChild( nestedCP);
				nameCount++;
				last = GOT_NAME;
				break;
			}
			skipSpaces();
			if ( charIndex < contentspec.length() )
			{
				next = contentspec.charAt(charIndex) ;
			}
			else
			{
				next = -1;
			}
		}
		if ( last == GOT_DELIMITER || last == GOT_NOTHING || next == -1 )
		{
			contentspecError("incomplete contentspec");
		}

		if ( pcdataFound && delimiter == ',')
		{
			contentspecError("',' is not allowed in mixed content");
		}

		// particle set types: 3 mixed, 1 choice, 2 sequence
		if ( pcdataFound )
		{
			// A group holding #PCDATA is mixed; otherwise '|' makes a choice, and ',' or no
			// delimiter at all, as in (a), makes a sequence.
			currentCP.setType( ContentParticle.TYPE_MIXED);
		}
		else if ( delimiter == '|')
		{
			currentCP.setType( ContentParticle.TYPE_CHOICE);
		}
		else
		{
			currentCP.setType( ContentParticle.TYPE_SEQUENCE);
		}

		return currentCP;
	}

	void skipSpaces()
	{
		for ( ; charIndex < contentspec.length() &&
				WMTokenSource.isXMLSpace(contentspec.charAt(charIndex)) ;
			charIndex++ )
		{
			;
		}
	}

	/**
	 * Returns the run of name characters or ':' at the cursor and advances past it, so p:item is
	 * one token. Returns null without moving when the cursor is not on such a character.
	 */
	String getNameToken()
	{
		int start = charIndex;

		for ( ; charIndex < contentspec.length() &&
			(WMTokenSource.isNameChar(contentspec.charAt(charIndex)) ||
			contentspec.charAt(charIndex) == ':');
			charIndex++ )
		{
			;
		}
		return start == charIndex ? null :
			contentspec.substring(start,charIndex);
	}

	/**
	 * '?' sets optional, '+' sets repeatable and '*' sets both; any other character, such as a
	 * space after the closing ')', leaves the particle unchanged.
	 */
	void assignMultiplicity( ContentParticle cp, int next)
	{
		if ( next == '?' )
		{
			cp.isOptional(true);
		}
		else if ( next == '*' )
		{
			cp.isOptional(true);
			cp.isRepeatable(true);
		}
		else if ( next == '+' )
		{
			cp.isRepeatable(true);
		}
	}

	/**
	 * Always throws. The message arguments are the element name, the whole spec text, the cursor
	 * offset and the message, so callers never continue past it.
	 */
	void contentspecError( String msg) throws WMDocumentException
	{
		String[] sArray = {
			name.toString(),
			contentspec,
			String.valueOf(charIndex),
			msg};
		throw new WMDocumentException(WMDocumentExceptionBundle.class,
							WMDocumentExceptionBundle.ELEMENT_DEF_ERROR,
							"", sArray);
	}

	public boolean containsPCDATA() throws WMDocumentException
	{
		// Called only to force the parse that sets pcdataFound.
		getContentType();
		return pcdataFound;
	}

}
