/*
 * Builds the xsd:attribute start and end tags for an XSAttribute declaration. createStartTags
 * writes the name, an optional type reference and use="required"; when the attribute names a type,
 * the tag is self-closed and flagged empty, otherwise it is left open for nested content that
 * createEndTags later closes.
 */
package com.wm.xsd.encoding;

import com.wm.util.QName;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSAttribute;

/**
 * Coder for a Attribute element
 */
public class AttributeCoder extends BaseComponentCoder implements IComponentCoder {


  /**
   * This method creates the string to hold the start tags and returns it
   */
  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);
    XSAttribute attr = (XSAttribute) component;
    QName attrQName = attr.getQName();
    QName typeQName = attr.getTypeDefinition().getQName();
    boolean required = attr.getRequired();

	StringBuffer buf = new StringBuffer();
	synchronized (buf) {
      buf.append('<')
         .append("xsd:attribute");

      String attrName = null;
      // Scope 0 marks a global declaration, which gets the bare local name; any other scope gets a
      // name qualified through the context's prefixes.
      if (attr.getScope() == 0)
        attrName = attrQName.getNCName();
      else
        attrName = composeQName(attrQName, context);
	
	  buf.append(composeAttribute("name", attrName));

	  if (typeQName != null) {
        buf.append(composeAttribute("type", 
                   composeQName(typeQName, context)));
      }

	  if (required)
        buf.append(composeAttribute("use", "required"));

	  // A type with no QName leaves the tag open so its inline type definition can be nested
	  // inside.
	  if (typeQName != null) {
        buf.append("/>");
	  } else {
        buf.append('>');
	  }
	}
	tags.add(buf.toString());

    if (typeQName != null)
      tags.setEmptyTag(true);

    return tags;
  }

  /**
   * This method creates the string to hold the end tags and returns it
   */
  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);
    tags.add (composeEndTag("xsd:attribute"));
    return tags;
  }
}
