/*
 * Defines the abstract base for simple datatypes whose values are checked against constraining
 * facets: length, digits, whitespace, range bounds, pattern and enumeration. Types are built
 * reflectively from two parallel tables of type names and class names. Instances round-trip
 * through Values or IData maps that also carry the name, the internal kind, a nested base type,
 * ancestor QNames and flags. setConstraints checks a whole facet set against the base type and
 * stores it only when no error was found, and deriveFrom merges a type's own facets into its
 * base's facets. validate checks the base first, then whitespace, pattern, enumeration and each
 * bound, and records coded errors in a ValidationWorkspace.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Keys;
import com.wm.lang.schema.NodeWorkspace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.WmFormattable;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.lang.schema.datatypev2.facet.FFractionDigits;
import com.wm.lang.schema.datatypev2.facet.FLength;
import com.wm.lang.schema.datatypev2.facet.FMaxExclusive;
import com.wm.lang.schema.datatypev2.facet.FMaxInclusive;
import com.wm.lang.schema.datatypev2.facet.FMaxLength;
import com.wm.lang.schema.datatypev2.facet.FMinExclusive;
import com.wm.lang.schema.datatypev2.facet.FMinInclusive;
import com.wm.lang.schema.datatypev2.facet.FMinLength;
import com.wm.lang.schema.datatypev2.facet.FPattern;
import com.wm.lang.schema.datatypev2.facet.FTotalDigits;
import com.wm.lang.schema.datatypev2.facet.FWhiteSpace;
import com.wm.lang.schema.datatypev2.facet.Facet;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Generic base for simple datatypes that support constraining facets.
 * Its implementing classes represent a WmTag simpleType that has
 * constraints and other simpleType attributes defined.
 */
