package com.wm.io.codec;

import com.wm.util.BasisException;

/**
 * Thrown by an object codec when an object cannot be encoded or decoded, for
 * reasons other than I/O errors.
 */
public class CodecException extends BasisException
{
	/**
	 * Bundle used by the constructors that take no bundle name.
	 */
	protected static String BUNDLE = "com.wm.resources.CoreExcpMsgs";

	public CodecException()
	{
	}

	/**
	 * BUNDLE is static and not final: changing it changes the bundle for every later construction
	 * through the constructors that take no bundle name.
	 */
	public CodecException(String id)
	{
		super(id, BUNDLE);
	}

	public CodecException(String id, String[] parms)
	{
		super(id, BUNDLE, parms);
	}

	public CodecException(String id, String[] parms, Throwable cause)
	{
		super(id, BUNDLE, parms, cause);
	}

	/**
	 * Takes the bundle name directly, for ids outside the core bundle.
	 */
	public CodecException(String id, String bundle)
	{
		super(id, bundle);
	}

	public CodecException(String id, String bundle, Throwable cause)
	{
		super(id, bundle, cause);
	}

	/**
	 * Wraps a cause under the core bundle's general message.
	 */
	public CodecException(Throwable cause)
	{
		super("BAC.0002.0000", BUNDLE, cause);
	}
}
