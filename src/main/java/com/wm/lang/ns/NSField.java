/*
 * Models one field of a namespace record: its name, kind, dimension, occurrence bounds, XML
 * details, and a subtype whose meaning depends on the kind. Its state is written and read through
 * two parallel encodings, keyed by the KEY_ constants and stacked on the NSNode encoding: Values
 * through getValues and setValues, and IData through getAsData and setFromData. The create method
 * picks the concrete class from the stored type name. The setters for dimension, min, max,
 * optional and text keep those values consistent with each other. Path helpers hand off to
 * WmPathInfo, and the any-mode, namespace and subtype fields drive isAny, getQName and isPrimary.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.ContentTypeFactory;
import com.wm.lang.schema.TypeDef;
import com.wm.util.IntEnum;
import com.wm.util.JavaWrapperType;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * This class defines a field node within a namespace. Fields represent actual
 * IData keys and can be found below a record node. Fields themselves do not
 * have any application specific data and mainly exist to reflect the IData
 * structure. Fields do, however, contain information about how they relate to
 * their parent record. Fields can be scalars, arrays or tables. Fields can
 * also be marked optional, which means that they may or may not be present in
 * a corresponding IData structure.
 */
public class NSField
		extends NSNode
		implements ValuesCodable, IDataPortable {

	/**
	 * Field kinds stored in ftype; fieldEnum maps each one to the name used in serialized form,
	 * e.g. FIELD_RECORDREF is written as "recref".
	 */
	public static final int		FIELD_STRING			= 1;
	public static final int		FIELD_RECORD			= 2;
	public static final int		FIELD_OBJECT			= 3;
	public static final int		FIELD_RECORDREF			= 4;
	public static final int		FIELD_FIELDREF			= 5;
	public static final int		FIELD_SUBTYPE_UNKNOWN	= 0;
	/**
	 * Filled in by the static block below; create, setValues and setFromData read a field's kind
	 * through it, and getValues and getAsData write the kind through it.
	 */
	static final IntEnum		fieldEnum				= new IntEnum(
																FIELD_SUBTYPE_UNKNOWN);
	/**
	 * Record subtypes, held in _subType when the field is a record or record reference; they index
	 * primaryList and are named through recordTypeEnum.
	 */
	public static final int		RECORD_SUBTYPE_UNKOWN	= 0;
	public static final int		RECORD_SUBTYPE_IDATA	= 1;
	public static final int		RECORD_SUBTYPE_XMLDATA	= 2;
	public static final int		RECORD_SUBTYPE_ELEMENTX	= 3;
	public static final int		RECORD_SUBTYPE_MODEL	= 4;
	public static final int		RECORD_SUBTYPE_ATTRIBUTES	= 5;
	public static final int		RECORD_SUBTYPE_ANYELEMENT	= 6;
	public static final int		RECORD_SUBTYPE_ANYATTRIBUTE	= 6;
	/**
	 * Indexed by record subtype in isPrimary: subtypes 0 to 2 (unknown, IData, XmlData) count as
	 * primary, and the rest do not.
	 */
	private static final boolean[] primaryList	= new boolean[] {
		true,
		true,
		true,
		false,
		false,
		false,
		false,
		false 
	};
	/**
	 * Values of dim; any value above DIM_SCALAR counts as multi-valued, so its default max is
	 * OCCURS_UNBOUNDED.
	 */
	public static final int		DIM_SCALAR				= 0;
	public static final int		DIM_ARRAY				= 1;
	public static final int		DIM_TABLE				= 2;

	/**
	 * Bounds for min and max; OCCURS_UNBOUNDED as max means no upper limit, and setMin and setMax
	 * leave it out of their min/max comparisons.
	 */
	public static final int		OCCURS_EMPTY			= 0;
	public static final int		OCCURS_UNBOUNDED		= -1;

	/**
	 * Values of anyMode; isAny tests them, and anyModeName uses them as indexes into anyModeNames,
	 * so they must stay within 0 to 3.
	 */
	public static final byte	 ANYMODE_NONE					 = 0;
	public static final byte	 ANYMODE_ANY					 = 1;
	public static final byte	 ANYMODE_OTHER					 = 2;
	public static final byte	 ANYMODE_LIST					 = 3;

	public static final String[]  anyModeNames  					 = new String[] {
		"none",
		"any",
		"other",
		"list"
	};

	public static final byte TEXTMODE_NONE      = 0;
	public static final byte TEXTMODE_UNNAMED   = 1;
	public static final byte TEXTMODE_TRAILING  = 2;
	public static final byte TEXTMODE_LEADING   = 3;

	/**
	 * Each name sits at the index of its TEXTMODE_ value.
	 */
	public static final String[]  textModeNames = new String[] {
		"none",
		"unnamed",
		"trailing",
		"leading"
	};

	public static final String SEPARATOR_PATH = "/";
	/**
	 * Placed before each t=, d= and m/m= part in toString.
	 */
	public static final String SEPARATOR_TYPE = ";";
	/**
	 * Maps Java class names to the object subtypes kept in _subType for FIELD_OBJECT fields;
	 * subtypes are written and read by these names, so renaming an entry changes the serialized
	 * form.
	 */
	static final IntEnum		wrapperTypeEnum		= new IntEnum(0);
	static final IntEnum 		recordTypeEnum		= new IntEnum(0);

	static {
		fieldEnum.addInt("string", FIELD_STRING);
		fieldEnum.addInt("record", FIELD_RECORD);
		fieldEnum.addInt("object", FIELD_OBJECT);
		fieldEnum.addInt("recref", FIELD_RECORDREF);
		fieldEnum.addInt("fieldref", FIELD_FIELDREF);

		wrapperTypeEnum.addInt("UNKNOWN", 0);
		wrapperTypeEnum.addInt("java.lang.Byte", 2);
		wrapperTypeEnum.addInt("java.lang.Boolean", 1);
		wrapperTypeEnum.addInt("java.lang.Character", 3);
		wrapperTypeEnum.addInt("java.lang.Double", 4);
		wrapperTypeEnum.addInt("java.lang.Float", 5);
		wrapperTypeEnum.addInt("java.lang.Integer", 6);
		wrapperTypeEnum.addInt("java.lang.Long", 7);
		wrapperTypeEnum.addInt("java.lang.Short", 8);
		wrapperTypeEnum.addInt("java.util.Date", 9);
		wrapperTypeEnum.addInt("byte []", 10);
		wrapperTypeEnum.addInt("java.math.BigDecimal", 11);
		wrapperTypeEnum.addInt("java.math.BigInteger", 12);
		wrapperTypeEnum.addInt("com.wm.util.XOPObject", 13);

		// Each XML subtype has its own name so that reading gets back the number written; any
		// attribute shares 6 with any element and is written as "AnyElement".
		recordTypeEnum.addInt("UNKOWN", RECORD_SUBTYPE_UNKOWN);
		recordTypeEnum.addInt("IData", RECORD_SUBTYPE_IDATA);
		recordTypeEnum.addInt("XmlData", RECORD_SUBTYPE_XMLDATA);
		recordTypeEnum.addInt("ElementX", RECORD_SUBTYPE_ELEMENTX);
		recordTypeEnum.addInt("Model", RECORD_SUBTYPE_MODEL);
		recordTypeEnum.addInt("Attributes", RECORD_SUBTYPE_ATTRIBUTES);
		recordTypeEnum.addInt("AnyElement", RECORD_SUBTYPE_ANYELEMENT);
		recordTypeEnum.addInt("AnyAttribute", RECORD_SUBTYPE_ANYATTRIBUTE);
	}

	/**
	 * Subtype whose meaning depends on ftype: a wrapper type number for object fields, or a
	 * RECORD_SUBTYPE_ value for records. A value of 0 means none, and neither writer emits a name
	 * for it.
	 */
	private int	_subType;
	/**
	 * Owning record; set through setParent and followed upward by getRootRecord.
	 */
	NSRecord	parent;

	private String			fname;
	int					ftype;
	int					dim;
	/**
	 * Linked to min: setOptional(true) and setMin(0) both end with min 0 and opt true.
	 */
	boolean				opt;
	/**
	 * Allowed values; getStringOptions exposes them only when the array is a String[].
	 */
	Object[]			options;

	/**
	 * Occurrence bounds, where a max of OCCURS_UNBOUNDED (-1) means no limit. These and the XML
	 * flags below are serialized only while enhanced is true, but they are always read back, with
	 * defaults.
	 */
	int					min;
	int					max;
	boolean				enhanced;
	boolean				isAttribute;
	boolean				isText;
	boolean				isXmlContent;
	byte				anyMode;
	/**
	 * Namespace list consulted by isAny, which finds whole entries by searching for the namespace
	 * wrapped in single spaces, so each entry needs a space on both sides, e.g. " urn:a urn:b ".
	 */
	String				anyURIList;

	/**
	 * True in the full constructor, and also when the nillable key is absent on read.
	 */
	private boolean nillable;

	ContentType			contenttype;
	boolean 			isUIEditable;
	/**
	 * Element namespace; getXmlNamespace, both writers and the form-qualification logic treat an
	 * empty name like null.
	 */
	Name				xmlns;
	String				substitutionGroupName;

	/**
	 * Read back as true when its key is absent, but written only for array or table fields.
	 */
	boolean soapArrayEncodingUsed;
	boolean formQualified;
	boolean isGlobal;
	boolean isElementRef;

	// These are the keys for the IData representation
	public static final String	KEY_NSF_NAME			= "field_name";
	public static final String	KEY_NSF_TYPE			= "field_type";
	public static final String	KEY_NSF_DIM				= "field_dim";
	public static final String	KEY_NSF_OPT				= "field_opt";
	public static final String	KEY_NSF_OPTS			= "field_options";
	public static final String	KEY_CONTENT_TYPE		= "field_content_type";
	public static final String      KEY_NSF_ENCODINGSTYLE		        = "field_encodingStyle";
	public static final String      KEY_NSF_XMLNS				= "field_xmlns";
	public static final String KEY_NSF_WRAPPER_TYPE         	= "wrapper_type";
	public static final String KEY_NSF_NILLABLE                     ="nillable";
	public static final String KEY_NSF_SUBSTITUTION_GROUP_NAME      ="substitution_group_name";
	public static final String KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED  ="is_soap_array_encoding_used";
	public static final String KEY_NSF_FORM_QUALIFIED               ="form_qualified";
	public static final String KEY_NSF_IS_GLOBAL            ="is_global";



	// keys for the enhanced values
	public static final String	KEY_NSF_MIN				= "field_min";
	public static final String	KEY_NSF_MAX				= "field_max";

	public static final String	KEY_NSF_HINTS_FIXED		= "field_fixed";
	public static final String	KEY_NSF_HINTS_DEFAULT	= "field_default_value";
	public static final String	KEY_NSF_ENHANCED		= "field_enhanced";
	public static final String	KEY_NSF_IS_TEXT			= "field_is_text";
	public static final String	KEY_NSF_IS_XML			= "field_is_xml_content";
	public static final String	KEY_NSF_IS_ATTRIBUTE	= "field_is_attribute";
	public static final String	KEY_NSF_ANYMODE			= "any_mode";
	public static final String	KEY_NSF_TEXTMODE		= "text_mode";
	public static final String	KEY_NSF_ANYMODE_URILIST	= "any_mode_uris";

    /**
     * Optional; getAsData leaves its key out while it is null.
     */
    String encodingStyle;

	/**
	 * This method is used to create a sub-field below a record. It is usually
	 * invoked by the record class. This constructor creates a field with the
	 * given name, type and dimension.
	 *
	 * @param ns the containing namespace.
	 * @param fname the field name.
	 * @param ftype the field type.
	 * @param dim is the dimension, either of DIM_SCALAR, DIM_ARRAY or DIM_TABLE.
	 * @see NSRecord
	 */
	public NSField( Namespace ns, String fname, int ftype, int dim ) {
		// Delegates with a node type created from the name "unknown".
		this (ns, NSType.create("unknown"), fname, ftype, dim);
	}

	/**
	 * This method is used to create a sub-field of string type and scalar
	 * dimension.
	 * @see NSRecord
	 */
	public NSField( Namespace ns, String fname ) {
		// Same as the four-argument form, fixed to a scalar string field.
		this (ns, NSType.create("unknown"), fname, FIELD_STRING, DIM_SCALAR);
	}

	public NSField( Namespace ns, NSType ntype, String fname, int ftype, int dim ) {
		super(ns, null, null, ntype);

		this.fname = fname;
		this.ftype = ftype;
		this.dim   = dim;
		// Defaults follow the dimension: DIM_ARRAY gives max -1 (unbounded) and DIM_SCALAR gives
		// max 1. Because opt is false at this point, min is always 1.
		this.max   = (dim > 0)? -1 : 1;
		this.opt   = false;
		this.min   = opt? 0 : 1;

		this.isUIEditable = true;
		this.nillable = true;
	}

	/**
	 * Unlike the full constructor, this assigns no defaults such as isUIEditable or nillable.
	 */
	protected NSField( Namespace ns, IData values ) {
		super(ns, values);
	}

	protected NSField( Namespace ns, Values values ) {
		super(ns, values);
	}

	/**
	 * Generic factory method to create
	 * an NSField, NSRecord or NSRecordRef from the information given in the
	 * IData argument.
	 */
	public static NSField create( Namespace ns, IData val ) {
		// A null input gives null rather than an exception.
		if (val == null)
			return null;

		IDataCursor	ic		= val.getCursor();
		// The type name picks the class; a missing or unrecognized name becomes -1, which, like
		// FIELD_FIELDREF, matches no case and falls through to null.
		int 		ftype	= fieldEnum.getInt(
							  		IDataUtil.getString(ic, KEY_NSF_TYPE), -1);
		// The cursor is released before any constructor reads val.
		ic.destroy();
		switch (ftype) {
			case FIELD_STRING:
			case FIELD_OBJECT:
							return new NSField( ns, val );
			case FIELD_RECORD:
							// Records and record references go to the NSRecord and NSRecordRef
							// factories instead of this class.
							return NSRecord.createRecord(ns, val);
			case FIELD_RECORDREF:
							return NSRecordRef.createRecordRef(ns, val);
		}
		return null;
	}

	public static NSField create( Namespace ns, Values val ) {
		// The Values is cast to IData, so both overloads follow one path.
		return create( ns, (IData) val );
	}


	/**
	 * Marshals the NSField values into a Values object.
	 */
	public Values getValues() {
		// Pairs for the keys that are always present; some entries may hold null, e.g. opt is
		// "true" or null. The wrapper-type name comes from the table matching ftype: object
		// subtype 6 becomes "java.lang.Integer", record subtype 2 becomes "XmlData", and subtype 0
		// gives null.
		Object[][] o =
			new Object[][] {
				{ KEY_NSF_NAME, getName() },
				{ KEY_NSF_TYPE, fieldEnum.getString(getType(),"unknown") },
				{ KEY_NSF_DIM, Integer.toString(getDimensions()) },
				{ KEY_NSF_OPT, opt? "true" : null },
				{ KEY_NSF_OPTS, options },
				{ KEY_CONTENT_TYPE, contenttype!=null? contenttype.getValues() : null },
		        { KEY_NSF_ENCODINGSTYLE, encodingStyle },
                { KEY_NSF_WRAPPER_TYPE,_subType!=0? (ftype==FIELD_OBJECT?wrapperTypeEnum:recordTypeEnum).getString(_subType,"UNKNOWN") : null },
		        { KEY_NSF_NILLABLE,nillable==true?"true":"false" },
		        { KEY_NSF_XMLNS, xmlns != null && xmlns.toString().length() > 0 ? xmlns.toString() : null },
		        { KEY_NSF_SUBSTITUTION_GROUP_NAME,substitutionGroupName },
				{ KEY_NSF_FORM_QUALIFIED,formQualified?"true":"false" },
				{ KEY_NSF_IS_GLOBAL, isGlobal ? "true" : "false" }
			};

		// The SOAP pair is added only for array and table fields, as in getAsData.
		Object[][] o1 = null;
		if(dim != DIM_SCALAR)
		{
		  o1 = new Object[][] {
			{ KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED, soapArrayEncodingUsed ? "true" : "false"}
		  };
		}

		if(o1!=null)
		{
		  // Grows the pair array by one slot and appends the single SOAP pair.
		  Object[][] tempA = new Object[o.length + 1][2];
		  System.arraycopy(o, 0, tempA, 0, o.length);
		  System.arraycopy(o1, 0, tempA, o.length, o1.length);
		  o = tempA;
		}

		// Enhanced fields add their bounds, XML flags and any-mode data; min and max go out as
		// decimal strings, e.g. "-1" for unbounded.
		if (enhanced)
		{
		  Object[][] o2 = new Object[][] {
				{ KEY_NSF_MIN, Integer.toString(min) },
				{ KEY_NSF_MAX, Integer.toString(max) },
				{ KEY_NSF_ENHANCED, enhanced ? "true" : "false" },
				{ KEY_NSF_IS_ATTRIBUTE, isAttribute ? "true" : "false" },
				{ KEY_NSF_IS_TEXT, isText ? "true" : "false" },
				{ KEY_NSF_IS_XML, isXmlContent ? "true" : "false" },
				{ KEY_NSF_ANYMODE , Integer.toString(anyMode) },
				{ KEY_NSF_ANYMODE_URILIST, anyURIList != null ? anyURIList : "" }
		  };
		  Object[][] tempA = new Object[o.length + o2.length][2];
		  System.arraycopy(o, 0, tempA, 0, o.length);
		  System.arraycopy(o2, 0, tempA, o.length, o2.length);
		  o = tempA;
		}

		// The field pairs are laid over the NSNode values through copyFrom, so the returned object
		// carries both sets of keys.
		return super.getValues().copyFrom(new Values(o));
	}

	/**
	 * Fixed and default value are not fields but entries in the node's hints; with no hints this
	 * gives false.
	 */
	public boolean isFixedField()
	{
	  Values theHints = getHints();
	  if ( theHints != null )
		return theHints.getBoolean( KEY_NSF_HINTS_FIXED );
	  else
	  {
		return false;
	  }
	}

	public void setFixedField ( boolean isFixed )
	{
	  // Hints are created on first write and attached with setHints before the put, so the entry
	  // ends up in the node's hints.
	  Values theHints = getHints();
	  if ( theHints == null )
	  {
		theHints = new Values();
		setHints( theHints );
	  }

	  theHints.put( KEY_NSF_HINTS_FIXED, Boolean.valueOf( isFixed ) );
	}

	public Object getDefaultValue()
	{
	  // Gives null when there are no hints or no default entry.
	  Values theHints = getHints();
	  if ( theHints != null )
		return theHints.get( KEY_NSF_HINTS_DEFAULT );
	  else
	  {
		return null;
	  }
	}

	public void setDefaultValue ( Object defaultValue )
	{
	  Values theHints = getHints();
	  if ( theHints == null )
	  {
		theHints = new Values();
		setHints( theHints );
	  }

	  theHints.put( KEY_NSF_HINTS_DEFAULT, defaultValue );
	}


	/**
	 * Sets the values of the NSField with the attributes provided by the Values
	 * argument.
	 */
	public void setValues(Values val) {
	  // NSNode state is read first; the field keys below are read from the same Values.
	  super.setValues( val );
	  // The reads run in order inside one try; an exception is swallowed and ends the read, so
	  // later fields keep whatever they held before.
	  try
	  {
		fname = val.getString(KEY_NSF_NAME);
		// A missing or unknown type name falls back to FIELD_STRING here, whereas create returns
		// null for it.
		ftype = fieldEnum.getInt(val.getString(KEY_NSF_TYPE), FIELD_STRING);
		dim = val.getInt(KEY_NSF_DIM, DIM_SCALAR);
		enhanced = val.getBoolean(KEY_NSF_ENHANCED);
		isText = val.getBoolean(KEY_NSF_IS_TEXT);
		isXmlContent = val.getBoolean(KEY_NSF_IS_XML);
		isAttribute = val.getBoolean(KEY_NSF_IS_ATTRIBUTE);

		String req = val.getString(KEY_NSF_OPT);
		// Only a case-insensitive "true" marks the field optional; an absent key or any other text
		// leaves it required.
		opt = req != null && req.equalsIgnoreCase("true");

		// The bound defaults depend on opt and dim, so those must be read first; e.g. an optional
		// array with no bound keys gets min 0 and max -1.
		min = val.getInt(KEY_NSF_MIN, opt ? 0 : 1);
		max = val.getInt(KEY_NSF_MAX, dim > 0 ? -1 : 1);

		// anyMode is narrowed to a byte, and an absent key means ANYMODE_NONE; a missing URI list
		// becomes "" so that isAny can call contains on it.
		anyMode = (byte) val.getInt(KEY_NSF_ANYMODE, 0);
		anyURIList = val.getString(KEY_NSF_ANYMODE_URILIST);
		if( anyURIList == null )
		  anyURIList = "";

		// Options are taken as stored; the cast requires the stored object to be an Object array.
		options = (Object[]) val.get(KEY_NSF_OPTS);
		Object values = val.get(KEY_CONTENT_TYPE);
		// The content type is rebuilt only from a nested Values; anything else clears it.
		if (values instanceof Values)
			contenttype = ContentTypeFactory.create(getNamespace(), (Values) values);
		else
			contenttype = null;

                encodingStyle = val.getString(KEY_NSF_ENCODINGSTYLE);
		String tmpNS = val.getString(KEY_NSF_XMLNS);
		// An absent or empty namespace leaves xmlns at its earlier value rather than clearing it.
		if(tmpNS != null && tmpNS.length() > 0)
		{
		  xmlns = Name.create(tmpNS);
		}
                // The wrapper-type name is resolved against the table for the ftype read above, so
                // that order matters; a name the table lacks gives subtype 0.
                String strWrapperType = val.getString(KEY_NSF_WRAPPER_TYPE);
                if (strWrapperType == null) 
                        _subType = 0;
                else {
                        if (ftype == FIELD_OBJECT)
                                _subType = wrapperTypeEnum.getInt(strWrapperType,0);
                        else
                                _subType = recordTypeEnum.getInt(strWrapperType,0);
                }

                String strNillable = val.getString(KEY_NSF_NILLABLE);
                // A missing key means nillable.
                if (strNillable == null) nillable = true;
                else nillable = strNillable.equalsIgnoreCase("true");
                String substitutionGroupNameString = val.getString(KEY_NSF_SUBSTITUTION_GROUP_NAME);
                // An empty substitution group name is stored as null.
                if (substitutionGroupNameString != null &&
                    substitutionGroupNameString.length() > 0)
                {
                  substitutionGroupName = substitutionGroupNameString;
                }
                else substitutionGroupName = null;
				String strSoapArray = val.getString(KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED);
				// A missing key means SOAP array encoding is used.
				if(strSoapArray == null)soapArrayEncodingUsed = true;
				else soapArrayEncodingUsed = strSoapArray.equalsIgnoreCase("true");
				
				String strFormQualified = val.getString(KEY_NSF_FORM_QUALIFIED);
				// Form qualification is honoured only when xmlns is non-empty after the step
				// above, so this must come after the xmlns read.
				if(strFormQualified == null || xmlns == null || xmlns.toString().length() <= 0)
				{
					formQualified = false;
				}
				else formQualified = strFormQualified.equalsIgnoreCase("true");

				String strIsGlobal = val.getString(KEY_NSF_IS_GLOBAL);
				// A missing key means not global.
				if(strIsGlobal == null)isGlobal = false;
				else isGlobal = strIsGlobal.equalsIgnoreCase("true");
	  } catch(Exception e)
	  {
	  }
	}

	public IData getAsData() {
		// Starts from the NSNode data and inserts this field's keys through one cursor, which is
		// destroyed before returning.
		IData  val = super.getAsData();
		IDataCursor ic = val.getCursor();
		ic.insertAfter(KEY_NSF_NAME, getName());
		ic.insertAfter(KEY_NSF_TYPE, fieldEnum.getString(getType(), "unknown"));
		ic.insertAfter(KEY_NSF_DIM, Integer.toString(getDimensions()));
		// Enhanced-only keys; here the boolean flags are written as "true" or null, whereas
		// getValues writes "false".
		if (enhanced) {
			ic.insertAfter(KEY_NSF_MIN, Integer.toString(min));
			ic.insertAfter(KEY_NSF_MAX, Integer.toString(max));
			ic.insertAfter(KEY_NSF_ENHANCED, enhanced ? "true" : null);
			ic.insertAfter(KEY_NSF_IS_ATTRIBUTE, isAttribute ? "true" : null);
			ic.insertAfter(KEY_NSF_IS_TEXT, isText ? "true" : null );
			ic.insertAfter(KEY_NSF_IS_XML, isXmlContent ? "true" : null );
			ic.insertAfter(KEY_NSF_ANYMODE, Byte.toString(anyMode));
			ic.insertAfter(KEY_NSF_ANYMODE_URILIST, anyURIList != null ? anyURIList : "");
		}
		// Written as "true" or null, matching the reader, which treats anything but "true" as
		// required.
		ic.insertAfter(KEY_NSF_OPT, opt? "true" : null );
		if (options != null)
			ic.insertAfter(KEY_NSF_OPTS, options);
		if (contenttype != null)
			ic.insertAfter(KEY_CONTENT_TYPE, contenttype.getAsData());
		if (encodingStyle != null)
			ic.insertAfter(KEY_NSF_ENCODINGSTYLE, encodingStyle);
		// Same subtype naming as getValues: the table is chosen by ftype, and subtype 0 writes
		// null.
		ic.insertAfter(KEY_NSF_WRAPPER_TYPE,_subType!=0? (ftype==FIELD_OBJECT?wrapperTypeEnum:recordTypeEnum).getString(_subType,"UNKNOWN") : null);
		ic.insertAfter(KEY_NSF_NILLABLE,nillable==true?"true":"false");		
		ic.insertAfter(KEY_NSF_XMLNS,
                        xmlns != null && xmlns.toString().length() > 0
                        ? xmlns.toString() : null );
		if (substitutionGroupName != null)
		{
		  ic.insertAfter(KEY_NSF_SUBSTITUTION_GROUP_NAME,substitutionGroupName);
		}
		// The SOAP flag is written only for array and table fields.
		if(dim != DIM_SCALAR)
		{
			ic.insertAfter(KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED, soapArrayEncodingUsed ? "true" : "false");
		}
		
		// Written as "true" only when a non-empty xmlns is also present, so a qualified field
		// without a namespace is stored as unqualified.
		ic.insertAfter(KEY_NSF_FORM_QUALIFIED,formQualified && xmlns != null && xmlns.toString().length() > 0 ? "true" : "false");
		ic.insertAfter(KEY_NSF_IS_GLOBAL,isGlobal ? "true" : "false");
		ic.destroy();
		return val;
	}

	public void setFromData(IData val) {
	  // Mirrors setValues for IData, reading through one cursor that is destroyed after the try
	  // even if a read throws.
	  super.setFromData( val );
	  IDataCursor ic = val.getCursor();
	  try
	  {
		fname = IDataUtil.getString(ic, KEY_NSF_NAME);
		// A missing or unknown type name falls back to FIELD_STRING.
		ftype = fieldEnum.getInt(IDataUtil.getString(ic, KEY_NSF_TYPE), FIELD_STRING);
		dim = IDataUtil.getInt(ic, KEY_NSF_DIM, DIM_SCALAR);
		// Each flag defaults to false when its key is absent.
		enhanced = IDataUtil.getBoolean(ic, KEY_NSF_ENHANCED, false);
		isText = IDataUtil.getBoolean(ic, KEY_NSF_IS_TEXT, false);
		isXmlContent = IDataUtil.getBoolean(ic, KEY_NSF_IS_XML, false);
		isAttribute = IDataUtil.getBoolean(ic, KEY_NSF_IS_ATTRIBUTE, false);
		anyMode = (byte) IDataUtil.getInt(ic, KEY_NSF_ANYMODE, 0);

		String req = IDataUtil.getString(ic, KEY_NSF_OPT);
		opt = req != null && req.equalsIgnoreCase("true");

		options = (Object[]) IDataUtil.get(ic, KEY_NSF_OPTS);
		// The defaults come from opt and dim, read just above; e.g. a required scalar with no
		// bound keys gets min 1 and max 1.
		min = IDataUtil.getInt(ic, KEY_NSF_MIN, opt ? 0 : 1);
		max = IDataUtil.getInt(ic, KEY_NSF_MAX, dim > 0 ? -1 : 1);
		anyURIList = IDataUtil.getString(ic, KEY_NSF_ANYMODE_URILIST);
		if( anyURIList == null )
		  anyURIList = "";

		Object values = IDataUtil.get(ic, KEY_CONTENT_TYPE);
		// The content type is rebuilt only from nested IData; anything else clears it.
		if (values instanceof IData)
			contenttype = ContentTypeFactory.create(getNamespace(), (IData)values);
		else
			contenttype = null;
		encodingStyle = IDataUtil.getString(ic, KEY_NSF_ENCODINGSTYLE);
		String tmpNS = IDataUtil.getString(ic, KEY_NSF_XMLNS);
		// An absent or empty namespace leaves xmlns unchanged.
		if(tmpNS != null && tmpNS.length() > 0)
		{
		  xmlns = Name.create(tmpNS);
		}
                String strWrapperType = IDataUtil.getString(ic,KEY_NSF_WRAPPER_TYPE);
                if (strWrapperType == null)
                        _subType = 0;
                else {
                        // Resolved against the table for the ftype read above; a name the table
                        // lacks gives 0.
                        if (ftype == FIELD_OBJECT)
                                _subType = wrapperTypeEnum.getInt(strWrapperType,0);
                        else
                                _subType = recordTypeEnum.getInt(strWrapperType,0);
                }

                String strNillable = IDataUtil.getString(ic, KEY_NSF_NILLABLE);
                if (strNillable == null) nillable = true;
                else nillable = strNillable.equalsIgnoreCase("true");

                String substitutionGroupNameString = IDataUtil.getString(ic, KEY_NSF_SUBSTITUTION_GROUP_NAME);
                if (substitutionGroupNameString != null &&
                    substitutionGroupNameString.length() > 0)
                {
                  substitutionGroupName = substitutionGroupNameString;
                }
                else substitutionGroupName = null;
				String strSoapArray = IDataUtil.getString(ic, KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED);
				if(strSoapArray == null)soapArrayEncodingUsed = true;
				else soapArrayEncodingUsed = strSoapArray.equalsIgnoreCase("true");
				
				String strFormQualified = IDataUtil.getString(ic, KEY_NSF_FORM_QUALIFIED);
				// Here the flag is taken as stored, with no check on xmlns.
				if(strFormQualified == null)formQualified = false;
				else formQualified = strFormQualified.equalsIgnoreCase("true");
				
				String strIsGlobal = IDataUtil.getString(ic, KEY_NSF_IS_GLOBAL);
				if(strIsGlobal == null)isGlobal = false;
				else isGlobal = strIsGlobal.equalsIgnoreCase("true");
	  } catch(Exception e){
	  }

	  ic.destroy();
	}

	public String getName() {
		return fname;
	}
	public int getType() {
		return ftype;
	}
	public int getDimensions() {
		return dim;
	}
	public boolean isOptional() {
		return opt;
	}
	public int getMin() {
		return min;
	}
	public int getMax() {
		return max;
	}
	public boolean isAttribute() {
		return isAttribute;
	}
	public boolean isText() {
		return isText;
	}
	public boolean isXml() {
		return isXmlContent;
	}
	public byte anyMode() {
		return anyMode;
	}
	public String getAnyURIList() {
		return anyURIList;
	}
	public String anyModeName() {
		// Indexes anyModeNames directly, so anyMode must be within 0 to 3.
		return anyModeNames[anyMode];
	}
	public boolean isEnhanced() {
		return enhanced;
	}
	public NSRecord getParentRecord() {
		return parent;
	}
	/**
	 * Walks parent links to the top node and returns it only if it is a record, else null; e.g. a
	 * plain field with no parent gives null.
	 */
	public NSRecord getRootRecord() {
		NSField root = this;
		while ( root.getParentRecord() != null )
		  root = root.getParentRecord();

		return (root instanceof NSRecord)? (NSRecord)root : null;
	}
	public String[] getStringOptions() {
		// Gives null when options hold an array that is not a String[].
		return (options instanceof String[])? (String[])options : null;
	}
	public ContentType getContentType() {
		return contenttype;
	}
	public Name getXmlNamespace() {
		// An empty namespace name reads as null.
		return xmlns != null && xmlns.toString().length() != 0 ? xmlns : null;
	}
	public String getSubstitutionGroupName() {
		return substitutionGroupName;
	}
	public void setXmlNamespace(Name name) {
		xmlns = name;
	}
	public void setName(String fname) {
		this.fname = fname;
	}
	public void setType(int ftype) {
		this.ftype = ftype;
	}
	/**
	 * Keeps max in step with the new dimension: a scalar with max 5 or -1 gets max 1, and an array
	 * with max 0 or 1 gets -1. Tables are left alone.
	 */
	public void setDimensions(int dim) {
		this.dim = dim;
		// this makes sure we're consistent
		if (dim == DIM_SCALAR && (max > 1 || max == OCCURS_UNBOUNDED)) max = 1;
		if (dim == DIM_ARRAY && (max == OCCURS_EMPTY || max == 1)) max = OCCURS_UNBOUNDED;
	}
	public void setOptional(boolean opt) {
		this.opt = opt;
		// Setting opt to false leaves min unchanged.
		if (opt) min = 0;
	}
	/**
	 * Example: with max 2 and a scalar dimension, setMin(3) sets opt false, raises max to 3, then
	 * switches dim to DIM_ARRAY. An unbounded max is never raised.
	 */
	public void setMin(int i) {
		min = i;
		opt = min == OCCURS_EMPTY;
		if (max >= OCCURS_EMPTY && min > max)
			max = min;
		if (max > 1 && dim == DIM_SCALAR) dim = DIM_ARRAY;
	}
	public void setMax(int i) {
		// Example with min 1: setMax(0) lowers min to 0 and makes the field scalar, and setMax(5)
		// keeps min and turns a scalar into an array. setMax(-1) leaves min alone.
		max = i;
		if (max != OCCURS_UNBOUNDED && max < min)
			min = max;
		if (max == OCCURS_UNBOUNDED || max > 1) {
			if (dim == DIM_SCALAR)
				dim = DIM_ARRAY;
		} else if (max == 1 || max == OCCURS_EMPTY) {
			if (dim != DIM_SCALAR)
				dim = DIM_SCALAR;
		}
	}
	public void setAttribute(boolean b) {
		isAttribute = b;
	}
	public void setText(boolean b) {
		isText = b;
		// Text content is always optional, so setting the text flag also sets min to 0; clearing
		// it leaves opt unchanged.
		if (b) setOptional(true);
	}
	public void setXml(boolean b) {
		isXmlContent = b;
	}
	public void setAnyMode(byte m) {
		anyMode = m;
	}
	public void setAnyMode(byte m, String URIs) {
		// Sets both inputs of the isAny test together.
		anyMode = m;
		anyURIList = URIs;
	}
	public void setAnyURIList(String s) {
		anyURIList = s;
	}
	public void setEnhanced(boolean b) {
		enhanced = b;
	}
	public void setStringOptions(String[] opt) {
		options = opt;
	}
	public void setParent(NSRecord parent) {
		this.parent = parent;
	}
	public void setContentType(ContentType contenttype) {
		this.contenttype = contenttype;
	}
	public void setSubstitutionGroupName(String name) {
		substitutionGroupName = name;
	}

	/**
	 * Returns a String representation of the NSField mainly for debugging
	 * purposes.
	 */
	public String toString() {
		String str;
		// An unnamed field prints "<unnamed>" in place of "n=" and the name.
		if (fname == null)
			str = Strings.cat("<unnamed>", SEPARATOR_TYPE + "t=",
							  Integer.toString(ftype), SEPARATOR_TYPE + "d=",
							  Integer.toString(dim), SEPARATOR_TYPE + "m/m="+min+"/"+max);
		else
			str = Strings.cat("n=", fname, SEPARATOR_TYPE + "t=",
				Integer.toString(ftype), SEPARATOR_TYPE + "d=",
				Integer.toString(dim), SEPARATOR_TYPE + "m/m="+min+"/"+max);
		return str;
	}

	/**
	 * This constructs a short String representation of the NSField in
	 * signature format.
	 */
	public String getSigString(boolean in, int depth) {
		// An unnamed field has no signature line and gives null.
		if (getName() == null) {
			return null;
		} else {
			StringBuffer sb = new StringBuffer(30);

	    		// Example: an input string field "a" at depth 2, with dimension 1, optional, and
	    		// options x and y, gives [i] -- field:1:optional a {"x","y"}.
	    		sb.append(in ? "[i] " : "[o] ");
			if (depth > 0) {
				for (int i=0;i<depth;i++)
					sb.append('-');
				sb.append(' ');
			}

			// FIELD_FIELDREF and unknown kinds get no prefix, so the dimension follows the dashes
			// directly.
			switch(getType()) {
				case FIELD_STRING:
					sb.append("field:");
					break;
				case FIELD_RECORD:
					sb.append("record:");
					break;
				case FIELD_OBJECT:
					sb.append("object:");
					break;
				case FIELD_RECORDREF:
					sb.append("recref:");
					break;
				default:
					break;
			}
			sb.append(Integer.toString(getDimensions()));
			sb.append(':');
			sb.append(isOptional() ? "optional " : "required ");
			sb.append(getName());
			// Record references are cast to NSRecordRef so that the target name can be appended
			// after a space.
			if(getType() == FIELD_RECORDREF)
			   sb.append( " " +  ((NSRecordRef)this).getTargetName() ); 

			String s[] = getStringOptions();
			if (s != null && s.length > 0) {
				sb.append(" {");
				for (int i=0;i<s.length;i++) {
					if (i>0)
						sb.append(',');
					sb.append('"');
					sb.append(s[i]);
					sb.append('"');
				}
				sb.append('}');
			}
			return sb.toString();
		}
	}

	/**
	 * This method returns an absolute path to this NSField.
	 */
	public String getPath() {
		return WmPathInfo.createPath(this);
	}

	/**
	 * This is a convenience method to create a valid fully qualified path to
	 * a node.
	 */
	public static String getPath(String name, int type, int dim) {
		return WmPathInfo.getPath(name, type, dim);
	}

	/**
	 * This is a convenience method to create a valid fully qualified path when
	 * the drill-down path is already split into individual (name, type) arrays.
	 */
	public static String getPath(String[] paths, int types[], int dims[]) {
		return WmPathInfo.getPath(paths, types, dims);
	}

	/**
	 * This is a convenience method to create a valid fully qualified path to
	 * a node when an additional NSName is also valid. An example is the
	 * NSRecordRef node.
	 */
	public static String getPath( String name, int type, int dim, NSName referenceName ) {
		return WmPathInfo.getPath( name, type, dim, referenceName );
	}

	public static Object[] parsePath( String path ) {
		WmPathItem[] pathInfo = WmPathInfo.parsePath( path );
		// A path that WmPathInfo cannot parse gives null.
		if ( pathInfo == null )
			return null;

		// Splits the parsed items into four parallel arrays, with one entry per path step.
		String names[] = new String[pathInfo.length];
		int types[] = new int[pathInfo.length];
		int dims[] = new int[pathInfo.length];
		String nsNames[] = new String[pathInfo.length];
		WmPathItem item;
		for (int i=0, iSize = pathInfo.length; i < iSize; i++ ) {
			item = pathInfo[i];
			names[i] = item.getName();
			types[i] = item.getType();
			dims[i] = item.getDimension();
			nsNames[i] = item.getNSName();
		}
		// The slot order is fixed: names, types, dimensions, namespace names; callers cast each
		// slot back to its array type.
		Object[] result = new Object[4];
		result[0] = names;
		result[1] = types;
		result[2] = dims;
		result[3] = nsNames;
		return result;
	}

	public final static boolean isRecordType( int type ) {
		return ((type == FIELD_RECORD) || (type == FIELD_RECORDREF));
	}

	public static String encodePathName( String name ) {
		return WmPathInfo.encodePathName(name);
	}
	/**
	 * Validates the value against the content type, if one is set.
	 */
	public void validateContent( String value, Object workspace ) {
		// With no content type every value passes; otherwise validation is left to the content
		// type.
		if ( contenttype != null )
			contenttype.validate( value, workspace );
	}

	public String getMPath() {
		return WmPathInfo.createPath(this, -1);
	}

	public boolean isUIEditable() {
		return isUIEditable;
	}
	public void setUIEditable(boolean b) {
		isUIEditable = b;
	}

	public Object clone()
	{
	  // The inherited copy comes from super.clone; the UI flag and parent are then set explicitly,
	  // so the clone points to the same parent record.
	  NSField clone = (NSField)super.clone();
	  clone.setUIEditable( isUIEditable() );
	  clone.setParent( parent );

	  if(contenttype != null)
	  {
	    // The content type is built through the factory from the original's data and then filled
	    // from that data again, instead of copying the reference.
	    ContentType contentTypeClone = ContentTypeFactory.create(getNamespace(), contenttype.getAsData());
		contentTypeClone.setFromData(contenttype.getAsData());
		clone.contenttype = contentTypeClone;
	  }

	  // setSubType keeps the subtype for every field type, so a record clone keeps its subtype.
	  clone.setSubType(_subType);
	  return clone;
	}

	public Object fastClone()
	{
	  // Skips the content-type rebuild. The subtype is set through setJavaWrapperType, which keeps
	  // it only for object fields, so a record clone ends with subtype 0.
	  NSField clone = (NSField)super.clone();
	  clone.setUIEditable( isUIEditable() );
	  clone.setParent( parent );
	  clone.setJavaWrapperType(_subType);
	  return clone;
	}

	public void setEncodingStyle(String encodingStyle) {
	  this.encodingStyle = encodingStyle;
	}

	public String getEncodingStyle() {
	  return encodingStyle;
	}

	public void setSchemaTypeName(QName schemaTypeName) {
	  // no-op
	}

	public QName getSchemaTypeName() {
	  // The cast requires any content type that is set to be a TypeDef; a QName is returned only
	  // for a proxy type definition.
	  TypeDef typeDefinition = (TypeDef) contenttype;
	  if ( typeDefinition != null && typeDefinition.isProxy() ) {
		return typeDefinition.getQName();
	  } else {
		return null;
	  }
	}

  	/**
   	 * This returns a list of the java wrapper type currently supported.
  	 * @return a list of java wrapper type currently supported
  	 */
 	public String[] getJavaWrapperTypes() {
    	  return JavaWrapperType.getNames();
  	}

  	/**
  	 * This returns the java wrapper type as a string.
  	 * @return a the java wrapper type as a string
  	 */
         public String getJavaWrapperTypeString() {
           String[] javaWrapperTypes = JavaWrapperType.getNames();
           // Indexes the JavaWrapperType name array by _subType, so that array's order must match
           // the wrapper numbers.
           return javaWrapperTypes[_subType];
         }

  	/**
  	 * This returns the Java Wrapper Type corresponding
  	 * to the type of this instance.
  	 * @return JavaWrapperType corresponding to the type of this instance
  	 */
  	public int getJavaWrapperType() {
    	  return _subType;
  	}

        /**
	 * This returns the Record Type as a string.
	 * @return a record Type as a string.
	 */
        public String getRecordTypeString() {
          // An unknown subtype gives "undefined".
          return recordTypeEnum.getString(_subType,"undefined");      
        }

	/**
     	 * This returns the Record Type
     	 */
        public int getRecordType() {
          return _subType;
        }    

        /**
         * Returns wrapper or record subtype as integer
         * Note that you have to know what kind of field type you have to understand
         * the integer value
         * @return either wrapper field type or record subtype as integer
         */
        public int getSubType() {
          return _subType;
        }

	/**
	 * Sets the nillable flag.
	 * @param isNillable true makes the field nillable
	 */
	public void setNillable(boolean isNillable)
	{
	  nillable = isNillable;
	}

	/**
	 * Returns true if a field has the nillable flag set.
	 * @return true if a field has the nillable flag set
	 */
	public boolean isNillable()
	{
	  return nillable;
	}

  	/**
  	 * This sets the java wrapper type corresponding
  	 * to the type of this instance.
  	 */
  	public void setJavaWrapperType(int wrapperType) {
            // Non-object fields get 0; e.g. a record field calling this with 6 ends with subtype
            // 0.
            _subType = (ftype == FIELD_OBJECT)?wrapperType:0;
  	}

	/**
	 * Sets the record type for records only.
	 */
	public void setRecordType(int recordType) {
	  // The subtype is kept only for record and record-reference fields; any other field gets 0.
	  _subType = ((ftype == FIELD_RECORD) || (ftype == FIELD_RECORDREF))?recordType:0;
	}

        /**
         * Sets the subtype. Subtype can be wrapper object type or record subtype
         * depending on field type
         */
        public void setSubType(int subType) {
          // Stores the number whatever ftype is, so callers must pass a value valid for the
          // field's kind.
          _subType = subType;
        }

	/**
	 * Sets flag for SOAP array encoding
	 */
	public void setSoapArrayEncodingUsed(boolean isSoapArrayEncodingUsed)
	{
	  soapArrayEncodingUsed = isSoapArrayEncodingUsed;
	}
	/**
	 * Returns the SOAP array encoding flag.
	 * @return the SOAP array encoding flag.
	 */
	public boolean isSoapArrayEncodingUsed()
	{
	  return soapArrayEncodingUsed;
	}

	/*
	 *  Sets whether this field is locally namespace qualified.
	 */
	public void setFormQualified(boolean formQualified)
	{
	  this.formQualified = formQualified;
	}

	/*
	 *  Returns true if this is locally namespace qualified
	 */
	public boolean isFormQualified()
	{
	  return this.formQualified;
	}
	
	
	public void setGlobal(boolean isGlobal)
	{
	  this.isGlobal = isGlobal;
	}

    public boolean isGlobal()
	{
	  return isGlobal;
	}
	
    public QName getQName() {
		QName retval = null;
		Name xmlNamespace = getXmlNamespace();
		String fName = getName();
		// Gives -1 for a null name or one without a colon; a leading colon gives 0.
		int index = fName == null ? -1 : fName.indexOf(':');
		
		// Example: with namespace "urn:x", the name "tns:order" gives QName("urn:x", "order").
		// Without a namespace, or without a prefix before the colon, the whole name is used with a
		// null namespace.
		if (xmlNamespace != null && index>0) {
			String n = fName.substring(index+1);
			retval = QName.create( xmlNamespace.toString(), n);
		} else {
			retval = QName.create(null,fName);
		}
		return retval;
    }
    
    public boolean isAny(String namespace) {
    	// Mode NONE is checked before anything else, so such a field never matches.
    	if ( anyMode == ANYMODE_NONE )
    		return false;
    	// A null namespace is matched as the token $$unqualified, so the URI list can name it.
    	if ( namespace == null )
    		namespace = "$$unqualified";
    	if ( anyMode == ANYMODE_ANY )
    		return true;
    	if ( anyMode == ANYMODE_OTHER )
    		return !anyURIList.contains(" " + namespace + " ");
    	if ( anyMode == ANYMODE_LIST )
    		return anyURIList.contains(" " + namespace + " ");
    	
    	// Any other mode value counts as a match.
    	return true;
    }
    
    public boolean isPrimary() {
    	// Only FIELD_RECORD fields qualify. _subType indexes primaryList, so it must be below 8;
    	// e.g. an XmlData record (2) is primary, but an ElementX record (3) is not.
    	return ((ftype==FIELD_RECORD) && primaryList[_subType]);
    }    
}
