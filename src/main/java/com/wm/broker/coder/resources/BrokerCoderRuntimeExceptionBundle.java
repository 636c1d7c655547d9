/*
 * Same layout for the runtime exception: five constants, each the key of one row of contents under
 * facility 76. The patterns take substitutions such as the document type of the mismatch message.
 */
package com.wm.broker.coder.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of BrokerCoderRuntimeException.
 */
public class BrokerCoderRuntimeExceptionBundle extends B2BListResourceBundle {
	public static final String NULL_ARGUMENTS = String.valueOf(7651);
	public static final String NULL_ARGUMENTS2 = String.valueOf(7652);
	public static final String MISSING_EVENT_TYPE_NAME = String.valueOf(7653);
	/**
	 * This key differs from the checked bundle's version key, although both rows carry the same
	 * text, so each exception class must use its own bundle's constant.
	 */
	public static final String UNSUPPORTED_VERSION = String.valueOf(7654);
	public static final String INVALID_DOCUMENT = String.valueOf(7655);

	public int getFacility() {
		return 76;
	}

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
			{ "7651", "Both the document and its document type are needed to encode a broker event" },
			{ "7652", "Both the bytes and the document type are needed to decode a broker event" },
			{ "7653", "The document type has no broker event type name" },
			{ "7654", "Wire format version {0} is not supported; the latest supported version is {1}" },
			{ "7655", "The broker event does not match the document type {0}" } };
}
