/*
 * Message texts for SoapCoderRuntimeException, keyed by the numbers 7621 to 7625 of facility 76;
 * {0} takes the first substitution given with the exception.
 */
package com.wm.soap.coder.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of SoapCoderRuntimeException.
 */
public class SoapCoderRuntimeExceptionBundle extends B2BListResourceBundle {
	public static final String RUNTIME_EXCEPTION = String.valueOf(7621);
	public static final String INVALID_ARRAY_TYPE = String.valueOf(7622);
	public static final String NUMBER_FORMAT_EXCEPTION = String.valueOf(7623);
	public static final String CREATE_ARRAY = String.valueOf(7624);
	public static final String INVALID_DATE_PATTERN = String.valueOf(7625);

	public int getFacility() {
		return 76;
	}

	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Keys here must equal the String.valueOf constants above; for example INVALID_DATE_PATTERN is
	 * "7625", whose text shows the rejected date in {0}.
	 */
	static final Object[][] contents = {
			{ "7621", "Unable to resolve the qualified name {0}" },
			{ "7622", "Invalid SOAP-ENC:arrayType value {0}" },
			{ "7623", "Invalid number {0} in an array position" },
			{ "7624", "Unable to create an array for arrayType {0}" },
			{ "7625", "Invalid date {0}; expected the pattern CCYY-MM-DD" } };
}
