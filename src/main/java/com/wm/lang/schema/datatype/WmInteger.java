/*
 * Implements an integer schema datatype whose facets are an enumeration, inclusive or exclusive
 * lower and upper bounds, and regular-expression patterns, held as BigInteger values and compiled
 * patterns. setFacets parses and cross-checks facet strings and commits them only when no error
 * was collected. validate then checks a value against those stored facets, after the superclass's
 * own checks. The same five facets are written out as strings by getFacets, getValues, getAsData
 * and getView, each layered on the superclass result. They are read back by setValues and
 * setFromData, which first copy the legacy enum, maximum and minimum keys to their facet names
 * through migrate.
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

import java.math.BigInteger;
import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

/**
 * Bounds and choice values are kept as BigInteger so values of any size compare exactly, with no
 * overflow of a fixed-width type.
 */
public class WmInteger extends Datatype implements Errors, ValuesCodable {
	
	// error codes and messages
	private static final String ERR001 = "DT-INTEGER001";
	private static final String MSG001 = "No matching choice value";
	private static final String ERR002 = "DT-INTEGER002";
	private static final String MSG002 = "Value does not conform to datatype ";
	private static final String ERR003 = "DT-INTEGER003";
	private static final String MSG003 = "Value is less than minimum";
	private static final String ERR004 = "DT-INTEGER004";
	private static final String MSG004 = "Value is greater than maximum";
	

	/**
	 * Choice values. When non-null, validate accepts a value only if its collapsed text equals one
	 * entry's toString, and skips the bound and pattern checks.
	 */
	BigInteger _enum[];
	/**
	 * A null bound means the facet is unset. setFacets commits at most one bound of each
	 * inclusive/exclusive pair, because when the inclusive string is present the exclusive one is
	 * never parsed.
	 */
	BigInteger _maxInclusive;
	BigInteger _maxExclusive;
	BigInteger _minInclusive;
	BigInteger _minExclusive;
	/**
	 * setFacets sets these flags before parsing, so a flag is true even when its facet string
	 * fails to parse.
	 */
	boolean _foundMinI = false;
	boolean _foundMinE = false;
	boolean _foundMaxI = false;
	boolean _foundMaxE = false;

	public BigInteger [] getEnumeration () {
		return _enum;
	}
	public BigInteger getMaxInclusive () {
		return _maxInclusive;
	}
	public BigInteger getMaxExclusive () {
		return _maxExclusive;
	}
    public BigInteger getMinInclusive () {
		return _minInclusive;
	}
	public BigInteger getMinExclusive () {
		return _minExclusive;
	}
	public void setEnumeration (BigInteger sa []) {
		_enum = sa;
	}
	public  void setMaxInclusive (BigInteger maxInclusive) {
		this._maxInclusive = maxInclusive;
	}
	public void setMaxExclusive (BigInteger maxExclusive) {
		this._maxExclusive = maxExclusive;
	}
    public void setMinInclusive (BigInteger minInclusive) {
		this._minInclusive = minInclusive;
	}
	public void setMinExclusive (BigInteger minExclusive) {
		this._minExclusive = minExclusive;
	}

	private static NSRecord _nsRecord = null;

