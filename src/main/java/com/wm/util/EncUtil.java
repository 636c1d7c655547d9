package com.wm.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * Character encoding helpers: the encodings used for files, the network, URLs, XML and logs,
 * conversions between text and bytes in them, and escaping of text for HTML, JavaScript and
 * Java source.
 * <p>
 * The file encoding comes from the system property wm.fileEncoding; the network and URL
 * encodings are UTF8. No XML or log encoding is set, so callers use their own default.
 */
public class EncUtil {

	/** Selector of {@link #getBytes(int, String)}: the file encoding. */
	public static final int FILE = 0;
	/** Selector of {@link #getBytes(int, String)}: the network encoding. */
	public static final int NET = 1;
	/** Selector of {@link #getBytes(int, String)}: the URL encoding. */
	public static final int URL = 2;

	private static final String UTF8 = "UTF8";

	/**
	 * A missing or blank wm.fileEncoding gives UTF8. Any other value is turned into its Java name
	 * ("UTF-8" becomes "UTF8"), and a name the runtime doesn't know is kept as given.
	 */
	private static String fileEncoding = javaName(System.getProperty("wm.fileEncoding"), UTF8);
	private static String netEncoding = UTF8;
	private static String urlEncoding = UTF8;

	private static String javaName(String enc, String dflt) {
		if (enc == null || enc.trim().length() == 0)
			return dflt;
		return EncodingNames.getJavaName(enc);
	}

	public static String getFileEncoding() {
		return fileEncoding;
	}

	public static String getNetEncoding() {
		return netEncoding;
	}

	public static String getURLEncoding() {
		return urlEncoding;
	}

	/** The encoding assumed for XML documents that declare none; null when not set. */
	public static String getXmlEncoding() {
		return null;
	}

	/** The encoding of log lines written to the console; null for the platform default. */
	public static String getLogEncoding() {
		return null;
	}

	/** The encoding of log lines written to a file; null for the platform default. */
	public static String getLogFileEncoding() {
		return null;
	}

	/** Returns the bytes of s in the network encoding. */
	public static byte[] getNetBytes(String s) {
		return getBytes(s, netEncoding);
	}

	/**
	 * Returns the bytes of s in the encoding the selector names: {@link #FILE}, {@link #NET} or
	 * {@link #URL}.
	 */
	public static byte[] getBytes(int which, String s) {
		// Any selector other than FILE or URL, whether NET or an unknown value, gets the network
		// encoding.
		switch (which) {
			case FILE:
				return getBytes(s, fileEncoding);
			case URL:
				return getBytes(s, urlEncoding);
			default:
				return getBytes(s, netEncoding);
		}
	}

