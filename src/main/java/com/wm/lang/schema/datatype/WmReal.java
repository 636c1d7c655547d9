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

/**
 *  Float point number restricted by min, max and enum.  
 *  <br><br>The minimum double value that
 * WmReal can use is -Double.MAX_VALUE and the maximum is Double.MAX_VALUE.
 *
 */
public class WmReal extends Datatype implements ValuesCodable {
    
	/**
	 * Most negative finite double; Double.MIN_VALUE is the smallest positive value and would be
	 * wrong as a lower bound.
	 */
	private static final double MIN_VALUE = (-Double.MAX_VALUE);

	private static final String ERR001 = "DT-REAL001";
	private static final String ERR002 = "DT-REAL002";
	private static final String ERR003 = "DT-REAL003";
	private static final String ERR004 = "DT-REAL004";

    /** Enumeration constraint. **/
    public static final String KEY_ENUM   = "enum";

    /** Minimum constraint. **/
    public static final String KEY_MIN    = "minimum";

    /** Maximum constraint. **/
    public static final String KEY_MAX    = "maximum";

    /** Enumeration constraint for this datatype. */
    double[]  _enum;
    double    _min;
    double    _max;

    // cache for facets metadata
    private static NSRecord _nsRecord = null;

    /**
     * Creates a datatype without enumeration and with the widest range.
     */
    public WmReal()
    {
        _enum = null;
        _min = MIN_VALUE;
        _max = Double.MAX_VALUE;
    }

    /**
     * Returns the enumeration constraint for this datatype.  
     * @return the enumeration constraint for this datatype
     */
    public double[] getEnum()
    {
        return _enum;
    }

    /**
     * Returns the minmum constraint for this datatype.  
     * @return the minimum constraint for this datatype
     */
    public double getMin()
    {
        return _min;
    }

    /**
     * Returns the maxmum constraint for this datatype.  
     * @return the maximum constraint for this datatype
     */
    public double getMax()
    {
        return _max;
    }

    /**
     * Sets the enumeration constraint for this datatype.
     * @param enumvar -  enumeration constraint for this datatype
     */
    public void setEnum(double[] enumvar)
    {
        _enum = enumvar;
    }

    /**
     * Sets the minimum constraint for this datatype.
     * @param min -  the minimum constraint for this datatype
     */
    public void setMin(double min)
    {
        _min = min;
    }

    /**
     * Sets the maximum constraint for this datatype.
     * @param max - the maximum constraint for this datatype.
     */
    public void setMax(double max)
    {
        _max = max;
    }

	/**
	 * Gets facets metadata. (<b>Internal use only<b>)
	 * @see com.wm.lang.ns.NSRecord
	 */
	public NSRecord getFacetsMetadata()
	{
		// Lazily built and shared by all instances; the static cache is not synchronized, so
		// concurrent first calls may each build a record.
		if (_nsRecord == null)
    	{
        	_nsRecord = new NSRecord(null);

        	NSField nsf = new NSField(null, KEY_ENUM, NSField.FIELD_STRING, NSField.DIM_ARRAY);
			_nsRecord.addField(nsf);

        	nsf = new NSField(null, KEY_MIN, NSField.FIELD_STRING, NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);

        	nsf = new NSField(null, KEY_MAX, NSField.FIELD_STRING, NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);
    	}

		return _nsRecord;
	}

	/**
	 * Gets facets. (<b>Internal use only<b>)
	 */
	public IData getFacets()
	{
		// Bounds are written with Double.toString so they read back exactly through
		// Double.valueOf; a null enum stays null.
		Object[][] o = {{KEY_ENUM, convertToStringArray(_enum)},
						{KEY_MIN, Double.toString(_min)},
						{KEY_MAX, Double.toString(_max)}};
		return IDataFactory.create(o);
	}

