package com.wm.cacheddomutil;

import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * javax.xml.parsers.DocumentBuilderFactory producing DocumentBuilders
 *   that parse into cached DOM documents.
 */
public class DocumentBuilderFactoryImpl extends DocumentBuilderFactory {

	/**
	 * Hashtable, so neither keys nor values may be null, which setAttribute enforces.
	 */
	private Map attributes = new Hashtable();
	
	public DocumentBuilderFactoryImpl () {
		super();
		}
	
   	public DocumentBuilder newDocumentBuilder () throws ParserConfigurationException {
		// The factory's attributes and features do not affect the builder.
		return new DocumentBuilderImpl (this);
	}

   	/**
   	 * Stores the attribute; neither name nor value may be null 
   	 */
	public void setAttribute (String name, Object value) throws IllegalArgumentException {
		if ((name==null) || (value==null)) throw new IllegalArgumentException (name);
		attributes.put (name, value);
		}

	/**
	 * Returns the stored attribute, or null 
	 */
	public Object getAttribute (String name) throws IllegalArgumentException {
		if (name==null) throw new IllegalArgumentException (name);
		return attributes.get(name);
		}

	// features are not supported, so setting one fails rather than being ignored
	public void setFeature (String name, boolean value) throws ParserConfigurationException {
		throw new ParserConfigurationException ("Feature not supported: " + name);
		}
	/**
	 * Every feature reports false regardless of setFeature calls.
	 */
	public boolean getFeature (String name) throws ParserConfigurationException { return false; }

	public boolean isExpandEntityReferences () { return true; }

	}