	/**
	 * Builds the facet description once and caches it in the static _nsRecord, which all instances
	 * share. Every facet is described as a string field, with enumeration and pattern as arrays.
	 */
	public NSRecord getFacetsMetadata () {
		if (_nsRecord == null) {
			String [] tf = new String [] { "true", "false" };
			_nsRecord = new NSRecord (null);
			NSField nsf = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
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
	
	/**
	 * Bounds are emitted in BigInteger's decimal toString form, with null for unset facets. The
	 * table is merged into the superclass facets so callers see both.
	 */
	public IData getFacets () {
		// own facets, merged into the inherited ones
		Object [][] o = {
			{ "enumeration", convertToStringArray(_enum) },
			{ "minInclusive", (_minInclusive != null ? _minInclusive.toString() : null) },
			{ "minExclusive", (_minExclusive != null ? _minExclusive.toString() : null) },
			{ "maxInclusive", (_maxInclusive != null ? _maxInclusive.toString() : null) },
			{ "maxExclusive", (_maxExclusive != null ? _maxExclusive.toString() : null) },
		};
		IData val = super.getFacets ();
		IDataUtil.merge (IDataFactory.create (o), val);
		
		return val;
	}

	/**
	 * Works on locals and an error vector, so a rejected facet set leaves the current facets
	 * untouched. All problems found are reported together through throwNSException.
	 */
	public void setFacets ( IData facets, Locale locale ) throws NSException {
		int i = 0, max = 0, min = 0;
		BigInteger minInclusive =null, minExclusive=null, maxInclusive=null, maxExclusive=null;
		Pattern patterns [] = null;
        Vector errors = new Vector ();
		
		// set the inherited parts
		super.setFacets (facets, locale);

		IDataCursor ic = facets.getCursor ();
	
		String minI = IDataUtil.getString (ic, "minInclusive");
		String minE = IDataUtil.getString (ic, "minExclusive");
		String maxI = IDataUtil.getString (ic, "maxInclusive");
		String maxE = IDataUtil.getString (ic, "maxExclusive");
				
		// An inclusive bound wins its pair. For example, minInclusive 1 with minExclusive 0 parses
		// only the 1 and collects NOT_BOTH_MINI_AND_MINE.
		if (minI != null)
		{
		  _foundMinI = true;
			try {
				minInclusive = new BigInteger (minI);			
			} catch ( NumberFormatException e ) {
				addError (errors, DatatypeMessageBundle.INVALID_MIN_I);			 	 
			}
			 if (minE != null) 
				 addError (errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);			 	 
		} else {
		  try {
			 if (minE != null) {
			  _foundMinE = true;
			  minExclusive = new BigInteger (minE);
			 }
		  } catch ( NumberFormatException e ) {
				addError (errors, DatatypeMessageBundle.INVALID_MIN_E);			 	 
		  }			
		}
		// The upper pair follows the same rule: a present maxInclusive suppresses parsing of
		// maxExclusive, and both together are reported.
		if (maxI != null)
		{
		 _foundMaxI = true;
		  try {
			maxInclusive = new BigInteger (maxI);			
		  } catch ( NumberFormatException e ) {
				addError (errors, DatatypeMessageBundle.INVALID_MAX_I);
		  }
		  if (maxE != null) 
			  addError (errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
		} else {
			try {
			    if (maxE != null) {
				  _foundMaxE = true;
			      maxExclusive = new BigInteger (maxE);			
			    }
			} catch ( NumberFormatException e ) {
					addError (errors, DatatypeMessageBundle.INVALID_MAX_E);			 	 
			}			
		}
		
		// Cross-checks run only on bounds that parsed, and equal bounds pass. So minInclusive 5
		// with maxInclusive 5 admits just 5, while maxInclusive 3 with minInclusive 10 collects
		// MAXI_LESS_THAN_MINI.
		if (maxInclusive != null) {
			if (minInclusive != null && (maxInclusive.compareTo(minInclusive) < 0)) 
				addError (errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
			if (minExclusive != null && (maxInclusive.compareTo(minExclusive) < 0)) 
					addError (errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE); 					
		}
		if (maxExclusive != null) {
			if (minInclusive != null && (maxExclusive.compareTo(minInclusive) < 0)) 
				addError (errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI); 					
			if (minExclusive != null  && (maxExclusive.compareTo(minExclusive) < 0)) 
				addError (errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE); 					
		}
		
		// Compiled patterns keep the index positions of their strings. An empty string is skipped
		// and leaves a null slot, and each compilation holds the lock on _compiler.
		String strPatterns [] = (String []) IDataUtil.get (ic, "pattern");
		if (strPatterns != null) {
			patterns = new Pattern [strPatterns.length];
			for (int k = 0; k < strPatterns.length; k++) {
				if (strPatterns [k].length() > 0) {
					try {
						synchronized (_compiler) {
							patterns [k] = _compiler.compile (strPatterns [k]);
						}
					} catch (MalformedPatternException mpe) {
						addError (errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns [k]);							 
					}
				}
			}
		}
		
		// any choice values
		String [] ss = (String []) IDataUtil.get (ic, "enumeration");
		// The cursor is released once the last key is read, since the enumeration loop uses only
		// locals.
		ic.destroy ();
		if (ss != null) {
			// Each choice value must parse, lie within the newly parsed bounds and pass
			// checkEnumPattern. A failure adds INVALID_ENUM naming that value, and the loop
			// continues so every bad value is reported.
			for (i = 0, max = ss.length; i < max; i++) {
				String s = ss [i];
			try  {
				BigInteger bd = new BigInteger (s);
					
				// make sure it's inside the min/max
				if (((minInclusive != null) && (bd.compareTo(minInclusive) < 0)) ||
					 ((minExclusive != null) && (bd.compareTo(minExclusive) < 0)) ||
					 ((maxInclusive != null) && (bd.compareTo(maxInclusive) > 0)) ||
					  ((maxExclusive != null) && (bd.compareTo(maxExclusive) > 0)) ||
					  !(checkEnumPattern(s, patterns)) 
					) 	 
				    addError (errors, DatatypeMessageBundle.INVALID_ENUM, s); 
			} catch ( NumberFormatException e ) {
				addError (errors, DatatypeMessageBundle.INVALID_ENUM, s);	   
			}
					}
		   } // end  if (ss != null)

		// Commit point: every facet, including the pattern strings and compiled patterns, is
		// replaced together. A facet absent from the input becomes null here.
		if (errors.size() == 0)
		{
            _enum           = convertToBiArray(ss);
			_minInclusive = minInclusive;
			_maxInclusive = maxInclusive;
   		    _minExclusive = minExclusive;
		    _maxExclusive = maxExclusive;
			_strPatterns = strPatterns;    
			_patterns = patterns;         
		} else
		  throwNSException(errors, locale);
	}
	
	/**
	 * Whitespace is collapsed before any check, so the superclass checks and the comparisons below
	 * all see the same text.
	 */
	public   boolean  validate (String s, Object context) {
		/*            	
	             http://www.w3.org/TR/xmlschema-2/#ed-enum-lexSpace  
		        INT,POSINT, NONNEGINT
				1.4. The value space of integer is the infinite set {...,-2,-1,0,1,2,...}. 
		        The base type of integer is decimal.
				1. The ·lexical space· of integer is the set of finite-length sequences of 
		       the following one classes of characters: the decimal digits (#x30-#x39). 
		       Moreover, at most one instance of the character "+" (#x2B). Moreover, at 
		       most one instance of the character - (#x2D) can occur at the initial position.
			*/
		
		boolean ret = true;
		
		// collapse whitespace
		s = handleWhiteSpace (s, WHITE_SPACE_COLLAPSE_INT);

		boolean valid = true;
		
		valid = super.validate (s, context) ;
		if (!valid) return false;
		
		// The context must be a ValidationWorkspace, which receives the error entries. A null
		// context yields false without recording anything.
		ValidationWorkspace workspace = (ValidationWorkspace) context;
		
		if ( workspace == null )
		{
		  return false;		// should never get here
		}
		
		
        /*
				 When enumeration values are provided, don't validate any other facets
	            */
		if (_enum != null) {
			// Matching is textual against BigInteger's canonical form. For example, with
			// enumeration [7] the input 7 matches, but 007 or +7 does not, since the stored
			// value's toString is 7.
			int len = _enum.length;
			int i = 0;
			for ( i = 0; i < len; i++ ) {
				if ( s.equals( _enum[i].toString () ) ) {
					// got a matching entry so no error
					return ret;
				}
			}
			
			if (i == len) {
				// no matching entry in enumeration array.	That's a problem
				workspace.addError( ERR001, new LocalizedMessage( DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));				
				ret = false;
			}
			
			return ret;
		}

		// Parsing uses BigInteger's grammar, so an optional leading sign and any number of digits
		// are accepted, and anything else records ERR002.
		BigInteger bi ;
		try {
		   bi = new BigInteger (s);
		}
		catch (NumberFormatException e) {
			workspace.addError (ERR002,new LocalizedMessage( DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "")  );
			return false;
		}
		
		// Only the first failing check in this chain is reported, and patterns are checked only
		// after every bound passes. Exclusive bounds reject equality: with minExclusive 5, the
		// value 5 compares as 0, hits <= 0 and records ERR003, while 6 passes.
		if (_minInclusive != null && bi.compareTo(_minInclusive) < 0) {
			// less than the minimum
			workspace.addError (ERR003, new LocalizedMessage( DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
			ret = false;			
		} else if (_minExclusive != null && bi.compareTo(_minExclusive) <= 0){
			// less than the minimum
			workspace.addError (ERR003, new LocalizedMessage( DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
			ret = false;									
		} else if (_maxInclusive != null && bi.compareTo(_maxInclusive) > 0) {
			// greater than the maximum
			workspace.addError (ERR004, new LocalizedMessage( DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
			ret = false;						
		} else if (_maxExclusive != null && bi.compareTo(_maxExclusive) >= 0) {
			// greater than the maximum
			workspace.addError (ERR004, new LocalizedMessage( DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
			ret = false;									
        } else if (!(checkPattern(s, workspace))) {
				ret = false;      
        }

		return ret;
	}

	/**
	 * Legacy keys are copied to their facet names before the superclass reads val. Bounds are
	 * parsed without a catch, so a malformed string throws NumberFormatException out of this
	 * method. An absent key leaves its field unchanged.
	 */
	public void setValues (Values val) {

		String [] sa;
		String s = null;
		if (val.get ("enum") != null || val.get ("maximum") != null || val.get ("minimum") != null) 
			migrate (val); 
		
		super.setValues (val);
		
		sa = (String []) val.get ("enumeration");
		if (sa != null)
			_enum = convertToBiArray(sa);
			
		s = val.getString ("minInclusive");
		if (s != null)
			_minInclusive = new BigInteger (s);
			
		s = val.getString ("minExclusive");
		if (s != null)
			_minExclusive = new BigInteger (s);
			
		s = val.getString ("maxInclusive");
		if (s != null)
			_maxInclusive = new BigInteger (s);			
			
		s = val.getString ("maxExclusive");
		if (s != null)
			_maxExclusive = new BigInteger (s);						
		
	}

	/**
	 * Absent facets appear as null entries. The five facet entries are copied onto the
	 * superclass's Values before returning.
	 */
	public Values getValues () {

		Object [][] o = {
			{ "enumeration", convertToStringArray(_enum) },
			{ "minInclusive", (_minInclusive != null ? _minInclusive.toString() : null) },
			{ "minExclusive", (_minExclusive != null ? _minExclusive.toString() : null) },
			{ "maxInclusive", (_maxInclusive != null ? _maxInclusive.toString() : null) },
			{ "maxExclusive", (_maxExclusive != null ? _maxExclusive.toString() : null) },
		};
		
		return (super.getValues ()).copyFrom (new Values (o));
	}
	
	/**
	 * Each idc.first call moves the cursor to that key, so the following getString or
	 * getStringArray reads its value. Keys not present leave their fields unchanged, and an
	 * unparsable bound throws NumberFormatException.
	 */
	public void setFromData (IData data) {
		IDataCursor idc = data.getCursor();
		if (IDataUtil.get (idc, "enum") != null || IDataUtil.get (idc, "maximum") != null || IDataUtil.get (idc, "minimum") != null) 
			migrate ( data);
		super.setFromData (data);
		if (idc.first ("enumeration"))
			_enum = convertToBiArray( IDataUtil.getStringArray (idc));
		if (idc.first ("minInclusive"))
			_minInclusive = new BigInteger (IDataUtil.getString (idc));
		if (idc.first ("minExclusive"))
			_minExclusive = new BigInteger (IDataUtil.getString (idc));			
		if (idc.first ("maxInclusive"))
			_maxInclusive = new BigInteger (IDataUtil.getString (idc));					
		if (idc.first ("maxExclusive"))
			_maxExclusive = new BigInteger (IDataUtil.getString (idc));							
		
		idc.destroy ();
	}
	
	/**
	 * Uses the same facet table as getFacets, merged into the superclass's data form.
	 */
	public IData getAsData () {

		Object [][] o = {
			{ "enumeration", convertToStringArray(_enum) },
			{ "minInclusive", (_minInclusive != null ? _minInclusive.toString() : null) },
			{ "minExclusive", (_minExclusive != null ? _minExclusive.toString() : null) },
			{ "maxInclusive", (_maxInclusive != null ? _maxInclusive.toString() : null) },
			{ "maxExclusive", (_maxExclusive != null ? _maxExclusive.toString() : null) },		};
			
		IData data = super.getAsData ();
		IDataUtil.merge (IDataFactory.create (o), data);
		
		return data;
	}
	
	/**
	 * Uses the same facet table again, copied onto the superclass view.
	 */
	public  Values getView () {

		Object [][] o = {
			{ "enumeration", convertToStringArray(_enum) },
			{ "minInclusive", (_minInclusive != null ? _minInclusive.toString() : null) },
			{ "minExclusive", (_minExclusive != null ? _minExclusive.toString() : null) },
			{ "maxInclusive", (_maxInclusive != null ? _maxInclusive.toString() : null) },
			{ "maxExclusive", (_maxExclusive != null ? _maxExclusive.toString() : null) },
		};
		
		return (super.getView ()).copyFrom (new Values (o));
	}

	
	
	/**
	 * Returns null for null input, so an unset enumeration stays absent. Otherwise it returns one
	 * decimal string per element, in order.
	 */
	private String[] convertToStringArray(BigInteger[] biArray)
	{   
		if(biArray == null)
		  return null;
		  
		String[] stringArray = new String[biArray.length];
		for(int index = 0; index <stringArray.length;index++)
		{
			stringArray[index] = biArray[index].toString();
		}
		
		return stringArray;
		
	}
	
	
	/**
	 * An element that does not parse leaves null at its index rather than failing the call, so the
	 * result has the input's length.
	 */
	private BigInteger[] convertToBiArray(String[] stringArray)
	{
		if(stringArray == null)
		 return null;
		 
		BigInteger[] biArray = new BigInteger[stringArray.length];
		for(int index = 0; index <stringArray.length;index++)
		{
			try
			{
			  biArray[index] = new BigInteger(stringArray[index]);
			}
			catch (NumberFormatException e) 
			{ 
			}
		}
		
		return biArray;
	}
	   
	   
	
	
	
	// copies the legacy "enum", "maximum" and "minimum" keys to their facet names
	private  static final void migrate ( IData val ) {
		IDataCursor idc = val.getCursor();
		String[] oldDataArray = (String []) IDataUtil.get(idc, "enum");
		String oldData;	
		
		// The new keys are written even when the legacy ones are absent, and the legacy keys are
		// left in place.
		IDataUtil.put(idc, "enumeration", oldDataArray);	
		
	  oldData = IDataUtil.getString(idc, "maximum"); 
	  IDataUtil.put(idc, "maxInclusive", oldData);
	  
	  oldData = IDataUtil.getString(idc, "minimum"); 
	  IDataUtil.put(idc, "minInclusive", oldData);
	 
		idc.destroy();	
	}
	/**
	 * Compares numerically, so 007 and 7 are equal. Either argument being null gives false, and
	 * text that does not parse throws NumberFormatException.
	 */
	public boolean equals(String s1, String s2)
    {
    	if((s1 == null) || (s2 == null))
    		return false;
    
        BigInteger b1 = new BigInteger(s1);
        BigInteger b2 = new BigInteger(s2);	

        if (b1.compareTo(b2) == 0)
        {
            return true;
        
        }
        return false;

	}
}
