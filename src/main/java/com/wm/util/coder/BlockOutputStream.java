package com.wm.util.coder;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Cuts the bytes written to it into blocks on the underlying stream, so that a
 * reader can find where they end inside a longer stream. Each block is a 4 byte
 * big-endian length followed by that many bytes; a block of length 0 ends the
 * data. end() writes the pending bytes and the ending block, and leaves the
 * underlying stream open. BlockInputStream reads the blocks back.
 */
public class BlockOutputStream extends FilterOutputStream
{
	/** The largest buffer kept before a block is written. */
	static final int MAX_BUFFER = 65536;

	private byte[] buf;
	private int count;
	private boolean ended;

	/**
	 * @param os the stream the blocks are written to
	 * @param blockSize the largest number of bytes in one block
	 */
	public BlockOutputStream(OutputStream os, int blockSize)
	{
		super(os);
		if (blockSize <= 0)
			throw new IllegalArgumentException("blockSize " + blockSize);
		// Capped at MAX_BUFFER, so a larger blockSize still gives blocks of at most 65536 bytes.
		buf = new byte[Math.min(blockSize, MAX_BUFFER)];
	}

	public void write(int b) throws IOException
	{
		if (ended)
			throw new IOException("block stream ended");
		// The buffer is written only when it is full and another byte comes. A data block is
		// therefore never empty, since length 0 would be read as the end.
		if (count == buf.length)
			writeBlock();
		buf[count++] = (byte) b;
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		if (ended)
			throw new IOException("block stream ended");
		while (len > 0)
		{
			if (count == buf.length)
				writeBlock();
			int n = Math.min(len, buf.length - count);
			System.arraycopy(b, off, buf, count, n);
			count += n;
			off += n;
			len -= n;
		}
	}

	/**
	 * Writes the pending bytes as a block and flushes the underlying stream.
	 */
	public void flush() throws IOException
	{
		// Writing with count 0 would put out a zero length, which the reader takes as the end of
		// the data.
		if (count > 0)
			writeBlock();
		out.flush();
	}

	/**
	 * Writes the pending bytes and the ending block; the underlying stream stays open.
	 */
	public void end() throws IOException
	{
		// A second end writes no second ending block.
		if (ended)
			return;
		if (count > 0)
			writeBlock();
		writeLength(0);
		// From here on, write throws.
		ended = true;
		out.flush();
	}

	/**
	 * Same as end(): the underlying stream is not closed.
	 */
	public void close() throws IOException
	{
		// The underlying stream is not closed, so the caller can write more after the ending
		// block.
		end();
	}

	private void writeBlock() throws IOException
	{
		writeLength(count);
		out.write(buf, 0, count);
		count = 0;
	}

	private void writeLength(int len) throws IOException
	{
		// Big-endian, four bytes: 256 is written as 00 00 01 00.
		out.write((len >> 24) & 0xFF);
		out.write((len >> 16) & 0xFF);
		out.write((len >> 8) & 0xFF);
		out.write(len & 0xFF);
	}
}
