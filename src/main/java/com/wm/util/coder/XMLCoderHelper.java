package com.wm.util.coder;

/**
 * Escapes the key names that the XML coders write into name="..." attributes,
 * and undoes it when they read them back.
 */
public final class XMLCoderHelper
{
	private XMLCoderHelper()
	{
	}

	/**
	 * Replaces the characters that may not stand as they are in an attribute
	 * value (&amp; &lt; &gt; &quot; &apos;) with their entity references.
	 *
	 * @return the escaped string, or null for null
	 */
	public static String encodeString(String s)
	{
		if (s == null)
			return null;
		StringBuffer sb = null;
		int len = s.length();
		for (int i = 0; i < len; i++)
		{
			char c = s.charAt(i);
			String rep;
			switch (c)
			{
				case '&' : rep = "&amp;"; break;
				case '<' : rep = "&lt;"; break;
				case '>' : rep = "&gt;"; break;
				case '"' : rep = "&quot;"; break;
				case '\'' : rep = "&apos;"; break;
				default : rep = null;
			}
			// The buffer is made only at the first character to replace, with the text before it
			// copied in; a string that needs no change is returned as it is, with no copy.
			if (rep != null && sb == null)
			{
				// The extra 16 leaves room for a few entities before the buffer grows; "a&b"
				// starts with room for 19 chars.
				sb = new StringBuffer(len + 16);
				sb.append(s, 0, i);
			}
			if (sb != null)
			{
				if (rep != null)
					sb.append(rep);
				else
					sb.append(c);
			}
		}
		return sb == null ? s : sb.toString();
	}

	/**
	 * Replaces the entity references that encodeString writes, and numeric
	 * character references, with their characters; other text is kept.
	 *
	 * @return the unescaped string, or null for null
	 */
	public static String decodeString(String s)
	{
		// Without '&' there can be no reference, so the same string is returned.
		if (s == null || s.indexOf('&') < 0)
			return s;
		int len = s.length();
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < len; i++)
		{
			char c = s.charAt(i);
			int semi;
			// An '&' with no ';' after it stays as plain text.
			if (c != '&' || (semi = s.indexOf(';', i + 1)) < 0)
			{
				sb.append(c);
				continue;
			}
			// The reference runs to the first ';' after the '&': "&lt;" gives "lt".
			String ent = s.substring(i + 1, semi);
			int ch = -1;
			if (ent.equals("amp"))
				ch = '&';
			else if (ent.equals("lt"))
				ch = '<';
			else if (ent.equals("gt"))
				ch = '>';
			else if (ent.equals("quot"))
				ch = '"';
			else if (ent.equals("apos"))
				ch = '\'';
			else if (ent.startsWith("#"))
			{
				try
				{
					// "#x41" and "#X41" are hex and "#65" is decimal; all three give 'A'. A sign
					// or bad digits give a negative value or -1.
					if (ent.startsWith("#x") || ent.startsWith("#X"))
						ch = Integer.parseInt(ent.substring(2), 16);
					else
						ch = Integer.parseInt(ent.substring(1));
				}
				catch (NumberFormatException e)
				{
					ch = -1;
				}
			}
			// Unknown names, bad numbers and values above U+10FFFF keep the '&' as text, and the
			// scan goes on with the next character.
			if (ch < 0 || ch > Character.MAX_CODE_POINT)
			{
				sb.append(c);
				continue;
			}
			sb.appendCodePoint(ch);
			// Jump to the ';'; the loop's i++ then moves past it.
			i = semi;
		}
		return sb.toString();
	}
}
