/*
 * Supplies a NoSuchElementException whose message can be localized. The bundle constructors build
 * a LocalizedExceptionInfo from a base name and class loader, or from a bundle class and source
 * ID, plus optional substitutions. The plain-string and no-argument constructors leave it null,
 * and each message method then falls back to the inherited Throwable message.
 */
package com.wm.util;

import java.util.Locale;
import java.util.NoSuchElementException;

public class LocalizedNoSuchElementException extends NoSuchElementException
	implements SpecifiedLocale
{
	/**
	 * Null unless a bundle constructor ran; each message method checks it first.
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
	 * When info is null the locale is ignored; otherwise the locale, even a null one, goes
	 * straight to format.
	 */
	public String getLocalizedMessage(Locale locale)
	{
		if (info == null)
			return super.getLocalizedMessage();
		else
			return info.format(locale);
	}

	/**
	 * Formats with NULL_LOCALE from SpecifiedLocale, not the no-argument format used by
	 * getLocalizedMessage().
	 */
	public String getMessage()
	{
		if (info == null)
			return super.getMessage();
		else
			return info.format(NULL_LOCALE);
	}

	public LocalizedNoSuchElementException(String s)
	{
		super(s);
	}

	public LocalizedNoSuchElementException()
	{
	}

	/**
	 * Bundle constructors call the no-argument super constructor, so the inherited message stays
	 * null and only info supplies text.
	 */
	public LocalizedNoSuchElementException(
		String bundleBaseName, String bundleKey, Object[] substitutions,
		ClassLoader theBundleClassLoader)
	{
		info = new LocalizedExceptionInfo(
			bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
	}

	public LocalizedNoSuchElementException(String bundleBaseName,
		String bundleKey, ClassLoader theBundleClassLoader)
	{
		info = new LocalizedExceptionInfo(
			bundleBaseName, bundleKey, theBundleClassLoader);
	}

	public LocalizedNoSuchElementException(String bundleBaseName,
		String bundleKey, String substitution,
		ClassLoader theBundleClassLoader)
	{
		info = new LocalizedExceptionInfo(bundleBaseName,
			bundleKey, substitution, theBundleClassLoader);
	}

	public LocalizedNoSuchElementException(
		Class bundleClass, String bundleKey, String sourceID,
		Object[] substitutions)
	{
		info = new LocalizedExceptionInfo(bundleClass,
			bundleKey, sourceID, substitutions);
	}

	public LocalizedNoSuchElementException(Class bundleClass,
		String bundleKey, String sourceID)
	{
		info = new LocalizedExceptionInfo(bundleClass,
			bundleKey, sourceID);
	}

	public LocalizedNoSuchElementException(
		Class bundleClass, String bundleKey, String sourceID, String substitution)
	{
		info = new LocalizedExceptionInfo(
			bundleClass, bundleKey, sourceID, substitution);
	}

}
