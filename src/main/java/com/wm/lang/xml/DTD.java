/*
 * Holds the element declarations of a DTD and turns them back into DTD text. Definitions arrive
 * through addElement and addAttributes, which create the list and the hash together on first use.
 * The list keeps every definition in arrival order. The hash, keyed by local name, points to a
 * chain of definitions that differ only in prefix, linked through ElementDef.next.
 * getRootElementName derives and caches the single element that no other element names as a child,
 * and append and getString use it to write a DOCTYPE header around the declarations.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.lang.xml.token.AttListDecl;
import com.wm.lang.xml.token.ExternalID;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class DTD
{
	// class constants
	// exception messages
	

	static final String MSG_AMBIGUOUS_ROOT =
		"Cannot uniquely identify the root element";
	static final String MSG_AMBIGUOUS_RETRY =
		"Try loading the DTD from a sample document having a DOCTYPE declaration.";
	/**
	 * Caps how many candidate names the ambiguous-root message lists; with six candidates the
	 * message shows four names followed by ', ...'.
	 */
	static final int MAX_ROOT_NAMES_IN_MSG = 4;
	
	// class members
	Document     doc;
	XmlName      rootElementName;
	ExternalID   externalID;
	/**
	 * Maps a local Name to the most recently added definition with that local name; older ones
	 * with other prefixes follow through next.
	 */
	private Map		 elementDefHash;
	/**
	 * Holds every definition once, in the order it was added; it is null until the first
	 * definition arrives, and elementDefHash is null with it.
	 */
	private List     elementDefList;

	public DTD( Document doc)
	{
		this.doc = doc;
	}

	public XmlName getRootElementName() throws WMDocumentException
	{
		// The root is computed once and cached; a rootElementName that is already set is returned
		// without looking at the definitions.
		if ( rootElementName == null )
		{
			Enumeration elemDefEnum;
			ElementDef  elemDef;
			XmlName     elemDefName;

			// first, load topmostHash with all of the top level elements;
			// i.e. the names of all elements in the DTD.
			Hashtable topmostHash = new Hashtable();
			elemDefEnum = getElementDefs();
			while ( elemDefEnum != null && elemDefEnum.hasMoreElements() )
			{
				for ( elemDef = (ElementDef) elemDefEnum.nextElement();
				elemDef != null ; elemDef = elemDef.next )
				{
					// Keys are XmlName strings so removeNonRoots can remove candidates using the
					// same form.
					topmostHash.put( elemDef.getName().toString(), elemDef);
				}
			}

			// now, remove non-roots from topmostHash. A non-root is a
			// name that is children (as identified by content particle)
			// of some other element.
			elemDefEnum = getElementDefs();
			while ( elemDefEnum != null && elemDefEnum.hasMoreElements() )
			{
				elemDef = (ElementDef) elemDefEnum.nextElement();
				elemDefName = elemDef.getName() ;
				for ( ; elemDef != null ; elemDef = elemDef.next )
				{
					if ( elemDef.getContentType() == ElementDef.CONTENT_PARTICLES)
					{
						// Removes names used inside this element's content model. For a (b,c), b
						// (#PCDATA), c EMPTY only a is left: #PCDATA adds no child particle, and
						// an EMPTY element has no particle to walk.
						removeNonRoots(elemDefName,
							elemDef.getContentParticle(),topmostHash);
					}
				}
			}

			// exactly one remaining candidate is required to be the root
			elemDefEnum = topmostHash.elements();
			// No candidates are left when every element is named by another, or when there are no
			// definitions at all.
			if ( topmostHash.size() == 0 )
			{
				throw new WMDocumentException(WMDocumentExceptionBundle.class,
					WMDocumentExceptionBundle.AMBIGUOUS_ROOT_MULTI_CONTAINER,
					"");
			}
			else if ( topmostHash.size() > 1 )
			{
				StringBuffer sb = new StringBuffer();
				boolean      delimit = false;
				// The i++ test runs only after hasMoreElements, so at most MAX_ROOT_NAMES_IN_MSG
				// names are listed, in the hash's unspecified order.
				for ( int i = 0 ;
				      elemDefEnum.hasMoreElements() &&
				      i++ < MAX_ROOT_NAMES_IN_MSG ; )
				{
					if ( delimit )
					{
						sb.append( ", " );
					}
					elemDef = (ElementDef) elemDefEnum.nextElement();
					sb.append(elemDef.getName().toString());
					delimit = true;
				}
				if ( topmostHash.size() > MAX_ROOT_NAMES_IN_MSG	)
				{
					sb.append( ", ...");
				}
				
				throw new WMDocumentException(WMDocumentExceptionBundle.class,
								WMDocumentExceptionBundle.AMBIGUOUS_ROOT_MULTI_TOP_ELEMENT,
								"", sb.toString());
			}
			// Exactly one candidate remains here.
			elemDef =  (ElementDef) elemDefEnum.nextElement();
			rootElementName = elemDef.getName();
		}

		return rootElementName;
	}

	public String getSystemID()
	{
		return externalID == null ? null : externalID.systemID;
	}

	public String getPublicID()
	{
		return externalID == null ? null : externalID.publicID;
	}

	public ElementDef getElementDef( Name nsPrefix, Name localName)
	{
		if ( elementDefList == null )
		{
			return null;
		}
		// Walks the chain of definitions sharing this local name until the prefix matches by
		// reference; returns null if none does.
		ElementDef elemDef = (ElementDef) elementDefHash.get( localName);
		while ( (elemDef != null) && (elemDef.getNSPrefix() != nsPrefix) )
		{
			elemDef = elemDef.next;
		}
		return elemDef;
	}

	public Enumeration getElementDefs()
	{
		// Each call returns a fresh enumeration over the list, or null before any definition was
		// added.
		return elementDefList == null ? null :
			new ElementDefEnumeration( elementDefList);
	}

	public int getElementDefCount()
	{
		return elementDefHash.size();
	}

	public String getString( boolean wrapInDOCTYPE)
		throws WMDocumentException
	{
		StringBuffer sb = new StringBuffer();
		append(sb, wrapInDOCTYPE);
		// After the declarations, appends an empty sample of the document's first element with one
		// xmlns attribute per prefix that has a URI. For example, p:order with p bound gives
		// <p:order, a line with xmlns:p="...", then > and a newline before </p:order>; without
		// declarations it gives <order></order>.
		if(doc != null) {
			Node firstElem = doc.getFirstElement();
			if(firstElem != null) {

				XmlName name = new XmlName(firstElem.getNamespacePrefix(), firstElem.getLocalNameWm());

				boolean foundNSDecl = false;
				sb.append("\n<");
				sb.append(name.toString());
				Values nsDecls = doc.getNamespaces();
				if(nsDecls != null) {
					String[] prefixes = nsDecls.getValueKeys();
					if(prefixes != null) {
						for(int i = 0; i < prefixes.length; i++) {
							Name uri = (Name) nsDecls.get(prefixes[i]);
							if(uri != null) {
								foundNSDecl = true;
								sb.append("\n    xmlns:");
								sb.append(prefixes[i]);
								sb.append('=');
								sb.append('"');
								sb.append(uri.toString());
								sb.append('"');
							}
						}
					}
				}
				if(foundNSDecl) {
					sb.append(">\n</");
				} else {
					sb.append("></");
				}
				sb.append(name.toString());
				sb.append('>');
			}
		}

		return sb.toString();
	}

	public void append( StringBuffer sb, boolean wrapInDOCTYPE )
		throws WMDocumentException
	{
		if(wrapInDOCTYPE) {
			sb.append("<?xml version=\"1.0\"?>");
			sb.append('\n');
			sb.append('\n');
			sb.append( "<!DOCTYPE ");
			// Throws when no single root can be derived.
			sb.append(getRootElementName());
		}

		if(wrapInDOCTYPE) {
			// Without definitions the DOCTYPE has no internal subset and closes at once.
			if ( elementDefList == null )
			{
				sb.append( ">\n");
			}
			else
			{
				sb.append( " [\n");
			}
		}

		Enumeration elemDefEnum = getElementDefs();
		if ( elemDefEnum != null )
		{
			while ( elemDefEnum.hasMoreElements() )
			{
				ElementDef elemDef = (ElementDef) elemDefEnum.nextElement();
				elemDef.append( sb);
			}
		}

		if ( elementDefList != null && wrapInDOCTYPE)
		{
			sb.append( "]>\n");
		}
	}

	void addElement( ElementDef elemDef)
	{
		if ( elementDefList == null )
		{
			initElementDefList();
		}
		Name          localName  = elemDef.getLocalName();
		ElementDef   existingElemDef = getElementDef( elemDef.getNSPrefix(),
			localName);

		// a repeated declaration keeps the first definition
		if ( existingElemDef != null )
		{
			// A definition created by addAttributes is not yet declared; it takes this
			// declaration's content spec and becomes declared.
			if ( ! existingElemDef.isDeclared)
			{
				existingElemDef.setContentspec(elemDef.contentspec);
				existingElemDef.isDeclared = true;
			}
		}
		else
		{
			elementDefList.addElement( elemDef);
			// Pushes the new definition onto the front of the chain for its local name before the
			// hash points at it.
			elemDef.next = (ElementDef) elementDefHash.get( localName);
			elementDefHash.put( localName, elemDef);
			elemDef.isDeclared = true;
		}
	}

	void addAttributes( AttListDecl attListDecl)
	{
		if ( elementDefList == null )
		{
			initElementDefList();
		}
		Name  localName = attListDecl.elementLocalName;
		ElementDef elemDef = getElementDef( attListDecl.elementNSPrefix,
			localName);

		// must assume that attlist could be for an element not included
		// in DTD yet
		if ( elemDef != null )
		{
			elemDef.addAttributes( attListDecl.firstAttributeDef);
		}
		else
		{
			// The new definition stays undeclared and has no content spec, so its content type
			// reads as CONTENT_EMPTY until addElement declares it.
			elemDef = new ElementDef( attListDecl.elementNSPrefix,
				localName);
			elemDef.addAttributes( attListDecl.firstAttributeDef);
			elemDef.next = (ElementDef) elementDefHash.get( localName);
			elementDefList.addElement( elemDef);
			elementDefHash.put( localName, elemDef);
		}
	}

	void initElementDefList()
	{
		elementDefList = new List();
		elementDefHash = new Hashtable();
	}

	/**
	 * Removes from topmostHash every name found anywhere in the particle tree, recursing through
	 * groups, but not the element's own name, so a model like a (a|b) leaves a as a candidate.
	 */
	void removeNonRoots(XmlName elemDefName, ContentParticle cp,
		Map topmostHash)
	{
		// type 0 is a single name particle
		if ( cp.getType() == ContentParticle.TYPE_NAME )
		{
			XmlName cpName = cp.getName();
			if ( ! cpName.equals(elemDefName) )	// filter recursion
			{
				topmostHash.remove(cpName.toString()) ;
			}
		}
		else
		{
			List children = cp.getChildren();
			for ( int i = 0 ; i < children.size(); i++)
			{
				removeNonRoots( elemDefName, 
				(ContentParticle) children.elementAt(i),topmostHash);
			}
		}
	}
}
