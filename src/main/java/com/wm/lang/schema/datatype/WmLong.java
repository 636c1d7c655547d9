/*
 * Defines a schema datatype for 64-bit integer values whose facets are an enumeration, inclusive
 * and exclusive lower and upper bounds, and patterns. setFacets parses the facet strings into
 * locals, collects every problem as a localized message, and copies the results into the fields
 * only when there are none; otherwise it throws. validate reads the committed fields and checks a
 * string value in this order: the superclass check, parsing, enumeration membership, the four
 * bounds, then patterns. The _found flags record which bounds are in force, and every serialized
 * form emits a bound only when both its flag and _initialized are true.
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

public class WmLong extends Datatype implements Errors, ValuesCodable
{
	/**
	 * Null means no enumeration restriction; when it is non-null, validate accepts only values
	 * equal to one of its entries.
	 */
	long[] _enumeration;
	/**
	 * Each bound takes part in validation and output only while its matching _found flag is true;
	 * otherwise the stored number is ignored.
	 */
	long _maxInclusive;
	long _maxExclusive;
	long _minInclusive;
    long _minExclusive;
	
	/**
	 * Gates whether bound values appear in getFacets, getValues, getAsData and getView, together
	 * with each bound's own flag.
	 */
	boolean _initialized = false;
	boolean _foundMinI = false;
	boolean _foundMinE = false;
	boolean _foundMaxI = false;
	boolean _foundMaxE = false;

	public long[] getEnumeration()
	{
	    return _enumeration;
	}

	public long getMaxInclusive()
	{
	    return _maxInclusive;
	}

	public long getMaxExclusive()
	{
	    return _maxExclusive;
	}

	public long getMinInclusive()
	{
	    return _minInclusive;
	}

	public long getMinExclusive()
	{
	    return _minExclusive;
	}

	/**
	 * The setters store a value only and leave the _found flags and _initialized alone, so a bound
	 * set here is ignored by validate and by the serialized forms until its flag is true.
	 */
	public void setEnumeration(long[] enumeration)
	{
	    _enumeration = enumeration;
	}

	public void setMaxInclusive(long maxInclusive)
	{
	    _maxInclusive = maxInclusive;
	}

	public void setMaxExclusive(long maxExclusive)
	{
	    _maxExclusive = maxExclusive;
	}

	public void setMinInclusive(long minInclusive)
	{
	    _minInclusive = minInclusive;
	}

	public void setMinExclusive(long minExclusive)
	{
	    _minExclusive = minExclusive;
	}

    /**
     * Built on the first call to getFacetsMetadata and then shared by every instance, so the same
     * record object is returned each time.
     */
    private static NSRecord _nsRecord = null;

    public NSRecord getFacetsMetadata()
    {
        if(_nsRecord == null)
        {
            // Declares six string facets: enumeration and pattern as arrays, and the four bounds
            // as scalars, matching the keys setFacets reads.
            _nsRecord = new NSRecord( null );
            NSField nsf;
            nsf = new NSField( null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
            _nsRecord.addField(nsf);
            nsf = new NSField( null, "minInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField( null, "minExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField( null, "maxInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField( null, "maxExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField( null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    }

    public IData getFacets()
	{
		// Each bound is written as a decimal string, or null when it is not in force; the
		// enumeration becomes a string array, or null when there is none.
		Object[][] o = {{"enumeration", convertToStringArray(_enumeration)},
						{"minInclusive", (_initialized && _foundMinI)?Long.toString(_minInclusive):null},
						{"minExclusive", (_initialized && _foundMinE)?Long.toString(_minExclusive):null},
						{"maxInclusive", (_initialized && _foundMaxI)?Long.toString(_maxInclusive):null},
						{"maxExclusive", (_initialized && _foundMaxE)?Long.toString(_maxExclusive):null}};
		// The superclass facets form the base record, these entries are merged in, and that record
		// is returned.
		IData val = super.getFacets();
		IDataUtil.merge(IDataFactory.create(o), val);
		return val;
	}

    /**
     * The call is all-or-nothing: if anything is invalid, no field changes and an NSException
     * carrying every collected message is thrown. If super.setFacets throws first, no field of
     * this class is touched either.
     */
    public void setFacets(IData facets, Locale locale)
            throws NSException
    {
        // Extreme defaults stand in for a missing bound; they are stored only when the matching
        // flag ends up true.
        long maxInclusive	= Long.MAX_VALUE;
        long maxExclusive	= Long.MAX_VALUE;
        long minInclusive	= Long.MIN_VALUE;
		long minExclusive	= Long.MIN_VALUE;
        Pattern patterns[]	= null;
		boolean foundMinI = false;
		boolean foundMinE = false;
		boolean foundMaxI = false;
		boolean foundMaxE = false;
		long enumeration[] = null;

        List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
        String minI, minE, maxI, maxE;
		boolean initialized = false;

		super.setFacets(facets, locale);
        IDataCursor ic = facets.getCursor();

		// Starts true only when the input holds initialized set to true; giving any bound below
		// also turns it on.
		initialized = ic.first("initialized") && IDataUtil.getBoolean(ic);
        minI = IDataUtil.getString(ic, "minInclusive");
        minE = IDataUtil.getString(ic, "minExclusive");
        maxI = IDataUtil.getString(ic, "maxInclusive");
        maxE = IDataUtil.getString(ic, "maxExclusive");

        // When both lower bounds are given, minInclusive is the one parsed and an error is
        // recorded, so the call fails; for example, minInclusive "1" with minExclusive "0" fails.
        if (minI != null) {
            foundMinI = true;
			initialized = true;
            try {
                minInclusive = Long.valueOf(minI).longValue();
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MIN_I);
            }
            if (minE != null) {
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
            }
        }
        else {
            // foundMinE is set before parsing, so an unparseable string still marks the bound as
            // found, but the recorded error stops the commit.
            try {
                if (minE != null) {
                    foundMinE = true;
					initialized = true;
                    minExclusive = Long.valueOf(minE).longValue();
                }
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MIN_E);
            }
        }
        // The upper bounds follow the same rule: maxInclusive wins over maxExclusive, and giving
        // both is an error.
        if (maxI != null) {
            foundMaxI = true;
			initialized = true;
            try {
                maxInclusive = Long.valueOf(maxI).longValue();
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MAX_I);
            }
            if (maxE != null) {
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
            }
        }
        else {
            try {
                if (maxE != null) {
                    foundMaxE = true;
					initialized = true;
                    maxExclusive = Long.valueOf(maxE).longValue();
                }
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MAX_E);
            }
        }

		// Cross-checks only the bounds given in this call; for example, maxInclusive 5 with
		// minInclusive 7 records MAXI_LESS_THAN_MINI.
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

        // Patterns are compiled in order into an array of the same length; an empty string leaves
        // its slot null, and each bad expression adds an INVALID_REGEX error naming that string.
        String patStr[] = (String[])IDataUtil.get(ic, "pattern");
		// The raw strings are kept so they can be stored as _strPatterns when the facets are
		// committed.
		String[] strPatterns = patStr;
        
        if (patStr != null)
        {
             int i = 0;  
             patterns = new Pattern [patStr.length];   
                             
             while ( i < patStr.length )
             {
                if ( patStr[i].length() > 0 )
                {
		            try
		            {
					    // Compilation happens while holding the lock on _compiler, so concurrent
					    // calls use it one at a time.
					    synchronized(_compiler)		                
					    {
					    	patterns[i] = _compiler.compile( patStr[i] );
					    }   
		            }
		            catch( MalformedPatternException mpe )
		            {
		                addError( errors, DatatypeMessageBundle.INVALID_REGEX, patStr[i]);
		            }
                }
                i++;
             }
             
		}       

        // Each enumeration entry is parsed, checked against the bounds and patterns from this same
        // call rather than the committed ones, and stored at its own index.
        String sEnum[] = (String[])IDataUtil.get(ic, "enumeration");
        if (sEnum != null)
        {
            enumeration = new long[sEnum.length];
            for (int i = 0; i < sEnum.length; i++)
            {
				// Stays Long.MIN_VALUE when parsing fails; the parse error alone already prevents
				// the commit.
				long enumerationItem = Long.MIN_VALUE;
				try {
					enumerationItem = Long.valueOf(sEnum[i]).longValue();
				} catch(NumberFormatException e) {
	                addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE, sEnum[i]);
				}
				// range check uses the facet flags found in this call
				if (foundMaxI) {
					// With minInclusive 1 and maxInclusive 10, entries 1 and 10 pass while 0 and
					// 11 are out of range.
					if (foundMinI) {
						if ((enumerationItem < minInclusive) ||
							(enumerationItem > maxInclusive)) {
			                addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, sEnum[i]);
						}
					}
					else if (foundMinE) {
						// With minExclusive 0 and maxInclusive 10, entry 0 is out of range and
						// entry 1 passes.
						if ((enumerationItem <= minExclusive) ||
							(enumerationItem >  maxInclusive)) {
			                addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, sEnum[i]);
						}
					}
					else if (enumerationItem > maxInclusive) {
		                addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, sEnum[i]);
					}
				}
				else if (foundMaxE) {
					// With minInclusive 1 and maxExclusive 10, entry 9 passes and entry 10 is out
					// of range.
					if (foundMinI) {
						if ((enumerationItem <  minInclusive) ||
							(enumerationItem >= maxExclusive)) {
			                addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, sEnum[i]);
						}
					}
					else if (foundMinE) {
						if ((enumerationItem <= minExclusive) ||
							(enumerationItem >= maxExclusive)) {
			                addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, sEnum[i]);
						}
					}
					else if (enumerationItem >= maxExclusive) {
		                addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, sEnum[i]);
					}
				}
				else if ((foundMinI && enumerationItem < minInclusive) ||
						 (foundMinE && enumerationItem <= minExclusive)) {
	                addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, sEnum[i]);
				}
				
				// Matches the original string, not the parsed number, against the patterns
				// compiled above, which may be null.
				if (!checkEnumPattern(sEnum[i], patterns)) {
	                addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, sEnum[i]);
				}

				enumeration[i] = enumerationItem;
            }
        }

        // The cursor is released before the commit or the throw.
        ic.destroy();

        if (errors.isEmpty())
        {
			// A bound absent from this call keeps its old number, but its flag is reset to false
			// below, so that number is ignored afterwards.
			if (foundMinI) {
				_minInclusive = minInclusive;
			}
			if (foundMinE) {
				_minExclusive = minExclusive;
			}
	        if (foundMaxI)
		        _maxInclusive = maxInclusive;
			if (foundMaxE) {
	            _maxExclusive = maxExclusive;
			}

            // Replaced even when null, so a call without an enumeration clears any earlier one.
            _enumeration = enumeration;
            _strPatterns = strPatterns;
            _patterns  = patterns;

			_initialized = initialized;

			_foundMinI = foundMinI;
			_foundMinE = foundMinE;
			_foundMaxI = foundMaxI;
			_foundMaxE = foundMaxE;
			
        }
        else
        {
            // throwNSException turns the collected messages into an NSException localized for the
            // given locale.
            throwNSException(errors, locale);
        }
    }

    public boolean validate( String s, Object context )
    {
	   // Whitespace is normalized first, and the normalized string is what gets parsed and matched
	   // against patterns.
	   s = handleWhiteSpace(s, WHITE_SPACE_COLLAPSE_INT);
        boolean valid = true;
        long value;

		// When the superclass check fails, this method returns false without adding an error of
		// its own.
		valid = super.validate(s, context);

		if (!valid)
			return false;

			
		// The context must be a ValidationWorkspace; a null context returns false with no error
		// recorded.
		ValidationWorkspace workspace = (ValidationWorkspace) context;

        if (workspace == null)
            return false;

						
        try
        {
            // Long.valueOf accepts an optional sign and throws for text outside the long range,
            // such as "9223372036854775808", which is reported as DT-Long004.
            value = Long.valueOf( s ).longValue();
        }
        catch( NumberFormatException e )
        {
            valid = false;

            workspace.addError( "DT-Long004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));            
            return valid;
        }

		// a matching enumeration value is accepted without range or pattern checks
		if( _enumeration != null )
		{
			// Linear scan; with enumeration {1, 5}, value 5 returns true at once and value 3 falls
			// through to DT-Long001.
			for (int i=0; i<_enumeration.length; i++) {
				if ( value == _enumeration[i] )
				{
					return valid;
				}
			}

            valid = false;
            workspace.addError( "DT-Long001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
            return valid;
		}

        // After each bound check the workspace is asked whether to stop. If it doesn't stop, later
        // checks run too and can add more errors for the same value.
        if( _foundMinI && value < _minInclusive )
        {
            workspace.addError( "DT-Long002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
            valid = false;
        }
        if (workspace.isCompleted())
            return valid;

        // With minExclusive 0, value 0 fails and value 1 passes; both lower-bound failures share
        // code DT-Long002.
        if( _foundMinE && value <= _minExclusive )
        {
            workspace.addError( "DT-Long002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
            valid = false;
        }
        if (workspace.isCompleted())
            return valid;

        if( _foundMaxI && value > _maxInclusive )
        {
            workspace.addError( "DT-Long003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            valid = false;
        }
        if (workspace.isCompleted())
            return valid;

        // With maxExclusive 10, value 10 fails with DT-Long003, the same code used for
        // maxInclusive.
        if( _foundMaxE && value  >= _maxExclusive )
        {
            workspace.addError( "DT-Long003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            valid = false;
        }
        if (workspace.isCompleted())
            return valid;

        // checkPattern tests the normalized string against the stored patterns and reports any
        // failure through the workspace.
        if (!checkPattern(s, workspace))
            valid = false;

        return valid;
    }
		
	/**
	 * Restores state written by getValues. Enumeration and bound fields change only when their
	 * keys are present, and the early _initialized assignment is replaced by the stored flag.
	 */
	public void setValues(Values val)
	{
		_initialized = true;

		String str = null;

		super.setValues(val);

		String[] sEnum = (String[])val.get("enumeration");
		// convertTolongArray drops entries that don't parse, so the restored enumeration can be
		// shorter than the stored one.
		if (sEnum != null)
			_enumeration = convertTolongArray(sEnum);

		_foundMinI = val.getBoolean("foundMinI");
		_foundMinE = val.getBoolean("foundMinE");
		_foundMaxI = val.getBoolean("foundMaxI");
		_foundMaxE = val.getBoolean("foundMaxE");
		_initialized = val.getBoolean("initialized");

		try {
			// A present but unparseable bound falls back to the extreme value for its side; a
			// missing key leaves the field as it was.
			if( (str = val.getString("minInclusive")) != null )
				_minInclusive = Long.valueOf(str).longValue();
		} catch(NumberFormatException e) {
			_minInclusive = Long.MIN_VALUE;
		}
		try {
			if( (str = val.getString("minExclusive")) != null )
				_minExclusive = Long.valueOf(str).longValue();
		} catch(NumberFormatException e) {
			_minExclusive = Long.MIN_VALUE;
		}
		try {
			if( (str = val.getString("maxInclusive")) != null )
				_maxInclusive = Long.valueOf(str).longValue();
		} catch(NumberFormatException e) {
			_maxInclusive = Long.MAX_VALUE;
		}
		try {
			if( (str = val.getString("maxExclusive")) != null )
				_maxExclusive = Long.valueOf(str).longValue();
		} catch(NumberFormatException e) {
			_maxExclusive = Long.MAX_VALUE;
		}
	}
	
	public Values getValues()
	{
		// Flags are written as "true" or "false" strings and bounds as decimal strings or null,
		// under the same keys that setValues reads back.
		Object[][] o = {
			{"enumeration", convertToStringArray(_enumeration)},
			{"foundMinI",	String.valueOf(_foundMinI)},
			{"foundMinE",	String.valueOf(_foundMinE)},
			{"foundMaxI",	String.valueOf(_foundMaxI)},
			{"foundMaxE",	String.valueOf(_foundMaxE)},
			{"initialized",	String.valueOf(_initialized)},
			{"minInclusive",(_initialized && _foundMinI)?Long.toString(_minInclusive):null},
			{"minExclusive",(_initialized && _foundMinE)?Long.toString(_minExclusive):null},
			{"maxInclusive",(_initialized && _foundMaxI)?Long.toString(_maxInclusive):null},
			{"maxExclusive",(_initialized && _foundMaxE)?Long.toString(_maxExclusive):null}
		};

		return super.getValues().copyFrom(new Values(o));
	}

    /**
     * Restores the IData form written by getAsData, with the same rules as setValues; the bound
     * and enumeration fields change only when their keys exist.
     */
    public void setFromData(IData data)
    {
		super.setFromData(data);
		IDataCursor idc = data.getCursor();
		
	    if(idc.first("enumeration"))
	        _enumeration = convertTolongArray(IDataUtil.getStringArray(idc));
   		_foundMinI = IDataUtil.getBoolean(idc, "foundMinI");
		_foundMinE = IDataUtil.getBoolean(idc, "foundMinE");
		_foundMaxI = IDataUtil.getBoolean(idc, "foundMaxI");
		_foundMaxE = IDataUtil.getBoolean(idc, "foundMaxE");
	    _initialized = IDataUtil.getBoolean(idc, "initialized");
	    try
	    {
	        // When the key exists but holds null, Long.valueOf throws NumberFormatException, so
	        // the bound resets to Long.MIN_VALUE.
	        if(idc.first("minInclusive"))
	            _minInclusive = Long.valueOf(IDataUtil.getString(idc)).longValue();
	    }
	    catch(NumberFormatException e) { _minInclusive = Long.MIN_VALUE; }

	    try
	    {
	        if(idc.first("minExclusive"))
	            _minExclusive = Long.valueOf(IDataUtil.getString(idc)).longValue();
	    }
	    catch(NumberFormatException e) { _minExclusive = Long.MIN_VALUE; }

	    try
	    {
	        if(idc.first("maxInclusive"))
	            _maxInclusive = Long.valueOf(IDataUtil.getString(idc)).longValue();
	    }
	    catch(NumberFormatException e) { _maxInclusive = Long.MAX_VALUE; }

	    try
	    {
	        if(idc.first("maxExclusive"))
	            _maxExclusive = Long.valueOf(IDataUtil.getString(idc)).longValue();
	    }
	    catch(NumberFormatException e) { _maxExclusive = Long.MAX_VALUE; }

		idc.destroy();

	}

    public IData getAsData()
    {
		// Holds the same entries as getValues, merged into the superclass's data record, which is
		// then returned.
		Object[][] o = {
            {"enumeration", convertToStringArray(_enumeration)},
            {"foundMinI",   String.valueOf(_foundMinI)},
            {"foundMinE",   String.valueOf(_foundMinE)},
            {"foundMaxI",   String.valueOf(_foundMaxI)},
            {"foundMaxE",   String.valueOf(_foundMaxE)},
            {"initialized", String.valueOf(_initialized)},
            {"minInclusive",(_initialized && _foundMinI)?Long.toString(_minInclusive):null},
            {"minExclusive",(_initialized && _foundMinE)?Long.toString(_minExclusive):null},
            {"maxInclusive",(_initialized && _foundMaxI)?Long.toString(_maxInclusive):null},
            {"maxExclusive",(_initialized && _foundMaxE)?Long.toString(_maxExclusive):null}
		};
        IData data = super.getAsData();
        IDataUtil.merge(IDataFactory.create(o), data);
        return data;
    }

	public Values getView()
	{
		// Holds the same entries as getValues, copied onto the superclass view.
		Object[][] o = {
			{"enumeration",	convertToStringArray(_enumeration)},
			{"foundMinI",	String.valueOf(_foundMinI)},
			{"foundMinE",	String.valueOf(_foundMinE)},
			{"foundMaxI",	String.valueOf(_foundMaxI)},
			{"foundMaxE",	String.valueOf(_foundMaxE)},
			{"initialized",	String.valueOf(_initialized)},
            {"minInclusive",(_initialized && _foundMinI)?Long.toString(_minInclusive):null},
            {"minExclusive",(_initialized && _foundMinE)?Long.toString(_minExclusive):null},
            {"maxInclusive",(_initialized && _foundMaxI)?Long.toString(_maxInclusive):null},
            {"maxExclusive",(_initialized && _foundMaxE)?Long.toString(_maxExclusive):null}
		};

		return super.getView().copyFrom(new Values(o));
    }

	/**
	 * Returns null for null input; otherwise returns decimal strings in the same order.
	 */
	String[] convertToStringArray(long[] longArray)
	{
		if (longArray == null)
			return null;

		String[] stringArray = new String[longArray.length];

		for (int index=0; index<stringArray.length; index++)
		{
			stringArray[index] = Long.toString(longArray[index]);
		}

		return stringArray;
	}

	/**
	 * Entries that fail to parse, null included, are skipped, so {"1", "x", "3"} becomes {1, 3};
	 * null input returns null.
	 */
	long[] convertTolongArray(String[] stringArray)
	{
		if (stringArray == null)
			return null;

		List<Long> temp = new ArrayList<Long>();

		for (int index=0; index<stringArray.length; index++)
		{
			try {
				temp.add(new Long(stringArray[index]));
			} catch(NumberFormatException e) {}
		}

		long[] longArray = new long[temp.size()];
		for (int i=0; i<longArray.length; i++)
			longArray[i] = temp.get(i).longValue();
		
		return longArray;
	}
	
	/**
	 * Compares the parsed numeric values, so "007" equals "7". A null argument returns false,
	 * while unparseable text throws NumberFormatException.
	 */
	public boolean equals(String s1, String s2) {
		if (s1 == null || s2 == null)
			return false;

		Long d1 = Long.valueOf(s1);
		Long d2 = Long.valueOf(s2);
		
		return d1.equals(d2);
	}    
	
	
};
