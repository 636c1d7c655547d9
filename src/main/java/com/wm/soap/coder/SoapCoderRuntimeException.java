package com.wm.soap.coder;

import com.wm.util.LocalizedException;
import com.wm.util.LocalizedRuntimeException;

/**
 * Unchecked exception of the SOAP coders, raised while decoding.
 */
public class SoapCoderRuntimeException extends LocalizedRuntimeException
{
	/**
	 * Carries a plain message without a bundle.
	 */
	public SoapCoderRuntimeException(String message)
	{
		super(message);
	}

	/** Carries the message of a localized exception, such as a WMDocumentException. */
	public SoapCoderRuntimeException(LocalizedException ex)
	{
		super(ex);
		// The localized exception becomes the cause as well as supplying the message.
		initCause(ex);
	}

	public SoapCoderRuntimeException(Class bundleClass, String bundleKey, String sourceID)
	{
		super(bundleClass, bundleKey, sourceID);
	}

	public SoapCoderRuntimeException(Class bundleClass, String bundleKey, String sourceID, String substitution)
	{
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public SoapCoderRuntimeException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
	{
		super(bundleClass, bundleKey, sourceID, substitutions);
	}
}
