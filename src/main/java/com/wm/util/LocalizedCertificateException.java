package com.wm.util;

import java.security.cert.CertificateException;
import java.util.Locale;

/**
 * A CertificateException whose message can be localized through a LocalizedExceptionInfo.
 */
public class LocalizedCertificateException extends CertificateException implements SpecifiedLocale {

	/**
	 * Holds the information needed to build the message; it is stored at construction time
	 * and used when the message is formatted.
	 */
	LocalizedExceptionInfo info;

	/**
	 * Returns the message formatted for the default locale.
	 */
	public String getLocalizedMessage() {
		// Without info, the plain message from the superclass is used.
		if (info == null)
			return super.getLocalizedMessage();
		else
			return info.format();
	}

	/**
	 * Returns the message formatted for the given locale.
	 */
	public String getLocalizedMessage(Locale locale) {
		// Without info, the locale is ignored.
		if (info == null)
			return super.getLocalizedMessage();
		else
			return info.format(locale);
	}

	/**
	 * Returns the message formatted with the null locale.
	 */
	public String getMessage() {
		// getMessage formats with NULL_LOCALE, so it may differ from getLocalizedMessage.
		if (info == null)
			return super.getMessage();
		else
			return info.format(SpecifiedLocale.NULL_LOCALE);
	}

	/** See CertificateException */
	public LocalizedCertificateException(String s) {
		super(s);
	}

	/** See CertificateException */
	public LocalizedCertificateException() {
	}

	/** See LocalizedExceptionInfo */
	public LocalizedCertificateException(String bundleBaseName, String bundleKey, Object[] substitutions, ClassLoader theBundleClassLoader) {
		// These constructors pass no detail string to the superclass, so the message comes only
		// from info.
		info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
	}

	/** See LocalizedExceptionInfo */
	public LocalizedCertificateException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader) {
		info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
	}

	/** See LocalizedExceptionInfo */
	public LocalizedCertificateException(String bundleBaseName, String bundleKey, String substitution, ClassLoader theBundleClassLoader) {
		info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader);
	}

	/** See LocalizedExceptionInfo */
	public LocalizedCertificateException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions) {
		info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}

	/** See LocalizedExceptionInfo */
	public LocalizedCertificateException(Class bundleClass, String bundleKey, String sourceID) {
		info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
	}

	/** See LocalizedExceptionInfo */
	public LocalizedCertificateException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);
	}
}
