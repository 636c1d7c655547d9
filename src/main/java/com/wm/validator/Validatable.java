package com.wm.validator;

/**
 * Something that holds a value to be checked by a Validator, such as an input field.
 */
public interface Validatable {

	/** @return the value to validate */
	public Object getValueToValidate();
}
