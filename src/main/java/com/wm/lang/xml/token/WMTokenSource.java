/*
 * Turns a character stream into XML or HTML tokens. nextToken() looks at the character after '<'
 * and hands off to readers for start and end tags, processing instructions, comments, CDATA,
 * DOCTYPE and declarations; anything else becomes text. Each reader fills the one shared token and
 * records its source and text offsets, and that token is only good until the next call. DTD
 * parsing fills the entity tables, the notation list and attDefs, and queues declaration tokens in
 * pending, which nextToken drains before reading more input. XML start tags then use attDefs to
 * normalize values and add defaults, and text uses geTable to expand references.
 */
package com.wm.lang.xml.token;

import com.wm.lang.xml.AttributeDef;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.XmlName;
import com.wm.lang.xml.token.resources.TokenExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The native tokenizer for XML and lenient HTML. It reads the document through an InputBuffer,
 * which also serves as the source buffer that token offsets refer to, and hands out one token
 * per nextToken() call; the returned token is reused by the next call.
 * <p>
 * In XML mode names keep their case and general entities come from the DTD. In HTML mode tag and
 * attribute names are upper-cased (and mapped through HtmlType.equivalent), attribute values need
 * no quotes and HTML character entities are known. While the syntax is still unknown, markup
 * declarations are read as XML and tags as HTML, which is what the UndecidedTreeBuilder switches
 * to on them; it then sets the mode with isXml(boolean).
 * <p>
 * Markup declarations (ELEMENT, ATTLIST, ENTITY, NOTATION) are reported as tokens, both inside a
 * DOCTYPE and at the top level of a DTD file. Entities go into the general entity table
 * (getGeTable), notations into the notation table (getNotationTable).
 */
public class WMTokenSource implements TokenSource {

	/**
	 * Mode values. Undecided reads tag and attribute names the HTML way, while declaration names
	 * always go through setDeclaredName and so keep XML form.
	 */
	static final int MODE_UNDECIDED = 0;
	static final int MODE_XML = 1;
	static final int MODE_HTML = 2;

	/**
	 * These hold HTML element names after upper-casing and HtmlType.equivalent. A start tag with
	 * one of these names switches the next call to raw-text reading of its content.
	 */
	static final Name NAME_SCRIPT = Name.create("SCRIPT");
	static final Name NAME_STYLE = Name.create("STYLE");
	/** the most internal entity expansions one document may make */
	static final int ENTITY_EXPANSION_LIMIT = 64000;

	TokenProcessor processor;
	/**
	 * This is the buffer currently being read. readExternalSubset swaps it for a DTD buffer and
	 * restores it in a finally block.
	 */
	InputBuffer in;
	/** the main document buffer; in differs from it while an external DTD is read */
	InputBuffer source;
	/**
	 * When true, a DOCTYPE with a system id makes readDoctype load the external subset.
	 */
	boolean expandDTD;
	/**
	 * Passed to attribute normalization and to XML text expansion. The first constructor sets it
	 * to true.
	 */
	boolean expandGeneralEntities;
	int mode;

	/**
	 * The single token that nextToken returns for everything it reads directly. Queued
	 * declarations are separate Token objects.
	 */
	Token token = new Token();
	/** tokens of markup declarations waiting to be handed out */
	List pending = new List();

	/**
	 * General entities (referenced with &) and parameter entities (declared with %) are kept
	 * apart. Only the general table is used when expanding text and attribute values.
	 */
	EntityTable geTable = new EntityTable(true);
	EntityTable peTable = new EntityTable(false);
	/**
	 * Counts internal entity expansions for the whole document. InternalEntity increments it and
	 * fails once it passes ENTITY_EXPANSION_LIMIT.
	 */
	int entityExpansions;
	ArrayList notationTable = new ArrayList();
	/** attribute definitions by element name, for defaults and value normalization */
	Map attDefs = new HashMap();

	/**
	 * Taken from the DOCTYPE external id. systemID also decides whether an external subset is
	 * read.
	 */
	String systemID;
	String publicID;

	/** set after an HTML SCRIPT or STYLE start tag: its content is read as raw text */
	Name rawTextElement;

	/**
	 * Scratch name filled by setName and setDeclaredName. Callers read its prefix and local name
	 * out before the next name is set.
	 */
	XmlName xmlName = new XmlName();
	/**
	 * Scratch buffer shared by readName, readQuoted, readUnquoted, readUntil, readText and
	 * readRawText. Each clears it first, so a result must be turned into a String before another
	 * of these runs.
	 */
	StringBuilder sb = new StringBuilder();

	public WMTokenSource(TokenProcessor processor, Reader reader, boolean expandDTD,
			int syntax, boolean loadOnDemand) throws TokenException {
		// Delegates with general entity expansion switched on.
		this(processor, reader, expandDTD, true, syntax, loadOnDemand);
	}

	public WMTokenSource(TokenProcessor processor, Reader reader, boolean expandDTD,
			boolean expandGeneralEntities, int syntax, boolean loadOnDemand) throws TokenException {
		this.processor = processor;
		this.expandDTD = expandDTD;
		this.expandGeneralEntities = expandGeneralEntities;
		// SOAP is read as XML. Any syntax other than XML, SOAP or HTML starts undecided.
		switch (syntax) {
			case TokenSourceFactory.SYNTAX_XML:
			case TokenSourceFactory.SYNTAX_SOAP:
				mode = MODE_XML;
				break;
			case TokenSourceFactory.SYNTAX_HTML:
				mode = MODE_HTML;
				break;
			default:
				mode = MODE_UNDECIDED;
		}
		in = source = new TrickleBlockInputBuffer(reader);
		// Registers this source with the processor so it can call back into it, for example
		// through isXml(boolean) once the syntax is decided.
		processor.setTokenSource(this);
	}

