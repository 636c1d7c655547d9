package com.wm.lang.widl;

import com.wm.util.LocalizedException;
import com.wm.util.LocalizedExceptionInfo;

/**
 * Base of the exceptions raised while parsing or evaluating query and flow expressions
 * (WQL/ORN references, XQL queries, flow conditions) and of the document errors they meet
 * (com.wm.lang.xml.WMDocumentException), so that a query method declaring WattException
 * covers them all. The constructors are those of LocalizedException.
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

	public WattException(Throwable cause)
	{
		super(cause);
	}

	public WattException(String aBundleBaseName, String aBundleKey, ClassLoader aClassLoader)
	{
		super(aBundleBaseName, aBundleKey, aClassLoader);
	}

	public WattException(String aBundleBaseName, String aBundleKey, String aSubstitution, ClassLoader aClassLoader)
	{
		super(aBundleBaseName, aBundleKey, aSubstitution, aClassLoader);
	}

	public WattException(String aBundleBaseName, String aBundleKey, Object[] someSubstitutions, ClassLoader aClassLoader)
	{
		super(aBundleBaseName, aBundleKey, someSubstitutions, aClassLoader);
	}

	public WattException(String aBundleBaseName, String aBundleKey, Throwable cause, Object[] someSubstitutions, ClassLoader aClassLoader)
	{
		super(aBundleBaseName, aBundleKey, cause, someSubstitutions, aClassLoader);
	}

	public WattException(Class bundleClass, String bundleKey, String sourceID)
	{
		super(bundleClass, bundleKey, sourceID);
	}

	public WattException(Class bundleClass, String bundleKey, String sourceID, String substitution)
	{
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public WattException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
	{
		super(bundleClass, bundleKey, sourceID, substitutions);
	}

	public WattException(Class bundleClass, String bundleKey, String sourceID, Throwable cause, Object[] substitutions)
	{
		super(bundleClass, bundleKey, sourceID, cause, substitutions);
	}
}
