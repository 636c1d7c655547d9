package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.IntEnum;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Locale;

/**
 * NSDatatype represents string content types.
 * 
 */
public class NSDatatype
	extends NSNode
	implements SimpleType, W3CKeys
{


	public static final String 	TYPE_KEY	= "datatype";
	public static final NSType	TYPE		= NSType.create(TYPE_KEY);

	static final int DATATYPE_INSTANCE  = 1;
	static final int DATATYPE_REFERENCE = 2;
	static final int DATATYPE_LIST 		= 3; 
	static final int DATATYPE_UNION		= 4; 
	static final int DATATYPE_UNKNOWN	= 10;

	/**
	 * Maps the names stored under KEY_NSDT_INTERNALTYPE to the internal type codes. Only
	 * "instance" and "reference" can be rebuilt by create.
	 */
	static final IntEnum internalTypeEnum;

	static
	{
		 internalTypeEnum = new IntEnum(0);
		 internalTypeEnum.addInt("instance", DATATYPE_INSTANCE);
		 internalTypeEnum.addInt("reference", DATATYPE_REFERENCE);
		 internalTypeEnum.addInt("list", DATATYPE_LIST);
		 internalTypeEnum.addInt("union", DATATYPE_UNION);
		 internalTypeEnum.addInt("unknown", DATATYPE_UNKNOWN);
	}


	Datatype _datatype;
	int		 _internalType;

	/**
	 * Package-private constructor
	 * 
	 * @param ns	 a Namespace
	 * @param pkg	 an NSPackage instance, or null
	 * @param nsName an NSName instance, or null
	 * @param dt	 the wrapped Datatype
	 */
	NSDatatype(Namespace ns, NSPackage pkg, NSName nsName, Datatype dt)
	{
		super(ns, pkg, nsName, TYPE);
		_datatype = dt;
		// Nodes built from IData or Values get _internalType and _datatype later, through
		// setFromData or setValues as called by NSNode.
		_internalType = DATATYPE_INSTANCE;
	}

	/**
	 * Package-private constructor
	 * 
	 * @param is An IData object to be turned into an NSDatatype
	 */
	NSDatatype(Namespace ns, IData is)
	{
		super(ns, is);
	}

	/**
	 * Package-private constructor
	 * 
	 * @param is A Values object to be turned into an NSDatatype
	 */
	NSDatatype(Namespace ns, Values is)
	{
		super(ns, is);
	}

	//-------------------
	// NSNode methods

	public int getType() { return 1; }

	//-------------------
	// SimpleType methods

	public String getSourceName() { return _datatype.getSourceName(); }

	public String getName() { return _datatype.getName(); }

	public void setName(String ncName) {  _datatype.setName(ncName); }

	public IData getFacets() { return _datatype.getFacets(); }

	public void setFacets(IData facets) throws NSException {
		setFacets(facets, Locale.getDefault());
	}

	/**
	 * The locale is ignored.
	 */
	public void setFacets(IData facets, Locale locale) throws NSException { 
		_datatype.setFacets(facets); 
	}

	public Constraint [] getConstraints() { return null; }

	public void setConstraints(Constraint [] constraints) {}

	public void setConstraints(Constraint [] constraints, Locale locale)
			throws NSException {}

	public String getVersion() { return _datatype.getVersion(); }

	public IData getFixedFacets() { return _datatype.getFixedFacets(); }

	public void setFixedFacets(IData facets) throws NSException { 
		_datatype.setFixedFacets(facets); 
	}
	
	public void setTypeHeirarchy(com.wm.lang.schema.util.HashSet hier) {}
	
	public NSRecord getFacetsMetadata() { return _datatype.getFacetsMetadata(); }

	/** @return a list of all defined type names */
	static public String[] getAllTypeNames() { return Datatype.getAllTypeNames(); }

	/** @return the type name of this object */
	public String getTypeName() { return _datatype.getTypeName(); }

	/**
	 * Fully validate a string against this content type
	 * @param data The data to be checked
	 * @param log the validation context
	 * @return  true if valid, false otherwise
	 */
	public boolean validate(String data, Object log) { return _datatype.validate(data, log); }


	public boolean validate(String data, Object node, Object context, String framePath) {
		return false;
	}

	public boolean isValidlyDerivedFrom(QName type) { return false; }


	public QName getQName() { return _datatype.getQName(); }

	public QName[] getPrimitiveQNames() { return _datatype.getPrimitiveQNames(); }

	public int getPrimitiveType() { return _datatype.getPrimitiveType(); }
	
	public Object deepClone() { return null; }
	
	public HashSet getTypeHeirarchy() { return null;}
	
	public void setOwner(Schema owner) { _owner = owner;}
	
	public Schema getOwner() { return null;}
	
	public boolean isAbstract(){ return false;}

	public void setAbstract(boolean abs) {}
	
	// It's never a proxy so where/when to change a null Namspace?
	public void setNamespace(Namespace ns) {}
	
	// It's being used, instead of the reference so targetExists
	public boolean isProxy() {return false;}
	
	public boolean targetExists() {return true;}
	
	public NSName getTargetOwnerName() { return _datatype.getTargetOwnerName(); }

	public void setTargetOwnerName(NSName ownerName) { _datatype.setTargetOwnerName(ownerName); }
	
	public boolean isUnionType() { return _datatype.isUnionType(); }

	public boolean isListType() { return _datatype.isListType(); }

	public void setExpanded(boolean expanded) { _datatype.setExpanded(expanded); }
	
	public boolean isExpanded() { return _datatype.isExpanded();}
	
	public Constraint[] getDisplayableConstraints(){return null;}
	 
	

	/** Use when you want to create a new object that will not reference any other objects 
	 */
	static public NSDatatype create(String type, Namespace ns) throws NSException
	{
		return create(type, ns, null, null);
	}

	static public NSDatatype create(String type, Namespace ns, NSPackage pkg, NSName nsName) throws NSException
	{
		Datatype dt = Datatype.create(type);
		if(dt != null)
		{
			return new NSDatatype(ns, pkg, nsName, dt);
		}
		return null;
	}

	/**
	 * Create a new content type from a IData object.
	 * 
	 * @param ns 	The stand-alone namespace to be used for all nodes in this subtree
	 * @param val	The IData containing the values that will be used
	 * @return	a content type
	 * @throws NSException
	 */
	static public NSDatatype create(Namespace ns, IData val) throws NSException
	{
		IDataCursor ic = val.getCursor();
		// A missing or unrecognised internal type name defaults to instance.
		int internalType = internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_NSDT_INTERNALTYPE), DATATYPE_INSTANCE);
		ic.destroy();

		// List, union and unknown internal types give null.
		switch (internalType)
		{
		case DATATYPE_INSTANCE:
			return new NSDatatype(ns, val);
		case DATATYPE_REFERENCE:
			return new NSDatatypeRef(ns, val);
		}

		return null;
	}

	/**
	 * Create a new content type from values
	 * 
	 * @param ns 	The stand-alone namespace to be used for all nodes in this subtree
	 * @param val	The Values object used to create the node
	 * @return	a content type object
	 * @throws NSException
	 */
	static public NSDatatype create(Namespace ns, Values val) throws NSException
	{
		IDataCursor ic = val.getCursor();
		int internalType = internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_NSDT_INTERNALTYPE), DATATYPE_INSTANCE);
		ic.destroy();

		switch (internalType)
		{
		case DATATYPE_INSTANCE:
			return new NSDatatype(ns, val);
		case DATATYPE_REFERENCE:
			return new NSDatatypeRef(ns, val);
		}

		return null;
	}

	//-----------------
	// Methods for Values & IData

	/**
	 * @return the current values for this object
	 * 
	 * The Values object returned contains the information needed to uniquely
	 * identify a content type and recreate it.
	 */
	public Values getValues()
	{
		// The "contentType" key always holds the instance code, whatever _internalType is.
		Object[][] o = {{KEY_NSDT_CONTENTTYPE, Integer.toString(DATATYPE_INSTANCE) },
		         {KEY_NSDT_INTERNALTYPE,internalTypeEnum.getString(_internalType,"unknown")},
		 			{ "datatype",_datatype != null ? _datatype.getValues() : null }};
       	final Values values = new Values(o);			
			// The datatype values are also merged flat into the top-level values. This is why
			// setValues can fall back to the flat map when there is no nested "datatype" entry.
			if(_datatype != null)
			{
				//flatten datatype values into current values
				values.copyFrom(_datatype.getValues());
			}

		// Node values are copied last, so on key clashes they override the datatype entries.
		return super.getValues().copyFrom(values);
	}

	/**
	 * Set the values of this object.
	 * The Values object contains the information needed generically create
	 * the specific sub-type of content type.
	 * @param val	values
	 */
	public void setValues(Values val)
	{
		super.setValues(val);

		// Parsing mirrors create: an absent or unknown name means instance.
		_internalType = internalTypeEnum.getInt(val.getString( KEY_NSDT_INTERNALTYPE), DATATYPE_INSTANCE);
		Values in = val.getValues("datatype");
		if(in == null)
			in = val;		// fall back to the flat values
		try { 
				// A failure to build the datatype leaves _datatype null. Methods that delegate to
				// it will then throw NullPointerException.
				_datatype = Datatype.create(in); 
		}
		catch (NSException ns) { 
	    	   _datatype = null; 
	 	}
		
	}

	public IData getAsData()
	{
		// The node values are reused as the IData. Unlike getValues, the datatype is nested under
		// "datatype" and not flattened.
		IData values = super.getValues();
		IDataCursor ic = values.getCursor();
		ic.insertAfter(KEY_NSDT_CONTENTTYPE, Integer.toString(DATATYPE_INSTANCE));
		ic.insertAfter(KEY_NSDT_INTERNALTYPE,internalTypeEnum.getString(_internalType,"unknown"));
		
		if (_datatype != null)
			IDataUtil.put(ic,"datatype",_datatype.getAsData());
		ic.destroy();
		
		return values;
	}

	public void setFromData(IData idata)
	{
		super.setFromData(idata);
		IDataCursor ic = idata.getCursor();
		_internalType = internalTypeEnum.getInt(IDataUtil.getString( ic, KEY_NSDT_INTERNALTYPE), DATATYPE_INSTANCE);
		IData in = (IData) IDataUtil.get(ic, "datatype");
		// Older flat data with no nested "datatype" entry is parsed as a whole.
		if(in == null)
			in = idata;		// fall back to the flat data
		try { 
				_datatype = Datatype.create(in); 
		}
		catch (NSException ns) { 
	    	   _datatype = null; 
	 	}
		
		ic.destroy();
		
	}
	
	Schema _owner;
	
	public static final String KEY_NSDT_INTERNALTYPE = "internalType";
	public static final String KEY_NSDT_CONTENTTYPE = "contentType";


}
