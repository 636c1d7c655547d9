package com.wm.util;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.resources.ValidationExceptionBundle;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides utility method for parameter validations.
 * 
 * 
 */
public class ValidationsUtil {

	/**
	 * <br>
	 * Validate that the given String contains only those characters included in
	 * the <code>charSet</code>
	 * 
	 * <br>
	 * <br>
	 * <b>Example :<b><br>
	 * <br>
	 * <code>ValidationsUtil.validateForSpecialChars("param", "someString", "[^A-Za-z]","a,b,c,d...z,A,B,C,D...Z");</code>
	 * 
	 * <br>
	 * This indicates someString should include only "[a-z],[A-Z]". Else It will
	 * throw a <code>ValidationException</code>.
	 * 
	 * </br>
	 * 
	 * @param paramKey
	 * @param value
	 * @param regularExp
	 * @param charSet
	 * @return
	 * @throws ValidationException
	 */
	public static String validateForSpecialChars(String paramKey,
			String value, String regularExp, String charSet)
			throws ValidationException {
		// Removes at most one match of the pattern, so the pattern must match a disallowed
		// character. If even one is found the strings differ and the call fails. Example:
		// "[^A-Za-z]" on "ab1" gives "ab", which differs, so it throws. A null value or regularExp
		// throws NullPointerException, not ValidationException.
		String result = value.replaceFirst(regularExp, "");
		if (!value.equals(result)) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_CONTAINS_INVALID_CHARS, "",
					paramKey, charSet);
		}
		// Reached only when nothing was removed, so this is always the unchanged input.
		return result;
	}

	/**
	 * Validates that the length of a String parameter does not exceed a certain
	 * value.
	 * 
	 * @param paramKey
	 * @param value
	 * @param maxLen
	 * @return
	 * @throws ValidationException
	 */
	public static String validateForLength(String paramKey,
			String value, int maxLen) throws ValidationException {

		// A null value throws NullPointerException here. A value exactly maxLen long passes,
		// because only a length strictly greater fails.
		int length = value.length();
		if (length > maxLen) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_LENGTH, "",
					paramKey, maxLen);
		}
		return value;
	}

	public static String validateForNullAndEmpty(String paramKey,
			String value) throws ValidationException {
		// The null check has to come first, because validateForEmpty calls length() and would
		// otherwise fail with a NullPointerException.
		validateForNull(paramKey, value);
		validateForEmpty(paramKey, value);
		return value;
	}

	public static String validateForNull(String paramKey,
			String value) throws ValidationException {
		if (value == null) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramKey);
		}
		return value;
	}

	public static String validateForEmpty(String paramKey,
			String value) throws ValidationException {
		// Only the zero-length string counts as empty here; "  " passes, unlike isNullOREmpty. A
		// null value throws NullPointerException.
		if (value.length() == 0) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_EMPTY, "", paramKey);
		}
		return value;
	}

	/**
	 * Gets In integer from a String.
	 * 
	 * @param paramName
	 * @param strValue
	 * @return int
	 * @throws ValidationException
	 */
	public static int getInteger(String paramName, String strValue)
			throws ValidationException {
		try {
			// The value is trimmed before parsing, so " 42 " gives 42. Null, non-numeric text and
			// values outside the int range all end in ERROR_NOT_AN_INTEGER, since every exception
			// is caught.
			return Integer.parseInt(strValue.trim());
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "",
					new Object[] { paramName });
		}
	}

	/**
	 * Converts an integer String to integer value. If the passed String object
	 * is null or empty it returns the default value.
	 * 
	 * @param paramName
	 * @param strValue
	 * @param defaultValue
	 * @return int
	 * @throws ValidationException
	 */
	public static int getInteger(String paramName, String strValue,
			int defaultValue) throws ValidationException {

		// A blank value such as "  " also returns the default, because isNullOREmpty trims.
		if (isNullOREmpty(strValue)) {
			return defaultValue;
		}

		try {
			// Unlike the two-argument overload, this one does not trim, so " 42" fails. Overflow
			// such as "2147483648" also ends in ERROR_NOT_AN_INTEGER.
			return Integer.parseInt(strValue);
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "",
					new Object[] { paramName });
		}
	}

	/**
	 * Gets integer value from a IData object.
	 * 
	 * @param map
	 * @param paramName
	 * @return int
	 * @throws ValidationException
	 *             if param value cannot be parsed into an integer
	 */
	public static int getInteger(IDataMap map, String paramName)
			throws ValidationException {
		Object o = map.get(paramName);
		validateObjectForNull(paramName, o);
		// Only Integer passes through as it is. A Long or Short value falls to the type error
		// below, even when its value would fit.
		if (o instanceof Integer)
			return (Integer) o;
		if (o instanceof String) {
			String strValue = (String) o;
			// A whitespace-only string passes this check but then fails to parse, since "
			// ".trim() is empty.
			validateForEmpty(paramName, strValue);
			return getInteger(paramName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramName, Integer.class.getSimpleName());
		}
	}

	/**
	 * Gets a integer value from a IData object.
	 * 
	 * @param map
	 * @param paramName
	 * @param defaultValue
	 * @return the value associated with the specified key, or the default
	 *         value if the value is null or empty.
	 * @throws ValidationException
	 *             if parameter value is invalid
	 * 
	 */
	public static int getInteger(IDataMap map, String paramName,
			int defaultValue) throws ValidationException {
		Object objVal = map.get(paramName);
		// A missing key and a null value both return the default.
		if (isNull(objVal)) {
			return defaultValue;
		} else if (objVal instanceof Integer) {
			return (Integer) objVal;
		} else if (objVal instanceof String) {
			String strValue = (String) objVal;
			// Blank or whitespace-only text returns the default here rather than failing, unlike
			// the overload without a default.
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getInteger(paramName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramName, Integer.class.getSimpleName());
		}
	}

	/**
	 * Gets an integer value from a IData object validates that it is within
	 * range.
	 * 
	 * @param map
	 * @param paramName
	 * @param start
	 *            Range start
	 * @param end
	 *            Range end
	 * @return int
	 * @throws ValidationException
	 *             if parameter value is null, cannot be parsed to an integer or
	 *             is not within range
	 */
	public static int getIntegerInRange(IDataMap map, String paramName,
			int start, int end) throws ValidationException {
		// Null, empty and non-integer values fail before the range is checked.
		int value = getInteger(map, paramName);
		return getIntegerInRange(paramName, value, start, end);
	}

	/**
	 * Gets an integer value from a IData object validates that it is within
	 * range.
	 * 
	 * @param map
	 * @param paramName
	 * @param start
	 *            Range start
	 * @param end
	 *            Range end
	 * @param defaultValue
	 * @return int
	 * @throws ValidationException
	 *             if parameter value cannot be parsed to an integer or is not
	 *             within range
	 */
	public static int getIntegerInRange(IDataMap map, String paramName,
			int start, int end, int defaultValue) throws ValidationException {
		// The default is also range-checked, so a default outside [start, end] throws whenever the
		// key is absent.
		int value = getInteger(map, paramName, defaultValue);
		return getIntegerInRange(paramName, value, start, end);
	}

	/**
	 * Validates that a parameter is within range.
	 * 
	 * @param paramName
	 * @param value
	 * @param minVal
	 * @param maxVal
	 * @return value
	 * @throws ValidationException
	 */
	private static int getIntegerInRange(String paramName, int value,
			int minVal, int maxVal) throws ValidationException {
		// Both bounds are inclusive: with 1..10, both 1 and 10 pass and 11 fails. If minVal >
		// maxVal, every value fails.
		if (minVal <= value && value <= maxVal)
			return value;
		else
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_IN_RANGE, "",
					paramName, minVal, maxVal);
	}

	/**
	 * Returns true if the value is null or contains only whitespace.
	 * 
	 * @param value
	 * @return boolean
	 */
	public static boolean isNullOREmpty(String value) {
		// Whitespace-only text counts as empty, so "  " returns true.
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Gets a string parameter from IData.
	 * 
	 * @param map
	 * @param paramName
	 * @return a non null/empty string
	 * @throws ValidationException
	 *             if parameter is null or empty
	 */
	public static String getString(IDataMap map, String paramName)
			throws ValidationException {
		// The key itself is used as the name shown in messages.
		return getString(map, paramName, paramName);
	}

	/**
	 * Gets a string parameter from IData.
	 * 
	 * @param map
	 * @param paramName
	 * @param paramDisplayName
	 *            If specified this name is used as a variable to inject into
	 *            Resource bundle parameterized strings, while the actual
	 *            parameter can have a different name.
	 * @return a non null/empty string
	 * @throws ValidationException
	 *             if parameter is null or empty
	 * 
	 * 
	 */
	public static String getString(IDataMap map, String paramName,
			String paramDisplayName) throws ValidationException {
		// Null and non-String values fail inside getObject. The empty check below comes after it
		// and also rejects whitespace-only text.
		String result = (String) getObject(map, paramName, paramDisplayName,
				String.class);
		// The untrimmed value is returned, so " a " comes back with its spaces.
		if (isNullOREmpty(result)) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_EMPTY, "",
					paramDisplayName);
		}
		return result;
	}

	/**
	 * Gets a string parameter from IData.
	 * 
	 * @param map
	 * @param paramName
	 * @param paramDisplayName
	 *            If specified this name is used as a variable to inject into
	 *            Resource bundle parameterized strings, while the actual
	 *            parameter can have a different name.
	 * @param defaultValue
	 * @return a non null/empty string, else the default if the parameter is
	 *         null or empty
	 * @throws ValidationException
	 * 
	 */
	public static String getString(IDataMap map, String paramName,
			String paramDisplayName, String defaultValue) throws ValidationException {
		// paramDisplayName is not read after this point, so it has no effect on what this method
		// returns.
		paramDisplayName = paramDisplayName != null ? paramDisplayName : paramName;
		// No type check is done here; whatever getAsString returns is used. Blank text gives the
		// default.
		String strValue = map.getAsString(paramName);
		if (isNullOREmpty(strValue)) {
			return defaultValue;
		}
		return strValue;
	}
	
	public static IData getIData(IDataMap map, String paramName,
			String paramDisplayName, IData defaultValue) throws ValidationException {
		// paramDisplayName is not read afterwards.
		paramDisplayName = paramDisplayName != null ? paramDisplayName : paramName;
		IData value = map.getAsIData(paramName);
		if (isNull(value)) {
			return defaultValue;
		}
		return value;
	}
	
	private static boolean isNull(Object value) {
		if (value == null)
			return true;
		return false;
	}

	/**
	 * Whitespace-only strings count as empty, the same rule as isNullOREmpty.
	 */
	private static boolean isEmpty(String value) {
		if (isNull(value))
			return true;
		if (value.trim().length() == 0)
			return true;
		return false;
	}

	/**
	 * The passed in exception/throwable is checked to be an ValidationException
	 * type exception. If not, it is wrapped into a new ValidationException.
	 * 
	 * @param th
	 * @throws ValidationException
	 * 
	 */
	public static void throwAsValidationException(Throwable th)
			throws ValidationException {
		// An existing ValidationException is rethrown unchanged so it is not wrapped twice. This
		// method always throws.
		if (th instanceof ValidationException)
			throw (ValidationException) th;

		// Any other Throwable, including Errors, is wrapped.
		throw new ValidationException(th);
	}

	/**
	 * Gets an object parameter from IData.
	 * 
	 * @param map
	 * @param paramName
	 * @param clazz
	 * @return a non null object
	 * @throws ValidationException
	 *             if parameter is null or empty
	 * 
	 * 
	 */
	public static Object getObject(IDataMap map, String paramName,
			Class clazz) throws ValidationException {
		String paramDisplayName = paramName;
		return getObject(map, paramName, paramDisplayName, clazz);
	}

	/**
	 * Gets an object parameter from IData.
	 * 
	 * @param map
	 * @param paramName
	 * @param paramDisplayName
	 *            If specified this name is used as a variable to inject into
	 *            Resource bundle parameterized strings, while the actual
	 *            parameter can have a different name.
	 * @param clazz
	 * @return a non null object
	 * @throws ValidationException
	 *             if parameter is null or empty
	 * 
	 * 
	 */
	public static Object getObject(IDataMap map, String paramName,
			String paramDisplayName, Class clazz) throws ValidationException {
		// A missing key and an explicit null value are treated the same way.
		Object obj = map.get(paramName);
		if (obj == null) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_NULL, "",
					paramDisplayName);
		}
		// The type check uses isInstance, so subclasses and implementing types are accepted.
		if (!clazz.isInstance(obj)) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, clazz.getSimpleName());
		}
		// The cast to Object[] fails with ClassCastException when clazz is a primitive array type
		// such as int[].
		if (clazz.isArray()) {
			Object[] objArray = (Object[]) obj;
			if (objArray.length == 0) {
				// This message uses paramName, not paramDisplayName, unlike the other errors in
				// this method.
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_PARAM_EMPTY, "",
						paramName);
			}
		}

		return obj;
	}

	/**
	 * Gets an object parameter from IData.
	 * 
	 * @param map
	 * @param paramName
	 * @param paramDisplayName
	 *            If specified this name is used as a variable to inject into
	 *            Resource bundle parameterized strings, while the actual
	 *            parameter can have a different name.
	 * @param clazz
	 * @param defaultValue
	 * 
	 * @return the parameter value, or the default value if it is null or an
	 *         empty array
	 * @throws ValidationException
	 *             if type does not match the specified class.
	 * 
	 * 
	 */
	public static Object getObject(IDataMap map, String paramName,
			String paramDisplayName, Class clazz, Object defaultValue)
			throws ValidationException {
		Object obj = map.get(paramName);
		if (obj == null) {
			return defaultValue;
		}
		// A value of the wrong type throws even though a default exists; only null and an empty
		// array fall back.
		if (!clazz.isInstance(obj)) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, clazz.getSimpleName());
		}
		// The same primitive-array limit applies to this cast.
		if (clazz.isArray()) {
			Object[] objArray = (Object[]) obj;
			if (objArray.length == 0) {
				return defaultValue;
			}
		}

		return obj;
	}

	/**
	 * Gets an object parameter from IData.
	 * 
	 * @param map
	 * @param paramName
	 * @param clazz
	 * 
	 * @return the parameter value, or the default value if it is null
	 * @throws ValidationException
	 *             if type does not match the specified class.
	 * 
	 * 
	 */
	public static Object getObject(IDataMap map, String paramName,
			Class clazz, Object defaultValue) throws ValidationException {
		Object obj = map.get(paramName);
		if (obj == null) {
			return defaultValue;
		}
		// Empty arrays are returned as they are here; only null gives the default.
		if (!clazz.isInstance(obj)) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramName, clazz.getSimpleName());
		}
		return obj;
	}

	public static Object getObject(IDataMap map, String paramName)
			throws ValidationException {
		// No type check is done; any non-null value is returned.
		Object obj = map.get(paramName);
		if (obj == null) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramName);
		}

		return obj;
	}

	public static Object getObject(IDataMap map, String paramName,
			String paramDisplayName) throws ValidationException {
		Object obj = map.get(paramName);
		if (obj == null) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_NULL, "",
					paramDisplayName);
		}

		return obj;
	}

	public static boolean validateEmail(String paramName, String value)
			throws ValidationException {
		validateForNullAndEmpty(paramName, value);
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(value);

		if (!matcher.matches()) {
			// The message arguments put value before paramName, in the reverse of the usual order.
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_AN_EMAIL, "", value,
					paramName);
		}
		return true;
	}

	/**
	 * Validates that a String parameter exists in a given list of valid values.
	 * 
	 * @param paramName
	 * @param paramDisplayName
	 * @param value
	 * @param validValues
	 * @throws ValidationException
	 */
	public static void validateStringExistsInList(String paramName,
			String paramDisplayName, String value, String[] validValues)
			throws ValidationException {

		// Null or blank values always fail, even if validValues contains "" or null. The
		// comparison is exact and case-sensitive.
		if (!isNullOREmpty(value)) {
			for (String validValue : validValues) {
				if (value.equals(validValue)) {
					return;
				}
			}
		}
		// The display name is only worked out on the failure path.
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		// A null validValues throws NullPointerException in the loop above, or here in
		// Arrays.asList if value is blank.
		throw new ValidationException(ValidationExceptionBundle.class,
				ValidationExceptionBundle.ERROR_PARAM_INVALID_VALID_VALUE, "",
				paramDisplayName, value, Arrays.asList(validValues).toString());
	}

	public static void validateObjectForNull(String paramName, Object value)
			throws ValidationException {
		if (value == null)
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramName);
	}

	/**
	 * Gets Integer value from a pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @return int
	 * @throws ValidationException
	 *             if param value cannot be parsed into an integer
	 * 
	 * 
	 */
	public static int getInteger(IDataMap map, String paramName,
			String paramDisplayName) throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object o = map.get(paramName);
		// The null error uses paramName, while later errors in this method use the display name.
		validateObjectForNull(paramName, o);
		if (o instanceof Integer)
			return (Integer) o;
		if (o instanceof String) {
			String strValue = (String) o;
			// Whitespace-only text passes this check and then fails to parse, because the
			// two-argument getInteger trims.
			validateForEmpty(paramDisplayName, strValue);
			return getInteger(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Integer.class.getSimpleName());
		}
	}

	/**
	 * Gets an Integer value from pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @param paramDisplayName
	 * @param defaultValue
	 * @return the value associated with the specified key, or the default
	 *         value if the value is null or empty.
	 * @throws ValidationException
	 *             if parameter value is invalid
	 * 
	 * 
	 */
	public static int getInteger(IDataMap map, String paramName,
			String paramDisplayName, int defaultValue)
			throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object objVal = map.get(paramName);
		if (isNull(objVal)) {
			return defaultValue;
		} else if (objVal instanceof Integer) {
			return (Integer) objVal;
		} else if (objVal instanceof String) {
			String strValue = (String) objVal;
			// Whitespace-only text returns the default.
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			// This path trims, so " 7 " gives 7.
			return getInteger(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Integer.class.getSimpleName());
		}
	}

	/**
	 * Gets Short value from a pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @return short
	 * @throws ValidationException
	 *             if param value cannot be parsed into a short
	 * 
	 * 
	 */
	public static short getShort(IDataMap map, String paramName,
			String paramDisplayName) throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object o = map.get(paramName);
		validateObjectForNull(paramDisplayName, o);
		// Only a Short value is accepted directly; an Integer value is a type error.
		if (o instanceof Short)
			return (Short) o;
		if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			// No trimming is done here, so " 7" fails with ERROR_NOT_A_SHORT.
			return getShort(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Short.class.getSimpleName());
		}
	}

	/**
	 * Gets an Short value from pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @param paramDisplayName
	 * @param defaultValue
	 * @return the value associated with the specified key, or the default
	 *         value if the value is null or empty.
	 * @throws ValidationException
	 *             if parameter value is invalid
	 * 
	 * 
	 */
	public static short getShort(IDataMap map, String paramName,
			String paramDisplayName, short defaultValue)
			throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object objVal = map.get(paramName);
		if (isNull(objVal)) {
			return defaultValue;
		} else if (objVal instanceof Short) {
			return (Short) objVal;
		} else if (objVal instanceof String) {
			String strValue = (String) objVal;
			// Whitespace-only text returns the default.
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getShort(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Short.class.getSimpleName());
		}
	}

	/**
	 * Gets Short. If this fails with an exception, it is wrapped and thrown as
	 * a new ValidationException.
	 * 
	 * @param paramName
	 * @param value
	 * @return Short value
	 * @throws ValidationException
	 *             if param value cannot be parsed into an short
	 * 
	 * 
	 */
	public static short getShort(String paramName, String value)
			throws ValidationException {
		try {
			// Text outside -32768..32767, text with spaces, and null all end in ERROR_NOT_A_SHORT.
			return Short.parseShort(value);
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_A_SHORT, "",
					new Object[] { paramName });
		}
	}

	/**
	 * Gets Boolean value from a pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @return boolean
	 * @throws ValidationException
	 *             if param value cannot be parsed into a boolean
	 * 
	 * 
	 */
	public static boolean getBoolean(IDataMap map, String paramName,
			String paramDisplayName) throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object o = map.get(paramName);
		validateObjectForNull(paramDisplayName, o);
		// Only Boolean or String values are accepted.
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			// Only "true" or "false" in any letter case is accepted, so "yes" and "1" both
			// give an error.
			return getBoolean(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Boolean.class.getSimpleName());
		}
	}

	/**
	 * Gets an Boolean value from pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @param paramDisplayName
	 * @param defaultValue
	 * @return the value associated with the specified key, or the default
	 *         value if the value is null or empty.
	 * @throws ValidationException
	 *             if parameter value is invalid
	 * 
	 * 
	 */
	public static boolean getBoolean(IDataMap map, String paramName,
			String paramDisplayName, boolean defaultValue)
			throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object objVal = map.get(paramName);
		if (isNull(objVal)) {
			return defaultValue;
		} else if (objVal instanceof Boolean) {
			return (Boolean) objVal;
		} else if (objVal instanceof String) {
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			// Non-blank text that is not "true" or "false" gives an error, not the default.
			return getBoolean(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Boolean.class.getSimpleName());
		}
	}

	/**
	 * Gets Boolean. If this fails with an exception, it is wrapped and thrown as
	 * a new ValidationException.
	 * 
	 * @param paramName
	 * @param value
	 * @return Boolean value
	 * @throws ValidationException
	 *             if param value cannot be parsed into an boolean
	 * 
	 * 
	 */
	public static boolean getBoolean(String paramName, String value)
			throws ValidationException {
		try {
			// Text other than "true" or "false" in any letter case is rejected. A null value
			// gives false.
			if (value != null && !"true".equalsIgnoreCase(value)
					&& !"false".equalsIgnoreCase(value)) {
				throw new IllegalArgumentException();
			}
			return Boolean.parseBoolean(value);
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_A_BOOLEAN, "",
					new Object[] { paramName });
		}
	}

	/**
	 * Gets Double value from a pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @return double
	 * @throws ValidationException
	 *             if param value cannot be parsed into a double
	 * 
	 * 
	 */
	public static double getDouble(IDataMap map, String paramName,
			String paramDisplayName) throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object o = map.get(paramName);
		validateObjectForNull(paramDisplayName, o);
		// Only a Double value is accepted directly; Float or Integer values are type errors.
		if (o instanceof Double)
			return (Double) o;
		if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			return getDouble(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Double.class.getSimpleName());
		}
	}

	/**
	 * Gets an Double value from pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @param paramDisplayName
	 * @param defaultValue
	 * @return the value associated with the specified key, or the default
	 *         value if the value is null or empty.
	 * @throws ValidationException
	 *             if parameter value is invalid
	 * 
	 */
	public static double getDouble(IDataMap map, String paramName,
			String paramDisplayName, double defaultValue)
			throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object objVal = map.get(paramName);
		if (isNull(objVal)) {
			return defaultValue;
		} else if (objVal instanceof Double) {
			return (Double) objVal;
		} else if (objVal instanceof String) {
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getDouble(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Double.class.getSimpleName());
		}
	}

	/**
	 * Gets Double. If this fails with an exception, it is wrapped and thrown as
	 * a new ValidationException.
	 * 
	 * @param paramName
	 * @param value
	 * @return Double value
	 * @throws ValidationException
	 *             if param value cannot be parsed into an Double
	 * 
	 * 
	 */
	public static double getDouble(String paramName, String value)
			throws ValidationException {
		try {
			// parseDouble trims surrounding whitespace and accepts forms such as "1e3" and "1d".
			// Values too large overflow to Infinity, for example "1e400".
			Double num = Double.parseDouble(value);
			// Infinity and NaN, whether parsed from "NaN" or "Infinity" or reached by overflow,
			// are rejected. The exception thrown here is caught below and replaced by an equal
			// one.
			if (Double.isInfinite(num) || Double.isNaN(num)) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_DOUBLE, "",
						new Object[] { paramName });
			}
			return num;
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_A_DOUBLE, "",
					new Object[] { paramName });
		}
	}

	/**
	 * Gets Float value from a pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @return float
	 * @throws ValidationException
	 *             if param value cannot be parsed into a float
	 * 
	 */
	public static float getFloat(IDataMap map, String paramName,
			String paramDisplayName) throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object o = map.get(paramName);
		validateObjectForNull(paramDisplayName, o);
		if (o instanceof Float)
			return (Float) o;
		if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			return getFloat(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Float.class.getSimpleName());
		}
	}

	/**
	 * Gets a Float value from pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @param paramDisplayName
	 * @param defaultValue
	 * @return the value associated with the specified key, or the default
	 *         value if the value is null or empty.
	 * @throws ValidationException
	 *             if parameter value is invalid
	 * 
	 */
	public static float getFloat(IDataMap map, String paramName,
			String paramDisplayName, float defaultValue)
			throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object objVal = map.get(paramName);
		if (isNull(objVal)) {
			return defaultValue;
		} else if (objVal instanceof Float) {
			return (Float) objVal;
		} else if (objVal instanceof String) {
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getFloat(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Float.class.getSimpleName());
		}
	}

	/**
	 * Gets Float. If this fails with an exception, it is wrapped and thrown as
	 * a new ValidationException.
	 * 
	 * @param paramName
	 * @param value
	 * @return Float value
	 * @throws ValidationException
	 *             if param value cannot be parsed into an Float
	 * 
	 */
	public static float getFloat(String paramName, String value)
			throws ValidationException {
		try {
			// parseFloat overflows to Infinity for values past the float range, for example
			// "1e39", which is then rejected. Very small values round to 0 without any error.
			Float num = Float.parseFloat(value);
			// The exception thrown here is caught below and rethrown with the same key.
			if (Float.isInfinite(num) || Float.isNaN(num)) {
				throw new ValidationException(ValidationExceptionBundle.class,
						ValidationExceptionBundle.ERROR_NOT_A_FLOAT, "",
						new Object[] { paramName });
			}
			return num;

		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_A_FLOAT, "",
					new Object[] { paramName });
		}
	}

	/**
	 * Gets Character value from a pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @return char
	 * @throws ValidationException
	 *             if param value cannot be parsed into a character
	 * 
	 * 
	 */
	public static char getCharacter(IDataMap map, String paramName,
			String paramDisplayName) throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object o = map.get(paramName);
		validateObjectForNull(paramDisplayName, o);
		if (o instanceof Character)
			return (Character) o;
		if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			// Only a String of exactly one char passes; "ab" fails and no trimming is done, so "
			// a" fails too.
			return getCharacter(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Character.class.getSimpleName());
		}
	}

	/**
	 * Gets an Character value from pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @param paramDisplayName
	 * @param defaultValue
	 * @return the value associated with the specified key, or the default
	 *         value if the value is null or empty.
	 * @throws ValidationException
	 *             if parameter value is invalid
	 * 
	 */
	public static char getCharacter(IDataMap map, String paramName,
			String paramDisplayName, char defaultValue)
			throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object objVal = map.get(paramName);
		if (isNull(objVal)) {
			return defaultValue;
		} else if (objVal instanceof Character) {
			return (Character) objVal;
		} else if (objVal instanceof String) {
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				// Whitespace-only text returns the default, but " a" still fails as two chars.
				return defaultValue;
			}
			return getCharacter(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Character.class.getSimpleName());
		}
	}

	/**
	 * Gets Character. If the value is not a single character String, a
	 * ValidationException is thrown.
	 * 
	 * @param paramName
	 * @param value
	 * @return Character value
	 * @throws ValidationException
	 *             if param value cannot be parsed into an Character
	 * 
	 */
	public static char getCharacter(String paramName, Object value)
			throws ValidationException {
		// A non-String argument throws ClassCastException, not ValidationException.
		String strVal = (String) value;

		// This is the same as length == 1. It counts UTF-16 chars, so a character outside the BMP,
		// which takes two chars, fails.
		if (strVal != null && strVal.length() <= 1 && strVal.length() != 0)
			return strVal.charAt(0);

		throw new ValidationException(ValidationExceptionBundle.class,
				ValidationExceptionBundle.ERROR_NOT_A_CHAR, "", new Object[] { paramName });

	}

	/**
	 * Gets Long value from a pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @return long
	 * @throws ValidationException
	 *             if param value cannot be parsed into a long
	 * 
	 */
	public static long getLong(IDataMap map, String paramName,
			String paramDisplayName) throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object o = map.get(paramName);
		validateObjectForNull(paramDisplayName, o);
		// Only a Long value is accepted directly; an Integer value is a type error.
		if (o instanceof Long)
			return (Long) o;
		if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			return getLong(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Long.class.getSimpleName());
		}
	}

	/**
	 * Gets a Long value from pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @param paramDisplayName
	 * @param defaultValue
	 * @return the value associated with the specified key, or the default
	 *         value if the value is null or empty.
	 * @throws ValidationException
	 *             if parameter value is invalid
	 * 
	 */
	public static long getLong(IDataMap map, String paramName,
			String paramDisplayName, long defaultValue)
			throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object objVal = map.get(paramName);
		if (isNull(objVal)) {
			return defaultValue;
		} else if (objVal instanceof Long) {
			return (Long) objVal;
		} else if (objVal instanceof String) {
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getLong(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Long.class.getSimpleName());
		}
	}

	/**
	 * Gets Long value. If this fails with an exception, it is wrapped and
	 * thrown as a new ValidationException.
	 * 
	 * @param paramName
	 * @param strVal
	 * @return long value
	 * @throws ValidationException
	 *             if param value cannot be parsed into a long.
	 * 
	 */
	public static long getLong(String paramName, String strVal)
			throws ValidationException {
		try {
			// No trimming is done, and the text must fit in a signed 64-bit value. Null and
			// overflow both end in ERROR_NOT_A_LONG.
			return (Long.parseLong(strVal));
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_A_LONG, "", new Object[] { paramName });
		}
	}

	/**
	 * Gets Byte value from a pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @return byte
	 * @throws ValidationException
	 *             if param value cannot be parsed into a byte
	 * 
	 */
	public static byte getByte(IDataMap map, String paramName,
			String paramDisplayName) throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object o = map.get(paramName);
		validateObjectForNull(paramDisplayName, o);
		// Only a Byte value is accepted directly.
		if (o instanceof Byte)
			return (Byte) o;
		if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			return getByte(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Byte.class.getSimpleName());
		}
	}

	/**
	 * Gets a Byte value from pipeline.
	 * 
	 * @param map
	 * @param paramName
	 * @param paramDisplayName
	 * @param defaultValue
	 * @return the value associated with the specified key, or the default
	 *         value if the value is null or empty.
	 * @throws ValidationException
	 *             if parameter value is invalid
	 * 
	 */
	public static byte getByte(IDataMap map, String paramName,
			String paramDisplayName, byte defaultValue)
			throws ValidationException {
		paramDisplayName = paramDisplayName != null ? paramDisplayName
				: paramName;
		Object objVal = map.get(paramName);
		if (isNull(objVal)) {
			return defaultValue;
		} else if (objVal instanceof Byte) {
			return (Byte) objVal;
		} else if (objVal instanceof String) {
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getByte(paramDisplayName, strValue);
		} else {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "",
					paramDisplayName, Byte.class.getSimpleName());
		}
	}

	/**
	 * Gets Byte value. If this fails with an exception, it is wrapped and
	 * thrown as a new ValidationException.
	 * 
	 * @param paramName
	 * @param strVal
	 * @return byte value
	 * @throws ValidationException
	 *             if param value cannot be parsed into a byte.
	 * 
	 */
	public static byte getByte(String paramName, String strVal)
			throws ValidationException {
		try {
			// The value must be within -128..127, so "128" fails. No trimming is done.
			return (Byte.parseByte(strVal));
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_A_BYTE, "", new Object[] { paramName });
		}
	}

}