	// ------------------------------------------------------------------ character classes

	public static boolean isXMLSpace(int c) {
		// Only the four XML white-space characters count; other Unicode spaces are content.
		return c == ' ' || c == '\n' || c == '\r' || c == '\t';
	}

	public static boolean isNameStartChar(int c) {
		// -1, the end-of-input marker, is never a name character.
		if (c < 0)
			return false;
		// ASCII fast path: letters and underscore only. Callers accept ':' themselves.
		if (c < 0x80)
			return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
		// Non-ASCII: any letter or letter number.
		return Character.isLetter((char) c) || Character.getType((char) c) == Character.LETTER_NUMBER;
	}

	public static boolean isNameChar(int c) {
		if (c < 0)
			return false;
		// ASCII: letters, digits, '_', '-' and '.', so a name like "a-1.b" reads in one piece.
		if (c < 0x80)
			return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| c == '_' || c == '-' || c == '.';
		if (c == 0xB7)
			return true;
		// Non-ASCII: letters, digits, letter numbers and the three kinds of combining mark.
		return Character.isLetterOrDigit((char) c) || Character.getType((char) c) == Character.LETTER_NUMBER
			|| Character.getType((char) c) == Character.NON_SPACING_MARK
			|| Character.getType((char) c) == Character.COMBINING_SPACING_MARK
			|| Character.getType((char) c) == Character.ENCLOSING_MARK;
	}

	// ------------------------------------------------------------------ TokenSource

	/**
	 * Switches between XML (true) and HTML (false) tokenizing.
	 */
	public void isXml(boolean isXml) {
		// Any call ends undecided mode, and nothing sets it back.
		mode = isXml ? MODE_XML : MODE_HTML;
	}

	public EntityTable getGeTable() {
		return geTable;
	}

	public ArrayList getNotationTable() {
		return notationTable;
	}

	public SourceBuffer getSourceBuffer() {
		// Always the main document buffer, even while an external DTD is being read through in.
		return source;
	}

	public String getSystemID() {
		return systemID;
	}

	public String getPublicID() {
		return publicID;
	}

	public void close() {
		// Closes only the main buffer. A DTD buffer is closed by readExternalSubset itself.
		source.close();
	}

	public void terminate() {
		close();
	}

	public Token nextToken() throws IOException, TokenException {
		// Declarations queued by readDoctype or readDeclarations come out first, in the order they
		// were read, before any more input is consumed.
		if (pending.size() > 0) {
			Token queued = (Token) pending.elementAt(0);
			pending.removeElementAt(0);
			return queued;
		}

		// These fields are reset besides clear(), since copy() can set them on the shared token.
		token.clear();
		token.ignore = false;
		token.attListDecl = null;
		token.idAttributeNSPrefix = null;

		// The content of an HTML SCRIPT or STYLE element is read as one text token without looking
		// for markup. When it is empty, reading goes on normally and finds the end tag.
		if (rawTextElement != null) {
			Name element = rawTextElement;
			rawTextElement = null;
			if (readRawText(element))
				return token;
		}

		int c = in.getNext();
		if (c == -1)
			return null;
		// Offsets here treat getPosition() as the offset of the character just read. So start is
		// where '<' or the first text character sits, and end offsets are one past the last
		// character.
		long start = in.getPosition();
		if (c == '<') {
			int d = in.getNext();
			if (d == '/' ) {
				readEndTag(start);
				return token;
			}
			if (d == '!') {
				// When readBang has nothing to report, such as a malformed "<![" in HTML, the next
				// token is read instead.
				if (readBang(start))
					return token;
				return nextToken();
			}
			if (d == '?') {
				readPI(start);
				return token;
			}
			// A name start after '<' means a start tag. The character is pushed back so that
			// readName sees the whole name.
			if (d != -1 && (isNameStartChar(d) || d == ':')) {
				in.pushBack();
				readStartTag(start);
				return token;
			}
			// In XML syntaxError throws here. In other modes "a < b" becomes text, with the
			// character after '<' pushed back to be read as text too.
			if (mode == MODE_XML)
				syntaxError("'<' is not followed by markup");
			// lenient HTML: the '<' is text
			if (d != -1)
				in.pushBack();
		}
		readText(c, start);
		return token;
	}

	// ------------------------------------------------------------------ content

	void readText(int c, long start) throws IOException, TokenException {
		// Reads from c up to the next '<' or the end of input. The '<' is pushed back for the next
		// call.
		sb.setLength(0);
		boolean hasRef = false;
		long end;
		while (true) {
			// Only text containing '&' is expanded; plain text is described by its offsets alone.
			if (c == '&')
				hasRef = true;
			sb.append((char) c);
			c = in.getNext();
			if (c == -1) {
				// At end of input, end is one past the position. At '<', end is the offset of '<',
				// which is excluded.
				end = in.getPosition() + 1;
				break;
			}
			if (c == '<') {
				end = in.getPosition();
				in.pushBack();
				break;
			}
		}
		token.type = Token.TEXT;
		token.startSourceOffset = start;
		token.endSourceOffset = end;
		// Text and source offsets cover the same range, since text has no delimiters.
		token.startTextOffset = start;
		token.endTextOffset = end;
		if (hasRef) {
			String raw = sb.toString();
			String value = expand(raw);
			// token.text is set only when expansion replaced a reference by something else.
			// Otherwise the offsets describe the text.
			if (!value.equals(raw))
				token.text = value;
		}
	}

