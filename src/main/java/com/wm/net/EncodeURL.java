package com.wm.net;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Encodes and decodes the %xx escapes of URLs and form values.
 */
public class EncodeURL {

	/** Characters that keep their escapes when reserved characters are preserved. */
	static final String RESERVED = ";/?:@&=+$,#%";

	/** Form-encodes a value in UTF-8 ("a b" gives "a+b"). */
	public static String encode(String s) {
		if (s == null)
			return null;
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is supported on every Java platform. If it were not, the value would be
			// returned unencoded.
			return s;
		}
	}

	/** Decodes a form-encoded value in UTF-8; a malformed one is returned unchanged. */
	public static String decode(String s) {
		if (s == null)
			return null;
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * Decodes the escapes of the bytes before the first stop character (none when stop is -1);
	 * the rest is kept as it is. With preserveReserved, escapes of reserved characters stay. The
	 * bytes are read in the given encoding; null when they are not valid in it.
	 */
	public static String unescape(byte[] b, String encoding, int stop, boolean preserveReserved) {
		byte[] raw = unescapeBytes(b, stop, preserveReserved);
		try {
			// REPORT turns invalid bytes into an exception, so the result is null.
			// HttpHeader.unescape relies on this to fall back to ISO-8859-1.
			return Charset.forName(encoding).newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(raw)).toString();
		} catch (CharacterCodingException e) {
			return null;
		} catch (RuntimeException e) {
			// An unknown or illegal encoding name also gives null.
			return null;
		}
	}

	/** As above, read as ISO-8859-1, so it never fails. */
	public static String unescape(byte[] b, int stop, boolean preserveReserved) {
		byte[] raw = unescapeBytes(b, stop, preserveReserved);
		try {
			return new String(raw, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new String(raw);
		}
	}

	private static byte[] unescapeBytes(byte[] b, int stop, boolean preserveReserved) {
		// The output is never longer than the input.
		ByteArrayOutputStream out = new ByteArrayOutputStream(b.length);
		boolean stopped = false;
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xff;
			// stop is compared with the unsigned byte value, so -1 never matches. Once stop has
			// been seen, that byte and all that follow are copied as they are. For example, stop
			// '?' keeps the escapes of a query.
			if (!stopped && c == stop)
				stopped = true;
			// A '%' without two hex digits after it, such as "%4" at the end or "%zz", is copied
			// unchanged.
			if (!stopped && c == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
				// For example, "%2F" gives 2*16+15 = 47, which is '/'.
				int v = hex(b[i + 1]) * 16 + hex(b[i + 2]);
				if (preserveReserved && RESERVED.indexOf(v) >= 0) {
					// Only the '%' is written here. The two digits are copied by the next
					// iterations, so "%2F" stays "%2F".
					out.write(c);
					continue;
				}
				out.write(v);
				i += 2;
				continue;
			}
			out.write(c);
		}
		return out.toByteArray();
	}

	private static int hex(byte b) {
		if (b >= '0' && b <= '9') return b - '0';
		if (b >= 'a' && b <= 'f') return b - 'a' + 10;
		if (b >= 'A' && b <= 'F') return b - 'A' + 10;
		return -1;
	}
}
