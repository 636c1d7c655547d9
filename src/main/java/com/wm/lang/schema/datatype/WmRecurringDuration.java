/*
 * Models an XML Schema recurringDuration simple type: it holds the type's facets, checks strings
 * against them, and converts the facets to and from IData and Values maps. Facets arrive through
 * setFacets, which parses each bound, checks bounds and enumeration items against each other, and
 * compiles patterns. It commits this type's own fields only when no error was collected. setValues
 * and setFromData instead load stored facets without cross-checks. Each bound is kept twice, as
 * its string and as a GregorianCalendar from convertToGClender; validate tests a
 * whitespace-collapsed input against the calendar forms, while getFacets, getValues and getAsData
 * publish the string forms.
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
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

/**
 * Simple type for the W3C XML Schema recurringDuration datatype.
 * see XMLSchema part 2
 * recurringDuration:['R' number] 'P' [ number 'Y' ]    [ number 'M' ]   
 * [ number 'D' ] ['T' [ number 'H' ]  [ number 'M' ]  [ number 'S' ] ] 
 * {e.g., "R3P3M10DT2H30S" for "every three months on the tenth day at 2:30 AM"},
 * {or, without any recurrence, e.g., "P160D"}
 */
public class WmRecurringDuration extends Datatype implements Errors, ValuesCodable {

    /**
     * String forms of the facets as supplied, which getFacets, getValues and getAsData publish;
     * validate uses the four bound strings only to decide whether the matching calendar check
     * applies.
     */
    String _duration;
    String _period;
    String[] _enum;
    String _minInclusive;
    String _minExclusive;
    String _maxInclusive;
    String _maxExclusive;
    
    /**
     * Calendar forms of the four bounds, produced by convertToGClender from the strings above;
     * validate compares input against these, so each must be set together with its string partner,
     * as setFacets, setValues and setFromData do.
     */
    GregorianCalendar _lmaxInclusive;
    GregorianCalendar _lmaxExclusive;
    GregorianCalendar _lminInclusive;
    GregorianCalendar _lminExclusive;
    
    /**
     * Facet schema shared by every instance and built on the first getFacetsMetadata call.
     */
    private static NSRecord _nsRecord = null;

    /**
     * Starts with no facets; every field stays null until setFacets, setValues, setFromData or the
     * setters fill it.
     */
    public WmRecurringDuration () {
    }
    
    /** 
     * duration - value for the fixed part of duration period 
     * e.g. P2M3W4D would be duration       
     */
    public String getDuration() {
        return _duration;
    }
    
    /** 
     * period - value for the recurrent part of duration period 
     * e.g. R5 would be period value
     */
    public String getPeriod() {
        return _period;
    }

    /** returns a list of valid enumeration values in this type */
    public String[] getEnumeration () { 
        return _enum; 
    }

    public String getMaxInclusive () { 
        return _maxInclusive; 
    }
    public String getMaxExclusive () { 
        return _maxExclusive; 
    }
    public String getMinInclusive () { 
        return _minInclusive; 
    }
    public String getMinExclusive () { 
        return _minExclusive; 
    }
    
    public GregorianCalendar getlMaxInclusive () { 
        return _lmaxInclusive; 
    }
    
    public GregorianCalendar getlMaxExclusive () { 
        return _lmaxExclusive; 
    }
    
    public GregorianCalendar getlMinInclusive () { 
        return _lminInclusive; 
    }
    
    public GregorianCalendar getlMinExclusive () { 
        return _lminExclusive; 
    }
    
    /** 
     * duration - value for the fixed part of duration period 
     * e.g. P2M3W4D would be duration       
     */
    public void setDuration(String duration) {
        _duration = duration;
    }
    
    /** 
     * period - value for the recurrent part of duration period 
     * e.g. R5 would be period value
     */
    public void setPeriod(String period) {
        _period = period;
    }
    
    /** sets the list of valid choices for an enumeration datatype */
    public void setEnumeration (String[] sa) { 
        _enum = sa; 
    }
    
    /**
     * Only the string is stored here; the calendar that validate compares against is left
     * unchanged, so the matching setl method must be called as well.
     */
    public void setMaxInclusive (String maxInclusive) { 
        _maxInclusive = maxInclusive; 
    }
    
    public void setMaxExclusive (String maxExclusive) { 
        _maxExclusive = maxExclusive; 
    }
    
    public void setMinInclusive (String minInclusive) { 
        _minInclusive = minInclusive; 
    }
    public void setMinExclusive (String minExclusive) { 
        _minExclusive = minExclusive; 
    }
    
