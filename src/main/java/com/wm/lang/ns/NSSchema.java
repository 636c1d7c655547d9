/*
 * Holds one schema as a namespace node: three name-keyed symbol spaces for attribute declarations,
 * element declarations and type definitions, plus a name, target namespace, schema domain, origin
 * URI, modifiable flag and URI/prefix pairs. Adding a declaration or type, or moving to a new
 * target namespace, first asks SchemaRegistry which schemas are filed under that namespace and
 * domain, and throws a TNSException for a name already held by one of them. Changing the target
 * namespace or domain unregisters and re-registers the schema so the registry's index follows the
 * new key. State round-trips through Values and IData maps built on shared keys, and loading new
 * state first marks every held item destroyed. A transient schema skips the registry lookups done
 * for attributes, elements and the target namespace.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SymbolSpace;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmFormattable;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.DatatypeRef;
import com.wm.lang.schema.gen.DTDCompiler;
import com.wm.lang.schema.tx.Translator;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDSourcePackagerHack;
import com.wm.lang.xml.ElementNode;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Destroyable;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.QuickSort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NSSchema extends NSNode implements ValuesCodable, Schema, Destroyable, Showable, Modifiable, HasOriginURI, WmFormattable
{

	public static final String TYPE_KEY = "schema";

	public static final NSType TYPE = NSType.create(TYPE_KEY);


	/**
	 * Summary message for the TNSException thrown by setTargetNamespace; the exception's detail
	 * string lists each clash on its own line.
	 */
	static final String MESSAGE_NAME_COLLISION = "Name collision (s)";

	/**
	 * The schema's own name, kept apart from the NSName passed to the node constructor; the
	 * name-only constructor sets just this.
	 */
	String _name;

	String _targetNS;

	/**
	 * Each symbol space maps a local name to its item; the package constructor allocates all three
	 * with size 11, while setValues and setFromData build one only when it is still null and the
	 * map carries its key.
	 */
	SymbolSpace _attributes;

	SymbolSpace _elements;

	SymbolSpace _types;

	int _internalType;

	/**
	 * Changed only through setRegistration and clearRegistration; setTargetNamespace reads it to
	 * decide whether to take the schema out of the registry and put it back.
	 */
	boolean _registered;
	
	/**
	 * Set only by createTransientSchema; while true, target-namespace checks for attributes and
	 * elements find nothing and setTargetNamespace just assigns.
	 */
	boolean _transient;

	String _originURI;
	
	/**
	 * Kept as the string "true" or "false" rather than a boolean, so it is written to and read
	 * from the Values and IData maps unchanged.
	 */
	String _modifiable;
	
	IData _uriReferencePrefixPairs;
	
	/**
	 * Second key, beside the target namespace, under which SchemaRegistry files and resolves this
	 * schema.
	 */
	String _schemaDomain;
  
	/**
	 * These keys are shared by getValues, setValues, getAsData, setFromData and getView; renaming
	 * one stops stored schemas from loading that field.
	 */
	public static final String KEY_NSS_NAME = "name";

	public static final String KEY_NSS_TARGETNS = "targetNamespace";

	public static final String KEY_NSS_DOMAIN = "schemaDomain";

	public static final String KEY_NSS_ATTRIBUTES = "attributes";

	public static final String KEY_NSS_ELEMENTS = "elements";

	public static final String KEY_NSS_TYPES = "types";

	public static final String KEY_NSS_CONTENTTYPE = "contentType";
	
	public static final String KEY_NSS_URI_REFERENCE_PREFIX_PAIRS = "uriReferencePrefixPairs";
	
	public static final String KEY_NSS_ORIGIN_URI = "originURI";
	
	public static final String KEY_NSS_MODIFIABLE = "modifiable";
	

	//
	//
	// NSS constructors
	//
	//
	NSSchema(Namespace ns, IData values)
	{
		// All loading is left to NSNode's constructor; no symbol space is allocated here.
		super(ns, values);
	}

	NSSchema(Namespace ns, Values values)
	{
		// The Values argument is cast to IData so both constructors take the same NSNode path.
		super(ns, (IData)values);
	}

	protected NSSchema(Namespace ns, NSPackage nsPackage, NSName nsName)
	{
		// Used by create and createTransientSchema; the three symbol spaces start empty and the
		// schema starts modifiable.
		super(ns, nsPackage, nsName, TYPE);
		_attributes = new SymbolSpace(this, 11);
		_elements = new SymbolSpace(this, 11);
		_types = new SymbolSpace(this, 11);
		_modifiable = "true"; 
	}

	protected NSSchema(Namespace ns, String name)
	{
		// No package or NSName is given and the three symbol spaces stay null.
		super(ns, null, null, TYPE);
		_name = name;
		_modifiable = "true"; 
	}
		
	////////////////////////////////////////////////////////////////////////////
	// 
	// NSSchema instance methods to satisfy Schema interface
	//
	////////////////////////////////////////////////////////////////////////////

	public String getName()
	{
		return _name;
	}


	public int getType()
	{
		// Same constant that getValues and getAsData write under the contentType key.
		return 3;
	}

	
	public String getTargetNamespace()
	{
		return _targetNS;
	}

	
	public String getSchemaDomain()
	{
		return _schemaDomain;
	}
  	

	public boolean containsAttribute(String ncName)
	{
		return (null != ncName && _attributes.containsKey(ncName));
	}



	public boolean containsElement(String ncName)
	{
		return (null != ncName && _elements.containsKey(ncName));
	}
	

	public boolean containsType(String ncName)
	{
		return (null != ncName && _types.containsKey(ncName));
	}

	
	public boolean containsSimpleType(String ncName)
	{
		// True only when the name is present and the stored ContentType reports TYPE_SIMPLE;
		// containsComplexType does the same test for TYPE_COMPLEX.
		return (null != ncName && _types.containsKey(ncName) && ((ContentType)_types.get(ncName)).getType() == ContentType.TYPE_SIMPLE);
	}


	public boolean containsComplexType(String ncName)
	{
		return (null != ncName && _types.containsKey(ncName) && ((ContentType)_types.get(ncName)).getType() == ContentType.TYPE_COMPLEX);
	}


	public boolean containsInTargetNamespace(String ncName, int abstractionType)
	{
		// A transient schema, or one without a target namespace, answers false without consulting
		// the registry.
		if (_transient) return false;
		
		if (null != _targetNS)
		{
			return containsInTargetNamespace(getNamespace(), _targetNS, ncName, abstractionType, getSchemaDomain());
		}
		return false;
	}

	/**
	 * Resolves the namespace and domain to NSNames through SchemaRegistry.resolve, fetches each
	 * node from ns, and for each node typed as a schema tests the symbol space chosen by
	 * abstractionType; missing nodes, non-schema nodes and unknown abstraction codes never match.
	 */
	public static final boolean containsInTargetNamespace(Namespace ns, String targetNamespace, String ncName, int abstractionType, String domain)
	{
		if (null == targetNamespace)
			return false;
		NSName[] qnames = SchemaRegistry.resolve(targetNamespace, domain);
		if (null == qnames) return false;
		
		boolean found = false;
		NSNode node;
		Schema schema;
		
		for (int index=0; index < qnames.length; index++)
		{
			node = ns.getNode(qnames[index]);
			
			if (null != node && node.getNodeTypeObj().equals(NSSchema.TYPE))
			{
				schema = (Schema)node;
				
				// 1 = element, 2 = attribute, 3 = type definition
				switch(abstractionType)
				{
					case 1:
						found = schema.containsElement(ncName);
						break;
						
					case 2:
						found = schema.containsAttribute(ncName);
						break;
						
					case 3:
						found = schema.containsType(ncName);
						break;
				}
			}
			
			// Stops at the first hit: with resolved names [a, b] where only b holds the name, the
			// loop tests a, then b, and returns true without reading further entries.
			if (found) break;
				
		}
		
		return found;
	}

	
	private String lookupInTargetNamespace(String ncName, int abstractionType)
	{
		if (_transient) return null;
		if (null != _targetNS)
		{
			return lookupInTargetNamespace(getNamespace(), _targetNS, ncName, abstractionType, getSchemaDomain());
		}
		return null;		
	}

	
	// When an item of same name and abstraction as ncName is found, return the qname as a string designating the schema and package
	// in which it lives.  Otherwise return null.  
	private static final String lookupInTargetNamespace(Namespace ns, String targetNamespace, String ncName, int abstractionType, String domain)
	{
		// Same scan as containsInTargetNamespace but resolved through
		// SchemaRegistry.resolveDomain, and it returns the matching NSName as a string so put can
		// report where the clash lives.
		if (null == targetNamespace)
			return null;
		NSName[] qnames = SchemaRegistry.resolveDomain(targetNamespace, domain);
		if (null == qnames) return null;
		
		boolean found = false;
		NSNode node;
		Schema schema;
		
		for (int index=0; index < qnames.length; index++)
		{
			node = ns.getNode(qnames[index]);
			
			if (null != node && node.getNodeTypeObj().equals(NSSchema.TYPE))
			{
				schema = (Schema)node;
				
				// 1 = element, 2 = attribute, 3 = type definition
				switch(abstractionType)
				{
					case 1:
						found = schema.containsElement(ncName);
						break;
						
					case 2:
						found = schema.containsAttribute(ncName);
						break;
						
					case 3:
						found = schema.containsType(ncName);
						break;
				}
			}
			
			if (found) return qnames[index].toString();
				
		}
		
		return null;
	}

	
	public Enumeration attributes()
	{
		// Enumerates the live symbol space values in table order, unsorted; getAttributes gives a
		// sorted copy.
		return _attributes.elements();
	}

	
	public Enumeration elements()
	{
		return _elements.elements();
	}

	
	public Enumeration types()
	{
		return _types.elements();
	}

	
	public Object get(String ncName)
	{
		// Spaces are searched element, then attribute, then type: a name defined as both an
		// element and a type, say "order", returns the element.
		if (null == ncName) return null;
		
		Object o = _elements.get(ncName);
		if (null != o) return o;
		
		o = _attributes.get(ncName);
		if (null != o) return o;
		
		return _types.get(ncName);
	}

	
	public WmAttribute getAttribute(String ncName)
	{
		return (null == ncName) ? null : (WmAttribute)_attributes.get(ncName);
	}
	      

	public WmElement getElement(String ncName)
	{
		return (null == ncName) ? null : (WmElement)_elements.get(ncName);
	}

	public ContentType getType(String ncName)
	{
		return (null == ncName) ? null : (ContentType)_types.get(ncName);
	}


	public WmAttribute[] getAttributes()
	{
		// Copies the symbol space values into a fresh typed array and sorts it with
		// QuickSort.sort; a null space gives null rather than an empty array.
		return (_attributes == null) ? null :
			(WmAttribute[] ) QuickSort.sort(getWmAttributeArrayFromMap(_attributes));	
	}

	public WmElement[] getElements()
	{
		return (_elements == null) ? null :
			(WmElement[]) QuickSort.sort(getWmElementArrayFromMap(_elements));	
	}

	public TypeDef[] getTypes()
	{
		return (_types == null) ? null :
			(TypeDef[]) QuickSort.sort(getTypeDefArrayFromMap(_types));
	}


	/**
	 * Returns null both when the name is absent and when the stored type is not simple; no cast
	 * error reaches the caller.
	 */
	public SimpleType getSimpleType(String ncName)
	{
		if (null != ncName)
		{
			ContentType ct = (ContentType)_types.get(ncName);
			if (null != ct && ct.getType() == ContentType.TYPE_SIMPLE)
				return (SimpleType)ct;
		}
		return null;		
	}


	public ComplexType getComplexType(String ncName)
	{
		if (null != ncName)
		{
			ContentType ct = (ContentType)_types.get(ncName);
			if (null != ct && ct.getType() == ContentType.TYPE_COMPLEX)
				return (ComplexType)ct;
		}
		return null;		
	}


	public void setName(String name)
	{
		_name = name;
	}

	
	public void setTargetNamespace(String targetNamespace) throws TNSException
	{
		// A transient schema takes the new value with no collision check and no registry update.
		if (_transient)
		{
			_targetNS = targetNamespace;
			return;
		}
		
		boolean hasNewNS = (null != targetNamespace); 
		boolean hadOldNS = (null != _targetNS);
		boolean wasRegistered = _registered;
					
		// Two nulls, or two equal strings such as "urn:a" and "urn:a", return here with no
		// registry traffic.
		boolean unchanged = (hasNewNS && hadOldNS && _targetNS.equals(targetNamespace)) || (!hasNewNS && !hadOldNS);
		if (unchanged)
			return;
		
		if (hasNewNS)
		{
			// A namespace found as a key in XSDSourcePackagerHack.schemaMap forces the domain to
			// null first, which itself unregisters and re-registers the schema, so the search
			// below runs under the null domain.
			if (XSDSourcePackagerHack.schemaMap.containsKey(targetNamespace))
				setSchemaDomain(null);
			
			NSName[] qnames = SchemaRegistry.resolve(targetNamespace, getSchemaDomain());
			
			if (null == qnames)
			{
				// doesn't exist; no collision possible
			}
			else
			{
				Enumeration elements = null,types = null;
				List<String> errors = new ArrayList<String>();
				NSNode node;
				Schema schema;
				String name;
				
				// Checks this schema's element and type names against every registered schema
				// under the new namespace; attribute names are not compared. Every clash is
				// collected so that one exception reports them all, for example "{urn:a} order -
				// element decl - in pkg:s".
				for (int index = 0; index < qnames.length; index++)
				{
					node = ns.getNode(qnames[index]);
					if (null != node && node.getNodeTypeObj().equals(NSSchema.TYPE))
					{
						schema = (Schema)node;
						
						elements = _elements.keys();
						while (elements.hasMoreElements())
						{
							name = (String)elements.nextElement();
							if (schema.containsElement(name))
								errors.add("{" + targetNamespace + "} " + name + " - element decl - in " + qnames[index]);
						}
						types = _types.keys();
						while (types.hasMoreElements())
						{
							name = (String)types.nextElement();
							if (schema.containsType(name))
								errors.add("{" + targetNamespace + "} " + name + " - type def - in " + qnames[index]);
						}
						
					}
					
				}
				
				if (!errors.isEmpty())
				{
					StringBuffer sb = new StringBuffer();
					for (String error : errors)
					{
						sb.append(error).append('\n');
					}
					// Thrown before the registry or _targetNS is touched, so on a clash the schema
					// keeps its previous target namespace.
					throw new TNSException(MESSAGE_NAME_COLLISION, sb.toString());
				}
			}
		}
		
		// Unregistering before the field changes lets the registry drop the entry filed under the
		// old namespace.
		if (wasRegistered)
		{	
			SchemaRegistry.unregister(this);
		}

		_targetNS = targetNamespace;
		// Re-registered only when it was registered before and a namespace remains; setting null
		// leaves the schema out of the registry.
		if (hasNewNS && wasRegistered)
		{
			SchemaRegistry.register(this);			
		}

	}


	public void setSchemaDomain(String domain)
	{
		// Equal values, including two nulls, change nothing; otherwise the schema is unregistered,
		// the domain swapped and the schema registered again, whatever _registered says.
		boolean oldIsNull = (null == _schemaDomain);
		boolean newIsNull = (null == domain);
		
		if (oldIsNull && newIsNull)
			return;
		
		if (!oldIsNull && _schemaDomain.equals(domain))
			return;
		
		SchemaRegistry.unregister(this);
		_schemaDomain = domain;
		SchemaRegistry.register(this);
	}


	public WmAttribute put(WmAttribute attribute) throws TNSException
	{
		String foundAt;
		
		// Attribute codes are 2 for the lookup; the name of the schema found fills both message
		// arguments. A same-named attribute already in this schema is replaced and returned.
		if (null != (foundAt = lookupInTargetNamespace(attribute.getName(), 2)))
		{
			throw new TNSException(NSExceptionBundle.class, NSExceptionBundle.MSG_NAME_COLLISION, "", foundAt, foundAt);
		}
		
		return (WmAttribute)_attributes.put(attribute.getName(), attribute);			
	}


	public WmElement put(WmElement element) throws TNSException
	{
		String foundAt;
		
		if (null != (foundAt = lookupInTargetNamespace(element.getName(), 1)))
		{
			throw new TNSException(NSExceptionBundle.class, NSExceptionBundle.MSG_NAME_COLLISION, "", foundAt, foundAt);
		}
		
		return (WmElement)_elements.put(element.getName(), element);			
	}
	

	public ContentType put(ContentType ct) throws TNSException
	{
		String foundAt;
		
		// Calls the static lookup with this schema's fields directly, so the transient test made
		// by the instance wrapper is not applied to type names.
		if (null != (foundAt = lookupInTargetNamespace(getNamespace(), _targetNS, ct.getName(), 3, getSchemaDomain())))
		{
			throw new TNSException(NSExceptionBundle.class, NSExceptionBundle.MSG_NAME_COLLISION, "", foundAt, foundAt);
		}
		
		int type = ct.getType();
		
		// content of type 3 is not stored
		if (type == ContentType.TYPE_ANY)
		{
			// Nothing is stored for TYPE_ANY content; the null return looks the same as adding a
			// new name with no predecessor.
			return null;
		}
		
		// A previous type of the same name is marked destroyed before it is replaced, and that
		// destroyed object is what the put call returns.
		Object dup = _types.get(ct.getName());
		if (null != dup)
			markDestroyed((Destroyable)dup);
		
		return (ContentType)_types.put(ct.getName(), ct);			
	}


	public WmAttribute removeAttribute(String ncName)
	{
		if (null == ncName) return null;
		
		// The removed attribute is marked destroyed before it is handed back; an unknown name
		// returns null.
		WmAttribute attribute = (WmAttribute)_attributes.remove(ncName);
		if (null != attribute) attribute.setDestroyed();
		
		return attribute;
	}
	
	
	public WmElement removeElement(String ncName)
	{
		if (null == ncName) return null;
		
		WmElement element = (WmElement)_elements.remove(ncName);
		if (null != element) element.setDestroyed();
		
		return element;
	}
	
	public ContentType removeType(String ncName)
	{
		if (null == ncName) return null;
		
		ContentType ct = (ContentType)_types.remove(ncName);
		// Only types implementing Destroyable are flagged; an absent name yields null.
		if (ct instanceof Destroyable) ((Destroyable)ct).setDestroyed();
		
		return ct;
	}


	////////////////////////////////////////////////////////////////////////////
	// 
	// NSSchema instance creation methods to satisfy Schema interface
	//
	////////////////////////////////////////////////////////////////////////////


	public static final NSSchema create(Namespace ns, NSPackage nsPackage, NSName nsName)
	{
		return new NSSchema(ns, nsPackage, nsName);
	}


	public static final NSSchema createTransientSchema(Namespace ns, NSPackage nsPackage, NSName nsName)
	{
		NSSchema schema = create(ns, nsPackage, nsName);
		// The transient flag is set after construction, so the symbol spaces are allocated as for
		// any package schema.
		schema.setTransient(); 
		return schema;
	}
	
	
	public static final NSSchema createRef(Namespace ns, String name, NSName targetName)
	{
		return new NSSchemaRef(ns, name, targetName);
	}
	

	public static final Values create(Namespace ns, NSName name, String targetNS, String url) throws java.io.IOException, com.wm.lang.xml.WMDocumentException
	{
		return null;
	}


	public static final NSSchema[] createFromDTD(Namespace ns, String url) throws java.io.IOException, com.wm.lang.xml.WMDocumentException, Exception
	{
		return DTDCompiler.compileIntoTransientSchemas(ns, url);
	}

	
	public static final Values createFromXSD2(Namespace ns, String url, String schemaDomain, boolean validateUsingXerces)throws java.io.IOException, com.wm.lang.xml.WMDocumentException, Exception
	{
		return XSDCompiler.compileIntoTransientSchemas2(ns, url, schemaDomain, validateUsingXerces);
	}
		

	public static final NSSchema create(Namespace ns, IData values)
	{
		return new NSSchema(ns, values);
	}


	public static final NSSchema create(Namespace ns, Values values)
	{
		return new NSSchema(ns, values);
	}
	
	
	public static final NSSchema create(Translator tx)
	{
		return null;
	}

	public static final WmElement createElement(IData values)
	{
		return WmElement.create(null, values);
	}


	public static final WmElement createElement(String ncName)
	{
		return WmElement.create(ncName);
	}


	public static final WmElement createElement(String targetNS, String targetNCName)
	{
		return WmElement.create(targetNS, targetNCName);
	}


	public static final WmAttribute createAttribute(IData values)
	{
		return WmAttribute.create(null, values);
	}


	public static final WmAttribute createAttribute(String ncName)
	{
		return WmAttribute.create(ncName);
	}


	public static final SimpleType createDatatype(IData values)
	{	
		SimpleType st = null;

		// An NSException from Datatype.create is swallowed and null returned, while the String
		// overload below lets it propagate.
		try
		{
			st = Datatype.create(values);
		}
		catch(NSException ne)
		{
			// creation failures yield null
		}
		
		return st;
	}

	public static final SimpleType createDatatype(String ncName) throws NSException
	{
		return Datatype.create(ncName);
	}

	public static final SimpleType createDatatypeRef(String targetNS, String ncName)
	{	
		return new DatatypeRef(targetNS, ncName);
	}

	public static final SimpleType createDatatypeRef(QName qName)
	{	
		return new DatatypeRef(qName);
	}

	public static final ComplexType createComplexType(String ncName)
	{
		return WmComplexType.create(ncName);
	}
	
	
	public static final ComplexType createComplexType(String ncName, String targetNS, String targetNCName)
	{
		return WmComplexType.create(ncName, targetNS, targetNCName);
	}

	public static final ContentType createContentType(IData values)
	{
		return null;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Validation methods
	//
	////////////////////////////////////////////////////////////////////////////

	public boolean validate(ElementNode node, Object workspace)
	{
		return true;
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	// 
	// NSSchema instance methods to satisfy ValuesCodable interface
	//
	////////////////////////////////////////////////////////////////////////////

	public Values getValues()
	{
        // Null symbol spaces are written as null entries; the resulting pairs are copied onto the
        // Values produced by NSNode.
        Object[][] o = {
			{KEY_NSS_CONTENTTYPE, Integer.toString(3)},
            {KEY_NSS_NAME, _name},
			{KEY_NSS_TARGETNS, _targetNS},
			{KEY_NSS_DOMAIN, _schemaDomain},
			{KEY_NSS_ATTRIBUTES, (null == _attributes)?null:_attributes.getValues()},
			{KEY_NSS_ELEMENTS, (null == _elements)?null:_elements.getValues()},
			{KEY_NSS_TYPES, (null == _types)?null:_types.getValues()},
			{KEY_NSS_URI_REFERENCE_PREFIX_PAIRS, _uriReferencePrefixPairs},
			{KEY_NSS_ORIGIN_URI, _originURI },
			{KEY_NSS_MODIFIABLE, _modifiable }    			
		};
		return super.getValues().copyFrom(new Values(o));
	}


	public void setValues(Values values)
	{
		// Items handed out before the reload are flagged destroyed first. Existing symbol spaces
		// are refilled in place, and a space whose key is absent from values keeps its old
		// content.
		markDestroyed();
		
		super.setValues(values);
        _name = values.getString(KEY_NSS_NAME);
		_targetNS = values.getString(KEY_NSS_TARGETNS);
		_schemaDomain = values.getString(KEY_NSS_DOMAIN);
        Values in = values.getValues(KEY_NSS_ATTRIBUTES);
		if (null != in)
		{
			if (null != _attributes)
				_attributes.setValues(in);
			else
				_attributes = new SymbolSpace(this, in);
		}
        in = values.getValues(KEY_NSS_ELEMENTS);
		if (null != in)
		{
			if (null != _elements)
				_elements.setValues(in);
			else
				_elements = new SymbolSpace(this, in);
		}
        in = values.getValues(KEY_NSS_TYPES);
		if (null != in)
		{
			if (null != _types)
				_types.setValues(in);
			else
				_types = new SymbolSpace(this, in);
		}
		_uriReferencePrefixPairs = (IData)values.get(KEY_NSS_URI_REFERENCE_PREFIX_PAIRS);
		_originURI = values.getString(KEY_NSS_ORIGIN_URI);
		// A missing modifiable entry falls back to "true"; setFromData stores whatever it finds,
		// and isModifiable treats a null the same as "true".
		if (values.getString(KEY_NSS_MODIFIABLE) != null) {
			_modifiable = values.getString(KEY_NSS_MODIFIABLE);
		} else {
			_modifiable = "true";    			
		}

	}


	public IData getAsData()
	{
		IData val = super.getAsData();
		IDataCursor ic = val.getCursor();
		// Each insertAfter leaves the cursor on the new entry, so keys follow NSNode's keys in
		// this order; null target namespace, domain, spaces and pairs are left out, while
		// originURI and modifiable are always written.
		ic.insertAfter(KEY_NSS_CONTENTTYPE, Integer.toString(3));
		ic.insertAfter(KEY_NSS_NAME, _name);
		if (null != _targetNS) ic.insertAfter(KEY_NSS_TARGETNS, _targetNS);
		if (null != _schemaDomain) ic.insertAfter(KEY_NSS_DOMAIN, _schemaDomain);
		if (null != _attributes) ic.insertAfter(KEY_NSS_ATTRIBUTES, _attributes.getAsData());
		if (null != _elements) ic.insertAfter(KEY_NSS_ELEMENTS, _elements.getAsData());
		if (null != _types) ic.insertAfter(KEY_NSS_TYPES, _types.getAsData());
		if (null != _uriReferencePrefixPairs) ic.insertAfter(KEY_NSS_URI_REFERENCE_PREFIX_PAIRS, _uriReferencePrefixPairs);
		ic.insertAfter(KEY_NSS_ORIGIN_URI, _originURI);
		ic.insertAfter(KEY_NSS_MODIFIABLE, _modifiable);
		// The cursor is released once all entries are in place.
		ic.destroy();

		return val;
	}

	    
	public void setFromData(IData values)
	{
		// Same reload rules as setValues: old items are flagged destroyed and existing spaces are
		// refilled in place.
		markDestroyed();
		
		super.setFromData(values);
		IDataCursor ic = values.getCursor();
		_name = IDataUtil.getString(ic, KEY_NSS_NAME);
		_targetNS = IDataUtil.getString(ic, KEY_NSS_TARGETNS);
		_schemaDomain = IDataUtil.getString(ic, KEY_NSS_DOMAIN);
		IData in = (IData)IDataUtil.get(ic, KEY_NSS_ATTRIBUTES);
		if (null != in)
		{
			if (null != _attributes)
				_attributes.setFromData(in);
			else
				_attributes = new SymbolSpace(this, in);
		}
		in = (IData)IDataUtil.get(ic, KEY_NSS_ELEMENTS);
		if (null != in)
		{
			if (null != _elements)
				_elements.setFromData(in);
			else
				_elements = new SymbolSpace(this, in);
		}
		in = (IData)IDataUtil.get(ic, KEY_NSS_TYPES);
		if (null != in)
		{
			if (null != _types)
				_types.setFromData(in);
			else
				_types = new SymbolSpace(this, in);
		}
		_uriReferencePrefixPairs = (IData)IDataUtil.get(ic, KEY_NSS_URI_REFERENCE_PREFIX_PAIRS);
		_originURI = IDataUtil.getString(ic, KEY_NSS_ORIGIN_URI);
		_modifiable = IDataUtil.getString(ic, KEY_NSS_MODIFIABLE);
		ic.destroy();
	}

	/**
	 * Flags the schema object alone; the markDestroyed helpers flag its contents, not this field.
	 */
	boolean _isDestroyed = false;

	public boolean isDestroyed() {
		return _isDestroyed;
	}

	public void setDestroyed() {
		_isDestroyed = true;
	}
	
	
	static final String VALUE_NSS_CONTENTTYPE = "schema";


	public String toString()
	{
		// When WmTag.formatAlways is set, the indented form replaces this plain dump.
		if (WmTag.formatAlways) return toFormattedString();
		
		StringBuilder sb = new StringBuilder("Schema dump \n\n");
		sb.append("NSName =").append(getNSName()).append('\n');
		sb.append("name =").append(_name).append('\n');
		sb.append("contentType = SCHEMA\n");
		sb.append("targetNS = ").append(_targetNS).append('\n');
		sb.append("schemaDomain =").append(_schemaDomain).append('\n');
		sb.append("attributes = ").append(_attributes).append('\n');
		sb.append("elements = " + _elements).append('\n');
		sb.append("types = ").append(_types).append("\n");
		sb.append("originURI = ").append(_originURI).append("\n");
		sb.append("modifiable = ").append(_modifiable).append("\n");
		return sb.toString();
	}
	
	public String toFormattedString()
	{
		return toFormattedString(0);
	}
	    
	public String toFormattedString(int offset)
	{
		// The pad is offset times WmTag.formatWidth blanks cut from a fixed literal; with offset 2
		// and width 2 it is four spaces, and a product past the literal's length makes substring
		// throw.
		String pad = "                                                                                      ".substring(0, offset * WmTag.formatWidth);
	
		StringBuilder sb = new StringBuilder(pad + "{" + this.getClass().getName() + "}\n");

		// Schema fields go one level deeper than the class line, and symbol space entries one
		// level deeper again.
		offset++;
		pad = "                                                                                      ".substring(0, offset * WmTag.formatWidth);

		sb.append(pad + "NSName = ").append(getNSName()).append('\n');
		sb.append(pad + "name = ").append(_name).append('\n');
		sb.append(pad + "contentType = SCHEMA\n");
		sb.append(pad + "targetNS = ").append(_targetNS).append('\n');
		sb.append(pad + "schemaDomain = ").append(_schemaDomain).append('\n');

		sb.append(pad + "attributes\n");
		sb.append(formatHashtable(_attributes, offset+1));
		sb.append(pad + "elements\n");
		sb.append(formatHashtable(_elements, offset+1));

		sb.append(pad + "types\n");
		sb.append(formatHashtable(_types, offset+1));
		sb.append(pad + "originURI = ").append(_originURI).append("\n");
		sb.append(pad + "modifiable = ").append(_modifiable).append("\n");
		return sb.toString();
	}
	    
	/**
	 * Prints one line per key with the value's class and identity hash, so the same object reached
	 * under two keys can be spotted; formattable values recurse one level deeper, and others print
	 * after a doubled pad.
	 */
	static String formatHashtable(Hashtable ht, int offset)
	{
		Enumeration enumer = ht.keys();
		String pad = "                                                                                      ".substring(0, offset * WmTag.formatWidth);
		StringBuilder sb = new StringBuilder();
		String k;
		Object v;
		
		while (enumer.hasMoreElements())
		{
			k = (String)enumer.nextElement();
			v = ht.get(k);
			sb.append(pad).append(k).append(" {" + v.getClass().getName() + " " + System.identityHashCode(v) +"}\n"); 
			
			if (v instanceof WmFormattable)
			{
				sb.append(((WmFormattable)v).toFormattedString(offset+1));
			}
			else
			{
				sb.append(pad + pad).append(v).append("\n"); 
			}
		}
		
		return sb.toString();
	}
	    
	/**
	 * Entries are numbered from 0 in vector order; non-formattable items print at the same pad as
	 * their header line.
	 */
	public static String formatVector(Vector v, int offset)
	{
		String pad = "                                                                                      ".substring(0, offset * WmTag.formatWidth);
		StringBuilder sb = new StringBuilder();
		int i=0;
		Enumeration enumer = v.elements();
		Object o;
		
		while (enumer.hasMoreElements())
		{
			o = enumer.nextElement();
			sb.append(pad).append(i++).append(" {" + o.getClass().getName() + "}\n"); 
			
			if (o instanceof WmFormattable)
			{
				sb.append(((WmFormattable)o).toFormattedString(offset+1));
			}
			else
			{
				sb.append(pad).append(o.toString()).append("\n"); 
			}
		}
		
		return sb.toString();
	}
	
    /*!
	This method always returns false.
     */	
	public boolean validate(String data, Object context)
	{
		return false;
	}
		
	/*!
	Returns a lighter Values structure.
     */	
	public Values getView()
	{
        // Lighter than getValues: domain, URI/prefix pairs, origin URI and modifiable are left
        // out, contentType is the string "schema", and each space comes from
        // SymbolSpace.retrieveValuesArray over its view.
        Object[][] o = {
			{KEY_NSS_CONTENTTYPE, VALUE_NSS_CONTENTTYPE},
            {KEY_NSS_NAME, _name},
			{KEY_NSS_TARGETNS, _targetNS},
			{KEY_NSS_ATTRIBUTES, (null == _attributes)?null:SymbolSpace.retrieveValuesArray(_attributes.getView())},
			{KEY_NSS_ELEMENTS, (null == _elements)?null:SymbolSpace.retrieveValuesArray(_elements.getView())},
			{KEY_NSS_TYPES, (null == _types)?null:SymbolSpace.retrieveValuesArray(_types.getView())}
		};
		return super.getValues().copyFrom(new Values(o));
	}


	public void setRegistration()
	{
		_registered =true;	
	}
	
	
	public void clearRegistration()
	{
		_registered = false;
	}
	
	
	public boolean register()
	{
		// Delegates to SchemaRegistry; within this class _registered changes only through
		// setRegistration and clearRegistration.
		return SchemaRegistry.register(this);
	}
	
	
	public boolean unregister()
	{
		// Contents are flagged destroyed before the schema leaves the registry.
		markDestroyed();
		return SchemaRegistry.unregister(this);
	}
	
	
	public Object deepClone()
	{
		// Encoding getValues with IDataBinCoder and decoding the bytes gives the copy its own
		// maps, which create then loads into a new schema in the same namespace.
		Values values = getValues();
		IDataBinCoder coder = new IDataBinCoder();
		ByteOutputBuffer os = new ByteOutputBuffer();
		try
		{
			coder.encode(os, values);
			byte[] encData = os.toByteArray();
			values = (Values)coder.decodeFromBytes(encData);
		}
		catch (IOException e)
		{
		}
		
		return create(getNamespace(), values);
	}
	
	
	private void setTransient()
	{
		_transient = true;
	}
	
	
	public boolean isTransient()
	{
		return _transient;
	}


	public void setURIReferencePrefixPairs(IData idata) {
		_uriReferencePrefixPairs = idata;
	}


	public IData getURIReferencePrefixPairs() {
		return _uriReferencePrefixPairs;
	}


	public String[] getNamesOfElements()
	{
		// Names come in the element space's key order, unsorted.
		List<String> names = new ArrayList<String>();
		
		for (Object name : _elements.keySet())
		{
			names.add((String)name);
		}
		
		return names.toArray(new String[names.size()]);
	}


	private QName[] getQNamesFromCollection(Collection coll)
	{
		List<QName> qnames = new ArrayList<QName>();
		
		for (Object name : coll)
		{
			
			// Each local name is paired with the current target namespace, which is passed on even
			// when null.
			qnames.add(QName.create(getTargetNamespace(), (String)name));
		}
		
		return qnames.toArray(new QName[qnames.size()]);
	}
	
	
	public QName[] getQNamesOfElements()
	{
		return getQNamesFromCollection(_elements.keySet());
	}


	public QName[] getQNamesOfTypes()
	{
		return getQNamesFromCollection(_types.keySet());
	}

	
	public String[] getNamesOfSimpleTypes()
	{
		return null;
	}
	
	
	public boolean isEmpty()
	{
		// True only when all three symbol spaces hold no entries.
		return (_elements.size() <= 0 && _types.size() <= 0 && _attributes.size() <= 0); 
	}


	public String getOriginURI() {
		return _originURI;
	}


	public void setOriginURI(String originURI) {
		_originURI = originURI;		
	}


	public boolean isModifiable() {
		// Null or exactly "true" counts as modifiable; the test is case-sensitive, so "TRUE" or
		// "false" gives false.
		return (_modifiable == null || _modifiable.equals( "true" ));
	}

	
	public void setModifiable(boolean modifiable) {
		// Stored as "true" or "false" so serialization writes the same string isModifiable reads.
		_modifiable = Boolean.toString( modifiable );
	}

	private void markDestroyed(Destroyable dest) 
	{
	    dest.setDestroyed();
	}

	
	private void markDestroyed()
	{
	    // Each non-null symbol space has every value flagged destroyed; the values are cast to
	    // Destroyable.
	    if (_elements != null) {
	        markDestroyed(_elements.elements());
	    }
	    if (_attributes != null) {
	        markDestroyed(_attributes.elements());
	    }
	    if (_types != null) {
	        markDestroyed(_types.elements());
	    }
	}

	
	private void markDestroyed(Enumeration enumvar) 
	{
	    while(enumvar.hasMoreElements())
	    {
	        markDestroyed((Destroyable)enumvar.nextElement());
	    }
	}

	   
	private static WmElement[] getWmElementArrayFromMap(Map map)
	{
		// Copies the map's values into a typed array; each value must be a WmElement or the cast
		// fails.
		if (null == map) return null;
		
		List<WmElement> list = new ArrayList<WmElement>();
		for (Object obj : map.values()) {
		    list.add((WmElement)obj);
		}
		return list.toArray(new WmElement[list.size()]);		
	}

	   
	private static WmAttribute[] getWmAttributeArrayFromMap(Map map)
	{
		// Copies the map's values into a typed array; each value must be a WmAttribute or the cast
		// fails.
		if (null == map) return null;
		
		List<WmAttribute> list = new ArrayList<WmAttribute>();
		for (Object obj : map.values()) {
		    list.add((WmAttribute)obj);
		}
		return list.toArray(new WmAttribute[list.size()]);		
	}


	private static TypeDef[] getTypeDefArrayFromMap(Map map)
	{
		// Copies the map's values into a typed array; each value must be a TypeDef or the cast
		// fails.
		if (null == map) return null;
		
		List<TypeDef> list = new ArrayList<TypeDef>();
		for (Object obj : map.values()) {
		    list.add((TypeDef)obj);
		}
		return list.toArray(new TypeDef[list.size()]);		
	}

}
