package com.wm.soap.coder;

import com.wm.lang.ns.NSName;
import com.wm.util.Config;
import com.wm.util.Name;
import com.wm.util.OIDTable;
import com.wm.util.QName;
import com.wm.util.SOAPUtil;
import com.wm.util.TypeName;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

/**
 * The EncodingContext keeps track of all the information needed by the
 * encoder to translate an IDataDocument or Node into SOAPEncoding-based
 * XML when it doesn't fit neatly onto the stack.
 */
class EncodingContext extends Context
{
	private int _padding = 4;
	private boolean _makeItPretty;
	private int _nextID = 1;
	private Stack _tags;
	private Hashtable _namespaceDecls;
	private Hashtable _cachedNamespaceDecls;
	private StyleEncoder _currentStyleEncoder;
	private int _nextPrefix = 1;
    private OIDTable _encodingTypeNameCache;
	private HashSet _encodingTypeNamePool;
    private Map _encodingTypeNamePoolMap;
    private Name _nominatedURI;

	public EncodingContext()
	{
		super();
		_tags = new Stack();
		_namespaceDecls = new Hashtable(11);
		_cachedNamespaceDecls = new Hashtable(11);
        
        _encodingTypeNameCache = new OIDTable();
		_encodingTypeNamePool = new HashSet(11);
        _encodingTypeNamePoolMap = new HashMap(11);
	}

	/**
	 * Create an OID for the passed-in object.  The OID can later be retrieved
	 * by the object back into head-space.
	 */
	public Name createOID(Object object)
	{
		// IDs are numbered from 1 and never reset by this class, so the first object gets "id1",
		// the second "id2", and so on.
		Name oid = Name.create("id" + _nextID++);
		// The OID table is created lazily, so getOID must treat a null table as "no OID declared".
		if (_OIDs == null)
		{
			_OIDs = new OIDTable();
		}
		_OIDs.put(object,oid);
		return oid;
	}

	/**
	 * Remove the OID from the context.  Useful for cleaning up before going
	 * out of scope.
	 */
	public void removeOID(Object key)
	{
		// This assumes createOID ran earlier, because _OIDs is still null until then.
		_OIDs.remove(key);
		// The counter is decremented whatever key is removed, so the next createOID reuses the
		// highest number issued. This only keeps IDs unique when the most recently created OID is
		// removed first.
		_nextID--;
	}

	/**
	 * Returns the OID for the object if one was declared earlier.
	 */
	public Name getOID(Object object)
	{
		if (_OIDs == null)
		{
			return null;
		}
		return (Name)_OIDs.get(object);
	}

	/**
	 * Push the encoding style used on any objects tagged with SOAP:OBJECT.
	 */
	public void pushEncodingStyle(Name name)
	{
		super.pushEncodingStyle(name);
		// This can be null when no StyleEncoder was put for this style.
		_currentStyleEncoder = getStyleEncoder(name);
	}

	/**
	 * Pop the encoding style used on any objects tagged with SOAP:OBJECT.
	 */
	public void popEncodingStyle()
	{
		super.popEncodingStyle();
		// After the pop, the current encoder is recomputed from the style now on top, or cleared
		// when no style remains.
		if (!_encodingStyles.isEmpty())
		{
			_currentStyleEncoder = getStyleEncoder(getEncodingStyle());
		}
		else
		{
			_currentStyleEncoder = null;
		}
	}

	/**
	 * Put the specified StyleEncoder into the context for style.
	 */
	public StyleEncoder putStyleEncoder(Name style, StyleEncoder stylist)
	{
		if (_stylists == null)
		{
			// The table is created lazily, so getStyleEncoder returns null until the first put.
			_stylists = new Hashtable();
		}
		// Returns the encoder previously mapped to this style, or null when there was none.
		return (StyleEncoder)_stylists.put(style, stylist);
	}

	/**
	 * Returns the StyleEncoder associated with style
	 */
	public StyleEncoder getStyleEncoder(Name style)
	{
		if (_stylists == null)
		{
			return null;
		}
		return (StyleEncoder)_stylists.get(style);
	}

