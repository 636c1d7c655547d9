/*
 * Represents one XML attribute, chained to the other attributes of its owner element by the
 * inherited `next` link, with the owner element kept in the inherited `parent` field. The value is
 * the `value` string followed by the text of any child nodes, which live in an `ElementNodeBase`
 * created on first need. Most element-style operations in section 6 create that backing store and
 * delegate to it. The namespace comes from an optional `NamespaceDecl` and supplies the prefix and
 * URI used for names, equality and generated `prefix:name="value"` markup. The DOM tree links
 * (parent node and siblings) always return null, so the attribute sits outside the element's child
 * tree.
 */
package com.wm.lang.xml;

import com.wm.dom.DOMExceptionImpl;
import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Name;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.TypeInfo;

public final class Attribute extends Node implements Attr
    {
    /**
     * Raw value; `getValue` appends the text of any child nodes to it, so this alone is not always
     * the full value.
     */
    String value;
    /**
     * Unprefixed name, used for equality, node names and markup.
     */
    Name localname;
    /**
     * Null means no namespace; `setNamespaceDecl` also stores null for a declaration whose URI is
     * the empty string.
     */
    NamespaceDecl namespaceDecl;
    
    // holds the attribute's own children (comments, CDATAs, entity refs,...)
    private ElementNodeBase elementNodeBase;
    
    
    
/*
 * *************************************
 * SECTION 1:  global / static methods *
 * *************************************
 */
	static Attribute getLastAttribute(Attribute attr)
        {
		// `attr2` is the current tail candidate and `attr3` its successor.
		Attribute attr2, attr3;

		// Starts from attr itself, so a lone attribute with no successor yields attr.
		attr2 = attr;

		// Follows `next` links until a node has no successor; a null argument skips the loop and
		// returns null.
		while (attr2 != null && (attr3 = attr2.getNext()) != null)
			attr2 = attr3;

		return attr2;
        }


/*
 * ***********************
 * SECTION 2:  factories *
 * ***********************
 */
    public Attribute(Document ownerDocument, ElementNode ownerElement, Name lname, String val)
        {
        // Uses the full constructor with isId false, no schema type info and specified true.
        this(ownerDocument, ownerElement, lname, val, false, null, true);
        }

    
    public Attribute(Document ownerDocument,
                         ElementNode ownerElement,
                         Name lname,
                         String value,
                         boolean isId,
                         TypeInfo schemaTypeInfo,
                         boolean specified)
        {
        super(ownerDocument);
        localname = lname;
        // The owner element goes into the inherited `parent` field, which `getOwnerElement` reads
        // while `getParentNode` still returns null.
        parent = ownerElement;
        this.value = value;
        // The specified state is bit 0x40 of `multiflags`, read back by `getSpecified`.
        isSpecified(specified);
        
        // newly created attributes default to complete
        setNext(null);
        this.isComplete(true);
        }
    
    
    
/*
 * *******************
 * SECTION 3: queries *
 * *******************
 */
	public void appendGeneratedMarkup(StringBuffer sb)
        {
		// Writes `name="value"`; for example prefix `p`, local name `id` and value `x` give
		// `p:id="x"`. Without a declaration only the local name is written.
		if (namespaceDecl == null)
			sb.append(localname.toString()); //un-namespaced
		else
            {
			// A declaration with no prefix, such as a default namespace, yields the bare local
			// name.
			if (namespaceDecl.getPrefixWm() != null)
                {
				sb.append(namespaceDecl.getPrefixWm().toString()); //append prefix
				sb.append(':');
                }

			sb.append(localname.toString()); //append local name
            }

		sb.append('=');
		
        sb.append('"');
		
        // Canonical form applies only when there is an owner document with canonicalization on;
        // `canonicalizeText` runs on the text already escaped by `EntityTable.getXmlString`.
        if (getOwnerDocument() != null && ((Document)this.getOwnerDocument()).isCanonicalize())
            sb.append(Document.canonicalizeText(EntityTable.getXmlString(getValue(), true)));
        else
            sb.append(EntityTable.getXmlString(getValue(), true));
		
        sb.append('"');
        }


    /**
     * Makes `attr` this attribute's successor and gives it the same owner element; whatever
     * followed this attribute before is no longer reachable from it through `next`.
     */
    void attachAttribute(Attribute attr)
        {
        this.setNext(attr);
        attr.setOwnerElement((ElementNode)super.getParent());
        }


    @Override
    public org.w3c.dom.Node cloneNode(boolean deep)
        {
        // The clone starts with no owner element and shares the same `NamespaceDecl` object. It
        // copies the DOM1 flag and is always marked specified, whatever the original's state.
        Attribute clone = new Attribute(this.document, null, this.localname, this.value);
        clone.isComplete(true);
        clone.namespaceDecl = this.namespaceDecl;
        clone.setDOM1(this.getDOM1());
        clone.isSpecified(true);
        
        
        // The `deep` argument is not consulted: child nodes are always copied, each by a deep
        // clone marked complete, and `addChild` creates the clone's own backing store.
        if(this.elementNodeBase != null)
            {
            for (Node node = this.elementNodeBase.firstChild; node != null; node = (Node) node.getNextSibling())
                {
                Node clonedChild = (Node) node.cloneNode(true);
                clonedChild.isComplete(true);
                clone.addChild(clonedChild);
                }
            }
        
        
        return clone;
        }
    

    /**
     * Matches when the local names are equal and the namespace URIs agree. A null local name on
     * either side gives false. An attribute with no namespace matches only a null `uri`, so local
     * `id` with a null `uri` gives true, and with any URI gives false.
     */
    public boolean equals(Name name, Name uri)
        {
        if ((localname == null) || (name == null))
            {
            return false;
            }
        if (localname.equals(name))
            {
            Name localuri = getNamespaceUri();
            if (localuri == null)
                {
                if (uri == null)
                    {
                    return true;
                    }
                else
                    {
                    return false;
                    }
                }
            else
                {
                // With its own URI set, the result is whatever `Name.equals` returns for `uri`.
                return localuri.equals(uri);
                }
            }

        return false;
        }


    /**
     * Attributes carry no attribute map of their own.
     */
    public NamedNodeMap getAttributes()
        {
        return null;
        }


    public String getName()
        {
        return getNodeName();
        }


    public Attribute getNext()
        {
        return (Attribute) next;
        }


    /**
     * Attribute order lives in the `next` chain, not in DOM siblings, so DOM sibling links are
     * always null.
     */
    public org.w3c.dom.Node getNextSibling()
        {
        return null;
        }
    
    

    public short getNodeType()
        {
        return org.w3c.dom.Node.ATTRIBUTE_NODE;
        }


    public String getNodeValue()
        {
        return getValue();
        }


    public Element getOwnerElement()
        {
        return (Element)super.getParent();
        }


    /**
     * Per DOM, an attribute has no parent node; the owner is reached through `getOwnerElement`.
     */
    public org.w3c.dom.Node getParentNode()
        {
        return null;
        }


    public org.w3c.dom.Node getPreviousSibling()
        {
        return null;
        }
    
    
    /**
     * Tests bit 0x40 of `multiflags`, the bit `isSpecified(boolean)` sets and clears.
     */
    public boolean getSpecified()
        {
        return((multiflags & 0x40) > 0);
        }

    
    private void isSpecified(boolean val)
        {
        if(val) multiflags |= 0x40;
        else multiflags &= ~0x40;
        }



    /**
     * Concatenates the raw value with the children's text; for example value `a` plus a single
     * child whose text is `b` gives `ab`. With no backing store it is just `value`.
     */
    public String getValue()
        {
        if(this.elementNodeBase == null)
            return value;
        else
            return value + this.elementNodeBase.getTextContent();
  		}


    public boolean hasAttributes()
        {
        return false;
        }


    /**
     * Always reports that the attribute is not an ID, whatever was passed at construction.
     */
    public boolean isId()
        {
		return false;
        }


    protected void setId(boolean isId)
        {
         }


    public void setNamespaceDecl(NamespaceDecl nsdecl)
        {
		// treat assigning null, or empty default namespaces, the same (ns=null)
		if((nsdecl == null) ||
                (nsdecl.uri != null) && (nsdecl.uri.toString() != null) && ("".equals(nsdecl.uri.toString())))
            {
			this.namespaceDecl = null;
            }
		else
            {
			this.namespaceDecl = nsdecl;
            }
        }


    public NamespaceDecl getNamespaceDecl()
        {
        return this.namespaceDecl;
        }


    public void setNodeValue(String nodeValue)
      {
      setValue(nodeValue);
      }


    /**
     * Only records the owner; it does not link this attribute into that element's attribute chain.
     */
    public void setOwnerElement(ElementNode element)
        {
        this.parent = element;
        }


    /**
     * Marks the attribute specified. Existing child nodes are left in place, so `getValue` still
     * appends their text after the new value.
     */
    public void setValue(String val)
        {
        this.value = val;
        isSpecified(true);
        }


    void setNext(Attribute next)
        {
        this.next = next;
        }
    

/*
 **********************************************************************
 * Section 4: overriding Node                                         *
 **********************************************************************
 */
    public Name getLocalNameWm()
        {
        // Section 4 reads names straight from the fields; prefix and URI are null whenever there
        // is no namespace declaration.
        return this.localname;
        }
    public Name getNamespacePrefix()
        {
        return (this.namespaceDecl == null ? null : this.namespaceDecl.prefix);
        }
    public Name getNamespaceUri()
        {
        return (this.namespaceDecl == null ? null : this.namespaceDecl.uri);
        }
    /**
     * Writes nothing; attribute text is produced only by `appendGeneratedMarkup`.
     */
    public void appendOriginalMarkup(StringBuffer sb) throws WMDocumentException
        {
        return;
        }

    /**
     * Returns null; copies are made through `cloneNode`.
     */
    public Node getClone()
        {
        return null;
        }


/*
 * *********************
 * SECTION 5: DOM names *
 * *********************
 */

    public String getLocalName()
        {
        //local name is only available at level = 2 DOM
        if(this.getDOM1()) return null;
        // In DOM level 1 mode this returns null, as the line above states; otherwise it gives the
        // unprefixed name.
        return this.localname.toString();
        }


    public String getNamespaceURI()
        {
        Name uri = this.getNamespaceUri();
        return (uri == null ? null : uri.toString());
        }


    public String getNodeName()
        {
        // For example prefix `p` and local name `id` give `p:id`. No declaration, a null `prefix`
        // field, or a null `getPrefixWm()` give plain `id`.
        if ((namespaceDecl != null) && (namespaceDecl.prefix != null))
            {
            Name pre = namespaceDecl.getPrefixWm();
            String prefix = (pre != null) ? pre.toString() : null;

            return (prefix != null) ?
                    prefix + ":" + localname.toString() :
                    localname.toString();
            }
        else
            {
            return localname.toString();
            }
        }


    public String getPrefix()
        {
        // Reads the `prefix` field directly, so it is null whenever there is no declaration.
        return((namespaceDecl != null) && (namespaceDecl.prefix != null)) ?
                namespaceDecl.prefix.toString() : null;
        }


    public String getTextAsData() throws WMDocumentException
        {
        StringBuffer sb = new StringBuffer();
        // Fills the buffer through the inherited `appendTextAsData`, with this attribute as the
        // node to render.
        this.appendTextAsData(sb, this);
        return sb.toString();
        }





/*
 * *********************************************
 * SECTION 6: Focused version of ElementNode  *
 * *********************************************
 */


    public void addChild(Node node)
        {
        // Every section 6 method first makes sure the backing store exists, so even read-only
        // calls allocate it. Children added here then show up in `getValue`.
        createElementNodeBase();
        elementNodeBase.addChild(node);
        }


    public boolean appendGeneratedStartTag(StringBuffer sb) throws WMDocumentException
        {
        createElementNodeBase();
        return elementNodeBase.appendGeneratedStartTag(sb);
        }


    public void appendOriginalStartTag(StringBuffer sb) throws WMDocumentException
        {
        createElementNodeBase();
        elementNodeBase.appendOriginalStartTag(sb);
        }


    public void assignNamespaceDecl(Name prefix, Name url)
        {
        createElementNodeBase();
        elementNodeBase.assignNamespaceDecl(prefix, url);
        }


    public short compareDocumentPosition(org.w3c.dom.Node other) throws DOMException
        {
        createElementNodeBase();
        return elementNodeBase.compareDocumentPosition(other);
        }


    public String getBaseURI()
        {
        createElementNodeBase();
        return elementNodeBase.getBaseURI();
        }


    public Attribute getFirstAttribute()
        {
        createElementNodeBase();
        return elementNodeBase.getFirstAttribute();
        }


    public Node getFirstChildWm() throws WMDocumentException
        {
        createElementNodeBase();
        return elementNodeBase.getFirstChildWm();
        }


    public Node getFirstLoadedChild()
        {
        createElementNodeBase();
        return elementNodeBase.getFirstLoadedChild();
        }


    public NamespaceDecl getFirstNamespaceDecl()
        {
        createElementNodeBase();
        return elementNodeBase.getFirstNamespaceDecl();
        }


    public Node getLastChildWm() throws WMDocumentException
        {
        createElementNodeBase();
        return elementNodeBase.getLastChildWm();
        }


    public Node getLastLoadedChild()
        {
        createElementNodeBase();
        return elementNodeBase.getLastLoadedChild();
        }


    public Node getNextLoadedChild(Node previousChild)
        {
        createElementNodeBase();
        return elementNodeBase.getNextLoadedChild(previousChild);
        }


    public NamespaceDecl getNextNamespaceDecl(NamespaceDecl prevDecl)
        {
        createElementNodeBase();
        return elementNodeBase.getNextNamespaceDecl(prevDecl);
        }


    public Node getNextSiblingOfChild(Node child) throws WMDocumentException
        {
        createElementNodeBase();
        return elementNodeBase.getNextSiblingOfChild(child);
        }


    public Node getPreviousSiblingOfChild(Node child)
        {
        createElementNodeBase();
        return elementNodeBase.getPreviousSiblingOfChild(child);
        }


    /**
     * Same as `getValue`: the raw value followed by the children's text.
     */
    public String getTextContent()  throws DOMException
        {
        return this.getValue();
        }


    public String getTextOfChildren() throws WMDocumentException
        {
        // Unlike its neighbours, this does not create the backing store; with none it returns the
        // empty string.
        if(this.elementNodeBase == null) return "";
        else return elementNodeBase.getTextOfChildren();
        }

    public void insertChildNode(Node nodeToPrecede, Node nodeToInsert) throws WMDocumentException
        {
        createElementNodeBase();
        elementNodeBase.insertChildNode(nodeToPrecede, nodeToInsert);
        }


    /**
     * Reports the backing store's completeness, not the flag the constructor set on this node; the
     * store is marked complete when created.
     */
    public boolean isComplete()
        {
        createElementNodeBase();
        return elementNodeBase.isComplete();
        }


    public boolean isEqualNode(org.w3c.dom.Node arg)
        {
        createElementNodeBase();
        return elementNodeBase.isEqualNode(arg);
        }


    public NamespaceDecl lookUpInScopeNSDeclByPrefix(Name prefix)
        {
        createElementNodeBase();
        return elementNodeBase.lookUpInScopeNSDeclByPrefix(prefix);
        }


    public NamespaceDecl lookUpInScopeNSDeclByURI(Name uri)
        {
        createElementNodeBase();
        return elementNodeBase.lookUpInScopeNSDeclByURI(uri);
        }


    public void removeChild(Node node)
        {
        createElementNodeBase();
        elementNodeBase.removeChild(node);
        }


    public org.w3c.dom.Node removeChild(org.w3c.dom.Node node)
        {
        createElementNodeBase();
        return elementNodeBase.removeChild(node);
        }


    public void removeNamespaceDecl(Name prefix)
        {
        createElementNodeBase();
        elementNodeBase.removeNamespaceDecl(prefix);
        }



    public void setPrefix(String prefix) throws DOMException
        {
        // The inherited check runs first, then name validity, then the namespace rules below; the
        // first failure throws.
        super.setPrefix(prefix);
        
        Document.checkValidName(prefix);
        
		// can't create a Prefix:value for Level 1 namespaceDecls
		if((namespaceDecl == null) || (this.getNamespaceUri() == null))
            {
			throw new DOMException(DOMException.NAMESPACE_ERR, "DOM Namespace error");
            }
        else if (prefix != null &&
                   (prefix.equals("xml") &&
                   !getNamespaceUri().toString().equals("http://www.w3.org/XML/1998/namespace") ||
                   prefix.equals("xmlns") &&
                   !getNamespaceUri().toString().equals("http://www.w3.org/2000/xmlns/") ||
                   prefix.indexOf(':') != -1))
            {
			throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR);
            }
        else if ("xmlns".equals(localname.toString()))
            {
			throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR);
            }
        else
            {
			// A new declaration with the prefix is made on the owner element, so other holders of
			// the shared NamespaceDecl keep theirs.
			namespaceDecl = new NamespaceDecl(Name.create(prefix), namespaceDecl.uri, parent);
			// The new declaration is registered on the owner element only when there is one; a
			// detached attribute just keeps it locally.
			if (parent != null) ((ElementNodeBase)parent).assignNamespaceDecl(namespaceDecl);
            }
        }


    public void setTextContent(String textContent) throws DOMException
        {
        // Text goes into the backing store; the raw `value` field is not cleared, so `getValue`
        // returns it followed by the new text.
        createElementNodeBase();
        elementNodeBase.setTextContent(textContent);
        }




/*
 * ***********************
 * SECTION 7: Node mgmt  *
 * ***********************
 */

    private void createElementNodeBase()
        {
        // Creates the store once and reuses it after that. It belongs to this attribute's document
        // and starts complete.
        if(this.elementNodeBase == null)
            {
            this.elementNodeBase = new ElementNodeBase(this.document);
            this.elementNodeBase.isComplete(true);
            }
        }


    }
