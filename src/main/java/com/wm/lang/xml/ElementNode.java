/*
 * Implements the DOM Element interface over this package's element node, keeping attributes in a
 * singly linked list headed by firstAttribute and namespace declarations in a separate chain
 * headed by firstNamespaceDecl, which can run on into declarations owned by other elements. The
 * parsing constructor, assignAttribute and insertAttribute push new attributes onto the list head
 * and, when the document lists ID attribute local names, offer the value to
 * document.cacheIfUnique. The string-based DOM methods turn names into Name objects and route to
 * findAttr, assignAttribute, assignNamespaceDecl or removeAttribute(Name, Name), rethrowing
 * WMDocumentException as DOMException. Removing an attribute re-applies its DTD default value, and
 * resetDocumentPointers re-adds every DTD default.
 */
package com.wm.lang.xml;

import com.wm.dom.AttributeNamedNodeMap;
import com.wm.dom.DOMExceptionImpl;
import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenAttribute;
import com.wm.util.List;
import com.wm.util.Name;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
* Element Node Class.
*/

public class ElementNode extends ElementNodeBase implements Element
{
	static final String XML_URI = "http://www.w3.org/XML/1998/namespace";
	/**
	 * Compared as a string in findAttr(String, String) to recognise a request for the default
	 * namespace declaration.
	 */
	static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";
	
	protected ElementNode()  { }

	protected ElementNode(Document document)		{ super(document); }

	protected ElementNode(Document document, Name uri, Name localname)
		{ super(document, uri, localname); }

	/**
	 * Copy constructor used by getClone; the copying itself is done by the superclass.
	 */
	protected ElementNode(ElementNode node)		{ super(node); }
		
//--------------------------------------------------------------------------
// Create a node for a "real" element.  

/**
 * Builds an element node from a parsed start-tag token, creating its
 * attributes and namespace declarations.
 */
public ElementNode(Document document, Token token)
{
	this(document);
	localname = token.localName;

	// Tokens without assigned attributes skip all attribute and ID handling.
	if (null != token.firstAssignedAttribute)
	{	
		List idAttrLocalNames = document.idAttrLocalNames;
		// When the document has no ID name list, foundUnique starts true and the ID scan never
		// runs; otherwise the scan stops being tried for later attributes once one value has been
		// cached.
		boolean foundUnique = (idAttrLocalNames == null);

		for (TokenAttribute tokenAttr = token.firstAssignedAttribute;
			tokenAttr != null; 
			tokenAttr = tokenAttr.next)
		{
			Name attrLocalName = tokenAttr.localName;
			Name attrNSPrefix = tokenAttr.nsPrefix;

			if (attrNSPrefix == null)
			{
				// A bare xmlns attribute becomes the default namespace declaration under a null
				// prefix and is not added to the attribute list.
				if (attrLocalName == Document.xmlnsName)
					assignNamespaceDecl(null, Name.create(tokenAttr.value));
				else
				{
					Attribute attr =
						new Attribute(document, this, attrLocalName, tokenAttr.value, false, null, tokenAttr.isSpecified());
					// Prepending reverses source order: a="1" b="2" leaves b first and a second in
					// the list.
					attr.next = firstAttribute;
					firstAttribute = attr;
					// Records the created node on the token so the token attribute can be mapped
					// to its node.
					tokenAttr.actual = attr;

					if (!foundUnique)  
					{
						int idAttrIndex = document.idAttrLocalNameCount;
						// Walks the ID name list from the last index down to 0, comparing local
						// names by identity; a true result from cacheIfUnique marks an ID value as
						// cached for this element.
						while (--idAttrIndex >= 0)
						{
							if (idAttrLocalNames.elementAt(idAttrIndex) == attrLocalName
							&& document.cacheIfUnique(this, token.nsPrefix, token.localName, tokenAttr.nsPrefix, attrLocalName, tokenAttr.value))
								foundUnique = true;
						}
					}
				}
			}
			else if (attrNSPrefix == Document.xmlnsName)
				assignNamespaceDecl(attrLocalName, Name.create(tokenAttr.value));
			else
			{
				// Prefixed attributes use the four-argument constructor; the prefix is not
				// resolved to a namespace declaration here.
				Attribute attr = new Attribute(document, this, attrLocalName, tokenAttr.value);
				attr.next = firstAttribute;
				firstAttribute = attr;
				tokenAttr.actual = attr;

				if (!foundUnique)  
				{
					int idAttrIndex = document.idAttrLocalNameCount;
					while (--idAttrIndex >= 0)
					{
						if (idAttrLocalNames.elementAt(idAttrIndex) == attrLocalName
						&& document.cacheIfUnique(this, token.nsPrefix, token.localName, tokenAttr.nsPrefix, attrLocalName, tokenAttr.value))
							foundUnique = true;
					}
				}
			}
		}
	}

	startSourceIndex = token.startSourceOffset;  
	endSourceIndex = token.endSourceOffset;  
	// The token is a start tag, so its end offset is also where the start tag ends.
	endStartTagIndex = token.endSourceOffset;
}

//--------------------------------------------------------------------------
public Attribute assignAttribute(Name uri, Name localname, String value)
	throws WMDocumentException
{
	// An existing attribute with the same URI and local name just has its value replaced; it is
	// returned without the namespace check or ID caching below.
	Attribute attr = findAttribute(uri, localname);
	if (attr != null)
	{
		attr.value = value;
		return attr;
	}

	// Allocate a node to represent the attribute
	attr = new Attribute(document, this, localname, value);

	//Lookup and store the namespace declaration, if any
	if (uri != null)
	{
		//If there are no NSDecl on the ElementNode, jump to exception generation.
		if (firstNamespaceDecl != null)
			attr.namespaceDecl = firstNamespaceDecl.lookupByUri(uri);

		// A non-null URI must already be declared in this element's namespace chain, otherwise
		// URI_NOT_DECLARED is thrown with the URI and element name as arguments and nothing is
		// linked in.
		if (attr.namespaceDecl == null)
		{
			String[] sArray = { uri.toString(), slowGetNodeName().toString() };	
			throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.URI_NOT_DECLARED, "", sArray);
		}
	}