	private static byte[] getBytes(String s, String enc) {
		// null in gives null out. An encoding the runtime doesn't support falls back to the
		// platform default instead of throwing.
		if (s == null)
			return null;
		try {
			return s.getBytes(enc);
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	/**
	 * Reads the stream to its end and returns the text, read in the network encoding; a read
	 * error ends the text where it happened.
	 */
	public static String getString(InputStream is) {
		// The stream is read to its end and is not closed here.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = is.read(buf)) > 0)
				bos.write(buf, 0, n);
		} catch (IOException e) {
			// keep what was read
		}
		try {
			return bos.toString(netEncoding);
		} catch (UnsupportedEncodingException e) {
			return bos.toString();
		}
	}

	/**
	 * Returns the encoding named in the XML or text declaration at the start of the characters,
	 * as in &lt;?xml version="1.0" encoding="ISO-8859-1"?&gt;.
	 * @param xmlDeclOnly true to look only in a declaration at the very start
	 * @return the encoding name, or null when none is declared
	 */
	public static String getDocEncoding(char[] chars, boolean xmlDeclOnly) {
		String s = new String(chars);
		int start = s.indexOf("<?xml");
		// With xmlDeclOnly, only whitespace may come before the declaration.
		if (start < 0 || (xmlDeclOnly && s.substring(0, start).trim().length() > 0))
			return null;
		int end = s.indexOf("?>", start);
		// Without "?>", the rest of the characters is searched.
		if (end < 0)
			end = s.length();
		String decl = s.substring(start, end);
		int i = decl.indexOf("encoding");
		if (i < 0)
			return null;
		i = decl.indexOf('=', i);
		if (i < 0)
			return null;
		i++;
		while (i < decl.length() && Character.isWhitespace(decl.charAt(i)))
			i++;
		if (i >= decl.length())
			return null;
		// The value must be quoted: encoding = 'UTF-8' gives "UTF-8". Unquoted or empty values
		// give null.
		char q = decl.charAt(i);
		if (q != '"' && q != '\'')
			return null;
		int close = decl.indexOf(q, i + 1);
		if (close < 0)
			return null;
		String enc = decl.substring(i + 1, close).trim();
		return enc.length() > 0 ? enc : null;
	}

	/** Tells whether the string holds 7-bit characters only. */
	public static boolean isAscii(String s) {
		// null counts as ASCII.
		if (s == null)
			return true;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) > 0x7f)
				return false;
		return true;
	}

	/** Tells whether the file holds 7-bit bytes only; a file that can't be read counts as not. */
	public static boolean isAscii(java.io.File f) {
		// The stream is closed on every path. An empty file counts as ASCII.
		try (InputStream in = new java.io.BufferedInputStream(new java.io.FileInputStream(f))) {
			int b;
			while ((b = in.read()) != -1)
				if (b > 0x7f)
					return false;
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Tells whether the bytes are well-formed UTF-8 with at least one multi-byte sequence, so
	 * that reading them as UTF-8 rather than a one-byte encoding makes a difference.
	 */
	public static boolean isUTF8(byte[] b) {
		boolean multi = false;
		int i = 0;
		while (i < b.length) {
			int c = b[i] & 0xff;
			int more;
			// Lead bytes 0xc0, 0xc1 and anything above 0xf4 are rejected, as are continuation
			// bytes 0x80-0xbf in lead position.
			if (c < 0x80)
				more = 0;
			else if (c >= 0xc2 && c <= 0xdf)
				more = 1;
			else if (c >= 0xe0 && c <= 0xef)
				more = 2;
			else if (c >= 0xf0 && c <= 0xf4)
				more = 3;
			else
				return false;
			// A sequence cut off by the end of the array fails: {0x41, 0xC3} is false, while
			// {0xC3, 0xA9} is true.
			if (i + more >= b.length)
				return false;
			for (int k = 1; k <= more; k++)
				if ((b[i + k] & 0xc0) != 0x80)
					return false;
			if (more > 0)
				multi = true;
			i += more + 1;
		}
		// Empty input or plain ASCII gives false.
		return multi;
	}

	/**
	 * Guesses the MIME charset of text bytes: a byte order mark, else UTF-8 when the bytes are
	 * UTF-8 with multi-byte characters, else US-ASCII when they are 7-bit, else ISO-8859-1.
	 */
	public static String detectEncoding(byte[] b) {
		// Byte order marks are checked first, so UTF-16 text is never tested as UTF-8.
		if (b.length >= 3 && (b[0] & 0xff) == 0xef && (b[1] & 0xff) == 0xbb && (b[2] & 0xff) == 0xbf)
			return "UTF-8";
		if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff)
			return "UTF-16BE";
		if (b.length >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe)
			return "UTF-16LE";
		if (isUTF8(b))
			return "UTF-8";
		// Reached only when isUTF8 is false. Any high byte means ISO-8859-1; none, including empty
		// input, means US-ASCII.
		for (int i = 0; i < b.length; i++)
			if ((b[i] & 0x80) != 0)
				return "ISO-8859-1";
		return "US-ASCII";
	}

	/** Decodes the RFC 2047 encoded words ("=?charset?B?...?=") of a MIME header value. */
	public static String decodeText(String s) throws UnsupportedEncodingException {
		// Text without encoded words comes back as it is. An unknown charset throws
		// UnsupportedEncodingException.
		return MimeUtility.decodeText(s);
	}

	/** Brings the string to Unicode normalization form C, so equal texts compare equal. */
	public static String normalize(String s) {
		if (s == null)
			return null;
		// For example, "e" followed by the combining acute U+0301 becomes the single character
		// U+00E9.
		return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFC);
	}

	/**
	 * Prepares text for compatibility normalization (IBMNormalizer). No character is known here
	 * that needs a change before that step, so the text is returned as it is.
	 */
	public static String fixRaceCases(String s) {
		// null is returned as null.
		return s;
	}

	/** Writes every character above 0x7f as a Java escape, backslash-u and four hex digits. */
	public static String encodeUnicode(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0x7f) {
				// A char is one UTF-16 unit, so it needs at most four lowercase hex digits: 0xe9
				// gives backslash-u00e9. A character beyond 0xffff becomes two escapes, one for
				// each surrogate.
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++)
					sb.append('0');
				sb.append(hex);
			} else
				sb.append(c);
		}
		return sb.toString();
	}

	/** Turns the backslash-u escapes of {@link #encodeUnicode} back into characters. */
	public static String decodeUnicode(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			// The whole escape must fit in the string: a backslash, u and four more characters.
			if (c == '\\' && i + 5 < s.length() && s.charAt(i + 1) == 'u') {
				try {
					sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// not an escape: keep the backslash
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/** Replaces the characters that start HTML markup: &amp; &lt; &gt; and the double quote. */
	public static String filterHTML(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				// The single quote is kept, and existing entities are escaped again: "&amp;"
				// becomes "&amp;amp;".
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces every character that has a meaning in HTML text or attributes: those of
	 * {@link #filterHTML} and the single quote, backslash, slash, back quote, equals sign,
	 * parentheses and percent sign, as numeric character references.
	 */
	public static String filterAllHTMLSpecialChars(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': case '\\': case '/': case '`': case '=': case '(': case ')': case '%':
					// These are decimal references: '(' gives "&#40;" and '=' gives "&#61;".
					sb.append("&#").append((int) c).append(';');
					break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes text for a JavaScript string literal: quotes, backslash, line ends, and the
	 * characters that could close a script element.
	 */
	public static String filterForJavaScript(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				// The hex escapes keep "</script>" out of the output; it becomes \x3C/script\x3E.
				case '<': sb.append("\\x3C"); break;
				case '>': sb.append("\\x3E"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
