package com.wm.util;

import com.wm.data.IData;

import java.util.Locale;

/**
 * Checked base exception with bundle-backed messages, an optional cause and attached IData
 * details. Unlike the other variants, it never returns null from getLocalizedMessage.
 */
public class LocalizedException
	extends Exception
	implements SpecifiedLocale
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Optional payload set by the caller; it is independent of info and of the cause.
	 */
	IData	details;


/**
 * Returns the error details attached to this exception.
 *
 * @return	error details, or <code>null</code> if none were set
 */	
	public IData getErrorDetails() {
		return details;
	}

/**
 * Attaches error details to this exception.
 *
 * @param	details	error details
 */	
	public void setErrorDetails( IData details ) {
		this.details = details;
	}

/**
 * Returns the localized description of this exception.
 *
 * @return	localized description of this exception
 */	
	@Override
	public String getLocalizedMessage() {
		// A null message becomes an empty string, so callers can concatenate or display the result
		// without a null check.
		String ret;
		
		if( info == null )
			ret = super.getLocalizedMessage();
		else
			ret = info.format();
		
		return ret == null ? "" : ret;
	}

	/**
	 * Kept as a name for getCause; it returns the same object.
	 */
	public Throwable getWrappedException() {
		return this.getCause();
	}

/**
 * Returns the localized description of this exception in a specified locale.
 *
 * @param	locale	specific locale
 * @return	localized description of this exception
 */	
	@Override
	public String getLocalizedMessage( Locale locale ) {
		// A null locale falls back to the default locale here, unlike the sibling classes, which
		// pass the null on.
		String ret;
		
		if( info == null )
			ret = super.getLocalizedMessage();
		else
			ret = locale != null ? info.format( locale ) : info.format();
		
		// Same rule as above: the result is never null.
		return ret == null ? "" : ret;
	}
	
/**
 * Returns the localized description of this exception in the
 * <I>null locale</I>.
 *
 * @return	localized description of this exception
 */	
	@Override
	public String getMessage() {
		// May return null when info is null and no detail message was given; only the
		// getLocalizedMessage methods map null to an empty string.
		if( info == null )
			return super.getMessage();
		else
			return info.format( LocalizedMessage.NULL_LOCALE );
	}


/**
 * Calculates and returns the msgid of the exception formatted as
 * "pg.pc.f.mc" in the <I>Null</I> locale.
 *
 * @return	formatted message ID of the exception
 */	
	public String getMsgId() {
		// Null when no bundle info is present; callers must allow for that.
		return info == null ? null : info.formatMsgId( LocalizedMessage.NULL_LOCALE );
	}
	/**
	 * Calculates and returns the formatted description (and not the msgid) of this exception
	 * in the <I>Null</I> locale.
	 *
	 * @return  formatted description of this exception
	 */
	public String getMsgOnly()
	{
		return getMsgOnly(LocalizedMessage.NULL_LOCALE);
	}
	
	/**
	 * Calculates and returns the formatted description (and not the msgid) of this exception
	 * in the specified locale.
	 *
	 * @param   locale  the <I>Locale</I> in which the description will be formatted
	 * @return	formatted description of this exception
	 */
	public String getMsgOnly(Locale locale)
	{
		// Null when no bundle info is present, rather than falling back to the detail message.
		if( null == info ) return null;
		
		// A null locale means the default locale, so the bundle lookup always gets a real locale.
		if( null == locale ) locale = Locale.getDefault();
		
		return info.formatMsgOnly(locale);
	}

/**
 * Returns the localized exception info object.
 *
 * @return	localized exception information
 */
	public final LocalizedExceptionInfo getInfo() { return info; }
	
	/**
	 * Holds the bundle lookup data; it may be shared with a wrapped LocalizedException by the
	 * cause constructor.
	 */
	LocalizedExceptionInfo	info;

/**
 * Default constructor.
 */	
	public LocalizedException() {
		super();
	}
	
