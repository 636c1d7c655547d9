package com.wm.lang.ns;

import com.wm.lang.ns.resources.ValidationBundle;
import com.wm.util.Config;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.coder.StringCodable;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Namespace name of the form "a.b.c:node" or an interface "a.b.c". Instances are interned through
 * create, so equal strings give the same object.
 */
public final class NSName implements StringCodable {
	public static String EMPTY_WORD_MSG = ValidationBundle.EMPTY_WORD_MSG;
	public static String EMPTY_WORD_INTERFACE_MSG = ValidationBundle.EMPTY_WORD_INTERFACE_MSG;
	public static String EMPTY_WORD_NODE_MSG = ValidationBundle.EMPTY_WORD_NODE_MSG;
	public static String EXTRA_WORDS_MSG = ValidationBundle.EXTRA_WORDS_MSG;
	public static String NO_INTERFACE_MSG = ValidationBundle.NO_INTERFACE_MSG;
	public static String LEADING_DIGIT_MSG = ValidationBundle.LEADING_DIGIT_MSG;
	public static String ILLEGAL_CHAR_MSG = ValidationBundle.ILLEGAL_CHAR_MSG;
	public static String RESERVED_WORD_MSG = ValidationBundle.RESERVED_WORD_MSG;
	public static String UNEXPECTED_TOKEN_MSG = ValidationBundle.UNEXPECTED_TOKEN_MSG;
	public static String AT_INDEX_MSG = ValidationBundle.AT_INDEX_MSG;
	public static String ILLEGAL_CHAR_MSG_NDX = ValidationBundle.ILLEGAL_CHAR_MSG_NDX;
	/**
	 * The property watt.server.illegalNSChars can replace this default set when the class loads.
	 */
	public static final char[] ILLEGAL_CHARS = Config.getProperty(
		"?'- \\#&@^\\!%*\\:$./\\`;,~+\\=)(|}{][><\"",
		"watt.server.illegalNSChars").toCharArray();

	/**
	 * Words that may not be used as a word of a name.
	 */
	public static final HashSet RESERVED_WORDS = initReservedWords();

	public static final String INTERFACE_SEP = ".";
	public static final String NODE_SEP = ":";
	public static final String SEPS = ".:";

	private static HashSet initReservedWords() {
		Object[] o = {
			"abstract",
			"assert",
			"boolean",
			"break",
			"byte",
			"byvalue",
			"case",
			"cast",
			"default",
			"do",
			"double",
			"else",
			"extends",
			"false",
			"final",
			"goto",
			"if",
			"implements",
			"import",
			"inner",
			"instanceof",
			"int",
			"operator",
			"outer",
			"package",
			"private",
			"protected",
			"public",
			"rest",
			"synchronized",
			"this",
			"throw",
			"throws",
			"transient",
			"true",
			"try",
			"catch",
			"char",
			"class",
			"const",
			"continue",
			"finally",
			"float",
			"for",
			"future",
			"generic",
			"interface",
			"long",
			"native",
			"new",
			"null",
			"return",
			"short",
			"static",
			"super",
			"switch",
			"var",
			"void",
			"volatile",
			"while",
			"clone",
			"equals",
			"finalize",
			"getClass",
			"hashCode",
			"notify",
			"notifyAll",
			"toString",
			"wait",
			"auto",
			"enum",
			"extern",
			"register",
			"signed",
			"sizeof",
			"static",
			"struct",
			"typedef",
			"union",
			"unsigned",
			"asm",
			"delete",
			"friend",
			"inline",
			"template",
			"virtual"
		};
		int l = o.length;
		// A load factor of 1.0 with capacity equal to the word count keeps the set from rehashing
		// while it is filled. "static" appears twice, but the set holds it once.
		HashSet h = new HashSet(l, 1.0f);
		for (int i = 0; i < l; i++) {
			h.add(o[i]);
		}
		return h;
	}

	/**
	 * validate a word in a package, interface, or node name. Word should not be
	 * dotted or colon-delimited.
	 */
	public static String validateWord(String word) {
		// Returns null when the word is valid. Otherwise it returns a localized message.
		return validateWord(word, Locale.getDefault());
	}

