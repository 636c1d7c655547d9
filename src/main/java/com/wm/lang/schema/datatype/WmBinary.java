/*
 * Defines a binary schema datatype whose facets are an encoding name, a fixed length, minimum and
 * maximum lengths and a list of allowed strings. setFacets parses and checks facet strings and
 * copies them into the fields only when every check passes, while setValues and setFromData load
 * stored facets without checks. getFacets, getValues, getAsData and getView turn the fields back
 * into string pairs, writing -1 as null, and merge them over the parent's output. validate
 * collapses whitespace, defers to the parent, then tests the value against the enumeration or the
 * length facets and reports failures to a ValidationWorkspace. Lengths are counted as twice a
 * string's character count.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.oro.text.regex.Pattern;

public class WmBinary extends Datatype implements Errors, ValuesCodable
{
	/**
	 * Codes held in _encoding; -1 means no encoding facet is set.
	 */
	public static final int HEX_ENCODING = 0;

	public static final int BASE64_ENCODING = 1;

	public static final String HEX = "Hex";

	public static final String BASE64 = "Base64";

	int _encoding;

	/**
	 * _length, _minLength and _maxLength use -1 for a facet that is not set; the serializing
	 * methods write such a facet as null.
	 */
	int _length;

	int _minLength = -1;

	int _maxLength = -1;

	String[] _enum;

	private static NSRecord _nsRecord = null;

	public WmBinary()
	{
		// Only these two need resetting; the min and max fields already start at -1 from their
		// declarations.
		_length = -1;
		_encoding = -1;
	}

	/**
	 * Any code other than 0 or 1, including the unset -1, gives null.
	 */
	public String getEncodingString()
	{
		if (_encoding == 0)
			return HEX;
		else if (_encoding == 1)
			return BASE64;
		else
			return null;
	}

	public int getEncoding()
	{
		return _encoding;
	}

	public int getLength()
	{
		return _length;
	}

	public int getMinLength()
	{
		return _minLength;
	}

	public int getMaxLength()
	{
		return _maxLength;
	}

	public String[] getEnumeration()
	{
		return _enum;
	}

	public void setEncoding(int encoding)
	{
		_encoding = encoding;
	}

	public void setLength(int length)
	{
		_length = length;
	}

	public void setMinLength(int minLength)
	{
		_minLength = minLength;
	}

	public void setMaxLength(int maxLength)
	{
		_maxLength = maxLength;
	}

	public void setEnumeration(String[] enumeration)
	{
		_enum = enumeration;
	}

	public NSRecord getFacetsMetadata()
	{
		// Built on the first call and kept in a static field, so every instance returns the same
		// record; all facets, the lengths included, are declared as string fields.
		if (_nsRecord == null)
		{
			_nsRecord = new NSRecord(null);
			// array type
			NSField nsf = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
			_nsRecord.addField(nsf);

			nsf = new NSField(null, "encoding", NSField.FIELD_STRING, NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);

			nsf = new NSField(null, "length", NSField.FIELD_STRING, NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);

			nsf = new NSField(null, "minLength", NSField.FIELD_STRING, NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);

			nsf = new NSField(null, "maxLength", NSField.FIELD_STRING, NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);
		}
		return _nsRecord;
	}

	public IData getFacets()
	{
		// A facet at -1 becomes null so it reads as absent; these pairs are then merged into the
		// parent's facets.
		Object[][] facetPairs =
		{ { "enumeration", _enum }, { "encoding",
				_encoding == 0 ? HEX : _encoding == 1 ? BASE64 : null },
				{ "length", _length > -1 ? Integer.toString(_length) : null },
				{ "minLength", _minLength > -1 ? Integer.toString(_minLength) : null },
				{ "maxLength", _maxLength > -1 ? Integer.toString(_maxLength) : null } };
		IData val = super.getFacets();
		IDataUtil.merge(IDataFactory.create(facetPairs), val);
		return val;
	}

	public void setFacets(IData facets, Locale locale) throws NSException
	{
		// The parent's facets are handled first; if that call throws, none of the checks below
		// run.
		super.setFacets(facets, locale);

		// facet specific variables
		Pattern[] patterns = null;
		// Errors from every check are gathered here so the caller sees all problems at once; no
		// field changes until the list is empty.
		List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();

		IDataCursor cursor = facets.getCursor();
		String data;

		// Check 'length'
		boolean foundLength = false;
		int length = -1;
		data = IDataUtil.getString(cursor, "length");
		try
		{
			if (data != null)
			{
				length = Integer.parseInt(data);
				// -1 is accepted as not set; anything below -1 or non-numeric text such as "abc"
				// adds INVALID_LENGTH.
				if (length > -1)
					foundLength = true;
				else if (length < -1)
					addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
			}
		}
		catch (NumberFormatException e)
		{
			addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
		}

		// Check 'minlength'
		boolean foundMinLength = false;
		int minLength = -1;
		data = IDataUtil.getString(cursor, "minLength");
		try
		{
			if (data != null)
			{
				minLength = Integer.parseInt(data);
				// Here any negative value, -1 included, adds INVALID_MIN_LENGTH, so only a missing
				// key leaves minLength unset.
				if (minLength > -1)
					foundMinLength = true;
				else if (minLength < 0)
					addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
			}
		}
		catch (NumberFormatException e)
		{
			addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
		}

		// Check 'maxLength'
		int maxLength = -1;
		boolean foundMaxLength = false;
		// After parsing, maxLength is compared with minLength: minLength 8 with maxLength 4 adds
		// an error, while an unset minLength of -1 never does.
		data = IDataUtil.getString(cursor, "maxLength");
		try
		{
			if (data != null)
			{
				maxLength = Integer.parseInt(data);
				if (maxLength > -1)
					foundMaxLength = true;
				else if (maxLength < -1)
					addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
			}
		}
		catch (NumberFormatException e)
		{
			addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
		}

		// Error if fixed and minlength or maxlength are both specified at the
		// same time
		if (foundLength && (foundMinLength || foundMaxLength))
			addError(errors, DatatypeMessageBundle.NOT_BOTH_FIX_AND_VAR);
		// Error if minlength is > than maxlength
		if (foundMaxLength && (maxLength < minLength))
			addError(errors, DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN);

		// Check 'encoding'
		int encoding = -1;
		data = IDataUtil.getString(cursor, "encoding");
		if (data != null)
		{
			// Matching ignores case, so "hex" is stored as 0 here, whereas setValues and
			// setFromData match the names exactly.
			if (data.equalsIgnoreCase(HEX))
				encoding = 0;
			else if (data.equalsIgnoreCase(BASE64))
				encoding = 1;
			else
				addError(errors, DatatypeMessageBundle.HEX_OR_BASE);
		}

		// Check 'enumeration'
		// loop through each entry, making sure that
		// 1) Each entry length is within minLength and maxLength, or
		// 2) each entry length is equal to length
		// 3) each entry matches the patterns
		String[] enumeration = (String[]) IDataUtil.get(cursor, "enumeration");
		if (enumeration != null)
		{
			int len = enumeration.length;
			for (int i = 0; i < len; i++)
			{
				String item = enumeration[i];
				// "0A1B" counts as 8, so it passes a length of 8 and fails a maxLength of 6.
				int enumlength = item.length() * 2;
				// A fixed length takes precedence and the min and max bounds are only tested when
				// it is unset; an unset minLength of -1 lets every entry pass the lower bound.
				if (length > -1)
				{
					if (enumlength != length)
						addError(errors, DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH, item);
				}
				else
				{
					if (enumlength < minLength)
						addError(errors, DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH,
								item);
					if (maxLength > -1)
					{
						if (enumlength > maxLength)
							addError(errors,
									DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH, item);
					}
				}

				// Each entry is also passed to checkEnumPattern with the local patterns array.
				if (!checkEnumPattern(item, patterns))
				{
					addError(errors, DatatypeMessageBundle.ENUM_NOT_MATCH_PATTERN, item);
				}
			}
		}

		cursor.destroy();

		// All facets are replaced together; when errors exist the fields keep their previous
		// values and throwNSException reports the list.
		if (errors.isEmpty())
		{
			_length = length;
			_minLength = minLength;
			_maxLength = maxLength;
			_encoding = encoding;
			_enum = enumeration;
			_patterns = patterns;
		}
		else
		{
			throwNSException(errors, locale);
		}
	}

	// check if the value is valid.
	public boolean validate(String value, Object context)
	{
		// Handle white spaces (collapse)
		value = handleWhiteSpace(value, WHITE_SPACE_COLLAPSE_INT);

		boolean valid = true;
		// A false result from the parent returns at once, before anything is added to the
		// workspace here.
		valid = super.validate(value, context);

		if (!valid)
		{
			return false;
		}

		ValidationWorkspace workspace = (ValidationWorkspace) context;

		// The context must be a ValidationWorkspace: null gives false and any other type fails the
		// cast.
		if (workspace == null)
		{
			return false;
		}

		// Check the enumeration choice
		if (_enum != null)
		{
			// When an enumeration is set it alone decides: an exact, case-sensitive match returns
			// true with no length check, and no match records DT-Binary001.
			for (int i = 0; i < _enum.length; i++)
			{
				if (value.equals(_enum[i]))
				{
					return valid;
				}
			}

			valid = false;
			workspace.addError("DT-Binary001", new LocalizedMessage(
					DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE,
					""));

			return valid;
		}

		// -1 stands for a null value, so a null reaching this point fails any set fixed length and
		// any minLength of 0 or more.
		int length = -1;
		// No value specified, i.e. null
		if (value != null)
			length = value.length() * 2;
		// fixed length specified
		if (_length > -1)
		{
			// With _length 4, "AB" (counted 4) passes and "ABC" (counted 6) records DT-Binary004.
			if (_length != length)
			{
				valid = false;
				workspace.addError("DT-Binary004", new LocalizedMessage(
						DatatypeMessageBundle.class,
						DatatypeMessageBundle.NOT_EQUAL_LENGTH, ""));
			}
		}
		else
		{
			// Check min length
			if (_minLength > -1)
			{
				if (length < _minLength)
				{
					valid = false;
					workspace.addError("DT-Binary002", new LocalizedMessage(
							DatatypeMessageBundle.class,
							DatatypeMessageBundle.SHORTER_THAN_LENGTH, ""));
				}
			}

			// Once the workspace reports completion the max check is skipped, so only DT-Binary002
			// may be recorded.
			if (workspace.isCompleted())
				return valid;

			// Check max length
			if (_maxLength > -1)
			{
				// Check length facet
				if (length > _maxLength)
				{
					valid = false;
					workspace.addError("DT-Binary003", new LocalizedMessage(
							DatatypeMessageBundle.class,
							DatatypeMessageBundle.LONGER_THAN_LENGTH, ""));
				}
			}
		}

		if (workspace.isCompleted())
			return valid;

		return valid;
	}

	public void setValues(Values values)
	{
		super.setValues(values);
		_enum = (String[]) values.get("enumeration");
		String encodingString = values.getString("encoding");
		// Unlike setFacets, nothing is checked here: an unknown or missing name sets -1, and
		// missing length keys default to -1.
		if (encodingString != null)
		{
			if (encodingString.equals(HEX))
				_encoding = 0;
			else if (encodingString.equals(BASE64))
				_encoding = 1;
			else
				_encoding = -1;
		}
		else
			_encoding = -1;

		_length = values.getInt("length", -1);
		_minLength = values.getInt("minLength", -1);
		_maxLength = values.getInt("maxLength", -1);
	}

	public Values getValues()
	{
		Object[][] facetPairs =
		{ { "enumeration", _enum }, { "encoding",
				_encoding == 0 ? HEX : _encoding == 1 ? BASE64 : null },
				{ "length", _length > -1 ? Integer.toString(_length) : null },
				{ "minLength", _minLength > -1 ? Integer.toString(_minLength) : null },
				{ "maxLength", _maxLength > -1 ? Integer.toString(_maxLength) : null } };

		// The facet pairs are copied over the parent's Values, so these keys replace any the
		// parent holds under the same names.
		return (super.getValues().copyFrom(new Values(facetPairs)));
	}

	public void setFromData(IData source)
	{
		super.setFromData(source);
		IDataCursor cursor = source.getCursor();
		_enum = (String[]) IDataUtil.get(cursor, "enumeration");
		String encodingString = IDataUtil.getString(cursor, "encoding");
		if (encodingString != null)
		{
			if (encodingString.equals(HEX))
				_encoding = 0;
			else if (encodingString.equals(BASE64))
				_encoding = 1;
			else
				_encoding = -1;
		}
		else
			_encoding = -1;

		// Missing length keys default to -1, the same unset marker the serializers write as null.
		_length = IDataUtil.getInt(cursor, "length", -1);
		_minLength = IDataUtil.getInt(cursor, "minLength", -1);
		_maxLength = IDataUtil.getInt(cursor, "maxLength", -1);
		// The cursor is released only after every facet has been read.
		cursor.destroy();
	}

	public IData getAsData()
	{
		Object[][] facetPairs =
		{ { "enumeration", _enum }, { "encoding",
				_encoding == 0 ? HEX : _encoding == 1 ? BASE64 : null },
				{ "length", _length > -1 ? Integer.toString(_length) : null },
				{ "minLength", _minLength > -1 ? Integer.toString(_minLength) : null },
				{ "maxLength", _maxLength > -1 ? Integer.toString(_maxLength) : null } };
		IData result = super.getAsData();
		IDataUtil.merge(IDataFactory.create(facetPairs), result);
		return result;
	}

	public Values getView()
	{
		Object[][] facetPairs =
		{ { "enumeration", _enum }, { "encoding",
				_encoding == 0 ? HEX : _encoding == 1 ? BASE64 : null },
				{ "length", _length > -1 ? Integer.toString(_length) : null },
				{ "minLength", _minLength > -1 ? Integer.toString(_minLength) : null },
				{ "maxLength", _maxLength > -1 ? Integer.toString(_maxLength) : null } };

		return (super.getView().copyFrom(new Values(facetPairs)));
	}

	/**
	 * Determines if two encoded values are the same
	 * 
	 * @param first The first value to compare
	 * @param second The second value to compare
	 * @return true if the two values are the same
	 */
	public boolean equals(String first, String second)
	{
		// Null on either side gives false, even when both are null; otherwise the comparison is
		// exact and case-sensitive, so "ab" and "AB" differ.
		if (first != null && second != null)
			return first.equals(second);
		return false;
	}

}
