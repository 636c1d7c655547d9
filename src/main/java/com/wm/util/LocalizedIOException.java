package com.wm.util;

import java.io.IOException;
import java.util.Locale;

/**
 * IOException whose message text comes from a resource bundle when built with bundle info;
 * otherwise it behaves like a plain IOException.
 */
public class LocalizedIOException
	extends IOException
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
 * Constructor with string detail.
 *
 * @param	s	<code>String</code> that contains the detail message
 */	
	public LocalizedIOException( String s ) {
		// Plain detail message; info stays null.
		super( s );
	}

/**
 * Default constructor.
 */	
	public LocalizedIOException() {
		super();
	}
	
/**
 * Constructor with runtime resource info without string detail.
 *
 * @param	aBundleBaseName			base name of the resource bundle
 * @param	aBundleKey				key to look up the resource bundle
 * @param	someSubstitutions		objects to be formatted and substituted for parameterized strings
 * @param	aClassLoader			class loader to load the resource bundle
 */	
	public LocalizedIOException( String aBundleBaseName, String aBundleKey, 
					Object[] someSubstitutions, ClassLoader aClassLoader ) {
		// The base name and key must not be null, or IllegalArgumentException is thrown while this
		// exception is being built.
		info = new LocalizedExceptionInfo( aBundleBaseName, aBundleKey, someSubstitutions, aClassLoader );
	}

/**
 * Constructor with runtime resource info without string detail and substitutions.
 *
 * @param	aBundleBaseName			base name of the resource bundle
 * @param	aBundleKey				key to look up the resource bundle
 * @param	aClassLoader			class loader to load the resource bundle
 */		
	public LocalizedIOException( String aBundleBaseName, String aBundleKey, 
					ClassLoader aClassLoader ) {
		// No substitutions are stored; the bundle text is not passed through MessageFormat.
		info = new LocalizedExceptionInfo( aBundleBaseName, aBundleKey, aClassLoader );
	}
	
/**
 * Constructor with runtime resource info without string detail and 
 * a single string substitution.
 *
 * @param	aBundleBaseName			base name of the resource bundle
 * @param	aBundleKey				key to look up the resource bundle
 * @param	aSubstitution			<code>String</code> to be substituted for parameterized strings
 * @param	aClassLoader			class loader to load the resource bundle
 */		
	public LocalizedIOException( String aBundleBaseName, String aBundleKey,
					String aSubstitution, ClassLoader aClassLoader ) {
		// A null substitution is stored as an empty string.
		info = new LocalizedExceptionInfo( aBundleBaseName, aBundleKey, aSubstitution, aClassLoader );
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
	public LocalizedIOException( Class bundleClass, String bundleKey,
					String sourceID, Object[] someSubstitutions ) {
		// The bundle comes from the class; sourceID is dropped, and nulls are not checked.
		info = new LocalizedExceptionInfo( bundleClass, bundleKey, sourceID, someSubstitutions );
	}
	
/**
 * Constructor with compile-time resource info without string detail and substitutions.
 *
 * @param	bundleClass				class containing resource bundles
 * @param	bundleKey				key to look up the resource bundle
 * @param	sourceID				<code>String</code> substituted for parameterized string
 * 									containing source file name
 */	
	public LocalizedIOException( Class bundleClass, String bundleKey,
						String sourceID ) {
		info = new LocalizedExceptionInfo( bundleClass, bundleKey, sourceID );
	}

/**
 * Constructor with compile-time resource info without string detail and 
 * a single string substitution.
 *
 * @param	bundleClass				class containing resource bundles
 * @param	bundleKey				key to look up the resource bundle
 * @param	sourceID				<code>String</code> substituted for parameterized string
 * 									containing source file name
 * @param	substitution			<code>String</code> to be substituted for parameterized strings
 */	
	public LocalizedIOException( Class bundleClass, String bundleKey,
						String sourceID, String substitution ) {
		// A null substitution becomes an empty string.
		info = new LocalizedExceptionInfo( bundleClass, bundleKey, sourceID, substitution );
	}

}
