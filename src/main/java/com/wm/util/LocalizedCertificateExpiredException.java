package com.wm.util;

import java.security.cert.CertificateExpiredException;
import java.util.Locale;

/**
 * Exception whose message text comes from a resource bundle when built with bundle info; otherwise
 * it behaves like a plain CertificateExpiredException. Only one of the two is used: info and the
 * detail string are never both set.
 */
public class LocalizedCertificateExpiredException
	extends CertificateExpiredException
	implements SpecifiedLocale
{
/**
 * Returns the localized description of this exception.
 *
 * @return	localized description of this exception
 */	
	public String getLocalizedMessage() {
		// With no bundle info the message built into the superclass is returned, which is null
		// when the default constructor was used.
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
		// The locale argument is ignored when info is null; the superclass message has only one
		// language.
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
		// getMessage formats in NULL_LOCALE, so logs and stack traces show the text of the base
		// bundle rather than a translated one.
		if( info == null )
			return super.getMessage();
		else
			return info.format( NULL_LOCALE );
	}


	/**
	 * Stays null for the string and default constructors; every message method tests it before
	 * use.
	 */
	LocalizedExceptionInfo	info;

/**
 * Constructor with string detail.
 *
 * @param	s	<code>String</code> that contains the detail message
 */	
	public LocalizedCertificateExpiredException( String s ) {
		// Plain detail message; info stays null, so no bundle lookup ever happens.
		super( s );
	}

/**
 * Default constructor.
 */	
	public LocalizedCertificateExpiredException() {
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
	public LocalizedCertificateExpiredException( String aBundleBaseName, String aBundleKey, 
					Object[] someSubstitutions, ClassLoader aClassLoader ) {
		// LocalizedExceptionInfo throws IllegalArgumentException here if the base name or key is
		// null, so a bad call fails at construction rather than when the message is read.
		info = new LocalizedExceptionInfo( aBundleBaseName, aBundleKey, someSubstitutions, aClassLoader );
	}

/**
 * Constructor with runtime resource info without string detail and substitutions.
 *
 * @param	aBundleBaseName			base name of the resource bundle
 * @param	aBundleKey				key to look up the resource bundle
 * @param	aClassLoader			class loader to load the resource bundle
 */		
	public LocalizedCertificateExpiredException( String aBundleBaseName, String aBundleKey, 
					ClassLoader aClassLoader ) {
		// No substitutions are stored, so the bundle text is returned without being run through
		// MessageFormat.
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
	public LocalizedCertificateExpiredException( String aBundleBaseName, String aBundleKey,
					String aSubstitution, ClassLoader aClassLoader ) {
		// A null substitution is stored as an empty string, so a {0} placeholder still formats.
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
	public LocalizedCertificateExpiredException( Class bundleClass, String bundleKey,
					String sourceID, Object[] someSubstitutions ) {
		// The bundle is found by the class name and its class loader; sourceID is accepted but not
		// stored, and nulls are not checked.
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
	public LocalizedCertificateExpiredException( Class bundleClass, String bundleKey,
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
	public LocalizedCertificateExpiredException( Class bundleClass, String bundleKey,
						String sourceID, String substitution ) {
		// A null substitution becomes an empty string, the same as in the runtime form.
		info = new LocalizedExceptionInfo( bundleClass, bundleKey, sourceID, substitution );
	}

}
