package com.wm.util;

import java.util.Locale;

/**
 * It extends IllegalMonitorStateException, so catch blocks for IllegalMonitorStateException
 * catch it. Messages come from a bundle when bundle info is given.
 */
public class LocalizedIllegalMonitorStateException
	extends IllegalMonitorStateException
	implements SpecifiedLocale
{
/**
 * Returns the localized description of this exception.
 *
 * @return	localized description of this exception
 */	
	public String getLocalizedMessage() {
		// With no bundle info the superclass message is returned, which may be null.
		if( info == null )
			return super.getLocalizedMessage();
		else
			return info.format();
	}

/**
 * Returns the localized description of this exception in a specified locale.
 *
 * @param	locale	specific locale
 * @return	localized description of this exception
 */	
	public String getLocalizedMessage( Locale locale ) {
		// The locale is ignored when info is null.
		if( info == null )
			return super.getLocalizedMessage();
		else
			return info.format( locale );
	}
	
/**
 * Returns the localized description of this exception in the
 * <I>null locale</I>.
 *
 * @return	localized description of this exception
 */	
	public String getMessage() {
		// Formats in NULL_LOCALE, so getMessage gives the base bundle's text whatever the default
		// locale is.
		if( info == null )
			return super.getMessage();
		else
			return info.format( NULL_LOCALE );
	}


	/**
	 * Stays null for the string and default constructors.
	 */
	LocalizedExceptionInfo	info;

/**
 * Constructor with detail message.
 *
 * @param	s	Detail message
 */	
	public LocalizedIllegalMonitorStateException( String s ) {
		super( s );
	}

/**
 * Default constructor.
 */	
	public LocalizedIllegalMonitorStateException() {
		super();
	}

/**
 * Constructor with runtime resource info without string detail.
 *
 * @param	baseBundleName			base name of the resource bundle
 * @param	bundleKey				key to look up the resource bundle
 * @param	someSubstitutions		objects to be formatted and substituted for parameterized strings
 * @param	theBundleClassLoader	class loader to load the resource bundle
 */	
	public LocalizedIllegalMonitorStateException( String baseBundleName, String bundleKey, 
					Object[] someSubstitutions, ClassLoader theBundleClassLoader ) {
		// The base name and key must not be null, or IllegalArgumentException is thrown instead.
		info = new LocalizedExceptionInfo( baseBundleName, bundleKey, someSubstitutions, theBundleClassLoader );
	}

/**
 * Constructor with runtime resource info without string detail.
 *
 * @param	baseBundleName			base name of the resource bundle
 * @param	bundleKey				key to look up the resource bundle
 * @param	theBundleClassLoader	class loader to load the resource bundle
 */		
	public LocalizedIllegalMonitorStateException( String baseBundleName, String bundleKey,
					ClassLoader theBundleClassLoader ) {
		// No substitutions are stored; the text is used as written.
		info = new LocalizedExceptionInfo( baseBundleName, bundleKey, theBundleClassLoader );
	}
	
/**
 * Constructor with runtime resource info without string detail.
 *
 * @param	baseBundleName			base name of the resource bundle
 * @param	bundleKey				key to look up the resource bundle
 * @param	substitution			<code>String</code> to be substituted for parameterized strings
 * @param	theBundleClassLoader	class loader to load the resource bundle
 */		
	public LocalizedIllegalMonitorStateException( String baseBundleName, String bundleKey,
					String substitution, ClassLoader theBundleClassLoader ) {
		// A null substitution is stored as an empty string.
		info = new LocalizedExceptionInfo( baseBundleName, bundleKey, substitution, theBundleClassLoader );
	}
	
/**
 * Constructor with compile-time resource info without string detail and substitutions.
 *
 * @param	bundleClass				class containing resource bundles
 * @param	bundleKey				key to look up the resource bundle
 * @param	sourceID				<code>String</code> substituted for parameterized string
 * 									containing source file name
 */	
	public LocalizedIllegalMonitorStateException( Class bundleClass, String bundleKey,
					String sourceID ) {
		// The bundle comes from the class; sourceID is dropped, and nulls are not checked.
		info = new LocalizedExceptionInfo( bundleClass, bundleKey, sourceID );
	}

/**
 * Constructor with compile-time resource info without string detail.
 *
 * @param	bundleClass				class containing resource bundles
 * @param	bundleKey				key to look up the resource bundle
 * @param	sourceID				<code>String</code> substituted for parameterized string
 * 									containing source file name
 * @param	someSubstitutions		objects to be formatted and substituted for parameterized strings
 */	
	public LocalizedIllegalMonitorStateException( Class bundleClass, String bundleKey,
						String sourceID, Object[] someSubstitutions ) {
		info = new LocalizedExceptionInfo( bundleClass, bundleKey, sourceID, someSubstitutions );
	}

/**
 * Constructor with compile-time resource info without string detail.
 *
 * @param	bundleClass				class containing resource bundles
 * @param	bundleKey				key to look up the resource bundle
 * @param	sourceID				<code>String</code> substituted for parameterized string
 * 									containing source file name
 * @param	substitution			<code>String</code> to be substituted for parameterized strings
 */	
	public LocalizedIllegalMonitorStateException( Class bundleClass, String bundleKey,
						String sourceID, String substitution ) {
		// A null substitution becomes an empty string.
		info = new LocalizedExceptionInfo( bundleClass, bundleKey, sourceID, substitution );
	}

}
