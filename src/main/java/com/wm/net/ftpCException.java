package com.wm.net;

import com.wm.util.LocalizedIOException;

/**
 * A refused or failed FTP command or connection; the message comes from FtpExceptionBundle.
 */
public class ftpCException extends LocalizedIOException {

	public ftpCException(Class bundleClass, String bundleKey, String sourceID) {
		super(bundleClass, bundleKey, sourceID);
	}

	/**
	 * The substitution fills the message's {0}.
	 */
	public ftpCException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	/**
	 * Several substitutions fill {0}, {1} and so on of the message, in order.
	 */
	public ftpCException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions) {
		super(bundleClass, bundleKey, sourceID, substitutions);
	}
}
