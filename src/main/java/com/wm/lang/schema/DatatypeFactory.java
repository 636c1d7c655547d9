/*
 * Builds SimpleType objects by choosing between two datatype implementations: the
 * com.wm.lang.schema.datatype classes and the datatypev2 classes. Methods that take a namespace
 * URI select the first set for the three older XML Schema namespaces and the v2 set for any other
 * non-null URI. For IData input, the dataTypeVersion entry decides. For existing types, instanceof
 * or getVersion decides. Methods taking a Namespace and a target name always produce v2 objects.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.WmList;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.util.Name;
import com.wm.util.QName;

public class DatatypeFactory implements Keys
{
	/**
	 * These three constants are compared by reference (==), so a URI Name selects the older
	 * implementation only when it is the same object as one of them.
	 */
	static final Name APRIL = Name.create("http://www.w3.org/1999/XMLSchema");
	static final Name OCTOBER = Name.create("http://www.w3.org/2000/10/XMLSchema");
	static final Name SEPTEMBER = Name.create("http://www.w3.org/2000/08/XMLSchema");

	public static SimpleType create(Name nsuri, String primitiveTypeName) throws NSException
	{
		if(nsuri != null)
		{
			if(nsuri == APRIL || nsuri == OCTOBER || nsuri == SEPTEMBER)
			{
				return com.wm.lang.schema.datatype.Datatype.create(primitiveTypeName);
			}
			else
			{
				return Datatype.create(primitiveTypeName);
			}  
		}
		// A null URI yields null rather than a default type; createReference, createList and
		// createUnion behave the same way.
		return null;
	}

	public static SimpleType createReference(Name nsuri, QName typeName)
	{
		if(nsuri != null)
		{
			if(nsuri == APRIL || nsuri == OCTOBER || nsuri == SEPTEMBER)
			{
				return new com.wm.lang.schema.datatype.DatatypeRef(typeName);
			}
			else
			{
				return new DatatypeRef(typeName);
			}  
		}
		return null;
	}

	public static SimpleType createReference(Namespace b2bns, QName target, NSName targetB2BQName)
	{
		return DatatypeRef.create(b2bns, target, targetB2BQName);
	}

	public static SimpleType createReference(Namespace b2bns, QName target, NSName targetB2BQName, String domain)
	{
		// The result of DatatypeRef.create is cast to the v2 DatatypeRef so that the schema domain
		// can be set on it.
		SimpleType st = DatatypeRef.create(b2bns, target, targetB2BQName);
		((DatatypeRef)st).setSchemaDomain(domain);
		return st;
	}

	public static SimpleType createList(Name nsuri, QName typeName)
	{
		if(nsuri != null)
		{
			if(nsuri == APRIL || nsuri == OCTOBER || nsuri == SEPTEMBER)
			{
				return new com.wm.lang.schema.datatype.WmList(typeName);
			}
			else
			{
				return new WmList(typeName);
			}  
		}
		return null;
	}

	public static SimpleType createUnion(Name nsuri, QName[] typeNames)
	{
		if(nsuri != null)
		{
			if(nsuri == APRIL || nsuri == OCTOBER || nsuri == SEPTEMBER)
			{
				return new com.wm.lang.schema.datatype.WmUnion(typeNames);
			}
			else
			{
				return new WmUnion(typeNames);
			}  
		}
		return null;
	}

	public static SimpleType create(Namespace ns, IData val) throws NSException
	{
		// The cursor is destroyed right after the version is read, before the chosen create call
		// reads val itself. No version entry means a legacy record and DT_VER_2 means v2; any
		// other value, DT_VER_1 included, falls through to null.
		IDataCursor ic = val.getCursor();
		String uriString = IDataUtil.getString(ic, KEY_DT_VER);
		ic.destroy();
		try
		{
			if(uriString == null)
			{
				return com.wm.lang.schema.datatype.Datatype.create(ns, val);
			}
			else if(uriString.equals(DT_VER_2))
			{
				return Datatype.create(ns, val);
			}
		}
		catch(NSException e)
		{
			// Rethrows a new NSException that carries only the caught exception's toString text.
			throw new NSException(e.toString());
		}
		return null;
	}

	public static SimpleType create(IData val) throws NSException
	{
		IDataCursor ic = val.getCursor();
		String uriString = IDataUtil.getString(ic, KEY_DT_VER);
		ic.destroy();
		try { if(uriString == null) return com.wm.lang.schema.datatype.Datatype.create(val);
			else if(uriString.equals(DT_VER_2)) return Datatype.create(val);
		}
		catch(NSException e)
		{
			throw new NSException(e.toString());
		}
		return null;
	}

	public static SimpleType create(Namespace ns, QName target)
	{
		return Datatype.create(ns, target);
	}
	
	public static SimpleType create(Namespace ns, QName target, String schemaDomain)
	{
		return Datatype.create(ns, target, schemaDomain);
	}

	static final public SimpleType deriveFrom(SimpleType datatype) throws NSException 
	{
		// Any SimpleType that is not a v2 Datatype instance goes to the legacy deriveFrom.
		if (datatype instanceof Datatype)
			return Datatype.deriveFrom(datatype);
		else
			return com.wm.lang.schema.datatype.Datatype.deriveFrom(datatype);
	}

	static final public NSName getTargetOwnerNSName(SimpleType dt) throws NSException 
	{
		// A non-proxy type has no target, so the result is null. For proxies, a version of
		// DT_VER_2 means the v2 DatatypeRef and any other version means the legacy one, as the
		// casts assume.
		if(!dt.isProxy()) return null;
		if(dt.getVersion().equals(DT_VER_2))
		{
			DatatypeRef ref = (DatatypeRef)dt;
			return ref.getTargetOwnerNSName();
		}
		else
		{
			com.wm.lang.schema.datatype.DatatypeRef ref =  (com.wm.lang.schema.datatype.DatatypeRef)dt;
			return ref.getTargetOwnerNSName();
		}
	}

	static final public QName getTargetName(SimpleType dt) throws NSException
	{
		if(!dt.isProxy()) return null;
		if(dt.getVersion().equals(DT_VER_2))
		{
			DatatypeRef ref = (DatatypeRef)dt;
			return ref.getTargetName();
		}
		else
		{
			com.wm.lang.schema.datatype.DatatypeRef ref =  (com.wm.lang.schema.datatype.DatatypeRef)dt;
			return ref.getTargetName();
		}
	}
	
}//end of DatatypeFactory
