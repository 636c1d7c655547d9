package com.wm.cacheddomutil;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.XmlName;
import com.wm.util.Name;
import com.wm.util.Values;

import org.w3c.dom.Node;

/*
 * Defines criteria for selecting element nodes out of a tree of nodes
 *   by local name and namespace.
 *  
 */
public class CachedNodeCriterion {

    static final Name NAME_ASTERISK = Name.create("*");

    XmlName name;		// The nsPrefix is NAME_ASTERISK if there is a wildcard for the namespace prefix
    Name namespaceUri;	//  namespace URI looked up for nsPrefix in the given declarations, if any

    /**
     * Pattern is a possibly prefixed name such as "ns:item" or "*:*"; the prefix is resolved
     * through nsDecls when given.
     */
    public CachedNodeCriterion (String pattern, Values nsDecls) throws WMDocumentException {
        this.name = new XmlName (pattern);

        // resolve the namespace prefix:
        if (((this.name.nsPrefix!=null) && (this.name.nsPrefix != NAME_ASTERISK) && (nsDecls != null))) {
            // Yields null when the prefix is not declared; isSatisfiedBy then compares the prefix
            // text instead of a URI.
            this.namespaceUri = (Name ) nsDecls.get (this.name.nsPrefix.toString());
        		}
        }

    
	/**
	 * Only element nodes can match.
	 */
	public boolean isSatisfiedBy (CachedNodeImpl node) { 
		if (node.getNodeType() != Node.ELEMENT_NODE) return false;

		// Local name qualifiers
        if (this.name.localName != NAME_ASTERISK)
        	if (!this.name.localName.toString().equals(node.getLocalName())) return false;

        // namespace qualifiers
        if (this.namespaceUri != null) {
        		// A resolved URI takes precedence over the literal prefix.
        		if (!this.namespaceUri.toString().equals(node.getNamespaceURI())) return false; 
        	} else if (this.name.nsPrefix != NAME_ASTERISK ) { 
        	    // Reached only when no URI was resolved; an unprefixed pattern matches unprefixed
        	    // elements only.
        	    if (this.name.nsPrefix == null ? node.getPrefix() != null : !this.name.nsPrefix.toString().equals(node.getPrefix())) return false; 		
        		}

		// Conditions on attribute values are not applied here
        return true;
		}

 	}
