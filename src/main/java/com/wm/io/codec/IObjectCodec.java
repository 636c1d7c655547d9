package com.wm.io.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes objects to a stream and reads them back; objects met more than once
 * are written as references through the given IObjectReferer.
 */
public interface IObjectCodec
{
	/**
	 * Objects that referer has already seen are written as its reference instead of in full.
	 */
	public void encode(Object toEncode, OutputStream os, IObjectReferer referer)
		throws IOException, CodecException;

	public Object decode(InputStream is, IObjectReferer referer)
		throws IOException, CodecException;
}
