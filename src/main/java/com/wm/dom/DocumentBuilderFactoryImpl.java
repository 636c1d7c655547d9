package com.wm.dom;

import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A factory API that enables applications to obtain a parser that
 * produces DOM document object trees from XML documents.
 * 
 *		DocumentBuilderFactoryImpl f = new DocumentBuilderFactoryImpl();
 *		DocumentBuilder builder = f.newDocumentBuilder();
 *		Document document = ((DocumentBuilderImpl) builder).newDocument();
 */
public class DocumentBuilderFactoryImpl extends DocumentBuilderFactory {

	/**
	 * A map of attributes.
	 */
	private Map attributes;

    /**
     * Construct a parser factory.
     */
    public DocumentBuilderFactoryImpl() {
        super();
        // Hashtable rejects null keys and values. setAttribute checks for them first, so callers
        // get IllegalArgumentException instead of NullPointerException.
        attributes = new Hashtable();
    }

    public DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        // Each call returns a new builder bound to this factory.
        return new DocumentBuilderImpl(this);
    }

    /**
     * Allows the user to set specific attributes
     * on the underlying implementation. An attribute in this context is
     * defined to be an option that the implementation provides.
     *
     * @param name The name of the attribute.
     * @param value The value of the attribute.
     * @exception IllegalArgumentException thrown if the name or the value
     * is null.
     */
    public void setAttribute(String name, Object value)
			throws IllegalArgumentException {
        if(name != null && value != null) {
    		attributes.put(name, value);
        } else {
            // This code maps to the message key 133.9998 in the DOM message bundle, and 9999 below
            // maps to 133.9999.
            String msg = new DOMExceptionImpl((short) 9998).getLocalizedMessage();
            throw new IllegalArgumentException(msg);
        }
	}

    /**
     * Allows the user to retrieve specific attributes
     * on the underlying implementation.
     * @param name The name of the attribute.
     * @return value The value of the attribute.
     * @exception IllegalArgumentException thrown if the name is null.
     */
    public Object getAttribute(String name)
			throws IllegalArgumentException {
        if(name == null) {
            String msg = new DOMExceptionImpl((short) 9999).getLocalizedMessage();            
            throw new IllegalArgumentException(msg);
        } else {
            // Returns null for names that were never set.
            return attributes.get(name);
        }
	}

    /**
     * Features are not supported; this method always throws
     * <code>ParserConfigurationException</code>.
     *
     * @param name Feature name.
     * @param value Is feature state <code>true</code> or <code>false</code>.
     */
    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException {
		// XXX: should be implemented properly
		throw new ParserConfigurationException("Feature not supported: " + name);
	}

    /**
     * Features are not supported; always returns <code>false</code>.
     *
     * @param name Feature name.
     *
     * @return Always <code>false</code>.
     */
    @Override
    public boolean getFeature(String name) throws ParserConfigurationException {
        // XXX: should be implemented properly
        return false;
    }

    /**
     * Indicates whether the factory produces document builders
     * that expand entity reference nodes.
     *
     * @return Always <code>true</code>.
     *
     * @see #setExpandEntityReferences
     */
    @Override
    public boolean isExpandEntityReferences() {
		// XXX: should be implemented properly
        return true;
	}
}
