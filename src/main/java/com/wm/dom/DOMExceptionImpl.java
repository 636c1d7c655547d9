package com.wm.dom;

import com.wm.util.SpecifiedLocale;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.DOMException;

/**
 * The message is read from a resource bundle using a key built from the DOM code. The superclass
 * message is left empty.
 */
public class DOMExceptionImpl extends DOMException implements SpecifiedLocale {

	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = -8415793677071243819L;
	
	private static final String BUNDLE_NAME = "com.wm.dom.resources.DOMMessageBundle";
	private static final String PROD_CODE = "ISC";
	
	private String _details;
	private Throwable _exception;
	private String _key;
	
	// only set for default Locale
	private static ResourceBundle _defaultRb;

	/**
	 * Constructor for DOMExceptionImpl.
	 * @param code
	 */
	public DOMExceptionImpl(short code) {
		super(code, "");
		_key = getKey();
	}

	/**
	 * Constructor for DOMExceptionImpl.
	 * @param code
	 */
	public DOMExceptionImpl(short code, String details) {
		super(code, "");
		_details = details;
		_key = getKey();
	}

	/**
	 * Constructor for DOMExceptionImpl.
	 * @param code
	 */
	public DOMExceptionImpl(short code, Throwable ex) {
		super(code, "");
		_exception = ex;
		_key = getKey();
	}
	
	public String getMessage() {
		return getLocalizedMessage(getResourceBundle(Locale.getDefault()));
	}

	public String getLocalizedMessage() {
		return getLocalizedMessage(getResourceBundle(Locale.getDefault()));
	}
	
	public String getLocalizedMessage(Locale locale) {
		return getLocalizedMessage(getResourceBundle(locale));
	}
	
	private String getLocalizedMessage(ResourceBundle rb) {
		// The text is prefixed with the key in brackets. Example: NOT_FOUND_ERR (code 8) gives
		// "[ISC.133.8] ".
		StringBuffer msg = new StringBuffer("[ISC." + _key + "] ");
		String text;
		
		// A wrapped exception's message replaces any details. It is localized to the bundle's
		// locale when the exception supports that.
		if(_exception != null) {
			if(_exception instanceof SpecifiedLocale) {
				_details = ((SpecifiedLocale)_exception).getLocalizedMessage(rb.getLocale());
			} else {
				_details = _exception.getLocalizedMessage();
			}
		}

		if(_details == null) {
			_details = "";
		}
		
		// A missing key or any other lookup failure still yields a message naming the bundle, the
		// key and the details.
		try {
			text = rb.getString(_key);
		} catch(MissingResourceException ex) {
			// return a non-localized message if we couldn't find the
			// requested message
			text = "Bundle:" + BUNDLE_NAME + " Key:" + _key + " " + _details;
		} catch(Throwable ex) {
			text = "Bundle:" + BUNDLE_NAME + " Key:" + _key + " " + _details + " Exception:" + ex.toString();
		}
		msg.append(text);

		// The details replace {0} in the text. MessageFormat also treats single quotes and braces
		// in the text as syntax.
		return MessageFormat.format(msg.toString(), _details);
	}
		
	/**
	 * Return the resource key in the DOM messages bundle.
	 */
	private String getKey() {
		return "133." + code;
	}
	
	/**
	 * Retrieve the resource bundle for the locale, falling back to the root
	 * bundle when no bundle matches the locale's language. The bundle for the
	 * default Locale is cached.
	 */
	private synchronized ResourceBundle getResourceBundle(Locale locale) {
		// Synchronized because the cached default-locale bundle is static and shared.
		ResourceBundle rb;
		boolean defaultLocale = false;

		if (Locale.getDefault().equals(locale)) {
			defaultLocale = true;
			if (_defaultRb != null)
				return _defaultRb;
		}

		Locale requestedLocale = locale;

		rb = ResourceBundle.getBundle(BUNDLE_NAME, locale);
		// If the lookup fell back to a bundle of another language, the root bundle is used
		// instead.
		if (!(rb.getLocale().getLanguage()).equals(requestedLocale.getLanguage()))
			rb = ResourceBundle.getBundle(BUNDLE_NAME, new Locale("",""));

		if (defaultLocale) {
			_defaultRb = rb;
		}
		
		return rb;
	}
}
