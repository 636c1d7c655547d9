/*
 * Stands in for another schema, named by _targetName. Read calls are forwarded to that schema in
 * the namespace and return null or false when it cannot be resolved, while modification calls
 * change nothing. The target is looked up lazily and cached in _target, and is fetched again once
 * the cached node reports it is destroyed. Values and IData serialization add the target name to
 * the superclass data. deepClone rebuilds a reference from those values, so a clone carries the
 * name, not the resolved schema.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmElement;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;

public class NSSchemaRef
	extends NSSchema
{
	/**
	 * Name of the referenced schema, set by the name constructor, setValues or setFromData.
	 */
	NSName	_targetName;
	/**
	 * Cached target; null until the first getSchema call.
	 */
	NSSchema	_target;

	public static final String KEY_NSS_TARGETNAME = "targetName";

	/**
	 * Creates an NSSchemaRef from the specified data
	 */
	NSSchemaRef(Namespace ns, IData v)
	{
		super(ns, v);
	}

	/**
	 * Creates an NSSchemaRef from the specified values
	 */
	NSSchemaRef(Namespace ns, Values v)
	{
		super(ns, v);
	}

	/**
	 * Creates an NSSchemaRef with the specified schema name and target name
	 */
	NSSchemaRef(Namespace ns, String name, NSName targetName)
	{
		super(ns, name);
		_targetName = targetName;
	}

	/**
	 * Gets the schema that is referred to
	 */
	NSSchema getSchema()
	{
		// use the cached entry and update it if it has become invalid
		if (_target != null && _target.isDestroyed())
			_target = null;
		// If the lookup yields null, the cache stays empty and the next call looks it up again.
		if (_target == null)
			_target = (NSSchema) getNamespace().getNode(_targetName);
		return _target;
	}
	
	// Read methods are simply forwarded to the referred schema

	@Override
	/**
	 * Returns NSSchema's target namespace
	 *
	 * @return String The target namespace
	 */
	public String getTargetNamespace()
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.getTargetNamespace() : null);
	}  // getTargetNamespace()

	@Override
	public boolean containsElement(String elementName)
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.containsElement(elementName) : false);
	}

	@Override
	public boolean containsType(String typeName)
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.containsType(typeName) : false);
	}

	@Override
	public boolean containsSimpleType(String typeName)
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.containsSimpleType(typeName) : false);
	}

	@Override
	public boolean containsComplexType(String typeName)
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.containsComplexType(typeName) : false);
	}

	@Override
	public Enumeration elements()
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.elements() : null);
	}

	@Override
	public Enumeration types()
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.types() : null);
	}

	@Override
	public Object get(String ncName)
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.get(ncName) : null);
	}

	@Override
	public WmElement getElement(String ncName)
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.getElement(ncName) : null);
	}

	@Override
	public ContentType getType(String ncName)
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.getType(ncName) : null);
	}

	@Override
	public SimpleType getSimpleType(String ncName)
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.getSimpleType(ncName) : null);
	}

	@Override
	public ComplexType getComplexType(String ncName)
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.getComplexType(ncName) : null);
	}

	@Override
	public WmElement[] getElements()
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.getElements() : null);
	}

	@Override
	public WmAttribute[] getAttributes()
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.getAttributes() : null);
	}

	@Override
	public TypeDef[] getTypes()
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.getTypes() : null);
	}

	// Modification methods are not allowed

	@Override
	public void setTargetNamespace(String ns) throws TNSException
	{
	}

	@Override
	public WmElement put(WmElement element) throws TNSException
	{
		// The argument is dropped and null returned, leaving the target schema untouched.
		return null;
	}

	@Override
	public ContentType put(ContentType st) throws TNSException
	{
		return null;
	}

	@Override
	public WmElement removeElement(String ncName)
	{
		return null;
	}

	@Override
	public ContentType removeType(String ncName)
	{
		return null;
	}
	
	@Override
	public boolean validate(ElementNode node, Object context)
	{
		NSSchema schema = getSchema();
		// Without a resolvable target, validation fails by returning false.
		if (schema != null)
			return schema.validate(node, context);
		else
			return false;
	}

	/**
	 * Gets the values of this namespace object
	 *
	 * @return Values values
	 */
	public Values getValues()
	{
		Object[][]o = {{KEY_NSS_TARGETNAME, _targetName}};
		// The target name is added to the superclass values under KEY_NSS_TARGETNAME, the key
		// setValues reads back.
		return super.getValues().copyFrom(new Values(o));
	}  // getValues()


	/**
	 * Sets the values for this namespace object
	 *
	 * @param v values
	 */
	public void setValues(Values v)
	{
		super.setValues(v);
		_targetName = NSName.create(v.getString(KEY_NSS_TARGETNAME));
	}  // setValues()


	/**
	 * get as data
	 */
	public IData getAsData()
	{
		IData val = super.getAsData();
		
		IDataCursor ic = val.getCursor();
		ic.insertAfter(KEY_NSS_TARGETNAME, _targetName);
		// The cursor is destroyed right after the single insert; setFromData follows the same
		// pattern.
		ic.destroy();
	
		return val;
	}

	/**
	 * set from data
	 */
	public void setFromData(IData values)
	{
		super.setFromData(values);
		
		IDataCursor ic = values.getCursor();
		_targetName  =   NSName.create(IDataUtil.getString(ic, KEY_NSS_TARGETNAME));
		ic.destroy();
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder(super.toString());
		// The target name line is appended after the superclass text.
		sb.append(KEY_NSS_TARGETNAME + " = ")
			.append(_targetName).append('\n');
		return sb.toString();
	}

	/**
	 * @see com.wm.lang.ns.NSNode#deepClone
	 * clones the schema reference.
	 */
	public Object deepClone()
	{
		Values v = getValues();
		// The clone is built only from values, so the cached _target is not carried over; the new
		// reference resolves its target on first use.
		return new NSSchemaRef(getNamespace(), v);
	}

	@Override
	public String[] getNamesOfElements()
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.getNamesOfElements() : null);
	}

	@Override
	public QName[] getQNamesOfElements()
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.getQNamesOfElements() : null);
	}

	@Override
	public String[] getNamesOfSimpleTypes()
	{
		NSSchema schema = getSchema();
		return (schema != null ? schema.getNamesOfSimpleTypes() : null);
	}
}
