package com.wm.util.xform;

/**
 * This class provides utility methods to transform Strings:
 * encoding the characters that are markup in HTML and XML text
 * as entity references, and decoding them again.
 */
public class StringDT {

	/**
	 * Replaces &amp;, &lt;, &gt;, &quot; and ' with the entity references
	 * &amp;amp; &amp;lt; &amp;gt; &amp;quot; and &amp;#39;.
	 *
	 * @param s the text; null gives null
	 */
	public static String HTMLEncode(String s) {
		if (s == null)
			return null;
		// This stays null until the first character that needs a reference, so text without any
		// such character is returned as the same instance.
		StringBuffer sb = null;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String rep;
			switch (c) {
				case '&':  rep = "&amp;"; break;
				case '<':  rep = "&lt;"; break;
				case '>':  rep = "&gt;"; break;
				case '"':  rep = "&quot;"; break;
				case '\'': rep = "&#39;"; break;
				default:   rep = null;
			}
			if (rep != null) {
				if (sb == null)
					sb = new StringBuffer(s.length() + 16).append(s, 0, i);
				sb.append(rep);
			} else if (sb != null) {
				sb.append(c);
			}
		}
		return sb == null ? s : sb.toString();
	}

	/**
	 * Replaces the entity references &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos;
	 * and numeric character references (&amp;#39; &amp;#x27;) with their characters.
	 * Anything else that starts with '&amp;' is kept as it is.
	 *
	 * @param s the text; null gives null
	 */
	public static String HTMLDecode(String s) {
		if (s == null || s.indexOf('&') < 0)
			return s;
		StringBuffer sb = new StringBuffer(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			// At least one character must lie between '&' and ';', and ';' may be at most 10 past
			// '&', so a distant ';' cannot swallow text. For "&amp;", semi - i is 4.
			if (semi > i + 1 && semi - i <= 10) {
				String ent = s.substring(i + 1, semi);
				int ch = -1;
				if (ent.equals("amp")) ch = '&';
				else if (ent.equals("lt")) ch = '<';
				else if (ent.equals("gt")) ch = '>';
				else if (ent.equals("quot")) ch = '"';
				else if (ent.equals("apos")) ch = '\'';
				else if (ent.startsWith("#")) {
					try {
						ch = ent.startsWith("#x") || ent.startsWith("#X")
							? Integer.parseInt(ent.substring(2), 16)
							: Integer.parseInt(ent.substring(1));
					} catch (NumberFormatException nfe) {
						ch = -1;
					}
					// appendCodePoint would throw on values past the last code point, so such
					// references are kept as text. A negative number such as "&#-5;" is also kept.
					if (ch > Character.MAX_CODE_POINT)
						ch = -1;
				}
				if (ch >= 0) {
					sb.appendCodePoint(ch);
					i = semi + 1;
					continue;
				}
			}
			// An unrecognized '&' is copied as a single character, so scanning resumes right after
			// it and a later reference is still found.
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
