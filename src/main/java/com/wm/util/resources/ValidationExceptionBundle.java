/*
 * Supplies message texts for validation errors, keyed by the ERROR_ string constants, together
 * with the component code "S" and the facility 148 that this bundle reports. Callers look up a
 * text by constant and fill its numbered placeholders by position. ValidationExceptionBundle_en
 * overrides nothing, so it serves this same table.
 */
package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Bundle containing constants or identifiers for the validation error messages.
 */
public class ValidationExceptionBundle extends B2BListResourceBundle {
	
	/**
	 * Product component code for these messages
	 */
	@Override
	public String getProdComponent() {
		// The same fixed letter is returned on every call, whatever the locale.
		return "S";
	}
	
	/**
	 * The message keys
	 */
	public final static String ERROR_PARAM_NULL ="9001";
	/**
	 * Keys run as consecutive strings from 9001 to 9017. A new message needs both a fresh constant
	 * here and a matching row in contents, because a key with no row fails lookup.
	 */
	public final static String ERROR_PARAM_EMPTY ="9002";
	public final static String ERROR_CONTAINS_INVALID_CHARS ="9003";
	public final static String ERROR_INVALID_LENGTH ="9004";
	public final static String ERROR_NOT_IN_RANGE ="9005";
	public final static String ERROR_INVALID_NUMBER ="9006";
	public final static String ERROR_INVALID_PARAM_TYPE ="9007";
	public final static String ERROR_NOT_AN_INTEGER ="9008";
	public final static String ERROR_NOT_AN_EMAIL ="9009";
	public final static String ERROR_NOT_A_SHORT ="9010";
	public final static String ERROR_NOT_A_BOOLEAN ="9011";
	public final static String ERROR_NOT_A_DOUBLE ="9012";
	public final static String ERROR_NOT_A_FLOAT ="9013";
	public final static String ERROR_NOT_A_CHAR ="9014";
	public final static String ERROR_NOT_A_BYTE ="9015";
	public final static String ERROR_NOT_A_LONG ="9016";
	public final static String ERROR_PARAM_INVALID_VALID_VALUE ="9017";
	
	/**
	 * Placeholders are filled by position. ERROR_NOT_IN_RANGE takes a name, a low bound and a high
	 * bound, so "port", "1" and "65535" read "The value specified for "port" must be an integer
	 * between 1 and 65535." In ERROR_PARAM_INVALID_VALID_VALUE, argument 1, the rejected value, is
	 * printed before argument 0, the parameter name. Callers therefore still pass the name first.
	 */
	static final Object[][] contents = {
		 { ERROR_PARAM_NULL , "{0} cannot be null."},
		 { ERROR_PARAM_EMPTY,  "{0} cannot be empty."},
		 { ERROR_CONTAINS_INVALID_CHARS, "{0} cannot contain any of these characters: {1}" },
		 { ERROR_INVALID_LENGTH , "{0} cannot exceed {1} characters."} ,
		 { ERROR_NOT_IN_RANGE, "The value specified for \"{0}\" must be an integer between {1} and {2}."},
		 { ERROR_INVALID_NUMBER ,  "A number must be provided for {0}."},
		 { ERROR_INVALID_PARAM_TYPE, "Parameter [{0}] is not of type: [{1}]"} ,
		 { ERROR_NOT_AN_INTEGER, "A valid integer value must be specified for \"{0}\"."},
		 { ERROR_NOT_AN_EMAIL, "The value \"{0}\" is not a valid email id."},
		 { ERROR_NOT_A_SHORT, "A valid short value must be specified for \"{0}\"."},
		 { ERROR_NOT_A_BOOLEAN, "A valid boolean value must be specified for \"{0}\"."},
		 { ERROR_NOT_A_DOUBLE, "A valid double value must be specified for \"{0}\"."},
		 { ERROR_NOT_A_FLOAT, "A valid float value must be specified for \"{0}\"."},
		 { ERROR_NOT_A_CHAR, "A valid character value must be specified for \"{0}\"."},
		 { ERROR_NOT_A_BYTE, "A valid byte value must be specified for \"{0}\"."},
		 { ERROR_NOT_A_LONG, "A valid long value must be specified for \"{0}\"."},
		 { ERROR_PARAM_INVALID_VALID_VALUE, "{1} is not a valid value for {0}. Allowed values are {2}" }
	};		

	/**
	 * Retrieve the facility code with which these messages are associated
	 * @return the facility code with which these messages are associated
	*/
	@Override
	public int getFacility() {
		// UtilExceptionBundle uses the same key strings 9001 onward under facility 77, so a key
		// alone does not tell the two bundles' messages apart; the facility does.
		return 148;
	}
	
	/**
	 * Overrides getContents() in ListResourceBundle.
	 * Returns an array of message names, and the messages themselves.
	*/
	@Override
	public Object[][] getContents() {
		// Returns the static table itself, not a copy.
		return contents;
	}
}
