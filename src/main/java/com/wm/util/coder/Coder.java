package com.wm.util.coder;

import com.wm.util.Values;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the coders that turn Values into a stream of bytes and back; the
 * Values twin of IDataCoder.
 */
public abstract class Coder
{
	/**
	 * Maps an encoded class name to the class name used in its place; the
	 * table is IDataCoder's.
	 */
	static String getEquiv(String cname)
	{
		// Both coder families read the one table kept in IDataCoder, so a change to it affects
		// Values and IData decoding alike.
		return IDataCoder.getEquiv(cname);
	}

	public abstract String getContentType();

	public abstract void encode(OutputStream os, Values data)
		throws IOException, InvalidDatatypeException;

	public abstract Values decode(InputStream is)
		throws IOException, InvalidDatatypeException;

	/**
	 * Encodes the Values into memory.
	 */
	public byte[] encodeToBytes(Values data) throws IOException
	{
		// The whole encoded form is held in memory before it is returned.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		encode(os, data);
		return os.toByteArray();
	}

	public Values decodeFromBytes(byte[] b) throws IOException
	{
		// A byte array stream needs no close, so none is made here.
		return decode(new ByteArrayInputStream(b));
	}

	/**
	 * Writes the Values in encoded form into the given file, and closes it.
	 */
	public void writeToFile(File f, Values v) throws IOException
	{
		OutputStream w = new BufferedOutputStream(new FileOutputStream(f));
		try
		{
			encode(w, v);
			// The buffered tail is flushed inside the try; close still runs in finally when encode
			// throws.
			w.flush();
		}
		finally
		{
			w.close();
		}
	}

	/**
	 * Reads the given file and returns its decoded content; the file is closed when done.
	 */
	public Values readFromFile(File f) throws IOException
	{
		// The file is closed even when decode throws, and decode need not read to the end of the
		// file.
		InputStream fis = new BufferedInputStream(new FileInputStream(f));
		try
		{
			return decode(fis);
		}
		finally
		{
			fis.close();
		}
	}
}