	/**
	 * Reads the raw content of an HTML SCRIPT or STYLE element up to its end tag. Returns false
	 * when the content is empty.
	 */
	boolean readRawText(Name element) throws IOException {
		// endTag lacks the closing '>', so "</script >" also ends the content. The match ignores
		// case.
		String endTag = "</" + element.toString();
		int endLength = endTag.length();
		sb.setLength(0);
		// start is one past the last character read, which is the first character of the content.
		long start = in.getPosition() + 1;
		int c;
		// Without a matching end tag, the rest of the input becomes the content.
		while ((c = in.getNext()) != -1) {
			sb.append((char) c);
			int len = sb.length();
			// The tail of sb is checked after each character. For element SCRIPT and content
			// "x</script>", the 8-character tail "</script" matches once 9 characters are read; 8
			// are pushed back and sb keeps "x".
			if (len >= endLength && sb.substring(len - endLength).equalsIgnoreCase(endTag)) {
				// Pushing back the end tag lets the next nextToken read it as an ordinary end tag.
				in.pushBack(endLength);
				sb.setLength(len - endLength);
				break;
			}
		}
		if (sb.length() == 0)
			return false;
		token.type = Token.TEXT;
		token.startSourceOffset = token.startTextOffset = start;
		// The end is derived from start and the length, so it excludes the pushed-back end tag.
		token.endSourceOffset = token.endTextOffset = start + sb.length();
		return true;
	}

	void readStartTag(long start) throws IOException, TokenException {
		// The element's prefix and local name are copied into locals because setName(attrName)
		// below overwrites xmlName.
		setName(readName());
		token.type = Token.STARTELEMENT;
		token.nsPrefix = xmlName.nsPrefix;
		token.localName = xmlName.localName;
		Name elementPrefix = xmlName.nsPrefix;
		Name elementName = xmlName.localName;
		// Flat list of prefix and local-name pairs for the attributes given in the tag. It serves
		// the duplicate check and lets defaults skip attributes that were given.
		List given = new List();
		int c;
		while (true) {
			c = skipSpaces();
			// In HTML an unterminated tag simply ends at end of input.
			if (c == -1) {
				if (mode == MODE_XML)
					eofError("start tag");
				break;
			}
			if (c == '>')
				break;
			// "/>" makes an empty element. A stray '/' in HTML is skipped.
			if (c == '/') {
				int d = in.getNext();
				if (d == '>') {
					token.type = Token.EMPTYELEMENT;
					break;
				}
				if (mode == MODE_XML)
					syntaxError("'/' is not followed by '>'");
				if (d != -1)
					in.pushBack();
				continue;
			}
			// In HTML any other junk character inside a tag is dropped and the loop goes on.
			if (!isNameStartChar(c) && c != ':') {
				if (mode == MODE_XML)
					syntaxError("bad attribute name");
				continue;
			}
			in.pushBack();
			String attrName = readName();
			String value;
			c = skipSpaces();
			if (c == '=') {
				c = skipSpaces();
				// Quoted values are read in every mode. Unquoted ones are allowed only outside XML
				// and run up to white space or '>'.
				if (c == '"' || c == '\'')
					value = readQuoted(c);
				else if (mode == MODE_XML)
					throw syntaxError("attribute value must be quoted");
				else
					value = readUnquoted(c);
			} else {
				// An attribute with no '=' takes its own name as its value, so "<input checked>"
				// gives the value "checked".
				if (mode == MODE_XML)
					syntaxError("attribute " + attrName + " has no value");
				if (c != -1)
					in.pushBack();
				value = attrName;
			}
			setName(attrName);
			Name prefix = xmlName.nsPrefix;
			Name local = xmlName.localName;
			// Outside XML only references are expanded, without the DTD table. In XML the value is
			// normalized by its DTD type (CDATA when the DTD declares none), with general entities
			// from geTable.
			if (mode == MODE_HTML)
				value = EntityTable.expandString(value, null, false, false);
			else {
				TokenAttribute norm = new TokenAttribute(prefix, local, value);
				AttributeDef def = findAttDef(elementPrefix, elementName, prefix, local);
				norm.normalize(def == null ? AttributeDef.TYPE_CDATA : def.getType(), geTable,
					expandGeneralEntities);
				value = norm.value;
			}
			// Duplicates are found by Name identity on prefix and local name. Only XML rejects
			// them; in HTML both copies are added.
			for (int i = 0; i < given.size(); i += 2) {
				if (given.elementAt(i) == prefix && given.elementAt(i + 1) == local && mode == MODE_XML)
					syntaxError("attribute " + attrName + " is repeated");
			}
			given.addElement(prefix);
			given.addElement(local);
			token.addAttribute(prefix, local, value);
			// Marks the attribute just added as given in the source rather than defaulted.
			token.firstAssignedAttribute.setSpecified(true);
		}
		// The tag ends one past the '>' just read, or one past the last position at end of input.
		token.startSourceOffset = start;
		token.endSourceOffset = in.getPosition() + 1;

		// attributes that the DTD gives a default value
		if (mode == MODE_XML) {
			// Defaults are looked up by element local name only. A declared attribute that has a
			// default and is missing from the tag is added as unspecified; xmlns and xmlns:*
			// definitions are never added this way.
			AttListDecl decl = (AttListDecl) attDefs.get(elementName);
			for (AttributeDef def = decl == null ? null : decl.firstAttributeDef; def != null; def = def.getNext()) {
				if (def.getDefaultValue() == null || def.getNSPrefix() == Document.xmlnsName
						|| (def.getNSPrefix() == null && def.getLocalName() == Document.xmlnsName))
					continue;
				boolean present = false;
				for (int i = 0; i < given.size(); i += 2) {
					if (given.elementAt(i) == def.getNSPrefix() && given.elementAt(i + 1) == def.getLocalName())
						present = true;
				}
				if (!present) {
					token.addAttribute(def.getNSPrefix(), def.getLocalName(), def.getDefaultValue());
					token.firstAssignedAttribute.setSpecified(false);
				}
			}
		} else if (token.type == Token.STARTELEMENT
				&& (elementName == NAME_SCRIPT || elementName == NAME_STYLE)) {
			// Outside XML a SCRIPT or STYLE start tag that is not empty makes the next call read
			// raw content; "<script/>" does not.
			rawTextElement = elementName;
		}
	}