public abstract class Datatype implements SimpleType, Errors, W3CKeys, Keys,
		Datatype2Keys, Entry, Destroyable, ValuesCodable, Sortable, XSNonTerminal, WmFormattable {

	private static NSRecord _nsRecord = null;

	/**
	 * Each facet field is null when that facet is absent. setConstraints replaces all twelve facet
	 * fields together, so a facet missing from the array passed in is cleared. setValues and
	 * setFromData only overwrite the facets present in their input map.
	 */
	FLength _length = null;

	FMinLength _minLength = null;

	FMaxLength _maxLength = null;

	FTotalDigits _totalDigits = null;

	FFractionDigits _fractionDigits = null;

        FWhiteSpace _whiteSpace = null;

	FMinInclusive _minI = null;

	FMinExclusive _minE = null;

	FMaxInclusive _maxI = null;

	FMaxExclusive _maxE = null;

	/**
	 * Holds one facet per allowed value. Entries can be null when they are restored from a map
	 * whose array has null slots, and both validate and getConstraints skip over such entries.
	 */
	FEnumeration[] _enum = null;

	FPattern _pattern = null;

	/**
	 * Holds the type this one restricts. It drives the fixed and boundary checks in setConstraints
	 * and is validated first in validate. getBaseConstraints and getFixedFacets fill it with a
	 * deep clone of this type when it is null.
	 */
	Datatype _base = null;

	/**
	 * Written into serialized output under "dataTypeVersion". getVersion returns the same literal
	 * and does not read this field.
	 */
	String _version = "dtVersion2";


	/**
	 * Holds the status of this datatype create by deriving from a simpleType/typeRef
	 */
	boolean _isExpanded;

        /**
         * Position in this table is the type index used by create, getSourceName and deepClone.
         * Each position must line up with the class at the same position in _classNames. Lookups
         * are case-sensitive exact matches.
         */
        private static String[] _typeNames = {
                       "string", 			// = 0,
                       "boolean", 			// = 1,
                       "decimal", 			// = 2,
                       "float", 			// = 3,
                       "double", 			// = 4,
                       "duration", 			// = 5,
                       "dateTime", 			// = 6,
                       "time", 				// = 7,
                       "date", 				// = 8,
                       "gYearMonth", 			// = 9,
                       "gMonth", 			// = 10,
                       "gYear", 			// = 11,
                       "gMonthDay", 			// = 12,
                       "gDay", 				// = 13,
                       "hexBinary", 			// = 14,
                       "base64Binary", 			// = 15,
                       "QName", 			// = 16,
                       "NOTATION", 			// = 17,
                       "anyURI", 			// = 18,
                       "urSimpleType", 			// = 19,
                       "anySimpleType", 		// = 20,
                       "list", 				// = 21,
                       "union", 			// = 22,
                       "EdmNull", // =23,
                       "EdmBinary", // =24,
                       "EdmBoolean",// =25,
                       "EdmByte",// =26,
                       "EdmDateTime",// =27,
                       "EdmDecimal",// =28,
                       "EdmDouble",// =29,
                       "EdmSingle",// =30,
                       "EdmGuid",// =31,
                       "EdmInt16",// =32,
                       "EdmInt32",// =33,
                       "EdmInt64",// =34,
                       "EdmSByte",// =35,
                       "EdmString",// =36,
                       "EdmTime",// =37,
                       "EdmDateTimeOffset" // =38
                       };


        /**
         * Parallel to _typeNames: index i names the class that create instantiates for
         * _typeNames[i]. WmString appears at indexes 0, 19 and 20, so a search by class name
         * always stops at index 0 and yields "string". The Edm-named entries load classes from a
         * separate package.
         */
        private static String[] _classNames = {
                       "com.wm.lang.schema.datatypev2.WmString",
                       "com.wm.lang.schema.datatypev2.WmBoolean",
                       "com.wm.lang.schema.datatypev2.WmDecimal",
                       "com.wm.lang.schema.datatypev2.WmFloat",
                       "com.wm.lang.schema.datatypev2.WmDouble",
                       "com.wm.lang.schema.datatypev2.gcType.WmDuration",
                       "com.wm.lang.schema.datatypev2.gcType.WmDateTime",
                       "com.wm.lang.schema.datatypev2.gcType.WmTime",
                       "com.wm.lang.schema.datatypev2.gcType.WmDate",
                       "com.wm.lang.schema.datatypev2.gcType.WmgYearMonth",
                       "com.wm.lang.schema.datatypev2.gcType.WmgMonth",
                       "com.wm.lang.schema.datatypev2.gcType.WmgYear",
                       "com.wm.lang.schema.datatypev2.gcType.WmgMonthDay",
                       "com.wm.lang.schema.datatypev2.gcType.WmgDay",
                       "com.wm.lang.schema.datatypev2.WmHexBinary",
                       "com.wm.lang.schema.datatypev2.WmBase64Binary",
                       "com.wm.lang.schema.datatypev2.WmQName",
                       "com.wm.lang.schema.datatypev2.WmNotation",
                       "com.wm.lang.schema.datatypev2.WmAnyUri",
                       "com.wm.lang.schema.datatypev2.WmString",
                       "com.wm.lang.schema.datatypev2.WmString",
                       "com.wm.lang.schema.datatypev2.WmList",
                       "com.wm.lang.schema.datatypev2.WmUnion",
                       "com.softwareag.is.odata.datatype.WmEdmNull",
                       "com.softwareag.is.odata.datatype.WmEdmBinary",
                       "com.softwareag.is.odata.datatype.WmEdmBoolean",
                       "com.softwareag.is.odata.datatype.WmEdmByte",
                       "com.softwareag.is.odata.datatype.WmEdmDateTime",
                       "com.softwareag.is.odata.datatype.WmEdmDecimal",
                       "com.softwareag.is.odata.datatype.WmEdmDouble",
                       "com.softwareag.is.odata.datatype.WmEdmSingle",
                       "com.softwareag.is.odata.datatype.WmEdmGuid",
                       "com.softwareag.is.odata.datatype.WmEdmInt16",
                       "com.softwareag.is.odata.datatype.WmEdmInt32",
                       "com.softwareag.is.odata.datatype.WmEdmInt64",
                       "com.softwareag.is.odata.datatype.WmEdmSByte",
                       "com.softwareag.is.odata.datatype.WmEdmString",
                       "com.softwareag.is.odata.datatype.WmEdmTime",
                       "com.softwareag.is.odata.datatype.WmEdmDateTimeOffset",
                       };

       /**
        * Index into _typeNames and _classNames. create and createDatatype set it. It defaults to
        * 0, which getSourceName reports as "string". deepClone and createDatatype do not carry it
        * over from the source object; they recompute it from the class name.
        */
       private int _typeIndex;

       /**
        * Optional user-given name. getName prefers it when it is non-empty, and getQName combines
        * it with the owner's target namespace.
        */
       String _ncName;

       /**
        * Holds one of the DATATYPE_ constants below. It is 0 on a type that was not made through
        * create or restored from a map, and internalTypeEnum does not register 0.
        */
       int _internalType;

       /**
        * Supplies the target namespace for getQName. It is also the fallback in getNamespace when
        * setNamespace was never given a non-null namespace.
        */
       Schema _owner;

       /**
        * Kinds of datatype stored in _internalType. Their names, registered in internalTypeEnum,
        * are what the serialized internalType key holds, and create(IData) dispatches on them.
        */
       static final int DATATYPE_INSTANCE = 1;

       static final int DATATYPE_REFERENCE	 = 2;

       static final int DATATYPE_LIST = 3;

       static final int DATATYPE_UNION = 4;

       static final int DATATYPE_UNKNOWN = 10;

       /**
        * Maps the kind names "instance", "reference", "list", "union" and "unknown" to and from
        * the DATATYPE_ codes. It serves serialization and create(IData).
        */
       static final IntEnum internalTypeEnum = new IntEnum(0);

       /**
        * Serialized key for the implementing class name. getValues writes it only for instance
        * types, and createDatatype requires it.
        */
       public static final String KEY_DT_CLASS = "ct_class";

       public static final String KEY_DT_INTERNALTYPE = "internalType";

       public static final String KEY_DT_CONTENTTYPE = "contentType";

       /**
        * Key for data type isXpanded value.
        */
       public static final String KEY_DT_IS_EXPANDED = "isExpanded";

       static {
           // Registers each kind under its serialized name. Unregistered codes, such as the
           // default 0, fall back to the default passed to getString or getInt.
           internalTypeEnum.addInt("instance", DATATYPE_INSTANCE);
           internalTypeEnum.addInt("reference", DATATYPE_REFERENCE);
           internalTypeEnum.addInt("list", DATATYPE_LIST);
           internalTypeEnum.addInt("union", DATATYPE_UNION);
           internalTypeEnum.addInt("unknown", DATATYPE_UNKNOWN);
       }

        /**
         * Returns the version literal directly, so reassigning _version changes serialized output
         * but not this result.
         */
        public String getVersion()
        {
           return "dtVersion2";
        }

       /**
        * Get the name of the internal type in the getValues() output.
        *
        * @return String
        */
       public String getInternalTypeName() {
	   // Example: a Datatype made by create("list") has code 3 and yields "list"; one never passed
	   // through create has code 0 and yields "not-set".
	   return internalTypeEnum.getString( _internalType, "not-set" );
       }

       /**
	* Does this type represent an instance of a content type, or merely
	* a reference?
	*
	* @return boolean
	*/
       public boolean isInstance() {
	   // True only for DATATYPE_INSTANCE. A list or union made through create reports false here
	   // even though it is a concrete type.
	   return _internalType == DATATYPE_INSTANCE;
       }

       /**
	* Does this type represent a content type reference?
	*
	* @return boolean
	*/
       public boolean isRef() {
	   return _internalType == DATATYPE_REFERENCE;
       }

	public void setFacets(IData facets) throws NSException {
	}

	 /*
	 * Empty implementation of setFacets(IData, Locale).
	 *
	 */
	public void setFacets(IData facets, Locale locale) throws NSException {

	}


    /*
	  * Facets are not available as IData; always returns null.
	 */
	public IData getFacets() {
		return null;
	}


	/**
	 * Builds Constraint objects from the facet fields in a fixed order: enumeration, pattern,
	 * length, minLength, maxLength, totalDigits, fractionDigits, minInclusive, minExclusive,
	 * maxInclusive, maxExclusive, whiteSpace. Absent facets are left out, so an unconstrained type
	 * gets an empty array, not null. deriveFrom, edges and toFormattedString all consume this
	 * order.
	 */
	public Constraint[] getConstraints() {

		Vector holder = new Vector();

		Constraint temp = null;
		String[] tArray	= null;
		QName[] qnArray = null;
		CanonicalValue cValue = null;
		ElementNode eNode = null;
		 boolean hasQNameType = false;

		// One string per enumeration facet, at the same index. A facet whose canonical value is
		// null contributes a null string, and its QName slot stays null.
		if(_enum != null){
			tArray = new String[_enum.length];
			qnArray = new QName[_enum.length];
			 for(int i=0;i<_enum.length;i++){

				cValue = _enum[i].getValue();
				if (cValue != null){

                                    tArray[i] = cValue.toString();
                              // Only QName and NOTATION values carry a QName. A single such value
                              // switches the whole constraint to the variant that takes the QName
                              // array.
                              if( (cValue != null && (cValue.getType() == CanonicalValue.TYPE_QNAME || cValue.getType() == CanonicalValue.TYPE_NOTATION )))
                                   {
                                	qnArray[i] = cValue.getQName();
                                	hasQNameType = true;
                                   }
				}
				else
					tArray[i] = null;
			 }
			 // The enumeration constraint is never marked fixed here. The same holds for pattern
			 // below. The single-valued facets pass their own isFixed flag.
			 if (hasQNameType)
				 temp = Constraint.create(Constraint.ENUMERATION, tArray, false, qnArray);
			 else temp = Constraint.create(Constraint.ENUMERATION, tArray, false);
			holder.addElement(temp);
		}

		if(_pattern != null){
			tArray = _pattern.getStringPatterns();
			temp = Constraint.create(Constraint.PATTERN, tArray, false);
			holder.addElement(temp);
		}
                // Each single-valued facet becomes a one-element string array. A facet object
                // whose value is null is skipped, not emitted with a null string.
                if(_length != null){
                    tArray = new String[1];
                    cValue = _length.getValue();
                    if (cValue != null){
                         tArray[0] = cValue.toString();
                         temp = Constraint.create(Constraint.LENGTH, tArray, _length.isFixed());
                         holder.addElement(temp);
                    }
                }
                if(_minLength != null){
                    tArray = new String[1];
                    cValue = _minLength.getValue();
                    if (cValue != null) {
                        tArray[0] = cValue.toString();
                        temp = Constraint.create(Constraint.MIN_LENGTH, tArray, _minLength.isFixed());
                        holder.addElement(temp);
                    }
                }
                if(_maxLength != null){
                    tArray = new String[1];
                    cValue = _maxLength.getValue();
                    if (cValue != null){
                         tArray[0] = cValue.toString();
                         temp = Constraint.create(Constraint.MAX_LENGTH, tArray, _maxLength.isFixed());
                        holder.addElement(temp);
                    }
                }
                if(_totalDigits != null){
                    tArray = new String[1];
                    cValue = _totalDigits.getValue();
                    if (cValue != null) {
                        tArray[0] = cValue.toString();
                        temp = Constraint.create(Constraint.TOTAL_DIGITS, tArray, _totalDigits.isFixed());
                        holder.addElement(temp);
                    }
                }
                if(_fractionDigits != null){
                    tArray = new String[1];
                    cValue =_fractionDigits.getValue();
                    if (cValue != null) {
                        tArray[0] = cValue.toString();
                        temp = Constraint.create(Constraint.FRACTION_DIGITS, tArray, _fractionDigits.isFixed());
                        holder.addElement(temp);
                    }
                }

               if(_minI != null){
                    tArray = new String[1];
                    cValue = _minI.getValue();
                    if (cValue != null) {
                        tArray[0] = cValue.toString();
                        temp = Constraint.create(Constraint.MIN_INCLUSIVE, tArray, _minI.isFixed());
                        holder.addElement(temp);
                    }
                }

               if(_minE != null){
                    tArray = new String[1];
                    cValue = _minE.getValue();
                    if (cValue != null) {
                         tArray[0] = cValue.toString();
                         temp = Constraint.create(Constraint.MIN_EXCLUSIVE, tArray, _minE.isFixed());
                         holder.addElement(temp);
                    }
                }


               if(_maxI != null){
                    tArray = new String[1];
                    cValue = _maxI.getValue();
                    if (cValue != null) {
                         tArray[0] = cValue.toString();
                         temp = Constraint.create(Constraint.MAX_INCLUSIVE, tArray, _maxI.isFixed());
                         holder.addElement(temp);
                    }
                }

               if(_maxE != null){
                    tArray = new String[1];
                    cValue = _maxE.getValue();
                    if (cValue != null) {
                         tArray[0] = cValue.toString();
                         temp = Constraint.create(Constraint.MAX_EXCLUSIVE, tArray, _maxE.isFixed());
                         holder.addElement(temp);
                    }
                }


                if(_whiteSpace != null){
                    tArray = new String[1];
                    cValue = _whiteSpace.getValue();
                    if (cValue != null) {
                        tArray[0] = cValue.toString();
                        temp = Constraint.create(Constraint.WHITE_SPACE, tArray, _whiteSpace.isFixed());
                        holder.addElement(temp);
                   }
                }

               // Copies the Vector into a typed array in insertion order, which keeps the fixed
               // facet order described above.
               Constraint[] cArray = new Constraint[holder.size()];
               for(int i=0;i<cArray.length;i++){
					cArray[i] = (Constraint)holder.elementAt(i);
               }
               return cArray;
	}

	/**
	 * Shown constraints are the same as the stored ones. Subclasses that store extra constraints
	 * can override this to hide them.
	 */
	@Override
	public Constraint[] getDisplayableConstraints() {
		return getConstraints();

	}

	/**
	 * Error messages from this overload are localized in the JVM default locale.
	 */
	public void setConstraints(Constraint[] constraints) throws NSException {
		setConstraints(constraints, Locale.getDefault());
	}


    /**
     * Version of the setConstraints() method which takes a locale
     * to use when constructing localised error messages
     */
    public void setConstraints(Constraint[] cArray, Locale locale) throws NSException {

            // A null array leaves every facet untouched, while an empty array clears them all.
            // deriveFrom relies on the empty-array case.
            if( cArray == null) return;


            FLength length = null;
            FMinLength minLength = null;
            FMaxLength maxLength = null;
            FTotalDigits totalDigits = null;
            FFractionDigits fractionDigits = null;
            FWhiteSpace whiteSpace = null;
	    FMinInclusive minI = null;
	    FMinExclusive minE = null;
	    FMaxInclusive maxI = null;
	    FMaxExclusive maxE = null;
	    FEnumeration[] enumFacets = null;

	    FPattern pattern = null;

	    CanonicalValue vMinI = null;
	    CanonicalValue vMinE = null;
	    CanonicalValue vMaxI = null;
	    CanonicalValue vMaxE = null;

	    CanonicalValue pvminI = null;
	    CanonicalValue pvminE = null;
	    CanonicalValue pvmaxI = null;
	    CanonicalValue pvmaxE = null;

	    VDecimal len = null;
	    VDecimal minLen = null;
	    VDecimal maxLen = null;
	    VDecimal td = null;
	    VDecimal fd = null;

	    boolean foundLen = false;
	    boolean foundMinLen = false;
	    boolean foundMaxLen = false;
	    boolean foundMinI = false;
	    boolean foundMinE = false;
	    boolean foundMaxI = false;
	    boolean foundMaxE = false;

	    Vector errors = new Vector();

	    // Primitive type of this type, used to parse every facet value. In contrast, boundary
	    // values compared against the base are parsed with the base's primitive type.
	    int pType = getPrimitiveType();

	    // hold enumerations in Strings array until we've got all facet values: then we can create compatible FEnumeration instances
	    String[] enumArray = null;

	    // QNames of the enumeration values, if any
	    QName[] enumQNameArray = null;

	    ElementNode enumEnode = null;

            // check for any invalid keys
            int[] inValidKeys = getNumInValidKeys();
            // A forbidden facet type stops processing at once with a single exception, before any
            // error collection. For example, a subclass that lists TOTAL_DIGITS here rejects any
            // array containing it, even if other entries are fine.
            if( inValidKeys != null )
            {
               for (int i = 0; i < inValidKeys.length; i++)
               {
                  for (int j = 0; j < cArray.length; j++)
                  {
                     int type = cArray[j].getFacetType();
                     if(  type == inValidKeys[i] )
                     throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.SHOULD_NOT_HAVE_THIS_FACET,  "");
                  }
               }
            }

	    // First pass builds new facet objects into locals and adds problems to errors instead of
	    // throwing. This way every problem is reported together and the fields stay unchanged if
	    // anything fails.
	    for ( int i = 0; i < cArray.length; i++) {
                    int facetType = cArray[i].getFacetType();
                    String[] temp = cArray[i].getValue();
                    ElementNode eNode = cArray[i].getElementNode();
                    QName[] tempQNarray = cArray[i].getQNameArray();
                    boolean fixed = cArray[i].getFixed();

                    // A constraint with a null value array is ignored completely, so it neither
                    // sets a found flag nor produces an error.
                    if (temp != null) {
                        Facet facet = null;
                        switch (facetType) {

                        // Length must be a non-negative integer. With a base it must not redefine
                        // the base's length, and it must lie within the base's minLength and
                        // maxLength. Example: base minLength 2 and maxLength 5 with child length 7
                        // gives LENGTH_OUT_OF_BOUNDARY, and no facet is built.
                        case Constraint.LENGTH:
                            foundLen = true;

                            try {
                                // The integer check only records an error. Parsing continues, and
                                // any exception in this block is recorded as INVALID_LENGTH.
                                if(!DTUtil.isNonNegInteger(temp[0]))
                                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                       DatatypeMessageBundle.INVALID_LENGTH,  ""));

                                len = new VDecimal();
                                len.setCanonicalValue(temp[0]);

                                // With no base there is nothing to check against, so the facet is
                                // built directly from the string with this type's primitive type.
                                if (_base == null) {
                                    length = (FLength) Facet.create("length");
                                    length.setFacetValue(temp[0], pType);
                                    length.setFixed(fixed);
                                } else {
                                   // Records an error but still goes on to the boundary test. One
                                   // child length can therefore produce two messages.
                                   if (_base._length != null)
                                      errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                         DatatypeMessageBundle.LENGTH_BASE_EXISTS,  ""));

                                    if (!checkLengthBoundary(_base, len))
                                       errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                         DatatypeMessageBundle.LENGTH_OUT_OF_BOUNDARY,  ""));
                                    else {
                                           length = (FLength) Facet.create("length");
                                           length.setFacetValue(temp[0], pType);
                                           length.setFixed(fixed);
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception from parsing or building the facet becomes a
                                // single INVALID_LENGTH message, so the exception's own text is
                                // not kept.
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                         DatatypeMessageBundle.INVALID_LENGTH, ""));
                            }
                            break;


                        // minLength cannot be set when the base has length. If the base's
                        // minLength is fixed, the child must repeat exactly that value. The value
                        // must also lie within the base's length range.
                        case Constraint.MIN_LENGTH:
                            foundMinLen = true;

                            try {
                                if(!DTUtil.isNonNegInteger(temp[0]))
                                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                       DatatypeMessageBundle.INVALID_MIN_LENGTH,  ""));

                                minLen = new VDecimal();
                                minLen.setCanonicalValue(temp[0]);

                                if (_base == null) {
                                    minLength = (FMinLength) Facet.create("minLength");
                                    minLength.setFacetValue(temp[0], pType);
                                    minLength.setFixed(fixed);
                                } else {
                                    if (_base._length != null)
                                       errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                          DatatypeMessageBundle.LEN_BASE_MIN_CANNOT_CO_EXIST,  ""));

                                    // Example: base minLength 3 marked fixed and child minLength 4
                                    // gives MIN_LENGTH_BASE_IS_FIXED; child minLength 3 passes
                                    // this test.
                                    if (_base._minLength != null && _base._minLength.isFixed()) {
                                        if(!minLen.equals(_base._minLength.getValue())) {
                                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                 DatatypeMessageBundle.MIN_LENGTH_BASE_IS_FIXED,  ""));
                                        }
                                    }

                                    // Uses the same base range test as length. Example: base
                                    // minLength 2 and child minLength 1 falls below it and is
                                    // rejected.
                                    if (!checkLengthBoundary(_base, minLen))
                                       errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                 DatatypeMessageBundle.MIN_LENGTH_OUT_OF_BOUNDARY,  ""));
                                    else {
                                            minLength = (FMinLength) Facet.create("minLength");
                                            minLength.setFacetValue(temp[0], pType);
                                            minLength.setFixed(fixed);
                                    }

                                }
                            } catch (Exception e) {
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                           DatatypeMessageBundle.INVALID_MIN_LENGTH, ""));
                            }

                            break;


                        // Mirrors minLength: maxLength cannot coexist with a base length, must
                        // equal a fixed base maxLength, and must lie within the base's length
                        // range.
                        case Constraint.MAX_LENGTH:
                            foundMaxLen = true;

                            try {
                                if(!DTUtil.isNonNegInteger(temp[0]))
                                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                 DatatypeMessageBundle.INVALID_MAX_LENGTH,  ""));

                                maxLen = new VDecimal();
                                maxLen.setCanonicalValue(temp[0]);

                                if (_base == null) {
                                    maxLength = (FMaxLength) Facet.create("maxLength");
                                    maxLength.setFacetValue(temp[0], pType);
                                    maxLength.setFixed(fixed);
                                } else {
                                    if (_base._length != null)
                                       errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                           DatatypeMessageBundle.LEN_BASE_MAX_CANNOT_CO_EXIST,  ""));

                                    if (_base._maxLength != null && _base._maxLength.isFixed()) {
                                        if(!maxLen.equals(_base._maxLength.getValue())) {
                                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                 DatatypeMessageBundle.MAX_LENGTH_BASE_IS_FIXED,  ""));
                                        }
                                    }

                                    if (!checkLengthBoundary(_base, maxLen))
                                         errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                 DatatypeMessageBundle.MAX_LENGTH_OUT_OF_BOUNDARY,  ""));
                                    else {
                                            maxLength = (FMaxLength) Facet.create("maxLength");
                                            maxLength.setFacetValue(temp[0], pType);
                                            maxLength.setFixed(fixed);
                                    }
                                }
                            } catch (Exception e) {
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                           DatatypeMessageBundle.INVALID_MAX_LENGTH, ""));
                            }

                            break;

                        // All pattern strings of one constraint go into a single facet. A second
                        // PATTERN constraint in the array replaces the first, because the local is
                        // simply reassigned.
                        case Constraint.PATTERN:
                            try {
                                pattern = (FPattern) Facet.create("pattern");
                                pattern.setFacetValue(temp, pType);
                            } catch (NSException e) {
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                             DatatypeMessageBundle.INVALID_VALUE,  ""));
                            }
                            break;


                        // The enumeration values are only recorded here. They are checked and
                        // built after the loop, once every other facet is known. A later
                        // ENUMERATION entry overrides an earlier one.
                        case Constraint.ENUMERATION:

                            // delay until we've got all facets so that we can create FEnumeration Instances with compatible types
			    enumArray = temp;
			    enumEnode = eNode;
                            enumQNameArray = tempQNarray;
                            break;


                        // With a base, the value is parsed with the base's primitive type into
                        // vMinI. That copy feeds the range cross-checks after the loop. The facet
                        // itself is parsed with this type's primitive type.
                        case Constraint.MIN_INCLUSIVE:
                            foundMinI= true;

                            try {
                                if (_base == null) {
                                    minI = (FMinInclusive) Facet.create("minInclusive");
                                    minI.setFacetValue(temp[0], pType,eNode);
                                    minI.setFixed(fixed);

                                } else {

				    vMinI = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(), temp[0], eNode);

				    // A fixed base minInclusive allows only the identical value. A non-fixed or
				    // absent one lets the facet be built here, and its range is checked after the
				    // loop.
				    if (_base._minI != null) {
					if (_base._minI.isFixed()) {
					    if (!vMinI.equals(_base._minI.getValue())) {
						errors.addElement(new LocalizedMessage(
								 DatatypeMessageBundle.class,
                                                 DatatypeMessageBundle.MINI_BASE_IS_FIXED,  ""));
					    } else {
						minI = (FMinInclusive) Facet.create("minInclusive");
						minI.setFacetValue(temp[0], pType, eNode);
						minI.setFixed(fixed);
					    }
					} else {
					    minI = (FMinInclusive) Facet.create("minInclusive");
					    minI.setFacetValue(temp[0], pType, eNode);
					    minI.setFixed(fixed);
					}

				    } else {
					minI = (FMinInclusive) Facet.create("minInclusive");
					minI.setFacetValue(temp[0], pType, eNode);
					minI.setFixed(fixed);
				    }
                                }
                            } catch (NSException e) {
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                       DatatypeMessageBundle.INVALID_VALUE,  ""));
                            }

                            break;

                        // Same structure as minInclusive: with a base, vMinE holds the value
                        // parsed by the base type, and a fixed base minExclusive must be matched
                        // exactly.
                        case Constraint.MIN_EXCLUSIVE:
                            foundMinE= true;

                            try {
                                if (_base == null) {
                                    minE = (FMinExclusive) Facet.create("minExclusive");
                                    minE.setFacetValue(temp[0], pType,eNode);
                                    minE.setFixed(fixed);

                                } else {

				    vMinE = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(), temp[0], eNode);

				    if (_base._minE != null) {
					if (_base._minE.isFixed()) {
					    if (!vMinE.equals(_base._minE.getValue())) {
						errors.addElement(new LocalizedMessage(
								 DatatypeMessageBundle.class,
                                                 DatatypeMessageBundle.MINE_BASE_IS_FIXED,  ""));
					    } else {
						minE = (FMinExclusive) Facet.create("minExclusive");
						minE.setFacetValue(temp[0], pType, eNode);
						minE.setFixed(fixed);
					    }
					} else {
					    minE = (FMinExclusive) Facet.create("minExclusive");
					    minE.setFacetValue(temp[0], pType, eNode);
					    minE.setFixed(fixed);
					}

				    } else {
					minE = (FMinExclusive) Facet.create("minExclusive");
					minE.setFacetValue(temp[0], pType, eNode);
					minE.setFixed(fixed);
				    }
                                }
                            } catch (NSException e) {
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                               DatatypeMessageBundle.INVALID_VALUE,  ""));
                            }

                            break;

                        // Same pattern for maxInclusive. vMaxI holds the value parsed with the
                        // base's primitive type for the checks after the loop.
                        case Constraint.MAX_INCLUSIVE:
                            foundMaxI= true;

                            try {
                                if (_base == null) {
                                    maxI = (FMaxInclusive) Facet.create("maxInclusive");
                                    maxI.setFacetValue(temp[0], pType, eNode);
                                    maxI.setFixed(fixed);

                                } else {

				    vMaxI = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(), temp[0]);

				    if (_base._maxI != null) {
					if (_base._maxI.isFixed()) {
					    if (!vMaxI.equals(_base._maxI.getValue())) {
						errors.addElement(new LocalizedMessage(
								 DatatypeMessageBundle.class,
                                                 DatatypeMessageBundle.MAXI_BASE_IS_FIXED,  ""));
					    } else {
						maxI = (FMaxInclusive) Facet.create("maxInclusive");
						maxI.setFacetValue(temp[0], pType, eNode);
						maxI.setFixed(fixed);
					    }
					} else {
					    maxI = (FMaxInclusive) Facet.create("maxInclusive");
					    maxI.setFacetValue(temp[0], pType, eNode);
					    maxI.setFixed(fixed);
					}

				    } else {
					maxI = (FMaxInclusive) Facet.create("maxInclusive");
					maxI.setFacetValue(temp[0], pType, eNode);
					maxI.setFixed(fixed);
				    }
                                }
                            } catch (NSException e) {
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                               DatatypeMessageBundle.INVALID_VALUE,  ""));
                            }

                            break;

                        // Same pattern for maxExclusive. vMaxE is set only when there is a base,
                        // so the bound cross-checks below run only for derived types.
                        case Constraint.MAX_EXCLUSIVE:
                            foundMaxE= true;

                            try {
                                if (_base == null) {
                                    maxE = (FMaxExclusive) Facet.create("maxExclusive");
                                    maxE.setFacetValue(temp[0], pType, eNode);
                                    maxE.setFixed(fixed);

                                } else {

				    vMaxE = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(), temp[0]);

				    if (_base._maxE != null) {
					if (_base._maxE.isFixed()) {
					    if (!vMaxE.equals(_base._maxE.getValue())) {
						errors.addElement(new LocalizedMessage(
								 DatatypeMessageBundle.class,
                                                 DatatypeMessageBundle.MAXE_BASE_IS_FIXED,  ""));
					    } else {
						maxE = (FMaxExclusive) Facet.create("maxExclusive");
						maxE.setFacetValue(temp[0], pType, eNode);
						maxE.setFixed(fixed);
					    }
					} else {
					    maxE = (FMaxExclusive) Facet.create("maxExclusive");
					    maxE.setFacetValue(temp[0], pType, eNode);
					    maxE.setFixed(fixed);
					}

				    } else {
					maxE = (FMaxExclusive) Facet.create("maxExclusive");
					maxE.setFacetValue(temp[0], pType, eNode);
					maxE.setFixed(fixed);
				    }
                                }
                            } catch (NSException e) {
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                               DatatypeMessageBundle.INVALID_VALUE,  ""));
                            }

                            break;

                        // totalDigits must be a positive integer. A fixed base value must be
                        // repeated exactly, and a non-fixed base value acts as an upper limit.
                        case Constraint.TOTAL_DIGITS:

                            try {
                                // Positive, unlike the non-negative test used for the length
                                // facets and fractionDigits. Example: "0" is accepted for
                                // fractionDigits but rejected here.
                                if(!DTUtil.isPosInteger(temp[0]))
                                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                      DatatypeMessageBundle.INVALID_TOTAL_DIGIT,  ""));

                                td = new VDecimal();
                                td.setCanonicalValue(temp[0]);

                                if (_base == null) {
                                    totalDigits = (FTotalDigits) Facet.create("totalDigits");
                                    totalDigits.setFacetValue(temp[0], pType);
                                    totalDigits.setFixed(fixed);
                                } else {
                                    if (_base._totalDigits != null) {
                                        if (_base._totalDigits.isFixed()) {
                                            if (!td.equals(_base._totalDigits.getValue())) {
                                               errors.addElement(new LocalizedMessage(
                                                     DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.TOTAL_DIGIT_BASE_IS_FIXED,  ""));
                                            } else {
                                                    totalDigits = (FTotalDigits) Facet.create("totalDigits");
                                                    totalDigits.setFacetValue(temp[0], pType);
                                                    totalDigits.setFixed(fixed);
                                            }
                                        } else {
                                                    // Example: base totalDigits 5 not fixed; child 7
                                                    // gives TOTAL_DIGIT_OUT_OF_BOUNDARY, while child 4
                                                    // or 5 is built.
                                                    VDecimal btd = (VDecimal) _base._totalDigits.getValue();
                                        	    if((btd != null) && ( td.greaterThan(btd))) {
                                                           errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                          DatatypeMessageBundle.TOTAL_DIGIT_OUT_OF_BOUNDARY,  ""));
                                        	    } else {
                                                       totalDigits = (FTotalDigits) Facet.create("totalDigits");
                                                       totalDigits.setFacetValue(temp[0], pType);
                                                       totalDigits.setFixed(fixed);
                                                    }
                                        }
                                    } else {
                                        totalDigits = (FTotalDigits) Facet.create("totalDigits");
                                        totalDigits.setFacetValue(temp[0], pType);
                                        totalDigits.setFixed(fixed);
                                    }
                                }
                           } catch(Exception e){
                               errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                       DatatypeMessageBundle.INVALID_TOTAL_DIGIT,  ""));
                           }

                            break;

                        // fractionDigits follows the totalDigits rules: it must equal a fixed base
                        // value and must not exceed a non-fixed base value. It may be zero.
                        case Constraint.FRACTION_DIGITS:

                            try {

                                if(!DTUtil.isNonNegInteger(temp[0]))
                                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                            DatatypeMessageBundle.INVALID_FRACTION_DIGIT,  ""));

                                fd = new VDecimal();
                                fd.setCanonicalValue(temp[0]);

                                if(_base == null) {
                                    fractionDigits = (FFractionDigits) Facet.create("fractionDigits");
                                    fractionDigits.setFacetValue(temp[0], pType);
                                    fractionDigits.setFixed(fixed);
                                } else {
                                    if(_base._fractionDigits != null) {
                                         if (_base._fractionDigits.isFixed()) {
                                              if(!fd.equals(_base._fractionDigits.getValue())) {
                                                   errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                   DatatypeMessageBundle.FRACTION_DIGIT_BASE_IS_FIXED,  ""));
                                               } else {
                                                    fractionDigits = (FFractionDigits) Facet.create("fractionDigits");
                                                    fractionDigits.setFacetValue(temp[0], pType);
                                                    fractionDigits.setFixed(fixed);
                                             }

                                         } else {
                                                 VDecimal bfd = (VDecimal) _base._fractionDigits.getValue();
                                                 if((bfd != null) && (fd.greaterThan(bfd))) {
                                                      errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                      DatatypeMessageBundle.FRACTION_DIGIT_OUT_OF_BOUNDARY,  ""));

                                                 } else {
                                                      fractionDigits = (FFractionDigits) Facet.create("fractionDigits");
                                                      fractionDigits.setFacetValue(temp[0], pType);
                                                      fractionDigits.setFixed(fixed);
                                                 }
                                         }
                                    } else {
                                          fractionDigits = (FFractionDigits) Facet.create("fractionDigits");
                                          fractionDigits.setFacetValue(temp[0], pType);
                                          fractionDigits.setFixed(fixed);
                                    }
                                 }

                            } catch(Exception e){
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                  DatatypeMessageBundle.INVALID_FRACTION_DIGIT,  ""));
                            }

                            break;

                        // whiteSpace accepts the keywords or a raw number. Either way, it is held
                        // as a VDecimal so it can be compared with the base's value.
                        case Constraint.WHITE_SPACE:
                            try {
                                VDecimal ws = new VDecimal();
                                String wsValue = null;

                                // Turns a keyword into the numeric string of its CanonicalValue
                                // WS_ constant. Any other text is passed on unchanged and must
                                // then parse as a number.
                                if(temp[0].equals("collapse"))
                                   wsValue = Integer.toString(CanonicalValue.WS_COLLAPSE);
                                else if(temp[0].equals("replace"))
                                    wsValue = Integer.toString(CanonicalValue.WS_REPLACE);
                                else if(temp[0].equals("preserve"))
                                    wsValue = Integer.toString(CanonicalValue.WS_PRESERVE);
                                else
                                    wsValue = temp[0];

                                ws.setCanonicalValue(wsValue);

                                if(_base == null) {
                                   whiteSpace = (FWhiteSpace) Facet.create("whiteSpace");
                                   whiteSpace.setFacetValue(wsValue, pType);
                                   whiteSpace.setFixed(fixed);
                                 } else {
                                      if( _base._whiteSpace != null) {
                                           VDecimal bws = (VDecimal) _base._whiteSpace.getValue();
                                           if(_base._whiteSpace.isFixed()) {
                                                if(!ws.equals(bws))
                                                   errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                        DatatypeMessageBundle.WHITE_SPACE_BASE_IS_FIXED,  ""));
                                                 else {
                                                       whiteSpace = (FWhiteSpace) Facet.create("whiteSpace");
                                                       whiteSpace.setFacetValue(wsValue, pType);
                                                       whiteSpace.setFixed(fixed);
                                                 }
                                           } else {
                                             // A non-fixed base value is an upper limit. The
                                             // numeric order of the WS_ constants therefore
                                             // decides which changes from the base are allowed.
                                             if((bws != null) && (ws.greaterThan(bws)))
                                                  errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                  DatatypeMessageBundle.WHITE_SPACE_OUT_OF_BOUNDARY,  ""));
                                             else  {
                                                 whiteSpace = (FWhiteSpace) Facet.create("whiteSpace");
                                                 whiteSpace.setFacetValue(wsValue, pType);
                                                 whiteSpace.setFixed(fixed);
                                                 }
                                           }
                                      } else {
                                             whiteSpace = (FWhiteSpace) Facet.create("whiteSpace");
                                             whiteSpace.setFacetValue(wsValue, pType);
                                             whiteSpace.setFixed(fixed);
                                      }
                                 }
                                } catch(Exception e) {
                                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                          DatatypeMessageBundle.INVALID_VALUE,  ""));
                                }
                                 break;


                        // Constraint types that no case handles produce INVALID_FACET_TYPE.
                        // Processing of the remaining entries continues.
                        default:
                             errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                             DatatypeMessageBundle.INVALID_FACET_TYPE,  ""));
                             break;
                        }
                     }
             }


                   // These checks look only at the new facet set, not at the base. Length
                   // alongside either minLength or maxLength is rejected, as is an inclusive bound
                   // alongside the exclusive one on the same side.
                   if( (foundLen) && (foundMinLen || foundMaxLen) )
                       errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                       DatatypeMessageBundle.LEN_CANNOT_CO_EXIST,  ""));
                   if(foundMinI && foundMinE )
                       errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                       DatatypeMessageBundle.CANNOT_CO_EXIST, "",
                       new String[] {"minInclusive", "minExclusive"}  ));

                   if(foundMaxI && foundMaxE )
                       errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                       DatatypeMessageBundle.CANNOT_CO_EXIST, "",
                       new String[] { "maxInclusive", "maxExclusive"} ));

                    // Compares the parsed values even if building the facets failed. Example:
                    // minLength 5 and maxLength 3 gives MAXLENGTH_LESS_THAN_MIN.
                    if( (minLen != null) && (maxLen != null) && (maxLen.lessThan(minLen)) )
                         errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                         DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN,  ""));

                    // Example: totalDigits 2 and fractionDigits 3 gives
                    // TOTAL_D_LESS_THAN_FRACTION_D.
                    if( (td != null) && (fd != null) && (td.lessThan(fd)))
			errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
						DatatypeMessageBundle.TOTAL_D_LESS_THAN_FRACTION_D,  ""));

                    // Captures the base's four range bounds. They stay null without a base, and
                    // the checks below then skip the base comparisons.
                    if(_base != null) {

			if(_base._minI != null)
			    pvminI = _base._minI.getValue();
			if(_base._minE != null)
			    pvminE = _base._minE.getValue();
			if(_base._maxI != null)
			    pvmaxI = _base._maxI.getValue();
			if(_base._maxE != null)
			    pvmaxE = _base._maxE.getValue();
		    }

		    // The six flags are reused by each of the four bound blocks below. Every block assigns
		    // all six before reading them, so no result carries over.
		    boolean a = false;
		    boolean b = false;
		    boolean c = false;
		    boolean d = false;

		    boolean e = false;
		    boolean f = false;


		    // Runs only with a base, since vMinI is set only then. It checks that the new
		    // minInclusive is not above the new maximum and lies inside the base's range.
		    if(vMinI != null) {

			if ( (vMaxI != null) && (vMaxI.lessThan(vMinI)) )
				errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
							DatatypeMessageBundle.MAXI_LESS_THAN_MINI,  ""));

				if ( (vMaxE != null) && (vMaxE.lessThan(vMinI)) )
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
								DatatypeMessageBundle.MAXE_LESS_THAN_MINI,  ""));

				// Example: base minInclusive 10 and maxExclusive 20. Child minInclusive 20 sets d
				// and gives MINI_OUT_OF_BOUNDARY. Child 19 passes. Child 9 sets a.
				a = ( (pvminI != null) && (vMinI.lessThan(pvminI)) );

				b = ( (pvmaxI != null) && (vMinI.greaterThan(pvmaxI)) );

				c = ( (pvminE != null) && (vMinI.lessThanOrEqualTo(pvminE)) );

				d = ( (pvmaxE != null) && (vMinI.greaterThanOrEqualTo(pvmaxE)) );

				if ( a || b || c || d )
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
								DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY,  ""));


				// Each new bound must itself satisfy the new totalDigits and fractionDigits
				// facets. Example: fractionDigits 1 with minInclusive 0.25 gives INVALID_MIN_I.
				e = ( (totalDigits != null) && (!totalDigits.validate(null, vMinI)) );

				f = ( (fractionDigits != null) && (!fractionDigits.validate(null, vMinI)) );

				if ( e || f )
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
								DatatypeMessageBundle.INVALID_MIN_I,  ""));

		    }

		    // Same checks for minExclusive. Here c uses a strict comparison, so a child
		    // minExclusive equal to the base's minExclusive is allowed. It may also equal the
		    // base's minInclusive.
		    if(vMinE != null) {

				if ( (vMaxI != null) && (vMaxI.lessThan(vMinE)) )
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
							DatatypeMessageBundle.MAXI_LESS_THAN_MINE,  ""));

				if ( (vMaxE != null) && (vMaxE.lessThan(vMinE)) )
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
							DatatypeMessageBundle.MAXE_LESS_THAN_MINE,  ""));

				a = ( (pvminI != null) && (vMinE.lessThan(pvminI)) );

				b = ( (pvmaxI != null) && (vMinE.greaterThan(pvmaxI)) );

				c = ( (pvminE != null) && (vMinE.lessThan(pvminE)) );

				d = ( (pvmaxE != null) && (vMinE.greaterThanOrEqualTo(pvmaxE)) );

				if ( a || b || c || d )
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
							DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY,  ""));

				e = ( (totalDigits != null) && (!totalDigits.validate(null, vMinE)) );

				f = ( (fractionDigits != null) && (!fractionDigits.validate(null, vMinE)) );

				if ( e || f )
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
							DatatypeMessageBundle.INVALID_MIN_E,  ""));

		    }

			// maxInclusive must be at least the base minInclusive and at most the base
			// maxInclusive. It must also be above the base minExclusive and below the base
			// maxExclusive.
			if(vMaxI != null) {

				a = ( (pvminI != null) && ((vMaxI.lessThan(pvminI)) ) );

				b = ( (pvmaxI != null) && (vMaxI.greaterThan(pvmaxI)) );

				c = ( (pvminE != null) && (vMaxI.lessThanOrEqualTo(pvminE)) );

				d = ( (pvmaxE != null) && (vMaxI.greaterThanOrEqualTo(pvmaxE)) );

				if ( a || b || c || d )
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
							DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY,  ""));

				e = ( (totalDigits != null) && (!totalDigits.validate(null, vMaxI)) );

				f = ( (fractionDigits != null) && (!fractionDigits.validate(null, vMaxI)) );

				if ( e || f )
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
							DatatypeMessageBundle.INVALID_MAX_I,  ""));
			}

			if(vMaxE != null) {

				// For maxExclusive, equality with the base minInclusive is rejected, but equality
				// with the base maxExclusive is allowed. Example: base maxExclusive 100 accepts
				// child 100 and rejects 101.
				a = ( (pvminI != null) && ((vMaxE.lessThanOrEqualTo(pvminI)) ) );

				b = ( (pvmaxI != null) && (vMaxE.greaterThan(pvmaxI)) );

				c = ( (pvminE != null) && (vMaxE.lessThanOrEqualTo(pvminE)) );

				d = ( (pvmaxE != null) && (vMaxE.greaterThan(pvmaxE)));

				if ( a || b || c || d )
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
							DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY,  ""));


				e = ( (totalDigits != null) && (!totalDigits.validate(null, vMaxE)) );

				f = ( (fractionDigits != null) && (!fractionDigits.validate(null, vMaxE)) );

				if( e || f )
					errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
							DatatypeMessageBundle.INVALID_MAX_E,  ""));
			}

 			// Enumeration values are now parsed and checked against the new facets from this call,
 			// not the stored ones. whiteSpace is not among these checks.
 			if (enumArray != null) {

			    try {

				// enumQNameArray may be null

	    			CanonicalValue cValue = null;

                               enumFacets = new FEnumeration[enumArray.length];
    		    		String tempS = null;
    		    		QName tempQ = null;

				for (int j=0; j<enumArray.length; j++) {
    				     tempS = enumArray[j];
    				     tempQ = (enumQNameArray!= null ? enumQNameArray[j]: null);

    				     // A QName-typed value uses the matching entry of the QName array when one
    				     // was supplied, and the element node to resolve prefixes.
    				     cValue = CanonicalValue.createCanonicalValue(pType, tempS, enumEnode, tempQ);

					 // An unparseable value stops the loop. Only the first bad value is reported,
					 // and the remaining entries of enumFacets stay null.
					 if(cValue == null)
				     	     {
						errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
								     DatatypeMessageBundle.INVALID_ENUM,  "", enumArray[j]));
						break;
					     }
					 else
					 {
                                            // The checks run in a fixed order: length, minLength,
                                            // maxLength, totalDigits, fractionDigits, the four
                                            // bounds, then pattern. The first failure records a
                                            // message naming the value and leaves the loop.
                                            // Example: maxLength 3 with value "abcd" gives
                                            // ENUM_LONGER_THAN_LENGTH.
                                            if( (!(length == null)) && (!length.validate(enumArray[j],cValue)) ) {
                                                   errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                        DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH,  "", enumArray[j]));
                                                 break;
                                             }
                                             else
                                                  if( (!(minLength == null)) && (!minLength.validate(enumArray[j],cValue)) ) {
                                                       errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                         DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH,  "", enumArray[j]));
                                                       break;
                                                  }
                                                  else
                                                        if( (!(maxLength == null)) && (!maxLength.validate(enumArray[j],cValue)) ) {
                                                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                 DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH,  "", enumArray[j]));
                                                            break;
                                                        }
                                                        else
                                                             if( (!(totalDigits == null)) && (!totalDigits.validate(enumArray[j],cValue)) ) {
                                                                 errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                 DatatypeMessageBundle.ENUM_INVALID_TOTAL_DIGIT,  "", enumArray[j]));
                                                                 break;
                                                             }
                                                             else
                                                                  if( (!(fractionDigits == null)) && (!fractionDigits.validate(enumArray[j],cValue)) ) {
                                                                      errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                       DatatypeMessageBundle.ENUM_INVALID_FRACTION_DIGIT,  "", enumArray[j]));
                                                                      break;
                                                                  }
                                                                  else
                                                                        if( (!(minI == null)) && (!minI.validate(enumArray[j],cValue)) ) {
                                                                             errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                               DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,  "", enumArray[j]));
                                                                             break;
                                                                        }
                                                                        else
                                                                             if( (!(minE == null)) && (!minE.validate(enumArray[j],cValue)) ) {
                                                                                  errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                                  DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,  "", enumArray[j]));
                                                                                  break;
                                                                             }
                                                                             else
                                                                                   if( (!(maxI == null)) && (!maxI.validate(enumArray[j],cValue)) ) {
                                                                                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                                         DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,  "", enumArray[j]));
                                                                                        break;
                                                                                   }
                                                                                   else
                                                                                        if( (!(maxE == null)) && (!maxE.validate(enumArray[j],cValue)) ) {
                                                                                             errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                                             DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,  "", enumArray[j]));
                                                                                             break;
                                                                                        }
                                                                                        else
                                                                                        	if( (!(pattern == null)) && (!pattern.validate(enumArray[j],cValue)) ) {
                                                                                        		errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                                        				DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN,  "", enumArray[j]));
                                                                                        		break;
                                                                                        	}


						// The stored facet is always parsed with this type's primitive type,
						// whether or not there is a base.
						if (_base == null) {

						    FEnumeration fe = (FEnumeration) Facet.create("enumeration");
						    fe.setFacetValue(enumArray[j], pType, enumEnode, tempQ);
						    enumFacets[j] = fe;

						} else {

						    cValue = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(), enumArray[j], enumEnode, tempQ);

						    FEnumeration fe = (FEnumeration) Facet.create("enumeration");
						    fe.setFacetValue(enumArray[j], pType, enumEnode, tempQ);
						    enumFacets[j] = fe;
					}
				     }
   			    }

			} catch (NSException ex) {
                            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                      DatatypeMessageBundle.INVALID_VALUE,  ""));
			}
		    }

                   // Commits all facets together only when no error was collected, so one bad
                   // facet leaves the whole previous set in place.
                   if(errors.size() == 0) {
			_length = length;
			_minLength = minLength;
			_maxLength = maxLength;
			_totalDigits = totalDigits;
			_fractionDigits = fractionDigits;
	                _whiteSpace = whiteSpace;
			_minI = minI;
			_minE = minE;
			_maxI = maxI;
			_maxE = maxE;
			_enum = enumFacets;
			_pattern = pattern;

                    } else {
                         // Always throws, combining every collected message into one exception.
                         throwNSException(errors, locale);
                    }

	}


	/**
	 * Return base facets defined for this data type
	 * @return base type facets this type derived from, it will return it's self's own facets if there is no
	 * base type defined.
	 */
	public IData getFixedFacets() {
		// Side effect: a type without a base gets a deep clone of itself as its base, with the
		// ancestor set cleared. Later setConstraints calls then apply the base checks against that
		// snapshot.
		if ( _base == null ) {
                    _base = (Datatype)deepClone();
                    _base._typeHeirarchy = null;
		}

		// The result comes from the base's getFacets, which in this class returns null unless a
		// subclass overrides it.
		return _base.getFacets();
	}


	/**
	 * Set base facets defined for this data type
	 */
	public void setFixedFacets(IData facets) throws NSException {
		// Does nothing when no base exists. Unlike the getter, it does not create one.
		if ( _base != null ) {
			_base.setFacets( facets );
		}
	}

	/**
	 * Get base facets defined for this data type
	 * @return base type facets this type derived from, it will return it's self's own facets if there is no
	 * base type defined.
	 */
	public Constraint[] getBaseConstraints() {
		// Installs the same self-clone as getFixedFacets when no base exists. deriveFrom depends
		// on this, because the later setBaseConstraints call needs _base to be non-null.
		if ( _base == null ) {
                    _base = (Datatype)deepClone();
                    _base._typeHeirarchy = null;
		}

		return _base.getConstraints();
	}

	/**
	 * Set base constraints defined for this data type
	 */
	public void setBaseConstraints(Constraint[] constraints) throws NSException {
		// The base validates these constraints against its own base, if it has one, and throws on
		// the first failed set, using the default locale.
		if ( _base != null ) {
			_base.setConstraints( constraints );
		}
	}

	/**
	 *
	 * @param datatype the datatype object from which to derive.
	 * @return SimpleType derived Datatype from datatype.
	 * @throws NSException if there is any illegal cases happen, invoker should catch
	 * the exception and handle the error and throw it to the upper level.
	 */
	 public static final SimpleType deriveFrom(SimpleType datatype) throws NSException {
            // Works on a deep clone, so the argument is never changed. The clone's own facets are
            // merged into its base's facets, and its own facets are then cleared. The result keeps
            // the original facet effect, with everything stored on its base.
            Datatype customizedObject = (Datatype)datatype.deepClone();

            // Order matters: this call installs a self-clone base when none exists, so it must run
            // before the merge writes into _base.
            Constraint[] baseFacets = customizedObject.getBaseConstraints();
            Constraint[] facets = customizedObject.getConstraints();

            Constraint childEnum = null;
            Constraint finalEnum = null;
            Constraint childPattern = null;
            Constraint finalPattern = null;

            boolean foundLen = false;
	    boolean foundMinLen = false;
	    boolean foundMaxLen = false;
	    boolean foundMinI = false;
	    boolean foundMinE = false;
	    boolean foundMaxI = false;
	    boolean foundMaxE = false;
	    boolean foundTD = false;
            boolean foundFD = false;
            boolean foundEnum = false;
            boolean foundBaseEnum = false;
            boolean foundPattern = false;
            boolean foundBasePattern = false;
            boolean foundWS = false;

            Vector bholder = new Vector();

            if(facets == null) return customizedObject;

            // Every own facet is kept in the merged list except a pattern, which is held back so
            // it can be combined with the base's pattern. The flags record which facets the child
            // defines.
            for ( int i = 0; i < facets.length; i++) {

		int type = -1;

                if ( facets[i] != null ) {
                    type = facets[i].getFacetType();

                    if(type == Constraint.PATTERN)
                    {
                          foundPattern = true;
                          childPattern = facets[i];
                    }
                    else  {
                         bholder.addElement(facets[i]);

                        switch ( type ) {
                        case Constraint.LENGTH:
                            foundLen = true;
                            break;
                        case Constraint.MIN_LENGTH:
                            foundMinLen = true;
                            break;
                        case Constraint.MAX_LENGTH:
                            foundMaxLen = true;
                            break;
                        case Constraint.MIN_INCLUSIVE:
                            foundMinI = true;
                            break;
                        case Constraint.MIN_EXCLUSIVE:
                            foundMinE = true;
                            break;
                        case Constraint.MAX_INCLUSIVE:
                            foundMaxI = true;
                            break;
                        case Constraint.MAX_EXCLUSIVE:
                            foundMaxE = true;
                            break;
                        case Constraint.TOTAL_DIGITS:
                            foundTD = true;
                            break;
                        case Constraint.FRACTION_DIGITS:
                            foundFD = true;
                            break;
                        case Constraint.ENUMERATION:
                            foundEnum = true;
                            break;
                        case Constraint.WHITE_SPACE:
                            foundWS = true;
                            break;
                         }
                       }
                  }
              }

              // A base facet is added only when the child defines neither that facet nor one that
              // conflicts with it. Example: base minInclusive 0 with child minExclusive 5 keeps
              // only minExclusive 5.
              if(baseFacets != null) {
                  for ( int i = 0; i < baseFacets.length; i++) {

		    int type = -1;

                    if ( baseFacets[i] != null ) {
                        type = baseFacets[i].getFacetType();
                        // Patterns are combined rather than overridden, so the result keeps both
                        // the child's and the base's pattern strings.
                        if(type == Constraint.PATTERN)
                        {

                              foundBasePattern = true;


                            String[] childValue = null;

                            if(foundPattern)
                            {
                                childValue = childPattern.getValue();
                            }

			    String[] baseValue = baseFacets[i].getValue();

			    if (childValue != null) {
				if (baseValue == null) {
				    finalPattern = childPattern;
				} else {

				    // Child strings come first. Example: child ["a*"] and base ["b+", "c?"] give
				    // one PATTERN constraint ["a*", "b+", "c?"], not marked fixed.
				    int alen = childValue.length + baseValue.length;

				    String[] tArray = new String[alen];

				    System.arraycopy(childValue, 0, tArray, 0, childValue.length);
				    System.arraycopy(baseValue, 0, tArray, childValue.length, baseValue.length);

				    finalPattern =  Constraint.create(Constraint.PATTERN, tArray, false);
				}

			    } else {
				// With no child pattern, the base's pattern constraint is reused as it is.
				finalPattern = baseFacets[i];
			    }

			    bholder.addElement(finalPattern);
                          }
                          else {
		            switch ( type ) {
			    // A base length is dropped when the child sets length, minLength or maxLength.
			    // Keeping it would make setConstraints reject the merged set for combining length
			    // with a min or max length.
			    case Constraint.LENGTH:

				if (foundLen || foundMinLen || foundMaxLen) {
				} else {
				    bholder.addElement(baseFacets[i]);
				}

                                break;


			    // A base minLength is dropped when the child sets minLength or length. The same
			    // holds for maxLength below with maxLength or length.
			    case Constraint.MIN_LENGTH:

                                if (foundMinLen || foundLen) {
				} else {
				    bholder.addElement(baseFacets[i]);
				}

                                break;


			    case Constraint.MAX_LENGTH:

                                if (foundLen || foundMaxLen) {
				} else {
				    bholder.addElement(baseFacets[i]);
				}

                                break;


			    // A child enumeration replaces the base's enumeration entirely instead of being
			    // combined with it.
			    case Constraint.ENUMERATION:
                                if(foundEnum) {
				} else {
				    bholder.addElement(baseFacets[i]);
				}


				break;


			    // Either inclusive or exclusive minimum in the child replaces both forms in the
			    // base, so the merged set never holds two lower bounds. The three bound cases
			    // below follow the same rule.
			    case Constraint.MIN_INCLUSIVE:
                                if(foundMinI || foundMinE) {
				} else {
				    bholder.addElement(baseFacets[i]);
				}

				break;


			    case Constraint.MIN_EXCLUSIVE:
                                if(foundMinE || foundMinI) {
				} else {
				    bholder.addElement(baseFacets[i]);
				}

                                break;


			    case Constraint.MAX_INCLUSIVE:
                                if(foundMaxI || foundMaxE) {
				} else {
				    bholder.addElement(baseFacets[i]);
				}

				break;


			    case Constraint.MAX_EXCLUSIVE:
                                if(foundMaxE || foundMaxI) {
				} else {
				    bholder.addElement(baseFacets[i]);
				}

				break;


			    // totalDigits, fractionDigits and whiteSpace from the child simply replace the
			    // base's value.
			    case Constraint.TOTAL_DIGITS:
                                if(foundTD) {
				} else {
				    bholder.addElement(baseFacets[i]);
				}

				break;


			    case Constraint.FRACTION_DIGITS:
                                if(foundFD) {
				} else {
				    bholder.addElement(baseFacets[i]);
				}

				break;

			    case Constraint.WHITE_SPACE:
                                if(foundWS) {
				} else {
				    bholder.addElement(baseFacets[i]);
				}

				break;
                      }
                }
            }
          }

           // Adds the held-back child pattern only when the base had no pattern. When the base has
           // one, the combined constraint was already added above.
           if(foundPattern && !foundBasePattern)
           {
               bholder.addElement(childPattern);
           }
          }

            Constraint[] cumtomizedFacets = new Constraint[bholder.size()];
            Constraint[] emptyFacets = new Constraint[0];

            for(int i=0;i<bholder.size();i++){
                cumtomizedFacets[i] = (Constraint)bholder.elementAt(i);
            }

            // The merged set goes through the base's full setConstraints checks, so conflicts
            // surface here as an NSException.
            customizedObject.setBaseConstraints(cumtomizedFacets);
            // An empty array clears every facet on the clone itself, leaving its base to carry the
            // merged constraints.
            customizedObject.setConstraints(emptyFacets);

            return customizedObject;
     }



     /**
      * Subclasses list facet type codes here. The codes from getNumInValidKeys make setConstraints
      * throw before any other check.
      */
     public abstract int[] getNumValidKeys();

     public abstract int[] getNumInValidKeys();

     /**
      * Supplies facet metadata for each concrete type. This class does not use it.
      */
     public abstract NSRecord getFacetsMetadata();

     /**
      * Looks up the built-in type name by _typeIndex. Example: create("gDay") sets index 13, so
      * this returns "gDay".
      */
     public String getSourceName() {
	return _typeNames[_typeIndex];
     }

    public String getTypeName() {
	return null;
    }

    /**
     * Falls back to the built-in name. An unnamed WmDecimal made by create("decimal") is therefore
     * called "decimal".
     */
    public String getName() {

	if (_ncName != null && _ncName.length() > 0) {
	    return _ncName;
	}

	return getSourceName();
    }

	/**
	 * The contentType value written by getValues and getAsData is the same 1, as a string.
	 */
	public int getType() {
		return 1;
	}

        public Datatype getBase() {
            return _base;
	}

	public boolean isProxy() {
		return false;
	}

	public Schema getOwner() {
		return _owner;
	}

	public void setName(String ncName) {
		_ncName = ncName;
	}

	public void setOwner(Schema owner) {
		_owner = owner;
	}

        /**
         * Returns false at once when context is null. A non-null context must be a
         * ValidationWorkspace, or the cast throws ClassCastException. Failures are recorded in the
         * workspace under codes DT-001 to DT-013.
         */
        public boolean validate(String inString, Object context) {

            ValidationWorkspace workspace = (ValidationWorkspace) context;;
            if (workspace == null) return false;

            int pType = getPrimitiveType();

            // Returns true for QName and NOTATION types when the workspace type is 1, before the
            // base or any facet is consulted.
            if ( pType == PRIMITIVE_TYPE_QNAME || pType == PRIMITIVE_TYPE_NOTATION) {
		    	if (workspace.getWorkspaceType() == 1) {
		    		return true; // QName values are not validated in this workspace type
		    	}
		    }


            // always check base type first
            if (_base != null && !_base.validate(inString, context))
               return false;

            // The checks below see the normalized string s, and inString stays the raw value
            // passed to the base.
            String s = inString;

            //white space handling
            int ws = -1;
            VDecimal vd = null;
            // This type's own whiteSpace takes precedence. Only when it is absent does the direct
            // base's value apply. A failure to read the base's value is ignored and leaves ws at
            // -1.
            if(_whiteSpace != null) {
                try {
                     vd = (VDecimal) _whiteSpace.getValue();
                     if (vd != null) {
                         ws = vd.getIntValue();
                     }
                } catch (Exception e) {
                  workspace.addError("DT-013", new LocalizedMessage(DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.INVALID_WHITE_SPACE_VALUE, ""));
                }
            } else if( (_base != null) && (_base._whiteSpace != null)) {
		try {
                     vd = (VDecimal) _base._whiteSpace.getValue();
                     if (vd != null) {
                         ws = vd.getIntValue();
                     }
                } catch (Exception e) {

                }
            }

            // With no whiteSpace facet, string types keep the value as given and every other
            // primitive uses collapse. Example: a decimal with no facets handles " 12 " with
            // WS_COLLAPSE.
            if(ws == -1) {
		if(pType != PRIMITIVE_TYPE_STRING)
		    ws = CanonicalValue.WS_COLLAPSE;
            }

            if(ws != -1) {
		s = DTUtil.handleWhiteSpace(s, ws);
            }

            boolean valid = true;
            // The pattern is matched against the normalized string, with no canonical value.
            if ( _pattern != null && !_pattern.validate(s,null) ) {
               workspace.addError("DT-012", new LocalizedMessage(DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, ""));
               valid = false;
            }

            // The workspace decides whether validation should stop after a failure. This check
            // recurs after each facet so the method can return early.
            if (workspace.isCompleted()) return valid;

            CanonicalValue cValue = null;
            ElementNodeBase eNode = null;

            // the ElementNode is needed in a node workspace to resolve prefixes
            if ( (pType == PRIMITIVE_TYPE_QNAME || pType == PRIMITIVE_TYPE_NOTATION) &&
                 workspace.getWorkspaceType() == 2 )
                    eNode = ((NodeWorkspace) workspace).getCurrentNode();

            // A parse failure and a null canonical value both produce DT-001 and end validation.
            // Pattern errors recorded earlier stay in the workspace.
            try {
		cValue = CanonicalValue.createCanonicalValue(pType, s, eNode, _ncName);
            } catch (Exception e) {
                workspace.addError("DT-001", new LocalizedMessage(DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.INVALID_VALUE, ""));

                return false;
            }

            if (cValue == null) {
                workspace.addError("DT-001", new LocalizedMessage(DatatypeMessageBundle.class,
                                                         DatatypeMessageBundle.INVALID_VALUE, ""));
		return false;
            }

            // With an enumeration, the first matching entry returns true at once, so length, digit
            // and range facets are never checked for that value. If no entry matches, DT-002 is
            // recorded.
            if(_enum != null) {
                for(int i=0;i<_enum.length;i++)
                {
                    FEnumeration f = _enum[i];
                    if(f!=null) {
                        valid = f.validate(s,cValue);
                    }
                    if(valid) return valid;
                }

                workspace.addError("DT-002", new LocalizedMessage(DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
                return valid;
            }

            // DT-003
            if ( _length != null ) {
               // Each remaining facet compares both the string and its canonical value. The length
               // facets can count characters while the range facets compare values.
               valid = _length.validate(s, cValue);
               if (!valid) {
                    workspace.addError("DT-003", new LocalizedMessage(DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.NOT_EQUAL_LENGTH, ""));
               }
            }

            if (workspace.isCompleted()) return valid;

            if ( _minLength != null ) {
               valid = _minLength.validate(s, cValue);
               if (!valid) {
                     workspace.addError("DT-004", new LocalizedMessage(DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.SHORTER_THAN_LENGTH, ""));
               }
            }

            if (workspace.isCompleted()) return valid;

            if ( _maxLength != null ) {
               valid = _maxLength.validate(s, cValue);
               if (!valid) {
                      workspace.addError("DT-005", new LocalizedMessage(DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.LONGER_THAN_LENGTH, ""));
               }
            }

            if (workspace.isCompleted()) return valid;

            if ( _totalDigits != null) {
               valid = _totalDigits.validate(s,cValue);
               if(!valid) {
                   workspace.addError("DT-006", new LocalizedMessage(DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.EXCEEDS_TOTAL_DIGIT, ""));
               }
            }

            if (workspace.isCompleted()) return valid;

            if ( _fractionDigits != null) {
               valid = _fractionDigits.validate(s,cValue);
               if(!valid) {
                   workspace.addError("DT-007", new LocalizedMessage(DatatypeMessageBundle.class,
                                                     DatatypeMessageBundle.EXCEEDS_FRACTION_DIGIT, ""));
			       }
			}

            if (workspace.isCompleted()) return valid;

            if (_minI != null) {
               valid = _minI.validate(s,cValue);
               if(!valid) {
                   workspace.addError("DT-008", new LocalizedMessage(DatatypeMessageBundle.class,
                                                    DatatypeMessageBundle.LESS_THAN_MIN_I, ""));
               }
            }

            if (workspace.isCompleted()) return valid;

           if (_minE != null) {
               valid = _minE.validate(s,cValue);
               if(!valid) {
                   workspace.addError("DT-009", new LocalizedMessage(DatatypeMessageBundle.class,
                                                    DatatypeMessageBundle.LESS_THAN_MIN_E, ""));
               }
            }

            if (workspace.isCompleted()) return valid;

           if (_maxI != null) {
               valid = _maxI.validate(s,cValue);
               if(!valid) {
                   workspace.addError("DT-010", new LocalizedMessage(DatatypeMessageBundle.class,
                                                    DatatypeMessageBundle.GREATER_THAN_MAX_I, ""));
               }
            }

            if (workspace.isCompleted()) return valid;

           if (_maxE != null) {
               valid = _maxE.validate(s,cValue);
               if(!valid) {
                   workspace.addError("DT-011", new LocalizedMessage(DatatypeMessageBundle.class,
                                                    DatatypeMessageBundle.GREATER_THAN_MAX_E, ""));
                   // A maxExclusive failure returns straight away. It is the last check, so this
                   // gives the same result as falling through.
                   return valid;
               }
            }

            return valid;
     }


    /**
     * Instantiates the class registered for an exact type name through its no-argument
     * constructor. Example: "date" maps to index 8 and the gcType WmDate class. An unknown name
     * such as "Date" throws "Unknown content type: Date".
     */
    public static Datatype create(String type) throws NSException {

        Datatype ret = null;
        int size = _typeNames.length;
	int index;

        for ( index = 0; index < size; index++ ) {
		if ( type.equals(_typeNames[index])) {
			break;
		}
        }

        if ( index == size ) throw new NSException("Unknown content type: " + type);

        try {
            // The class must extend Datatype and have an accessible no-argument constructor.
            // Loading, access and instantiation failures are rethrown as NSException carrying the
            // original exception's text.
            Class clazz = Class.forName(_classNames[index]);
            ret = (Datatype)clazz.newInstance();
        } catch ( ClassNotFoundException e) {
            throw new NSException(e.toString());
        } catch ( SecurityException e) {
            throw new NSException(e.toString());
        } catch( IllegalAccessException e) {
            throw new NSException(e.toString());
        } catch ( InstantiationException e) {
            throw new NSException(e.toString());
        }

        // Sets the index so that getSourceName and getValues report the requested name and class.
        ret._typeIndex = index;

	// internal type
	if ( type.equalsIgnoreCase("list") ) {
	    // The lookup above is case-sensitive, so only the exact names "list" and "union" reach
	    // these branches. Every other name becomes an instance type.
	    ret._internalType = DATATYPE_LIST;
	} else if ( type.equalsIgnoreCase("union") ) {
	    ret._internalType = DATATYPE_UNION;
	} else {
	    ret._internalType = DATATYPE_INSTANCE;
	}

	return ret;
    }

    /**
     * Create a Datatype object using the data from the provided IData object
     *
     * @param val
     * @return the Datatype object created from val
     * @throws NSException exception on error
     */
    public static Datatype createDatatype( Values val) throws NSException {
       // Values is used as an IData here, so both overloads share one implementation.
       return createDatatype( (IData)val );
    }

    /**
     * Create a Datatype object using the data from the provided IData object
     *
     * @param val
     * @return the Datatype object created from val
     * @throws NSException exception on error
     */
    public static Datatype createDatatype( IData val) throws NSException {

        Datatype ret = null;

        IDataCursor ic = val.getCursor();
        // Maps written by getValues carry a class name only for instance types, so maps for list,
        // union and reference types return null here. create(IData) handles those.
        String clazzName = IDataUtil.getString(ic, KEY_DT_CLASS);

        if (clazzName == null) return null;

        int size = _classNames.length;
	int index;

        for ( index = 0; index < size; index++ ) {
		if ( clazzName.equals(_classNames[index])) {
			break;
		}
        }

        // Only classes listed in _classNames are accepted. For WmString the first match is index
        // 0, so a restored "anySimpleType" reports the name "string".
        if ( index == size ) throw new NSException("Unknown content type class: " + clazzName);

        try {
            Class clazz = Class.forName(clazzName);
            ret = (Datatype)clazz.newInstance();
        } catch ( ClassNotFoundException e) {
            throw new NSException(e.toString());
        } catch ( SecurityException e) {
            throw new NSException(e.toString());
        } catch( IllegalAccessException e) {
            throw new NSException(e.toString());
        } catch ( InstantiationException e) {
            throw new NSException(e.toString());
        }

        ret._typeIndex = index;
        // setFromData opens its own cursor, so the cursor used here stays valid and is destroyed
        // afterwards.
        ret.setFromData(val);

        ic.destroy();

        return ret;
    }

    /**
     * Create a possibly complex type using the data from the provided IData
     * object.
     *
     * @param values
     * @return the new instance created from values
     * @throws NSException exception on error
     */
    public static final Datatype create( Values values ) throws NSException {
	return create( (IData)values );
    }

    /**
     * Create a possibly complex type using the data from the provided IData
     * object.
     *
     * @param values
     * @return the new instance created from values
     * @throws NSException exception on error
     */
    public static final Datatype create( IData values ) throws NSException {

	IDataCursor ic = values.getCursor();
	// A missing or unregistered internalType string maps to DATATYPE_UNKNOWN, which makes this
	// method return null instead of throwing.
	int internalType = internalTypeEnum.getInt( IDataUtil.getString( ic, KEY_DT_INTERNALTYPE ), DATATYPE_UNKNOWN );
	ic.destroy();

	// Instance maps are restored by class name. References become DatatypeRef, and lists and
	// unions are built directly and filled from the same map.
	switch ( internalType ) {
	case DATATYPE_INSTANCE:
	    return createDatatype( values );
	case DATATYPE_REFERENCE:
	    return new DatatypeRef( values );
        case DATATYPE_LIST:
            WmList wl = new WmList();
	    wl.setFromData( values );
            return wl;
	case DATATYPE_UNION:
            WmUnion wu = new WmUnion();
	    wu.setFromData( values );
            return wu;
	default:
	    break;
	}

	return null;
    }

     /**
      * Restores state from a map written by getValues. Facets absent from the map keep their
      * current values, but the name, internal kind, base and ancestor set are always overwritten.
      */
     public void setValues(Values val) {

         Values temp = null;

         temp = (Values)val.get("length");
         if (temp != null) {
            _length = new FLength();
            _length.setValues(temp);
         }

         temp = (Values)val.get("minLength");
         if (temp != null) {
            _minLength = new FMinLength();
            _minLength.setValues(temp);
         }


         temp = (Values)val.get("maxLength");
         if (temp != null) {
            _maxLength = new FMaxLength();
            _maxLength.setValues(temp);
         }

         temp = (Values)val.get("totalDigits");
         if (temp != null) {
            _totalDigits = new FTotalDigits();
            _totalDigits.setValues(temp);
         }

         temp = (Values)val.get("fractionDigits");
         if(temp != null) {
            _fractionDigits = new FFractionDigits();
            _fractionDigits.setValues(temp);
         }

        temp = (Values)val.get("whiteSpace");
         if(temp != null) {
            _whiteSpace = new FWhiteSpace();
            _whiteSpace.setValues(temp);
         }

         temp = (Values)val.get("minInclusive");
         if(temp != null) {
            _minI = new FMinInclusive();
            _minI.setValues(temp);
         }

         temp = (Values)val.get("minExclusive");
         if(temp != null) {
            _minE = new FMinExclusive();
            _minE.setValues(temp);
         }

         temp = (Values)val.get("maxInclusive");
         if(temp != null) {
            _maxI = new FMaxInclusive();
            _maxI.setValues(temp);
         }

         temp = (Values)val.get("maxExclusive");
         if(temp != null) {
            _maxE = new FMaxExclusive();
            _maxE.setValues(temp);
         }

         temp = (Values)val.get("pattern");
         if(temp != null) {
            _pattern = new FPattern();
            _pattern.setValues(temp);
         }

         // An enumeration array keeps its length. Null slots stay null, which validate and
         // getConstraints tolerate.
         Values[] tempArray = (Values[])val.get("enumeration");
         if(tempArray != null) {
            _enum = new FEnumeration[tempArray.length];
            for(int i=0;i<tempArray.length;i++)
            {
                FEnumeration fe = new FEnumeration();
                if(tempArray[i] != null) {
                 fe.setValues(tempArray[i]);
                 _enum[i] = fe;
                } else {
                 _enum[i] = null;
                }
            }
         }

	_ncName = val.getString("name");

	// reconstitute the internal type
	_internalType = internalTypeEnum.getInt( val.getString( KEY_DT_INTERNALTYPE ),
						 DATATYPE_UNKNOWN );

	// The nested base is rebuilt recursively through create. If that throws, the exception is
	// swallowed and _base keeps its previous value. A missing entry clears it.
	Object values = val.get("baseType");
	if (values != null && values instanceof Values) {
	    try {
		_base = create( (Values) values);
	    }catch (NSException e) {
	    }
	}else
        {
	_base = null;
        }

        // Ancestor QNames are added to an existing set instead of replacing it. A missing entry
        // clears the set.
        Object [] ancestors = (Object[]) val.get(KEY_DT_PARENT_ANCESTORS_HEIRARCHY);
        if (ancestors != null) {
		if ( _typeHeirarchy == null )
		_typeHeirarchy = new HashSet();
            for(int i=0;i<ancestors.length;i++) {
                _typeHeirarchy.add(QName.create((Values)ancestors[i]));
            }
        } else {
            _typeHeirarchy = null;
        }
        _isAbstract = val.getBoolean("abstract");
	_isExpanded = val.getBoolean(KEY_DT_IS_EXPANDED);
     }

      /**
       * Serializes every facet, the kind, the class name for instance types only, the name, the
       * ancestors, the flags and the whole base type as a nested map. Absent facets and false
       * flags are written as null.
       */
      public Values getValues() {
         Object[][] entries =
	 {
	     {"enumeration", facetsToValueArray(_enum)},
	     {"pattern", _pattern != null ? _pattern.getValues() : null},
	     {"minInclusive", _minI != null ? _minI.getValues() : null},
	     {"minExclusive", _minE != null ? _minE.getValues() : null},
	     {"maxInclusive", _maxI != null ? _maxI.getValues() : null},
	     {"maxExclusive", _maxE != null ? _maxE.getValues() : null},
	     {"totalDigits", _totalDigits != null ? _totalDigits.getValues() : null},
	     {"fractionDigits", _fractionDigits != null ? _fractionDigits.getValues() : null},
	     {"length", _length != null ? _length.getValues() : null},
	     {"minLength", _minLength != null ? _minLength.getValues() : null},
	     {"maxLength", _maxLength != null ? _maxLength.getValues() : null},
             {"whiteSpace", _whiteSpace != null ? _whiteSpace.getValues() : null},
	     {KEY_DT_CONTENTTYPE, Integer.toString( 1 )},
	     {KEY_DT_INTERNALTYPE, internalTypeEnum.getString( _internalType, "unknown" )},
	     {KEY_DT_CLASS, _internalType == DATATYPE_INSTANCE ? _classNames[_typeIndex] :  null},
             {"name", _ncName },
	     {KEY_DT_PARENT_ANCESTORS_HEIRARCHY, toArray(_typeHeirarchy)},
	     {"abstract", _isAbstract ? "true" : null},
	     {"baseType", _base != null ? _base.getValues() : null},
	     {"dataTypeVersion", _version},
	     {KEY_DT_IS_EXPANDED, _isExpanded ? "true" : null}
         };

         return new Values( entries );
    }

    /**
     * IData counterpart of setValues with the same keys and the same keep-unless-present rule for
     * facets. The abstract flag defaults to false when its key is absent.
     */
    public void setFromData(IData val) {

         IData temp = null;
         IDataCursor ic = val.getCursor();

         temp = (IData)IDataUtil.get(ic, "length");
         if (temp != null) {
            _length = new FLength();
            _length.setFromData(temp);
         }

         temp = (IData)IDataUtil.get(ic, "minLength");
         if (temp != null) {
            _minLength = new FMinLength();
            _minLength.setFromData(temp);
         }


         temp = (IData)IDataUtil.get(ic, "maxLength");
         if (temp != null) {
            _maxLength = new FMaxLength();
            _maxLength.setFromData(temp);
         }

         temp = (IData)IDataUtil.get(ic, "totalDigits");
         if (temp != null) {
            _totalDigits = new FTotalDigits();
            _totalDigits.setFromData(temp);
         }

         temp = (IData)IDataUtil.get(ic, "fractionDigits");
         if(temp != null) {
            _fractionDigits = new FFractionDigits();
            _fractionDigits.setFromData(temp);
         }

        temp = (IData)IDataUtil.get(ic, "whiteSpace");
         if(temp != null) {
            _whiteSpace = new FWhiteSpace();
            _whiteSpace.setFromData(temp);
         }

         temp = (IData)IDataUtil.get(ic, "minInclusive");
         if(temp != null) {
            _minI = new FMinInclusive();
            _minI.setFromData(temp);
         }

         temp = (IData)IDataUtil.get(ic, "minExclusive");
         if(temp != null) {
            _minE = new FMinExclusive();
            _minE.setFromData(temp);
         }

         temp = (IData)IDataUtil.get(ic, "maxInclusive");
         if(temp != null) {
            _maxI = new FMaxInclusive();
            _maxI.setFromData(temp);
         }

         temp = (IData)IDataUtil.get(ic, "maxExclusive");
         if(temp != null) {
            _maxE = new FMaxExclusive();
            _maxE.setFromData(temp);
         }

         temp = (IData)IDataUtil.get(ic, "pattern");
         if(temp != null) {
            _pattern = new FPattern();
            _pattern.setFromData(temp);
         }

         IData[] tempArray = (IData[])IDataUtil.get(ic, "enumeration");
         if(tempArray != null) {
            _enum = new FEnumeration[tempArray.length];
            for(int i=0;i<tempArray.length;i++)
            {
                FEnumeration fe = new FEnumeration();
                if(tempArray[i] != null) {
                 fe.setFromData(tempArray[i]);
                 _enum[i] = fe;
                } else {
                 _enum[i] = null;
                }
            }
         }

	// The cursor moves with each lookup, which is why every key is fetched by name. Lookups by
	// name do not depend on the order of the keys.
	_ncName = IDataUtil.getString( ic, "name" );

	// reconstitute the internal type
	_internalType = internalTypeEnum.getInt( IDataUtil.getString( ic, KEY_DT_INTERNALTYPE ),
						 DATATYPE_UNKNOWN );

	Object values = IDataUtil.get(ic, "baseType");
	if (values != null && values instanceof IData) {
	    try {
		_base = create( (IData) values);
	    }catch (NSException e) {
	    }
	}else
        {
	_base = null;
        }

        // Each ancestor element must be an IData that QName.create accepts, or the cast throws.
        Object [] ancestors = (Object[]) IDataUtil.get(ic, KEY_DT_PARENT_ANCESTORS_HEIRARCHY);
        if (ancestors != null) {
		if ( _typeHeirarchy == null )
		_typeHeirarchy = new HashSet();
            for(int i=0;i<ancestors.length;i++) {
                _typeHeirarchy.add(QName.create((IData)ancestors[i]));
            }
	} else {
	    _typeHeirarchy = null;
	}

	// default: non-abstract
	_isAbstract = false;

	if ( ic.first("abstract") ) {
	    _isAbstract = IDataUtil.getBoolean( ic );
	}

	String isExpanded = IDataUtil.getString(ic, KEY_DT_IS_EXPANDED);
	// Any case of "true" sets the flag. A missing key or any other text clears it.
	_isExpanded = isExpanded == null ? false : (isExpanded.equalsIgnoreCase("true") ? true : false);

	ic.destroy();
    }


    /**
     * Same content as getValues, except that the pattern is written through its getAsData form.
     * The nested base still uses getValues.
     */
    public IData getAsData()
    {
        Object[][] entries =
	{
	    {"enumeration", facetsToValueArray(_enum)},
	    {"pattern", _pattern != null ? _pattern.getAsData() : null},
	    {"minInclusive", _minI != null ? _minI.getValues() : null},
	    {"minExclusive", _minE != null ? _minE.getValues() : null},
	    {"maxInclusive", _maxI != null ? _maxI.getValues() : null},
	    {"maxExclusive", _maxE != null ? _maxE.getValues() : null},
	    {"totalDigits", _totalDigits != null ? _totalDigits.getValues() : null},
	    {"fractionDigits", _fractionDigits != null ? _fractionDigits.getValues() : null},
	    {"length", _length != null ? _length.getValues() : null},
	    {"minLength", _minLength != null ? _minLength.getValues() : null},
	    {"maxLength", _maxLength != null ? _maxLength.getValues() : null},
	    {"whiteSpace", _whiteSpace != null ? _whiteSpace.getValues() : null},
	    {KEY_DT_CONTENTTYPE, Integer.toString( 1 )},
	    {KEY_DT_INTERNALTYPE, internalTypeEnum.getString( _internalType, "unknown" )},
	    {KEY_DT_CLASS, _internalType == DATATYPE_INSTANCE ? _classNames[_typeIndex] : null},
	    {"name", _ncName },
	    {KEY_DT_PARENT_ANCESTORS_HEIRARCHY, toArray(_typeHeirarchy)},
	    {"abstract", _isAbstract ? "true" : null},
	    {"baseType", _base != null ? _base.getValues() : null},
	    {"dataTypeVersion", _version},
	    {KEY_DT_IS_EXPANDED, _isExpanded ? "true" : null}
	};

	return new Values( entries );
    }

    /**
     * Skips unnamed types. A type with no _ncName still has a source name, so in practice only a
     * blank source name is skipped.
     */
    public void addTo(Hashtable ht) {
	if ( getName() != null && getName().length() > 0 ) {
	    ht.put(getName(), this);
	}
    }

	/**
	 * Set by setDestroyed and only reported by isDestroyed. Nothing in this class acts on it.
	 */
	boolean _isDestroyed = false;

	public boolean isDestroyed() {
		return _isDestroyed;
	}

	public void setDestroyed() {
		_isDestroyed = true;
	}

	static final String VALUE_DT_CONTENTTYPE = "simple";

	/**
	 * The WmTag internal dt type heirarchy for the datatype.
	 */
	HashSet _typeHeirarchy;


	/**
	 * if the simpleType is defined with Abstract="True"
	 */
        boolean _isAbstract;

	/**
	 * Key under which the ancestor QNames are serialized as an array of maps.
	 */
	public static final String KEY_DT_PARENT_ANCESTORS_HEIRARCHY = "parent-ancestors";

	public void setTypeHeirarchy(HashSet  typeHeirarchy){
		_typeHeirarchy = typeHeirarchy;
	}
	public void setAbstract(boolean isAbstract){
		_isAbstract = isAbstract;
	}
	public HashSet getTypeHeirarchy(){
		return _typeHeirarchy;
	}
    public boolean isAbstract(){
    	return _isAbstract;
    }

    	/**
    	 * True only when the given QName was recorded among the ancestors. A type with no ancestor
    	 * set always returns false.
    	 */
    	public boolean isValidlyDerivedFrom( QName name ) {
        	if ( _typeHeirarchy == null ) return false;
        	return _typeHeirarchy.contains(name);
    	}

	/**
	 * The node and location path are ignored. Validation uses only the data string and the
	 * workspace.
	 */
	public boolean validate(String data, Object node, Object context, String baseLocationPath) {
	    return validate(data, context);
	}

	/**
	 * This function will return a deep conloned object from the original one
	 * this is shall be used by the general extension or simple derivation
	 */
	public Object deepClone(){
		// Copies by round-tripping through getValues, create and setValues. Owner, namespace and
		// destroyed state are not in the map, so the clone starts without them.
		Values values = getValues();
		Datatype clone = null;

		String type = null;

                String className = this.getClass().getName();
                int size = _classNames.length;
                // Finds the type name from the runtime class. The first match wins, so any
                // WmString clone becomes "string".
                for ( int index = 0; index < size; index++ ) {
               		 if ( className.equals(_classNames[index])) {
	 			 type = _typeNames[index];
				break;
				}
                }

		// An NSException from create or setValues is swallowed and the method returns null.
		try {
			clone = Datatype.create(type);
			clone.setValues(values);
		} catch (NSException e) {

		}
		return clone;
	}

	private	static final Values[] vectorToArray(Vector vec) {
            if (vec == null) return null;

            Values[] valArray = new Values[vec.size()];

            Enumeration elements = vec.elements();
            int i = 0;
            while (elements.hasMoreElements()) {
                valArray[i] = ((ValuesCodable)elements.nextElement()).getValues();
                i++;
            }

            return valArray;
        }

    /**
     * Converts each facet to its map in order. A null array gives null.
     */
    static final Values[] facetsToValueArray(Facet[] facets) {

        if (facets == null) return null;

        Values[] valArray = new Values[facets.length];

        for(int i=0;i<facets.length;i++) {
            valArray[i] = facets[i].getValues();
        }

        return valArray;
    }


    /**
     * Serializes each element of the set as a map. The order follows the set's iterator, not
     * insertion order.
     */
    private static final Values[]  toArray(HashSet set) {
        if (set == null) return null;

        Values[] valArray = new Values[set.size()];

        Iterator it = set.iterator();
        int i = 0;
        while (it.hasNext()) {
            valArray[i] = ((ValuesCodable)it.next()).getValues();
            i++;
        }


        return valArray;
    }

    Namespace _ns;

    boolean _namespaceIsAvailable;

    /**
     * The flag simply records whether the namespace is non-null, so passing null switches
     * getNamespace back to the owner's namespace.
     */
    public void setNamespace(Namespace ns) {
	_ns = ns;

	if ( _ns != null ) {
	    _namespaceIsAvailable = true;
	} else {
	    _namespaceIsAvailable = false;
	}
    }

    /**
     * Determine whether a namespace is already available within this Datatype.
     *
     * @return boolean
     */
    protected boolean isNamespaceAvailable() {
	return _namespaceIsAvailable;
    }


    protected Namespace getNamespace() {
	if ( isNamespaceAvailable() ) {
	    return _ns;
	}
	// Fallback: requires an owner, since calling getNamespace on a null _owner throws
	// NullPointerException.
	return _owner.getNamespace();
    }

    /**
     * Builds the type by name as create(String) does, then attaches the namespace.
     */
    public static Datatype create(Namespace ns, String type) throws NSException {
	Datatype dt = Datatype.create(type);
	if ( dt != null ) {
	    dt.setNamespace(ns);
	}
	return dt;
    }

    /**
     * create(IData) can return null for unknown kinds, so the namespace is set only on a real
     * result.
     */
    public static final Datatype create( Namespace ns, IData values ) throws NSException {
	Datatype dt = Datatype.create( values );
	if ( dt != null ) {
	    dt.setNamespace(ns);
	}
	return dt;
    }


    /**
     * Builds an unresolved reference to a named type, bound to the given namespace.
     */
    public static final Datatype create( Namespace ns, QName targetName ) {
	Datatype dt = new DatatypeRef( targetName );
	dt.setNamespace( ns );
	return dt;
    }


    /**
     * Same as the two-argument reference factory, and also records the schema domain on the
     * reference.
     */
    public static final Datatype create( Namespace ns, QName targetName, String schemaDomain ) {
	Datatype dt = new DatatypeRef( targetName );
	dt.setNamespace( ns );
	((DatatypeRef)dt).setSchemaDomain( schemaDomain );
	return dt;
    }

    /**
     * Compare order of two entries based on name order (logical ordering).
     *
     * @param compareTo
     * @param reverse - not used
     * @param column - not used
     * @return int
     */
    public int compare(Sortable compareTo, boolean reverse, int column) {
	// Orders by name, ignoring case. Example: "Zip" sorts after "address". Objects that are not a
	// TypeDef compare as equal.
	if (compareTo instanceof TypeDef) {
	    return getName().toLowerCase().compareTo(
		((TypeDef)compareTo).getName().toLowerCase()
             );
	}

	return 0;
    }

    public abstract boolean equals(String left, String right);

    /**
     * Each message is localized and followed by a newline. Example: two errors give
     * "msg1\nmsg2\n". The method always throws, even for an empty vector.
     */
    public static void throwNSException(Vector errors, Locale locale) throws NSException {
		StringBuffer sb = new StringBuffer();
		int size = errors.size();
		for (int i = 0; i < size; i++) {
			sb.append(((LocalizedMessage)errors.elementAt(i)).getLocalizedMessage(locale));
			sb.append('\n');
		}
		throw new NSException(sb.toString());
	}

   // where baseType is parent of type and lenValue is a length facet value
   boolean checkLengthBoundary(Datatype baseType, VDecimal lenValue) {
       // With no base, any length is accepted. A null value fails.
       if (baseType ==  null)
          return true;

       if (lenValue == null)
          return false;

         boolean withinBoundary = true;

         VDecimal minL = null;
         VDecimal maxL = null;

         // A failure while reading the base bounds is ignored, and the bound is treated as absent.
         try {
              if (baseType._minLength != null)
                  minL = (VDecimal) baseType._minLength.getValue();

              if (baseType._maxLength != null)
                  maxL = (VDecimal) baseType._maxLength.getValue();
         }catch (Exception e) {
         }

         // Both bounds are inclusive. Example: base minLength 2 and maxLength 5 accept 2 to 5 and
         // reject 1 and 6.
         if( (minL != null) && (lenValue.lessThan(minL)) )
             withinBoundary = false;

         if( (maxL != null) && (lenValue.greaterThan(maxL)) )
             withinBoundary = false;

         return withinBoundary;
   }


    private boolean checkBoundary() {
	return false;
    }

    /**
     * A concrete datatype is its own target, so this always returns true.
     */
    public boolean targetExists() {
	return true;
    }

    /**
     * The namespace comes from the owning schema's target namespace. With no owner the namespace
     * part is null, and with no name the result is null.
     */
    public QName getQName() {
	if ( _ncName == null ) return null;
	if ( getOwner() == null ) return QName.create( null, _ncName );
	return QName.create( getOwner().getTargetNamespace(), _ncName );
    }

    /**
     * The index returned here is into primitiveTypeNames, not into _typeNames.
     */
    public abstract int getPrimitiveType();

    /**
     * Index order differs from _typeNames. Here 2 is "float" and 4 is "decimal", while in
     * _typeNames 2 is "decimal". The two tables are therefore not interchangeable.
     */
    private static String[]  primitiveTypeNames = {
            "string", // = 0;
            "boolean", // = 1;
            "float",  // = 2;
            "double", // = 3;
            "decimal", // = 4;
            "duration", // = 5;
            "dateTime", //= 6;
            "time", // = 7;
            "date", // = 8;
            "gYearMonth",// = 9;
            "gYear", //=10;
            "gMonthDay", //=11;
            "gDay",//=12;
            "gMonth", // = 13;
            "hexBinary", // = 14;
            "base64Binary", // = 15;
            "anyURI",
            "QName", // = 17;
            "NOTATION", // = 18;
     };

    public String getPrimitiveName() {
        int type = getPrimitiveType();
        // Returns null for -1 and for any index past the 19 names. Example: 4 yields "decimal" and
        // 19 yields null.
        if (type == -1 || type >= primitiveTypeNames.length)
            return null;
        return primitiveTypeNames[type];
    }

    public boolean isUnionType() {
        return false;
    }

    public boolean isListType() {
        return false;
    }

    public QName getPrimitiveQName() {
        String name = getPrimitiveName();
        QName qName = null;

        // The name is placed in the XML Schema namespace. Example: primitive 8 gives the QName
        // with local part "date".
        if (name != null)
            qName = QName.create("http://www.w3.org/2001/XMLSchema", name);

        return qName;
    }

    /**
     * Returns a one-element array, or null when there is no primitive name, unlike list or union
     * types, which may report several.
     */
    public QName[] getPrimitiveQNames() {
        QName qName = getPrimitiveQName();
        if  (qName == null)
            return null;

        QName[] qnArray = new QName[1];
        qnArray[0] = qName;

        return qnArray;
    }

    public static void main(String args[]) {
        SimpleType st = null;
        try{
             st = Datatype.create("integer");
        }catch(Exception ex) {} 
        
        SimpleType stclone = (SimpleType) st.deepClone();

        System.out.println(st);
        System.out.println("------");
        System.out.println(stclone);

    }


    public void setExpanded( boolean isExpanded ) {
       _isExpanded = isExpanded;
    }


    public boolean isExpanded() {
       return _isExpanded;
    }

    public NSName getTargetOwnerName() {
		return null;
	}

	public void setTargetOwnerName(NSName name) {

	}

	/**
	 * Graph edges put the base type first, then each constraint in getConstraints order. A type
	 * with no base and no facets has no edges.
	 */
	public XSNode[] edges() {
		List<XSNode> nodes = new ArrayList<XSNode>();
		Datatype baseType = getBase();
		if (baseType != null) {
			nodes.add(baseType);
		}

		Constraint[] constraints = getConstraints();
		for (int i = 0; i < constraints.length; i++) {
			nodes.add(constraints[i]);
		}

		XSNode[] edges = new XSNode[nodes.size()];
		nodes.toArray( edges );
		return edges;
	}

	 public boolean isTerminal() {
	    	return false;
	 }

	 public String toFormattedString() {
			return toFormattedString(0);
		}

		/**
		 * Indents the header by offset levels and each constraint one level deeper. When there are
		 * no constraints the result is an empty string.
		 */
		public String toFormattedString(int offset){
			String pad = "                                                                                      ".substring(0,
					WmTag.formatWidth*offset);
			StringBuilder sb = new StringBuilder();

			Constraint[] cons = getConstraints();
			if (cons != null && cons.length > 0) {
				sb.append(pad+"Constraints \n");
				for(Constraint c : cons){
					sb.append(c.toFormattedString(offset+1));
				}
			}
			return sb.toString();
		}

}
