/*
 * Resolves character and entity references in XML or HTML text, and escapes plain text for XML
 * output. An instance wraps a Hashtable of Entity definitions keyed by Name, and may be seeded
 * with the predefined XML entities. resolveRef looks up one reference, either in that table or in
 * the static xmlGEs map, and expandString scans a string for &...; references and resolves each
 * one. With no table, expandString uses resolveCharRef or resolveHtmlRef instead. The caches for
 * the first 256 characters and the HTML entity map are static and shared by every instance;
 * initClass builds them lazily on the first call to toChar, toString or resolveHtmlRef.
 */
package com.wm.lang.xml.token;

import com.wm.util.Name;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public final class EntityTable {
	
	static final Name NAME_AMP = Name.create("amp");
	static final Name NAME_LT = Name.create("lt");
	static final Name NAME_GT = Name.create("gt");
	static final Name NAME_QUOT = Name.create("quot");
	static final Name NAME_APOS = Name.create("apos");
	/**
	 * Registers "#39" under a Name so it can be looked up in the maps like the named entities.
	 */
	static final Name NAME_APOS_NUM = Name.create("#39");

	static final CharacterEntity CHAR_AMP = new CharacterEntity(NAME_AMP, '&');
	static final CharacterEntity CHAR_LT = new CharacterEntity(NAME_LT, '<');
	static final CharacterEntity CHAR_GT = new CharacterEntity(NAME_GT, '>');
	static final CharacterEntity CHAR_QUOT = new CharacterEntity(NAME_QUOT, '"');
	static final CharacterEntity CHAR_APOS = new CharacterEntity(NAME_APOS, '\'');
	static final CharacterEntity CHAR_APOS_NUM = new CharacterEntity(NAME_APOS_NUM, '\'');

	/**
	 * Character values below this bound are served from the cached tables; larger values get new
	 * objects each time.
	 */
	static final int CHAR_TABLE_SIZE = 256;	
	static Character[] charTable;
	static String[] charAsStringTable;
	/**
	 * Stays null until initClass runs, which is why resolveHtmlRef checks it before the lookup.
	 */
	static Map<Name, Character> htmlEntities;

	//Instances hold a map of XML entity definitions, from the DOCTYPE
	Map<Name, Entity> entities;
	boolean containsGEs;
	
	//Predefined XML entities, used when general entities are not expanded
	static Map<Name, CharacterEntity> xmlGEs = new Hashtable<Name, CharacterEntity>();
	static {
		xmlGEs.put(NAME_AMP, CHAR_AMP);
		xmlGEs.put(NAME_LT, CHAR_LT);
		xmlGEs.put(NAME_GT, CHAR_GT);
		xmlGEs.put(NAME_QUOT, CHAR_QUOT);
		xmlGEs.put(NAME_APOS, CHAR_APOS);
		xmlGEs.put(NAME_APOS_NUM, CHAR_APOS_NUM);
	}

	/**
	 * When containsGEs is true the predefined names are preloaded, so getEntity finds them and
	 * addEntity can never replace them.
	 */
	EntityTable(boolean containsGEs) {
		this.containsGEs = containsGEs;
		entities = new Hashtable<Name, Entity>();
		if (containsGEs) {
			entities.put(NAME_AMP, CHAR_AMP);
			entities.put(NAME_LT, CHAR_LT);
			entities.put(NAME_GT, CHAR_GT);
			entities.put(NAME_QUOT, CHAR_QUOT);
			entities.put(NAME_APOS, CHAR_APOS);
			entities.put(NAME_APOS_NUM, CHAR_APOS_NUM);
		}
	}

	/**
	 * Returns true if this represents the entities in the internal subset of
	 * the DTD.
	 */
	boolean containsGEs() {
		return containsGEs;
	}

	/**
	 * Because the constructor may preload amp, lt, gt, quot and apos, a DOCTYPE declaration of,
	 * say, lt on such a table is silently ignored.
	 */
	void addEntity(Entity entity) {
		// The first definition of a name wins
		if (entities.get(entity.getName()) == null)
			entities.put(entity.getName(), entity);
	}

	public Entity getEntity(Name name) {
		return entities.get(name);
	}

	public int getSize() {
		return entities.size();
	}

	public Entity[] getEntities() {
		// Builds a new array on each call; its order follows the Hashtable and is not defined.
		return entities.values().toArray(new Entity[0]);
	}

	/**
	 * Returns the replacement text for the reference body between '&' and ';', or null if it
	 * cannot be resolved.
	 */
	String resolveRef(String ref, boolean expandGeneralEntities) throws IOException, TokenException {
		// Resolve character references
		int c = resolveCharRef(ref);

		// Numeric references are tried first, so "#39" resolves here to 39 and never reaches the
		// name lookup below.
		if (c != -1)
			return toString(c);
		// An empty body, as in "&;", skips both lookups and yields null.
		if (ref.length() > 0) {
			Name refName = Name.create(ref);

			// Uses this table's definitions, which include the predefined entities only if the
			// constructor preloaded them.
			if (expandGeneralEntities) {
				Entity entity = getEntity(Name.create(ref));

				if (entity != null)
					return entity.getExpandedValue();
			}
			else {
				// Without expansion, only the predefined XML entities are recognised, whatever
				// this table holds.
				Entity entity = xmlGEs.get(refName);
				if (entity != null)
					return entity.getExpandedValue();
			}

		}
		return null;
	}

	/**
	 * Example with a null table and isXmlElseHtml true: "a&#65;b" copies "a", resolves "#65" to
	 * "A", then copies the tail "b", giving "aAb".
	 */
	static String expandString(String s, EntityTable entityTable, boolean isXmlElseHtml, boolean expandGeneralEntities) throws IOException,
			TokenException {
		//Handle all the character references
		int from = s.indexOf('&');
		if (from < 0)
			return s;

		StringBuffer sb = new StringBuffer();
		int to;
		int len = s.length();
		if (from > 0)
			//Put everything before from into the return buffer
			for (to = 0; to < from; to++)
				sb.append(s.charAt(to));
		while (true) {
			// Each reference runs from the '&' at from to the next ';', so a stray '&' before
			// another reference's ';' swallows the text in between.
			to = s.indexOf(';', from);
			if (to < 0)
				break;
			String ref = s.substring(from + 1, to);
			//Get the character represented by ref
			int c;
			// Here c only acts as a flag: 0 means a value was appended and -1 means the reference
			// was left unresolved.
			if (entityTable != null) {
				// note: isXmlElseHtml is ignored
				c = -1;
				String value = entityTable.resolveRef(ref, expandGeneralEntities);
				if (value != null) {
					sb.append(value);
					c = 0;
				}
			}
			else {
				// With no table, XML mode resolves numeric references only, so "&amp;" is kept as
				// written; HTML mode also knows the named entities.
				if (isXmlElseHtml)
					c = resolveCharRef(ref);
				else
					c = resolveHtmlRef(ref);
				if (c != -1)
					sb.append(toString(c));
			}
			if (c == -1) {
				// Unresolved references are kept as written
				sb.append('&');
				sb.append(ref);
				sb.append(';');
			}
			// Copies the literal text between this ';' and the next '&' before the next reference
			// is resolved.
			from = s.indexOf('&', to);
			if (from > to)
				for (++to; to < from; to++)
					sb.append(s.charAt(to));
			// When there is no further '&', the loop stops and the text after the last ';' is
			// copied below.
			if (to < 0 || from < 0)
				break;
		}
		// If the loop ended because a '&' had no ';' after it, from still points at that '&'.
		// Example: "a&b" copies "a", then appends "&b" unchanged.
		if (from < 0)
			from = to + 1;
		if (from >= 0)
			while (from < len)
				sb.append(s.charAt(from++));
		return sb.toString();
	}

	/**
	 * Convert a String into XML content by translating special XML characters
	 * into predefined entity references.
	 */
	public static String getXmlString(String s, boolean isAttributeValue) {
		// An empty string skips the scan loop and is returned as is.
		if (s == null)
			return null;

		StringBuffer sb = null;

		//Now look for the special characters. Most likely,
		//it's not there so leave quickly.
		int length = s.length();
		for (int from = 0; from < length;) {
			String escape = null;
			int to = from;
			// Scans ahead until a character needs escaping; quotes are escaped only in attribute
			// values, and apostrophes never are.
			while (to < length && escape == null) {
				int ch = s.charAt(to);
				if (ch == '&') {
					escape = "&amp;";
				}
				else if (ch == '<') {
					escape = "&lt;";
				}
				else if (ch == '>') {
					escape = "&gt;";
				}
				else if (ch == '"' && isAttributeValue) {
					escape = "&quot;";
				}
				else {
					to++;
				}
			}

			// Allocate return buffer the first time we need to use it
			// to escape something
			if (to == from) {
				// to == from means the first character of this segment is itself special, so only
				// its escape is appended.
				if (sb == null)
					sb = new StringBuffer();
				sb.append(escape);
			}
			else if (escape != null) {
				if (sb == null)
					sb = new StringBuffer();
				sb.append(s.substring(from, to));
				sb.append(escape);
			}
			else {
				if (sb == null)
					sb = new StringBuffer();
				sb.append(s.substring(from, to));
			}

			// Skips the escaped character. When the scan reached the end of the string, this sets
			// from to length + 1 and ends the loop. Example: "a<b" gives "a&lt;" and then "b".
			from = to + 1;
		}
		return (sb == null) ? s : sb.toString();
	}

	/** Returns -1 if the given ref is not a char entity. */
	static int resolveCharRef(String ref) {
		//Does it look like a character reference?
		if (ref.length() < 2 || ref.charAt(0) != '#')
			return -1;

		//Yes. Try to parse it.
		try {
			// Only a lowercase 'x' selects hexadecimal, so "#x41" gives 65, while "#X41" fails the
			// decimal parse and gives -1.
			if (ref.charAt(1) == 'x') {
				if (ref.length() < 3)
					return -1;
				// Math.max turns negative input such as "#x-5" into the -1 "not a reference"
				// result.
				return Math.max(-1, Integer.parseInt(ref.substring(2), 16));
			}
			else
				return Math.max(-1, Integer.parseInt(ref.substring(1)));
		}
		catch (NumberFormatException nfe) {
			return -1;
		}
	}

	/** Returns -1 if the given ref is not an HTML entity or a char entity. */
	static int resolveHtmlRef(String ref) {
		//Try char refs first
		int c = resolveCharRef(ref);
		if (c != -1)
			return c;

		if (ref.length() > 0) {

			// Lazy initialisation means the first HTML lookup also builds the character caches.
			if (htmlEntities == null)
				initClass();
			Character ch = htmlEntities.get(Name.create(ref));
			if (ch != null)
				return ch.charValue();
		}

		return -1;
	}

	// Build the character caches and the HTML entity map
	static void initClass() {
		// create a Character object for each of the first 256 characters.
		charTable = new Character[CHAR_TABLE_SIZE];
		// Both tables are filled before the entity map, so the toChar calls below find charTable
		// set and do not re-enter initClass.
		charAsStringTable = new String[CHAR_TABLE_SIZE];
		for (int i = 0; i < CHAR_TABLE_SIZE; i++) {
			Character c = new Character((char) i);
			charTable[i] = c;
			charAsStringTable[i] = c.toString();
		}

		/* Create a hashmap of character entities */
		htmlEntities = new Hashtable<Name, Character>();
		// Every value here is below 256, so each entry shares its Character object with charTable.
		htmlEntities.put(Name.create("sp"), toChar(0x0020));
		htmlEntities.put(Name.create("apos"), toChar(0x0027));
		htmlEntities.put(Name.create("quot"), toChar(0x0022));
		htmlEntities.put(Name.create("amp"), toChar(0x0026));
		htmlEntities.put(Name.create("lt"), toChar(0x003C));
		htmlEntities.put(Name.create("gt"), toChar(0x003E));
		htmlEntities.put(Name.create("nbsp"), toChar(0x00A0));
		htmlEntities.put(Name.create("iexcl"), toChar(0x00A1));
		htmlEntities.put(Name.create("cent"), toChar(0x00A2));
		htmlEntities.put(Name.create("pound"), toChar(0x00A3));
		htmlEntities.put(Name.create("curren"), toChar(0x00A4));
		htmlEntities.put(Name.create("yen"), toChar(0x00A5));
		htmlEntities.put(Name.create("brvbar"), toChar(0x00A6));
		htmlEntities.put(Name.create("sect"), toChar(0x00A7));
		htmlEntities.put(Name.create("uml"), toChar(0x00A8));
		htmlEntities.put(Name.create("copy"), toChar(0x00A9));
		htmlEntities.put(Name.create("ordf"), toChar(0x00AA));
		htmlEntities.put(Name.create("laquo"), toChar(0x00AB));
		htmlEntities.put(Name.create("not"), toChar(0x00AC));
		htmlEntities.put(Name.create("shy"), toChar(0x00AD));
		htmlEntities.put(Name.create("reg"), toChar(0x00AE));
		htmlEntities.put(Name.create("macr"), toChar(0x00AF));
		htmlEntities.put(Name.create("deg"), toChar(0x00B0));
		htmlEntities.put(Name.create("plusmn"), toChar(0x00B1));
		htmlEntities.put(Name.create("sup2"), toChar(0x00B2));
		htmlEntities.put(Name.create("sup3"), toChar(0x00B3));
		htmlEntities.put(Name.create("acute"), toChar(0x00B4));
		htmlEntities.put(Name.create("micro"), toChar(0x00B5));
		htmlEntities.put(Name.create("para"), toChar(0x00B6));
		htmlEntities.put(Name.create("middot"), toChar(0x00B7));
		htmlEntities.put(Name.create("cedil"), toChar(0x00B8));
		htmlEntities.put(Name.create("sup1"), toChar(0x00B9));
		htmlEntities.put(Name.create("ordm"), toChar(0x00BA));
		htmlEntities.put(Name.create("raquo"), toChar(0x00BB));
		htmlEntities.put(Name.create("frac14"), toChar(0x00BC));
		htmlEntities.put(Name.create("frac12"), toChar(0x00BD));
		htmlEntities.put(Name.create("frac34"), toChar(0x00BE));
		htmlEntities.put(Name.create("iquest"), toChar(0x00BF));
		htmlEntities.put(Name.create("Agrave"), toChar(0x00C0));
		htmlEntities.put(Name.create("Aacute"), toChar(0x00C1));
		htmlEntities.put(Name.create("Acirc"), toChar(0x00C2));
		htmlEntities.put(Name.create("Atilde"), toChar(0x00C3));
		htmlEntities.put(Name.create("Auml"), toChar(0x00C4));
		htmlEntities.put(Name.create("Aring"), toChar(0x00C5));
		htmlEntities.put(Name.create("AElig"), toChar(0x00C6));
		htmlEntities.put(Name.create("Ccedil"), toChar(0x00C7));
		htmlEntities.put(Name.create("Egrave"), toChar(0x00C8));
		htmlEntities.put(Name.create("Eacute"), toChar(0x00C9));
		htmlEntities.put(Name.create("Ecirc"), toChar(0x00CA));
		htmlEntities.put(Name.create("Euml"), toChar(0x00CB));
		htmlEntities.put(Name.create("Igrave"), toChar(0x00CC));
		htmlEntities.put(Name.create("Iacute"), toChar(0x00CD));
		htmlEntities.put(Name.create("Icirc"), toChar(0x00CE));
		htmlEntities.put(Name.create("Iuml"), toChar(0x00CF));
		htmlEntities.put(Name.create("ETH"), toChar(0x00D0));
		htmlEntities.put(Name.create("Ntilde"), toChar(0x00D1));
		htmlEntities.put(Name.create("Ograve"), toChar(0x00D2));
		htmlEntities.put(Name.create("Oacute"), toChar(0x00D3));
		htmlEntities.put(Name.create("Ocirc"), toChar(0x00D4));
		htmlEntities.put(Name.create("Otilde"), toChar(0x00D5));
		htmlEntities.put(Name.create("Ouml"), toChar(0x00D6));
		htmlEntities.put(Name.create("times"), toChar(0x00D7));
		htmlEntities.put(Name.create("Oslash"), toChar(0x00D8));
		htmlEntities.put(Name.create("Ugrave"), toChar(0x00D9));
		htmlEntities.put(Name.create("Uacute"), toChar(0x00DA));
		htmlEntities.put(Name.create("Ucirc"), toChar(0x00DB));
		htmlEntities.put(Name.create("Uuml"), toChar(0x00DC));
		htmlEntities.put(Name.create("Yacute"), toChar(0x00DD));
		htmlEntities.put(Name.create("THORN"), toChar(0x00DE));
		htmlEntities.put(Name.create("szlig"), toChar(0x00DF));
		htmlEntities.put(Name.create("agrave"), toChar(0x00E0));
		htmlEntities.put(Name.create("aacute"), toChar(0x00E1));
		htmlEntities.put(Name.create("acirc"), toChar(0x00E2));
		htmlEntities.put(Name.create("atilde"), toChar(0x00E3));
		htmlEntities.put(Name.create("auml"), toChar(0x00E4));
		htmlEntities.put(Name.create("aring"), toChar(0x00E5));
		htmlEntities.put(Name.create("aelig"), toChar(0x00E6));
		htmlEntities.put(Name.create("ccedil"), toChar(0x00E7));
		htmlEntities.put(Name.create("egrave"), toChar(0x00E8));
		htmlEntities.put(Name.create("eacute"), toChar(0x00E9));
		htmlEntities.put(Name.create("ecirc"), toChar(0x00EA));
		htmlEntities.put(Name.create("euml"), toChar(0x00EB));
		htmlEntities.put(Name.create("igrave"), toChar(0x00EC));
		htmlEntities.put(Name.create("iacute"), toChar(0x00ED));
		htmlEntities.put(Name.create("icirc"), toChar(0x00EE));
		htmlEntities.put(Name.create("iuml"), toChar(0x00EF));
		htmlEntities.put(Name.create("eth"), toChar(0x00F0));
		htmlEntities.put(Name.create("ntilde"), toChar(0x00F1));
		htmlEntities.put(Name.create("ograve"), toChar(0x00F2));
		htmlEntities.put(Name.create("oacute"), toChar(0x00F3));
		htmlEntities.put(Name.create("ocirc"), toChar(0x00F4));
		htmlEntities.put(Name.create("otilde"), toChar(0x00F5));
		htmlEntities.put(Name.create("ouml"), toChar(0x00F6));
		htmlEntities.put(Name.create("divide"), toChar(0x00F7));
		htmlEntities.put(Name.create("oslash"), toChar(0x00F8));
		htmlEntities.put(Name.create("ugrave"), toChar(0x00F9));
		htmlEntities.put(Name.create("uacute"), toChar(0x00FA));
		htmlEntities.put(Name.create("ucirc"), toChar(0x00FB));
		htmlEntities.put(Name.create("uuml"), toChar(0x00FC));
		htmlEntities.put(Name.create("yacute"), toChar(0x00FD));
		htmlEntities.put(Name.create("thorn"), toChar(0x00FE));
		htmlEntities.put(Name.create("yuml"), toChar(0x00FF));
	}

	// Return a Character object for the char "c"
	static Character toChar(int c) {
		if (charTable == null)
			initClass();

		// Values of 256 and above are truncated to a char and boxed anew on each call.
		return c < CHAR_TABLE_SIZE ? charTable[c] : new Character((char) c);
	}

	// Return a String object for the char "c"
	static String toString(int c) {
		/* Strings for the first 256 character values are cached in
		 charAsStringTable; other values get a new String each time.
		 */
		if (charAsStringTable == null)
			initClass();

		// Values from 0x10000 up become a two-char surrogate pair; for example, 0x1F600 yields a
		// string of length 2.
		if (c < CHAR_TABLE_SIZE)
			return charAsStringTable[c];
		else if (Character.isSupplementaryCodePoint(c))
			return new String(Character.toChars(c));
		else
			return (new Character((char) c)).toString();
	}

}
