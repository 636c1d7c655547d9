package com.wm.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the body of a request until it is sent, so that it can be sent again after a redirect,
 * an authentication challenge or a stale pooled connection. The body is what is written to this
 * stream, or the given input stream, read once.
 */
public class HttpPostBufferStream extends OutputStream {

	protected HttpHeader header;
	protected InputStream source;
	protected ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public HttpPostBufferStream(HttpHeader header, InputStream source) {
		this.header = header;
		this.source = source;
	}

	public void write(int b) {
		buffer.write(b);
	}

	public void write(byte[] b, int off, int len) {
		buffer.write(b, off, len);
	}

	/**
	 * Drains the source into the buffer once and then drops it, so a resend writes the same bytes
	 * again instead of reading a spent stream.
	 */
	private void readSource() throws IOException {
		if (source != null) {
			byte[] b = new byte[4096];
			int n;
			while ((n = source.read(b)) > 0)
				buffer.write(b, 0, n);
			source = null;
		}
	}

	/** Writes the header, with the body's Content-Length unless chunked, and then the body. */
	public void writeToStream(HttpOutputStream out) throws IOException {
		// The source bytes go after anything already written to this stream.
		readSource();
		if (!header.isChunked())
			header.setField("Content-Length", String.valueOf(buffer.size()));
		header.write(out);
		buffer.writeTo(out);
	}
}
