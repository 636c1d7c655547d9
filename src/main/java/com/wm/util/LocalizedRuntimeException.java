/*
 * Supplies an unchecked exception with the same message scheme. A LocalizedExceptionInfo, either
 * built by the bundle constructors or taken from a LocalizedException, drives all three message
 * methods. When it is null, they return the inherited Throwable message instead.
 */
package com.wm.util;

import java.util.Locale;

/**
 * <code>LocalizedRuntimeException</code> is an unchecked exception with a localizable message.
 */

public class LocalizedRuntimeException extends RuntimeException
	implements SpecifiedLocale
{
	/**
	 * Null after the string or no-argument constructors, or when the wrapped exception's own info
	 * was null.
	 */
	LocalizedExceptionInfo info;

	public String getLocalizedMessage()
	{
		if (info == null)
			return super.getLocalizedMessage();
		else
			return info.format();
	}

	/**
	 * When info is null the locale is ignored; otherwise even a null locale is passed straight to
	 * format.
	 */
	public String getLocalizedMessage(Locale locale)
	{
		if (info == null)
			return super.getLocalizedMessage();
		else
			return info.format(locale);
	}

	/**
	 * Uses NULL_LOCALE, not the no-argument format used by getLocalizedMessage().
	 */
	public String getMessage()
	{
		if (info == null)
			return super.getMessage();
		else
			return info.format(NULL_LOCALE);
	}

	public LocalizedRuntimeException(String s) { super(s); }
	public LocalizedRuntimeException() {}

	/**
	 * Shares the wrapped exception's info object rather than copying it, so both render the same
	 * text. ex must be non-null, and no cause or stack trace is carried over.
	 */
	protected LocalizedRuntimeException(LocalizedException ex)
	{
		info = ex.info;
	}

	public LocalizedRuntimeException(String bundleBaseName,
		String bundleKey, Object[] substitutions,
		ClassLoader theBundleClassLoader)
	{
		info = new LocalizedExceptionInfo(bundleBaseName,
			bundleKey, substitutions, theBundleClassLoader);
	}

	public LocalizedRuntimeException(String bundleBaseName,
		String bundleKey, ClassLoader theBundleClassLoader)
	{
		info = new LocalizedExceptionInfo(bundleBaseName,
			bundleKey, theBundleClassLoader);
	}

	public LocalizedRuntimeException(String bundleBaseName,
		String bundleKey, String substitution,
		ClassLoader theBundleClassLoader)
	{
		info = new LocalizedExceptionInfo(bundleBaseName,
			bundleKey, substitution, theBundleClassLoader);
	}

	public LocalizedRuntimeException(Class bundleClass,
		String bundleKey, String sourceID, Object[] substitutions)
	{
		info = new LocalizedExceptionInfo(
			bundleClass, bundleKey, sourceID, substitutions);
	}

	public LocalizedRuntimeException(Class bundleClass,
		String bundleKey, String sourceID)
	{
		info = new LocalizedExceptionInfo(
			bundleClass, bundleKey, sourceID);
	}

	public LocalizedRuntimeException(Class bundleClass,
		String bundleKey, String sourceID, String substitution)
	{
		info = new LocalizedExceptionInfo(
			bundleClass, bundleKey, sourceID, substitution);
	}
}
