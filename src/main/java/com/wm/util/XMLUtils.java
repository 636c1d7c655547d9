package com.wm.util;

import com.wm.lang.ns.NSField;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

import java.util.Vector;

/**
 * A collection of utility functions to make it easier to program against the DOM implementation.
 */
public class XMLUtils {

    public final static ElementNode getFirstChildElement(ElementNodeBase element) throws WMDocumentException {

        if (element != null) {
            
            Node node = element.getFirstChildWm();
            
            while (node != null) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    return (ElementNode)node;
                }
                    
                node = node.getNextSiblingWm();
            }
        }
        
        return null;
    }

    public final static ElementNode getNextSiblingElement(ElementNodeBase element) throws WMDocumentException {

        Node node;
        
        if (element != null) {
            
            // skip siblings until the next element node
            for (node = element.getNextSiblingWm(); node != null && node.getNodeType() != Node.ELEMENT_NODE; node = node.getNextSiblingWm())
                ;
        } else {
            
            node = null;
        }

        return (ElementNode)node;
    }

    public final static String getAttributeValue(ElementNodeBase element, Name namespaceName, Name localName) {

        return element != null ? element.getAttributeValue(namespaceName, localName) : null;
    }

    public final static String getCharacterData(ElementNodeBase element) throws WMDocumentException {
        
        if (element == null) {
            return "";
        }
        
        Node node = element.getFirstChildWm();
        
        StringBuffer sb = new StringBuffer();
        
        while (node != null) {

            // Only direct text children (type 3) are joined; nested element text is not included.
            if (node.getNodeType() == Node.TEXT_NODE) {
                sb.append(node.getText());
            }
            
            node = node.getNextSiblingWm();
        }

        return sb.toString();
    }

    public final static int countChildren(ElementNodeBase node) throws WMDocumentException {

        return 0;
    }

    public final static QName computeQName(ElementNodeBase node) {

        if (node == null)
            return null;
        
        return QName.create(node.getNamespaceUri(), node.getLocalNameWm());
    }

    public final static Attribute[] getAttributes(ElementNodeBase node) {

        if (node == null)
            return null;
        
        Attribute attribute = node.getFirstAttribute();
        
        // No attributes gives null, not an empty array.
        if (attribute == null)
            return null;
        
        Vector bag = new Vector(4);
        
        while (attribute != null) {
            bag.addElement(attribute);
            attribute = attribute.getNext();
        }

        Attribute[] attrs = new Attribute[bag.size()];
        
        bag.copyInto(attrs);
        
        return attrs;
    }

    public static boolean validateNCName( String ncname )
    {
        return NCName.validate( ncname );
    }

    /**
     * A QName can be begin with one of the three patterns:
     * (1)	A bare localName
     * (2)	A @localName; therefore NCName d must begin with @
     * (3)	A srcName:localName; therefore srcName is NCName
     * @param qname
     * @return
     */
    public static boolean validateQName( String qname )
    {
        String localName = null;
        String prefix = null;

        // If a srcName reference is present, parse it
        int colon = qname.indexOf(":");
        // A colon at index 0 is not a prefix, so ":x" is validated whole as a bare name.
        if( colon > 0 )
        {
            prefix = qname.substring(0, colon);
            localName = qname.substring(colon+1);

            // Validate the 'prefix' and 'localName'
            if (prefix != null && prefix.startsWith("@"))
            {
                if (!validateNCName(prefix.substring(1)))
                    return false;

                if (localName != null)
                    return validateNCName(localName);  // e.g., "@publishDoc:publishDate"
                else
                    return false;
            }
            else if (prefix != null)
            {
                // Prefixed bare name; srcName:localName; NOTE: "::" is illegal
                if (!validateNCName(prefix))
                    return false;

                if (localName != null)
                    return validateNCName(localName);  // e.g., "publishDoc:publishInIs"
                else
                    return false;
            }
            return false;
        }

        // "*body" is accepted as is though it is not an NCName.
        if( "*body".equals( qname ) )
        {
            return true;   // Is a SOAP Body special qname
        }
        // A null QName is not a QName
        else if (qname != null && qname.startsWith("@"))
        {
            return validateNCName(qname.substring(1));  // 'qname' is an attribute reference
        }
        else
        {
            return validateNCName(qname); // Test for a bare, legal QName
        }
    }

    public static String encodeQName(NSField ns, String qname){
        // Reserve the "xml" prefix to indicate a reference to the document
        // For example, <element xml:lang="EN" />
        if (qname == null)
            return null;

        // Names in the XML namespace are returned unencoded so the "xml" prefix stays intact.
        if (ns != null
         && ns.getXmlNamespace() != null
         && "http://www.w3.org/XML/1998/namespace".equals(ns.getXmlNamespace().toString())
        )
        {
            return qname;
        }

        String localName = null;
        String prefix = null;

        // If a srcName reference is present, parse it
        int colon = qname.indexOf(":");
        // Prefix and local name are encoded separately so the colon survives; an "@" prefix keeps
        // its "@" and only the rest is encoded.
        if( colon > 0 )
        {
            prefix = qname.substring(0, colon);
            localName = qname.substring(colon+1);

            // encode the 'localName'
            if (localName != null && !validateNCName(localName))
                localName = NCName.encode(localName);

            if (prefix != null && !prefix.startsWith("@") && !validateNCName(prefix))
                prefix = NCName.encode(prefix);
            else if(prefix != null && prefix.startsWith("@") && !validateNCName(prefix.substring(1))){
                prefix = "@"+NCName.encode(prefix.substring(1));
            }

            return prefix + ":" + localName;

        }

        if( "*body".equals( qname ) )
        {
            return qname;   // Is a SOAP Body special qname
        }
        else if (qname.startsWith("@") && !validateNCName(qname.substring(1)))
        {
            return "@"+NCName.encode(qname.substring(1));  // 'qname' is an attribute reference
        }
        else
        {   // encode the qname if needed
            if (!validateNCName(qname))
                return NCName.encode(qname);
            else
                return qname;
        }
    }

    public static String decodeQName(String qname){
        return NCName.decode(qname);
    }
}