	/**
	 * Return the StyleEncoder for the current encoding style
	 */
	public StyleEncoder getStyleEncoder()
	{
		return _currentStyleEncoder;
	}

	/**
	 * Returns the padding needed for "prettifying" the output.
	 */
	public int getPadding()
	{
		return _padding;
	}

	/**
	 * Increase the size of the padding
	 */
	public void incrementPadding()
	{
		_padding++;
	}

	/**
	 * Decrease the size of the padding
	 */
	public void decrementPadding()
	{
		// There is no lower bound, so unbalanced calls can drive the padding below zero.
		_padding--;
	}

	/**
	 * Query whether to add padding and carriage returns
	 */
	public boolean makeItPretty()
	{
		return _makeItPretty;
	}

	/**
	 * Instruct the Encoder whether to add padding and carriage returns
	 */
	public void setMakeItPretty(boolean state)
	{
		_makeItPretty = state;
	}

	/**
	 * Keep track of the latest opening tags
	 */
	public void pushTag(String tag)
	{
		TagInfo info = new TagInfo(tag);
		_tags.push(info);
	}

	/**
	 * Keep track of the latest opening tags
	 */
	public String popTag()
	{
		// This throws EmptyStackException when there are more pops than pushes.
		TagInfo info = (TagInfo)_tags.pop();

		// Only one namespace is recorded per tag, and createNamespacePrefix overwrites it. If a
		// tag declared two namespaces, only the last one is removed here.
		if (info.declaredNamespace != null)
		{
			// Remove namespace prefix declaration from current simple tag nesting level because it is going out of scope.
			Name prefix = (Name)_namespaceDecls.get(info.declaredNamespace);
			// After this call getNamespacePrefix returns null for this URI, so an inner scope's
			// prefix does not leak into sibling elements.
			_namespaceDecls.remove(info.declaredNamespace);
			// Cache the namespace prefix string in case it can be reused in the future to avoid 
			// allocating a new string for the next namespace prefix that is needed.
			_cachedNamespaceDecls.put(info.declaredNamespace, prefix);
		}
		return info.tag;
	}

	/**
	 * Keep track of namespace declarations
	 */
	public void addNamespaceDeclaration(Name namespaceName, Name prefix)
	{
		// This replaces any prefix already bound to this URI.
		_namespaceDecls.put(namespaceName,prefix);
    }

    public void removeNamespaceDeclaration(Name namespaceName)
    {
       _namespaceDecls.remove(namespaceName);
    }

	/**
	 * Retreive the namespace prefix for a given namespace name
	 */
	public String getNamespacePrefix(Name namespaceName)
	{
		Name prefix = (Name)_namespaceDecls.get(namespaceName);
		return prefix != null ? prefix.toString() : null;
	}

	/**
	 * Create a namespace prefix that is unique to the current namespace
	 * scope for a given namespace name.
	 */
	public String createNamespacePrefix(Name namespaceName)
	{
		// See if there is a cached prefix string for this namespaces URI
		Name prefix = (Name)_cachedNamespaceDecls.get(namespaceName);
		// A prefix that was cached by popTag is reused, so the same URI keeps the same prefix
		// across sibling scopes. New prefixes come from a single counter, giving "sc1", "sc2", and
		// so on.
		if (prefix == null) {
			// Nope. So create a new prefix string for this namespace.
			prefix = Name.create("sc" + Integer.toString(_nextPrefix++));
		}
  
		addNamespaceDeclaration(namespaceName, prefix);

		// Remember which tag is declaring this namespace so it can be
		// removed from the namespace table when the tag is popped.
		try {
			// When no tag has been pushed, the declaration is still added, but no pop will ever
			// remove it.
			TagInfo tagInfo = (TagInfo)_tags.peek();
			tagInfo.declaredNamespace = namespaceName;
		}
		catch (EmptyStackException e) {
		}

		return prefix.toString();
	}