	/**
	 * Sets facets. (<b>Internal use only<b>)
	 */
    public void setFacets(IData facets, java.util.Locale locale)
    	throws NSException
    {
        double      dEnumItem = 0.0;
		String		strEnumItem;
		double		max = Double.MAX_VALUE;
		double		min = MIN_VALUE;
		double[]	dEnum = null;
		// Message arguments giving the allowed range, shared by both out-of-range errors.
		Object[]	oArray = { new Double(MIN_VALUE),
							   new Double(Double.MAX_VALUE) };
		String      str;
		
		IDataCursor ic = facets.getCursor();

        try
        {
            str = IDataUtil.getString(ic, KEY_MIN);
            if(str != null)
            	min = Double.valueOf(str);
			// Double.valueOf turns out-of-range text such as "1e400" into infinity rather than
			// throwing, so the range is enforced here; this NSException is not a
			// NumberFormatException and passes through the catch below.
			if(Double.isInfinite(min))
				throw new NSException(DatatypeMessageBundle.class,                                    
                                      DatatypeMessageBundle.REAL_MIN_OUT_OF_RANGE,
                                      "",
                                      oArray);        
        }
        catch (NumberFormatException e)
        {         
		   throw new NSException(DatatypeMessageBundle.class,
                                 DatatypeMessageBundle.REAL_INVALID_MIN,
                                 "");
        }

        try
        {
            str = IDataUtil.getString(ic, KEY_MAX);
            if(str != null)
            	max = Double.valueOf(str);
			if(Double.isInfinite(max))
				throw new NSException(DatatypeMessageBundle.class,                                    
                                      DatatypeMessageBundle.REAL_MAX_OUT_OF_RANGE,
                                      "",
                                      oArray);        
        }
        catch (NumberFormatException e)
        {
		   throw new NSException(DatatypeMessageBundle.class,
                                 DatatypeMessageBundle.REAL_INVALID_MAX,
                                 "");
        }

		// Equal bounds are allowed and restrict the value to one number.
		if(max < min)
			throw new NSException(DatatypeMessageBundle.class,
								  DatatypeMessageBundle.REAL_MAX_LESS_THAN_MIN,
								  "");
		   
        // Read after min and max are settled so that each enum item is checked against the new
        // bounds, not the stored ones.
        String[] strEnum = (String[]) (IDataUtil.get(ic, KEY_ENUM));

		// Released before the enum loop because nothing more is read from the facets.
		ic.destroy();

		if (strEnum != null)
		{
			dEnum = new double[strEnum.length];
        	
        	for (int index = 0; index < strEnum.length; index++)
        	{

			   strEnumItem = strEnum[index];
			
			   try
			   {
				  dEnumItem = Double.valueOf(strEnumItem);
			   }
			   catch (NumberFormatException e)
			   {
				  throw new NSException(DatatypeMessageBundle.class,                                    
										DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE,
										"",
										strEnumItem);        
			   }

               // the enum item must lie within min and max...
			   if((dEnumItem < min) || (dEnumItem > max))
			   {
				  throw new NSException(DatatypeMessageBundle.class,                                    
										DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
										"",
										strEnumItem);        
			   }
		   	   		
			   dEnum[index] = dEnumItem;
			}
		}

		// Fields are assigned only after min, max and every enum item have passed their checks, so
		// a failed call leaves the previous facets untouched.
		_enum = (strEnum != null) ? dEnum : null;
		_min = min;
		_max = max;      	
    }

	/**
	 * Sets the datatype's state from an IData object. (<b>Internal use only<b>)
	 *
	 * @param     val - IData object to set datatype's state from.
	 */
	public void setFromData(IData val)
	{
		super.setFromData(val);
		IDataCursor ic = val.getCursor();
		_enum =  convertTodoubleArray((String[]) (IDataUtil.get(ic, KEY_ENUM)));
        try
        {
			// A missing or unparsable minimum falls back to the widest bound instead of failing; a
			// null string from getString also ends here, because Double.valueOf(null) throws
			// NullPointerException.
			_min = Double.valueOf(IDataUtil.getString(ic, KEY_MIN));
        }
        catch (NumberFormatException | NullPointerException e)
        {
			_min = MIN_VALUE;
        }
        try
        {
			_max = Double.valueOf(IDataUtil.getString(ic, KEY_MAX));
        }
        catch (NumberFormatException | NullPointerException e)
        {
			_max = Double.MAX_VALUE;
        }
		ic.destroy();
	}

	/**
	 * Gets the Datatype as an IData object. (<b>Internal use only<b>)
	 *
	 * @return    The Datatype as an IData object
	 */
	public IData getAsData()
    {
   		Object[][] o = {{KEY_ENUM, convertToStringArray(_enum)},
						{KEY_MIN, Double.toString(_min)},
						{KEY_MAX, Double.toString(_max)}};
		IData val = super.getAsData();
		// Merges this type's keys into the base data; a key already present in the base data may
		// be replaced.
		IDataUtil.merge(IDataFactory.create(o), val);
		return val;
	}