	/**
	 * Returns the first definition whose prefix and local name match. When several ATTLISTs cover
	 * one element, the earliest declared definition wins.
	 */
	AttributeDef findAttDef(Name elementPrefix, Name elementName, Name prefix, Name local) {
		AttListDecl decl = (AttListDecl) attDefs.get(elementName);
		if (decl == null)
			return null;
		for (AttributeDef def = decl.firstAttributeDef; def != null; def = def.getNext()) {
			if (def.getLocalName() == local && def.getNSPrefix() == prefix)
				return def;
		}
		return null;
	}

	void readEndTag(long start) throws IOException, TokenException {
		int c = in.getNext();
		// "</" not followed by a name, as in "</>" or "</ 3>", is a syntax error in XML. In HTML
		// it becomes an ignored comment running to the next '>'.
		if (c == -1 || !(isNameStartChar(c) || c == ':')) {
			if (mode == MODE_XML)
				syntaxError("bad end tag");
			// lenient HTML: skip the malformed tag as a comment
			if (c != -1 && c != '>')
				in.readUntil('>');
			token.type = Token.COMMENT;
			token.ignore = true;
			token.startSourceOffset = start;
			token.endSourceOffset = in.getPosition() + 1;
			token.startTextOffset = token.endTextOffset = start;
			return;
		}
		in.pushBack();
		setName(readName());
		token.type = Token.ENDELEMENT;
		token.nsPrefix = xmlName.nsPrefix;
		token.localName = xmlName.localName;
		// White space before '>' is allowed. In HTML any other text up to '>' is skipped.
		c = skipSpaces();
		if (c != '>') {
			if (mode == MODE_XML) {
				if (c == -1)
					eofError("end tag");
				syntaxError("end tag is not closed by '>'");
			}
			if (c != -1)
				in.readUntil('>');
		}
		token.startSourceOffset = start;
		token.endSourceOffset = in.getPosition() + 1;
	}

	void readPI(long start) throws IOException, TokenException {
		// An empty target is an error only in XML. In HTML it still gives a PI token, with an
		// empty target name.
		String target = readName();
		if (target.length() == 0) {
			if (mode == MODE_XML)
				syntaxError("processing instruction has no target");
			target = "";
		}
		token.type = Token.PI;
		token.localName = Name.create(target);
		int c = skipSpaces();
		// Data starts at the first non-space character after the target, which skipSpaces
		// consumed.
		long dataStart = in.getPosition();
		if (c == -1)
			eofError("processing instruction");
		long dataEnd = dataStart;
		// "<?t?>" has no data, so data end equals data start. Otherwise readUntil stops on the '>'
		// of "?>" and the end lands on its '?', excluding the terminator.
		if (c == '?' && peek() == '>') {
			in.getNext();
		} else {
			if (!in.readUntil("?>"))
				eofError("processing instruction");
			dataEnd = in.getPosition() - 1;
		}
		token.startTextOffset = dataStart;
		token.endTextOffset = dataEnd;
		token.startSourceOffset = start;
		token.endSourceOffset = in.getPosition() + 1;
	}

	/**
	 * Reads markup that starts with "&lt;!". Returns false when nothing is to be reported.
	 */
	boolean readBang(long start) throws IOException, TokenException {
		int c = in.getNext();
		// "<!-" starts a comment. In HTML a missing second '-' is tolerated, and that character
		// stays consumed.
		if (c == '-') {
			if (in.getNext() != '-') {
				if (mode == MODE_XML)
					syntaxError("bad comment");
			}
			// Comment text starts after "<!--" and, once "-->" is found, ends before it: readUntil
			// leaves the position on '>', and two back is the first '-'.
			long textStart = in.getPosition() + 1;
			// An unterminated comment in HTML runs to end of input.
			if (!in.readUntil("-->")) {
				if (mode == MODE_XML)
					eofError("comment");
				token.type = Token.COMMENT;
				token.startSourceOffset = start;
				token.endSourceOffset = token.endTextOffset = in.getPosition() + 1;
				token.startTextOffset = textStart;
				return true;
			}
			token.type = Token.COMMENT;
			token.startTextOffset = textStart;
			token.endTextOffset = in.getPosition() - 2;
			token.startSourceOffset = start;
			token.endSourceOffset = in.getPosition() + 1;
			return true;
		}
		if (c == '[') {
			// Matches as much of "CDATA[" as follows; a partial match such as "<![CDAT" is not
			// CDATA.
			String keyword = readWhile("CDATA[");
			if (keyword.equals("CDATA[")) {
				long textStart = in.getPosition() + 1;
				if (!in.readUntil("]]>"))
					eofError("CDATA section");
				token.type = Token.CDATA;
				token.startTextOffset = textStart;
				// As with comments, this end offset excludes "]]>".
				token.endTextOffset = in.getPosition() - 2;
				token.startSourceOffset = start;
				token.endSourceOffset = in.getPosition() + 1;
				return true;
			}
			if (mode == MODE_XML)
				syntaxError("bad CDATA section");
			// A malformed "<![" in HTML is skipped up to '>' and not reported.
			in.readUntil('>');
			return false;
		}
		if (c == -1)
			eofError("markup declaration");
		in.pushBack();
		String keyword = readName();
		// DOCTYPE is matched in any case, but the declaration keywords only in upper case.
		if (keyword.equalsIgnoreCase("DOCTYPE")) {
			readDoctype(start);
			return true;
		}
		if (keyword.equals("ELEMENT") || keyword.equals("ATTLIST") || keyword.equals("ENTITY")
				|| keyword.equals("NOTATION")) {
			// Top-level declarations, as in a DTD file, are read into a new token and copied into
			// the shared one instead of being queued.
			Token decl = readDeclaration(keyword, start);
			if (decl == null)
				return false;
			copy(decl, token);
			return true;
		}
		if (mode == MODE_XML)
			syntaxError("unknown markup declaration <!" + keyword);
		// Any other "<!" construct in HTML is reported as an ignored comment running to '>'.
		in.readUntil('>');
		token.type = Token.COMMENT;
		token.ignore = true;
		token.startSourceOffset = start;
		token.startTextOffset = token.endTextOffset = start;
		token.endSourceOffset = in.getPosition() + 1;
		return true;
	}

