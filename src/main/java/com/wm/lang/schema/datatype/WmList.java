/*
 * Models a list simple type whose value is a whitespace-separated sequence of items, each checked
 * against an item datatype from getDatatype(). The facets length, minLength and maxLength are held
 * as ints where -1 means unset, and enumeration as a String array. setFacets parses and
 * cross-checks candidate facets and stores them only when no error was collected. validate
 * collapses whitespace, counts the tokens against the length facets, validates each token with the
 * item datatype and then matches the value against the enumeration. The IData and Values accessors
 * map -1 to an absent or null entry and back, and edges exposes the base type, the item type and
 * the facets as graph nodes.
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
import com.wm.lang.schema.dummyWorkSpace;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class WmList
    extends InterDatatype
    implements Errors, XSNonTerminal
{
    /** Facet: length. */
    int _length;

    /** Facet: minLenth. */
    int _minLength;

    /** Facet: maxLength. */
    int _maxLength;

    /** Facet: enumeration. */
    String _enum[];

    /** The <code>NSRecord</code> shadow of this WmList. */
    NSRecord _nsRecord = null;

	public static final String KEY_DTR_TARGET = "targetName";


    /**
     * The three length facets start at -1, the "unset" marker that every reader in this class
     * tests with "> -1".
     */
    public WmList(QName targetName)
    {
        super(targetName, DATATYPE_LIST);

        _length = -1;
        _minLength = -1;
        _maxLength = -1;
    }

    /**
     * Unlike the QName constructors, this one sets _internalType to 3 itself, as the IData
     * constructor also does.
     */
    public WmList(Datatype targetType)
    {
        super(targetType);

        _length = -1;
        _minLength = -1;
        _maxLength = -1;

        _internalType = 3;
    }

    public WmList()
    {
        // The cast picks the QName overload; a bare null would be ambiguous with the Datatype and
        // IData constructors.
        this((QName)null);
    }


    public WmList(String targetNS, String ncName)
    {
	    this(QName.create(targetNS, ncName));
    }

    /**
     * The -1 defaults for missing facets come from the getInt defaults inside setFromData, not
     * from this constructor.
     */
    WmList(IData values){
		setFromData(values);
		_internalType = 3;
	}

	/**
	 * An unset facet becomes a null entry, so _length 3 yields "3" while _length -1 yields null.
	 */
	public IData getFacets()
    {
        Object o[][] = {{"enumeration", _enum},
                            {"length",(_length > -1 ? Integer.toString(_length) : null)},
                            {"minLength",(_minLength > -1 ? Integer.toString(_minLength) : null)},
                            {"maxLength",(_maxLength > -1 ? Integer.toString(_maxLength) : null)}};

        return IDataFactory.create(o);
    }


    /**
     * Candidate facets are parsed into locals and errors are collected, so the stored facets
     * change only if every check passes; super.setFacets runs before any of the checks here.
     */
    public void setFacets(IData facets, Locale locale)
    throws NSException
    {
        // A key missing from facets leaves its local at -1, and that -1 is stored on success,
        // which clears any facet set earlier.
        int length = -1, maxLength = -1, minLength = -1;
        boolean foundLength = false, foundMaxLength = false, foundMinLength = false;;

        // Array of error messages.
        List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
		super.setFacets(facets,locale);

        IDataCursor ic = facets.getCursor();

        /* Possibly set the length facet. */
        String data = IDataUtil.getString(ic, "length");
        try {
            if(data != null) {
                // For example "-1" is accepted as unset with no error, "-2" records
                // INVALID_LENGTH, and "abc" records the same error through NumberFormatException.
                length = Integer.parseInt(data);
                if(length > -1) {
                    foundLength = true;
                }
                else if(length < -1) {
                    addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
                }
            }
        }
        catch(NumberFormatException e) {
            addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
        }

        /* Possibly set the minLength facet. */
        data = IDataUtil.getString(ic, "minLength");
        try {
            if(data != null) {
                // Unlike length and maxLength, any negative minLength, including -1, is reported
                // as an error.
                minLength = Integer.parseInt(data);
                if(minLength > -1) {
                    foundMinLength = true;
                }
                else if(minLength < 0) {
                    addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
                }
            }
        }
        catch(NumberFormatException e) {
            addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
        }

        /* Possibly set the maxLength facet. */
        data = IDataUtil.getString(ic, "maxLength");
        try {
            if(data != null) {
                maxLength = Integer.parseInt(data);
                if(maxLength > -1) {
                    foundMaxLength = true;
                }
                else if(maxLength < -1) {
                    addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
                }
            }
        }
        catch(NumberFormatException e) {
            addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
        }

        /* Is both fixed and variable-length present? Only one is allowed. */
        if(foundLength && (foundMinLength || foundMaxLength)) {
            addError(errors, DatatypeMessageBundle.NOT_BOTH_FIX_AND_VAR);
        }

        /* Is the maxLength smaller than the minLength? */
        if(foundMaxLength && maxLength < minLength) {
            addError(errors, DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN);
        }

        /* Possibly update enumeration  */
        String[] enumeration = (String[]) IDataUtil.get(ic, "enumeration");
        if (enumeration != null) {
            int len = -1;
            String s = null;
            boolean valid = false;
            Datatype datatype = this.getDatatype();
            /* for each enumeration, compare with the enumeration of the Base type  */
            for(int i = 0; i < enumeration.length; i++ ) {
                // Each enumeration entry is itself a list; "2 4 6" has 3 tokens and is checked
                // against the new facets in the locals, not the stored fields.
                StringTokenizer st = new StringTokenizer(enumeration[i]);
                len = st.countTokens();
                // validation for length of the list
                if (foundLength && (length != len)) {
                    addError(errors, DatatypeMessageBundle.LIST_ENUM_NOT_EQUAL_LENGTH);
                }
                // validation for minLength of the list
                if (foundMinLength && (minLength > len)) {
                    addError(errors, DatatypeMessageBundle.LIST_ENUM_SHORTER_THAN_LENGTH);
                }
                // validation for maxLength of the list
                 if (foundMaxLength && (maxLength < len)) {
                    addError(errors, DatatypeMessageBundle.LIST_ENUM_LONGER_THAN_LENGTH);
                 }

                // validation for enumeration of items in the list
                 if (datatype != null && datatype.getBase() != null) {
                    try
			        {
                        while (st.hasMoreTokens()){
                            s = st.nextToken();
                            // Each item is tried in its own scratch workspace. Per-item errors are
                            // reported here through errors, not through a workspace.
                            valid = datatype.validate(s, new dummyWorkSpace());
                            if (valid == false) {
                                addError(errors, DatatypeMessageBundle.INVALID_ENUM, s);
                            }
                        }
                    } catch (java.util.NoSuchElementException excn)
			        { }

                 }
            }

            // List-Integer-type has enumeration - "2 4 6 8"
            // items - "$field = 2 4 6 9"
            // item "9" in values, not enumeration

        }
        /* If we made it this far without throwing an Exception,
         * that means everything is okay so lets update the values.
         */
        if(errors.isEmpty()) {
            _length = length;
            _minLength = minLength;
            _maxLength = maxLength;
            _enum = enumeration;
        }
        else {
            throwNSException(errors, locale);
        }

        ic.destroy();
    }



    /**
     * Builds the facet description once and caches it in _nsRecord: enumeration as a string array,
     * the other three as scalar strings.
     */
    public NSRecord getFacetsMetadata() {

        this.getDatatype();
        if (_nsRecord == null)
        {

            _nsRecord = new NSRecord(null);

            NSField nsf = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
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


	public boolean validate(String s, Object context)
	{
    	// Whitespace is collapsed first so the later token counts and the enumeration string
    	// comparison see single separators.
    	s = handleWhiteSpace(s,WHITE_SPACE_COLLAPSE_INT);
		boolean valid = super.validate(s, context);       //pre checking
		if(valid == false) return false;

		// context must be a ValidationWorkspace or the cast throws; a null context returns false
		// even when the superclass check passed.
		ValidationWorkspace workspace = (ValidationWorkspace)context;   //possible errors

		if(workspace == null) return false;
		// After each stage a completed workspace ends validation with the current result, so later
		// checks never add further errors.
		if(workspace.isCompleted())
			return valid;

        //validate the value against remaining facets - length, minLength, maxLength, enumeration.
        StringTokenizer st = new StringTokenizer(s);
        // Tokens split on default whitespace, so "1 2 3" gives length 3.
        int length = st.countTokens();

        //  length.
        if (_length>-1) {
            if (_length != length) {
                valid = false;
                workspace.addError("DT-List005",
                   new LocalizedMessage(DatatypeMessageBundle.class,
                        DatatypeMessageBundle.NOT_EQUAL_LENGTH,""));
            }
        }
        else {
            //  minLength
            if( length < _minLength ) {
                valid = false;
                workspace.addError("DT-List002",
                    new LocalizedMessage(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.SHORTER_THAN_LENGTH,""));
            }
            if (workspace.isCompleted())
                return valid;

            //  maxLength
            if(_maxLength > -1 && length > _maxLength) {
            valid = false;
            workspace.addError("DT-List003",
                new LocalizedMessage(DatatypeMessageBundle.class,
                            DatatypeMessageBundle.LONGER_THAN_LENGTH,""));
            }
        }

        if (workspace.isCompleted())
            return valid;


        //  validation for the datatype of items in the list

        Datatype datatype = this.getDatatype();
        // A missing item datatype records DT-List004.
        if(datatype == null) {
            valid = false;
            workspace.addError("DT-List004",
            new LocalizedMessage(DatatypeMessageBundle.class ,
             DatatypeMessageBundle.LIST_NO_DATATYPE_DEFINATION_MSG,""));
        }

        if (workspace.isCompleted())
            return valid;

        boolean isValid = false;
        try
			{
                // Each token is validated with the same context, so item errors land in this
                // workspace and each failing token adds one DT-List006.
                while (st.hasMoreTokens()){
                    isValid=datatype.validate(st.nextToken(),context);
                    if(isValid == false) {
        				valid = false;
                        workspace.addError("DT-List006",
                                new LocalizedMessage(DatatypeMessageBundle.class ,
                                    DatatypeMessageBundle.INVALID_VALUE,""));
        			}
                }
            }
        catch (java.util.NoSuchElementException excn)
			{}


        // Make sure it hasn't been an error with a previously performed
		// validation test.
		if (workspace.isCompleted())
			return valid;

        //validate the enumeration

        StringTokenizer val = new StringTokenizer(s);
        // The tokens are copied into an array sized by the earlier count for the per-token
        // enumeration comparison below.
        String stringTokens[] = new String[length];
        int j = 0;

        try {
            while (val.hasMoreTokens()){
                stringTokens[j] = val.nextToken();
                j++;
            }
        }
        catch (java.util.NoSuchElementException excn)
		{ }

        isValid = false;
        int l = 0;
        // Enumeration matching is skipped entirely when _enum is null; otherwise the value must
        // match some entry.
        if (_enum != null) {
            for(int i = 0; i < _enum.length   ; i++) {
                // An exact string match with an entry succeeds immediately.
                if (s.equals(_enum[i])) {
                    return valid;
                }

                StringTokenizer est = new StringTokenizer(_enum[i]);

                // Otherwise an entry with the same token count is compared token by token through
                // the item datatype's equals, so the comparison follows the item type's own notion
                // of equality.
                if (stringTokens.length == est.countTokens()){
                    int k = 0; l = 0;
                    try
			        {
                        while (est.hasMoreTokens()){
                            String temp = est.nextToken();
                            if(datatype.equals(temp, stringTokens[k]) == true) {
                                // l counts matched tokens from the start and the loop stops at the
                                // first mismatch.
                                l++;
                            }
                            else {
                                break;
                            }
                            k++;
                        }
                    }
                    catch (java.util.NoSuchElementException excn)
			        {}
                }
                // Every token matched, e.g. entry "2 4 6" against value "2 4 6" gives l 3 equal to
                // 3 tokens.
                if(l == stringTokens.length) {
                    return valid;
                }
            }
            // No entry matched, so the value fails with DT-List001.
            valid = false;
            workspace.addError("DT-List001",
                new LocalizedMessage(DatatypeMessageBundle.class ,
                        DatatypeMessageBundle.NO_MATCH_CHOICE,""));
        }

		// Make sure it hasn't been an error with a previously performed
		// validation test.
		if (workspace.isCompleted())
			return valid;

        // now if we make it here, we should be good.
        return valid;
    }

	public com.wm.util.Values getValues()
    {
        Object o[][] = {{"enumeration", _enum},
                            {"length",(_length > -1 ? Integer.toString(_length) : null)},
                            {"minLength",(_minLength > -1 ? Integer.toString(_minLength) : null)},
                            {"maxLength",(_maxLength > -1 ? Integer.toString(_maxLength) : null)}};

        // The facet entries are copied over the superclass values, so for a key present in both
        // the list facet value prevails.
        return super.getValues().copyFrom(new Values(o));
    }


    public void setValues(com.wm.util.Values val)
    {
        // Superclass values are restored first; a missing numeric facet defaults to -1, meaning
        // unset.
        super.setValues(val);

        _enum = (String[]) val.get("enumeration");
        _length = val.getInt("length", -1);
        _minLength = val.getInt("minLength", -1);
        _maxLength = val.getInt("maxLength", -1);
    }


    public IData getAsData()
    {

        Object o[][] = {{"enumeration", _enum},
                            {"length",(_length > -1 ? Integer.toString(_length) : null)},
                            {"minLength",(_minLength > -1 ? Integer.toString(_minLength) : null)},
                            {"maxLength",(_maxLength > -1 ? Integer.toString(_maxLength) : null)}};

        // The facet IData is merged into the superclass IData, which is then returned.
        IData val = super.getAsData();
        IDataUtil.merge(IDataFactory.create(o), val);
        return val;
    }


    public void setFromData(IData val)
    {
        // The cursor is taken before super.setFromData and reads the same IData afterward.
        IDataCursor ic = val.getCursor();

        super.setFromData(val);

        _enum = (String[]) IDataUtil.get(ic, "enumeration");
        _length = IDataUtil.getInt(ic, "length", -1);
        _minLength = IDataUtil.getInt(ic, "minLength", -1);
        _maxLength = IDataUtil.getInt(ic, "maxLength", -1);

        ic.destroy();
    }

    public com.wm.util.Values getView() {
        Object o[][] = {{"enumeration", _enum},
                            {"length",(_length > -1 ? Integer.toString(_length) : null)},
                            {"minLength",(_minLength > -1 ? Integer.toString(_minLength) : null)},
                            {"maxLength",(_maxLength > -1 ? Integer.toString(_maxLength) : null)}};

        // Like getValues, but built on the superclass view.
        return super.getView().copyFrom(new Values(o));
    }



    public String getName()
    {
        // A null or empty _ncName falls back to getSourceName().
        return (_ncName != null && _ncName.length()>0) ? _ncName : getSourceName();
    }


    public boolean isProxy()
    {
        return false;
    }



    public boolean isListType()
    {
        return true;
    }



    /**
     * Returns the item datatype's QName, or null when no item datatype is set.
     */
    public com.wm.util.QName getItemTypeName()
    {
        Datatype datatype = this.getDatatype();

        if( datatype != null ) {
            return( datatype.getQName() );
        }
        return( null );
    }

	/**
	 * Returns the base type when it is not a proxy, the item type when it is not a proxy and is
	 * unnamed or not built in, and one LegacyFacet per key from getFacetKeys.
	 */
	public XSNode[] edges() {

		List c = new ArrayList();

		IData facets = getFacets();
		String[] keys = getFacetKeys();

		// baseType inheritance
		Datatype baseType = getBase();

		if (baseType != null && baseType.isProxy() == false)
			c.add(baseType);

		Datatype itemType = getDatatype();
		if(itemType !=null && !itemType.isProxy())
		{
			QName qName = itemType.getQName();
			// A named item type is added only when it is not a built-in simple type.
			if( qName != null && BuiltInSimpleTypes.isBuiltIn(qName) == false )
      			c.add(itemType);
            // An unnamed item type is always added.
            if( qName == null )
            	c.add(itemType);
        }


		// all of the fields
		IDataCursor fc = facets.getCursor();

		for(int i=0; i<keys.length; i++) {

			String key = keys[i];
			// The value comes from getFacets, so an unset length facet appears here as null.
			Object value = IDataUtil.get(fc, keys[i]);

			c.add(new LegacyFacet(key,value));
		}




		XSNode[] edges = new XSNode [ c.size() ];
		c.toArray(edges);
		return edges;
	}

}
