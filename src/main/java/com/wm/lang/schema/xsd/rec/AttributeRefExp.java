/*
 * Reads fixed and default values straight from the fixed and default attributes, instead of
 * selecting them by use.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.xml.ElementNode;

public class AttributeRefExp extends com.wm.lang.schema.xsd.lc.AttributeRefExp {
	protected String getFixed(ElementNode node) {
   		return node.getAttributeValue(null, FIXED);
	}

	protected String getDefault(ElementNode node) {
   		return node.getAttributeValue(null, DEFAULT);
	}
	
}