	// Add the attribute to the beginning of the list
	attr.next = firstAttribute;
	firstAttribute = attr;			

	// See if it's an ID attribute, too
	if (document.idAttrLocalNameCount != 0)
	{
		List idAttrLocalNames = document.idAttrLocalNames;
		int idAttrIndex = document.idAttrLocalNameCount;

			Name attrPrefix = null;
		// An unqualified attribute has no prefix; a qualified one takes the prefix of the
		// declaration resolved above.
		if (uri != null)
		attrPrefix = attr.namespaceDecl.prefix;

		// Stops at the first ID name for which the value is successfully cached.
		while (--idAttrIndex >= 0)
		{
			if (idAttrLocalNames.elementAt(idAttrIndex) == localname
			&& document.cacheIfUnique(this, namespaceDecl.prefix, this.localname, attrPrefix, localname, value))
				break;
		}
	}
	return attr;
}

/**
 * Matches on local name and namespace URI by identity; if no attribute matches, falls through to
 * removing a namespace declaration.
 */
public boolean removeAttribute(Name namespaceUri, Name localName)
{
	Attribute attr = firstAttribute;
	Attribute prevAttr=null;
	while ((attr != null) &&
			((attr.getLocalNameWm() != localName) ||
			(attr.getNamespaceUri() != namespaceUri)))
	{
		prevAttr = attr;
		attr = attr.getNext();
	}
	if (attr!=null)
	{
		// The attribute is detached from this element before being unlinked from the list.
		attr.setOwnerElement(null);	
		if (prevAttr==null)
			this.firstAttribute=attr.getNext();
		else
			prevAttr.next=attr.next;
		
		// If the DTD declares a default for this attribute it is re-created with that value, so
		// removing a defaulted attribute leaves it present.
		removeDefaultAttribute(attr);
		incrementChangeNumber();
		return true;
	}
	// The name xmlns, with no namespace or in the xmlns namespace, names the default declaration,
	// which is stored with a null prefix.
	if ( (Document.xmlnsName==localName) &&
		((namespaceUri == null) || (namespaceUri == Document.xmlnsUri)))
	{
		localName = null;
	}
	// Declarations are only searched for names in the xmlns namespace or for the default
	// declaration, e.g. (xmlnsUri, p) removes the xmlns:p declaration.
	if ((namespaceUri == Document.xmlnsUri) ||
		(localName == null))
	{
		if (firstNamespaceDecl!=null)
		{
			NamespaceDecl prev=null;
			NamespaceDecl current = firstNamespaceDecl;
			while (null != current)
			{
				// Requiring this element as owner keeps declarations inherited from ancestors in
				// the chain from being removed through a descendant.
				if ((current.getPrefixWm() == localName) &&
					 (this == current.getOwner()))
				{
					if (prev == null)
					{
						firstNamespaceDecl = current.next;
					}
					else
					{
						prev.next = current.next;
					}
					incrementChangeNumber();
					return true;
				}
				prev=current;
				current=current.next;
			}
		}
	}

	return false;
}

