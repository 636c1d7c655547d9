/*
 * Input stream over a byte array supplied through setBytes, which also rewinds the cursor to the
 * start. Reads copy from the cursor up to the array's end and return -1 once nothing is left. Mark
 * and reset do nothing.
 */
package com.wm.driver.data.fs;

import java.io.IOException;
import java.io.InputStream;

final class ByteStream extends InputStream
{
	private byte[] buf;
	private int bpos;
	private int blen;
	/**
	 * A null array throws NullPointerException at buf.length.
	 */
	void setBytes(byte[] b)
	{
		buf = b;
		bpos = 0;
		blen = buf.length;
	}
	public int read()
	throws     IOException
	{
		return (bpos<blen)?(buf[bpos++]&0xff):-1;
	}
	public int read(byte b[])
				throws     IOException
	{
		// At the end of the data even a zero-length request returns -1 rather than 0.
		if (bpos==blen) return -1;
		int read = Math.min(available(),b.length);
		System
				.arraycopy(buf,bpos,b,0,read);
		bpos+=read;
		return read;
	}
	public int read(byte b[], int off, int len)
				throws     IOException
	{
		if (bpos==blen) return -1;
		int read = Math.min(available(),len);
		System
				.arraycopy(buf,bpos,b,off,read);
		bpos+=read;
		return read;
	}
	public long skip(long l)
				throws     IOException
	{
		// A negative count is not rejected, so the result may be negative.
		int skip = (int) Math.min(blen-bpos,l);
		bpos+=skip;
		return skip;
	}
	public int available()
				throws     IOException
	{
		return blen-bpos;
	}
	public void close()
				throws     IOException
	{
		buf = null;
	}
	public synchronized void mark()
				throws     IOException
	{}
	public synchronized void reset()
				throws     IOException
	{}
	public boolean markSupported()
	{
		return false;
	}
}
