package com.wm.lang.widl;

import com.wm.util.LocalizedException;
import com.wm.util.LocalizedExceptionInfo;

/**
 * Base of the exceptions raised while parsing or evaluating query and flow expressions
 * (WQL/ORN references, XQL queries, flow conditions) and of the document errors they meet
 * (com.wm.lang.xml.WMDocumentException), so that a query method declaring WattException
 * covers them all.
 */
public class WattException extends LocalizedException
{
	public WattException()
	{
		super();
	}

	public WattException(LocalizedExceptionInfo info)
	{
		super(info);
	}

	public WattException(String message)
	{
		super(message);
	}

	/**
	 * The message is the bundle entry of bundleKey, looked up in bundleClass.
	 */
	public WattException(Class bundleClass, String bundleKey, String sourceID)
	{
		super(bundleClass, bundleKey, sourceID);
	}

	public WattException(Class bundleClass, String bundleKey, String sourceID, String substitution)
	{
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	/**
	 * The substitutions fill the placeholders of the bundle entry, in order.
	 */
	public WattException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
	{
		super(bundleClass, bundleKey, sourceID, substitutions);
	}
}
