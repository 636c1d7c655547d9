/*
 * Static helpers that create, clone, derive and proxy simple types, and list the built-in simple
 * type names. A type is found by asking SchemaRegistry which namespace nodes serve an XML
 * namespace, then looking each node up in the given Namespace and taking the first Schema node
 * that defines the wanted local name. Creation and proxies go through DatatypeFactory, and types
 * derived through the lookup methods get "_customized" appended to their names. The built-in name
 * list is read from the pub.schema.w3c:datatypes schema and cached in a static array under
 * class-level synchronization.
 */
package com.wm.lang.schema;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.datatypev2.InterDatatype;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.util.QName;
import com.wm.util.sort.QuickSort;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

public class SimpleTypeUtil
{
	/**
	 * Node name of the built-in datatypes schema; it serves both as the cache guard and as the
	 * lookup key for built-in names.
	 */
	private static final NSName DT = NSName.create("pub.schema.w3c:datatypes");
	private static final String ANONYMOUS = "#anonymous";
	private static final String OLD_REAL = "real";
	private static final String REAL = "real (deprecated)";
	private static final String SOMETHING = "something";
	private static final String SYS_TURN_OFF_CLONING_DATATYPES = "watt.core.schema.tempForEDI.turnOffCloningDatatypes";

	private static final QName QNAME_OF_URSIMPLETYPE = 
    QName.create("http://www.w3.org/1999/XMLSchema", "urSimpleType");

	private static final String SUFFIX = "_customized";
	private static boolean _turnOffCloningDatatypes = false;
	private static boolean _readSystemProperties = false;

	/**
	 * Last computed sorted name list; it is reused only while the registry still maps the built-in
	 * namespace to DT.
	 */
	private static String[] _cachedNames = null;

	public static final String getBuiltInSimpleTypeXMLNamespace()
	{
		return "http://www.w3.org/2001/XMLSchema";
	}

