package com.wm.util.coder;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Uncompresses what a ZOutputStream wrote. end() leaves the stream under the
 * block stream just after the compressed data.
 */
public class ZInputStream extends InflaterInputStream
{
	private boolean ended;

	public ZInputStream(InputStream is)
	{
		super(is, new Inflater());
	}

	/**
	 * Drops the rest of the compressed data, and ends the underlying stream if it
	 * is a BlockInputStream.
	 */
	public void end() throws IOException
	{
		if (ended)
			return;
		// Set first, so a second end() or close() returns at once and the inflater is never ended
		// twice.
		ended = true;
		// Frees the inflater; nothing can be read after this.
		inf.end();
		if (in instanceof BlockInputStream)
			((BlockInputStream) in).end();
	}

	public void close() throws IOException
	{
		// Only ends the stream: the stream below is never closed here.
		end();
	}
}
