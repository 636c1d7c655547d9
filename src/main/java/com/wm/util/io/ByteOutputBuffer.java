package com.wm.util.io;

import com.wm.util.LocalizedIOException;
import com.wm.util.resources.UtilExceptionBundle;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that collects the bytes written to it in a growing buffer. Unlike
 * ByteArrayOutputStream it is not synchronized, and it refuses writes once closed.
 */
public class ByteOutputBuffer extends OutputStream {

	protected byte[] buf;
	protected int count;
	private boolean closed;

	public ByteOutputBuffer() {
		this(512);
	}

	public ByteOutputBuffer(int size) {
		// A size of 0 or below gives a 1-byte buffer, so doubling can still grow it.
		buf = new byte[size > 0 ? size : 1];
	}

	private void ensure(int more) {
		if (count + more > buf.length) {
			// Doubles, or grows to exactly what is needed if that is more: 512 bytes full plus a
			// write of 2000 gives 2512.
			byte[] nb = new byte[Math.max(buf.length * 2, count + more)];
			System.arraycopy(buf, 0, nb, 0, count);
			buf = nb;
		}
	}

	private void checkOpen() throws IOException {
		if (closed)
			throw new LocalizedIOException(UtilExceptionBundle.class, UtilExceptionBundle.BYTEOUTPUTBUFFER_IO, "");
	}

	public void write(int b) throws IOException {
		checkOpen();
		ensure(1);
		buf[count++] = (byte) b;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		checkOpen();
		ensure(len);
		System.arraycopy(b, off, buf, count, len);
		count += len;
	}

	/** Returns a copy of the bytes written so far. */
	public byte[] toByteArray() {
		byte[] b = new byte[count];
		System.arraycopy(buf, 0, b, 0, count);
		return b;
	}

	/** The number of bytes written so far. */
	public int size() {
		return count;
	}

	/** Forgets the bytes written so far, so the buffer can be used again. */
	public void reset() {
		// The buffer keeps its size and later writes overwrite the old bytes; a closed buffer
		// stays closed.
		count = 0;
	}

	/** Writes the bytes written so far to another stream. */
	public void writeToStream(OutputStream out) throws IOException {
		// Writes straight from the buffer with no copy, and also works after close.
		out.write(buf, 0, count);
	}

	public void close() {
		// Only blocks later writes; the bytes stay readable through toByteArray and writeToStream.
		closed = true;
	}
}