public Node getClone()
{
	return new ElementNode(this);
}

public org.w3c.dom.Node cloneNode(boolean deep)
{
	// Loads any remaining DOM content first so the copied attributes and children are complete.
	document.completeLoadDOM();

	// The clone starts with a null URI and shares this element's own namespace declaration object.
	ElementNode clone = new ElementNode(document, null, localname);
	clone.namespaceDecl = namespaceDecl;
	clone.setDOM1(getDOM1());
			
	// copy the namespace declarations
	NamespaceDecl nsd = firstNamespaceDecl;
	ArrayList nsdList = new ArrayList();	// copy to new list in rev order
	// Collects only the leading run of declarations owned by this element or unowned, stopping at
	// the first one owned elsewhere, which begins the inherited part of the chain.
	while (nsd != null)
	{
		if (nsd.owner == null || nsd.owner == this)
		{
			nsdList.add(0, nsd);
			nsd = nsd.getNext();
		}
		else
			break;
	}
	for (int i = 0; i < nsdList.size(); i++)
	{
		NamespaceDecl nsDecl = (NamespaceDecl)nsdList.get(i);
		clone.assignNamespaceDecl(nsDecl.getPrefixWm(), nsDecl.getUri());
	}		
	
	// copy the attributes
	Attribute attr = firstAttribute;
	while (attr != null)
	{
		// Only specified attributes are copied; DTD-defaulted ones are left out.
		if (attr.getSpecified())
		{
			// Going through setAttributeNS with the qualified name lets the clone declare or
			// resolve the attribute's namespace on its own.
			clone.setAttributeNS(attr.getNamespaceURI(), attr.getName(), attr.getValue());	
		}
			
		attr = attr.getNext();
	}
	
	if (deep)
	{
		Node node = firstChild;
		while (node != null) {
			Node clonedChild = (Node)node.cloneNode(deep);
			// A cloned child element's namespace chain is extended with the clone's declarations,
			// so prefixes declared on the clone resolve inside the copied subtree.
			if (clonedChild instanceof ElementNode)  {
				ElementNode clonedChildWm = (ElementNode)clonedChild;  // cast required. //
				if (clonedChildWm.firstNamespaceDecl == null)
					clonedChildWm.firstNamespaceDecl = clone.firstNamespaceDecl;
				else  {
					NamespaceDecl prevNSDecl = clonedChildWm.firstNamespaceDecl;
					while (prevNSDecl.next != null)
						prevNSDecl = prevNSDecl.next;
					prevNSDecl.next = clone.firstNamespaceDecl;
				}
			}
			// Each cloned child is marked complete before being attached.
			clonedChild.isComplete(true);
			clone.addChild(clonedChild);
			node = (Node)node.getNextSibling();
		}
	}
	return clone;
}

//---------------------------------------------


/**
 * hasAttributes implementation.
 * @return true if we have attributes or namespace declarations owned by this element
 */
public boolean hasAttributes()
{
	if (firstAttribute != null)
		return true;	// optimized
	
	if (firstNamespaceDecl == null)
		return false;	// also rather optimized
	
	// a bit uglier -- we have to scan to make sure
	// there's a namespace declaration owned by this element
	
    boolean hasAttrib = false;
	NamespaceDecl current = firstNamespaceDecl;
	while (null != current)	{
		// Skips the three shared built-in declarations from XMLTreeBuilder and any declaration
		// owned by another element.
		if ((current != XMLTreeBuilder.defaultNamespaceDecl) &&
			(current != XMLTreeBuilder.xmlNamespaceDecl) &&
            (current != XMLTreeBuilder.dtNamespaceDecl) &&
			(current.owner == this)) {
            hasAttrib = true;
            break;
        }
		current = current.getNext();
	}
	return hasAttrib;
}