    /**
     * Sets the Datatype's state from an Values object.
     *
     * @param     val - Values object to set Datatype's state from.
     */
    public void setValues(Values val)
    {
        super.setValues(val);
        _enum = convertTodoubleArray(val.getStringArray(KEY_ENUM));
        try
        {
			_min = Double.valueOf(val.getString(KEY_MIN));
        }
        catch (NumberFormatException | NullPointerException e)
        {
			_min = MIN_VALUE;
        }
        try
        {
			_max = Double.valueOf(val.getString(KEY_MAX));
        }
        catch (NumberFormatException | NullPointerException e)
        {
			_max = Double.MAX_VALUE;
        }
    }

    /**
     * Gets the Datatype as an Values object. (<b>Internal use only<b>)
     *
     * @return    The Datatype as an Values object
     */
    public Values getValues()
    {
   		Object[][] o = {{KEY_ENUM, convertToStringArray(_enum)},
						{KEY_MIN, Double.toString(_min)},
						{KEY_MAX, Double.toString(_max)}};
		// Base values are copied first, then overlaid with this type's keys.
		return super.getValues().copyFrom(new Values(o));
    }

    /** {@inheritDoc} */
    public boolean validate(String str, Object context)
    {
		boolean valid = true;
		ValidationWorkspace workspace = (ValidationWorkspace)context;
		// Without a workspace there is nowhere to record errors, so the value is reported invalid.
		if (workspace == null) {
			return false;
		}
		double value;
		try
		{
			// Accepts anything Double.valueOf accepts, including "NaN" and "Infinity"; NaN
			// compares false against both bounds and so passes when no enumeration is set.
			value = Double.valueOf(str);
		}
		catch (NumberFormatException e)
		{
            valid = false;
            workspace.addError(ERR002, new LocalizedMessage(DatatypeMessageBundle.class,
                                                                        DatatypeMessageBundle.INVALID_VALUE, ""));

			return valid;
		}		
		// When an enumeration is set it replaces the range check entirely; min and max are not
		// tested for matching values.
		if (_enum != null)
		{
			for (int index = 0; index < _enum.length; index++)
			{
				// Exact double equality: 0.1 matches only text that parses to the same double, and
				// NaN never matches any entry.
				if (value == _enum[index])
				{
					return valid;       	
				}
			}

            valid = false;
            workspace.addError(ERR001, new LocalizedMessage(DatatypeMessageBundle.class,
                                                                        DatatypeMessageBundle.NO_MATCH_CHOICE, ""));

			return valid;
		}

        if (value < _min)
        {
            valid = false;
            workspace.addError(ERR003, new LocalizedMessage(DatatypeMessageBundle.class,
                                                               DatatypeMessageBundle.LESS_THAN_MIN, ""));

        }

		// Lets the workspace stop after the first error; a value below the minimum then skips the
		// maximum check.
		if (workspace.isCompleted()) {
			return valid;
		}

        if (value > _max)
        {
            valid = false;
            workspace.addError(ERR004, new LocalizedMessage(DatatypeMessageBundle.class,
                                                               DatatypeMessageBundle.GREATER_THAN_MAX, ""));

        }

        return valid;
    }

	String[] convertToStringArray(double[] doubleArray)
	{
		if (doubleArray == null)
			return null;

		String[] stringArray = new String[doubleArray.length];
		for (int index = 0; index < stringArray.length; index++)
		{
			stringArray[index] = Double.toString(doubleArray[index]);
		}
		return stringArray;
	}

    double[] convertTodoubleArray(String[] stringArray)
	{
		if (stringArray == null)
			return null;

		// Unparsable entries are dropped, so the result can be shorter than the input; an array of
		// only bad entries gives an empty array, not null.
		List<Double> temp = new ArrayList<Double>();
    	
		for (int index = 0; index < stringArray.length; index++)
		{
			try
			{
				temp.add(new Double(stringArray[index]));
			}
			catch (NumberFormatException e)
			{
			   // unparsable entries are skipped
			}
		}

		double[] doubleArray = new double[temp.size()];
		for (int index = 0; index < doubleArray.length; index++)
		{
			doubleArray[index] = temp.get(index).doubleValue();
		}
		return doubleArray;
	}

    /**
     * Compares by parsed value, so "1.0" and "1" are equal; Double.equals treats NaN as equal to
     * NaN and 0.0 as different from -0.0, and unparsable text throws NumberFormatException.
     */
    public boolean equals(String s1, String s2)
    {
        if (s1 != null && s2 != null)
        {
            Double d1 = Double.valueOf(s1);
        
            Double d2 = Double.valueOf(s2);

            return d1.equals(d2);
        }

        return false;
    }


}
