package com.wm.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding (RFC 2045). Encoded bytes are broken into lines of 76 characters unless the
 * caller asks for a single line; decoding skips line breaks and any other character outside the
 * Base64 alphabet. The String forms take the characters as bytes of the network encoding
 * ({@link EncUtil#getNetEncoding}); the UTF8 forms use UTF-8.
 */
public class Base64 {

	/** Encodes in lines of 76 characters. */
	public static byte[] encode(byte[] data) {
		return encode(data, true);
	}

	/**
	 * @param lineBreaks true to break the output into lines of 76 characters
	 */
	public static byte[] encode(byte[] data, boolean lineBreaks) {
		if (data == null)
			return null;
		// The MIME encoder ends each 76-character line with CRLF and adds none after the last
		// line. 57 input bytes fill exactly one line.
		return (lineBreaks ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encode(data);
	}

	public static byte[] decode(byte[] data) {
		if (data == null)
			return null;
		// The MIME decoder ignores characters outside the alphabet, so line breaks need not be
		// removed first.
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	/** Encodes the network-encoding bytes of s, in lines of 76 characters. */
	public static String encode(String s) {
		return encode(s, true);
	}

	public static String encode(String s, boolean lineBreaks) {
		if (s == null)
			return null;
		return ascii(encode(EncUtil.getNetBytes(s), lineBreaks));
	}

	/** Decodes s and reads the bytes in the network encoding. */
	public static String decode(String s) {
		if (s == null)
			return null;
		try {
			// Characters above 0xff become '?' in ascii(s), and the decoder skips them.
			return new String(decode(ascii(s)), EncUtil.getNetEncoding());
		} catch (UnsupportedEncodingException e) {
			return new String(decode(ascii(s)));
		}
	}

	/** Encodes the UTF-8 bytes of s, in lines of 76 characters. */
	public static String encodeUTF8(String s) {
		if (s == null)
			return null;
		return ascii(encode(Strings.getBytesUTF8(s), true));
	}

	/** Decodes s and reads the bytes as UTF-8. */
	public static String decodeUTF8(String s) {
		if (s == null)
			return null;
		return Strings.getStringUTF8(decode(ascii(s)));
	}

	/**
	 * Base64 text is all ASCII, so ISO-8859-1 maps each byte to exactly one character and back.
	 */
	private static String ascii(byte[] b) {
		try {
			return new String(b, "ISO8859_1");
		} catch (UnsupportedEncodingException e) {
			return new String(b);
		}
	}

	private static byte[] ascii(String s) {
		try {
			return s.getBytes("ISO8859_1");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}
}