public String getAttribute(String name)
{
	Attr attr = findAttr( name );
	// A missing attribute yields the empty string, not null.
	return attr == null ? "" : attr.getValue();
}

public String getAttributeNS(String namespaceURI, String localName)
{
	Attr attr = findAttr( namespaceURI, localName );
	return attr == null ? "" : attr.getValue();
}

public Attr getAttributeNode(String name)
{
	return findAttr( name );
}

public Attr getAttributeNodeNS(String namespaceURI, String localName)
{
	return findAttr( namespaceURI, localName );
}
	
public boolean hasAttribute(String name)
{
	return findAttr(name) != null;
}

public boolean hasAttributeNS(String namespaceURI, String localName)
{
	return findAttr(namespaceURI, localName) != null;
}

/**
 * removeAttribute implementation.
 * @param  name the name of attribute to remove
 * @see org.w3c.dom.Element
 */
public void removeAttribute(String name) throws org.w3c.dom.DOMException
	{
	if (isReadOnly()) throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "removeAttribute");
	// Looked up with a null namespace, so the name "xmlns" reaches the default namespace
	// declaration; NOT_FOUND_ERR is thrown when neither an attribute nor a declaration was
	// removed.
	if (!removeAttribute(null, Name.create(name)))
		{
		throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR);
		}
	}

/**
 * removeAttributeNS implementation.
 * 
 * @param  namespaceURI   namespaceUri of attribute to remove
 * @param  localName	  localName of attribute to remove
 * @see org.w3c.dom.Element
 */
public void removeAttributeNS(String namespaceURI, String localName)
	throws org.w3c.dom.DOMException
	{
	if (isReadOnly()) throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "removeAttributeNS");
	if (!removeAttribute(Name.create(namespaceURI), Name.create(localName)))
		{
		throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR);
		}
	}

public Attr removeAttributeNode(Attr oldAttr)
	throws org.w3c.dom.DOMException
	{
	if (isReadOnly()) throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "removeAttributeNode");

	Attribute attr = firstAttribute;
	Attribute prevAttr=null;
	// Searches by node identity, not by name.
	while ((attr != null) && (attr!=oldAttr))
	{
		prevAttr = attr;
		attr = attr.getNext();
	}

	if (attr != null)
	{
		attr.setOwnerElement(null);
		if (prevAttr==null)
			this.firstAttribute=attr.getNext();
		else
			prevAttr.next=attr.next;

		removeDefaultAttribute(attr);
		incrementChangeNumber();
		return attr;
	}
	
	//it is also possible that oldAttr is a NamespaceDecl node
	//this is not part of the DOM specs.
	else if (oldAttr instanceof NamespaceDecl)
	{
		NamespaceDecl nsd=firstNamespaceDecl;
		NamespaceDecl prevnsd=null;
		while ((nsd != null) && (nsd!=oldAttr))
		{
			prevnsd = nsd;
			nsd = nsd.next;
		}
		if (nsd!=null)
		{
			nsd.setOwnerElement(null);
			if (prevnsd==null)
				this.firstNamespaceDecl=nsd.next;
			else
				prevnsd.next=nsd.next;
			incrementChangeNumber();
			return nsd;
		}
	}
	// Reached when the node is in neither the attribute list nor the declaration chain.
	throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR);
}
	
	
/**
 * setAttribute implementation
 */
public void setAttribute(String name, String value) throws org.w3c.dom.DOMException 
{
	if (isReadOnly())
	{
		throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "setAttribute");
	}
	
	Document.checkValidName(name);
	// The check ignores case, so both "xmlns" and "XMLNS" set the default namespace declaration
	// instead of an attribute.
	if (Document.xmlnsName.toString().equalsIgnoreCase(name))
	{
			this.assignNamespaceDecl(null, Name.create(value));
			return;
	}
	try
	{
		assignAttribute(null, Name.create(name), value);
	}
	catch (WMDocumentException e)
	{
		// Failures from assignAttribute, such as an undeclared URI, surface as INVALID_ACCESS_ERR.
		throw new DOMException(org.w3c.dom.DOMException.INVALID_ACCESS_ERR, e.toString());
	}
}