	/**
	 * Copies the scalar fields that a declaration token uses.
	 */
	static void copy(Token from, Token to) {
		to.type = from.type;
		to.nsPrefix = from.nsPrefix;
		to.localName = from.localName;
		to.text = from.text;
		to.attListDecl = from.attListDecl;
		to.idAttributeNSPrefix = from.idAttributeNSPrefix;
		to.idAttributeLocalName = from.idAttributeLocalName;
		to.startSourceOffset = from.startSourceOffset;
		to.endSourceOffset = from.endSourceOffset;
		to.startTextOffset = from.startTextOffset;
		to.endTextOffset = from.endTextOffset;
		to.ignore = from.ignore;
	}

	// ------------------------------------------------------------------ DTD

	void readDoctype(long start) throws IOException, TokenException {
		// The root element name goes through setDeclaredName, so it keeps its case even while the
		// mode is undecided.
		int c = skipSpaces();
		if (c == -1)
			eofError("DOCTYPE");
		in.pushBack();
		String rootName = readName();
		setDeclaredName(rootName);
		token.type = Token.DOCTYPESTART;
		token.nsPrefix = xmlName.nsPrefix;
		token.localName = xmlName.localName;
		// The optional SYSTEM or PUBLIC id is kept for getSystemID and getPublicID and for loading
		// the external subset.
		ExternalID id = readExternalID();
		if (id != null) {
			systemID = id.systemID;
			publicID = id.publicID;
		}
		c = skipSpaces();
		// The internal subset's declarations are queued in pending, so they are handed out after
		// this DOCTYPESTART token.
		if (c == '[') {
			readDeclarations(']');
			c = skipSpaces();
		}
		if (c != '>') {
			if (c == -1)
				eofError("DOCTYPE");
			if (mode == MODE_XML)
				syntaxError("DOCTYPE is not closed by '>'");
			in.readUntil('>');
		}
		token.startSourceOffset = start;
		token.endSourceOffset = in.getPosition() + 1;
		// A DOCTYPE token has no text range, which the -1 offsets mark.
		token.startTextOffset = token.endTextOffset = -1;
		// The external subset is read after the internal one. Its queued tokens follow, and its
		// ATTLIST definitions land later in attDefs.
		if (expandDTD && systemID != null)
			readExternalSubset();
	}

	/**
	 * Reads the external DTD subset, if it can be opened; its declarations are queued after the
	 * internal ones, which take precedence.
	 */
	void readExternalSubset() throws IOException, TokenException {
		// Resolves the system id against the processor's base. A base that parses as a URL is
		// combined with Node.qualifyUrl. Otherwise the base is taken as a file path, and a
		// relative id without ':' is resolved against the base file's absolute directory, so base
		// "docs/a.xml" and id "a.dtd" give a path ending in "docs/a.dtd".
		String url = systemID;
		String base = processor.getBaseURL();
		if (base != null && base.length() > 0) {
			try {
				new java.net.URL(base);
				url = Node.qualifyUrl(base, url);
			} catch (java.net.MalformedURLException e) {
				// the base is a file name
				java.io.File dtd = new java.io.File(url);
				if (!dtd.isAbsolute() && url.indexOf(':') < 0)
					url = new java.io.File(new java.io.File(base).getAbsoluteFile().getParentFile(), url).getPath();
			}
		}
		// A DTD that cannot be opened is skipped without an error.
		InputStream is;
		try {
			is = Document.getHostServices().getInputStream(url);
		} catch (IOException e) {
			return;
		}
		if (is == null)
			return;
		// The DTD is read through a new buffer swapped into in. The finally block closes it and
		// restores the main buffer even when a declaration fails.
		InputBuffer main = in;
		in = new TrickleBlockInputBuffer(WmDocReader.create(is, url, (String) null));
		try {
			readDeclarations(-1);
		} finally {
			in.close();
			in = main;
		}
	}

