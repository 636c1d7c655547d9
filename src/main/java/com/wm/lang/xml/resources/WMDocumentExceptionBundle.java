/*
 * Holds the message patterns for WMDocumentException keys, such as NODE_REFERENCE_NULL, which
 * NodeIterator throws when it is given a null start node. Each key is the decimal string of a
 * small integer and is paired with one pattern in contents. A placeholder such as {0} stands for a
 * substitution given with the key.
 */
package com.wm.lang.xml.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the document tree (facility 42, "XML Parser").
 */
public class WMDocumentExceptionBundle extends B2BListResourceBundle {

	/**
	 * Each key must differ from every other key in contents so that each constant selects its own
	 * pattern.
	 */
	public static final String AMBIGUOUS_ROOT_MULTI_CONTAINER = String.valueOf(1);
	public static final String AMBIGUOUS_ROOT_MULTI_TOP_ELEMENT = String.valueOf(2);
	public static final String ELEMENT_DEF_ERROR = String.valueOf(3);
	public static final String NODE_IS_THIS = String.valueOf(4);
	public static final String NODE_REFERENCE_NULL = String.valueOf(5);
	public static final String SAX_NO_INFO_FOR_WEBTAP = String.valueOf(6);
	public static final String URI_NOT_DECLARED = String.valueOf(7);
	public static final String NOT_A_SIBLING = String.valueOf(8);

	/**
	 * Each row pairs a key with its pattern. A constant added above also needs a row here, or it
	 * has no message in this bundle.
	 */
	static final Object[][] contents = {
		{ AMBIGUOUS_ROOT_MULTI_CONTAINER, "Cannot uniquely identify the root element: every element is contained in another. Try loading the DTD from a sample document having a DOCTYPE declaration." },
		{ AMBIGUOUS_ROOT_MULTI_TOP_ELEMENT, "Cannot uniquely identify the root element among {0}. Try loading the DTD from a sample document having a DOCTYPE declaration." },
		{ ELEMENT_DEF_ERROR, "Error in declaration of element {0}, contentspec \"{1}\" at index {2}: {3}" },
		{ NODE_IS_THIS, "Node has a circular reference to itself" },
		{ NODE_REFERENCE_NULL, "Node reference is null" },
		{ SAX_NO_INFO_FOR_WEBTAP, "Documents parsed with a SAX parser carry no source information" },
		{ URI_NOT_DECLARED, "Namespace {0} is not declared on element {1}" },
		{ NOT_A_SIBLING, "The start and end nodes of a region must have the same parent" },
	};

	public int getFacility() {
		return 42;
	}

	public Object[][] getContents() {
		return contents;
	}
}
