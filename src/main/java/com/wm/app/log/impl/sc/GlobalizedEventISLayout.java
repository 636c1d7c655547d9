package com.wm.app.log.impl.sc;

import com.softwareag.g11n.util.iContext;
import com.webmethods.sc.logging.log4j.GlobalizedEvent;

import java.util.Locale;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Formats log4j events containing {@link com.webmethods.sc.logging.log4j.GlobalizedEvent globalized}
 * events using the IS format.
 * @see GlobalizedEventISFormatter
 * @see #activateOptions() 
 */
public class GlobalizedEventISLayout extends Layout {

	private static final String NULL_EVENT = "GlobalizedEventISLayout.format called with NULL event!!!";
	
	/**
	 * the locale to use in formatting; if not specified, the default
	 * locale is used
	 */
	protected Locale locale;
	
	/**
	 * Create instance with no specified locale (i.e., use the default
	 * locale).
	 */
    public GlobalizedEventISLayout() {
        // Null means the default locale is chosen later at format time.
        this(null);			
	} // ctor
	
	/**
	 * Create an instance for the specified locale. 
	 * <p> This method 
	 * behaves exactly as calling setLocale(theLocale).
	 * </p>
	 * @param theLocale
	 */
	public GlobalizedEventISLayout(Locale theLocale) {
		super();
		// Goes through setLocale so a subclass sees every locale change, including the constructor
		// one.
		setLocale(theLocale);
	} // ctor

	/*
	 * Property management
	 */

	/**
	 * getter for the current locale (or null if none explicitly specified)
	 * 
	 * @return the locale as a string 
	 */
	final public String getLocale() {
		// Returns the Locale's toString form, which may differ from the string passed to
		// setLocale(String).
		return ((locale == null) ? null : locale.toString());
	} // getLocale

	/**
	 * setter for the {@link #getLocale() locale}
	 * @param theLocale may be null
	 */
	final public void setLocale(Locale theLocale) {
		locale = theLocale;
	} // setLocale
	
	/**
	 * Wrapper providing a string-based setter for
	 * {@link #setLocale(Locale)}. A null value clears the locale.
	 * @param theLocale
	 */
	final public void setLocale(String theLocale) {
		// need to convert to canonical Locale
		// use g11n Lingual Context to do the conversion
		Locale theRealLocale = (theLocale == null ? 
				                  null : 
				                  new iContext(theLocale).getJavaLocale(true));
		// setLocale does the real work here
		setLocale(theRealLocale);
	} // setLocale
	
	/**
	 * Implements the inherited class String format(LoggingEvent) method.
	 * Fulfills the fundamental purpose of the Layout class.
	 */
	public String format(LoggingEvent inEvent) {
        String returnStr = null;
		// Throws NullPointerException if inEvent is null; only a null message yields NULL_EVENT.
		Object msgObj = inEvent.getMessage();
		if (msgObj instanceof GlobalizedEvent) {
			returnStr =				
			  GlobalizedEventISFormatter.format((GlobalizedEvent) msgObj,inEvent,locale);
		} 
		else {
			// Non-globalized messages are written as plain text, with no timestamp or line
			// separator added.
			returnStr = 
				(msgObj == null ? NULL_EVENT : msgObj.toString());
		}
		
		return returnStr;
	} // format
	
	// override Layout.ignoresThrowable() to return true
	/**
	 * This method returns true. That means no special processing of 
	 * such events is expected to be part of the IS logging layout implementation.  
	 */
    @Override
	public boolean ignoresThrowable() {
		// Returning true tells log4j appenders to print any throwable themselves after this
		// layout's output.
		return true;
	} // ignoresThrowable

	/**
	 * This method is a no op.
	 */
    @Override
	public void activateOptions() {
		// no-op
	} // activateOptions

    public void setTimestampFormat(String timestampFormat) {
    	// Static and shared: calling this on one layout changes the timestamp of every instance.
    	GlobalizedEventISFormatter.setTimestampFormat(timestampFormat);
    } // setTimestampFormat

} // GlobalizedEventISLayout
