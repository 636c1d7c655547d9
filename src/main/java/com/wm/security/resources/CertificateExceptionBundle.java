/*
 * Supplies the English texts of four certificate chain messages for the facility
 * JournalLogger.FAC_CERTIFICATE. They are keyed by the numbers 9101 to 9104 written as strings.
 */
package com.wm.security.resources;

import com.wm.util.B2BListResourceBundle;
import com.wm.util.JournalLogger;

/**
 * Messages of checking certificate chains, facility 9, keys 9101 to 9104.
 */
public class CertificateExceptionBundle extends B2BListResourceBundle {

	public static final String CERT_CHAIN_BROKEN = String.valueOf(9101);
	public static final String CERT_ERROR_IN_CHAIN = String.valueOf(9102);
	public static final String CERT_EXPIRED = String.valueOf(9103);
	public static final String CERT_UNSUPPORTED_CRITICAL_EXT = String.valueOf(9104);

	public int getFacility() {
		return JournalLogger.FAC_CERTIFICATE;
	}

	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * Each row pairs a key constant with its text. The expired message carries a {0} placeholder
	 * for one argument.
	 */
	static final Object[][] contents = {
		{CERT_CHAIN_BROKEN,             "Certificate chain is broken: a certificate was not issued by the next one"},
		{CERT_ERROR_IN_CHAIN,           "Error in certificate chain"},
		{CERT_EXPIRED,                  "Certificate has expired: {0}"},
		{CERT_UNSUPPORTED_CRITICAL_EXT, "Certificate has an unsupported critical extension"},
	};
}