/**
 * setAttributeNS implementation
 */
public void setAttributeNS(String namespaceURI, String qualifiedName, String value)
	throws org.w3c.dom.DOMException
{
	Name prefix = null;
	Name nameUri = Name.create(namespaceURI);
	if (isReadOnly())
		throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "setAttributeNS");

	Document.checkValidName(qualifiedName);

	try {
		Attribute attr;
		int colonIndex = qualifiedName.indexOf(':');
		if (colonIndex == -1) {		//Local name only
			Name localNM = Name.create(qualifiedName);
			// An unprefixed xmlns name is only accepted with the xmlns namespace URI.
			if (Document.xmlnsName.toString().equalsIgnoreCase(qualifiedName)) {
				if (nameUri != Document.xmlnsUri) {
					throw new DOMException(org.w3c.dom.DOMException.NAMESPACE_ERR, "DOM Namespace error");
				}
			}
			if (Document.xmlnsName.toString().equalsIgnoreCase(qualifiedName)) {
				this.assignNamespaceDecl(null, Name.create(value));
				return;
			}
			// A non-null URI on an unprefixed name is declared under a null prefix before the
			// attribute is assigned, so assignAttribute can resolve it.
			if (nameUri != null) {
				this.assignNamespaceDecl(prefix, nameUri);
			}
			attr = assignAttribute(nameUri, localNM, value);
		}
		else	// qualified with namespace prefix
		{
			prefix = Name.create(qualifiedName.substring(0, colonIndex));
			Name localNM = Name.create(qualifiedName.substring(colonIndex+1));
			// A null URI is only accepted with the xmlns prefix, which is then given the xmlns
			// namespace URI.
			if (namespaceURI == null) {
				if (Document.xmlnsName != prefix) {
					throw new DOMException(org.w3c.dom.DOMException.NAMESPACE_ERR, "DOM Namespace error");
				}
				else {						// xmlns:prefix
					nameUri = Document.xmlnsUri;
				}
			}
			if (Document.xmlnsName.toString().equalsIgnoreCase(prefix.toString())) {
				if (nameUri != Document.xmlnsUri) {
					throw new DOMException(org.w3c.dom.DOMException.NAMESPACE_ERR, "DOM Namespace error");
				}
			}
			// The xml prefix is only accepted with Document.defaultUri.
			if (Document.xmlName.toString().equalsIgnoreCase(prefix.toString())) {
				if (nameUri != Document.defaultUri) {
					throw new DOMException(org.w3c.dom.DOMException.NAMESPACE_ERR, "DOM Namespace error");
				}
			}

			if (Document.xmlnsName == prefix) {
				// xmlns:p with value v declares prefix p for URI v and creates no attribute.
				assignNamespaceDecl(localNM, Name.create(value));
				return;
			}
			assignNamespaceDecl(prefix, nameUri);
			// e.g. ("urn:a", "a:x", "1") declares prefix a for urn:a and then assigns attribute x
			// with value "1" under urn:a.
			attr = assignAttribute(nameUri, localNM, value);
		}
		// Rebinds the attribute to the declaration found for its URI in the chain, failing with
		// URI_NOT_DECLARED when none exists.
		if (nameUri != null && firstNamespaceDecl != null) {
			NamespaceDecl nsd = firstNamespaceDecl.lookupByUri(nameUri);
			if (nsd == null) {
				String[] sArray = {nameUri.toString(), slowGetNodeName().toString()};
				throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.URI_NOT_DECLARED, "", sArray);
			}
			attr.setNamespaceDecl(nsd);
		}
	}
	catch (WMDocumentException e) {
		throw new DOMException(org.w3c.dom.DOMException.INVALID_ACCESS_ERR, e.toString()); 
	}
}

public Attr setAttributeNode(Attr  newAttr)
	throws org.w3c.dom.DOMException
	{
	if (isReadOnly())
		{
		throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "setAttributeNode");
		}
	if (newAttr instanceof NamespaceDecl)
	{
		// Namespace declaration nodes go into the declaration chain rather than the attribute
		// list.
		return assignNamespaceDecl((NamespaceDecl) newAttr);
	}
	// Any other node must be this package's Attribute; another Attr implementation fails the cast
	// with ClassCastException.
	return insertAttribute( (Attribute) newAttr);
	}

