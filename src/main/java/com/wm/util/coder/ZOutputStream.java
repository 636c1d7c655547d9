package com.wm.util.coder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Compresses (deflate, zlib format) what is written to it. end() finishes the
 * compressed data and ends the block stream under it without closing the
 * stream below that.
 */
public class ZOutputStream extends DeflaterOutputStream
{
	private boolean ended;

	public ZOutputStream(OutputStream os)
	{
		super(os, new Deflater());
	}

	/**
	 * Finishes the compressed data, and ends the underlying stream if it is a
	 * BlockOutputStream (else flushes it).
	 */
	public void end() throws IOException
	{
		if (ended)
			return;
		ended = true;
		// finish() writes the rest of the compressed data and needs the deflater, so it must come
		// before def.end(), which frees it.
		finish();
		def.end();
		if (out instanceof BlockOutputStream)
			((BlockOutputStream) out).end();
		else
			out.flush();
	}

	public void close() throws IOException
	{
		// The wrapped stream is not closed, so the stream below can go on being used.
		end();
	}
}