	/**
	 * validate a word in a package, interface, or node name. Word should not be
	 * dotted or colon-delimited.
	 * 
	 * @param locale
	 *            -- Requested locale. If null, default locale is used.
	 */
	public static String validateWord(String word, Locale locale) {
		if (locale == null)
			locale = Locale.getDefault();
		// return null if success, i.e. word string is ok to return
		String message = null;
		// Checks run in this order: empty, leading digit, illegal character, non-Latin-1
		// character, reserved word. The first failure is what gets reported.
		if (word == null || word.length() < 1) {
			message = getValidationMessage(EMPTY_WORD_MSG, locale);
		} else {
			char c = word.charAt(0);
			if (Character.isDigit(c)) {
				return getValidationMessage(LEADING_DIGIT_MSG, locale,
						new Character(c));
			} // end of if (Character.isDigit(c))

			for (int i = 0; i < ILLEGAL_CHARS.length; i++) {
				if (word.indexOf(ILLEGAL_CHARS[i]) >= 0) {
					return getValidationMessage(ILLEGAL_CHAR_MSG, locale,
							new Character(ILLEGAL_CHARS[i]));
				}
			}
			// check for non-Latin1 characters
			int len = word.length();
			for (int i = 0; i < len; i++) {
				char ch = word.charAt(i);
				// Characters above 0xFF are outside Latin-1. The message carries both the
				// character and its index.
				if (ch > 0x00FF) {
					return getValidationMessage(ILLEGAL_CHAR_MSG_NDX, locale,
							new Character(ch), new Integer(i));
				} // end of if (ch > 0x00FF)
			} // end of for (int i=0; i < len; i++)

			// The comparison is case-sensitive, so "Class" passes while "class" is rejected.
			if (RESERVED_WORDS.contains(word)) {
				message = getValidationMessage(RESERVED_WORD_MSG, locale, word);
			}
		}

		return message;
	}

	/**
	 * Validate a node or interface name: dotted interface words, optionally
	 * followed by ':' and a node word.
	 */
	public static String validateName(String name) {
		return validateName(name, Locale.getDefault());
	}

	/**
	 * Validate a node or interface name: dotted interface words, optionally
	 * followed by ':' and a node word.
	 * 
	 * @param locale
	 *            -- Requested locale. If null, default locale is used.
	 */
	public static String validateName(String name, Locale locale) {
		// return null if success, i.e. name string is ok to return
		if (locale == null)
			locale = Locale.getDefault();
		String namStr = name;
		if (namStr == null || namStr.length() < 1) {
			return getValidationMessage(EMPTY_WORD_MSG, locale);
		}

		String word, err = null;
		// returnDelims is true, so the separators come back as tokens of their own. For example,
		// "a.b:c" gives a, ., b, :, c.
		StringTokenizer st = new StringTokenizer(namStr, SEPS, true);

		if (!st.hasMoreTokens()) {
			err = getValidationMessage(EMPTY_WORD_MSG, locale);
		} else {
			word = st.nextToken();
			if (word.equals(NODE_SEP) || word.equals(INTERFACE_SEP)) {
				err = getValidationMessage(NO_INTERFACE_MSG, locale);
			} else {
				err = NSName.validateWord(word, locale);
			}
		}
		if (err != null)
			return err;

		boolean expectSvc = false;
		while (st.hasMoreTokens()) {
			word = st.nextToken();
			// A node separator ends the interface part. The node word is checked after the loop.
			if (word.equals(NODE_SEP)) {
				expectSvc = true;
				break;
			} else if (!word.equals(INTERFACE_SEP)) {
				// An error here does not stop the loop. A later valid word can overwrite it with
				// null.
				err = getValidationMessage(UNEXPECTED_TOKEN_MSG, locale, word);
				continue;
			}

			// A trailing dot, as in "a.", is reported as an empty interface word.
			if (!st.hasMoreTokens()) {
				err = getValidationMessage(EMPTY_WORD_INTERFACE_MSG, locale);
				break;
			}
			word = st.nextToken();
			err = NSName.validateWord(word, locale);
			if (err != null)
				break;
		}
		if (err != null)
			return err;

		if (expectSvc) {
			if (!st.hasMoreTokens()) {
				err = getValidationMessage(EMPTY_WORD_NODE_MSG, locale);
			} else {
				word = st.nextToken();
				err = NSName.validateWord(word, locale);
			}
		}

		// Any token left after the node word, such as the second ":" in "a:b:c", is reported as
		// extra words.
		if (st.hasMoreTokens()) {
			err = getValidationMessage(EXTRA_WORDS_MSG, locale, st.nextToken());
		}
		return err;
	}

	/**
	 * This is a process-wide cache that entries are never removed from.
	 */
	static final ConcurrentHashMap<String,NSName> names = new ConcurrentHashMap<String,NSName>(503);

