/*
 * Holds the message texts of facility 133, keyed "133." plus a DOMException code, with {0}
 * standing for a detail text. The base bundle reads them through getContents and getFacility.
 */
package com.wm.dom.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the DOM implementation (facility 133). DOMExceptionImpl looks them up by name with
 * the key "133." followed by the DOMException code; {0} is the detail text.
 */
public class DOMMessageBundle extends B2BListResourceBundle {

	/**
	 * Keys 133.1 to 133.17 follow DOMException codes 1 to 17. For example, code 7 with the detail
	 * "setNodeValue" gives "An attempt is made to modify an object where modifications are not
	 * allowed. setNodeValue". Keys 9998 and 9999 lie outside those codes and cover null attribute
	 * names and values.
	 */
	static final Object[][] contents = {
		{ "133.1", "Index or size is negative, or greater than the allowed value. {0}" },
		{ "133.2", "The specified range of text does not fit into a String. {0}" },
		{ "133.3", "A node is inserted somewhere it does not belong. {0}" },
		{ "133.4", "A node is used in a different document than the one that created it. {0}" },
		{ "133.5", "An invalid or illegal character is specified. {0}" },
		{ "133.6", "Data is specified for a node which does not support data. {0}" },
		{ "133.7", "An attempt is made to modify an object where modifications are not allowed. {0}" },
		{ "133.8", "An attempt is made to reference a node in a context where it does not exist. {0}" },
		{ "133.9", "The implementation does not support the requested type of object or operation. {0}" },
		{ "133.10", "An attempt is made to add an attribute that is already in use elsewhere. {0}" },
		{ "133.11", "An attempt is made to use an object that is not, or is no longer, usable. {0}" },
		{ "133.12", "An invalid or illegal string is specified. {0}" },
		{ "133.13", "An attempt is made to modify the type of the underlying object. {0}" },
		{ "133.14", "An attempt is made to create or change an object in a way which is incorrect with regard to namespaces. {0}" },
		{ "133.15", "A parameter or an operation is not supported by the underlying object. {0}" },
		{ "133.16", "A call to a method would make the node invalid with respect to partial validity. {0}" },
		{ "133.17", "The type of an object is incompatible with the expected type of the parameter. {0}" },
		{ "133.9998", "The attribute name and value must not be null. {0}" },
		{ "133.9999", "The attribute name must not be null. {0}" },
	};

	/**
	 * The facility number must match the "133." prefix used by every key in contents.
	 */
	public int getFacility() {
		return 133;
	}

	/**
	 * The array is returned itself, so any change to contents changes what the bundle serves.
	 */
	public Object[][] getContents() {
		return contents;
	}
}
