package com.wm.validator;

/**
 * Checks an input value against a type (see ValidatorFactory's type codes) and converts it
 * to the type's Java value.
 */
public interface Validator {

	/** Validates a value, usually the String a user typed. */
	public ValidationResults validate(Object aValue);

	/** @return true for the number types */
	public boolean isNumeric();
}
