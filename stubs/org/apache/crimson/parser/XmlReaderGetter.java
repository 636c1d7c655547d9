/*
 * Stand-in for org.apache.crimson.parser.XmlReaderGetter, which crimson 1.1.3 does not ship.
 * It lives in crimson's package so that it can reach crimson's package-private XmlReader, which
 * does the work: it detects the encoding of an XML stream (byte order mark or XML declaration)
 * and decodes it.
 */
package org.apache.crimson.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public final class XmlReaderGetter {

	private XmlReaderGetter() {
	}

	public static Reader createReader(InputStream in) throws IOException {
		return XmlReader.createReader(in);
	}

	public static Reader createReader(InputStream in, String encoding) throws IOException {
		return XmlReader.createReader(in, encoding);
	}
}
