package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.coder.ValuesCodable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

/**
 * WmBoolean class. This class extends Datatype and supports the "boolean"
 * type.
 */

public class WmBoolean extends Datatype implements Errors, ValuesCodable
{
	// facet metadata
	private static NSRecord _nsRecord = null;

	// constructor
	public WmBoolean()
	{

	}

	/**
	 * getFacetsMetadata
	 * 
	 * @return com.wm.lang.ns.NSRecord
	 */
	public NSRecord getFacetsMetadata()
	{

		// The metadata is built lazily and cached in a static field shared by all instances. It is
		// not synchronized.
		if (_nsRecord == null)
		{
			_nsRecord = new NSRecord(null);

			// String list type
			NSField nsf = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
			_nsRecord.addField(nsf);
		}

		return _nsRecord;
	}

	/**
	 * Sets the facets. This implementation of setFacets checks the pattern
	 * facet and throws an exception if there are violations.
	 */
	public void setFacets(IData facets, Locale locale) throws NSException
	{
		super.setFacets(facets, locale);

		// facet specific variables
		Pattern[] patterns = null;
		String[] strPatterns;
		List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();

		// Check Pattern
		IDataCursor cursor = facets.getCursor();

		strPatterns = (String[]) IDataUtil.get(cursor, "pattern");
		cursor.destroy();

		if (strPatterns != null)
		{
			patterns = new Pattern[strPatterns.length];

			for (int i = 0; i < strPatterns.length; i++)
			{
				// An empty pattern string leaves a null slot in the compiled array at the same
				// index, so the two arrays stay index-aligned.
				if (strPatterns[i].length() > 0)
				{
					try
					{
						// the shared compiler is synchronized in case two
						// clients compile at the same time
						synchronized (_compiler)
						{
							patterns[i] = _compiler.compile(strPatterns[i]);
						}
					}
					catch (MalformedPatternException mpe)
					{
						addError(errors, DatatypeMessageBundle.INVALID_REGEX,
								strPatterns[i]);
					}
				}
			}
		}

		if (errors.isEmpty())
		{
			_strPatterns = strPatterns;
			_patterns = patterns;
		}
		else
		{
			throwNSException(errors, locale);
		}
	}

	/**
	 * Validates the string value by checking for all possible Boolean values
	 * 
	 * @param value The string to validate
	 * @return true if there is no validation error; otherwise, false
	 */
	public boolean validate(String value, Object context)
	{
		// Handle whitespace (collapse)
		value = handleWhiteSpace(value, WHITE_SPACE_COLLAPSE_INT);

		boolean valid = super.validate(value, context);
		if (!valid)
		{
			return false;
		}

		ValidationWorkspace workspace = (ValidationWorkspace) context;

		if (workspace == null)
		{
			return false;
		}

		// Accepts true, false, 1 and 0 in any letter case. For example, "TRUE" passes.
		if (!(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")
				|| value.equalsIgnoreCase("0") || value.equalsIgnoreCase("1")))
		{
			valid = false;
			workspace.addError("DT-Boolean001", new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.INVALID_VALUE, ""));
		}

		// When the workspace is already completed, pattern checking is skipped. The pattern check
		// also still runs after a value-set failure, so that more errors can be collected.
		if (workspace.isCompleted())
			return valid;

		if (!checkPattern(value, workspace))
		{
			valid = false;
		}

		return valid;
	}

	/**
	 * Determines if two Booleans are the same
	 * 
	 * @param first The first value to compare
	 * @param second The second value to compare
	 * @return true if the two values are the same
	 */
	public boolean equals(String first, String second)
	{
		if (first == null || second == null)
			return false;

		if (first.equalsIgnoreCase("true") || first.equalsIgnoreCase("1"))
		{
			if (second.equalsIgnoreCase("true") || second.equalsIgnoreCase("1"))
				return true;
			else
				return false;
		}
		else if (first.equalsIgnoreCase("false") || first.equalsIgnoreCase("0"))
		{
			if (second.equalsIgnoreCase("false") || second.equalsIgnoreCase("0"))
				return true;
			else
				return false;
		}
		return false;
	}
}
