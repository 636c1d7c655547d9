package com.wm.soap.coder;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes values as XML in one encoding style.
 */
public abstract class StyleEncoder
{
	/**
	 * Subclasses write all their XML to this writer.
	 */
	protected Writer _writer;

	protected StyleEncoder(Writer writer)
	{
		// Set once in the constructor.
		_writer = writer;
	}

	/** Writes the value as an element named accessor. */
	public abstract void encode(String accessor, Object value) throws IOException, SoapCoderException;
}