	public static NSName create(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		
		// let's try to get the name from the cache
		NSName n = names.get(name);
		// putIfAbsent settles a race between threads. The losing thread takes the cached instance,
		// so every caller ends up with the same object.
		if (n == null) {
			// the name wasn't in the cache
			// let's construct it and put it into the cache
			NSName tmp = new NSName(name);
			NSName alreadyCached = names.putIfAbsent(name, tmp);
			n = (alreadyCached != null) ? alreadyCached : tmp;
		}
		
		return n;
	}
	
	/**
	 * Strings.cat("a.b", ":", "x") gives "a.b:x".
	 */
	public static NSName create(String ifc, String node) {
		return create(Strings.cat(ifc, ":", node));
	}

	String fullName;

	Name ifcName;

	Name[] ifcPath;

	Name node;

	boolean isInterface;

	private NSName(String name) {
		setValue(name);
	}
	
	public String getValue() {
		return toString();
	}

	/**
	 * This is public and changes a cached, shared instance in place. It must not be called on
	 * names obtained through create.
	 */
	public void setValue(String name) {
		this.fullName = name;

		StringTokenizer is = new StringTokenizer(name, NSName.NODE_SEP);

		if (is.hasMoreTokens()) {
			this.ifcName = Name.create(is.nextToken());

			StringTokenizer ifc = new StringTokenizer(this.ifcName.toString(),
					".");

			this.ifcPath = new Name[ifc.countTokens()];
			for (int i = 0; i < this.ifcPath.length; i++) {
				this.ifcPath[i] = Name.create(ifc.nextToken());
			}
			if (is.hasMoreTokens()) {
				this.node = Name.create(is.nextToken());
				this.isInterface = false;
			} else if (this.ifcPath.length > 0) {
				this.node = this.ifcPath[(this.ifcPath.length - 1)];
				this.isInterface = true;
			}
		}
	}

	/**
	 * Return set of characters that may not appear in NSName.
	 * 
	 * @return char[]
	 */
	public static char[] getIllegalChars() {
		return ILLEGAL_CHARS;
	}

	public Name[] getInterfacePath() {
		return this.ifcPath;
	}

	public Name getInterfaceName() {
		return this.ifcName;
	}

	public NSName getInterfaceNSName() {
		return NSName.create(this.ifcName.toString());
	}

	/**
	 * "a.b:c" gives "a". A name with no dot in its interface part, such as "a", gives null.
	 */
	public NSName getParent() {
		String ifcStr = this.ifcName.toString();
		int lastDot = ifcStr.lastIndexOf(".");
		if (lastDot >= 0) {
			return NSName.create(ifcStr.substring(0, lastDot));
		}

		return null;
	}

	public boolean isInterface() {
		return this.isInterface;
	}

	public Name getNodeName() {
		return this.node;
	}

	public String getFullName() {
		return this.fullName;
	}

	public String toString() {
		return getFullName();
	}

	/**
	 * For a node, the node word is added as one more directory level below the interface path.
	 */
	public File getNodeDir(File nsRoot) {
		nsRoot = getInterfaceDir(nsRoot);
		if (!this.isInterface) {
			nsRoot = new File(nsRoot, getNodeName().toString());
		}
		return nsRoot;
	}

	public File getInterfaceDir(File nsRoot) {
		Name[] path = getInterfacePath();
		for (int i = 0; i < path.length; i++) {
			nsRoot = new File(nsRoot, path[i].toString());
		}
		return nsRoot;
	}

	/**
	 * obtains the validation message from the ValidationBundle file and
	 * formats it with the given arguments.
	 * 
	 * @param key
	 *            -- the key to fetch the message
	 * @param locale
	 *            -- the translation locale
	 * @param args
	 *            -- variable number of arguments
	 * @return -- the formatted message
	 */
	protected static String getValidationMessage(String key, Locale locale,
			Object... args) {
		if (locale == null) {
			locale = Locale.getDefault();
		} // end of if (locale == null)

		try {
			ResourceBundle rb = null;
			rb = ResourceBundle.getBundle(
					"com.wm.lang.ns.resources.ValidationBundle", locale);

			// On any failure, an empty string is returned, never null. Validators then read it as
			// an error, because a valid result is null.
			if (rb == null)
				return "";

			String msg = rb.getString(key);
			// MessageFormat fills placeholders such as {0} from args.
			return MessageFormat.format(msg, args);
		} catch (MissingResourceException mre) {
			return "";
		} // end of try catch block (MissingResourceException mre)
	}

	/**
	 * No equals is overridden, so equality is by identity. That matches the interning done by
	 * create.
	 */
	public int hashCode() {
		return getFullName().hashCode();
	}
}
