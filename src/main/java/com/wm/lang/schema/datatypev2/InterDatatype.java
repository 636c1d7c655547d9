/*
 * Describes a datatype whose value space comes from one or more target simple types, held either
 * as qualified names or as anonymous SimpleType objects, with _useAnonyType choosing which list is
 * live. Named targets are resolved lazily by getDT and cached by index in _targets, looking first
 * at the owner schema, then a schema named by _targetOwnerNSName, or schemas registered for the
 * name's namespace under the schema domain. setValues/getValues and setFromData/getAsData read and
 * write the same four keys, and setOwner, setNamespace and setSchemaDomain push context down to
 * the held targets.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.util.Destroyable;
import com.wm.util.QName;
import com.wm.util.Values;

abstract public class InterDatatype extends Datatype {

	/**
	 * Qualified names of the targets; index i here pairs with the cached resolution at
	 * _targets[i].
	 */
	QName[] _targetNames;
	/**
	 * Cache of resolved named targets, sized to _targetNames by the name constructors and the two
	 * loaders; entries stay null until getDT finds them.
	 */
	SimpleType[] _targets;
	/**
	 * Anonymous target types held directly; read only while _useAnonyType is true.
	 */
	SimpleType[] _targetTypes;
	/**
	 * Chooses the list that size, getDataType and getDatatype read: true for _targetTypes, false
	 * for _targetNames.
	 */
	boolean _useAnonyType;

	//if _targetOwnerNSName is not null, the target names are looked up in the schema it names
	NSName _targetOwnerNSName;

	/**
	 * Domain handed to SchemaRegistry.resolve when there is no owner schema to supply one.
	 */
	String _schemaDomain;
	
	public static final String KEY_DTR_TARGETNAMES  = "targetNames";
	public static final String KEY_DTR_TARGETTYPES  = "targetTypes";

	public static final String KEY_DTR_TARGET_OWNER_NSNAME  = "targetOwnerNSName";
	/**
	 * Read only as a fallback when no name list is present; neither getValues nor getAsData writes
	 * this key.
	 */
	public static final String KEY_DTR_TARGET		= "targetName"; //targeted ref
	public static final String KEY_DTR_SCHEMA_DOMAIN= "schemaDomain";

	/**
	 * A single named target; the one-slot empty cache makes the first getDT call do the lookup.
	 */
	protected InterDatatype(QName targetName, int internalType)
	{
		_internalType	= internalType;
		_targetNames	= new QName[1];
		_targetNames[0]	= targetName;
		_targetTypes	= null;
		_useAnonyType   = false;
		_targets		= new SimpleType[1];
	}
	
	/**
	 * A null name array leaves _targets null as well, so size then returns -1.
	 */
	protected InterDatatype(QName targets[], int internalType)
	{
		_internalType	= internalType;
		_targetNames	= targets;
		_targetTypes	= null;
		_useAnonyType   = false;
		_targets		= (targets!=null)?new SimpleType[targets.length]:null;
	}

	/**
	 * Anonymous mode leaves _targetNames and _targets null; only _targetTypes is consulted.
	 */
	protected InterDatatype(SimpleType target)
	{
		_targetTypes  = new SimpleType[1];
		_targetTypes[0] = target;
		_useAnonyType = true;
	}

	protected InterDatatype(SimpleType[] targets)
	{
		// The caller's array is held by reference, so later changes to it show through.
		_targetTypes  = targets;
		_useAnonyType = true;
	}

	InterDatatype(IData values)
	{
		setFromData(values);
	}

	InterDatatype(Values values)
	{
		setValues(values);
	}

	InterDatatype()
	{
	}

	/**
	 * Counts whichever list is live, or -1 when that list is null; an anonymous instance with null
	 * _targetTypes returns -1 even if names are set.
	 */
	protected int size()
	{
		if(_useAnonyType)
		{
			if(_targetTypes!=null)
			{
				return _targetTypes.length;
			}
		}
		else
		{
			if(_targetNames!=null)
			{
				return _targetNames.length;
			} 
		}
		return -1;
	}

	/**
	 * An index beyond the live list throws the declared ArrayIndexOutOfBoundsException; a named
	 * target that cannot yet be resolved returns null.
	 */
	SimpleType getDataType(int index) throws ArrayIndexOutOfBoundsException
	{
		if(_useAnonyType)
		{
			return _targetTypes[index];
		}
		else
		{
			return getDT(index);
		}
	}

	SimpleType getDatatype() 
	{
		if(_useAnonyType)
		{
			return _targetTypes[0];
		}
		else
		{
			return getDT(0);
		}
	}

	public String getSchemaDomain()
	{
		return _schemaDomain;
	}

	/**
	 * Null entries are skipped, and each check is made separately so a DatatypeRef from either
	 * package receives the domain.
	 */
	public void setSchemaDomain(String domain)
	{
		_schemaDomain = domain;
		if(_targets!=null && _targets.length > 0)
		{
			for(int i = 0; i< _targets.length; i++)
			{
				if(_targets[i]!=null)
				{
					if(_targets[i] instanceof DatatypeRef)
					{
						((DatatypeRef)_targets[i]).setSchemaDomain(domain);
					}
					if(_targets[i] instanceof com.wm.lang.schema.datatype.DatatypeRef)
					{
						((com.wm.lang.schema.datatype.DatatypeRef)_targets[i]).setSchemaDomain(domain);
					}
				}
			}
		}

		if( _targetTypes!=null && _targetTypes.length > 0 )
		{
			for( int i = 0; i< _targetTypes.length; i++ )
			{
				if( _targetTypes[i]!=null )
				{
					if( _targetTypes[i] instanceof DatatypeRef )
					{
						((DatatypeRef)_targetTypes[i]).setSchemaDomain(domain);
					}
					if( _targetTypes[i] instanceof com.wm.lang.schema.datatype.DatatypeRef )
					{
						((com.wm.lang.schema.datatype.DatatypeRef)_targetTypes[i]).setSchemaDomain(domain);
					}
				}
			}
		}
	}

	/**
	 * Resolves named target index on demand and caches it. A destroyed cached type is dropped
	 * first so it is looked up afresh, which needs every cached entry to implement Destroyable.
	 */
	SimpleType getDT(int	index)
	{
		if(_targets[index]!=null && ((Destroyable)_targets[index]).isDestroyed())
		{
			_targets[index] = null;
		}

		if(_targets[index]==null)
		{
			//if this is not under a schema and namespace is null
			if(_owner==null && !isNamespaceAvailable()) return null;

			// A name without a namespace is local: it is looked up in the owner schema, or in the
			// schema named by _targetOwnerNSName when that is set.
			if(_targetNames[index].getNamespace()==null)
			{
				if(_targetOwnerNSName==null)
				{
					if(_owner==null)
					{
						return null;
					}
					SimpleType target = _owner.getSimpleType(_targetNames[index].getNCName());
					// A miss leaves the slot null, so the next call searches again.
					if(target!=null)
					{
						_targets[index] = target;
					}
				}
				else
				{
					// A null from retrieve is stored as null, which again means a retry on the
					// next call.
					_targets[index] = retrieve(_targetOwnerNSName, _targetNames[index].getNCName());
				}
			}
			else
			{
				// The owner's domain wins; this instance's own domain is used only without an
				// owner.
				String domain = null;
				if(_owner!=null)
				{
					domain = _owner.getSchemaDomain();
				}
				else
				{
					domain = this.getSchemaDomain();
				}

				//resolve the matching names under this name space
				NSName qnames[] = SchemaRegistry.resolve(_targetNames[index].getNamespace(), domain);
				// The first candidate that is a loaded schema node and defines the NCName wins;
				// candidates not loaded in the namespace are skipped, not loaded here.
				if (qnames != null)
				{
					for(int i = 0; i < qnames.length; i++)
					{
						//check if we have already loaded the schema
						NSNode node = getNamespace().getNode(qnames[i]);
						if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE))
						{
							Schema schema = (Schema)node;
							SimpleType target = schema.getSimpleType(_targetNames[index].getNCName());
							if(target!=null)
							{
								_targets[index] = target;
								break;
							}
						}
					}
				}
			}
		}
		return _targets[index];
	}

	/**
	 * Returns null when the node is absent or is not a schema.
	 */
	private SimpleType retrieve(NSName name, String ncName)
	{
		//check if we have already loaded the schema
		NSNode node = getNamespace().getNode(name);

		if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE))
		{
			Schema schema = (Schema)node;
			return schema.getSimpleType(ncName);
		}
		return null;
	}
	
	public void setOwner(Schema owner)
	{
		super.setOwner(owner);
		// Every anonymous type must be non-null here, since each one receives the owner.
		if(_targetTypes!=null)
		{
			for(int i = 0; i < _targetTypes.length; i++)
			{
				_targetTypes[i].setOwner(owner);
			}
		}
		Datatype base = this.getBase();
		if(base!=null)
		{
			base.setOwner(owner);
		}
	}

	public void setNamespace(Namespace ns)
	{
		super.setNamespace(ns);
		// With anonymous types present the base is not given the namespace, unlike setOwner, which
		// updates both.
		if(_targetTypes!=null)
		{
			for(int i = 0; i < _targetTypes.length; i++)
			{
				_targetTypes[i].setNamespace(ns);
			}
		}
		else
		{
			Datatype base = this.getBase();
			if(base!=null)
			{
				base.setNamespace(ns);
			}
		}
	}

	/**
	 * Null arrays or fields are stored as null values; the result is the superclass's values with
	 * these four entries copied in on top.
	 */
	public Values getValues() 
	{
		Object[][] o = new Object[][]
		{
			{KEY_DTR_TARGETNAMES, toArray(_targetNames)},
			{KEY_DTR_TARGETTYPES, toArray(_targetTypes)},
			{KEY_DTR_TARGET_OWNER_NSNAME,	_targetOwnerNSName},
			{KEY_DTR_SCHEMA_DOMAIN, 	_schemaDomain}
		};
		return super.getValues().copyFrom(new Values(o));
	}

	/**
	 * Superclass state is loaded first. The owner name is only replaced when the key is present,
	 * while the domain is always overwritten, possibly with null.
	 */
	public void setValues(Values val) 
	{
		super.setValues(val);

        String in = val.getString(KEY_DTR_TARGET_OWNER_NSNAME);
        if (in != null)
			_targetOwnerNSName = NSName.create(in);

        in = val.getString(KEY_DTR_SCHEMA_DOMAIN);
        _schemaDomain = in;

		Object[] inArray = (Object[])val.get(KEY_DTR_TARGETNAMES);
		if (inArray != null) 
		{
			// An existing name array is written into rather than replaced, so a new array is made
			// only when none is held.
			if (_targetNames == null) _targetNames = new QName[inArray.length];
			for (int i = 0; i < inArray.length; i++)
			{
				_targetNames[i] = QName.create((Values)inArray[i]);
			}
		}
		else 
		{
			_targetNames = null;
		}
		Values targetValue = val.getValues(KEY_DTR_TARGET);
		// Example: input with only a targetName entry produces a one-element name list from it.
		if(_targetNames == null && targetValue!=null)
		{
			_targetNames = new QName[1];
			_targetNames[0] = QName.create(targetValue);
		}

		inArray = (Object[])val.get(KEY_DTR_TARGETTYPES);
		if (inArray != null) 
		{
			if (_targetTypes == null) _targetTypes = new Datatype[inArray.length];
			// A failed create stops the loop quietly and clears the anonymous types, so no partly
			// built list is used.
			try
			{
				for (int i = 0; i < inArray.length; i++)
				{
					_targetTypes[i] = Datatype.create((Values)inArray[i]);
				}
			}
			catch(NSException e)
			{
				_targetTypes = null;
			}
		}
		else 
		{
			_targetTypes = null;
		}
		// Anonymous types win when both lists arrive; if neither arrives, the mode flag and
		// _targets keep their earlier values.
		if( _targetTypes != null )
		{
			_useAnonyType = true;
		}
		else if( _targetNames != null )
		{
			_useAnonyType = false;
			// A fresh cache discards any resolutions made under earlier names.
			_targets = new SimpleType[_targetNames.length];
		}
	}

	public IData getAsData()
	{
        Object[][] o = new Object[][]
        {
            {KEY_DTR_TARGETNAMES, toIDataArray(_targetNames)},
            {KEY_DTR_TARGETTYPES, toIDataArray(_targetTypes)},
            {KEY_DTR_TARGET_OWNER_NSNAME,   _targetOwnerNSName},
            {KEY_DTR_SCHEMA_DOMAIN,     _schemaDomain}
        };
		// The four entries are merged into the superclass's IData, which is the object returned.
		IData val = super.getAsData();
	    IDataUtil.merge(IDataFactory.create(o), val);
	    return val;
	}

	/**
	 * Loads state from IData in the same order and with the same fallbacks as setValues.
	 */
	public void setFromData(IData val)
	{
		super.setFromData(val);
		IDataCursor ic = val.getCursor();
        String in = IDataUtil.getString(ic, KEY_DTR_TARGET_OWNER_NSNAME);
        if (in != null)
			_targetOwnerNSName = NSName.create(in);

        in = IDataUtil.getString(ic, KEY_DTR_SCHEMA_DOMAIN);
        _schemaDomain = in;

		Object[] inArray = (Object[])IDataUtil.get(ic, KEY_DTR_TARGETNAMES);
		if (inArray != null) 
		{
			if (_targetNames == null) _targetNames = new QName[inArray.length];
			for (int i = 0; i < inArray.length; i++)
			{
				_targetNames[i] = QName.create((IData)inArray[i]);
			}
		}
		else 
		{
			_targetNames = null;
		}
		IData targetValue = (IData)IDataUtil.get(ic, KEY_DTR_TARGET);
		if(_targetNames == null && targetValue!=null)
		{
			_targetNames = new QName[1];
			_targetNames[0] = QName.create(targetValue);
		}

		inArray = (Object[])IDataUtil.get(ic, KEY_DTR_TARGETTYPES);
		if (inArray != null) 
		{
			if (_targetTypes == null) _targetTypes = new Datatype[inArray.length];
			try
			{
				for (int i = 0; i < inArray.length; i++)
				{
					_targetTypes[i] = Datatype.create((IData)inArray[i]);
				}
			}
			catch(NSException e)
			{
				_targetTypes = null;
			}
		}
		else 
		{
			_targetTypes = null;
		}
		if( _targetTypes != null )
		{
			_useAnonyType = true;
		}
		else if( _targetNames != null )
		{
			_useAnonyType = false;
			_targets = new SimpleType[_targetNames.length];
		}
		// The cursor is released only after the last key has been read.
		ic.destroy();
	}

	/**
	 * Each element must be non-null, because each one is asked for its values.
	 */
	private static final Values[] toArray(SimpleType[] dtArray) {
		if (dtArray == null) return null;
		int len = dtArray.length;
		Values[] valArray = new Values[len];
		for (int i = 0; i < len; i++) {
			valArray[i] = dtArray[i].getValues();
		}
		return valArray;
	}

	private static final Values[] toArray(QName[] qnArray) {
		if (qnArray == null) return null;
		int len = qnArray.length;
		Values[] valArray = new Values[len];
		for (int i = 0; i < len; i++) {
			valArray[i] = qnArray[i].getValues();
		}
		return valArray;
	}

	private static final IData[] toIDataArray(SimpleType[] dtArray)
	{
		if (dtArray == null) return null;
		int len = dtArray.length;
		IData[] valArray = new IData[len];
		for (int i = 0; i < len; i++)
		{
			valArray[i] = dtArray[i].getAsData();
		}
		return valArray;
	}

	private static final IData[] toIDataArray(QName[] qnArray)
	{
		if (qnArray == null) return null;
		int len = qnArray.length;
		IData[] valArray = new IData[len];
		for (int i = 0; i < len; i++)
		{
			valArray[i] = qnArray[i].getAsData();
		}
		return valArray;
	}

	/**
	 * Delegates to the first target, returning false while it cannot be resolved; the cast needs
	 * that target to be a Datatype.
	 */
	public boolean equals( String s1, String s2 )
	{
		Datatype dt = (Datatype)getDatatype();
		if(dt==null)
		{
			return false;
		}
		return dt.equals( s1, s2 );
	}

	public NSName getTargetOwnerName()
	{
		return _targetOwnerNSName;
	}

	public void setTargetOwnerName(NSName name)
	{
		_targetOwnerNSName = name;
	}

	public QName[] getTargetNames()
	{
		return _targetNames;
	}
	
	public boolean useAnonyType()
	{
		return _useAnonyType;
	}
	
	public SimpleType[] getTargets()
	{
		return _targets;
	}

	public SimpleType[] getTargetTypes()
	{
		return _targetTypes;
	}

	/**
	 * Public access to the first target, resolved the same way as getDatatype.
	 */
	public SimpleType getDataTypeRef()
	{
		return this.getDatatype();
	}
}
