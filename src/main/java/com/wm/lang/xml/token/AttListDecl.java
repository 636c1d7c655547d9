package com.wm.lang.xml.token;

import com.wm.lang.xml.AttributeDef;
import com.wm.util.Name;

/**
 * An ATTLIST declaration: the element it is for and the chain of its attribute definitions.
 */
public class AttListDecl {
	public Name elementNSPrefix;
	public Name elementLocalName;
	public AttributeDef firstAttributeDef;
	public AttributeDef lastAttributeDef;

	public AttListDecl(Name elementNSPrefix, Name elementLocalName) {
		this.elementNSPrefix = elementNSPrefix;
		this.elementLocalName = elementLocalName;
	}

	public void addAttributeDef(AttributeDef def) {
		// The first definition starts the chain and later ones are linked after lastAttributeDef,
		// which keeps declaration order.
		if (firstAttributeDef == null)
			firstAttributeDef = def;
		else
			lastAttributeDef.setNext(def);
		lastAttributeDef = def;
	}
}
