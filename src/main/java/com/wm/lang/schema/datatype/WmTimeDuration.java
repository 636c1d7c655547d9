/*
 * Defines a duration datatype whose facets (enumeration, inclusive and exclusive bounds, regex
 * patterns) are checked by converting duration text to seconds with convertToSeconds. setFacets
 * parses and cross-checks a whole facet set and commits it only when no errors were collected.
 * validate then applies the committed enumeration, numeric bounds and patterns to one value,
 * reporting failures to a ValidationWorkspace. Each bound is held twice: as its original text,
 * which is what gets reported and persisted, and as seconds, which is what gets compared.
 * getValues/setValues, getAsData/setFromData and getView save and restore this state, re-deriving
 * the seconds from the stored text.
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

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

/**
 * Bounds are compared as doubles in seconds, so two differently written durations that convert to
 * the same number count as equal.
 */
public class WmTimeDuration extends Datatype implements Errors, ValuesCodable {
	/**
	 * Allowed values as written; validate matches them by exact string equality after whitespace
	 * collapsing.
	 */
	String[] _enum;
	/**
	 * Numeric bounds in seconds, as returned by convertToSeconds for the matching string field
	 * below.
	 */
	double _minInclusive;
	double _minExclusive;
	double _maxInclusive;
	double _maxExclusive;
	/**
	 * Original text of each bound; validate applies a numeric bound only while its string here is
	 * non-null.
	 */
	String     _sminInclusive;
	String     _sminExclusive;
	String     _smaxInclusive;
	String     _smaxExclusive;
	/**
	 * Set by the first setFacets call and restored on load; the save and facet methods emit bound
	 * strings only when it is true.
	 */
	boolean _initialized = false;
	/**
	 * Which bounds the last successful setFacets call supplied; together with _initialized they
	 * gate which bound strings are emitted.
	 */
	boolean _foundMinI = false;
	boolean _foundMinE = false;
	boolean _foundMaxI = false;
	boolean _foundMaxE = false;

	private static NSRecord _nsRecord = null;

	/**
	 * Returns the stored array itself, so changes made by the caller reach this datatype.
	 */
	public String[] getEnumeration() {
		return _enum;
	}

	public double getMaxInclusive() {
		return _maxInclusive;
	}

	public double getMaxExclusive() {
		return _maxExclusive;
	}

	public double getMinInclusive() {
		return _minInclusive;
	}

	public double getMinExclusive() {
		return _minExclusive;
	}

	public void setEnumeration(String[] enumeration) {
		this._enum = enumeration;
	}

	/**
	 * These setters change only the seconds value; validate still skips the bound unless the
	 * matching string field is non-null.
	 */
	public void setMaxInclusive(double maxInclusive) {
		this._maxInclusive = maxInclusive;
	}

	public void setMaxExclusive(double maxExclusive) {
		this._maxExclusive = maxExclusive;
	}

	public void setMinInclusive(double minInclusive) {
		this._minInclusive = minInclusive;
	}

	public void setMinExclusive(double minExclusive) {
		this._minExclusive = minExclusive;
	}