	/**
	 * A cached list is handed out as a copy so callers cannot alter the cache. If the registry no
	 * longer maps the built-in namespace to DT, the names are recomputed from the node even when a
	 * cache exists. Returns null when no cache is usable and DT is not a schema node.
	 */
	public static final synchronized String[] getBuiltInSimpleTypeNames(Namespace ns)
	{
		boolean builtInSchemaExists = false;
		SchemaRegistry.current();
		HashSet builtInXMLNamespace = SchemaRegistry.getNamespaceMap(SimpleTypeUtil.getBuiltInSimpleTypeXMLNamespace());
		if (builtInXMLNamespace != null)
			builtInSchemaExists = builtInXMLNamespace.contains(DT);
		String[] strNames = null;
		if (builtInSchemaExists && _cachedNames != null)
		{
			strNames = new String[_cachedNames.length];
			System.arraycopy(_cachedNames, 0, strNames, 0, _cachedNames.length);
		}
		else
		{
			NSNode node = ns.getNode(DT);
			Vector names = new Vector();
			if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE))
			{
				Schema schema = (Schema)node;
				Enumeration types = schema.types();
				ContentType type;
				while (types.hasMoreElements()) {
					type = (ContentType)types.nextElement();
					// Only non-abstract simple types are collected.
					if (type.getType() == ContentType.TYPE_SIMPLE && !((SimpleType)type).isAbstract()) {
						names.addElement(type.getName());
					}
				}
				names.removeElement("QName");
				names.removeElement("NOTATION");
				names.removeElement("derivationControl");
				names.removeElement("simpleDerivationSet");
				strNames= new String[names.size()];
				names.copyInto(strNames);
				// Sorted through SPLString wrappers and QuickSort before being cached.
				strNames=sort(strNames);
				_cachedNames = strNames;
			}
		}
		return strNames;
	}
	
	/**
	 * Qualifies each built-in name with the 2001 XML Schema namespace, so "string" becomes a QName
	 * with that namespace and local name "string".
	 */
	public static final QName[] getQNamesOfBuiltInSimpleTypes(Namespace ns)
	{
		String[] strNames = getBuiltInSimpleTypeNames(ns);
		QName[] qNames = new QName[strNames.length];
		for (int i = 0; i < strNames.length; i++)
		{
			qNames[i] = QName.create(SimpleTypeUtil.getBuiltInSimpleTypeXMLNamespace(), strNames[i]);
		}
		return qNames;
	}

	/**
	 * A null name gives null; any other name is qualified with the built-in namespace, so it is
	 * always looked up as a built-in type.
	 */
	public static final SimpleType create(Namespace ns, String targetName)
	{
		if (targetName == null)
		{
			return null;
		}

		QName target = QName.create(SimpleTypeUtil.getBuiltInSimpleTypeXMLNamespace(), targetName);
		return SimpleTypeUtil.create(ns, target);
	}

	/**
	 * Returns null unless isSafe passes; otherwise returns whatever DatatypeFactory.create gives.
	 */
	public static final SimpleType create(Namespace ns, QName target)
	{
 		SimpleType simpleType = null;
		if (isSafe(ns, target))
		{
	    simpleType = DatatypeFactory.create(ns, target);
	  }
		return simpleType;
	}

	/**
	 * Searches every schema node registered for the target's namespace, stopping at the first that
	 * defines the local name, and returns a deep clone of that type. A type that is not found and
	 * a clone that throws both yield null.
	 */
	public static final SimpleType cloneBI(Namespace ns, QName target)
	{
    SimpleType simpleType = null;
    if (isSafe(ns, target))
		{
      NSName[] qnames = SchemaRegistry.resolve(target.getNamespace());
      if (qnames != null)
      {
        NSNode node;
        Schema schema;
        for (int index = 0; index < qnames.length; index++)
        {
          node = ns.getNode(qnames[index]);
          if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE))
          {
            schema = (Schema)node;
            simpleType = schema.getSimpleType(target.getNCName());
            if (simpleType != null)
            {
              break;
            }
          }
        }
      }
    }
    if (simpleType != null)
    {
      try
      {
        return (SimpleType)simpleType.deepClone();
      }
      catch (Exception ex)
      {
      }
    }
    return null;
  }

  /**
   * The QName-based lookups use this guard: the namespace, the target and both parts of the QName
   * must be non-null.
   */
  private static final boolean isSafe(Namespace ns, QName target)
  {
    return (ns != null && target != null && target.getNamespace() != null && target.getNCName() != null);
  }

  public static final SimpleType cloneSmartly(Namespace ns, SimpleType simpleType, String schemaDomain) throws Exception
  {
    if (simpleType.isProxy())
    {
      QName targetName = DatatypeFactory.getTargetName(simpleType);
      String xmlns = targetName.getNamespace();
      // a proxy without an XML namespace refers to a type by its owner's node name
      if (xmlns == null)
      {
        return SimpleTypeUtil.createProxy(ns, DatatypeFactory.getTargetOwnerNSName(simpleType), targetName.getNCName(), schemaDomain);
      }
    }
    // Any other type is rebuilt from the original's values.
    SimpleType st = DatatypeFactory.create(ns, simpleType.getValues());
    // A null QName counts as not built-in, so such a type also gets schemaDomain, on either
    // InterDatatype variant. Built-ins keep whatever domain the factory assigned.
    if (st.getQName() == null || !BuiltIns.current().containsKey(st.getQName()))
    {
      if (st instanceof InterDatatype)
      {
        ((InterDatatype)st).setSchemaDomain(schemaDomain);
      }
      else if (st instanceof com.wm.lang.schema.datatype.InterDatatype)
      {
        ((com.wm.lang.schema.datatype.InterDatatype)st).setSchemaDomain(schemaDomain);
      }
    }
    return st;
  }

  public final static SimpleType clone(Namespace ns, SimpleType simpleType)
  {
    return null;
  }

	/**
	 * Wraps each string so QuickSort can order them, then unwraps them in sorted order into a new
	 * array; the input array itself is not reordered.
	 */
	private static final String[] sort(String[] s)
	{
		SPLString[] ss = new SPLString[s.length];
		for (int i = 0; i < s.length; i++)
		{
			ss[i] = new SPLString(s[i]);
		}
		SPLString sr[] = (SPLString[])(new QuickSort(ss).getItems());

		String rv[] = new String[s.length];
		for (int i = 0; i < s.length; i++)
		{
			rv[i] = sr[i].getValue();
		}
		return rv;
	}

	/**
	 * Reads the system property once and caches it; a missing property parses as false.
	 */
	private static final boolean turnOffCloningDatatypes()
	{
		if(!_readSystemProperties)
		{
			_turnOffCloningDatatypes = new Boolean(System.getProperty(SYS_TURN_OFF_CLONING_DATATYPES)).booleanValue();
			_readSystemProperties = true;
		}
		return _turnOffCloningDatatypes;
	}

	/**
	 * Uses the same first-match search as cloneBI, but returns a derived type named with SUFFIX
	 * instead of a clone. Returns null when the guard fails, the type is not found or derivation
	 * throws.
	 */
	public final static SimpleType deriveFrom(Namespace ns, QName target)
	{
		if (isSafe(ns, target))
		{
			SimpleType simpleType = null;
			NSName[] qnames = SchemaRegistry.resolve(target.getNamespace());
			if (qnames != null)
			{
				NSNode node;
				Schema schema;
				for (int index = 0; index < qnames.length; index++)
				{
					node = ns.getNode(qnames[index]);
					if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE))
					{
						schema = (Schema)node;
						simpleType = schema.getSimpleType(target.getNCName());
						if (simpleType != null)
						{
							break;
						}
					}
				}
			}
			if (simpleType != null)
			{
				return createDerivedType(simpleType);				
			}
		}
		return null;
	}

	/**
	 * Looks the type up directly in the node named b2bQName, bypassing SchemaRegistry; the
	 * arguments are not checked for null.
	 */
	public final static SimpleType deriveFrom(Namespace ns, NSName b2bQName, String ncName)
	{
		NSNode node = ns.getNode(b2bQName);
		SimpleType simpleType =null;
		if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE))
		{
			Schema schema = (Schema)node;
			SimpleType temp = schema.getSimpleType(ncName);
			if(temp!=null)
			{
			  simpleType = temp;
		  }
		}
		if(simpleType!=null)
		{
			return createDerivedType(simpleType);
		}
		
		return null;
	}	
	
	/**
	 * Derives through DatatypeFactory and appends SUFFIX, so a derived name "foo" becomes
	 * "foo_customized". Exceptions are swallowed and give null.
	 */
	private static final SimpleType createDerivedType(SimpleType simpleType)
	{				
		try
		{
			SimpleType derivedType = DatatypeFactory.deriveFrom(simpleType);
			derivedType.setName(derivedType.getName()+SUFFIX);
			return derivedType;
		}
		catch (Exception ex)
		{
		}
		return null;		
	}
	
	/**
	 * Unlike the lookup variants, adds no suffix and lets factory exceptions propagate; a null
	 * input returns null.
	 */
	public final static SimpleType deriveFrom(SimpleType simpleType) throws Exception
	{
		if(simpleType==null)
		{
			return null;
		}
		return DatatypeFactory.deriveFrom(simpleType);
	}	
	

	public static final SimpleType createProxy(Namespace ns, QName target)
	{
		if (isSafe(ns, target))
		{
      return DatatypeFactory.create(ns, target);
    }
    return null;
  }

  /**
   * Same guard as create, but also passes schemaDomain to the factory.
   */
  public static final SimpleType createProxy(Namespace ns, QName target, String schemaDomain)
	{
		if (isSafe(ns, target))
		{
			return DatatypeFactory.create(ns, target, schemaDomain);
		}
		return null;
	}

  /**
   * Builds a reference by node name and a namespace-less local name. Only a null node name gives
   * null; the namespace and the local name are not checked.
   */
  public static final SimpleType createProxy(Namespace ns, NSName targetB2BQName, String targetNCName)
  {
    if(targetB2BQName!=null)
    {
      return DatatypeFactory.createReference(ns, QName.create(null, targetNCName), targetB2BQName);
    }
    return null;
  }
  
  public static final SimpleType createProxy(Namespace ns, NSName targetB2BQName, String targetNCName, String domain)
  {
	if(targetB2BQName!=null)
	{
	  return DatatypeFactory.createReference(ns, QName.create(null, targetNCName), targetB2BQName, domain);
	}
	return null;
  }

}
