package com.wm.dom;

import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.XMLTreeBuilder;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Simple class to satisfy the NamedNodeMap interface for the Element class.
 * This class is used to wrapper an ElementNode so that a org.w3c.dom.Element
 * can implement the NamedNodeMap required by the DOM interface.
 */
public class AttributeNamedNodeMap implements NamedNodeMap {

    /** The wrapped ElementNode. */
    private ElementNode _element;

    /**
     * Construct the object. 
     *
     * @param element Element to wrapper with this class so that it will
     *                implement the NamedNodeMap interface.
     */
    public AttributeNamedNodeMap(ElementNode element) {
        // A null element gives an empty map: length is zero, lookups return null and setters store
        // nothing.
        _element = element;
    }

	/*
	 * DOM2 removeNamedItemNS 
	 */
	@Override
    public Node removeNamedItemNS(String nameSpaceUri, String localName)
		throws DOMException {

        // Removing an attribute that is not there raises NOT_FOUND_ERR instead of returning null.
        Attr removed = null;

		if(_element != null) {
			removed = _element.getAttributeNodeNS(nameSpaceUri, localName);
        }
        
		if(removed != null) {
			_element.removeAttributeNode(removed);
            return removed;
		} else {
            throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR);
		}
	}
	
	/*
	 * DOM2 setNamedItemNS
	 */
	@Override
    public Node setNamedItemNS(Node attr) throws DOMException {
        
        Attr replaced = null;
		if(_element != null) {
			// Only Attr nodes may be added, and other node types raise HIERARCHY_REQUEST_ERR. The
			// replaced attribute, if any, is returned.
			if(!(attr instanceof Attr)) {
                throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR);
			}

			replaced = _element.setAttributeNodeNS((Attr) attr);
        }
		
        return replaced;
	}
	
	/*
	 * DOM2 getNamedItemNS
	 */
	@Override
    public Node getNamedItemNS(String nameSpaceUri, String localName) {
		return (_element == null) ? null : _element.getAttributeNodeNS(nameSpaceUri, localName);
	}
	
    /**
     * Return the number of Attribute and NamespaceDecl objects in the
     * wrapped ElementNode.
     *
     * @return The number of Attribute and NamespaceDecl objects associated
     *         with the ElementNode.
     */
    @Override
    public int getLength() {
        int count = 0;
		
		if(_element != null) {
			// Attributes are counted first and namespace declarations second, the same order
			// item() uses for indexing.
			for(Attribute att=_element.getFirstAttribute(); att!=null; att=att.getNext()) {
				count++;
			}

            NamespaceDecl nsd;
            for(nsd=_element.getFirstNamespaceDecl(); nsd!=null; nsd=nsd.getNext()) {			
                // Only declarations owned by this element count. The shared built-in declarations,
                // xmlns-prefixed ones and those with no URI are skipped. This filter must stay
                // identical to the one in item(), or length and indexes disagree.
                if(nsd != XMLTreeBuilder.defaultNamespaceDecl &&
                   nsd != XMLTreeBuilder.xmlNamespaceDecl &&
                   nsd != XMLTreeBuilder.dtNamespaceDecl &&
                   nsd.getOwner() == _element &&
		   nsd.getPrefixWm() != Document.xmlnsName &&
		   nsd.getNamespaceURI() != null ) {

                    count++;
                }
            }
		}

		return count;
    }

    /**
     * Return the Attribute or NamespaceDecl object at the specified index
     * within the wrapped ElementNode.
     *
     * @param index  The index of the item to retrieve.
     *
     * @return The item at the specified index or null if the index is beyond
     *         the list of available attributes.
     */
    @Override
    public Node item(int index) {
		// Indexes below the attribute count return attributes, and higher indexes continue into
		// the filtered namespace declarations. Example: with 2 attributes and 1 declaration, index
		// 2 returns the declaration.
		Attr attr = null;
        NamespaceDecl nsd = null;
		int count = 0;
		
		if(_element != null) {
            attr = _element.getFirstAttribute();
			count = 0;
			while(attr != null && count < index) {
				attr = ((Attribute)attr).getNext();
				count++;
            }

            if(attr != null) {
                return attr;
            }

			for(nsd=_element.getFirstNamespaceDecl(); nsd != null; nsd=nsd.getNext()) {
				if(nsd != XMLTreeBuilder.defaultNamespaceDecl &&
                   nsd != XMLTreeBuilder.xmlNamespaceDecl &&
                   nsd != XMLTreeBuilder.dtNamespaceDecl &&
                   nsd.getOwner() == _element &&
		   nsd.getPrefixWm() != Document.xmlnsName &&
		   nsd.getNamespaceURI() != null ) {

                    if(count == index) {
                        break;
                    } else {
					    count++;
                    }
				}
			}
        }

		// Past the end, the loop finishes with nsd null, so null is returned.
		return (Attr) nsd;
    }
	
	/*
	 * DOM1 removeNamedItem
	 */
	
	@Override
    public Node removeNamedItem(String name)
		throws DOMException
	{
        // The lookup is by qualified name, unlike the namespace-aware removeNamedItemNS.
        Attr removed = null;
		if(_element != null) {
            removed = _element.getAttributeNode(name);
		}
                
		if(removed != null) {
			_element.removeAttributeNode(removed);
            return removed;
		} else {
            throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR);
		}
	}
	
	/*
	 * DOM1 setNamedItem
	 */
	@Override
    public Node setNamedItem(Node attr) throws DOMException {
		
        Attr replaced = null;
		if(_element != null) {
			if(!(attr instanceof Attr)) {
				throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR);
			}
			
			replaced = _element.setAttributeNode((Attr) attr);
        }
        
		return replaced;
	}

    /**
     * Return the attribute node by name from the wrapped ElementNode.
     *
     * @param name  The qualified name of the attribute
     *
     * @return The node associated with the given name.  Null is returned if
     *         the name lookup failed.
     */
    @Override
    public Node getNamedItem(String name) {
		return (_element == null) ? null : _element.getAttributeNode(name);
    }
}
