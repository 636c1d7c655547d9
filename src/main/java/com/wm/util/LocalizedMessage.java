package com.wm.util;

import java.util.Locale;

/**
 * The <code>LocalizedMessage</code> class is used to create a message displayed
 * for a user, when the message may be rendered according to the locale of the user.
 */

public class LocalizedMessage implements SpecifiedLocale
{

	/**
	 * Every constructor assigns this field, so it is never null after construction and the getters
	 * below need no null check.
	 */
	private LocalizedExceptionInfo info;

	public String getLocalizedMessage() { return info.format(); }

	/**
	 * A null locale falls back to the no-argument format instead of being passed on to the info
	 * object.
	 */
	public String getLocalizedMessage(Locale locale)
	{
		return (locale == null) ?
			getLocalizedMessage() : info.format(locale);
	}

	/**
	 * getMessage formats with NULL_LOCALE, while getLocalizedMessage uses the info object's
	 * default, so the two can return different text.
	 */
	public String getMessage() { return info.format(NULL_LOCALE); }

	/**
	 * Constructs a <CODE>LocalizedMessage</CODE> from a bundle base name
	 * loaded through the given class loader.
	 * 
	 * @param bundleBaseName
	 *            The base name of the message bundle
	 * @param bundleKey
	 *            The instance of the message in the bundle
	 * @param substitutions
	 *            The values substituted into the message
	 * @param theBundleClassLoader
	 *            The class loader used to load the bundle
	 */
	public LocalizedMessage (String bundleBaseName,
		String bundleKey, Object[] substitutions,
		ClassLoader theBundleClassLoader)
	{
		// The bundle-name constructors pass the class loader through, so the bundle is looked up
		// with that loader rather than this class's own.
		info = new LocalizedExceptionInfo(bundleBaseName,
			bundleKey, substitutions, theBundleClassLoader);
	}

	/**
	 * Constructs a <CODE>LocalizedMessage</CODE> without an argument of
	 * <CODE>bundleClass</CODE>.
	 * 
	 * @param bundleBaseName
	 * @param bundleKey
	 *        The instance of the message in the bundle
	 * @param theBundleClassLoader
	 */
	public LocalizedMessage (String bundleBaseName,
		String bundleKey, ClassLoader theBundleClassLoader)
	{
		info = new LocalizedExceptionInfo(bundleBaseName,
			bundleKey, theBundleClassLoader);
	}

	/**
	 * Convenience form for a message that has a single substitution value.
	 */
	public LocalizedMessage (String bundleBaseName,
		String bundleKey, String substitution, ClassLoader theBundleClassLoader)
	{
		info = new LocalizedExceptionInfo(bundleBaseName,
			bundleKey, substitution, theBundleClassLoader);
	}

	/**
	 * Constructs a <CODE>LocalizedMessage</CODE> with an argument of
	 * <CODE>bundleClass</CODE>.
	 * 
	 * @param bundleClass
	 *            The class of the message bundle
	 * @param bundleKey
	 *            The instance of the message in the bundle
	 * @param sourceID
	 *            The source of the exception.  This is typically
	 *            a service, a service instance, or system identifier
	 * @param substitutions
	 *            The values substituted into the message
	 */
	public LocalizedMessage (Class bundleClass,
		String bundleKey, String sourceID, Object[] substitutions)
	{
		// The bundle-class constructors also record a source identifier, which the bundle-name
		// forms do not take.
		info = new LocalizedExceptionInfo(
			bundleClass, bundleKey, sourceID, substitutions);
	}

	/**
	 * Constructs a <CODE>LocalizedMessage</CODE> with an argument of
	 * <CODE>bundleClass</CODE>.
	 * 
	 * @param bundleClass
	 *        The class of the message bundle
	 * @param bundleKey
	 *        The instance of the message in the bundle
	 * @param sourceID
	 *        The source of the exception.  This is typically
	 *        a service, a service instance, or system identifier
	 */
	public LocalizedMessage (Class bundleClass,
		String bundleKey, String sourceID)
	{
		info = new LocalizedExceptionInfo(
			bundleClass, bundleKey, sourceID);
	}

	/**
	 * Constructs a <CODE>LocalizedMessage</CODE> with an argument of
	 * <CODE>bundleClass</CODE>.
	 * 
	 * @param bundleClass
	 *        The class of the message bundle
	 * @param bundleKey
	 *        The instance of the message in the bundle
	 * @param sourceID
	 *        The source of the exception.  This is typically
	 *        a service, a service instance, or system identifier
	 * @param substitution
	 *        The value substituted into the message
	 */
	public LocalizedMessage (Class bundleClass,
		String bundleKey, String sourceID, String substitution)
	{
		info = new LocalizedExceptionInfo(
			bundleClass, bundleKey, sourceID, substitution);
	}
}