	/**
	 * Reads markup declarations until the given character (or the end of input for -1) and queues
	 * their tokens.
	 */
	void readDeclarations(int endChar) throws IOException, TokenException {
		// endChar -1 reads to end of input. skipSpaces returns -1 there, and the equality test
		// comes before the end-of-input error.
		while (true) {
			int c = skipSpaces();
			if (c == endChar)
				return;
			if (c == -1)
				eofError("DTD");
			long start = in.getPosition();
			// start is an offset in the buffer being read, so tokens from an external subset carry
			// offsets within that DTD.
			if (c == '%') {
				// parameter entity references are not expanded
				in.readUntil(';');
				continue;
			}
			if (c != '<')
				syntaxError("unexpected character in DTD");
			c = in.getNext();
			// Processing instructions, comments and conditional sections inside a DTD are consumed
			// without producing tokens.
			if (c == '?') {
				in.readUntil("?>");
				continue;
			}
			if (c != '!')
				syntaxError("unexpected markup in DTD");
			c = in.getNext();
			if (c == '-') {
				// Consumes the second '-' of "<!--" without checking it.
				in.getNext();
				if (!in.readUntil("-->"))
					eofError("comment");
				continue;
			}
			if (c == '[') {
				// conditional sections are skipped
				skipConditionalSection();
				continue;
			}
			// Pushes back the keyword's first character so readName sees the whole keyword.
			// readDeclaration throws on an unknown keyword.
			in.pushBack();
			String keyword = readName();
			Token decl = readDeclaration(keyword, start);
			if (decl != null)
				pending.addElement(decl);
		}
	}

	/**
	 * Counts nesting from 1, for the "<![" the caller already consumed. Each "<![" adds a level
	 * and each "]]>" closes one. For " A[ <![B[ x ]]> ]]>", the inner opening makes 2 and the two
	 * closings bring it to 0, stopping right after the outer "]]>". End of input also stops the
	 * loop.
	 */
	void skipConditionalSection() throws IOException, TokenException {
		int depth = 1;
		int c;
		while (depth > 0 && (c = in.getNext()) != -1) {
			if (c == '<' && peek() == '!') {
				in.getNext();
				if (peek() == '[') {
					in.getNext();
					depth++;
				}
			} else if (c == ']' && peek() == ']') {
				in.getNext();
				if (peek() == '>') {
					in.getNext();
					depth--;
				}
			}
		}
	}

	/**
	 * Reads the rest of an ELEMENT, ATTLIST, ENTITY or NOTATION declaration. Returns a new token
	 * for it, or null for a declaration that is not reported.
	 */
	Token readDeclaration(String keyword, long start) throws IOException, TokenException {
		// Each declaration gets its own Token because it may be queued while the shared token is
		// in use.
		Token decl = new Token();
		decl.startSourceOffset = start;
		// Skips the white space after the keyword and pushes back the first character of the name.
		if (skipSpaces() == -1)
			eofError("markup declaration");
		in.pushBack();
		if (keyword.equals("ELEMENT")) {
			setDeclaredName(readName());
			decl.type = Token.ELEMENTDECL;
			decl.nsPrefix = xmlName.nsPrefix;
			decl.localName = xmlName.localName;
			// The content model is kept as trimmed text up to the closing '>' and is not parsed.
			decl.text = readUntilClose().trim();
		} else if (keyword.equals("ATTLIST")) {
			setDeclaredName(readName());
			decl.type = Token.ATTLISTDECL;
			AttListDecl attList = new AttListDecl(xmlName.nsPrefix, xmlName.localName);
			decl.attListDecl = attList;
			readAttDefs(decl, attList);
			// Besides the token's own AttListDecl, the definitions are merged into attDefs under
			// the element's local name, so several ATTLISTs for one element add up.
			AttListDecl known = (AttListDecl) attDefs.get(attList.elementLocalName);
			if (known == null) {
				known = new AttListDecl(attList.elementNSPrefix, attList.elementLocalName);
				attDefs.put(attList.elementLocalName, known);
			}
			// Fresh AttributeDef copies are added because each definition carries its own next
			// link and already belongs to attList's chain.
			for (AttributeDef def = attList.firstAttributeDef; def != null; def = def.getNext()) {
				known.addAttributeDef(new AttributeDef(def.getNSPrefix(), def.getLocalName(), def.getType(),
					def.getEnumeration(), def.getDefaultType(), def.getDefaultValue()));
			}
		} else if (keyword.equals("ENTITY")) {
			int c = skipSpaces();
			boolean parameter = false;
			// "<!ENTITY % name ..." declares a parameter entity.
			if (c == '%') {
				parameter = true;
				skipSpaces();
			}
			in.pushBack();
			Name name = Name.create(readName());
			skipSpaces();
			in.pushBack();
			int q = peek();
			Entity entity;
			// A quoted value makes an internal entity that keeps its raw text and is expanded only
			// when referenced. Otherwise an external id is required, optionally followed by NDATA
			// and a notation name.
			if (q == '"' || q == '\'') {
				in.getNext();
				entity = new InternalEntity(name, readUntil(q), this);
			} else {
				ExternalID id = readExternalID();
				if (id == null)
					syntaxError("entity " + name + " has no value");
				String ndata = null;
				c = skipSpaces();
				in.pushBack();
				if (c != '>') {
					if (readName().equals("NDATA")) {
						skipSpaces();
						in.pushBack();
						ndata = readName();
					}
				}
				entity = new ExternalEntity(name, id, ndata);
			}
			// Skips anything left up to the closing '>'.
			readUntilClose();
			decl.localName = name;
			// Parameter entities go to peTable and give a PE token; general ones go to geTable and
			// give ENTITYDECL.
			if (parameter) {
				peTable.addEntity(entity);
				decl.type = Token.PE;
			} else {
				geTable.addEntity(entity);
				decl.type = Token.ENTITYDECL;
			}
		} else if (keyword.equals("NOTATION")) {
			Name name = Name.create(readName());
			ExternalID id = readExternalID();
			readUntilClose();
			// Notations are appended in declaration order.
			notationTable.add(new Notation(name, id));
			decl.type = Token.NOTATIONDECL;
			decl.localName = name;
		} else {
			syntaxError("unknown markup declaration <!" + keyword);
		}
		// The declaration ends one past its closing '>'.
		decl.endSourceOffset = in.getPosition() + 1;
		return decl;
	}

