/*
 * Builds display strings for exceptions from resource bundles. An instance holds where the bundle
 * comes from, the message key and optional substitution arguments. The bundle source is either a
 * class, whose name and loader are used, or a base name plus an optional class loader. Each format
 * variant funnels into format(Locale, int). That method loads the bundle for the locale, fills the
 * substitutions into the stored text and, for a B2BListResourceBundle, wraps the text with a
 * message ID built from that bundle's group, component, facility and the numeric key.
 */
package com.wm.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class LocalizedExceptionInfo
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * For group "AB", component "C", facility 7, key "12" and text "Disk full", these give
	 * "[ABC.0007.0012] Disk full", "ABC.0007.0012" and "Disk full"; the 0000 pattern pads the
	 * facility and key to four digits.
	 */
	private final String    format = "[{0}{1}.{2,number,0000}.{3,number,0000}] {4}",
	                        msgIdFormat = "{0}{1}.{2,number,0000}.{3,number,0000}",
	                        msgOnlyFormat = "{4}";
	/**
	 * Selectors for format(Locale, int); any other value falls to the default case and yields the
	 * full message.
	 */
	private static final int    ENTIRE_MSG = 1,
	                            ONLY_MSGID = 2,
	                            ONLY_MSG = 3;
	
    private String bundleBaseName;  // bundle base name for runtime-located resource bundle
    private String bundleKey;       // errornum
    private Object[] substitutions; // substitutions for parameterized strings
    private Class   bundleClass;     // bundle container class for compile-time-located resource bundle
    /**
     * Not serialized, so after deserialization it is null and a name-based lookup falls back to
     * this class's own loader.
     */
    private transient ClassLoader resourceClassLoader;

    public LocalizedExceptionInfo( String aBundleBaseName, String aBundleKey,
                    Object[] someSubstitutions, ClassLoader aClassLoader ) {

            // Rejects a null base name or key with IllegalArgumentException before any field is
            // set.
            assertNotNull( aBundleBaseName, aBundleKey );

            setBundleBaseName( aBundleBaseName );
            setBundleKey( aBundleKey );
            setSubstitutions( someSubstitutions );
            setResourceClassLoader( aClassLoader );
    }

    public LocalizedExceptionInfo( String aBundleBaseName, String aBundleKey, 
                    ClassLoader aClassLoader ) {

            assertNotNull( aBundleBaseName, aBundleKey );

            setBundleBaseName( aBundleBaseName );
            setBundleKey( aBundleKey );
            // With null substitutions the bundle text skips MessageFormat, so apostrophes and
            // braces in it come out exactly as stored.
            setSubstitutions( null );
            setResourceClassLoader( aClassLoader );
    }

    public LocalizedExceptionInfo( String aBundleBaseName, String aBundleKey,
                    String aSubstitution, ClassLoader aClassLoader ) {

            assertNotNull( aBundleBaseName, aBundleKey );

            setBundleBaseName( aBundleBaseName );
            setBundleKey( aBundleKey );
            // A null substitution becomes an empty string, so the placeholder renders empty.
            if( aSubstitution == null )
                    aSubstitution = "";
            setSubstitutions( new Object[] { aSubstitution } );
            setResourceClassLoader( aClassLoader );
    }
    
    public String format() {
            return format( Locale.getDefault() );
    }

    public String formatMsgOnly() {
            return formatMsgOnly( Locale.getDefault() );
    }

    public String formatMsgId() {
        return formatMsgId( Locale.getDefault() );
    }

    public String format( Locale aLocale ) {
            return format( aLocale, ENTIRE_MSG );
    }

    public String formatMsgOnly( Locale aLocale ) {
            return format( aLocale, ONLY_MSG );
    }

    public String formatMsgId( Locale aLocale ) {
            return format( aLocale, ONLY_MSGID );
    }

    public String format( Locale aLocale, int aMessageType ) {

            String  msg = null;

            ResourceBundle resourceBundle = getResourceBundle( aLocale );

            // Only this bundle type supplies the group, component and facility needed for a
            // message ID; other bundles take the else branch.
            if( resourceBundle instanceof B2BListResourceBundle ) {
                    try {
                            B2BListResourceBundle   b2bListRB = (B2BListResourceBundle) resourceBundle;

                            // The entry is either the text itself or an array holding the text at
                            // index 2; any other value leaves msg null.
                            Object	o = b2bListRB.getObject( getBundleKey() );
                            if( o instanceof String )
                            {
                            	msg = (String)o;
                            }
                            else if( o instanceof Object[] )
                            {
                            	Object[] ar = (Object[]) o;
                            	if( ar[2] instanceof String )
                            	{
                            		msg = (String)ar[2];
                            	}
                            }


                            if( substitutions != null )
                                    msg = MessageFormat.format( msg, substitutions );

                            // The key is parsed as a decimal integer. A non-numeric key throws
                            // NumberFormatException, which the catch below handles, so the caller
                            // gets the substituted text without an ID.
                            Object[]    ar = { b2bListRB.getProdGroup(), b2bListRB.getProdComponent(),
                                                new Integer( b2bListRB.getFacility() ), new Integer( getBundleKey() ),
                                                msg };

                            switch( aMessageType ) {
                                    case ONLY_MSGID:
                                            msg = MessageFormat.format( getMsgIdFormat(), ar );
                                            break;
                                            
                                    case ONLY_MSG:
                                            msg = MessageFormat.format( getMsgOnlyFormat(), ar );
                                            break;

                                    case ENTIRE_MSG:
                                    default:
                                            msg = MessageFormat.format( getFormat(), ar );
                                            break;
                            }
                    }
                    catch( Exception e ) {
                            // Every exception in this branch is logged and dropped; the method
                            // then returns whatever msg held at that point, possibly null.
                            JournalLogger.log( JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_WMUTIL, e );
                    }
            }
            else {
                    // plain resource bundle: only the message text, no message ID
                    msg = resourceBundle.getString( getBundleKey() );
                    if( substitutions != null )
                            msg = MessageFormat.format( msg, substitutions );
            }
            // In the plain branch nothing is caught, so a missing key's MissingResourceException
            // reaches the caller.
            return msg;
    }

    public Object[] getSubstitutions() {
            return substitutions;
    }

    /**
     * A bundle class wins over a base name. When neither is set, which happens only through the
     * class-based constructors given a null class, this throws IllegalStateException.
     */
    private String getBundleBaseName() {
            if( bundleBaseName == null && getBundleClass() == null )
                    throw new IllegalStateException();

            if( getBundleClass() != null )
                    return getBundleClass().getName();
            else
                    return bundleBaseName;
    }

    private ResourceBundle getResourceBundle( Locale aLocale ) {

            ClassLoader bndlClassLoader = null;

            // Loader priority: the bundle class's loader, then the supplied loader, then the
            // loader of this class.
            if( getBundleClass() != null )
                    bndlClassLoader = getBundleClass().getClassLoader();
            else
                    bndlClassLoader = getResourceClassLoader() != null ? getResourceClassLoader() : getClass().getClassLoader();

            // ResourceBundle.getBundle throws MissingResourceException when no bundle matches; it
            // is not caught here or in format.
            return ResourceBundle.getBundle( getBundleBaseName(), aLocale, bndlClassLoader );
    }

    private void assertNotNull( String aBundleBaseName, String aBundleKey ) {

            // neither value may be null
            boolean err = ( aBundleBaseName == null || aBundleKey == null );

            if( err )
                    throw new IllegalArgumentException();
    }

    private String getFormat() {
            return format;
    }

    private String getMsgIdFormat() {
            return msgIdFormat;
    }
    
    private String getMsgOnlyFormat() {
            return msgOnlyFormat;
    }

    public String getBundleKey() {
            return bundleKey;
    }

    private Class getBundleClass() {
            return bundleClass;
    }

    private ClassLoader getResourceClassLoader() {
            return resourceClassLoader;
    }

    private void setBundleBaseName( String bundleBaseName ) {
            this.bundleBaseName = bundleBaseName;
    }

    private void setBundleKey( String bundleKey ) {
            this.bundleKey = bundleKey;
    }

    private void setSubstitutions( Object[] substitutions ) {
            this.substitutions = substitutions;
    }

    private void setBundleClass( Class bundleClass ) {
            this.bundleClass = bundleClass;
    }

    private void setResourceClassLoader( ClassLoader resourceClassLoader ) {
            this.resourceClassLoader = resourceClassLoader;
    }

    /**
     * The class-based constructors skip assertNotNull and set no loader; lookup relies on
     * bundleClass for both the bundle name and its class loader.
     */
    public LocalizedExceptionInfo( Class bundleClass, String bundleKey,
                    String sourceID, Object[] substitutions ) {
            setBundleClass( bundleClass );
            setBundleKey( bundleKey );
            setSubstitutions( substitutions );
    }

    public LocalizedExceptionInfo( Class bundleClass, String bundleKey,
                    String sourceID ) {
            setBundleClass( bundleClass );
            setBundleKey( bundleKey );
            setSubstitutions( null );
    }

    public LocalizedExceptionInfo( Class bundleClass, String bundleKey,
                    String sourceID, String substitution ) {
            setBundleClass( bundleClass );
            setBundleKey( bundleKey );
            // Same empty-string replacement as the name-based single-substitution constructor.
            if( substitution == null )
                    substitution = "";
            setSubstitutions( new Object[] { substitution } );
    }
}