	/**
	 * Builds the facet description once and keeps it in a static field shared by every instance:
	 * one array field each for enumeration and pattern, one scalar string field for each of the
	 * four bounds.
	 */
	public NSRecord getFacetsMetadata() {
		if (_nsRecord == null) {
			_nsRecord = new NSRecord(null);
			NSField nsf = new NSField(null, "enumeration", NSField.FIELD_STRING,
					NSField.DIM_ARRAY);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "minInclusive", NSField.FIELD_STRING,
					NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "minExclusive", NSField.FIELD_STRING,
					NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "maxInclusive", NSField.FIELD_STRING,
					NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "maxExclusive", NSField.FIELD_STRING,
					NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);
			nsf = new NSField(null, "pattern", NSField.FIELD_STRING,
					NSField.DIM_ARRAY);
			_nsRecord.addField(nsf);
		}
		return _nsRecord;
	}

	/**
	 * Bound strings appear only for bounds the last successful setFacets supplied; absent ones are
	 * null entries.
	 */
	public IData getFacets() {
		Object[][] entries = { { "enumeration", _enum },
				{ "minInclusive",
						(_initialized && _foundMinI) ? _sminInclusive : null },
				{ "minExclusive",
						(_initialized && _foundMinE) ? _sminExclusive : null },
				{ "maxInclusive",
						(_initialized && _foundMaxI) ? _smaxInclusive : null },
				{ "maxExclusive",
						(_initialized && _foundMaxE) ? _smaxExclusive : null } };
		// The superclass's facet record is the object returned, with this type's entries merged
		// into it.
		IData val = super.getFacets();
		IData my = IDataFactory.create(entries);
		IDataUtil.merge(my, val);
		return val;
	}

	/**
	 * All facets are parsed into locals and checked first; the fields change only if no error was
	 * collected, otherwise one NSException carries every message.
	 */
	public void setFacets(IData facets, Locale locale) throws NSException {
		List errors = new ArrayList();
		double value = Double.MIN_VALUE;
		super.setFacets(facets, locale);
		// Set before any check, so it stays true even when this call later throws.
		_initialized = true;
		IDataCursor ic = facets.getCursor();
		String minI = IDataUtil.getString(ic, "minInclusive");
		String minE = IDataUtil.getString(ic, "minExclusive");
		String maxI = IDataUtil.getString(ic, "maxInclusive");
		String maxE = IDataUtil.getString(ic, "maxExclusive");
		boolean foundMinI = false;
		boolean foundMinE = false;
		double minInclusive = Double.MIN_VALUE;
		double minExclusive = Double.MIN_VALUE;
		// An inclusive minimum takes precedence; if an exclusive one is also given, that is
		// recorded as an error and its value is not read.
		if( minI != null ) {
			foundMinI = true;
			try {
				minInclusive = WmTimeDuration.convertToSeconds(minI);
			} catch( NSException e ) {
				errors.add(e.toString());
			}
			if( minE != null ) {
				addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
			}
		} else {
			try {
				if( minE != null ) {
					foundMinE = true;
					minExclusive = WmTimeDuration.convertToSeconds(minE);
				}
			} catch( NSException e ) {
				errors.add(e.toString());
			}
		}
		boolean foundMaxI = false;
		boolean foundMaxE = false;
		// Absent maximums default to Double.MAX_VALUE, but they are only compared when their found
		// flag is set.
		double maxInclusive = Double.MAX_VALUE;
		double maxExclusive = Double.MAX_VALUE;
		if( maxI != null ) {
			foundMaxI = true;
			try {
				maxInclusive = WmTimeDuration.convertToSeconds(maxI);
			} catch( NSException e ) {
				errors.add(e.toString());
			}
			if( maxE != null ) {
				addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
			}
		} else {
			try {
				if( maxE != null ) {
					foundMaxE = true;
					maxExclusive = WmTimeDuration.convertToSeconds(maxE);
				}
			} catch( NSException e ) {
				errors.add(e.toString());
			}
		}
		// Cross-checks run only when both sides were given; for example maxInclusive 5 with
		// minInclusive 10 records MAXI_LESS_THAN_MINI.
		if (foundMaxI) {
			if (foundMinI && maxInclusive < minInclusive) {
				addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
			}
			if (foundMinE && maxInclusive < minExclusive) {
				addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
			}
		}
		if (foundMaxE) {
			if (foundMinI && maxExclusive < minInclusive) {
				addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
			}
			if (foundMinE && maxExclusive < minExclusive) {
				addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
			}
		}
		// Missing keys give null arrays, which leave patterns or enumeration unset.
		String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
		String[] enumvar = (String[]) IDataUtil.get(ic, "enumeration");
		Pattern[] patterns = null;
		if (strPatterns != null) {
			patterns = new Pattern[strPatterns.length];
			for (int i = 0; i < strPatterns.length; i++) {
				// Empty pattern strings are skipped, leaving a null slot in the compiled array.
				if (strPatterns[i].length() > 0) {
					try {
						// The compiler is reached through Datatype and shared, so compiling runs
						// under its lock.
						synchronized (Datatype._compiler) {
							patterns[i] = Datatype._compiler
									.compile(strPatterns[i]);
						}
					} catch (MalformedPatternException mpe) {
						addError(errors, DatatypeMessageBundle.INVALID_REGEX,
								strPatterns[i]);
					}
				}
			}
		}
		// Every item is converted, range-checked against the bounds given in this call and matched
		// against the new patterns; each failure adds its own error.
		if (enumvar != null) {
			for (int i = 0; i < enumvar.length; i++) {
				String enumerationItem = enumvar[i];
				// check enumeration range
				try {
					value = WmTimeDuration.convertToSeconds(enumerationItem);
				} catch( NSException e ) {
					addError(errors, DatatypeMessageBundle.INVALID_ENUM, enumerationItem);
				}
				// An enumeration item is range-checked against whichever bounds are present.
				if (foundMaxI) {
					if (foundMinI) {
						if (value < minInclusive || value > maxInclusive) {
							addError(errors,
									DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
						}
					} else if( foundMinE && (value <= minExclusive || value > maxInclusive) ) {
						addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
					} else if( !foundMinE && value > maxInclusive ) {
						addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
					}
				} else if (foundMaxE) {
					if (foundMinI) {
						if (value < minInclusive || value >= maxExclusive) {
							addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
						}
					} else if( foundMinE && (value <= minExclusive || value >= maxExclusive) ) {
						addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
					} else if( !foundMinE && value >= maxExclusive ) {
						addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
					}
				} else if( (foundMinI && value < minInclusive) || (foundMinE && value <= minExclusive) ) {
					addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
				}
				// Uses the patterns compiled above from this call's input, not the ones stored
				// earlier.
				if( !checkEnumPattern(enumerationItem, patterns) ) {
					addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, enumerationItem);
				}
				enumvar[i] = enumerationItem;
			}
		}
		// The cursor is released before commit or throw, since nothing is read from it afterwards.
		ic.destroy();
		if (errors.isEmpty()) {
			// Bounds absent from this call keep their earlier values, unless the other bound of the
			// same side is given, which replaces them.
			if (foundMinI) {
				this._minInclusive = minInclusive;
				this._sminInclusive = minI;
				this._sminExclusive = null;
			}
			if (foundMinE)  {
				this._minExclusive = minExclusive;
				this._sminExclusive = minE;
				this._sminInclusive = null;
			}
			if (foundMaxI) {
				this._maxInclusive = maxInclusive;
				this._smaxInclusive = maxI;
				this._smaxExclusive = null;
			}
			if (foundMaxE) {
				this._maxExclusive = maxExclusive;
				this._smaxExclusive = maxE;
				this._smaxInclusive = null;
			}
			// Enumeration, patterns and all four flags are replaced outright, even when this call
			// gave none.
			this._enum = enumvar;
			this._strPatterns = strPatterns;
			this._patterns = patterns;
			this._foundMinI = foundMinI;
			this._foundMinE = foundMinE;
			this._foundMaxI = foundMaxI;
			this._foundMaxE = foundMaxE;
		} else {
			// Reports all collected errors at once in the given locale; none of the fields above
			// are changed.
			throwNSException(errors, locale);
		}
	}

	/**
	 * Checks run in order: base datatype rules, conversion, enumeration, the four bounds, then
	 * patterns. Between the bound checks the method stops early once the workspace reports it is
	 * completed.
	 */
	public boolean validate(String text, Object context) {
		text = handleWhiteSpace(text, WHITE_SPACE_COLLAPSE_INT);
		boolean valid = true;
		// Whitespace is collapsed first, so both the base checks and the enumeration comparison
		// see the normalized text.
		valid = super.validate(text, context);
		if (!valid) {
			return false;
		}
		ValidationWorkspace workspace = (ValidationWorkspace) context;
		// Without a workspace, errors can't be recorded, so the value is rejected.
		if (workspace == null) {
			return false;
		}
		double value;
		try {
			value = WmTimeDuration.convertToSeconds(text);
		} catch (NSException e) {
			valid = false;
			workspace.addError("DT-TimeDuration004", new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.INVALID_VALUE, ""));
			return valid;
		}
		// A value found in the enumeration is accepted without any bound or pattern check; any
		// other value fails here with NO_MATCH_CHOICE.
		if (_enum != null) {
			for (int i = 0; i < _enum.length; i++) {
				if (text.equals(_enum[i])) {
					return valid;
				}
			}
			valid = false;
			workspace.addError("DT-TimeDuration001", new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
			return valid;
		}
		// Inclusive bounds allow equality and exclusive ones do not; with 10 seconds, value 10
		// passes minInclusive but fails minExclusive.
		if (_sminInclusive != null && value < _minInclusive) {
			workspace.addError("DT-TimeDuration002", new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.LESS_THAN_MIN, ""));
			valid = false;
		}
		if (workspace.isCompleted()) {
			return valid;
		}
		if (_sminExclusive!= null && value <= _minExclusive) {
			workspace.addError("DT-TimeDuration002", new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.LESS_THAN_MIN, ""));
			valid = false;
		}
		if (workspace.isCompleted()) {
			return valid;
		}
		if (_smaxInclusive!= null && value > _maxInclusive) {
			workspace.addError("DT-TimeDuration003", new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.GREATER_THAN_MAX, ""));
			valid = false;
		}
		if (workspace.isCompleted()) {
			return valid;
		}
		if (_smaxExclusive!= null && (value >= _maxExclusive)) {
			workspace.addError("DT-TimeDuration003", new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.GREATER_THAN_MAX, ""));
			valid = false;
		}
		if (workspace.isCompleted()) {
			return valid;
		}
		// checkPattern reports into the workspace itself, so only the result flag is set here.
		if( !checkPattern(text, workspace) ){
			valid = false;
		}
		return valid;
	}

	/**
	 * Restores the state written by getValues; flags come back through getBoolean, and each
	 * bound's seconds are recomputed from its stored text.
	 */
	public void setValues(Values val) {
		String text = null;
		super.setValues(val);
		String[] enumeration = null;
		enumeration = (String[])val.get("enumeration");
		// A missing enumeration keeps the current one rather than clearing it.
		if( enumeration != null ) {
			_enum  = enumeration;
		}
		_foundMinI = val.getBoolean("foundMinI");
		_foundMinE = val.getBoolean("foundMinE");
		_foundMaxI = val.getBoolean("foundMaxI");
		_foundMaxE = val.getBoolean("foundMaxE");
		_initialized = val.getBoolean("initialized");
		try {
			text = val.getString("minInclusive");
			_sminInclusive = text;
			// A null string leaves the previous seconds value but disables the bound, since
			// validate checks the string.
			if( text != null ) {
				_minInclusive = WmTimeDuration.convertToSeconds(text);
			}
		} catch( NSException e ) {
			_sminInclusive = null;
		}
		try {
			text = val.getString("minExclusive");
			_sminExclusive = text;
			if( text != null ) {
				_minExclusive = WmTimeDuration.convertToSeconds(text);
			}
		} catch( NSException e ) {
			_sminExclusive = null;
		}
		try {
			text = val.getString("maxInclusive");
			_smaxInclusive = text;
			if( text != null ) {
				_maxInclusive = WmTimeDuration.convertToSeconds(text);
			}
		} catch( NSException e ) {
			_smaxInclusive = null;
		}
		try {
			text = val.getString("maxExclusive");
			_smaxExclusive = text;
			if( text != null ) {
				_maxExclusive = WmTimeDuration.convertToSeconds(text);
			}
		} catch( NSException e ) {
			_smaxExclusive = null;
		}
	}

	/**
	 * Flags are written as "true"/"false" strings, and a bound string is written only if
	 * initialized and its flag is set, so setValues reads back a null for any other bound.
	 */
	public Values getValues() {
		Object[][] entries = { { "enumeration", _enum },
				{ "foundMinI", String.valueOf(_foundMinI) },
				{ "foundMinE", String.valueOf(_foundMinE) },
				{ "foundMaxI", String.valueOf(_foundMaxI) },
				{ "foundMaxE", String.valueOf(_foundMaxE) },
				{ "initialized", String.valueOf(_initialized) },
				{ "minInclusive",
						(_initialized && _foundMinI) ? _sminInclusive : null },
				{ "minExclusive",
						(_initialized && _foundMinE) ? _sminExclusive : null },
				{ "maxInclusive",
						(_initialized && _foundMaxI) ? _smaxInclusive : null },
				{ "maxExclusive",
						(_initialized && _foundMaxE) ? _smaxExclusive : null } };
		return super.getValues().copyFrom(new Values(entries));
	}

	/**
	 * The IData counterpart of setValues, with the same rules for missing enumeration and bounds
	 * that don't convert.
	 */
	public void setFromData(IData data) {
		super.setFromData(data);
		IDataCursor idc = data.getCursor();
		if (idc.first("enumeration")) {
			_enum = IDataUtil.getStringArray(idc);
		}
		_foundMinI = IDataUtil.getBoolean(idc, "foundMinI");
		_foundMinE = IDataUtil.getBoolean(idc, "foundMinE");
		_foundMaxI = IDataUtil.getBoolean(idc, "foundMaxI");
		_foundMaxE = IDataUtil.getBoolean(idc, "foundMaxE");
		_initialized = IDataUtil.getBoolean(idc, "initialized");
		String text = null;
		try {
			text = IDataUtil.getString(idc, "minInclusive");
			_sminInclusive = text;
			if( text != null ) {
				_minInclusive = WmTimeDuration.convertToSeconds(text);
			}
		} catch( NSException e ) {
			_sminInclusive = null;
		}
		try {
			text = IDataUtil.getString(idc, "minExclusive");
			_sminExclusive = text;
			if( text != null ) {
				_minExclusive = WmTimeDuration.convertToSeconds(text);
			}
		} catch( NSException e ) {
			_sminExclusive = null;
		}
		try {
			text = IDataUtil.getString(idc, "maxInclusive");
			_smaxInclusive = text;
			if( text != null ) {
				_maxInclusive = WmTimeDuration.convertToSeconds(text);
			}
		} catch( NSException e ) {
			_smaxInclusive = null;
		}
		try {
			text = IDataUtil.getString(idc, "maxExclusive");
			_smaxExclusive = text;
			if( text != null ) {
				_maxExclusive = WmTimeDuration.convertToSeconds(text);
			}
		} catch( NSException e ) {
			_smaxExclusive = null;
		}
		idc.destroy();
	}

	/**
	 * Same entries as getValues, merged into the superclass's IData, which is returned.
	 */
	public IData getAsData() {
		Object[][] entries = { { "enumeration", _enum },
				{ "foundMinI", String.valueOf(_foundMinI) },
				{ "foundMinE", String.valueOf(_foundMinE) },
				{ "foundMaxI", String.valueOf(_foundMaxI) },
				{ "foundMaxE", String.valueOf(_foundMaxE) },
				{ "initialized", String.valueOf(_initialized) },
				{ "minInclusive",
						(_initialized && _foundMinI) ? _sminInclusive : null },
				{ "minExclusive",
						(_initialized && _foundMinE) ? _sminExclusive : null },
				{ "maxInclusive",
						(_initialized && _foundMaxI) ? _smaxInclusive : null },
				{ "maxExclusive",
						(_initialized && _foundMaxE) ? _smaxExclusive : null } };
		IData data = super.getAsData();
		IDataUtil.merge(IDataFactory.create(entries), data);
		return data;
	}

	/**
	 * Same entries as getValues, layered on top of the superclass view.
	 */
	public Values getView() {
		Object[][] entries = { { "enumeration", _enum },
				{ "foundMinI", String.valueOf(_foundMinI) },
				{ "foundMinE", String.valueOf(_foundMinE) },
				{ "foundMaxI", String.valueOf(_foundMaxI) },
				{ "foundMaxE", String.valueOf(_foundMaxE) },
				{ "initialized", String.valueOf(_initialized) },
				{ "minInclusive",
						(_initialized && _foundMinI) ? _sminInclusive : null },
				{ "minExclusive",
						(_initialized && _foundMinE) ? _sminExclusive : null },
				{ "maxInclusive",
						(_initialized && _foundMaxI) ? _smaxInclusive : null },
				{ "maxExclusive",
						(_initialized && _foundMaxE) ? _smaxExclusive : null } };
		return super.getView().copyFrom(new Values(entries));
	}

	/**
	 * Converts each string to seconds in order; null input gives null, and an entry that fails to
	 * convert stays 0.0 in the result array.
	 */
	static final double[] convertToSecondsArray(String[] isoArray) {
		if (isoArray == null)
			return null;
		double[] seconds = new double[isoArray.length];
		for (int index = 0; index < isoArray.length; index++) {
			try {
				seconds[index] = WmTimeDuration.convertToSeconds(isoArray[index]);
			} catch (NSException e) {
				// ignore
				continue;
			}
		}
		return seconds;
	}

	/**
	 * Compares by converted seconds, not by text; a null argument or a conversion failure on
	 * either side returns false.
	 */
	public boolean equals(String first, String second) {
		if (first == null || second == null) {
			return false;
		} else {
			double seconds1, seconds2;
			try {
				seconds1 = WmTimeDuration.convertToSeconds(first);
				seconds2 = WmTimeDuration.convertToSeconds(second);
			} catch (NSException e) {
				return false;
			}
			if (seconds1 != seconds2) {
				return false;
			} else {
				return true;
			}
		}
	}
}
