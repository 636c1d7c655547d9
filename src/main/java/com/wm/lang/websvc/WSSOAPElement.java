package com.wm.lang.websvc;

import javax.wsdl.extensions.ExtensibilityElement;

/**
 * Base of the wrappers that give one API over a SOAP 1.1 and a SOAP 1.2 extensibility element.
 */
public abstract class WSSOAPElement
{
	/**
	 * Only subclasses can build one.
	 */
	protected WSSOAPElement()
	{
	}

	/** The wrapped wsdl4j element, or null when none is wrapped. */
	public abstract ExtensibilityElement getElement();
}
