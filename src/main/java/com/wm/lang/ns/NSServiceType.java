package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

public class
NSServiceType extends NSType
{
		static final boolean debug = false;
		String subtype;

		public static final String SVC_JAVA = "java";
		public static final String SVC_FLOW = "flow";
		public static final String SVC_SPEC = "spec";

		public static final String SVCSUB_UNKNOWN = "unknown";
		public static final String SVCSUB_DEFAULT = "default";
		// webMethods extended service extensions
		public static final String SVCSUB_C = "c";
		public static final String SVCSUB_WS = "webservice";
		public static final String SVCSUB_ILIVE_P2P = "PointToPointIntegration";
		public static final String SVCSUB_WEBTAP = "webtap";
		// End of webMethods extended service extensions

		public static final String KEY_NSS_TYPE = "svc_type";
		public static final String KEY_NSS_SUBTYPE = "svc_subtype";

	public
	NSServiceType()
	{
		super();
	}


	protected
	NSServiceType(String type, String subtype)
	{
		super(type);
		this.subtype = subtype;
	}

	protected
	NSServiceType(String type)
	{
		super(type);
	}

	public void
	setValues(Values values)
	{
		// A null type or subtype is written as "unknown", so reading it back never yields null.
		values.put(KEY_NSS_TYPE, type==null ? SVCSUB_UNKNOWN : type);
		values.put(KEY_NSS_SUBTYPE, subtype==null ? SVCSUB_UNKNOWN : subtype);
	}
	/**
	 * @param values a values obj containing service type specific values or null
	 * @return instance of this type
	 */
	public static NSServiceType create(Values values){
		String type = null, subtype = null;

		if (values != null){
			type = values.getString(KEY_NSS_TYPE);
			subtype = values.getString(KEY_NSS_SUBTYPE);
		}
		
		// Missing keys become "unknown", so isJavaService and similar checks never see a null type
		// from this factory.
		return new NSServiceType(
					type != null ? type : SVCSUB_UNKNOWN,
					subtype != null ? subtype : SVCSUB_UNKNOWN);
	}

/**
 * Instance creation from a data object.
 * @param c IDataCursor for the data object containing key->value mappings
 *   whose parameter keys are the abstract key tokens of this type.
 * @return an instance of this type
 */
public static NSServiceType create(IDataCursor c){
	String type = IDataUtil.getString(c, KEY_NSS_TYPE);
	String subtype = IDataUtil.getString(c, KEY_NSS_SUBTYPE);
	return new NSServiceType(
				type != null ? type : SVCSUB_UNKNOWN,
				subtype != null ? subtype : SVCSUB_UNKNOWN);
}

/**
 * Instance creation from the given type and subtype.
 * @return an instance of this type
 */
public static NSServiceType create(String type, String subtype){
			// Unlike the other factories, nulls pass through unchanged; isJavaService and the like
			// then return false.
			return new NSServiceType(type,subtype);
}

	public void
	setData(IDataCursor c)
	{
		c.insertAfter(KEY_NSS_TYPE, type==null ? SVCSUB_UNKNOWN : type);
		c.insertAfter(KEY_NSS_SUBTYPE, subtype==null ? SVCSUB_UNKNOWN : subtype);
	}


	/**
	* @param thatsubtype is returned from calling getSubtype. It should be one
	*	of the constants for possible subtype values defined in this class. If 
	*	it is null, this methods instead compares the string 'unknown' to this 
	*	objects subtype. If this objects subtype is null then of course 'unknown' 
	*	is used in place of it for the comparison.
	* @see getSubtype() & SVCSUB_UNKNOWN variable.
	* @return true if this subtype equals the passed thats subtype.
	*/
	public boolean
	subtypeEquals(String thatsubtype){
		// A null on either side is treated as "unknown", so null and "unknown" compare equal.
		if (thatsubtype == null) thatsubtype = SVCSUB_UNKNOWN;
		String thisSubType = this.subtype;
		if (thisSubType == null) thisSubType = SVCSUB_UNKNOWN;
		return thatsubtype.equals(thisSubType);
	}

	public boolean
	isJavaService()
	{
		// Returns false if type is null.
		return SVC_JAVA.equals(type);
	}

	public boolean
	isSpecService()
	{
		return SVC_SPEC.equals(type);
	}

	public boolean
	isFlowService()
	{
		return SVC_FLOW.equals(type);
	}

	/**
	 * Get the subtype of this service.
	 * @return null only if the subtype has not been set, else a string
	*/
	public String
	getSubtype(){
		return subtype;
	}
		
	/**
	 * Set the subtype string
	 * @param subtype the constant that represents the service subtype
	*/
	public void
	setSubtype(String subtype){
		this.subtype = subtype;
	}


	/**
	* @param value the literal value will be parsed. The format is as follows:
	*   <code> <type>/<subtype> </code>
	*   the value passed in will be parsed based on the following rules:
	*   1)first seek forward to the "/" charachter. All before the "/" char is 
	*       assigned to the type member variable of this class i.e. this.type
	*   2)take all the remaining chars from the "/" charachter to the end of the
	*       strings length and assign it to the subtype string
	*   3)If no "/" character then the whole string is to the type 
	*       member variable.
	*/
	public void 
	setValue(String value)
	{
		if (value != null){
			int idx = value.indexOf('/');
			if (idx > -1){
				this.type = value.substring(0, idx);
				// The subtype excludes the slash: "java/c" gives type "java" and subtype
				// "c", so getValue then produces "java/c". With no slash the old subtype is
				// left unchanged.
				this.subtype = value.substring(idx + 1, value.length());
			}
			else{
				this.type = value;
			}
		}
	}

	/**
	*   <code> typeValue/subSubvalue </code>
	*/
	public String 
	getValue() {
		String thisType = type;
		if (thisType == null) thisType = SVCSUB_UNKNOWN;

		if (subtype != null){
			return thisType + "/" + subtype;
		}
		else{
			return thisType;
		}
	}

	public IData
	getAsData()
	{
		IData values = IDataFactory.create();
		IDataCursor ic = values.getCursor();

		ic.insertAfter(KEY_NSS_TYPE, type==null ? SVCSUB_UNKNOWN : type);
		ic.insertAfter(KEY_NSS_SUBTYPE, subtype==null ? SVCSUB_UNKNOWN : subtype);

		ic.destroy();
		return values;
	}

	public void setFromData(IData values)
	{
		IDataCursor ic = values.getCursor();

		// Unlike the create factories, missing keys leave type and subtype null here; a null
		// argument throws NullPointerException.
		this.type = IDataUtil.getString(ic, KEY_NSS_TYPE);
		this.subtype = IDataUtil.getString(ic, KEY_NSS_SUBTYPE);

		ic.destroy();
	}

}