    /**
     * Setting a calendar bound does not change its string bound, and validate consults the
     * calendar only while the matching string is non-null.
     */
    public void setlMaxInclusive (GregorianCalendar lmaxInclusive) { 
        _lmaxInclusive = lmaxInclusive; 
    }
    
    public void setlMaxExclusive (GregorianCalendar lmaxExclusive) { 
        _lmaxExclusive = lmaxExclusive; 
    }
    
    public void setlMinInclusive (GregorianCalendar lminInclusive) { 
        _lminInclusive = lminInclusive; 
    }
    
    public void setlMinExclusive (GregorianCalendar lminExclusive) { 
        _lminExclusive = lminExclusive; 
    }
    
    /** return schema describing facets for this datatype */
    public NSRecord getFacetsMetadata() {
        // Built once and reused: eight facet fields, with enumeration and pattern declared as
        // string arrays and the rest as scalar strings.
        if (_nsRecord==null) {
            NSField nsf;
            _nsRecord = new NSRecord(null);
            nsf = new NSField(null, "duration", NSField.FIELD_STRING, NSField.DIM_SCALAR); 
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "period", NSField.FIELD_STRING, NSField.DIM_SCALAR); 
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY); 
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "minInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR); 
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "minExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR); 
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "maxInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR); 
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "maxExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR); 
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY); 
            _nsRecord.addField(nsf);
            
        }
        return _nsRecord;
    }

    public IData getFacets() {
        Object[][] facetPairs = new Object[][] {
            new Object[] {"enumeration", _enum},
            new Object[] {"duration", _duration},
            new Object[] {"period", _period},
            new Object[] {"minInclusive", _minInclusive},
            new Object[] {"minExclusive", _minExclusive},
            new Object[] {"maxInclusive", _maxInclusive},
            new Object[] {"maxExclusive", _maxExclusive}
        };
        // The superclass facets form the base map; the seven own facet pairs are merged into it
        // and that same map is returned.
        IData val = super.getFacets();
        IDataUtil.merge(IDataFactory.create(facetPairs), val);
        return val;
    }

    public void setFacets(IData facets, Locale locale) throws NSException {
		// Parsed bounds are held in locals and copied to the fields only at the end, so a rejected
		// call leaves this type's own facet fields as they were.
		GregorianCalendar maxInclusive = null;
		GregorianCalendar maxExclusive = null;
		GregorianCalendar minInclusive = null;
		GregorianCalendar minExclusive = null;
        Pattern[] patterns = null;
		// Consistency problems are gathered here and reported together by throwNSException,
		// whereas a bound or enumeration item that fails to parse throws at once.
		List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();

        super.setFacets(facets, locale);
        IDataCursor ic = facets.getCursor();
        
        String duration = IDataUtil.getString(ic, "duration");
        String period = IDataUtil.getString(ic, "period");
        String minI = IDataUtil.getString(ic, "minInclusive");
        String minE = IDataUtil.getString(ic, "minExclusive");
        String maxI = IDataUtil.getString(ic, "maxInclusive");
        String maxE = IDataUtil.getString(ic, "maxExclusive");
        boolean foundMinI = false;
        boolean foundMinE = false;
		// minInclusive takes precedence: when it is present, minExclusive is never parsed and
		// foundMinE stays false, so later comparisons ignore it, though giving both is still
		// recorded as an error.
		if (minI != null) {
			foundMinI = true;
			try {
				minInclusive = convertToGClender(minI);
			} catch (NSException e) {
				// The conversion failure text is passed as the substitution argument of a message
				// naming the failed facet.
				throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_I_WITH_SUB, "", e.toString());
			}
			if (minE != null) {
				addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
        	}
		} else {
			try {
				if (minE != null) {
					foundMinE = true;
					minExclusive = convertToGClender(minE);
				}
			} catch (NSException e) {
				throw new NSException(	DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MIN_E_WITH_SUB, "", e.toString());
			} 
		}		
		boolean foundMaxI = false;
		boolean foundMaxE = false;
		// Same precedence for the upper bound: maxInclusive, when present, hides maxExclusive from
		// all later comparisons.
		if (maxI != null) {
			foundMaxI = true;
			try {
				maxInclusive = convertToGClender(maxI);
			} catch (NSException e) {
				throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_I_WITH_SUB, "", e.toString());
			}
			if (maxE != null) {
				addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
        	}
		} else {
			try {
				if (maxE != null) {
					foundMaxE = true;
					maxExclusive = convertToGClender(maxE);
				}
			} catch (NSException e) {
				throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_MAX_E_WITH_SUB, "", e.toString());
			} 
		}		
		// Bounds are compared with before, so equal bounds pass; minInclusive and maxInclusive
		// converting to the same calendar add no error. At most one min flag and one max flag can
		// be true here.
		if (foundMaxI) {
			if (foundMinI) {
				if (maxInclusive != null && minInclusive != null && maxInclusive.before(minInclusive)) {
					addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
				}
			}
			if (foundMinE) {
				if (maxInclusive != null && minExclusive != null && maxInclusive.before(minExclusive)) {
					addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
				}
			}
	        
		}		
		if (foundMaxE) {
			if (foundMinI) {
				if (maxExclusive != null && minInclusive != null && maxExclusive.before(minInclusive)) {
					addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
				}
			}
			if (foundMinE) {
				if (maxExclusive != null && minExclusive != null && maxExclusive.before(minExclusive)) {
					addError(errors,DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
				}
			}
		}		
		
		// pattern
		String[] strPatterns = (String[]) IDataUtil.get (ic, "pattern");
		// Each pattern string gets its own slot; an empty string is skipped and leaves its slot
		// null, and a pattern that fails to compile is reported without stopping the loop.
		if (strPatterns != null) {
			patterns = new Pattern[strPatterns.length];
			for (int i=0; i<strPatterns.length; i++) {
				if (strPatterns[i].length() > 0) {
					try {
						// _compiler is a shared field, so compilation runs while holding its lock.
						synchronized (_compiler) {
							patterns[i] = _compiler.compile (strPatterns[i]);
						}
					} catch (MalformedPatternException mpe) {
						addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
					}
				}
			}
		}
		
        // enumeration 
        GregorianCalendar value = null;
        String[] enumvar = (String[])IDataUtil.get(ic, "enumeration");
        // Each enumeration item must convert, lie within the declared bounds and match the
        // patterns; an item that fails to convert aborts the whole call with an exception instead
        // of being collected.
        if (enumvar != null) {
            for(int i=0; i<enumvar.length;i++) {
                String enumerationItem = enumvar[i];
                try {
                    value = convertToGClender(enumerationItem);
                } catch (NSException e) {
                    throw new NSException (DatatypeMessageBundle.class,
                			DatatypeMessageBundle.DURATION_INVALID_ENUM, "", e.toString());
                }
                // One branch per bound combination, with exclusive bounds also rejecting equality;
                // for example, with minExclusive and maxInclusive present, an item equal to
                // minExclusive is out of range while one equal to maxInclusive is accepted.
                if (foundMaxI) {
                	if (foundMinI) {
                		if (value.before(minInclusive) || value.after(maxInclusive)) {
                			addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
                		}
                	} else if (foundMinE) {
                		if (value.before(minExclusive) || value.equals(minExclusive) || value.after(maxInclusive)) {
                			addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
                		}
                	} else if (value.after(maxInclusive)) {
                		addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
                	}
                } else if (foundMaxE) {
                	if (foundMinI) {
                		if (value.before(minInclusive) || value.after(maxExclusive) || value.equals(maxExclusive)) {
                			addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
                		}
                	} else if (foundMinE) {
                		if (value.before(minExclusive) || value.equals(minExclusive)
                				|| value.after(maxExclusive) || value.equals(maxExclusive)) {
                			addError (errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
                		}
                	} else if (value.after(maxExclusive) || value.equals(maxExclusive)) {
                		addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
                	}
                } else if ((foundMinI && value.before(minInclusive))
                		|| (foundMinE && (value.before(minExclusive) || value.equals(minExclusive)))) {
                	addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, enumerationItem);
                } 
                
                // patterns is still null here when no pattern facet was given, and is passed to
                // checkEnumPattern as it is.
                if (!checkEnumPattern(enumerationItem, patterns)) {
                	addError(errors,DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, enumerationItem);
                }
                enumvar[i] = enumerationItem;
            }
        }
		// The cursor is released before the facets are committed or the collected errors are
		// thrown.
		ic.destroy();

		// An absent facet becomes null here rather than keeping its earlier value, and the
		// compiled patterns replace the old ones in the same step.
		if (errors.isEmpty()) {
            _duration = duration;
            _period = period;
            _minInclusive = minI;
            _minExclusive = minE;
            _maxInclusive = maxI;
            _maxExclusive = maxE;
    		_lmaxInclusive = maxInclusive;
        	_lmaxExclusive = maxExclusive;
        	_lminInclusive = minInclusive;
        	_lminExclusive = minExclusive;
            _enum = enumvar;
            _strPatterns = strPatterns;
            _patterns = patterns;
		} else {
			throwNSException (errors, locale);
        }
    }
  
    
    /** 
     * validate string value as recurringDuration datatype 
     */
    public boolean validate (String s, Object context) {
        // 3: collapse white space
        s = handleWhiteSpace (s, WHITE_SPACE_COLLAPSE_INT);
        
        // The input was collapsed first, so enumeration matching, conversion and pattern checks
        // all see the same normalized string.
        boolean valid = true;
        valid = super.validate(s, context);
        if (!valid) return false;
        
    	// Failures are reported through the ValidationWorkspace, so with no workspace the value is
    	// rejected without any message.
    	ValidationWorkspace workspace = (ValidationWorkspace)context;
    	
    	if (workspace == null) {
    	    return false;
    	}
        
        // An enumeration short-circuits the rest: a value whose string equals an item exactly is
        // accepted without bound or pattern checks, and any other value fails with a single error.
        if (_enum != null) {
            for (int i=0; i<_enum.length; i++) {
                if (s.equals(_enum[i])) return valid;
            }
            valid = false;
        	workspace.addError("DT-RecurringDuration001", new LocalizedMessage( 
        			DatatypeMessageBundle.class,DatatypeMessageBundle.NO_MATCH_CHOICE, ""));            

            return valid;
        }
        
        GregorianCalendar value;
        try {
            // Any exception from the conversion is caught, so malformed input yields an error
            // entry and false rather than an exception.
            value = convertToGClender (s);
        } catch (Exception e) {
            valid = false;
        	workspace.addError("DT-RecurringDuration004", new LocalizedMessage( 
        			DatatypeMessageBundle.class,DatatypeMessageBundle.INVALID_VALUE, ""));            
            return valid;
        }
        
        // The string field decides whether the bound applies, while the comparison uses the
        // calendar stored alongside it.
        if (_minInclusive!=null && value.before(_lminInclusive)) {
            workspace.addError("DT-RecurringDuration002", new LocalizedMessage( 
           			DatatypeMessageBundle.class,DatatypeMessageBundle.LESS_THAN_MIN, ""));            
           valid = false;
       }

        // After each check the workspace may report itself completed, which ends validation with
        // the result so far; otherwise each violated bound adds its own error.
        if (workspace.isCompleted()) return valid;
        
        // Exclusive bounds also reject equality: a value converting to the same calendar as
        // minExclusive fails here.
        if (_minExclusive!=null && (value.before(_lminExclusive) || value.equals(_lminExclusive))) {
        	workspace.addError("DT-RecurringDuration002", new LocalizedMessage( 
        			DatatypeMessageBundle.class,DatatypeMessageBundle.LESS_THAN_MIN, ""));            
            valid = false;
        }

    	if (workspace.isCompleted()) return valid;
        
        if (_maxInclusive!=null && (value.after(_lmaxInclusive))) {
           
        	workspace.addError("DT-RecurringDuration003", new LocalizedMessage( 
        			DatatypeMessageBundle.class,DatatypeMessageBundle.GREATER_THAN_MAX, ""));            
           valid = false;
        }

        if (workspace.isCompleted()) return valid;
        
        if (_maxExclusive!=null && (value.after(_lmaxExclusive) || value.equals(_lmaxExclusive))) {
          
        	workspace.addError("DT-RecurringDuration003", new LocalizedMessage( 
        			DatatypeMessageBundle.class,DatatypeMessageBundle.GREATER_THAN_MAX, ""));            
           valid = false;
        }

        if (workspace.isCompleted()) return valid;
        
        // The pattern facet is checked last, and only when no earlier completed state ended
        // validation.
        if(!checkPattern(s, workspace))	// pattern facet
				valid = false;
         return valid;
    }

  
    /** set from IS Values */
    public void setValues (Values val) {
        // Enumeration, duration and period are overwritten only when present in val, but the four
        // bound strings are always overwritten and become null when absent.
        super.setValues(val);
        String[] enumValues = (String[])val.get("enumeration");
        if( enumValues != null ) {
            _enum = enumValues;
        }
        String s = val.getString("duration");
        if (s != null) {
            _duration = s;
        }
        s = val.getString("period");
        if (s != null) {
            _period = s;
        }        
        _minInclusive = val.getString("minInclusive");
        _minExclusive = val.getString("minExclusive");
        _maxInclusive = val.getString("maxInclusive");
        _maxExclusive = val.getString("maxExclusive");
        // A calendar is recomputed only for a bound that is present, and one that fails to convert
        // becomes null; an absent bound keeps its old calendar, which validate then skips because
        // the string is null.
        if(_minInclusive != null) {
			_lminInclusive = toCalendarOrNull(_minInclusive);
		}
        if(_minExclusive != null) {
			_lminExclusive = toCalendarOrNull(_minExclusive);
		}
        if(_maxInclusive != null) {
			_lmaxInclusive = toCalendarOrNull(_maxInclusive);
		}  
        if(_maxExclusive != null) {
			_lmaxExclusive = toCalendarOrNull(_maxExclusive);
		}  
    }
    
    /** return an IS Values for this datatype */
    public Values getValues() {
        Object[][] facetPairs = new Object[][] {
            new Object[] {"enumeration", _enum},
            new Object[] {"duration", _duration},
            new Object[] {"period", _period},
            new Object[] {"minInclusive", _minInclusive},
            new Object[] {"minExclusive", _minExclusive},
            new Object[] {"maxInclusive", _maxInclusive},
            new Object[] {"maxExclusive", _maxExclusive}
        };
        // The seven own facets are copied over the superclass Values under the same keys that
        // setValues reads back.
        return super.getValues().copyFrom(new Values(facetPairs));
    }
    
    /** set from new IData representation */
	public void setFromData (IData val) {
        // Same loading rules as setValues, read through an IData cursor instead of a Values map.
        super.setFromData(val);
        IDataCursor ic = val.getCursor();

        String[] enumValues = (String[])IDataUtil.get(ic, "enumeration");
        if( enumValues != null ) {
            _enum = enumValues;
        }
        
        String s = IDataUtil.getString(ic, "duration");
        if (s != null) {
            _duration = s;
        }
        s = IDataUtil.getString(ic, "period");
        if (s != null) {
            _period = s;
        }        
        _minInclusive = IDataUtil.getString(ic, "minInclusive");
        _minExclusive = IDataUtil.getString(ic, "minExclusive");
        _maxInclusive = IDataUtil.getString(ic, "maxInclusive");
        _maxExclusive = IDataUtil.getString(ic, "maxExclusive");
        if(_minInclusive != null) {
			_lminInclusive = toCalendarOrNull(_minInclusive);
		}
        if(_minExclusive != null) {
			_lminExclusive = toCalendarOrNull(_minExclusive);
		}
        if(_maxInclusive != null) {
			_lmaxInclusive = toCalendarOrNull(_maxInclusive);
		}  
        if(_maxExclusive != null) {
			_lmaxExclusive = toCalendarOrNull(_maxExclusive);
		} 
    }
    
    /**
     * Turns any conversion failure into null, so loading stored facets never throws on a bad
     * bound.
     */
    private GregorianCalendar toCalendarOrNull(String str) {
		try {
			return(convertToGClender(str));
		} catch (Exception e) {
			return(null);
		}
	}


    public IData getAsData() {
        Object[][] facetPairs = new Object[][] {
            new Object[] {"enumeration", _enum},
            new Object[] {"duration", _duration},
            new Object[] {"period", _period},
            new Object[] {"minInclusive", _minInclusive},
            new Object[] {"minExclusive", _minExclusive},
            new Object[] {"maxInclusive", _maxInclusive},
            new Object[] {"maxExclusive", _maxExclusive}
        };
        // Same seven pairs as getFacets, merged over the map from super.getAsData instead of
        // super.getFacets.
        IData val = super.getAsData();
        IDataUtil.merge(IDataFactory.create(facetPairs), val);
        return val;
    }

    /** tests if two values are equal, within this datatype */
    public boolean equals(String s1, String s2){
        // Compares by converted value rather than text: both strings go through convertToGClender
        // and the calendars are compared with GregorianCalendar.equals, so differently written
        // strings with equal calendars are equal; a null or unconvertible input gives false.
        if (s1 == null || s2 == null) return false;
        try {
            GregorianCalendar b1 = this.convertToGClender(s1);
            GregorianCalendar b2 = this.convertToGClender(s2);
            return b1.equals(b2);
        } catch (NSException e) {
            return false;
        }
    }

}