	void readAttDefs(Token decl, AttListDecl attList) throws IOException, TokenException {
		while (true) {
			// Each pass reads one definition (name, type, default), and '>' ends the list.
			int c = skipSpaces();
			if (c == '>')
				return;
			if (c == -1)
				eofError("ATTLIST");
			in.pushBack();
			setDeclaredName(readName());
			Name prefix = xmlName.nsPrefix;
			Name local = xmlName.localName;
			// setDeclaredName leaves the local name null for an empty name, so a definition that
			// starts with a non-name character fails here.
			if (local == null)
				syntaxError("bad ATTLIST");
			c = skipSpaces();
			Name type;
			String enumeration = null;
			// An enumerated type keeps its values with the parentheses, for example "(a|b)". A
			// NOTATION type may have such a list too.
			if (c == '(') {
				type = AttributeDef.TYPE_ENUMERATION;
				enumeration = "(" + readUntil(')') + ")";
			} else {
				in.pushBack();
				String typeName = readName();
				type = Name.create(typeName);
				if (type == AttributeDef.TYPE_NOTATION) {
					c = skipSpaces();
					if (c == '(')
						enumeration = "(" + readUntil(')') + ")";
					else
						in.pushBack();
				}
			}
			c = skipSpaces();
			// A bare quoted literal is a DEFAULT_VALUE. #FIXED also needs a literal, read after
			// skipping spaces.
			int defaultType = AttributeDef.DEFAULT_VALUE;
			String defaultValue = null;
			if (c == '#') {
				String kind = readName();
				if (kind.equals("REQUIRED"))
					defaultType = AttributeDef.DEFAULT_REQUIRED;
				else if (kind.equals("IMPLIED"))
					defaultType = AttributeDef.DEFAULT_IMPLIED;
				else if (kind.equals("FIXED")) {
					defaultType = AttributeDef.DEFAULT_FIXED;
					c = skipSpaces();
				} else
					syntaxError("bad attribute default #" + kind);
			}
			if (defaultType == AttributeDef.DEFAULT_VALUE || defaultType == AttributeDef.DEFAULT_FIXED) {
				if (c != '"' && c != '\'')
					syntaxError("attribute default must be quoted");
				// Default values are normalized once, here, by the declared type and with the
				// entities known at this point. Start tags then add them as they are.
				TokenAttribute norm = new TokenAttribute(prefix, local, readQuoted(c));
				norm.normalize(type, geTable, expandGeneralEntities);
				defaultValue = norm.value;
			}
			attList.addAttributeDef(new AttributeDef(prefix, local, type, enumeration, defaultType, defaultValue));
			// Only the first ID attribute of the list is recorded on the token.
			if (type == AttributeDef.TYPE_ID && decl.idAttributeLocalName == null) {
				decl.idAttributeNSPrefix = prefix;
				decl.idAttributeLocalName = local;
			}
		}
	}

	/**
	 * Reads "SYSTEM literal" or "PUBLIC literal literal?"; returns null when neither follows.
	 */
	ExternalID readExternalID() throws IOException, TokenException {
		// Returns null when the next thing is not a name, as in "<!DOCTYPE html>". The keywords
		// are matched in any case.
		int c = skipSpaces();
		if (c == -1)
			return null;
		in.pushBack();
		if (!isNameStartChar(c))
			return null;
		in.mark();
		String keyword = readName();
		String publicId = null;
		String systemId = null;
		if (keyword.equalsIgnoreCase("PUBLIC")) {
			c = skipSpaces();
			if (c != '"' && c != '\'')
				syntaxError("public id must be quoted");
			publicId = readQuoted(c);
			// After PUBLIC the system literal is optional; any other following character is pushed
			// back.
			c = skipSpaces();
			if (c == '"' || c == '\'')
				systemId = readQuoted(c);
			else if (c != -1)
				in.pushBack();
		} else if (keyword.equalsIgnoreCase("SYSTEM")) {
			c = skipSpaces();
			if (c != '"' && c != '\'')
				syntaxError("system id must be quoted");
			systemId = readQuoted(c);
		} else {
			// Not an external id, so the input is rewound to the mark, leaving the name for the
			// caller.
			in.reset();
			in.pushBack();
			return null;
		}
		return new ExternalID(publicId, systemId);
	}

	// ------------------------------------------------------------------ helpers

	String expand(String raw) throws IOException, TokenException {
		// HTML references are expanded without the DTD table. XML ones use geTable and the
		// expandGeneralEntities flag.
		if (mode == MODE_HTML)
			return EntityTable.expandString(raw, null, false, false);
		return EntityTable.expandString(raw, geTable, true, expandGeneralEntities);
	}

	/**
	 * Sets xmlName from a name of a markup declaration, which is XML even while the syntax is
	 * undecided.
	 */
	void setDeclaredName(String name) {
		xmlName.setName(name);
		if (name.length() == 0)
			xmlName.localName = null;
	}

	/**
	 * XML names, and empty names in any mode, are split into prefix and local name. HTML and
	 * undecided names get no prefix and are upper-cased, so "ns:p" becomes the single local name
	 * "NS:P" before HtmlType.equivalent maps it.
	 */
	void setName(String name) {
		if (mode == MODE_XML || name.length() == 0) {
			xmlName.setName(name);
			if (name.length() == 0)
				xmlName.localName = null;
		} else {
			xmlName.nsPrefix = null;
			xmlName.localName = HtmlType.equivalent(name.toUpperCase());
		}
	}