    /**
     * Register an encoding-type name with an object OID.
     * The type name will be used to describe the encoding-type of the
     * object in the xsi:type attribute of the xml schema.
     */
    public void addEncodingTypeName(Object objectID, QName encodingTypeName) {
        _encodingTypeNameCache.put(objectID, encodingTypeName);
    }

    /**
     * Retrieve the encoding-type name is associatd with the given object OID.
     */
    public QName getEncodingTypeName(Object objectID) {
        return (QName)_encodingTypeNameCache.get(objectID);
    }

	public void setNominatedURI(Name uri)
	{
        _nominatedURI = uri;
	}

    /**
     * Create an encoding-type name for a multiRef type
     * The type name will be used to describe the encoding-type of the
     * object in the xsi:type attribute of the xml schema.
     */
	public QName createEncodingTypeName(String name)
	{
		// The namespace stays null unless setNominatedURI supplied one.
		String namespaceURI = null;
        if (_nominatedURI != null) {
            namespaceURI = _nominatedURI.toString();
        }
        
        if (SOAPUtil.isIS46SOAPRequest()) {
            return TypeName.create(namespaceURI, name, _encodingTypeNamePool, true);
        } else {
            String localName = TypeName.typeNameCheck(name);
            QName qname = QName.create(namespaceURI, localName);
            // The property is read on every call, with "true" as the default.
            boolean createTypeName = Boolean.parseBoolean(Config.getProperty("true", "watt.server.SoapRPC.distinguishDuplicateElements"));

            // When this qname is already in the pool map and duplicate elements are not being
            // distinguished, the plain qname is returned and no new pooled name is created.
            if (_encodingTypeNamePoolMap.containsKey(qname) && (createTypeName == false)) {
                return QName.create(namespaceURI, localName);
            } else {
                return TypeName.create(namespaceURI, name, _encodingTypeNamePool, null, _encodingTypeNamePoolMap);
            }
        }
	}

    /**
     * Create an Encoding-Type Name for an element
     * The type name will be used to describe the encoding-type of the
     * object in the xsi:type attribute of the xml schema.
     */
	public QName createEncodingTypeName(NSName name) {
        String nodeName = name.getNodeName().toString();
        String namespaceURI = null;
        if (_nominatedURI != null) {
            namespaceURI = _nominatedURI.toString();
        }

        if (SOAPUtil.isIS46SOAPRequest()) {
            return TypeName.create(namespaceURI, nodeName, _encodingTypeNamePool, true);
        }
        else {
            String localName = TypeName.typeNameCheck(nodeName);
            QName qname = QName.create(namespaceURI, localName);
            boolean createTypeName = Boolean.parseBoolean(Config.getProperty("true", "watt.server.SoapRPC.distinguishDuplicateElements"));

            // This is the same rule as the String overload, except that the pooled three-argument
            // TypeName.create is used instead of a plain QName.
            if (_encodingTypeNamePoolMap.containsKey(qname) && (createTypeName == false)) {
                return TypeName.create(namespaceURI, nodeName, _encodingTypeNamePool);
            } else {
                return TypeName.create(namespaceURI, nodeName, _encodingTypeNamePool, null, _encodingTypeNamePoolMap);
            }
        }
	}

	public QName createEncodingTypeName(QName qname)
	{
		if (qname == null)
		{
			return null;
		}

		String namespaceURI = null;
        if (_nominatedURI != null) {
            namespaceURI = _nominatedURI.toString();
        }

		return TypeName.create2(namespaceURI, qname.getNCName(), _encodingTypeNamePool);
	}

    /**
     * Create an Encoding-Type Name for an element
     * The type name will be used to describe the encoding-type of the
     * object in the xsi:type attribute of the xml schema.
     */
	public QName createEncodingTypeName(String namespaceURI, String name)
	{
		return TypeName.create2(namespaceURI, name, _encodingTypeNamePool);
	}

    public boolean generateEncodingTypeName() {
        // Encoding-type names are generated only after a nominated URI has been set.
        return (_nominatedURI != null);
	}
}
