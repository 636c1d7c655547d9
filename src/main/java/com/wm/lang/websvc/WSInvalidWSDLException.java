package com.wm.lang.websvc;

import com.wm.util.LocalizedException;

/**
 * Thrown when a WSDL can't be turned into a web service descriptor's operations.
 */
public class WSInvalidWSDLException extends LocalizedException
{
	public WSInvalidWSDLException(String message)
	{
		super(message);
	}

	/**
	 * A message of the named bundle, with substitutions.
	 */
	public WSInvalidWSDLException(String bundleBaseName, String bundleKey, Object[] substitutions)
	{
		// The bundle is loaded through this class's own class loader, so it must be visible to
		// that loader.
		super(bundleBaseName, bundleKey, substitutions, WSInvalidWSDLException.class.getClassLoader());
	}
}
