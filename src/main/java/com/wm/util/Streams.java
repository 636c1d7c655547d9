package com.wm.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream utilities; the copying and reading is done by {@link com.wm.util.io.Streams}.
 */
public final class Streams {

	/** Reads the stream to its end; the stream is left open. */
	public static byte[] readFully(InputStream is) throws IOException {
		return com.wm.util.io.Streams.readFully(is);
	}

	/** Reads the stream to its end and closes it, even when the read fails. */
	public static byte[] readFullyAndClose(InputStream is) throws IOException {
		try {
			return com.wm.util.io.Streams.readFully(is);
		} finally {
			// Runs even when the read throws. An exception from close then replaces the read's
			// exception.
			is.close();
		}
	}

	/** Returns at most size bytes, fewer if the stream ends first. */
	public static byte[] readBytes(InputStream is, long size) throws IOException {
		return com.wm.util.io.Streams.readBytes(is, size);
	}

	/** Copies the stream; a max of 0 or less means no limit. Returns the bytes copied. */
	public static int pipe(InputStream is, OutputStream os, int bsize, int max, boolean flush) throws IOException {
		return com.wm.util.io.Streams.pipe(is, os, bsize, max, flush);
	}

	/**
	 * Reads one line of bytes, taken as ISO-8859-1 characters, up to a line feed. The line feed
	 * and a carriage return before it are not part of the line.
	 * @return the line, or null when the stream ends before any byte is read
	 */
	public static String readLine(InputStream is) throws IOException {
		StringBuffer sb = new StringBuffer();
		int c;
		boolean any = false;
		while ((c = is.read()) != -1) {
			any = true;
			if (c == '\n')
				break;
			// Casting the byte 0-255 to char gives the same code point, which is the ISO-8859-1
			// reading.
			sb.append((char) c);
		}
		// Any tells an empty line ("\n" gives "") apart from end of stream (null).
		if (!any)
			return null;
		int len = sb.length();
		// Only one carriage return, the last character, is dropped. That happens also when the
		// stream ends without a line feed.
		if (len > 0 && sb.charAt(len - 1) == '\r')
			sb.setLength(len - 1);
		return sb.toString();
	}
}
