package com.wm.validator;

import java.util.Locale;

/**
 * Checks an input value against a type (see ValidatorFactory's type codes) and converts it
 * to the type's Java value.
 */
public interface Validator {

	/** Validates the value that the Validatable holds. */
	public ValidationResults validate(Validatable aValidatable);

	/** Validates a value, usually the String a user typed. */
	public ValidationResults validate(Object aValue);

	/** @return true for the number types */
	public boolean isNumeric();

	public void setLocale(Locale aLocale);

	public Locale getLocale();
}