/**
 * Constructor with exception info.
 *
 * @param	info	pre-located exception info
 */	
	public LocalizedException( LocalizedExceptionInfo info ) {
		// The given object is stored as it is, so two exceptions may hold the same info.
		this.info = info;
	}

/**
 * Constructor with detail message.
 *
 * @param	s	Detail message
 */	
	public LocalizedException( String s ) {
		super( s );
	}	

/**
 * Constructor with a cause
 *
 * @param	cause	thrown information
 */	
	public LocalizedException(Throwable cause)
	{
		// The cause's info is reused, so the wrapper reports the same localized message and
		// message ID as the wrapped exception.
		super(cause);
		if (cause instanceof LocalizedException)
			info = ((LocalizedException)cause).getInfo();
	}

/**
 * Constructor with runtime resource info without string detail and substitutions.
 *
 * @param	aBundleBaseName			base name of the resource bundle
 * @param	aBundleKey				key to look up the resource bundle
 * @param	aClassLoader			class loader to load the resource bundle
 */		
	public LocalizedException( String aBundleBaseName, String aBundleKey, 
					ClassLoader aClassLoader ) {
		// The base name and key must not be null, or IllegalArgumentException is thrown.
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
	public LocalizedException( String aBundleBaseName, String aBundleKey,
					String aSubstitution, ClassLoader aClassLoader ) {
		info = new LocalizedExceptionInfo( aBundleBaseName, aBundleKey, aSubstitution, aClassLoader );
	}

/**
 * Constructor with runtime resource info without string detail.
 *
 * @param	aBundleBaseName			base name of the resource bundle
 * @param	aBundleKey				key to look up the resource bundle
 * @param	someSubstitutions		objects to be formatted and substituted for parameterized strings
 * @param	aClassLoader			class loader to load the resource bundle
 */	
	public LocalizedException( String aBundleBaseName, String aBundleKey, 
					Object[] someSubstitutions, ClassLoader aClassLoader ) {
		info = new LocalizedExceptionInfo( aBundleBaseName, aBundleKey, someSubstitutions, aClassLoader );
	}

/**
 * Constructor with runtime resource info without string detail.
 *
 * @param	aBundleBaseName			base name of the resource bundle
 * @param	aBundleKey				key to look up the resource bundle
 * @param	cause					thrown information
 * @param	someSubstitutions		objects to be formatted and substituted for parameterized strings
 * @param	aClassLoader			class loader to load the resource bundle
 */	
	public LocalizedException( String aBundleBaseName, String aBundleKey, Throwable cause, 
					Object[] someSubstitutions, ClassLoader aClassLoader ) {
		// The cause is passed to the superclass before info is built; a null-argument failure in
		// the info still throws IllegalArgumentException.
		super(cause);
		info = new LocalizedExceptionInfo( aBundleBaseName, aBundleKey, someSubstitutions, aClassLoader );
	}

/**
 * Constructor with compile-time resource info without string detail and substitutions.
 *
 * @param	bundleClass				class containing resource bundles
 * @param	bundleKey				key to look up the resource bundle
 * @param	sourceID				<code>String</code> substituted for parameterized string
 * 									containing source file name
 */	
	public LocalizedException( Class bundleClass, String bundleKey,
						String sourceID ) {
		// sourceID is not kept; the bundle comes from the class name and that class's loader.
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
	public LocalizedException( Class bundleClass, String bundleKey,
						String sourceID, String substitution ) {
		info = new LocalizedExceptionInfo( bundleClass, bundleKey, sourceID, substitution );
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
	public LocalizedException( Class bundleClass, String bundleKey,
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
 * @param	cause					thrown information
 * @param	someSubstitutions		objects to be formatted and substituted for parameterized strings
 */	
	public LocalizedException( Class bundleClass, String bundleKey,
					String sourceID, Throwable cause, Object[] someSubstitutions ) {
		// The cause is recorded by the superclass; info is built from the class form.
		super(cause);
		info = new LocalizedExceptionInfo( bundleClass, bundleKey, sourceID, someSubstitutions );
	}
}