	/**
	 * Reads a name (name characters and colons); the character after it is pushed back.
	 */
	String readName() throws IOException {
		// Returns an empty string when the first character is not a name character. Splitting at a
		// colon is left to setName.
		sb.setLength(0);
		int c;
		while ((c = in.getNext()) != -1) {
			if (isNameChar(c) || c == ':')
				sb.append((char) c);
			else {
				in.pushBack();
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Reads as much of the given text as matches; the first character that differs is pushed
	 * back.
	 */
	String readWhile(String expected) throws IOException {
		// For expected "CDATA[" and input "CDAX", it returns "CDA" and pushes 'X' back.
		int i = 0;
		int c;
		while (i < expected.length() && (c = in.getNext()) != -1) {
			if (c != expected.charAt(i)) {
				in.pushBack();
				break;
			}
			i++;
		}
		return expected.substring(0, i);
	}

	/**
	 * Skips white space and returns the next character, which is consumed.
	 */
	int skipSpaces() throws IOException {
		// Returns -1 at end of input. Callers push the character back when they need it unread.
		int c;
		while ((c = in.getNext()) != -1 && isXMLSpace(c))
			;
		return c;
	}

	/**
	 * At end of input nothing is pushed back.
	 */
	int peek() throws IOException {
		int c = in.getNext();
		if (c != -1)
			in.pushBack();
		return c;
	}

	/**
	 * The closing quote is consumed and not included. In XML a missing quote or a raw '<' is an
	 * error; in HTML the value runs to end of input.
	 */
	String readQuoted(int quote) throws IOException, TokenException {
		sb.setLength(0);
		int c;
		while ((c = in.getNext()) != quote) {
			if (c == -1) {
				if (mode == MODE_XML)
					eofError("quoted value");
				break;
			}
			if (c == '<' && mode == MODE_XML && quote != -2)
				syntaxError("'<' in attribute value");
			sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * c is the first value character, already read. The stop character is pushed back so the tag
	 * loop sees '>'.
	 */
	String readUnquoted(int c) throws IOException {
		sb.setLength(0);
		while (c != -1 && !isXMLSpace(c) && c != '>') {
			sb.append((char) c);
			c = in.getNext();
		}
		if (c != -1)
			in.pushBack();
		return sb.toString();
	}

	/**
	 * endChar is consumed and excluded. End of input is an error in every mode.
	 */
	String readUntil(int endChar) throws IOException, TokenException {
		sb.setLength(0);
		int c;
		while ((c = in.getNext()) != endChar) {
			if (c == -1)
				eofError("declaration");
			sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * Reads to the '>' that closes a declaration, skipping quoted text; returns what was read.
	 */
	String readUntilClose() throws IOException, TokenException {
		// A '>' inside quotes does not end the declaration, so "<!ENTITY e SYSTEM 'a>b'>" reads to
		// the last '>'. The returned text excludes that final '>'.
		StringBuilder text = new StringBuilder();
		int quote = 0;
		int c;
		while ((c = in.getNext()) != -1) {
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '>')
				return text.toString();
			text.append((char) c);
		}
		throw eofError("declaration");
	}

	/**
	 * Always throws, with the current position in the message. The TokenException return type lets
	 * callers write "throw syntaxError(...)" where the compiler needs a throw.
	 */
	TokenException syntaxError(String msg) throws TokenException {
		throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.SYNTAX_ERROR, "",
			new String[] { String.valueOf(in.getPosition()), msg });
	}

	/**
	 * Always throws, like syntaxError, naming the construct where input ended.
	 */
	TokenException eofError(String where) throws TokenException {
		throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.UNEXPECTED_EOF, "", where);
	}

	/**
	 * An internal general or parameter entity: its value is expanded when it is referenced.
	 */
	static class InternalEntity extends Entity {
		/**
		 * The raw replacement text as declared, expanded again on each reference.
		 */
		String value;
		WMTokenSource source;
		/**
		 * True while this entity's value is being expanded. It catches an entity that refers to
		 * itself, directly or through others.
		 */
		boolean expanding;

		InternalEntity(Name name, String value, WMTokenSource source) {
			super(name);
			this.value = value;
			this.source = source;
		}

		/**
		 * Adds the expanded value as a child string, wrapping read errors in TokenException.
		 */
		void addAsChild(List children) throws TokenException {
			try {
				children.addElement(getExpandedValue());
			} catch (IOException e) {
				throw new TokenException(e);
			}
		}

		/**
		 * Recursion, such as a value containing &a; inside entity a, is reported as a syntax error
		 * with position -1.
		 */
		public String getExpandedValue() throws IOException, TokenException {
			if (expanding)
				throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.SYNTAX_ERROR, "",
					new String[] { "-1", "recursive entity &" + name + ";" });
			// Every expansion, nested ones included, counts toward the shared per-document limit.
			if (++source.entityExpansions > ENTITY_EXPANSION_LIMIT)
				throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.SYNTAX_ERROR, "",
					new String[] { "-1", "more than " + ENTITY_EXPANSION_LIMIT + " entity expansions" });
			expanding = true;
			try {
				// Expands general references with geTable whatever expandGeneralEntities says. The
				// finally block clears the recursion flag even when expansion fails.
				return EntityTable.expandString(value, source.geTable, true, true);
			} finally {
				expanding = false;
			}
		}

		/**
		 * Writes the expanded value into the given buffer.
		 */
		void write(InputBuffer input) throws IOException, TokenException {
			input.write(getExpandedValue());
		}
	}
}
