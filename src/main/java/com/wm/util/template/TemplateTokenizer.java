package com.wm.util.template;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Splits a template into literal text and tokens. A token is written
 * <code>%name args%</code>, where name is one of the registered token names (case is
 * ignored); a '%' that does not start a known token stays in the text. Blocks end with
 * <code>%end%</code> or <code>%end<i>name</i>%</code> (e.g. %endloop%); %else% and
 * %onerror% start the alternate part of a block.
 */
public class TemplateTokenizer
{
	public static final int EOF = 0;
	public static final int TEXT = 1;
	public static final int TOKEN = 2;
	public static final int END = 3;
	public static final int ALTERNATE = 4;

	static Hashtable tokenClasses = new Hashtable();

	static {
		register("value", ValueToken.class);
		register("include", IncludeToken.class);
		register("validConst", ValidConstToken.class);
		register("ifvar", IfVarToken.class);
		register("loop", LoopToken.class);
		register("invoke", InvokeToken.class);
		register("scope", ScopeToken.class);
		register("comment", CommentToken.class);
	}

	/**
	 * Makes a token class known under a name; the class needs a public constructor that
	 * takes the argument text.
	 */
	static void register(String name, Class tokenClass)
	{
		tokenClasses.put(name.toLowerCase(Locale.ENGLISH), tokenClass);
	}

	String src;
	int pos;
	String text;
	TemplateToken token;

	public TemplateTokenizer(String template)
	{
		src = template == null ? "" : template;
	}

	/** Parses a template into its root token. */
	public static TemplateToken newRootToken(String template, long modTime)
	{
		TemplateToken root = new TemplateToken();
		root.lastmod = modTime;
		root.parse(new TemplateTokenizer(template));
		return root;
	}

	/** The text read by the last next() that returned TEXT. */
	public String getText() { return text; }

	/** The token read by the last next() that returned TOKEN. */
	public TemplateToken getToken() { return token; }

	/**
	 * Reads the next piece of the template.
	 *
	 * @return EOF, TEXT, TOKEN, END or ALTERNATE
	 */
	public int next()
	{
		text = null;
		token = null;
		if (pos >= src.length())
			return EOF;
		int scan = pos;
		while (true) {
			int start = src.indexOf('%', scan);
			if (start < 0) {
				text = src.substring(pos);
				pos = src.length();
				return TEXT;
			}
			int kind = tag(start);
			if (kind != EOF) {
				if (start > pos) {
					// give the text before the tag first; the tag is read again next time
					text = src.substring(pos, start);
					pos = start;
					token = null;
					return TEXT;
				}
				pos = src.indexOf('%', start + 1) + 1;
				return kind;
			}
			scan = start + 1;
		}
	}

	/** Looks at a tag that starts at the given '%', returning EOF when it is no tag. */
	private int tag(int start)
	{
		int end = src.indexOf('%', start + 1);
		if (end < 0)
			return EOF;
		int w = start + 1;
		while (w < end && Character.isLetter(src.charAt(w)))
			w++;
		if (w == start + 1 || (w < end && !Character.isWhitespace(src.charAt(w))))
			return EOF;
		String word = src.substring(start + 1, w).toLowerCase(Locale.ENGLISH);
		String args = src.substring(w, end).trim();
		if (word.equals("else") || word.equals("onerror"))
			return ALTERNATE;
		if (word.startsWith("end") && !tokenClasses.containsKey(word))
			return END;
		Class c = (Class) tokenClasses.get(word);
		if (c == null)
			return EOF;
		try {
			Constructor k = c.getConstructor(new Class[] { String.class });
			token = (TemplateToken) k.newInstance(new Object[] { args });
		} catch (Exception e) {
			return EOF;
		}
		return TOKEN;
	}
}
