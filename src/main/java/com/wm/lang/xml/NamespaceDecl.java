package com.wm.lang.xml;

import com.wm.util.Name;
import com.wm.util.Strings;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * This class represents items which show up in our internal
 * namespace handling, and it moonlights a little bit --
 * it also implements org.w3c.dom.Attr -- namespace declarations
 * can be retrieved as attribute values.
 */
public class NamespaceDecl extends ElementNodeBase implements Attr
	{
	Name prefix, uri ;

	/**
	 * The next declaration in the chain.
	 */
	NamespaceDecl next ;
	Node owner ;

	public NamespaceDecl (Name pref,Name u)
		{
		// Declarations built this way have no owner and no document until an owner is set.
		this(pref,u,null) ;
		}

	/**
	 * This constructor presets a uri and leaves the prefix null, which
	 * stands for the default namespace.
	 * @param URI the URI for the namespace that this object represents
	 */
	public NamespaceDecl (Name URI)
		{
		this(null,URI,null) ;
		}

	/**
	 * constructor
	 * @param pref the prefix for this namespace declaration (xmlns:[NAME])
	 * @param u the URI used to qualify the namespace
	 * @param node the Node which defines the namespace scope
	 */
	NamespaceDecl (Name pref, Name u, Node node)
		{
		prefix = pref ;
		setUri(u) ;
		owner = node ;
		if (owner != null) document = owner.document ;
		}

	public Name getUri ()
		{
		return uri ;
		}

	public Name getPrefixWm ()
		{
		return prefix ;
		}

	/**
	 * tries to find the NamespaceDecl corresponding to the given prefix
	 * in the context of the NamespaceDecl chain rooted by this, and returns
	 * the found NamespaceDecl's URI.
	 * <p>
	 * Returns null if the prefix is null or can't be found.
	 */
	public Name getUri (Name pref)
		{
		if (pref == null) return null ;
		// Prefixes are compared by reference, which relies on Names being shared instances.
		if (prefix == pref) return getUri() ;

		if (next == null) return null ;
		return next.getUri(pref) ;
		}

	/**
	 * hands the given NamespaceDecl off to the current one's
	 * <code>next</code> field for situations where you'd just like to hang
	 * a bunch of NamespaceDecls together to create a list.
	 */
	public void attachNamespaceDecl (NamespaceDecl nsdecl)
		{
		// This replaces any chain already attached after this declaration instead of appending to
		// it.
		next = nsdecl ;
		}

	public void appendGeneratedMarkup (StringBuffer buffer)
		{
		if (prefix == null)
			{
			buffer.append("xmlns=\"") ;
			if (uri != null) buffer.append(uri.toString()) ;
			buffer.append('\"') ;
			}

		else
			{
			buffer.append("xmlns:") ;
			buffer.append(prefix.toString()) ;
			buffer.append("=\"") ;
			if (uri != null) buffer.append(uri.toString()) ;
			buffer.append('\"') ;
			}
		}

	/**
	 * Because it's also a Node, we implement this method so it will appear
	 * that we're generating our attributes normally.
	 */
	public void appendNSDecls (StringBuffer buffer)
		{
		appendGeneratedMarkup(buffer) ;
		}

	/**
	 * Sets the URI for a namespace, interning its value.
	 */
	public void setUri (Name urival)
		{
		uri = urival ;
		if (uri != null) uri.internValue() ;
		}

	void setOwner (Node own)
		{
		owner = own ;
		}

	/**
	 * find a namespace decl object in the chain by its prefix.
	 */
	public NamespaceDecl lookupByPrefix (Name pref)
		{
		NamespaceDecl n = this ;

		// Unlike getUri(Name), a null prefix matches here, so this finds the default namespace
		// declaration.
		do
			if (n.prefix == pref)
				return n ;
			else
				n = n.next ;
		while (n != null) ;

		return null ;
		}


	/**
	 * find a namespace by looking at the URI.
	 */
	public NamespaceDecl lookupByUri (Name u)
		{
		NamespaceDecl n = this ;
		NamespaceDecl firstDefault = null ;

		do
			{
			if (n.uri == u)
				{
				// A blank prefix counts as a default declaration; one with a real prefix is
				// preferred.
				if ((n.prefix != null) && !(Strings.isBlank(n.prefix.toString())))
					return n ;

				else
					firstDefault = n ;
				}

			n = n.next ;
			}

		while (n != null) ;

		// no declaration with a prefix used the URI, so return the last
		// default declaration found for it, if any
		if (firstDefault != null) return firstDefault ;

		return null ;
		}

	public String toString ()
		{
		StringBuffer sb = new StringBuffer(40) ;
		sb.append("NamespaceDecl(prefix:'") ;
		if (prefix != null) sb.append(prefix.toString()) ;
		sb.append("' uri:'") ;
		if (uri != null) sb.append(uri.toString()) ;
		sb.append("' owner:'") ;
		if (owner != null) sb.append(owner.toString()) ;
		sb.append("')") ;
		return sb.toString() ;
		}

	public NamespaceDecl getNext ()
		{
		return next ;
		}

	public Node getOwner ()
		{
		return owner ;
		}

	//=========================================================
	// Stuff for org.w3c.dom.Attr follows ---
	//=========================================================

	public org.w3c.dom.Node cloneNode (boolean deep)
		{
		NamespaceDecl o ;
		Node n ;
		Node q ;

		o = new NamespaceDecl(prefix,uri) ;
		o.isComplete(true) ;
		o.setDOM1(getDOM1()) ;
		// o.owner and o.next start out null
		o.document = document ;

		n = firstChild ;
		while (n != null)
			{
			q = (Node)n.cloneNode(true) ;
			q.isComplete(true) ;
			o.addChild(q) ;
			n = (Node)n.getNextSibling() ;
			}

		return o ;
		}

	public String getLocalName ()
		{
		return (prefix != null)?prefix.toString():"xmlns" ;
		}

	public void normalize ()
		{
		}

	public NamedNodeMap getAttributes ()
		{
		return null ;
		}

	public org.w3c.dom.Node getNextSibling ()
		{
		return null ;
		}

	public short getNodeType ()
		{
		return ATTRIBUTE_NODE ;
		}

	public String getPrefix ()
		{
		// In DOM terms, prefixed declarations use the xmlns prefix, and the default declaration
		// has none.
		return (prefix != null)?"xmlns":null ;
		}

	public String getNodeValue ()
		{
		return (uri == null)?null:uri.toString() ;
		}

	public String getValue ()
		{
		return getNodeValue() ;
		}

	public org.w3c.dom.Node getParentNode ()
		{
		return null ;
		}

	public org.w3c.dom.Node getPreviousSibling ()
		{
		return null ;
		}

	public boolean hasAttributes ()
		{
		return false ;
		}

	public void setNodeValue (String s)
		{
		setValue(s) ;
		}

	public String getName ()
		{
		return (prefix == null)?"xmlns":("xmlns:" + prefix.toString()) ;
		}

	public String getNodeName ()
		{
		return (prefix == null)?"xmlns":("xmlns:" + prefix.toString()) ;
		}

	public String getNamespaceURI ()
		{
		// A declaration with a null URI reports no namespace URI.
		return (uri != null)?Document.xmlnsUri.toString():null ;
		}

	public org.w3c.dom.Element getOwnerElement ()
		{
		return (Element)owner ;
		}

	public boolean getSpecified ()
		{
		return true ;
		}

	public void setNamespaceDecl (NamespaceDecl n)
		{
		super.setNamespaceDecl(n) ;
		}

	/**
	 * Allows you to retask the NamespaceDecl as belonging to another
	 * ElementNode besides its original owner. This can be extremely
	 * confusing to clients that aren't expecting this, so use
	 * with caution. You can't use this method to retask the default,
	 * dt or xml namespace declarations of XMLTreeBuilder.
	 */
	public void setOwnerElement (ElementNode owner)
		{
		// The shared declarations of XMLTreeBuilder are left as they are; for these the call does
		// nothing.
		if ((this != XMLTreeBuilder.defaultNamespaceDecl) &&
			(this != XMLTreeBuilder.dtNamespaceDecl) &&
			(this != XMLTreeBuilder.xmlNamespaceDecl))
			{
			this.owner = owner ;
			// An owner that is null throws here when this declaration has no document yet.
			if (document == null) document = owner.document ;
			}
		}
	 
	 /**
	  * New with the org.w3c.dom.Attr spec for DOM Level 3.
	  */
	 public boolean isId ()
	 	{
	 	throw(new UnsupportedOperationException("Implement for DOM Level 3 compliance")) ;
	 	}
	}
