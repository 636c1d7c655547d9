package com.wm.util.coder;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the blocks that a BlockOutputStream wrote, and reports the end of the
 * data at the ending block, so that the underlying stream is left just after
 * it.
 */
public class BlockInputStream extends FilterInputStream
{
	/** Bytes left in the current block. */
	private int left;
	private boolean ended;

	public BlockInputStream(InputStream is)
	{
		super(is);
	}

	/**
	 * Moves to the next block when the current one is used up.
	 *
	 * @return false at the ending block
	 */
	private boolean fill() throws IOException
	{
		// Loops until a block with data is found. A zero length sets ended, so the next pass
		// returns false.
		while (left == 0)
		{
			if (ended)
				return false;
			int len = 0;
			for (int i = 0; i < 4; i++)
			{
				int b = in.read();
				if (b < 0)
					throw new EOFException();
				// Big-endian: the bytes 00 00 01 00 give a length of 256.
				len = (len << 8) | b;
			}
			// A first byte of 0x80 or more makes the int negative.
			if (len < 0)
				throw new IOException("bad block length " + len);
			if (len == 0)
				ended = true;
			left = len;
		}
		return true;
	}

	public int read() throws IOException
	{
		if (!fill())
			return -1;
		int b = in.read();
		// The stream ending inside a block is an error, not the end of the data.
		if (b < 0)
			throw new EOFException();
		left--;
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		if (len == 0)
			return 0;
		if (!fill())
			return -1;
		// Never reads past the current block, so the next length header is not taken as data.
		int n = in.read(b, off, Math.min(len, left));
		if (n < 0)
			throw new EOFException();
		left -= n;
		return n;
	}

	public long skip(long n) throws IOException
	{
		long done = 0;
		while (done < n && fill())
		{
			long s = in.skip(Math.min(n - done, left));
			if (s <= 0)
			{
				// When skip makes no progress, one byte is read instead to move on.
				if (read() < 0)
					break;
				s = 1;
			}
			else
				left -= (int) s;
			done += s;
		}
		return done;
	}

	public int available() throws IOException
	{
		return ended ? 0 : Math.min(left, in.available());
	}

	public boolean markSupported()
	{
		// Block headers are consumed as blocks are read, so there is no position to go back to.
		return false;
	}

	public void mark(int readlimit)
	{
	}

	public void reset() throws IOException
	{
		throw new IOException("mark/reset not supported");
	}

	/**
	 * Reads past the rest of the blocks, up to and including the ending block.
	 */
	public void end() throws IOException
	{
		while (fill())
		{
			long s = in.skip(left);
			if (s <= 0)
			{
				if (in.read() < 0)
					throw new EOFException();
				s = 1;
			}
			left -= (int) s;
		}
	}

	/**
	 * Same as end(): the underlying stream is not closed.
	 */
	public void close() throws IOException
	{
		// The underlying stream stays open, so whatever follows the ending block can still be
		// read.
		end();
	}
}