public Attr setAttributeNodeNS(Attr newAttr)
	{
	if (isReadOnly())
		{
		throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "setAttributeNodeNS");
		}
	// Namespace handling is the same as setAttributeNode, which repeats the read-only check.
	return setAttributeNode(newAttr);
	}
	
public NamedNodeMap getAttributes()
{
	// Returns a new map wrapper on each call.
	return new AttributeNamedNodeMap(this);
} 

public void setIdAttribute(String name, boolean isId)
	throws org.w3c.dom.DOMException
{
}

public void setIdAttributeNS(String namespaceURI, String localName, boolean isId)
throws org.w3c.dom.DOMException
{
}

public void setIdAttributeNode(Attr idAttr, boolean isId)
throws org.w3c.dom.DOMException
{
}

	//Search attribute by its NS and local name.
	private Attr findAttr(String uri, String localName)
	{
		NamespaceDecl nsdecl = null;
		Attr attr = null;
		Name localNm = Name.create(localName);
		
		// "xmlns" in the xmlns namespace means the default declaration, which is stored under a
		// null prefix.
		if ((Document.xmlnsName == localNm) && 
			XMLNS_URI.equals(uri))
		{
			localNm = null;
		}
	
	// Any local name is first tried as a declaration prefix owned by this element, whatever URI
	// was given; e.g. (null, "p") returns the xmlns:p declaration if this element declares it.
	if (firstNamespaceDecl!=null)
		nsdecl = firstNamespaceDecl.lookupByPrefix(localNm);

		if (nsdecl != null && this == nsdecl.getOwner())
		attr = nsdecl;

		if (attr == null)
		attr = findAttribute(Name.create(uri), localNm);

		return attr;
	}
	
	//Search attribute by its tagNameName.
	private Attr findAttr(String nodeName)
	{
		NamespaceDecl nsdecl = null;
		Attr attr = null;
		String prefix = null;
		
		String localName = null;
		// Splits at the first colon; "a:b:c" gives prefix "a" and local name "b:c".
		int colonIndex = nodeName.indexOf(':');
		if ( colonIndex != -1 )
		{
			prefix = nodeName.substring(0, colonIndex);
			localName = nodeName.substring(colonIndex+1);
		}
		else
		{
			localName = nodeName;
		}
	
		// Names "xmlns" and "xmlns:p" are resolved only against declarations owned by this element
		// and return null otherwise, never an ordinary attribute.
		if (localName.equals("xmlns") ||
			((prefix != null) && prefix.equals("xmlns")))
		{
		if (localName.equals("xmlns"))
				localName = null;
			if (firstNamespaceDecl!=null)
				nsdecl = firstNamespaceDecl.lookupByPrefix(Name.create(localName));

			if (nsdecl != null && this == nsdecl.getOwner())
				attr = nsdecl;
			return attr;
		}
		
	// Ordinary attributes are matched by prefix and local name here, not by namespace URI.
	if ( prefix == null )
				return (Attr)findAttribute1( null, Name.create(localName));
	else
				return (Attr)findAttribute1( Name.create(prefix), Name.create(localName));
	}
	
	//Insert attribute. Parameter is an Attribute node created outside.
	private Attribute insertAttribute(Attribute attr)
	throws org.w3c.dom.DOMException
	{
		Attribute replaced = null;
		Name uri = attr.getNamespaceUri();
		String value = attr.getNodeValue();

		// The attribute must belong to this document and not already be attached to an element.
		if (attr.getOwnerDocument() != getOwnerDocument())
			throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR);

		if (attr.getOwnerElement() != null)
			throw new DOMExceptionImpl(DOMException.INUSE_ATTRIBUTE_ERR);

		attr.setOwnerElement(this);
		// The new attribute is pushed first, then the rest of the list is scanned for one with the
		// same local name and URI, which is unlinked and returned; null is returned when none was
		// replaced.
		attr.next = firstAttribute;
		firstAttribute=attr;

		Attribute prev=attr;
			while (prev.next!=null)
		{
			if (prev.getNext().equals(attr.getLocalNameWm(), uri))
			{
				replaced = prev.getNext();
				prev.next = prev.next.next;
				 break;
			}
			prev=prev.getNext();
		}

		if (document.idAttrLocalNameCount != 0)
			{
			List idAttrLocalNames = document.idAttrLocalNames;
			int idAttrIndex = document.idAttrLocalNameCount;
			Name attrLocalName = attr.getLocalNameWm();
			Name attrPrefix = null;
			if (uri != null)
			attrPrefix = attr.namespaceDecl.prefix;

			while (--idAttrIndex >= 0)
			{
				if (idAttrLocalNames.elementAt(idAttrIndex) == attrLocalName
				&& document.cacheIfUnique(this, namespaceDecl.prefix, localname, attrPrefix, attrLocalName, value))
					break;
			}
		}
		return replaced;
	}
	
	private void removeDefaultAttribute(Attribute attr)
	{
		if (attr!=null)
		{
			Document doc = (Document)attr.getOwnerDocument();
			if (doc!=null)
			{
				DTD dtd = null;
				try
				{
					// A DTD lookup failure is ignored, leaving the attribute without a default.
					dtd = doc.getDTD();
				}
				catch (WMDocumentException ex)
				{
				}
				if (dtd!=null)
				{
					// The element definition is looked up by this element's prefix and local name.
					ElementDef elementDef = dtd.getElementDef(Name.create(this.getPrefix()), getLocalNameWm());
					if (elementDef!=null)
					{
						AttributeDef attrDef = elementDef.getFirstAttributeDef();
						while (attrDef != null)
						{
							// Matches the attribute definition by local name and namespace prefix,
							// compared by identity.
							if ((attrDef.getLocalName() == attr.getLocalNameWm()) &&
								(attrDef.getNSPrefix() == attr.getNamespacePrefix()))
							{
								break;
							}
							attrDef = attrDef.getNext();
						}
						if (attrDef!=null)
						{
							String defValue = attrDef.getDefaultValue();
							if (defValue!=null)
							{
								try
								{
									// Re-creates the attribute with the DTD default value; any
									// failure, such as an undeclared URI, is ignored.
									assignAttribute(attr.getNamespaceUri(), attr.getLocalNameWm(), defValue);
								}
								catch (WMDocumentException ex)
								{
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Resets the document pointers, then adds the default attributes declared in the DTD.
	 *
	 * @param doc the document context
	 * @exception WMDocumentException
	 */
	public void resetDocumentPointers(Document doc) throws WMDocumentException {
		// Pointers are reset by the superclass before defaults are added, since adding them reads
		// the DTD through the document.
		super.resetDocumentPointers(doc);
		
		// add back default DOM1 attributes declared in DTD
		addDefaultAttributes(doc);
	}
	
	/**
	 * If an ElementDef has DOM1 default values, add the attribute to this node.
	 * 
	 * @param doc context document
	 */
	private void addDefaultAttributes(Document doc)  {

		DTD dtd = null;
		if (doc != null)
		{
			try
			{
				dtd = document.getDTD();
			}
			catch (WMDocumentException ex)
			{
			}
			if (dtd!=null)
			{
				ElementDef elementDef = dtd.getElementDef(Name.create(this.getPrefix()), getLocalNameWm());
				if (elementDef!=null)
				{
					AttributeDef attrDef = elementDef.getFirstAttributeDef();
					while (attrDef!=null)
					{
						String defValue = attrDef.getDefaultValue();
						if (defValue!=null)
						{
							try
							{
								// The definition's prefix is resolved through the declarations in
								// scope; if nothing resolves, the attribute is assigned with a
								// null URI.
								NamespaceDecl nsdecl = lookUpInScopeNSDeclByPrefix(attrDef.getNSPrefix());
								Name nsUri = (nsdecl != null) ? nsdecl.getUri() : null;						
								
								// If the attribute already exists, assignAttribute overwrites its
								// value with the DTD default, and failures are ignored so the
								// remaining definitions are still applied.
								assignAttribute(nsUri, attrDef.getLocalName(), defValue);
							}
							catch (WMDocumentException ex)
							{
							}
						}
						attrDef=attrDef.getNext();
					}
				}
			}
		}
	}
}
