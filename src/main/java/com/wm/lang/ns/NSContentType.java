package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.Values;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * NSContentType represents string content types.
 * 
 */
public abstract class NSContentType
	extends NSNode
{
	public static final String 	TYPE_KEY	= "contenttype";
	public static final NSType	TYPE		= NSType.create(TYPE_KEY);

	/**
	 * Type names; each index must match the entry at the same index in _classNames, since the
	 * factories resolve one array through the other.
	 */
	private static String[] _typeNames = new String[]{"string", "integer", "decimal", "real"};
	/**
	 * Implementation classes, in the same order as the type names
	 */
	private static String[] _classNames = new String[]{
		"com.wm.lang.schema.datatype.WmString", 
		"com.wm.lang.schema.datatype.WmInteger", 
		"com.wm.lang.schema.datatype.WmDecimal",
		"com.wm.lang.schema.datatype.WmReal"
	};

	/**
	 * Index into both _typeNames and _classNames. It is set only by the static create methods,
	 * after construction, so a subclass built through a constructor directly keeps index 0
	 * ("string").
	 */
	private int _typeIndex;

	/**
	 * Constructor for use by subclasses
	 * 
	 * @param ns	 a Namespace
	 * @param pkg	 an NSPackage instance, or null
	 * @param nsName an NSName instance, or null
	 */
	public NSContentType(Namespace ns, NSPackage pkg, NSName nsName)
	{
		super(ns, pkg, nsName, TYPE);
	}

	/**
	 * Constructor for use by subclasses
	 * 
	 * @param is An IData object to be turned into an NSContentType
	 */
	public NSContentType(Namespace ns, IData is)
	{
		super(ns, is);
	}
	
	/**
	 * @return the facets associated with this node
	 */
	abstract public IData getFacets();

	/**
	 * Sets the facets of this content type 
	 * @param facets
	 * @throws NSException
	 */
	abstract public void setFacets(IData facets) throws NSException;

	/**
	 * @return the facet metadata associated with this node
	 */
	abstract public NSRecord getFacetsMetadata();

	/**
	 * @return a list of all defined type names
	 */
	static public String[] getAllTypeNames() { return _typeNames; }

	/**
	 * @return the type name of this object
	 */
	public String getTypeName() { return _typeNames[_typeIndex]; }

	/**
	 * Fully validate a string against this content type
	 * @param data The data to be checked
	 * @param log the validation context
	 * @return  true if valid, false otherwise
	 */
	abstract public boolean validate(String data, Object log);

	/** Use when you want to create a new object that will not reference any other objects 
	 */
	static public NSContentType create(String type, Namespace ns) throws NSException
	{
		return create(type, ns, null, null);
	}

	static public NSContentType create(String type, Namespace ns, NSPackage pkg, NSName nsName) throws NSException
	{
		NSContentType ret = null;
		// Linear scan. If the loop finishes without a match, index equals size and that marks an
		// unknown type.
		int index, size = _typeNames.length;
		for(index=0; index<size; index++)
		{
			// Matching is exact and case-sensitive. A null type throws NullPointerException here
			// instead of NSException.
			if(type.equals(_typeNames[index])) break;
		}
		if(index == size) 
		{
			throw new NSException(NSExceptionBundle.class, NSExceptionBundle.UNKNOWN_CONTENT_TYPE, "", type);
		}

		try {
			// The implementation class is loaded by name, so it must be on the classpath and must
			// be a subclass of NSContentType, or the cast below fails.
			Class clazz = Class.forName(_classNames[index]);

			Class[] conParmTypes = new Class[3];
			conParmTypes[0] = Class.forName("com.wm.lang.ns.Namespace");
			conParmTypes[1] = Class.forName("com.wm.lang.ns.NSPackage");
			conParmTypes[2] = Class.forName("com.wm.lang.ns.NSName");

			// This needs a public (Namespace, NSPackage, NSName) constructor on the subclass. If
			// it is missing, NoSuchMethodException is wrapped in an NSException.
			Constructor constr = clazz.getConstructor(conParmTypes);
			Object[] conParms = new Object[3];
			conParms[0] = ns;
			conParms[1] = pkg;
			conParms[2] = nsName;
			ret = (NSContentType) constr.newInstance(conParms);
		}
		catch(ClassNotFoundException e) { throw new NSException(e); }
		catch(NoSuchMethodException e) { throw new NSException(e); }
		catch(SecurityException e) { throw new NSException(e); }
		catch(IllegalAccessException e) { throw new NSException(e); }
		catch(InvocationTargetException e) { throw new NSException(e); }
		catch(InstantiationException e) { throw new NSException(e); }

		// The index is assigned after construction, so getTypeName and getAsData must not be
		// called from a subclass constructor.
		ret._typeIndex = index;
		return ret;
	}

	/**
	 * Create a new content type from values
	 * 
	 * @param ns 	The stand-alone namespace to be used for all nodes in this subtree
	 * @param val	The Values object used to create the node
	 * @return	a content type object
	 * @throws NSException
	 */
	static public NSContentType create(Namespace ns, Values val) throws NSException
	{
		return create(ns, (IData) val);
	}
	
	/**
	 * Create a new content type from a IData object.
	 * The object itself is the values of the content type; it does NOT
	 * contain an object index containing the content type's values.
	 * 
	 * @param ns 	The stand-alone namespace to be used for all nodes in this subtree
	 * @param val	The IData containing the values that will be used
	 * @return	a content type, or null if no class name is given
	 * @throws NSException
	 */
	static public NSContentType create(Namespace ns, IData val) throws NSException
	{
		NSContentType ret = null;

		// The input is the flat node data, read for KEY_NSCT_CLASS, which getAsData writes.
		IDataCursor ic = val.getCursor();
		// look up the class name
		String clazzName = IDataUtil.getString( ic, KEY_NSCT_CLASS );
		ic.destroy();
		// With no class key, null is returned rather than an exception.
		if( clazzName == null )
			return null;
		// match class name to find the type index
		int index, size = _classNames.length;
		for(index=0; index<size; index++)
		{
			// The class name must be one of the known implementations. Any other class is rejected
			// even if it exists.
			if(clazzName.equals(_classNames[index])) break;
		}
		if(index == size) 
		{
			throw new NSException(NSExceptionBundle.class, NSExceptionBundle.UNKNOWN_CONTENT_CLASS, "", clazzName);
		}

		// create instance of sub-class
		try {
			// find class for name
			Class clazz = Class.forName(clazzName);
			// find Class array params for constructor
			Class[] conParmTypes = new Class[2];
			conParmTypes[0] = Class.forName("com.wm.lang.ns.Namespace");
			// This needs a public (Namespace, IData) constructor on the subclass.
			conParmTypes[1] = Class.forName("com.wm.data.IData");
			// find the (Namespace, IData) constructor
			Constructor constr = clazz.getConstructor(conParmTypes);
			Object[] conParms = new Object[2];
			conParms[0] = ns;
			conParms[1] = val;
			// create an instance of this content type
			ret = (NSContentType) constr.newInstance(conParms);
		}
		catch(ClassNotFoundException e) { throw new NSException(e); }
		catch(NoSuchMethodException e) { throw new NSException(e); }
		catch(SecurityException e) { throw new NSException(e); }
		catch(IllegalAccessException e) { throw new NSException(e); }
		catch(InvocationTargetException e) { throw new NSException(e); }
		catch(InstantiationException e) { throw new NSException(e); }

		ret._typeIndex = index;
		return ret;
	}

	/**
	 * @return the current values for this object
	 * 
	 * The Values object returned contains the information needed to uniquely
	 * identify a content type and recreate it.
	 */
	public Values getValues()
	{
		return Values.use( getAsData() );
	}

	/**
	 * The key that holds the implementation class name. create(Namespace, IData) needs it to
	 * rebuild the node.
	 */
	public static final String KEY_NSCT_CLASS	= "ct_class";

	public IData getAsData()
	{
		IData val = super.getAsData();
		// append the class name to the node's data
		IDataCursor ic = val.getCursor();
		// The class name written here is what create(Namespace, IData) reads back, so the two
		// arrays must stay stable for stored data to load.
		ic.insertAfter( KEY_NSCT_CLASS , _classNames[_typeIndex] );
		ic.destroy();
		return val;
	}

}
