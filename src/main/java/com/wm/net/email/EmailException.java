package com.wm.net.email;

import com.wm.util.LocalizedException;

/**
 * A message that can't be sent as given: a bad header, address, charset or body part.
 */
public class EmailException extends LocalizedException {

	/**
	 * For messages with no placeholder, such as SMTP_NO_FILE_CONTENT.
	 */
	public EmailException(Class bundleClass, String bundleKey, String sourceID) {
		super(bundleClass, bundleKey, sourceID);
	}

	/**
	 * The substitution is the text for the message's {0}, such as the bad header.
	 */
	public EmailException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		super(bundleClass, bundleKey, sourceID, substitution);
	}
}
